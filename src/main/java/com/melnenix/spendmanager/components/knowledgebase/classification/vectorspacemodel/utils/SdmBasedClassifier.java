/*
 * Runs the classifier in batch over the rows returned by a configured SQL query, scores each
 * prediction against the row's concept_id label, and writes one pipe-separated line per logged
 * match plus a one-line summary per run. readPredictionModelData fills classifierConfiguration
 * from a properties file. performPrediction then opens a JDBC connection, loads lexicon data,
 * wraps the result set in a DbBasedExample and sends each row through applyModelForInstance,
 * SdmClassification.classify, logClassificationResults and logClassificationMatch.
 * setUpPrediction, classifySet and cleanUpPrediction split the same run into three calls, and
 * setUpPrediction also turns on forDBAnalysis so that near-miss concepts go to a separate file.
 * scoreMaps and correctCount carry per-instance correctness across these calls and are reset when
 * a run starts.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.utils;

import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.SdmClassification;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer.LexiconAnalyzer;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer.Stemmer;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.example.DbBasedExample;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.statistics.GenericStatisticalModel;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.BestMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.ClassificationMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class that runs classifier in the batch mode and logs the classification results.
 * It is used for analysis and tuning purposes only.
 */

public class SdmBasedClassifier{

    /**
     * Logs classification and summary-file failures so that the batch run can continue.
     */
    private static final Logger logger = Logger.getLogger(SdmBasedClassifier.class);
    /**
     * Attribute names read from each Example: instance id, instance text and expected concept
     * label.
     */
    public static final String ID_ATTRIBUTE = "instance_id";
    public static final String NAME_ATTRIBUTE = "instance_name";
    public static final String CONCEPT_ATTRIBUTE = "concept_id";

    /**
     * Keyed by instance id; the value becomes TRUE once any logged match carries the label's
     * concept. Its size is the number of distinct instances seen and is the denominator of every
     * printed ratio.
     */
    HashMap<String, Boolean> scoreMaps = new HashMap<String, Boolean>();
    /**
     * Counts logged matches starting at 1 and drives the progress print every 100 matches; it is
     * never reset between runs.
     */
    private double count = 1;
    /**
     * Instances with at least one correct match, each counted only once however many of its
     * matches are correct.
     */
    private int correctCount = 0;
    /**
     * Both counters are set back to zero at the start of logClassificationResults, so they only
     * hold counts for the current example.
     */
    private int correctlyClassifiedInstances = 0;
    private int incorrectlyClassifiedInstances = 0;
    PrintStream out1;
    PrintStream dbOut;
    Example examples;
    /**
     * Resources opened by setUpPrediction and closed by cleanUpPrediction; performPrediction uses
     * local variables of the same names instead.
     */
    Connection connection = null;
    Statement statement = null;
    ResultSet exampleSet = null;
    /**
     * Set only by setUpPrediction; while true, accumulateResults writes near-miss concepts to
     * dbOut.
     */
    private boolean forDBAnalysis = false;
    HashMap<Integer, ArrayList<Integer>> topClassificationListByConcept = new HashMap<Integer, ArrayList<Integer>>();

    /**
     * Replaced wholesale by readPredictionModelData, so any setting made before that call is lost.
     */
    private ClassifierConfigurationForCommandLineUtilities classifierConfiguration =
            new ClassifierConfigurationForCommandLineUtilities();

    /**
     * Log the summary of the results of the classifier run. Methods appends one liner
     * at the end of the file.
     */

    public void logSummaryResults(){
        PrintWriter logFile = null;
        try{
            Calendar date = Calendar.getInstance();
            // The second argument opens the summary file in append mode, so each run adds one
            // comma-separated line after earlier ones.
            FileOutputStream log = new FileOutputStream(classifierConfiguration.getSummaryFileName(), true);
            logFile = new PrintWriter(log);

            logFile.print(date.getTime());
            logFile.print("," + classifierConfiguration.getIndexFilePath() +
                "," + classifierConfiguration.isAccumulatingMatches() + "," +
                classifierConfiguration.getRejectionScore());
            logFile.print("," + classifierConfiguration.getSampleFileName());
            // Double division, so a run with no instances yields NaN instead of throwing.
            logFile.print("," + correctCount + "," + scoreMaps.size() + "," + (double) correctCount / (double) scoreMaps.size() + "," +
                    classifierConfiguration.isUsingFuzzyMatching());
            logFile.print("," + classifierConfiguration.isUsingClusterBoosting() + "," +
                    classifierConfiguration.isUsingSimilarityBoosting());
            logFile.print("," + classifierConfiguration.isUsingConceptWeights() + "," +
                    classifierConfiguration.isUsingBayesianBoosting());
            logFile.print("," + classifierConfiguration.isUsingLuceneWeights() + "," +
                    classifierConfiguration.isUsingLatentSemanticsBoosting());
            logFile.println("," + classifierConfiguration.isUsingAccumulatedIndexBoosting() + "," +
                    classifierConfiguration.getAnalysisFractionTop());
            logFile.flush();
            logFile.close();

            log.close();

        } catch(Exception ignore){
            logger.error("While logging summary results", ignore);
        }
    }

    /**
     * Classifies every remaining example. Classification errors are already caught per example, so
     * only logging or attribute failures reach this catch, which stops the loop at that example.
     */
    public void classifySet(Example examples){
        try{
            while(examples.next()){
                applyModelForInstance(examples);
            }

        }catch (Exception ex) {
            System.out.println("Failed applying classifier" + ex);
            throw new RuntimeException("Failed applying classifier", ex);
        }
    }

    /**
     * First of the three split-run calls: resets counters, opens the connection and leaves the
     * query's result set in exampleSet for the caller to wrap in an Example and pass to
     * classifySet. cleanUpPrediction must follow to release the resources.
     */
    public void setUpPrediction(String resultFile){
        connection = null;
        statement = null;
        exampleSet = null;
        scoreMaps = new HashMap<String, Boolean>();
        correctCount = 0;
        forDBAnalysis = true;
        try{
            connection = getDataSetConnection();
            System.out.println("Applying SDM-based classifier.");
            LexiconAnalyzer la = new LexiconAnalyzer();
            // The lexicon is loaded from fixed paths before the query runs, and its noun and
            // qualifier maps are handed to the configuration for the classifier to use.
            la.collectLexiconData("F:\\Research Projects\\SDM\\Data\\TempResults\\LexiconClean.csv",
                    "F:\\Research Projects\\SDM\\Data\\TempResults\\synonyms.csv",
                    classifierConfiguration);
            classifierConfiguration.setLexiconNounsByConcept(la.nounsByConcept);
            classifierConfiguration.setLexiconQualifiersByConcept(la.qualifiersByConcept);
            statement = connection.createStatement();
            exampleSet = statement.executeQuery(classifierConfiguration.getDataQuery());
            // On this early return dbOut is not opened, even though forDBAnalysis is already true.
            if (exampleSet == null){
                return;
            }
            // forDBAnalysis was set to true above, so dbOut is opened on resultFile whenever the
            // query succeeds.
            if (forDBAnalysis) dbOut = new PrintStream(resultFile);

        } catch (Exception ex){
            System.out.println("Failed applying classifier" + ex);
            throw new RuntimeException("Failed applying classifier", ex);
        }
    }

    public void cleanUpPrediction(){

        // Uses the same counters as performPrediction's report, because the split run keeps its
        // state in fields.
        System.out.println("correct count " + correctCount + " |total " + scoreMaps.size()
            + " |ratio " + (double) correctCount / (double) scoreMaps.size() );
        logSummaryResults();

        // Each release sits in its own try so that one failure does not stop the rest; the result
        // set is closed before its statement and the statement before its connection.
        if (classifierConfiguration != null){
            try {
                classifierConfiguration.releaseIndices();
            } catch (Exception ignore){ /* Do nothing */ }
        }

        if (exampleSet != null){
            try {
                exampleSet.close();
            } catch (Exception ignore){ /* Do nothing */ }
        }

        if (statement != null){
            try {
                statement.close();
            } catch (Exception ignore){ /* Do nothing */ }
        }

        if (connection != null){
            try {
                connection.close();
            } catch (Exception ignore){ /* Do nothing */ }
        }
        classifierConfiguration.closeOutputStream();
        System.out.println("Finished applying SDM-based classifier.");


    }

    /**
     * Single-call run over the whole query result. It does not touch forDBAnalysis, so if
     * setUpPrediction ran earlier on this object, near-miss lines are still written to dbOut.
     */
    public void performPrediction(){
        Connection connection = null;
        Statement statement = null;
        ResultSet exampleSet = null;
        scoreMaps = new HashMap<String, Boolean>();
        correctCount = 0;
        try{
            // A new connection is opened on each call, and main calls this once per test set.
            connection = getDataSetConnection();
            System.out.println("Applying SDM-based classifier.");
            LexiconAnalyzer la = new LexiconAnalyzer();
            la.collectLexiconData("F:\\Research Projects\\SDM\\Data\\TempResults\\LexiconClean.csv",
                    "F:\\Research Projects\\SDM\\Data\\TempResults\\synonyms.csv",
                    classifierConfiguration);
            classifierConfiguration.setLexiconNounsByConcept(la.nounsByConcept);
            classifierConfiguration.setLexiconQualifiersByConcept(la.qualifiersByConcept);
            statement = connection.createStatement();
            exampleSet = statement.executeQuery(classifierConfiguration.getDataQuery());
            if (exampleSet == null){
                return;
            }
            // Each next() call advances the wrapped result set, and the Example then exposes the
            // current row's attributes.
            Example examples = new DbBasedExample(exampleSet);
            while(examples.next()){
                applyModelForInstance(examples);
            }

            System.out.println("correct count " + correctCount + " |total " + scoreMaps.size()
                + " |ratio " + (double) correctCount / (double) scoreMaps.size() );
            // The summary line is written only when the whole loop succeeds; a failure skips it
            // and goes straight to the cleanup below.
            logSummaryResults();

        }catch (Exception ex) {
            System.out.println("Failed applying classifier" + ex);
            throw new RuntimeException("Failed applying classifier", ex);
        }
        finally {
            if (classifierConfiguration != null){
                try {
                    classifierConfiguration.releaseIndices();
                } catch (Exception ignore){ /* Do nothing */ }
            }

            if (exampleSet != null){
                try {
                    exampleSet.close();
                } catch (Exception ignore){ /* Do nothing */ }
            }

            if (statement != null){
                try {
                    statement.close();
                } catch (Exception ignore){ /* Do nothing */ }
            }

            if (connection != null){
                try {
                    connection.close();
                } catch (Exception ignore){ /* Do nothing */ }
            }
            classifierConfiguration.closeOutputStream();
            System.out.println("Finished applying SDM-based classifier.");

        }
    }

    /**
     * Method used to apply classification process to each object
     * @throws Exception if an error occurs
     */

    private void applyModelForInstance(Example example) throws Exception {
        BestMatch classification = null;
        try{
            classification = SdmClassification.classify(example, classifierConfiguration);
        } catch (Exception ignore){
            logger.error("Exception occured while classifying example " +
                    example.getAttribute(NAME_ATTRIBUTE) + ". Exception ", ignore);
        }

        logClassificationResults(example, classification);

    }

    /**
        * Print instances none of whose terms occur in the category of their label
        *
        * @param example Example to check
        * @param label Label of the example instance
        * @param out Print stream to print the results
        * @throws Exception in case of a problem
        */
      private void processNonClassifiedElements(Example example,
                                                String label,
                                                PrintStream out) throws Exception {

       // Without a label there is no category to check, and nothing is printed.
       if (label == null) return;

        StatisticalModel.Category categoryStatistics =
        ((GenericStatisticalModel)classifierConfiguration.getStatisticalModel()).categories.get(label);

        // A label that is missing from the model gives a size of 0 and no entries, which leaves
        // only an empty line.
        int consSize = (categoryStatistics == null ? 0: categoryStatistics.termsSize);
        StatisticalModel.Distribution entries =
                (categoryStatistics == null ? null : categoryStatistics.termsConditionalDistribution);

        if (entries != null){
            String terms[] = Stemmer.applyStemmer(example.getAttribute(NAME_ATTRIBUTE),
                    classifierConfiguration.getDomainSematics().getAnalyzer());
            int count = 0;
            Set<String> allTerms = entries.keySet();
            for (String term : terms){
                if (allTerms.contains(term)){
                    count++;
                }
            }
            if (count == 0)
            {
                out.print("" + example.getAttribute(ID_ATTRIBUTE) + "|" + example.getAttribute(NAME_ATTRIBUTE) + "|" + label + "|" + consSize + "|");
                out.print(count + "|" + terms.length + "|");
                for (Map.Entry<String, Double> e : entries.entrySet()){
                    out.print(e.getKey() + ";");
                }
            }
        }

        // Ends the line in every case that reaches here, including when nothing else was printed.
        out.println();

    }

    /**
     * Scores one match against the label and writes its result line. bestId is the instance id of
     * the overall best match in accumulating mode and null otherwise.
     */
    private void logClassificationMatch(Example example, ClassificationMatch match, String label,
                                        PrintStream out, String bestId) throws Exception {

        if (filterMatches(example, match)) {
            int ct = 0;
            // Correctness is only tracked for examples that carry a label.
            if (label != null){
                Boolean val = scoreMaps.get(example.getAttribute(ID_ATTRIBUTE));
                boolean c = (val == null ? false: val);
                if (label.equals(match.getConceptId())){
                    // Counts an instance only on its first correct match. For label B and matches
                    // A, B, B: A stores FALSE, the first B sees c false so correctCount rises and
                    // TRUE is stored, and the second B sees TRUE, so the total rises by 1 only.
                    if (!c) correctCount++;
                    scoreMaps.put(example.getAttribute(ID_ATTRIBUTE), Boolean.TRUE);
                    ct = 1;
                } else {

                    // FALSE is stored only for instances not seen yet, so it never overwrites
                    // TRUE, while a later correct match can still turn FALSE into TRUE.
                    if (val == null) scoreMaps.put(example.getAttribute(ID_ATTRIBUTE), Boolean.FALSE);
                }
            }

            // True when count is an exact multiple of 100. Because count starts at 1, the first
            // progress line appears at 100 and then at 200, 300 and so on.
            if (count/100.0 - Math.floor(count/100.0) == 0.0){
                System.out.println(" done " + count + ";correct count " + correctCount + " ;total " +
                        scoreMaps.size() + " ;ratio " + (double) correctCount / (double) scoreMaps.size() );
            }
            count++;

            // equalsIgnoreCase returns false for a null bestId, so only accumulating mode marks
            // the overall best match with "x".
            String check = (match.getInstanceId().equalsIgnoreCase(bestId) ? "x" : "");
            String incorrect = "";
            // Flags with "1" a line where the overall best match got the concept wrong.
            if (check.length() > 0 && (ct == 0)){
                incorrect = "1";
            }

            boolean print = true;
            if (print) {
                // Columns: id|name|label|concept|score|popularity weight|Lucene
                // score|accumulated-index weight|lexicon weight|total matches|matched id|matched
                // name|correct flag|best flag|incorrect flag|.
                out.println("" + example.getAttribute(ID_ATTRIBUTE) + "|" +
                        example.getAttribute(NAME_ATTRIBUTE) + "|" +
                        (label != null ? label + "|" : "|") +
                        match.getConceptId() + "|" +
                        match.getScore() + "|" +
                        match.getWeightBasedOnCategoryPopularity() + "|" +
                        match.getLuceneScore() + "|" +
                        match.getWeightBasedOnAccumulatedIndex() + "|" +
                        match.getWeightBasedOnLexicon() + "|" +
                        match.getTotalMatches() + "|" +
                        match.getInstanceId() + "|" +
                        match.getInstanceName() + "|" +
                        ct + "|" +
                        check + "|" +
                        incorrect + "|"
                        + ""
                );
                // ct is also 0 when there is no label, so unlabelled matches count as incorrect
                // here.
                if (ct == 0){
                    incorrectlyClassifiedInstances++;
                }
                if (ct == 1){
                    correctlyClassifiedInstances++;

                }

            }
        }
    }

    @SuppressWarnings("unchecked")
    public void readPredictionModelData(String configFile) throws IOException {
        try{

            InputStream propertiesFile = new FileInputStream(configFile);
            Properties properties = new Properties();
            properties.load(propertiesFile);
            propertiesFile.close();

            classifierConfiguration = new ClassifierConfigurationForCommandLineUtilities();
            classifierConfiguration.setIndexFilePath(properties.getProperty("index.file.path"));
            classifierConfiguration.setStatisticsFilePath(properties.getProperty("statistics.file.path"));
            classifierConfiguration.setOutputFilePath(properties.getProperty("output.file.path"));
            classifierConfiguration.setAccumulatedIndexFilePath(properties.getProperty("accum.index.file.path"));
            classifierConfiguration.setOutputFilePath(properties.getProperty("output.file.path"));
            classifierConfiguration.setDbDriver(properties.getProperty("db.driver"));
            classifierConfiguration.setDbUrl(properties.getProperty("db.url"));
            classifierConfiguration.setDataQuery(properties.getProperty("sql"));
            classifierConfiguration.setRejectionScore(
               Double.parseDouble(properties.getProperty("rejection.score")));
            classifierConfiguration.setSampleFileNameTemplate(properties.getProperty("sample.file"));
            classifierConfiguration.setSummaryFileName(properties.getProperty("summary.file"));
            classifierConfiguration.setNumberTestSets(new Integer(properties.getProperty("number.testsets")));
            classifierConfiguration.setNumberTestSetsStart(new Integer(properties.getProperty("number.testsets.start")));
            classifierConfiguration.setUsingClusterBoosting(new Boolean(properties.getProperty("cluster.weights")));
            classifierConfiguration.setUsingSimilarityBoosting(new Boolean(properties.getProperty("distance.weights")));
            classifierConfiguration.setUsingConceptWeights(new Boolean(properties.getProperty("concept.weights")));
            classifierConfiguration.setUsingBayesianBoosting(new Boolean(properties.getProperty("bayesian.weights")));
            classifierConfiguration.setUsingLatentSemanticsBoosting(new Boolean(properties.getProperty("noun.weights")));
            classifierConfiguration.setUsingAccumulatedIndexBoosting(new Boolean(properties.getProperty("accum.weights")));
            classifierConfiguration.setUsingLexiconBasedBoosting(new Boolean(properties.getProperty("lexicon.weights")));
            classifierConfiguration.setAccumulatingMatches(new Boolean(properties.getProperty("accumulate.matches")));
            classifierConfiguration.setUsingLuceneWeights(new Boolean(properties.getProperty("lucene.weights")));
            classifierConfiguration.setIdFilter(new Boolean(properties.getProperty("filter.by.id")));
            classifierConfiguration.setAnalysisFractionTop(new Double(properties.getProperty("analysis.fraction.top")));

        } catch (Exception e){
            throw new IOException(e.getMessage());
        }


    }

    /**
     * Reads ./config.properties from the working directory and runs one full prediction per test
     * set from start to end inclusive. With template "sample", start 1 and end 3, it uses
     * sample1.dat, sample2.dat and sample3.dat, resetting the counters on each run.
     */
    public static void main(String[] parameters) throws Exception{

        SdmBasedClassifier classifier = new SdmBasedClassifier();
        classifier.readPredictionModelData("./config.properties");
        for (int i = classifier.classifierConfiguration.getNumberTestSetsStart();
             i <= classifier.classifierConfiguration.getNumberTestSets(); i++){
            classifier.classifierConfiguration.setSampleFileName(classifier.classifierConfiguration.getSampleFileNameTemplate() + i + ".dat");
            System.out.println(" working with " + classifier.classifierConfiguration.getSampleFileName());
            classifier.performPrediction();
        }
    }

    /**
     * Loading the driver class by name registers it with DriverManager before connecting. The
     * caller owns the returned connection and must close it.
     */
    private Connection getDataSetConnection() throws Exception{
        Connection cubeConnection  = null;
        String dbDriver = classifierConfiguration.getDbDriver();
        String dbUrl = classifierConfiguration.getDbUrl();
        Class.forName(dbDriver);
        cubeConnection = DriverManager.getConnection(dbUrl);
        return cubeConnection;
    }


    /**
     * Returns the first match in getAllMatches order, or null when there is no classification or
     * no match; the loop body returns on its first pass.
     */
    private ClassificationMatch identifyTheBestMatchUsingLucene(BestMatch classification){
        if (classification == null) return null;
        for (Iterator iterator = classification.getAllMatches().iterator(); iterator.hasNext();) {
            ClassificationMatch match = (ClassificationMatch) iterator.next();
            return match;
        }
        return null;
    }

     /**
      * Counts matches per concept id and returns the first-listed match of the concept with the
      * most matches. Because the comparison is strict, ties go to the concept that appears first:
      * for concepts A, B, B, A, C, both A and B have 2 and the first A match wins. It returns null
      * when there are no matches.
      */
     private ClassificationMatch identifyTheBestMatchUsingVoting(BestMatch classification){
        if (classification == null) return null;
        HashMap<String, Integer> votes = new HashMap<String, Integer>();
        for (ClassificationMatch match : classification.getAllMatches()){
            Integer matchVotes = votes.get(match.getConceptId());
            if (matchVotes == null){
                votes.put(match.getConceptId(), 1);
            } else {
                votes.put(match.getConceptId(), matchVotes + 1);
            }

        }

        ClassificationMatch bestMatch = null;
        int bestVote = 0;
        for (ClassificationMatch match : classification.getAllMatches()){
            Integer matchVotes = votes.get(match.getConceptId());
            if (bestVote < matchVotes){
                bestMatch = match;
                bestVote = matchVotes;
            }

        }

        return bestMatch;
    }

    /**
     * Asks the statistical model to choose among the concepts of all matches, duplicates included,
     * for the tokenized document text. It returns the first match with the chosen concept after
     * copying the model's explanation onto it, otherwise the first match, and null if there are no
     * matches.
     */
    private ClassificationMatch identifyTheBestMatchUsingProbabalisticTfidf(BestMatch classification, String document){
        if (classification == null) return null;
        ArrayList<String> candidateCategories = new ArrayList<String>();
        for (ClassificationMatch match : classification.getAllMatches()){
            candidateCategories.add(match.getConceptId());
        }
        StatisticalModel.Document documentVector =
                classifierConfiguration.getStatisticalModel().tokenize(document);
        StatisticalModel.Match statisticMatch = classifierConfiguration.getStatisticalModel().labelDocument(documentVector, candidateCategories);
        ClassificationMatch bestMatch = null;
        for (ClassificationMatch match : classification.getAllMatches()){
            if (bestMatch == null){
                bestMatch = match;
            }
            if (match.getConceptId().equals(statisticMatch.label)){
                match.setExplanation(statisticMatch.explanation);
                return match;
            }
        }

        return bestMatch;
    }

    boolean filterMatches(Example example, ClassificationMatch match) throws Exception{
        // Every path returns true, so logClassificationMatch never skips a match; the
        // report-errors branch only reads the label.
        if (classifierConfiguration.getMode().contains("report-errors")){
            String label = null;
            try{
                label = example.getAttribute(CONCEPT_ATTRIBUTE);
            } catch(Exception ignore){ }

        }
        return true;
    }

    /**
     * Writes one @@-separated line for each distinct concept, other than the example's own label,
     * whose match scores at least bestScore*(1-fractionTop). With best 10.0 and fractionTop 0.2
     * the threshold is 8.0, so a concept-7 match at 8.5 is written for label 3, a second concept-7
     * match is skipped and concept-3 matches are skipped.
     */
    private void accumulateResults(Example example, BestMatch classification){
        try{
           Integer concept = new Integer(example.getAttribute(CONCEPT_ATTRIBUTE));
           Integer id = new Integer(example.getAttribute(ID_ATTRIBUTE));
           double bestScore = classification.getMatch().getScore();
           // Concept and instance ids are parsed as Double and then truncated, so "12.0" and "12"
           // both become 12.
           int bestMatch = new Double(classification.getMatch().getConceptId()).intValue();
           double fractionTop = classifierConfiguration.getAnalysisFractionTop();
           ArrayList<Integer> coveredConcepts = new ArrayList<Integer>();
           for (ClassificationMatch match : classification.getAllMatches()){
               double score = match.getScore();
               if (score < (bestScore * (1 - fractionTop))) continue;
               int matchedConcept = new Double(match.getConceptId()).intValue();
               int matchedId = new Double(match.getInstanceId()).intValue();
               if (coveredConcepts.contains(matchedConcept) ||
                       matchedConcept == concept) continue;
               // Fields: label, id, matched concept, matched id, score, best score, best concept,
               // then the example text and the matched instance name.
               dbOut.print("" + concept + "@@" + id + "@@" + matchedConcept + "@@" + matchedId + "@@" + score + "@@" + bestScore + "@@" + bestMatch);
               dbOut.println("@@" + example.getAttribute(NAME_ATTRIBUTE) + "@@" + match.getInstanceName());
               coveredConcepts.add(matchedConcept);
           }

        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    private void logClassificationResults(Example example, BestMatch classification) throws Exception {

        // Every result line goes to the output stream held by the configuration.
        PrintStream out = classifierConfiguration.getResultOutputStream();

        correctlyClassifiedInstances = 0;
        incorrectlyClassifiedInstances = 0;

        if (classification != null){
            String label = null;
            // When the label attribute cannot be read, the label stays null and no correctness is
            // scored for this example.
            try{
                label = example.getAttribute(CONCEPT_ATTRIBUTE);
            } catch(Exception ignore){ }

            if (forDBAnalysis) accumulateResults(example, classification);
            // Accumulating mode logs every match and passes the best match's instance id so its
            // line is marked; otherwise only the best match is logged.
            if (classifierConfiguration.isAccumulatingMatches())
            {
                for (ClassificationMatch match : classification.getAllMatches()){
                    logClassificationMatch(example, match, label, out, classification.getMatch().getInstanceId());
                }
            } else {
                logClassificationMatch(example, classification.getMatch(), label, out, null);
            }
        } else {
            // A failed classification counts the instance as incorrect unless it was seen before,
            // and writes an NA line with score 0.0.
            Boolean val = scoreMaps.get(example.getAttribute(ID_ATTRIBUTE));
            if (val == null) scoreMaps.put(example.getAttribute(ID_ATTRIBUTE), Boolean.FALSE);
            out.println(
                    "" + example.getAttribute(ID_ATTRIBUTE) + "|" +
                    example.getAttribute(NAME_ATTRIBUTE) + "|NA|0.0||");
        }
    }



}
