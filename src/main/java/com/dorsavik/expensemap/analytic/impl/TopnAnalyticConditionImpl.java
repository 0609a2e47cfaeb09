/*
 * Holds the top-N or bottom-N options of one analytic report as a JPA entity in
 * analytics_topn_options and turns them into SQL fragments for ordering and limiting rows. The
 * limit clause and limit value are stored as text. getSortByOrder and getSQLLimitClause derive the
 * sort direction and the LIMIT text from them without being persisted. XStream serialization skips
 * the id, the report link and the display name, so the XML carries only the options themselves.
 */
package com.dorsavik.expensemap.analytic.impl;

import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="analytics_topn_options")
public class TopnAnalyticConditionImpl implements TopnAnalyticCondition {



    private String topNLimitClause;

    private String topNLimitValue;

    /**
     * XStream reads fields, so these omit markers take effect here even though the JPA mapping
     * sits on the getters.
     */
    @XStreamOmitField
    private Integer id;

    @XStreamOmitField
    private AnalyticMaster master;

    private String sortBy;

    @XStreamOmitField
    private String sortByDisplayName;
    private String selectedLevel;
    private boolean isReportOnPercentMeasure;    // for the report to have or not to have % of measure condition.

    @Id
    @GeneratedValue
    @Column(name="ID")
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @ManyToOne(targetEntity = AnalyticMasterImpl.class)
    @JoinColumn(name="REPORT_ID")
    public AnalyticMaster getMaster() {
        return master;
    }

    public void setMaster(AnalyticMaster master) {
        this.master = master;
    }

    @Column(name="LIMIT_CLAUSE",length=11)
    public String getTopNLimitClause() {
        return topNLimitClause;
    }

    public void setTopNLimitClause(String topNLimitClause) {
        this.topNLimitClause = topNLimitClause;
    }

    @Column(name="LIMIT_VALUE")
    public String getTopNLimitValue() {
        return topNLimitValue;
    }

    public void setTopNLimitValue(String topNLimitValue) {
        this.topNLimitValue = topNLimitValue;
    }

    /**
     * Only a clause equal to TOP, in any letter case, sorts descending. Any other non-empty text,
     * such as bottom, gives ascending, and a null or empty clause falls back to descending. The
     * padding spaces let the result be concatenated straight into a query.
     */
    @Transient
    public String getSortByOrder(){
        if (topNLimitClause!=null && !topNLimitClause.isEmpty()){
            if (topNLimitClause.equalsIgnoreCase("TOP"))
                return " DESC ";
            else
                return " ASC ";
        } else
            return " DESC ";
    }

    /**
     * Parses the stored value on each call: "10" gives " Limit 10", while "0" or a negative number
     * gives a single space, so no limit is added. A null or non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    @Transient
    public String getSQLLimitClause(){
        if (Integer.parseInt(topNLimitValue)>0)
            return " Limit "+topNLimitValue;
        else
            return " ";
    }

    @Column(name="SORT_BY")
    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    @Column(name = "DIMCOUNT_LEVEL")
    public String getSelectedLevel() {
        return selectedLevel;
    }

    public void setSelectedLevel(String selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    /**
     * Neither stored in the table nor written by XStream, so it is empty after loading until set
     * again.
     */
    @Transient
    public String getSortByDisplayName() {
        return sortByDisplayName;
    }

    public void setSortByDisplayName(String sortByDisplayName) {
        this.sortByDisplayName = sortByDisplayName;
    }

    public void setReportOnPercentMeasure(boolean isReportOnPercentMeasure) {
        this.isReportOnPercentMeasure = isReportOnPercentMeasure;
    }

    @Column(name="IS_PERCENT_OF_MSR_CONDITION")
    public boolean isReportOnPercentMeasure() {
        return isReportOnPercentMeasure;
    }
}
