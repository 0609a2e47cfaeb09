package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel;

import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer.LexiconAnalyzer;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.boosting.BoostingSchema;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.example.DbBasedExample;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.BestMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.ClassificationMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.ConceptDataValidationFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.InstanceDataValidationFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseIndexCreationFailedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;

/**
 * This class provides parameters and methods used for learning from training examples and applying an VSM-based SDM classification algorithm.
 */
public class SdmClassification
{

    /**
     * Internal file used for saving and retriving a standard Lucene index with the current VSM model.
     */
    public static String STANDARD_INDEX = "/standard";
    /**
     * Internal file used for saving and retriving a Lucene index with accumulated terms for similar categories.
     */
    public static String ACCUMULATED_INDEX = "/accumulated";

    /**
     * Internal file used for saving and retriving vector space models.
     */
    public static String STATISTICS = "/statistics";

    /**
     * Internal file used for saving and retriving boosting schema parameters.
     */
    public static String BOOSTING = "/boosting";


     /**
     * Internal file used for saving lexicon data parameters.
     */
    public static String LEXICON_FILE = "/lexicon.csv";

    /**
     * Logger for the class
     */
    private static final Logger log = Logger.getLogger(SdmClassification.class);

    /**
     * Top N matches to be considered in the suggestion process.
     */
    private static final int NUMBER_OF_BEST_MATCHES = 20;

    /**
     * Attribute used by Lucene search engine for retrieving value corresponding to an instance and category name
     */
    private static final String NAME_ATTRIBUTE = "instance_name";

    /**
     * Delimiter used between key value pairs
     */
    public static final String DELIMITER_COMMA = ",";

    /**
     * Delimiter used between the key and the value
     */
    public static final String DELIMITER_EQUALTO = "=";

      /**
     * Analyzer used with Lucene.
     */
    private static Analyzer standardAnalyzer = new StandardAnalyzer();


    /**
     * Classifies an example by searching its instance name (and known attributes) in the Semantic Data Category Tree (SDCT) and returns
     * the match with the highest score together with all Top (N) matches, where N = NUMBER_OF_BEST_MATCHES
     * (note, Larger score value means higher preference)
     *
     * @param example   an example holding the instance name and attributes for which a search in a SDCT to be applied.
     * @param classifierConfiguration
     * @return BestMatch the best scored match with all matches attached, or null if nothing matched
     * @throws Exception
     */
    public static BestMatch classify (Example example, ClassifierConfiguration classifierConfiguration) throws Exception
    {
        // Stays empty unless id filtering is on and the id attribute can be read; a failed read is
        // only logged, so classification goes on with an empty current id.
        String instanceIdValue = "";
        try
        {
            if (classifierConfiguration.getFilterById())
                instanceIdValue = example.getAttribute(classifierConfiguration.getInstanceIdAttributeInExample());
        }
        catch (Exception ignore)
        {
            log.error("Cannot get an attribute with name:" + classifierConfiguration.getInstanceIdAttributeInExample(), ignore);
        }
        // Stored on the configuration before searching because getTopMatchingEntriesForDim asks
        // the configuration, through isMatchAcceptable, whether each hit's instance_id may be
        // kept; every call replaces the value left by the previous one.
        classifierConfiguration.setCurrentInstanceId(instanceIdValue);
        DimensionEntry dimNode = new DimensionEntry();
        HashMap knownAttributes = classifierConfiguration.getKnownAttributes();
        // Read outside any try block, so an exception thrown by getAttribute here propagates to
        // the caller of classify.
        String instanceNameValue = example.getAttribute(classifierConfiguration.getInstanceNameAttributeInExample());
        // Instance_name is mandatory.
        dimNode.setName(instanceNameValue);
        // Attribute values are copied onto the entry only when the configuration both has known
        // attributes and enables their use; otherwise the search relies on the name alone, because
        // the attribute sub-query is added only when the entry reports a positive attribute count.
        if(knownAttributes != null && classifierConfiguration.isUsingAttributesForClassification())
        {
           // Attribute name - attributeWeight (example, {manufacturer,2}..)
           Set attributesName = knownAttributes.keySet();
           Iterator attributesNameItr = attributesName.iterator();

           while(attributesNameItr.hasNext())
           {
              // The instance name key is skipped because the name already drives the base query,
              // and attributes absent from the example are not set on the entry, so the query
              // builder can fall back to its 'null' term for them.
              String attribName = (String)attributesNameItr.next();

              // Skip instance_name and null values.
              if(attribName == null || NAME_ATTRIBUTE.equalsIgnoreCase(attribName))
                 continue;
              String attribValue = example.getAttribute(attribName);
                    if(attribValue == null)
                       continue;
                    dimNode.setAttribute(attribName, attribValue);
                }
            }
        // Retrieve a list of ClassificationMatches.
        ArrayList matchedEntryList = getTopMatchingEntriesForDim(dimNode, classifierConfiguration);
        // Empty list.
        if(matchedEntryList == null || matchedEntryList.size() < 1)
            return null;
        // Linear scan for the highest score. The strict comparison keeps the earliest of equal
        // scores, and because maxScore starts at 0, a list whose scores are all 0 or lower yields
        // a BestMatch with a null id and null match that still carries every match.
        double maxScore = 0;
        ClassificationMatch bestMatch = null;
        String bestMatchId = null;
        Iterator itr = matchedEntryList.iterator();
        while (itr.hasNext())
        {
            ClassificationMatch entry = (ClassificationMatch)itr.next();
            if (maxScore < entry.getScore())
            {
                bestMatchId = entry.getConceptId();
                maxScore = entry.getScore();
                bestMatch = entry;
            }
        }
        // Scores were rounded to four decimals before reaching this method, so scores that differ
        // only beyond that digit count as ties in the scan above.
        BestMatch bestClassification = new BestMatch(bestMatchId, bestMatch);
        bestClassification.setAllMatches(matchedEntryList);
        return bestClassification;
    }


    /**
     * Returns a list of the Top (N) matches for a dimension entry corresponding to Semantic Data Category Tree (SDCT) entries with assigned boosting weights, where N = NUMBER_OF_BEST_MATCHES
     * (note, Larger score value means higher preference)
     *
     * @param dimNode   a dimension entry for which a search in a SDCT to be applied.
     * @param classifierConfiguration
     * @return ArrayList list of ClassificationMatch entries, or null if no query could be formed
     */
    public static ArrayList<ClassificationMatch> getTopMatchingEntriesForDim(DimensionEntry dimNode, ClassifierConfiguration classifierConfiguration)
    {
        Document candidateDoc = null;
        // The searcher comes from the configuration; this method only uses it and never opens or
        // closes it.
        IndexSearcher indexSearcher = classifierConfiguration.getIndexSearcher();
        // The name or input data for the dimension entry.
        String actualInstanceName = dimNode.getDimensionNodeName();
        // Name is not set
        if(actualInstanceName == null)
            return null;
        // Apply filtering.
        actualInstanceName = dimNode.doFilter(actualInstanceName);
        // Trim the name.
        actualInstanceName = actualInstanceName.trim();
        // An empty name after filtering and trimming gives null, the same result as a missing
        // name, instead of a query that could not be parsed.
        if(actualInstanceName == null || actualInstanceName.length() < 1)
            return null;
        // The filtered name is kept on the entry because the descriptor built next receives the
        // entry, not this local string.
        dimNode.setFilteredName(actualInstanceName);
        String query = null;
        try
        {
             // The domain semantics object turns the entry into the base query string, given the
             // rejection score and the fuzzy switch; if it throws or returns null, this method
             // returns null and so does classify.
             query = classifierConfiguration.getDomainSematics().formEquivalenceDescriptor(dimNode, null, classifierConfiguration.getRejectionScore(),classifierConfiguration.isUsingFuzzyMatching());
        }
        catch (Exception ignore)
        {
            log.error("Could not form an equvalence decriptor for entry with name:" + actualInstanceName, ignore);
        }
        if(query == null)
           return null; // No query generated.
        // Extract known attributes
        if(classifierConfiguration.getKnownAttributes() != null && !classifierConfiguration.getKnownAttributes().isEmpty() && dimNode.getAttributeCount() > 0)
        {
           boolean firstTime = true;
           Reader reader;
           // Builds '(base) AND (group) AND (group)...' with one group per known attribute.
           // Example with base 'steel bolt', known attribute 'part type' whose value is 'Hex
           // Head', fuzzy off: the buffer becomes '(steel bolt) AND (parttype:hex OR
           // parttype:head)', the analyzer having lowercased the tokens.
           StringBuffer buff = new StringBuffer();
           buff.append("(");
           buff.append(query);
           buff.append(")");
           // Attribute name
           Set attributesName = classifierConfiguration.getKnownAttributes().keySet();
           Iterator attributesNameItr = attributesName.iterator();
           while(attributesNameItr.hasNext())
           {
              String attribName = (String)attributesNameItr.next();
              // Attribute value
              String attribValue = dimNode.getAttributeValue(attribName);
              // Spaces are dropped so the field name equals the one indexInstanceData wrote for
              // this attribute.
              String attribNameNoSpaces = attribName != null ? removeSpaces(attribName) : "";
              buff.append(" AND (");
              // Build subquery for this attribute.
              if(attribValue == null || attribValue.equalsIgnoreCase("null") || attribValue.trim().length() == 0)
              {
                 attribValue = "null";
                 buff.append(attribNameNoSpaces).append(":").append(attribValue);
              }
              else
              {
                 // Tokenize the attribute value.
                 reader = new StringReader(attribValue);
                 // Tokenized with the standard analyzer, which is independent of the domain
                 // analyzer used when the index was written; the tokens are joined with OR so any
                 // one of them satisfies this attribute's group.
                 TokenStream tokenizer = standardAnalyzer.tokenStream(NAME_ATTRIBUTE, reader);
                 Token token;
                 // Reset for every attribute so the first token of each group gets no leading OR.
                 firstTime = true;
                 try
                 {
                    while((token = tokenizer.next()) != null)
                    {
                       String value = token.termText();
                       // For the first token don't add OR.
                       if(firstTime)
                          firstTime = false;
                       else
                          buff.append(" OR ");
                       buff.append(attribNameNoSpaces).append(":");
                       // With fuzzy matching on, each term gets '~', Lucene's fuzzy operator, for
                       // example 'parttype:hex~'.
                       buff.append(value);
                       // Use Fuzzy Matching if we have to.
                       if(classifierConfiguration.isUsingFuzzyMatching())
                          buff.append("~");
                    }
                 }
                 catch(Exception ignore)
                 {
                    // A tokenizing failure is logged; the group keeps the terms appended before
                    // the failure and is closed right after.
                    log.error("Cannot parse the following attribute:" + attribValue, ignore);
                 }
              }
              buff.append(")");
           }
           // The final query is '(base) OR ((base) AND groups)': an entry matching only the base
           // still scores, while one that also matches the attributes matches both branches of the
           // OR and gains score from the second one.
           query = "(" + query + ") OR (" + buff.toString() + ")";
        }
        // Collects best matches for the specified instance name
        ArrayList matchedEntryList = new ArrayList();
        QueryParser queryParser = null;
        TopDocs hits = null;
        // Query terms written without a field prefix are searched in instance_name, the tokenized
        // and boosted field written at indexing.
        queryParser = new QueryParser(NAME_ATTRIBUTE, standardAnalyzer);
        Query parsedQuery = null;
        try
        {
           parsedQuery = queryParser.parse(query);
           // Only the top NUMBER_OF_BEST_MATCHES (20) hits are collected, with no filter; a parse
           // or search failure leaves hits null and the method returns null.
           hits =  indexSearcher.search(parsedQuery, null, NUMBER_OF_BEST_MATCHES);
        }
        catch (Exception ignore)
        {
            log.error("Cannot parse the following query:" + query, ignore);
        }
        if(hits == null)
            return null;
        ScoreDoc[] scoreDocs = hits.scoreDocs;
        // Copied into a LinkedList because the list from Arrays.asList is fixed-size and its
        // iterator cannot remove elements.
        LinkedList<ScoreDoc> scoredDocs = new LinkedList<ScoreDoc> (Arrays.asList(scoreDocs));
        // Filter out those matches whose instance id is not acceptable.
        if(classifierConfiguration.getFilterById())
        {
            Iterator<ScoreDoc> itr = scoredDocs.iterator();
            while(itr.hasNext())
            {
                ScoreDoc nextScoredDoc = itr.next();
                int scoreDocIndex = nextScoredDoc.doc;
                try
                {
                    Document doc = indexSearcher.doc(scoreDocIndex);
                    String nextId = doc.get("instance_id");
                    // Hits whose instance_id the configuration rejects (it holds the current
                    // instance id set in classify) are dropped; a hit whose document cannot be
                    // read is logged and kept.
                    if(!classifierConfiguration.isMatchAcceptable(nextId))
                        itr.remove();
                }
                catch(Exception ignore)
                {
                    log.error("While filtering matches based on id", ignore);
                }
            }
            // The array is rebuilt only when filtering ran, so scoreDocs may be shorter than
            // hits.scoreDocs; the boosting schema and the loop below both work on this shorter
            // array.
            scoreDocs = scoredDocs.toArray(new ScoreDoc[0]);
        }
        // Relates Lucene scores to the best raw hit: a top score of 2.0 gives a factor of 0.5. The
        // maximum covers all hits, including any just filtered out.
        double queryScaleFactor = 1.0/ hits.getMaxScore();
        ScoreDoc candidate = null;

        BoostingSchema boostingSchema = (BoostingSchema) classifierConfiguration.getBoostingSchema();
        // A schema is created on first use and stored on the configuration, so later calls with
        // the same configuration reuse it.
        if(boostingSchema == null)
        {
            boostingSchema = new BoostingSchema(NUMBER_OF_BEST_MATCHES);
            classifierConfiguration.setBoostingSchema(boostingSchema);
        }
        // Fills the schema's per-rank arrays (total weights, the separate boosting weights,
        // explanations) and scoreNorm for these hits. The loop reads them by the same index i, so
        // this call must come before the loop and get the same scoreDocs array.
        boostingSchema.assignBoostingParameters(actualInstanceName, parsedQuery, scoreDocs, classifierConfiguration, queryScaleFactor, NUMBER_OF_BEST_MATCHES);
        for (int i = 0 ; i < scoreDocs.length; i++)
        {
            candidate = scoreDocs[i];
            int scoreIndex = candidate.doc;
            // Retrieve the Document using the index
            candidateDoc = null;
            try
            {
                candidateDoc = indexSearcher.doc(scoreIndex);
            }
            catch(Exception ignore)
            {
                log.error("Cannot find a document with index:" + scoreIndex, ignore);
            }
            // A document that cannot be loaded is skipped, so the returned list can hold fewer
            // entries than the totalMatches count stored on each match.
            if(candidateDoc == null)
                continue;
            // The final score is the schema's normaliser times the combined weight at this rank,
            // for example scoreNorm 0.5 and total weight 1.6 give 0.8, then rounded to four
            // decimals by getScaled.
            double score = boostingSchema.scoreNorm * boostingSchema.totalWeights[i];
            ClassificationMatch entryVo = new ClassificationMatch();
            entryVo.setInstanceId(candidateDoc.get("instance_id"));
            entryVo.setInstanceName(candidateDoc.get("instance_name"));
            entryVo.setConceptId(candidateDoc.get("concept_id"));
            entryVo.setConceptName(candidateDoc.get("concept_name"));
            entryVo.setConceptPid(candidateDoc.get("concept_pid"));
            entryVo.setFullTreePath(candidateDoc.get("full_tree_path"));
            entryVo.setFullTreePathId(candidateDoc.get("full_tree_path_ids"));
            entryVo.setWeightBasedOnSimilarity(boostingSchema.weightsBasedOnSimilarity[i]);
            entryVo.setWeightBasedOnCategoryPopularity(boostingSchema.weightsBasedOnCategoryPopularity[i]);
            entryVo.setWeightBasedOnTermDistribution(boostingSchema.weightsBasedOnTermDistribution[i]);
            entryVo.setWeightBasedOnCategoryDistribution(boostingSchema.weightsBasedOnCategoryDistribution[i]);
            entryVo.setWeightBasedOnLatentSemantics(boostingSchema.weightsBasedOnLatentSemantics[i]);
            entryVo.setWeightBasedOnAccumulatedIndex(boostingSchema.weightsBasedOnAccumulatedIndex[i]);
            entryVo.setWeightBasedOnLexicon(boostingSchema.weightsBasedOnLexicon[i]);
            entryVo.setExplanation(boostingSchema.explanation[i]);
            // The raw Lucene score is kept beside the boosted score so both can be compared, and
            // the recorded query is the full string including any attribute groups.
            entryVo.setLuceneScore(candidate.score);
            entryVo.setTotalMatches(scoreDocs.length);
            entryVo.setQuery(query);
            entryVo.setScore(getScaled(score, 4));
            matchedEntryList.add(entryVo);
        }
        return matchedEntryList;
    }


    /**
     * Drops every space, so an attribute name such as 'part number' becomes 'partnumber', the
     * field name used both when indexing and when querying; only spaces are removed, not tabs, and
     * null or empty input is returned unchanged.
     */
    private static String removeSpaces (String attributeName)
    {
        if (null == attributeName || attributeName.length() == 0)
            return attributeName;
        StringTokenizer tokenizer = new StringTokenizer(attributeName, " ");
        StringBuffer nonSpaceTokens = new StringBuffer();
        while (tokenizer.hasMoreTokens())
            nonSpaceTokens.append(tokenizer.nextToken());
        return nonSpaceTokens.toString();
    }
    /**
     * Employs a trianing set and learns from it (i.e., computes and stores VSM parameters for weighting schema)
     * @param classifierConfiguration
     * @throws KnowledgeBaseIndexCreationFailedException
     */
    public static void learnModel(ClassifierConfiguration classifierConfiguration) throws KnowledgeBaseIndexCreationFailedException
    {
        // Creates a standard index
        createStandardSearchEngineIndices(classifierConfiguration);
        // Creates an accumulated index -- term occurencies for similar concepts are accumulated in the current implementation
        if(classifierConfiguration.isUsingAccumulatedIndexBoosting())
            createAccumulatedSearchEngineIndices(classifierConfiguration);
        // Publishes semantic parameters that used in Lexicon Analyzer.
        if(classifierConfiguration.isUsingLexiconBasedBoosting())
            publishLexiconAndSemanticTuningData(classifierConfiguration);
    }


    /**
     * Publishes semantic parameters that used in Lexicon Analyzer
     * @param classifierConfiguration
     */
    private static void publishLexiconAndSemanticTuningData(ClassifierConfiguration classifierConfiguration)
    {
        // The lexicon is copied, not generated: Ant's Copy task places LEXICON_FILE from the
        // training data folder into the boosting folder, where
        // buildClassifierConfigurationForApplyingModel later loads it for commodity classifiers.
        String rootKbTrainingDataFilesLocation = classifierConfiguration.getTrainingDataFilesLocation();
        Project project = new Project();
        Copy copy = new Copy();
        copy.setProject(project);
        File file = new File (classifierConfiguration.getBoostingFilePath());
        // The boosting folder may not exist yet for a new model, so it is created before it
        // becomes the copy target.
        file.mkdirs();
        copy.setTodir(file);
        FileSet fileset = new FileSet();
        fileset.setFile(new File(rootKbTrainingDataFilesLocation + LEXICON_FILE));
        copy.addFileset(fileset);
        copy.setFiltering(false);
        // Overwrite is forced so a retrained model replaces the previous lexicon copy even when
        // the source file is older than that copy; with filtering off the bytes are copied without
        // Ant token replacement.
        copy.setOverwrite(true);
        // The task runs outside any build file, so it is given a bare Project before init and
        // execute.
        copy.init();
        copy.execute();
    }

    /**
     * Convenience overload that starts from a new empty configuration; the overload below does the
     * filling.
     */
    public static ClassifierConfiguration buildClassifierConfigurationForApplyingModel(String rootKbTrainingDataFilesLocation,boolean isCommodityClassification)
    {
        ClassifierConfiguration classifierConfiguration = new ClassifierConfiguration();
        return buildClassifierConfigurationForApplyingModel(classifierConfiguration, rootKbTrainingDataFilesLocation,isCommodityClassification);
    }

    /**
     * Forms a classifier configuration for applying a VSM model learned during trainign stage
     * @param classifierConfiguration the configuration to fill in
     * @param rootKbTrainingDataFilesLocation
     * @param isCommodityClassification true for a commodity classifier, false for a vendor classifier
     * @return the filled in classifier configuration
     */
    public static ClassifierConfiguration buildClassifierConfigurationForApplyingModel(ClassifierConfiguration classifierConfiguration, String rootKbTrainingDataFilesLocation,boolean isCommodityClassification)
    {
        try
        {
            // The argument is the root under which training wrote its standard, accumulated,
            // statistics and boosting folders, that is the kbInstanceIndexFilePath given to
            // buildClassifierConfigurationForTraining, not the training data location passed
            // there.
            classifierConfiguration.setIndexFilePath(rootKbTrainingDataFilesLocation + STANDARD_INDEX);
            classifierConfiguration.setAccumulatedIndexFilePath(rootKbTrainingDataFilesLocation + ACCUMULATED_INDEX);
            classifierConfiguration.setStatisticsFilePath(rootKbTrainingDataFilesLocation + STATISTICS);
            classifierConfiguration.setBoostingFilePath(rootKbTrainingDataFilesLocation + BOOSTING);
            if ( isCommodityClassification )
            {
                LexiconAnalyzer la = new LexiconAnalyzer();
                log.info("Lexicon Data File Path " + classifierConfiguration.getBoostingFilePath() + File.separator + "lexicon.csv");
                // Loads the lexicon copy that publishLexiconAndSemanticTuningData placed in the
                // boosting folder, so training must have run with lexicon boosting on for the file
                // to exist.
                la.collectLexiconData(classifierConfiguration.getBoostingFilePath() + File.separator + "lexicon.csv", classifierConfiguration);
                classifierConfiguration.setLexiconNounsByConcept(la.nounsByConcept);
                classifierConfiguration.setLexiconQualifiersByConcept(la.qualifiersByConcept);
                classifierConfiguration.setClassifierType("commodity");
                classifierConfiguration.setUsingClusterBoosting(true);                
            }
            else
            {
                classifierConfiguration.setUsingClusterBoosting(false);                
                classifierConfiguration.setClassifierType("vendor");
            }
            // A fresh schema replaces any schema already set, so reusing a configuration resets
            // its boosting state.
            BoostingSchema boostingSchema = new BoostingSchema(NUMBER_OF_BEST_MATCHES);
            classifierConfiguration.setBoostingSchema(boostingSchema);
            // For both classifier types the similarity, concept weight, Bayesian and latent
            // semantics boosts are off and Lucene weights are on; accumulated-index, lexicon and
            // cluster boosting depend on the commodity flag.
            classifierConfiguration.setUsingSimilarityBoosting(false);
            classifierConfiguration.setUsingConceptWeights(false);
            classifierConfiguration.setUsingBayesianBoosting(false);
            classifierConfiguration.setUsingLatentSemanticsBoosting(false);            
            /** boolean value indicating use of accumulated term statistics in classification */
            classifierConfiguration.setUsingAccumulatedIndexBoosting(isCommodityClassification);

            /** boolean value indicating use of lexicon in classification */
            classifierConfiguration.setUsingLexiconBasedBoosting(isCommodityClassification);
            classifierConfiguration.setUsingLuceneWeights(true);

        }
        catch(Exception ignore)
        {
            // Any exception, for instance from collectLexiconData, is only logged and the partly
            // filled configuration is still returned, so the result alone does not show whether
            // setup finished.
            log.error("Could not form classifier configuration due to an exception", ignore);
        }
        return classifierConfiguration;
    }


    /**
     * Forms a classifier configuration for training a VSM model
     * @param dataSource Data source the training data is read from
     * @param dataQuery Query selecting the training data
     * @param kbInstanceIndexFilePath VSM data/parameter/statistics/index are stored in this file
     * @param rootKbTrainingDataFilesLocation A file locaiton where the lexicon file is read from
     * @return the training classifier configuration
     */
    public static ClassifierConfiguration buildClassifierConfigurationForTraining(DataSource dataSource, String dataQuery, String kbInstanceIndexFilePath, String rootKbTrainingDataFilesLocation )
    {
        // Both index paths and the statistics and boosting folders hang off
        // kbInstanceIndexFilePath, while the lexicon comes from rootKbTrainingDataFilesLocation;
        // learnModel needs the data source, query and these paths.
        ClassifierConfiguration classifierConfiguration = new ClassifierConfiguration();
        try
        {
            classifierConfiguration.setIndexFilePath(kbInstanceIndexFilePath + STANDARD_INDEX);
            classifierConfiguration.setAccumulatedIndexFilePath(kbInstanceIndexFilePath + ACCUMULATED_INDEX);
            classifierConfiguration.setStatisticsFilePath(kbInstanceIndexFilePath + STATISTICS);
            classifierConfiguration.setBoostingFilePath(kbInstanceIndexFilePath + BOOSTING);
            classifierConfiguration.setDataQuery(dataQuery);
            classifierConfiguration.setDataSource(dataSource);
            // Cluster, similarity, concept weight, Bayesian and latent semantics boosting are
            // switched off and accumulated-index and lexicon boosting on, so learnModel given this
            // configuration builds both indexes and publishes the lexicon.
            classifierConfiguration.setUsingClusterBoosting(false);
            classifierConfiguration.setUsingSimilarityBoosting(false);
            classifierConfiguration.setUsingConceptWeights(false);
            classifierConfiguration.setUsingBayesianBoosting(false);
            classifierConfiguration.setUsingLatentSemanticsBoosting(false);
            /** boolean value indicating use of accumulated term statistics in classification */
            classifierConfiguration.setUsingAccumulatedIndexBoosting(true);

            /** boolean value indicating use of lexicon in classification */
            classifierConfiguration.setUsingLexiconBasedBoosting(true);
            classifierConfiguration.setTrainingDataFilesLocation(rootKbTrainingDataFilesLocation);
            classifierConfiguration.setUsingLuceneWeights(true);
        }
        catch(Exception ignore)
        {
            // As in the apply builder, a failure is logged and the configuration is returned as
            // filled so far.
            log.error("Could not form classifier configuration due to an exception",ignore);
        }
        return classifierConfiguration;
    }


    /**
     * Creates standard search engine indices for quick retrieval
     * @throws KnowledgeBaseIndexCreationFailedException
     */
    private static void createStandardSearchEngineIndices(ClassifierConfiguration classifierConfiguration) throws KnowledgeBaseIndexCreationFailedException
    {
        IndexWriter writer = null;
        Connection con = null;
        PreparedStatement prepStmt = null;
        ResultSet resultSet = null;
        Example exampleSet = null;
        try
        {
            // The query must return the columns indexInstanceData reads (instance_id,
            // instance_name, concept_id, concept_name, concept_pid, full_tree_path,
            // full_tree_path_ids) plus one column per known attribute; rows are read through
            // DbBasedExample wrapping this result set.
            con = classifierConfiguration.getDataSource().getConnection();
            prepStmt = con.prepareStatement(classifierConfiguration.getDataQuery());
            resultSet = prepStmt.executeQuery();
            exampleSet = new DbBasedExample(resultSet);
            // The create flag true makes Lucene start a new index at this path, replacing any
            // earlier one; documents are analysed with the domain semantics analyzer.
            writer = new IndexWriter(classifierConfiguration.getIndexFilePath(), classifierConfiguration.getDomainSematics().getAnalyzer(), true);
            indexInstanceData(exampleSet, writer, classifierConfiguration.getKnownAttributes());
        }
        catch(KnowledgeBaseIndexCreationFailedException knObX)
        {
            // Validation failures (a '>' in a name) are wrapped by indexInstanceData and propagate
            // to the caller. Any other failure here is logged and reported to the caller as well.
            throw knObX;
        }
        catch(Exception ex)
        {
            log.error("Exception occured while creating indexes :",ex);
            // The original message is appended to the new one and the original exception kept as
            // its cause.
            throw new KnowledgeBaseIndexCreationFailedException("Failed to create index." + ex.getMessage(), ex);
        }
        finally
        {
            // Cleanup runs after failures too: the writer is optimised and closed first, so
            // documents added before a failure stay in the index, then the result set, statement
            // and connection are closed in reverse order of opening, each in its own try so one
            // failing close does not skip the rest.
            if(writer != null)
            {
                try{writer.optimize();}catch(IOException ex){log.error("Exception occured while optimizing indexes :",ex);}
                try{writer.close();}catch(IOException ex){log.error("Exception occured while closing indexes :",ex);}
            }
            if(resultSet != null)
            {
                try
                {
                    resultSet.close();
                }
                catch(Exception ex)
                {
                    log.error("Exception occured while closing DB result set:",ex);
                }
            }
            if(prepStmt != null)
            {
                 try
                {
                    prepStmt.close();
                }
                catch(Exception ex)
                {
                    log.error("Exception occured while closing DB statement:",ex);
                }
            }
            if(con != null)
            {
                try
                {
                    con.close();
                }
                catch(Exception ex)
                {
                    log.error("Exception occured while closing connection:",ex);
                }
            }
        }
    }



    /**
     * Creates accumulated search engine indices for quick retrieval
     * @throws KnowledgeBaseIndexCreationFailedException
     */
    private static void createAccumulatedSearchEngineIndices(ClassifierConfiguration classifierConfiguration) throws KnowledgeBaseIndexCreationFailedException
    {
        IndexWriter writer = null;
        Connection con = null;
        PreparedStatement prepStmt = null;
        ResultSet resultSet = null;
        Example exampleSet = null;
        try
        {
            // Same flow as createStandardSearchEngineIndices, but the data query runs a second
            // time and the rows go to the accumulated index path through the category-merging
            // indexer, which expects rows of one concept to be adjacent.
            con = classifierConfiguration.getDataSource().getConnection();
            prepStmt = con.prepareStatement(classifierConfiguration.getDataQuery());
            resultSet = prepStmt.executeQuery();
            exampleSet = new DbBasedExample(resultSet);
            writer = new IndexWriter(classifierConfiguration.getAccumulatedIndexFilePath(), classifierConfiguration.getDomainSematics().getAnalyzer(), true);
            indexInstanceDataWithAccumulatingCategories(exampleSet, writer, classifierConfiguration.getKnownAttributes());
        }
        catch(KnowledgeBaseIndexCreationFailedException knObX)
        {
            throw knObX;
        }
        catch(Exception ex)
        {
            log.error("Exception occured while creating indexes :",ex);
            throw new KnowledgeBaseIndexCreationFailedException("Failed to create index." + ex.getMessage(), ex);
        }
        finally
        {
            if(writer != null)
            {
                try{writer.optimize();}catch(IOException ex){log.error("Exception occured while optimizing indexes :",ex);}
                try{writer.close();}catch(IOException ex){log.error("Exception occured while closing indexes :",ex);}
            }
            if(resultSet != null)
            {
                try{resultSet.close();}catch(Exception ex){log.error("Exception occured while closing DB result set:",ex);}
            }
            if(prepStmt != null)
            {
                try{prepStmt.close();}catch(Exception ex){log.error("Exception occured while closing DB statement:",ex);}
            }
            if(con != null)
            {
                try{con.close();}catch(Exception ex){log.error("Exception occured while closing connection:",ex);}
            }
        }
    }


    /**
     * Creates a lucene index based on Taxonomy tree node entry values
     * @param exampleSet
     * @param writer
     * @param knownAttributes
     * @throws KnowledgeBaseIndexCreationFailedException
     */
    public static void indexInstanceData(Example exampleSet, IndexWriter writer, Map knownAttributes) throws KnowledgeBaseIndexCreationFailedException
    {
        String instanceId  = null;
        String instanceName = null;
        String conceptId  = null;
        String conceptName  = null;
        String conceptPid  = null;
        String fullTreePath = null;
        String fullTreePathIds = null;
        if(exampleSet != null)
        {
            try
            {
                while( exampleSet.next() )
                {
                    // Each value goes through retrieveAttributeValue, which replaces missing or
                    // blank values with the string 'null', so the Field constructors below never
                    // get null; a name containing '>' stops indexing with a validation exception.
                    instanceId = retrieveAttributeValue(exampleSet, "instance_id");
                    instanceName = retrieveAttributeValue(exampleSet, "instance_name");
                    checkInstanceForLevelDelimiter(instanceId, instanceName);
                    conceptId = retrieveAttributeValue(exampleSet, "concept_id");
                    conceptName = retrieveAttributeValue(exampleSet, "concept_name");
                    checkConceptForLevelDelimiter(conceptId, conceptName);
                    conceptPid = retrieveAttributeValue(exampleSet, "concept_pid");
                    fullTreePath = retrieveAttributeValue(exampleSet, "full_tree_path");
                    fullTreePathIds = retrieveAttributeValue(exampleSet, "full_tree_path_ids");
                    Document doc = new Document();
                    // instance_id
                    doc.add(new Field("instance_id", instanceId, Field.Store.YES, Field.Index.NO));
                    // instance_name
                    Field field = new Field("instance_name", instanceName, Field.Store.YES, Field.Index.TOKENIZED);
                    // instance_name is the only tokenized field among the fixed ones, and its 2.5
                    // boost gives name terms more weight than attribute terms, whose boosts stay
                    // between 1 and 2.
                    field.setBoost(2.5f);
                    doc.add(field);
                    // concept_id
                    doc.add(new Field("concept_id", conceptId, Field.Store.YES, Field.Index.NO));
                    // concept_name
                    doc.add(new Field("concept_name", conceptName, Field.Store.YES, Field.Index.NO));
                    // concept_pid
                    doc.add(new Field("concept_pid", conceptPid, Field.Store.YES, Field.Index.NO));
                    // full_tree_path
                    doc.add(new Field("full_tree_path", fullTreePath, Field.Store.YES, Field.Index.NO));
                    // These fixed fields are stored but not indexed, so they can be read back from
                    // a hit but never matched by a query.
                    doc.add(new Field("full_tree_path_ids", fullTreePathIds, Field.Store.YES, Field.Index.NO));
                    // Add knownAttributes to the document.
                    if(knownAttributes != null)
                    {
                       // Attribute name - attributeWeight (example, {manufacturer,2}..)
                       Set entrySet = knownAttributes.entrySet();
                       Iterator entryItr = entrySet.iterator();
                       while(entryItr.hasNext())
                       {
                          Map.Entry entry = (Map.Entry)entryItr.next();
                          // Turns the configured weight into a field boost between 1 and 2: at or
                          // below 0 gives 1.0, above 1 gives 1 + 1/w, and within (0, 1] gives w +
                          // 1. Examples: 2 gives 1.5, 4 gives 1.25, 0.5 gives 1.5, 1 gives 2.0; an
                          // unparsable weight is logged and keeps 1.0.
                          float weight = 1.0f;
                          try
                          {
                              weight  = Float.parseFloat((String)entry.getValue());
                              if(weight <= 0.0)
                                  weight = 1.0f;
                              else if (weight > 1.0f)
                                  weight = 1.0f + 1.0f / weight;
                              else
                                  weight += 1.0f;
                          }
                          catch(NumberFormatException nfX)
                          {
                             log.error("Weight '" + entry.getValue() + "' is incorrect for attribute '" + entry.getKey() + "' in known attributes file : ", nfX);
                          }
                          String name = (String)entry.getKey();
                          // A row without this attribute stores the term 'null' under the
                          // space-free name, which the query builder in
                          // getTopMatchingEntriesForDim searches for when the example also lacks
                          // the attribute.
                          String value = retrieveAttributeValue(exampleSet, name);
                          // add extra attributes to the document.
                          String attribNameNoSpaces = removeSpaces(name);
                          // Attribute fields are indexed but not stored, so they take part in
                          // matching and scoring yet cannot be read back from a hit.
                          field = new Field(attribNameNoSpaces, value, Field.Store.NO, Field.Index.TOKENIZED);
                          field.setBoost(weight);
                          doc.add(field);
                       }
                    }
                    writer.addDocument(doc);
                }
            }
            catch(InstanceDataValidationFailedException ex)
            {
                // Validation failures end the whole run and reach the caller wrapped; documents
                // added before the bad row remain in the writer.
                throw new KnowledgeBaseIndexCreationFailedException("Failed to validate instance." +ex.getMessage(), ex);
            }
            catch(ConceptDataValidationFailedException ex)
            {
                throw new KnowledgeBaseIndexCreationFailedException("Failed to validate concept." +ex.getMessage(), ex);
            }
            catch(Exception ignore)
            {
                // Any other exception ends the loop after logging; later rows are not indexed and
                // the method returns normally.
                log.error("An exception while streaming an instance with ID =" + instanceId + " or the next one", ignore);
            }
        }
    }

    /**
     * Creates a lucene index based on Taxonomy tree node entry values, accumulating the instance names of consecutive records with the same concept into one document
     * @param exampleSet
     * @param writer
     * @param knownAttributes
     * @throws KnowledgeBaseIndexCreationFailedException
     */
    public static void indexInstanceDataWithAccumulatingCategories(Example exampleSet, IndexWriter writer, Map knownAttributes) throws KnowledgeBaseIndexCreationFailedException
    {
        String conceptId  = null;
        String previousConceptId  = null;
        String instanceId  = null;
        // Starts empty because names are appended after a space, so the first group's name begins
        // with a space that tokenizing passes over.
        String instanceName = "";
        String conceptName  = null;
        String conceptPid  = null;
        String fullTreePath = null;
        String fullTreePathIds = null;
        boolean firstRecord = true;
        // Missing or blank values become the empty string here, not 'null' as in
        // indexInstanceData, so concept_id is never null when compared below.
        boolean substituteNullValueInRecord = true;
        String substituteValue = "";
        if(exampleSet != null)
        {
            try
            {
                while( exampleSet.next() )
                {
                    conceptId = retrieveAttributeValue(exampleSet, "concept_id", substituteNullValueInRecord, substituteValue);
                    // The first row seeds previousConceptId so that it falls into the same-concept
                    // branch.
                    if(firstRecord)
                    {
                        firstRecord = false;
                        previousConceptId = conceptId;
                    }
                    // Rows are grouped only while consecutive rows share a concept_id: rows (c1,
                    // bolt), (c1, nut), (c2, screw) yield ' bolt nut' for c1 and 'screw' for c2,
                    // while a c1 row coming after c2 would start a second c1 document.
                    if(conceptId.equals(previousConceptId))
                    {
                        previousConceptId = conceptId;
                        // Within a group, instance id, concept name, pid, path and path ids are
                        // overwritten by each row, so the written document carries the values of
                        // the group's last row; only the names accumulate.
                        instanceId = retrieveAttributeValue(exampleSet, "instance_id", substituteNullValueInRecord, substituteValue);
                        instanceName =  instanceName + " " + retrieveAttributeValue(exampleSet, "instance_name", substituteNullValueInRecord, substituteValue);
                        // The check runs on the accumulated name, so a '>' in any row of the group
                        // triggers it.
                        checkInstanceForLevelDelimiter(instanceId, instanceName);
                        conceptName = retrieveAttributeValue(exampleSet, "concept_name", substituteNullValueInRecord, substituteValue);
                        checkConceptForLevelDelimiter(conceptId, conceptName);
                        conceptPid = retrieveAttributeValue(exampleSet, "concept_pid", substituteNullValueInRecord, substituteValue);
                        fullTreePath = retrieveAttributeValue(exampleSet, "full_tree_path", substituteNullValueInRecord, substituteValue);
                        fullTreePathIds = retrieveAttributeValue(exampleSet, "full_tree_path_ids", substituteNullValueInRecord, substituteValue);
                    }
                    else
                    {
                        // A new concept_id means the previous group is complete, so it is written
                        // under previousConceptId before the fields are reloaded from the current
                        // row.
                        Document doc = new Document();
                        // instance_id
                        doc.add(new Field("instance_id", instanceId, Field.Store.YES, Field.Index.NO));
                        // instance_name
                        Field field = new Field("instance_name", instanceName, Field.Store.YES, Field.Index.TOKENIZED);
                        field.setBoost(2.5f);
                        doc.add(field);
                        // concept_id
                        doc.add(new Field("concept_id", previousConceptId, Field.Store.YES, Field.Index.NO));
                        // concept_name
                        doc.add(new Field("concept_name", conceptName, Field.Store.YES, Field.Index.NO));
                        // concept_pid
                        doc.add(new Field("concept_pid", conceptPid, Field.Store.YES, Field.Index.NO));
                        // full_tree_path
                        doc.add(new Field("full_tree_path", fullTreePath, Field.Store.YES, Field.Index.NO));
                        doc.add(new Field("full_tree_path_ids", fullTreePathIds, Field.Store.YES, Field.Index.NO));
                        writer.addDocument(doc);
                        previousConceptId = conceptId;
                        instanceId = retrieveAttributeValue(exampleSet, "instance_id", substituteNullValueInRecord, substituteValue);
                        // The current row starts the next group, so its name replaces the
                        // accumulated one instead of being appended.
                        instanceName =  retrieveAttributeValue(exampleSet, "instance_name", substituteNullValueInRecord, substituteValue);
                        checkInstanceForLevelDelimiter(instanceId, instanceName);
                        conceptName = retrieveAttributeValue(exampleSet, "concept_name", substituteNullValueInRecord, substituteValue);
                        checkConceptForLevelDelimiter(conceptId, conceptName);
                        conceptPid = retrieveAttributeValue(exampleSet, "concept_pid", substituteNullValueInRecord, substituteValue);
                        fullTreePath = retrieveAttributeValue(exampleSet, "full_tree_path", substituteNullValueInRecord, substituteValue);
                        fullTreePathIds = retrieveAttributeValue(exampleSet, "full_tree_path_ids", substituteNullValueInRecord, substituteValue);
                        if(instanceName == null)
                            instanceName = "";
                    }
                }
                // The last group is still pending after the loop; firstRecord is false only if a
                // row was read, so an empty result set writes nothing.
                if(!firstRecord)
                {
                    Document doc = new Document();
                    // instance_id
                    doc.add(new Field("instance_id", instanceId, Field.Store.YES, Field.Index.NO));
                    // instance_name
                    Field field = new Field("instance_name", instanceName, Field.Store.YES, Field.Index.TOKENIZED);
                    field.setBoost(2.5f);
                    doc.add(field);
                    // concept_id
                    doc.add(new Field("concept_id", previousConceptId, Field.Store.YES, Field.Index.NO));
                    // concept_name
                    doc.add(new Field("concept_name", conceptName, Field.Store.YES, Field.Index.NO));
                    // concept_pid
                    doc.add(new Field("concept_pid", conceptPid, Field.Store.YES, Field.Index.NO));
                    // full_tree_path
                    doc.add(new Field("full_tree_path", fullTreePath, Field.Store.YES, Field.Index.NO));
                    doc.add(new Field("full_tree_path_ids", fullTreePathIds, Field.Store.YES, Field.Index.NO));
                    writer.addDocument(doc);
                }
            }
            catch(InstanceDataValidationFailedException ex)
            {
                throw new KnowledgeBaseIndexCreationFailedException("Failed to validate instance." +ex.getMessage(), ex);
            }
            catch(ConceptDataValidationFailedException ex)
            {
                throw new KnowledgeBaseIndexCreationFailedException("Failed to validate concept." +ex.getMessage(), ex);
            }
            catch(Exception ignore)
            {
                // A non-validation exception is logged and ends processing; the group in progress,
                // including one pending after the last row, is then not written.
                log.error("While processing instance Id: " + instanceId + " got an issue", ignore);
            }
        }
    }



    /**
     * Stores attribute:attributeWeight pairs in a map
     * @param knownAttributesFile A file containing attribute:attributeWeight entries
     * @return attributesAndWeights A map of attribute names and weights
     * @throws java.io.IOException If knownAttrbittesFile is not found in the file system
     */
    public static HashMap getKnownAttributes (File knownAttributesFile) throws IOException
    {
        String attributeName = null;
        String strAttributeWeight = null;
        HashMap attributesAndWeights = new HashMap();
        BufferedReader buffer = new BufferedReader(new InputStreamReader( new FileInputStream(knownAttributesFile) ) );
        String knownAttribute = buffer.readLine();
        while(knownAttribute != null)
        {
            // The name lies between the first '=' and the first ',', the weight after that comma:
            // 'attr=manufacturer,2' gives name 'manufacturer' and weight '2'. Without '=' the name
            // starts at the beginning, so 'manufacturer,2' gives the same pair, while a line with
            // no comma, blank lines included, makes substring throw
            // StringIndexOutOfBoundsException.
            attributeName = knownAttribute.substring((knownAttribute.indexOf( DELIMITER_EQUALTO )+1), knownAttribute.indexOf( DELIMITER_COMMA ));
            strAttributeWeight = knownAttribute.substring((knownAttribute.indexOf( DELIMITER_COMMA )+1), knownAttribute.length());
            // Weights stay strings for indexInstanceData to parse; a name repeated on later lines
            // keeps the weight of its last line.
            attributesAndWeights.put(attributeName, strAttributeWeight);
            knownAttribute = buffer.readLine();
        } // while

        return attributesAndWeights;
    }


    /**
     * A convenience method for retrieving an attribute value. An answer "null" is returned instead of null.
     * @param example An Example data structure
     * @param name An attribute name
     * @return value A non-null string
     */
    private static String retrieveAttributeValue(Example example, String name)
    {
        return retrieveAttributeValue(example, name, true, "null");
    }


    /**
     * A convenience method for retrieving an attribute value. A missing or blank value is replaced by substituteValue if requested.
     * @param example An Example data structure
     * @param name An attribute name
     * @param substituteNull Whether a missing or blank value is to be substituted
     * @param substituteValue The value used instead of a missing or blank value
     * @return value The attribute value, the substitute value or null
     */
    private static String retrieveAttributeValue(Example example, String name, boolean substituteNull, String substituteValue)
    {
        String value = null;
        try
        {
            value = example.getAttribute(name);
        }
        catch(Exception ignore)
        {
            // A failing lookup is logged and then treated like a missing value.
            log.error("Exception occured while getting an attribute "+name+" from an example "+". Exception:",ignore);
        }
        // A whitespace-only value counts as missing, while values that are not blank are returned
        // untrimmed.
        if(value == null || value.trim().equals(""))
        {
            value = substituteNull ? substituteValue : null;
        }
        return value;
    }

    /**
     * Rounds half up to the given number of decimals through BigDecimal, e.g. 0.56789 at scale 4
     * gives 0.5679; new BigDecimal(double) uses the exact binary value, and NaN or infinite input
     * makes that constructor throw NumberFormatException.
     */
    public static double getScaled(double value,int scale)
    {
        double result = value;
        BigDecimal bdValue = new BigDecimal(value);
        result = bdValue.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        return result;
    }


    /**
     * Rejects a concept name containing '>', which the error text names as the level delimiter;
     * name must not be null, which holds for both indexers because their lookups substitute
     * missing values.
     */
    private static void checkConceptForLevelDelimiter(String id, String name) throws ConceptDataValidationFailedException
    {
        if(name.contains(">"))
        {
            String errorMessage = "ConceptName contains level delimiter '>',ConceptId=" + id + ",Name=" + name;
            log.error(errorMessage);
            throw new ConceptDataValidationFailedException(errorMessage);
        }
    }


    /**
     * Same rule for instance names; in the accumulating indexer it checks the concatenated name of
     * the whole group so far.
     */
    private static void checkInstanceForLevelDelimiter(String id, String name) throws InstanceDataValidationFailedException
    {
        if(name.contains(">"))
        {
            String errorMessage = "InstanceName contains level delimiter '>',InstanceId=" + id + ",Name=" + name;
            log.error(errorMessage);
            throw new InstanceDataValidationFailedException(errorMessage);
        }
    }




}
