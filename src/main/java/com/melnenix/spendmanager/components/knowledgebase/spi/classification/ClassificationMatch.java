/*
 * Carries one candidate result of a classification: the matched instance and concept with their
 * tree path, the final score, a raw Lucene score, a match count, the query, an explanation string,
 * and seven separately set weights. Instances are ordered by score, highest first, so sorting a
 * list of them puts the best candidate at the front.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.classification;

public class ClassificationMatch implements Comparable<ClassificationMatch> {
    private String instanceId;
    private String instanceName;
    private String conceptId;
    private String conceptName;
    private String conceptPid;
    private String fullTreePath;
    private String fullTreePathId;
    /**
     * score is the value used for ordering. luceneScore is kept separately and never affects
     * compareTo. Both start at 0.
     */
    private double score = 0;
    private double luceneScore = 0;
    /**
     * totalMatches starts at 0 and changes only through its setter.
     */
    private int totalMatches = 0;
    
    /**
     * query and explanation start as empty strings rather than null, so reading them before a
     * setter runs gives "".
     */
    private String query = "";
    private String explanation = "";

    /**
     * Each weight is stored on its own with a plain getter and setter. None of them feeds into
     * score within this class, and all default to 0.0.
     */
    private double weightBasedOnSimilarity;
    private double weightBasedOnCategoryPopularity;
    private double weightBasedOnTermDistribution;
    private double weightBasedOnCategoryDistribution;
    private double weightBasedOnLatentSemantics;
    private double weightBasedOnAccumulatedIndex;
    private double weightBasedOnLexicon ;


    public String getConceptId() {
        return conceptId;
    }

    public void setConceptId(String val) {
        this.conceptId = val;
    }
    
    public String getConceptName() {
        return conceptName;
    }

    public void setConceptName(String val) {
        this.conceptName = val;
    }

    public String getConceptPid() {
        return conceptPid;
    }

    public void setConceptPid(String val) {
        this.conceptPid = val;
    }

    public String getFullTreePath() {
        return fullTreePath;
    }

    public void setFullTreePath(String val) {
        this.fullTreePath = val;
    }

    public String getFullTreePathId() {
        return fullTreePathId;
    }

    public void setFullTreePathId(String val) {
        this.fullTreePathId = val;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String val) {
        this.instanceId = val;
    }
  
    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String val) {
        this.instanceName = val;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double val) {
        this.score = val;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getExplanation() {
        return explanation;
    }

    public double getWeightBasedOnSimilarity() {
        return weightBasedOnSimilarity;
    }

    public void setWeightBasedOnSimilarity(double val) {
        this.weightBasedOnSimilarity = val;
    }

    public double getWeightBasedOnCategoryPopularity() {
        return weightBasedOnCategoryPopularity;
    }

    public void setWeightBasedOnCategoryPopularity(double val) {
        this.weightBasedOnCategoryPopularity = val;
    }
    
    public double getWeightBasedOnTermDistribution() {
        return weightBasedOnTermDistribution;
    }

    public void setWeightBasedOnTermDistribution(double val) {
        this.weightBasedOnTermDistribution = val;
    }

    public double getWeightBasedOnCategoryDistribution() {
        return weightBasedOnCategoryDistribution;
    }

    public void setWeightBasedOnCategoryDistribution(double val) {
        this.weightBasedOnCategoryDistribution = val;
    }

    public double getWeightBasedOnLatentSemantics() {
        return weightBasedOnLatentSemantics;
    }

    public void setWeightBasedOnLatentSemantics(double val) {
        this.weightBasedOnLatentSemantics = val;
    }

    public double getWeightBasedOnAccumulatedIndex() {
        return weightBasedOnAccumulatedIndex;
    }

    public void setWeightBasedOnAccumulatedIndex(double val) {
        this.weightBasedOnAccumulatedIndex = val;
    }

    public double getWeightBasedOnLexicon() {
        return weightBasedOnLexicon;
    }

    public void setWeightBasedOnLexicon(double val) {
        this.weightBasedOnLexicon = val;
    }


    public double getLuceneScore() {
        return luceneScore;
    }

    public void setLuceneScore(double val) {
        this.luceneScore = val;
    }


    public int getTotalMatches() {
        return totalMatches;
    }

    public void setTotalMatches(int val) {
        this.totalMatches = val;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String val) {
        this.query = val;
    }

    /**
     * Reverses the natural double order. With this.score 0.4 and match.score 0.9,
     * Double.compare(0.9, 0.4) returns 1, so this sorts after the other and the list runs from
     * high to low. Equal scores compare as 0, so a sorted set keeps only one of them, and a NaN
     * score sorts ahead of every number.
     */
    public int compareTo(ClassificationMatch match) {
        // Treats null as ranking ahead of any match, returning 1 without reading a score.
        if (match == null)
            return 1;
        return Double.compare(match.score,
                              this.score); // higher scores on top of the list...
    }
}
