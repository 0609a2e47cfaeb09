/*
 * Holds optional name and spend-range filters, reports whether any of them is set, and turns '*'
 * wildcards in the name filter into '%'.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

public class HierarchyEditsSearchCriteriaVo
{
    public static String HIERARCHY_EDITS_SEARCH_CRITERIA = "hierarchyEditsSearchCriteria";

    String nameCriteria;
    Double spendGreaterThanCriteria;
    Double spendLessThanCriteria;

    public String getNameCriteriaClause() {
         // Replaces every '*' with '%', the wildcard that SQL LIKE uses, so "Acme*Ltd*" becomes
         // "Acme%Ltd%". A null filter stays null instead of throwing.
         return (nameCriteria == null) ? null :  nameCriteria.replace('*', '%');
    }
    /**
     * @return the nameCriteria
     */
    public String getNameCriteria() {
         return nameCriteria;
    }
    /**
     * @param nameCriteria the nameCriteria to set
     */
    public void setNameCriteria(String nameCriteria) {
         this.nameCriteria = nameCriteria;
    }
    /**
     * @return the spendGreaterThanCriteria
     */
    public Double getSpendGreaterThanCriteria() {
         return spendGreaterThanCriteria;
    }
    /**
     * @param spendGreaterThanCriteria the spendGreaterThanCriteria to set
     */
    public void setSpendGreaterThanCriteria(Double spendGreaterThanCriteria) {
         this.spendGreaterThanCriteria = spendGreaterThanCriteria;
    }
    /**
     * @return the spendLessThanCriteria
     */
    public Double getSpendLessThanCriteria() {
         return spendLessThanCriteria;
    }
    /**
     * @param spendLessThanCriteria the spendLessThanCriteria to set
     */
    public void setSpendLessThanCriteria(Double spendLessThanCriteria) {
         this.spendLessThanCriteria = spendLessThanCriteria;
    }

    /**
     * Returns true only when all three filters are null. An empty name string or a spend bound of
     * 0.0 still counts as a set filter, so either one makes the result false.
     */
    public boolean isEmpty()
    {
        boolean result = false;
        
        if (nameCriteria == null &&
            spendGreaterThanCriteria == null &&
            spendLessThanCriteria == null)
            result = true;
        
        return result;
        
    }

}
