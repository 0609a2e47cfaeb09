/*
 * Finds concepts whose instances look alike by reading pairwise classification results and
 * counting, for each concept, how often its instances were matched to other concepts. Concept
 * pairs whose match ratio passes a threshold are then reported. analyseConcepts drives the steps
 * in order: init opens the output streams and numbers the concepts, classification optionally
 * writes the results file, readClassificationResults loads it, runConceptAnalysis fills the
 * overlap arrays, and outputResults writes and closes everything. The concept maps, serial numbers
 * and arrays are shared fields, so each step depends on the ones before it. findPossibleDuplicates
 * is a separate pass that looks for near-identical names within each concept.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.utils.kbanalyzer;

import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.utils.SdmBasedClassifier;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;
import com.wcohen.ss.Jaro;
import com.wcohen.ss.NeedlemanWunsch;
import com.wcohen.ss.SoftTFIDF;
import com.wcohen.ss.api.StringDistance;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DBConceptAnalyzer
{
    /**
     * Maps a concept id to the matched concept of each result line read for it, one entry per
     * line, so duplicates are kept and counted later.
     */
    HashMap<Integer, ArrayList<Integer>> topMatchesByConcept = new HashMap<Integer, ArrayList<Integer>>();
    HashMap<Integer, Integer> instanceCountByConcept;

    HashMap<Integer, ArrayList<String>> instancesByConcept;

    /**
     * Gives each concept a dense index 0..n-1, which addresses the overlap arrays.
     */
    HashMap<Integer, Integer> serialNumberByConcept = new HashMap<Integer, Integer>();

    /**
     * Both are indexed by concept serial number: totals holds the number of matches read for a
     * concept, and usages[i][j] holds how many of those went to concept j.
     */
    int[] conceptOverlapTotals;
    int[][] conceptOverlapUsages;

    PrintStream summaryResults, detailedTwoWayResults, detailedOneWayResults, instanceMatchingResults;

    double overlapThreshold;
    double matchScoreThreshold = 0.8;
    double distanceScoreThreshold = 0.8;

    private StringDistance similarity = null;

    int instMatchesCount = 0;


    /**
     * Loads the prediction model from the SDM config file, prepares the result file and classifies
     * all examples. cleanUpPrediction sits in finally, so it runs even when classification throws.
     */
    private void runConceptClassification(Example examples, String sdmConfigFile, String resultFile) throws Exception
    {
        SdmBasedClassifier classifier= null;
        try
        {
            classifier = new SdmBasedClassifier();
            classifier.readPredictionModelData(sdmConfigFile);

            classifier.setUpPrediction(resultFile);

            // run the classification itself
            classifier.classifySet(examples);
        }
        finally
        {
            classifier.cleanUpPrediction();
        }
    }

    /**
     * For each concept with matches, counts the matches per target concept; for example, matches
     * [3, 3, 5] give usages 2 for concept 3, 1 for concept 5 and a total of 3. Concepts with
     * exactly one instance are skipped, which leaves their row and total at zero. Targets without
     * a serial number are reported and skipped.
     */
    private void runConceptAnalysis()
    {
        for (Map.Entry<Integer, ArrayList<Integer>> e : topMatchesByConcept.entrySet())
        {
            Integer concept = e.getKey();
            Integer numInstances = instanceCountByConcept.get(concept);
            if (numInstances.intValue() == 1)
            {
                continue;
            }

            HashMap<Integer, Integer> otherConceptCountByConcept = new HashMap<Integer, Integer>();
            for (Integer matchConcept : e.getValue())
            {
                Integer count = otherConceptCountByConcept.get(matchConcept);
                int countI = (count == null) ? 0 : count.intValue();
                countI++;
                otherConceptCountByConcept.put(matchConcept, countI);
            }

            Integer conceptNumber = serialNumberByConcept.get(concept);

            for (Map.Entry<Integer, Integer> e1 : otherConceptCountByConcept.entrySet())
            {
                Integer otherConcept = e1.getKey();
                Integer otherConceptNumber = serialNumberByConcept.get(otherConcept);
                if (conceptNumber == null)
                {
                    System.out.println(" null id for " + concept);
                }
                if (otherConceptNumber == null)
                {
                    System.out.println(" null id for other " + otherConcept);
                    continue;
                }

                int usages = e1.getValue().intValue();
                conceptOverlapUsages[conceptNumber][otherConceptNumber] = usages;
            }
            int total = e.getValue().size();
            conceptOverlapTotals[conceptNumber] = total;
        }
    }

    /**
     * Must run after instanceCountByConcept is set, because it numbers those concepts in key
     * iteration order and sizes both arrays to their count. It also writes the header lines of the
     * summary and matching files.
     */
    private void init(String summaryFile, String detailsTwoWayFile, String detailsOneWayFile, String matchesFile) throws Exception
    {
        summaryResults = new PrintStream(summaryFile);
        detailedTwoWayResults = new PrintStream(detailsTwoWayFile);
        detailedOneWayResults = new PrintStream(detailsOneWayFile);
        instanceMatchingResults = new PrintStream(matchesFile);

        instanceMatchingResults.println("instance id 1|concept id 1|instance name 1|instance id 2|concept id 2|instance name 2|match score|distance score");



        summaryResults.print("concept1,concept2,# matched from c1 to c2,total # wrong matches from c1,ratio,");
        summaryResults.println("# matched from c2 to c1,total # wrong matches from c2,ratio,two-way match");

        Set<Integer> concepts = instanceCountByConcept.keySet();
        int count = 0;
        for (Integer concept : concepts)
        {
            serialNumberByConcept.put(concept, count);
            count++;
        }

        conceptOverlapTotals = new int[count];
        conceptOverlapUsages = new int[count][count];

        // Instance names are scored by the StringDistance that the SoftTFIDF object hands out,
        // built over Jaro.
        SoftTFIDF jaro = new SoftTFIDF(new Jaro());
        similarity = jaro.getDistance();
    }

    private void readClassificationResults(String inFile) throws Exception
    {
        System.out.println(" loading db classification results");
        // read DB classification results
        LineNumberReader lnr1 = new LineNumberReader(new FileReader(inFile));
        String sLine;
        int count = 0;
        while ((sLine = lnr1.readLine()) != null)
        {
            if (sLine.length() == 0) continue;
            // Fields are separated by "@@": index 0 is the source concept, 1 its instance id, 2
            // the matched concept and 3 the matched instance id. Field 4 divided by field 5 is the
            // match score, and fields 7 and 8 are the two instance names.
            String[] res = sLine.split("@{2}+");
            ArrayList<Integer> list = topMatchesByConcept.get(new Integer(res[0]));
            if (list == null)
            {
                list = new ArrayList<Integer>();
                topMatchesByConcept.put(new Integer(res[0]), list);
            }
            list.add(new Integer(res[2]));
            count++;

            outputInstanceMatches(new Integer(res[1]), new Integer(res[0]), new Integer(res[3]),
                    new Integer(res[2]),
                    new Double(res[4])/new Double(res[5]), res[7], res[8]);
        }       

        System.out.println(" loading db classification results done " + count);


        System.out.println(" instances with high score matches in other concepts " + instMatchesCount);

    }

    /**
     * Writes the pair to the matching file only when the names themselves score above
     * distanceScoreThreshold. The match score is written but not tested, so a strong match with
     * dissimilar names is left out.
     */
    private void outputInstanceMatches(int id1, int concept1, int id2, int concept2, double score, String name1, String name2)
    {
        double distanceScore = similarity.score(name1, name2);
        if (distanceScore > distanceScoreThreshold)
        {
            instMatchesCount++;
            instanceMatchingResults.println(id1 + "|" + concept1 + "|"+ name1 + 
                "|" + id2 + "|" + concept2 + "|" + name2 + "|" + score + "|" + distanceScore);
        }
    }

    /**
     * For each ordered pair of different concepts, score is the share of I's matches that went to
     * J, and score1 is the share of J's matches that went to I. For example, 2 of 3 gives 0.667,
     * which with a threshold of 0.5 writes a summary row.
     */
    private void outputResults()
    {
        Set<Integer> concepts = instanceCountByConcept.keySet();
        int countDoubleOverlaps = 0;

        int countOverlaps = 0;

        for (Integer conceptI : concepts)
        {
            for (Integer conceptJ : concepts)
            {
                if (conceptI.equals(conceptJ)) continue;

                Integer conceptNumberI = serialNumberByConcept.get(conceptI);
                Integer conceptNumberJ = serialNumberByConcept.get(conceptJ);

                if (conceptNumberI == null)
                {
                    System.out.println(" null I id for " + conceptI);
                    continue;
                }
                if (conceptNumberJ == null)
                {
                    System.out.println(" null J id for " + conceptI);
                    continue;
                }

                int usages = conceptOverlapUsages[conceptNumberI][conceptNumberJ];
                int total = conceptOverlapTotals[conceptNumberI];

                int usages1 = conceptOverlapUsages[conceptNumberJ][conceptNumberI];
                int total1 = conceptOverlapTotals[conceptNumberJ];


                // Dividing doubles by zero yields NaN or infinity rather than throwing, so the
                // ratio is computed first and then replaced by zero when the total is zero.
                double score1 = (double) usages1 / total1;
                if (total1 == 0)
                {
                    score1 = 0.0d;
                }
                double score = (double) usages / total;
                if (total == 0)
                {
                    score = 0.0d;
                }

                String check = "";
                if (score1 > overlapThreshold) check = "1";
                if (score > overlapThreshold)
                {
                    summaryResults.println(conceptI + "," + conceptJ + "," + usages + "," + total + "," + score + "," +
                       usages1 + "," + total1 + "," + score1 + "," + check );

                    // A pair that passes in both directions goes to the two-way file only from the
                    // side with the smaller concept id, so it is written there once. Every other
                    // row that passes, including that same pair seen from the larger id, goes to
                    // the one-way file.
                    if (check.length() > 0 && conceptI < conceptJ)
                    {
                        countDoubleOverlaps++;
                        printOveralpConcepts(conceptI, conceptJ, detailedTwoWayResults);
                    }
                    else
                    {
                        printOveralpConcepts(conceptI, conceptJ, detailedOneWayResults);
                    }
                    countOverlaps++;
                }
            }
        }

        // All four streams opened in init are closed here, so outputResults must be the last step
        // of an analysis.
        summaryResults.close();
        detailedTwoWayResults.close();
        instanceMatchingResults.close();
        detailedOneWayResults.close();

        System.out.println(" two way overlaps " + countDoubleOverlaps);
        System.out.println(" total overlaps " + countOverlaps);


    }

    /**
     * Lists the two concepts' instances side by side, padding the shorter list with empty strings,
     * and ends the block with a blank line.
     */
    private void printOveralpConcepts(Integer concept1, Integer concept2, PrintStream out)
    {
        ArrayList<String> instances1 = instancesByConcept.get(concept1);
        ArrayList<String> instances2 = instancesByConcept.get(concept2);

        int size1 = instances1.size();
        int size2 = instances2.size();
        for (int i = 0; i < Math.max(size1, size2); i++)
        {
            String entry1 = (i < size1)? instances1.get(i) : "";
            String entry2 = (i < size2)? instances2.get(i) : "";
            out.println(concept1 + "|" + entry1 + "|" + entry2 + "|" + concept2);
        }
        out.println();
    }
    /**
     * Stores the supplied maps, then runs the steps in the order they depend on. Any exception is
     * printed and not passed to the caller.
     */
    public void analyseConcepts(HashMap<Integer, Integer> counts, HashMap<Integer, ArrayList<String>> instances, Example data,
                                DBAnalyzerConfiguration config)
    {
        instanceCountByConcept = counts;
        instancesByConcept = instances;

        try
        {
            overlapThreshold = config.getOverlapThreshold();

            init(config.getSimilaritySummaryResultFileName(),
                 config.getSimilarityTwoWayDetailsResultFileName(),
                   config.getSimilarityOneWayDetailsResultFileName(),
                 config.getInstanceMatchingResultFileName());

            if (config.getRunClassification())
                runConceptClassification(data, config.getSDMConfigFile(), config.getClassificationResultsFile());

            readClassificationResults(config.getClassificationResultsFile());

            runConceptAnalysis();

            outputResults();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Compares each unordered pair of instances within a concept once, using normalized
     * Needleman-Wunsch, and writes the pairs that score above 0.95.
     */
    public void findPossibleDuplicates(HashMap<Integer, ArrayList<String>> instancesInConcepts,
                                       Example data, DBAnalyzerConfiguration config) {
        PrintStream similarInstancesInTheSameCategory = null;
        try {
            NeedlemanWunsch needlemanWunsch = null;
            StringDistance needlemanWunschDistance = null;
            needlemanWunsch = new NeedlemanWunsch();
            needlemanWunsch.setIsNormalized(true);
            needlemanWunschDistance = needlemanWunsch.getDistance();

            similarInstancesInTheSameCategory = new PrintStream(config.getInstanceDuplicatesFileName());

            similarInstancesInTheSameCategory.println("Instance | Duplicate | Score");
            for (ArrayList<String> instances : instancesInConcepts.values()) {
                if (instances == null || instances.isEmpty()) {
                    continue;
                }
                // Works on a copy because the loop removes entries, which leaves the caller's
                // lists untouched. For example, [a, b, c] compares a with b and c, then b with c,
                // and stops once c is removed.
                instances = new ArrayList<String>(instances);
                do {
                    String currentInstance = instances.remove(0);
                    if (currentInstance != null) {
                        for (String alternative : instances) {
                            double score = needlemanWunschDistance.score(currentInstance, alternative);
                            if (score > 0.95) {
                                similarInstancesInTheSameCategory.println(currentInstance + "|" + alternative + "|" + score);
                            }
                        }
                    }
                } while (!instances.isEmpty());
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            if (similarInstancesInTheSameCategory != null) {
                try {
                    similarInstancesInTheSameCategory.close();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    }
}
