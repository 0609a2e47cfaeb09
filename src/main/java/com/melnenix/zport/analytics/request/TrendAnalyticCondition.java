package com.melnenix.zport.analytics.request;

import java.util.ArrayList;
import java.util.List;

public class TrendAnalyticCondition {

    private String timeDimension;

    private String startPeriod;

    private String endPeriod;

    /**
     * Starts empty rather than null, but setDatapoints may still store null.
     */
    private List<Integer> datapoints = new ArrayList<Integer>();

    private String trendType;

    private String timePointLevel;

    /**
     * @return the timeDimension
     */
    public String getTimeDimension() {
        return timeDimension;
    }

    /**
     * @param timeDimension
     *            the timeDimension to set
     */
    public void setTimeDimension( String timeDimension ) {
        this.timeDimension = timeDimension;
    }

    /**
     * @return the startPeriod
     */
    public String getStartPeriod() {
        return startPeriod;
    }

    /**
     * @param startPeriod
     *            the startPeriod to set
     */
    public void setStartPeriod( String startPeriod ) {
        this.startPeriod = startPeriod;
    }

    /**
     * @return the endPeriod
     */
    public String getEndPeriod() {
        return endPeriod;
    }

    /**
     * @param endPeriod
     *            the endPeriod to set
     */
    public void setEndPeriod( String endPeriod ) {
        this.endPeriod = endPeriod;
    }

    /**
     * @return the trendType
     */
    public String getTrendType() {
        return trendType;
    }

    /**
     * @param trendType
     *            the trendType to set
     */
    public void setTrendType( String trendType ) {
        this.trendType = trendType;
    }

    /**
     * @return the timePointLevel
     */
    public String getTimePointLevel() {
        return timePointLevel;
    }

    /**
     * @param timePointLevel
     *            the timePointLevel to set
     */
    public void setTimePointLevel( String timePointLevel ) {
        this.timePointLevel = timePointLevel;
    }

    /**
     * @return the datapoints
     */
    public List<Integer> getDatapoints() {
        // Returns the stored list itself, so a caller's changes alter this condition.
        return datapoints;
    }

    /**
     * @param datapoints
     *            the datapoints to set
     */
    public void setDatapoints( List<Integer> datapoints ) {
        this.datapoints = datapoints;
    }

    /**
     * Joins the datapoints in list order with commas, e.g. [3, 7, 12] gives "3,7,12". A null or
     * empty list gives "", and a null element is written as "null".
     */
    public String getCommaSeperatedDataPoints() {
        StringBuffer buffer = new StringBuffer();
        if ( datapoints != null ) {
            for ( Integer integer : datapoints ) {
                buffer.append( integer ).append( "," );
            }
        }
        // Every element is followed by a comma, so the last comma is always the trailing one and
        // cutting there drops it. No comma means nothing was appended.
        int lastComma = buffer.lastIndexOf( "," );
        if ( lastComma < 0 ) {
            return "";
        }
        return buffer.substring( 0, lastComma );

    }
}
