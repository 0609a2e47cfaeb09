/*
 * Holds the trend options of one analytic report as a JPA entity in analytics_trend_options,
 * linked to the report by REPORT_ID. The options are a time dimension with a start and end period,
 * plus a trend type and a time point level. The class has only plain getters and setters, and no
 * value is derived from another. Annotations on the getters drive the persistence mapping, while
 * the XStream markers on the fields separately control XML serialization.
 */
package com.dorsavik.expensemap.analytic.impl;

import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "analytics_trend_options")
public class TrendAnalyticConditionImpl implements TrendAnalyticCondition {

	private static final long serialVersionUID = -4012938519233867606L;

	private String timeDimension;

    private String startPeriod;

    private String endPeriod;
    
    /**
     * The two hierarchy strings are not stored in the table, because their getters are transient,
     * and XStream does not write them either. They therefore exist only while this object is in
     * memory.
     */
    @XStreamOmitField
    private String startPeriodHierarchyStr;

    @XStreamOmitField
    private String endPeriodHierarchyStr;

    /**
     * The generated id and the report link are left out of XStream output, so XML built from this
     * object carries no database identity.
     */
    @XStreamOmitField
    private Integer id;
    
    private String trendType;
    
    private String timePointLevel;
    
    @XStreamOmitField
    private AnalyticMaster master;
    
    /**
     * Unlike the hierarchy strings, the display name is transient for the database but has no omit
     * marker, so XStream still writes it to XML.
     */
    private String timeDimensionDisplayName;

    public TrendAnalyticConditionImpl() {
    }

    /**
     * The END_PERIOD and START_PERIOD columns each hold at most 11 characters.
     */
    @Column(name = "END_PERIOD", length = 11)
    public String getEndPeriod(){
        return endPeriod;
    }

    @Column(name = "START_PERIOD", length = 11)
    public String getStartPeriod(){
        return startPeriod;
    }
    
    @Column(name="TIME_DIMENSION_NAME",length=100)
    public String getTimeDimension(){
        return timeDimension;
    }

    public void setEndPeriod(String endPeriod1){
        endPeriod = endPeriod1;
    }

    public void setStartPeriod(String startPeriod1){
        startPeriod = startPeriod1;
    }

    public void setTimeDimension(String timeDimension1){
        timeDimension = timeDimension1;
    }

    @Id
    @GeneratedValue
    @Column(name="ID")
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    
    /**
     * The TREND_TYPE column holds at most 19 characters.
     */
    @Column(name="TREND_TYPE",length=19)
    public String getTrendType() {
        return trendType;
    }

    public void setTrendType(String trendType) {
        this.trendType = trendType;
    }

    /**
     * The TIME_POINT_LEVEL column holds a single character.
     */
    @Column(name="TIME_POINT_LEVEL",length=1)
    public String getTimePointLevel() {
        return timePointLevel;
    }

    public void setTimePointLevel(String timePointLevel) {
        this.timePointLevel = timePointLevel;
    }

    @ManyToOne(targetEntity = AnalyticMasterImpl.class)
    @JoinColumn(name="REPORT_ID")
    public AnalyticMaster getMaster() {
        return master;
    }

    public void setMaster(AnalyticMaster master) {
        this.master = master;
    }

    @Transient
    public String getTimeDimensionDisplayName() {
        return timeDimensionDisplayName;
    }

    public void setTimeDimensionDisplayName(String timeDimensionDisplayName) {
        this.timeDimensionDisplayName = timeDimensionDisplayName;
    }

    @Transient
    public String getStartPeriodHierarchyStr() {
        return startPeriodHierarchyStr;
    }

    public void setStartPeriodHierarchyStr(String startPeriodHierarchyStr) {
        this.startPeriodHierarchyStr = startPeriodHierarchyStr;
    }

    @Transient
    public String getEndPeriodHierarchyStr() {
        return endPeriodHierarchyStr;
    }

    public void setEndPeriodHierarchyStr(String endPeriodHierarchyStr) {
        this.endPeriodHierarchyStr = endPeriodHierarchyStr;
    }
}
