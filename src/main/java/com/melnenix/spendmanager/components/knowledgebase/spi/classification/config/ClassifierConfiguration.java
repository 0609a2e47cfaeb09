/*
 * Holds the settings that one classifier runs with: file paths for its search index, statistics,
 * boosting data and training samples, a SQL query and data source, on/off switches for each
 * scoring technique, and the attribute names read from examples. It also owns two in-memory Lucene
 * indexes. Each is loaded from its path the first time its searcher is requested and kept until
 * releaseIndices discards it, so a path must be set before that first request to take effect. A
 * pluggable result filter, chosen by setIdFilter, compares each candidate match id with the id
 * last given to setCurrentInstanceId. Domain semantics are picked from the classifier type on
 * first request and cached in a transient field, so they are built again after deserialization.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.classification.config;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.domainsemantics.DomainSemantics;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.domainsemantics.DomainSemanticsProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.RAMDirectory;

/**
 * Class that holds a classifier's configuration information
 * i.e. parameters and initialization changes.
 */

public class ClassifierConfiguration implements Serializable {
    private static final long serialVersionUID = 3784368993895079820L;
    private static final Logger log = Logger.getLogger(ClassifierConfiguration.class );
    /**
     * Default names of the example attributes that carry an instance's id, name and concept; they
     * seed the three *AttributeInExample fields, and the matching setters can override them.
     */
    public static final String ID_ATTRIBUTE = "instance_id";
    public static final String NAME_ATTRIBUTE = "instance_name";
    public static final String CONCEPT_ATTRIBUTE = "concept_id";
    /**
     * Values for classifierType. getDomainSematics compares the type with "vendor" ignoring case,
     * so "VENDOR" also selects vendor semantics, while any other value, including null, gets the
     * default semantics.
     */
    public static final String COMMODITY_CLASSIFICATION = "commodity";
    public static final String VENDOR_CLASSIFICATION = "vendor";


    /**
     * The cached in-memory indexes and the searchers opened over them. All four stay null until
     * the matching getter loads them, and releaseIndices sets them back to null.
     */
    private RAMDirectory ramDirectoryWithSearchIndex = null;
    private RAMDirectory ramDirectoryWithAccumulatedSearchIndex = null;
    private IndexSearcher indexSearcher = null;
    private IndexSearcher accumulatedIndexSearcher = null;
    private String indexFilePath;
    private String statisticsFilePath;
    private String boostingFilePath;
    private String accumulatedIndexFilePath;
    private String sampleFileNameTemplate;
    private String trainingDataFilesLocation;


    private String dataQuery;
    private DataSource dataSource;

    private boolean usingClusterBoosting = false;
    private boolean usingConceptWeights = false;
    private boolean usingSimilarityBoosting = false;
    private boolean usingBayesianBoosting = false;
    /**
     * Lucene weights are the only scoring switch that starts on; every other boosting flag starts
     * off.
     */
    private boolean usingLuceneWeights = true;
    private boolean usingLatentSemanticsBoosting = false;
    private boolean usingAccumulatedIndexBoosting = false;
    private boolean usingLexiconBasedBoosting = false;
    private String classifierType = ClassifierConfiguration.COMMODITY_CLASSIFICATION;
    private String instanceNameAttributeInExample = ClassifierConfiguration.NAME_ATTRIBUTE;
    private String conceptAttributeInExample = ClassifierConfiguration.CONCEPT_ATTRIBUTE;
    private String instanceIdAttributeInExample = ClassifierConfiguration.ID_ATTRIBUTE;
    private StatisticalModel statisticalModel = null;
    /**
     * Starts as the filter that accepts every match; isFilterById below records which of the two
     * filters is installed.
     */
    private ClassificationResultFilter filter = new ClassificationResultNullFilter();
    /**
     * Read on every isMatchAcceptable call. With the by-id filter and this empty default, only a
     * match whose id is also empty is rejected.
     */
    private String currentInstanceId = "";
    boolean isFilterById = false;
    private Object boostingSchema = null;
    /**
     * Lexicon nouns and qualifiers keyed by concept; the getters hand out these live maps and the
     * setters accept any map, including null.
     */
    HashMap<String, Collection<String>> lexiconNounsByConcept = new HashMap<String, Collection<String>>();
    HashMap<String, Collection<String>> lexiconQualifiersByConcept = new HashMap<String, Collection<String>>();
    private double rejectionScore = 0.0;
    private String defaultLabelValue = null;
    /**
     * Starts as an empty map, and its setter refuses null, so this field is never null.
     */
    private HashMap knownAttributes = new HashMap();
    private boolean usingAttributesForClassification = false;
    private boolean storingMatchConfidence = false;
    private boolean usingFuzzyMatching = false;
    private boolean usingVendorSemantics = false;
    private boolean accumulatingCategories = false;
    /**
     * Transient, so it is not serialized; the next getDomainSematics call after deserialization
     * builds it again.
     */
    private transient DomainSemantics domainSemantics = null;


    //
    // setters and getters
    //
    public String getIndexFilePath() {
        return indexFilePath;
    }

    public void setIndexFilePath(String indexFilePath) {
        this.indexFilePath = indexFilePath;
    }

    public String getAccumulatedIndexFilePath() {
        return accumulatedIndexFilePath;
    }

    public void setAccumulatedIndexFilePath(String indexFilePath) {
        this.accumulatedIndexFilePath = indexFilePath;
    }

    /**
     * Returns the live map, so entries a caller adds change this configuration and its equals
     * result.
     */
    public HashMap getKnownAttributes() {
        return knownAttributes;
    }

    public void setKnownAttributes(HashMap knownAttributes) {
        if (knownAttributes == null) {
            throw new IllegalArgumentException("Known attributes cannot be null");
        }
        this.knownAttributes = knownAttributes;
    }

    public double getRejectionScore() {
        return rejectionScore;
    }

    public void setRejectionScore(double rejectionScore) {
        this.rejectionScore = rejectionScore;
    }

    /**
     * Compares only indexFilePath, knownAttributes and rejectionScore; the flags, other paths and
     * searchers are ignored. The path check runs only when this object's path is non-null, so a
     * configuration with no path matches another with any path if the other two fields agree.
     * Scores use ==, so 0.0 equals -0.0.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ClassifierConfiguration))
            return false;
        ClassifierConfiguration info = (ClassifierConfiguration) obj;
        if (indexFilePath != null &&
                ((indexFilePath != null && !indexFilePath.equals(info.indexFilePath)) || ((indexFilePath == null) && (indexFilePath != info.indexFilePath))))
            return false;
        if (knownAttributes != null &&
                !knownAttributes.equals(info.knownAttributes))
            return false;

        return rejectionScore == info.rejectionScore;
    }

    public String getDefaultLabelValue() {
        return defaultLabelValue;
    }

    public void setDefaultLabelValue(String defaultLabelValue) {
        this.defaultLabelValue = defaultLabelValue;
    }

    public boolean isUsingAttributesForClassification() {
        return usingAttributesForClassification;
    }

    public void setUsingAttributesForClassification(boolean usingAttributesForClassification) {
        this.usingAttributesForClassification = usingAttributesForClassification;
    }

    public boolean isStoringMatchConfidence() {
        return storingMatchConfidence;
    }

    public void setStoringMatchConfidence(boolean storingMatchConfidence) {
        this.storingMatchConfidence = storingMatchConfidence;
    }

    public boolean isUsingFuzzyMatching() {
        return usingFuzzyMatching;
    }

    public void setUsingFuzzyMatching(boolean usingFuzzyMatching) {
        this.usingFuzzyMatching = usingFuzzyMatching;
    }

    /**
     * The first call fixes the semantics and later calls return the cached object, so a classifier
     * type set after that first call has no effect on the result.
     */
    public DomainSemantics getDomainSematics() {
        if (domainSemantics != null) {
            return domainSemantics;
        }

        if ("vendor".equalsIgnoreCase(this.classifierType)) {
            domainSemantics = DomainSemanticsProvider.createDefaultVendorSemantics();
        } else {
            domainSemantics = DomainSemanticsProvider.getDefaultDomainSemantics();
        }

        return domainSemantics;

    }

    public void setUsingVendorSemantics(boolean usingVendorSemantics) {
        this.usingVendorSemantics = usingVendorSemantics;
    }

    public boolean isUsingVendorSemantics() {
        return usingVendorSemantics;
    }

    public boolean isAccumulatingCategories() {
        return accumulatingCategories;
    }

    public void setAccumulatingCategories(boolean accumulatingCategories) {
        this.accumulatingCategories = accumulatingCategories;
    }

    public String getStatisticsFilePath() {
        return statisticsFilePath;
    }

    public void setStatisticsFilePath(String statisticsFilePath) {
        this.statisticsFilePath = statisticsFilePath;
    }

    public void setSampleFileNameTemplate(String name) {
        this.sampleFileNameTemplate = name;
    }

    public String getSampleFileNameTemplate() {
        return sampleFileNameTemplate;
    }

    public boolean isUsingClusterBoosting() {
        return usingClusterBoosting;
    }

    public void setUsingClusterBoosting(boolean val) {
        this.usingClusterBoosting = val;
    }

    public boolean isUsingConceptWeights() {
        return usingConceptWeights;
    }

    public void setUsingConceptWeights(boolean val) {
        this.usingConceptWeights = val;
    }

    public boolean isUsingBayesianBoosting() {
        return usingBayesianBoosting;
    }

    public void setUsingBayesianBoosting(boolean val) {
        this.usingBayesianBoosting = val;
    }

    public boolean isUsingLuceneWeights() {
        return usingLuceneWeights;
    }

    public void setUsingLuceneWeights(boolean val) {
        this.usingLuceneWeights = val;
    }

    public boolean isUsingLatentSemanticsBoosting() {
        return usingLatentSemanticsBoosting;
    }

    public void setUsingLatentSemanticsBoosting(boolean val) {
        this.usingLatentSemanticsBoosting = val;
    }

    public boolean isUsingAccumulatedIndexBoosting() {
        return usingAccumulatedIndexBoosting;
    }

    public void setUsingAccumulatedIndexBoosting(boolean val) {
        this.usingAccumulatedIndexBoosting = val;
    }

    public boolean isUsingLexiconBasedBoosting() {
        return usingLexiconBasedBoosting;
    }

    public void setUsingLexiconBasedBoosting(boolean val) {
        this.usingLexiconBasedBoosting = val;
    }

    public boolean isUsingSimilarityBoosting() {
        return usingSimilarityBoosting;
    }

    public void setUsingSimilarityBoosting(boolean val) {
        this.usingSimilarityBoosting = val;
    }

    public HashMap<String, Collection<String>> getLexiconNounsByConcept() {
        return lexiconNounsByConcept;
    }

    public void setLexiconNounsByConcept(HashMap<String, Collection<String>> val) {
        lexiconNounsByConcept = val;
    }

    public HashMap<String, Collection<String>> getLexiconQualifiersByConcept() {
        return lexiconQualifiersByConcept;
    }

    public void setLexiconQualifiersByConcept(HashMap<String, Collection<String>> val) {
        lexiconQualifiersByConcept = val;
    }

    public StatisticalModel getStatisticalModel() {
        return statisticalModel;
    }

    public void setStatisticalModel(StatisticalModel statisticalModel) {
        this.statisticalModel = statisticalModel;
    }

    public void setBoostingFilePath(String boostingFilePath) {
        this.boostingFilePath = boostingFilePath;
    }

    public String getBoostingFilePath() {
        return boostingFilePath;
    }

    public String getConceptAttributeInExample() {
        return conceptAttributeInExample;
    }

    public void setConceptAttributeInExample(String conceptAttributeInExample) {
        this.conceptAttributeInExample = conceptAttributeInExample;
    }

    public String getInstanceIdAttributeInExample() {
        return instanceIdAttributeInExample;
    }

    public void setInstanceIdAttributeInExample(String instanceIdAttributeInExample) {
        this.instanceIdAttributeInExample = instanceIdAttributeInExample;
    }

    public String getInstanceNameAttributeInExample() {
        return instanceNameAttributeInExample;
    }

    public void setInstanceNameAttributeInExample(String instanceNameAttributeInExample) {
        this.instanceNameAttributeInExample = instanceNameAttributeInExample;
    }


    public String getDataQuery() {
        return dataQuery;
    }

    public void setDataQuery(String sql) {
        this.dataQuery = sql;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    //
    // functions that deal with opening and closing lucene indices
    //
    public synchronized IndexSearcher getAccumulatedIndexSearcher() {
        // Both the directory and its searcher must be present to reuse them. A searcher is only
        // assigned after its directory, so a failed earlier attempt leaves the searcher null and
        // this call tries again.
        if (ramDirectoryWithAccumulatedSearchIndex != null && accumulatedIndexSearcher != null) {
            return accumulatedIndexSearcher;
        }

        try {
            // RAMDirectory copies the index found at the accumulated path into memory. Any
            // failure, including a null or missing path, is logged and swallowed; the caller then
            // receives null and the next call retries.
            ramDirectoryWithAccumulatedSearchIndex = new RAMDirectory(getAccumulatedIndexFilePath());
            accumulatedIndexSearcher = new IndexSearcher(ramDirectoryWithAccumulatedSearchIndex);
        } catch (Exception ignore) {
            log.error( "Cannot initialize accumulated search index", ignore);
        }

        return accumulatedIndexSearcher;
    }

    public synchronized IndexSearcher getIndexSearcher() {
        // Same lazy load as the accumulated searcher, but from indexFilePath. A failed load
        // returns null and is retried on the next call.
        if (ramDirectoryWithSearchIndex != null && indexSearcher != null) {
            return indexSearcher;
        }

        try {
            ramDirectoryWithSearchIndex = new RAMDirectory(getIndexFilePath());
            indexSearcher = new IndexSearcher(ramDirectoryWithSearchIndex);
        } catch (Exception ignore) {
            log.error( "Cannot initialize search index", ignore);
        }

        return indexSearcher;
    }

    /**
     * Shares this object's lock with both searcher getters, so no searcher is handed out while it
     * is being closed. Each searcher is closed before its directory, and each close has its own
     * catch so that one failure does not stop the rest. Directory close errors are dropped without
     * logging. Clearing all four fields at the end makes the next getter reload from the current
     * path, which is how a changed path is picked up.
     */
    public synchronized void releaseIndices() {
        if (indexSearcher != null) {
            try {
                indexSearcher.close();
            } catch (Exception ignore) {
                log.error( "An issue during closing a search index", ignore);
            }
        }

        if (ramDirectoryWithSearchIndex != null) {
            try {
                ramDirectoryWithSearchIndex.close();
            } catch (Exception ignore) {
            }
        }

        if (accumulatedIndexSearcher != null) {
            try {
                accumulatedIndexSearcher.close();
            } catch (Exception ignore) {
                log.error( "An issue during closing a search index", ignore);
            }
        }

        if (ramDirectoryWithAccumulatedSearchIndex != null) {
            try {
                ramDirectoryWithAccumulatedSearchIndex.close();
            } catch (Exception ignore) {
            }
        }

        ramDirectoryWithSearchIndex = null;
        indexSearcher = null;
        ramDirectoryWithAccumulatedSearchIndex = null;
        accumulatedIndexSearcher = null;

    }

    /**
     * Releases both in-memory indexes when the garbage collector reclaims this configuration, in
     * case releaseIndices was never called.
     */
    protected void finalize() {
        this.releaseIndices();
    }


    /**
     * Passing true installs a filter that rejects a match whose id equals currentInstanceId,
     * ignoring case. For example, with current id "A12", a match "a12" is rejected and "A13" is
     * accepted. Passing false restores the default filter that accepts every match.
     */
    public void setIdFilter(boolean val) {
        if (val) {
            filter = new ClassificationResultFilterById();
        } else {
            filter = new ClassificationResultNullFilter();
        }
        // Kept in step with the filter instance so that getFilterById reports which filter is
        // installed.
        isFilterById = val;
    }

    public ClassificationResultFilter getIdFilter() {
        return filter;
    }

    public boolean getFilterById() {
        return isFilterById;
    }

    /**
     * Must be set to the instance being classified before its candidate matches are checked,
     * because the filter reads this value on each call.
     */
    public void setCurrentInstanceId(String val) {
        currentInstanceId = val;
    }

    /**
     * Passes the candidate id first and the current instance id second. Under the by-id filter a
     * null candidate id throws NullPointerException, while a null current id rejects nothing,
     * because equalsIgnoreCase(null) is false.
     */
    public boolean isMatchAcceptable(String id) {
        return filter.isMatchAcceptable(id, currentInstanceId);
    }

    /**
     * Rejects a match only when the two ids are equal ignoring case; id1 must be non-null.
     */
    private class ClassificationResultFilterById implements ClassificationResultFilter, Serializable {
        public boolean isMatchAcceptable(String id1, String id2) {
            return !id1.equalsIgnoreCase(id2);
        }
    }

    /**
     * Accepts every pair, including null ids, and never reads either argument.
     */
    private class ClassificationResultNullFilter implements ClassificationResultFilter, Serializable {
        public boolean isMatchAcceptable(String id1, String id2) {
            return true;
        }
    }

    public String getClassifierType() {
        return classifierType;
    }

    /**
     * Only affects domain semantics if set before the first getDomainSematics call; after that the
     * cached semantics are kept.
     */
    public void setClassifierType(String classifierType) {
        this.classifierType = classifierType;
    }

    /**
     * Held as a plain Object with no checks; this class never reads its contents.
     */
    public Object getBoostingSchema() {
        return boostingSchema;
    }

    public void setBoostingSchema(Object boostingSchema) {
        this.boostingSchema = boostingSchema;
    }

    public String getTrainingDataFilesLocation() {
        return trainingDataFilesLocation;
    }

    public void setTrainingDataFilesLocation(String trainingDataFilesLocation) {
        this.trainingDataFilesLocation = trainingDataFilesLocation;
    }

    /**
     * id1 is the candidate match and id2 the current instance id, in the order isMatchAcceptable
     * passes them. The filter field is not transient, so an implementation stored there must be
     * Serializable for this configuration to serialize.
     */
    public interface ClassificationResultFilter {
        public boolean isMatchAcceptable(String id1, String id2);
    }

}
