/*
 * Holds the filter values for searching classification review matches, together with two selection
 * flags and a match status. The filter fields use boxed Doubles and Strings, so null marks a
 * filter as not set. isEmpty reads those eight filter fields to report whether no filter is
 * active. The flags and the status are stored beside the filters but play no part in that check.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

public class ClassificationReviewSearchCriteriaVO
{
  private String kbPathCriteria ;
  private String dimentionPathCriteria ;
  private Double spendLessThanCriteria ;
  private Double spendGreaterThanCriteria ;
  /**
   * The score and spend bounds are boxed Double values, so null means that bound is not set; a
   * value of 0.0 still counts as set.
   */
  private Double scoreLessThanCriteria ;
  private Double scoreGreaterThanCriteria ;
  private String referencedPathCriteria ;
  private String fieldEntryCriteria ;
  /**
   * Primitive flags start at false. Their getters are named isX and their setters setX, without
   * the repeated "is".
   */
  private boolean isApplySelectionToAllFilteredMatches;
  private boolean isPreviouslyAcceptedMatch;

/**
 * Status of the match
 */
private Integer matchStatus;

/**
 * Can return null when no status has been set, so unboxing it to an int without a check throws
 * NullPointerException.
 */
public Integer getMatchStatus() {
    return matchStatus;
}



public void setMatchStatus(Integer matchStatus) {
    this.matchStatus = matchStatus;
}

public boolean isPreviouslyAcceptedMatch() {
    return isPreviouslyAcceptedMatch;
}



public void setPreviouslyAcceptedMatch(boolean isPreviouslyAcceptedMatch) {
    this.isPreviouslyAcceptedMatch = isPreviouslyAcceptedMatch;
}



public String getFieldEntryCriteria() {
    return fieldEntryCriteria;
}



public void setFieldEntryCriteria(String fieldEntryCriteria) {
    this.fieldEntryCriteria = fieldEntryCriteria;
}



public String getReferencedPathCriteria() {
    return referencedPathCriteria;
}



public void setReferencedPathCriteria(String referencedPathCriteria) {
    this.referencedPathCriteria = referencedPathCriteria;
}



public String getDimentionPathCriteria() {
    return dimentionPathCriteria;
}



public void setDimentionPathCriteria(String dimentionPathCriteria) {
    this.dimentionPathCriteria = dimentionPathCriteria;
}



public String getKbPathCriteria() {
    return kbPathCriteria;
}



public void setKbPathCriteria(String kbPathCriteria) {
    this.kbPathCriteria = kbPathCriteria;
}



public Double getScoreGreaterThanCriteria() {
    return scoreGreaterThanCriteria;
}



public void setScoreGreaterThanCriteria(Double scoreGreaterThanCriteria) {
    this.scoreGreaterThanCriteria = scoreGreaterThanCriteria;
}



public Double getScoreLessThanCriteria() {
    return scoreLessThanCriteria;
}



public void setScoreLessThanCriteria(Double scoreLessThanCriteria) {
    this.scoreLessThanCriteria = scoreLessThanCriteria;
}



public Double getSpendGreaterThanCriteria() {
    return spendGreaterThanCriteria;
}



public void setSpendGreaterThanCriteria(Double spendGreaterThanCriteria) {
    this.spendGreaterThanCriteria = spendGreaterThanCriteria;
}



public Double getSpendLessThanCriteria() {
    return spendLessThanCriteria;
}



public void setSpendLessThanCriteria(Double spendLessThanCriteria) {
    this.spendLessThanCriteria = spendLessThanCriteria;
}



/**
 * Returns true only when all eight String and Double filter fields are null. matchStatus and the
 * two boolean flags are not checked, so an object with only matchStatus set to 1 still reports
 * empty. Any non-null value, even a blank string in fieldEntryCriteria, makes it non-empty.
 */
public boolean isEmpty() {
  boolean returnVal = false ;
  
  if( null == fieldEntryCriteria && null == referencedPathCriteria && 
      null == kbPathCriteria && null == dimentionPathCriteria && null == spendLessThanCriteria && 
      null == spendGreaterThanCriteria && null == scoreLessThanCriteria && 
      null == scoreGreaterThanCriteria )
  {
      returnVal = true ;
  }
  
  return returnVal;
}



public boolean isApplySelectionToAllFilteredMatches() {
    return isApplySelectionToAllFilteredMatches;
}



/**
 * Stores the flag as given; isEmpty does not read it.
 */
public void setApplySelectionToAllFilteredMatches(
        boolean isApplySelectionToAllFilteredMatches) {
    this.isApplySelectionToAllFilteredMatches = isApplySelectionToAllFilteredMatches;
}  
  
}
