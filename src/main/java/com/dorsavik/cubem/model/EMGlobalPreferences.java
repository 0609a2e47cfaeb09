package com.dorsavik.cubem.model;

import com.melnenix.charts.ChartType;
import com.melnenix.viewer.ReportViewType;
import com.dorsavik.acl.model.ACUser;

import java.io.Serializable;
import java.util.Date;

/**
 * Maintain Preferences.<br>
 * Non-Hibernate Interface - POJO that Defines the global application preferences for a session for a user or a Cube.
 */
public interface EMGlobalPreferences extends Serializable {
    /**
     * Allowed values for the big view location, listed in BIGVIEWLOCATION_ENUMS. The setter does
     * not enforce them.
     */
    public static final String LOCATION_LEFT = "Left";
    public static final String LOCATION_RIGHT = "Right";
    public static final String[] BIGVIEWLOCATION_ENUMS = { LOCATION_LEFT, LOCATION_RIGHT};
    
    /**
     * This method returns the id of Preferences.
     * 
     * @return String id
     */
    public String getId();

    /**
     * This method sets the id of Preferences.
     * 
     * @param id
     */
    public void setId(String id);

    /**
     * Return the graph type.
     * 
     * @return The graph type
     */
    public ChartType getGraphType();

    /**
     * Sets the graph type.
     * 
     * @param graphType the graph type
     */
    public void setGraphType(ChartType graphType);

    /**
     * Return the display type.
     * 
     * @return The display type
     */
    public ReportViewType getDisplayType();

    /**
     * Sets the display.
     * 
     * @param dspType the display type
     */
    public void setDisplayType(ReportViewType dspType);

    /**
     * Return the default chart size.
     * 
     * @return The default chart size
     */
    public CrosstabChartSize getDefaultChartSize();

    /**
     * Sets the default chart size.
     * 
     * @param defaultChartType the default chart size
     */
    public void setDefaultChartSize(CrosstabChartSize defaultChartType);

    /**
     * Return the location of the big view part.
     * 
     * @return The location of the big view part
     */
    public String getBigViewLocation();

    /**
     * Sets the location of the big view part.
     * 
     * @param location the location of the big view part
     */
    public void setBigViewLocation(String location);

    /**
     * Return how big the big view part is of the screen in protions of 100.
     * 
     * @return how big the big view part is of the screen
     */
    public int getBigViewScreenPortion();

    /**
     * Sets how big the big view part is of the screen in protions of 100.
     * 
     * @param screenPart how big the big view part is of the screen
     */
    public void setBigViewScreenPortion(int screenPart);

    /**
     * Get the locale of the global preferences.
     * 
     * @return The locale
     */
    public String getLocale();

    /**
     * Set the locale of the global preferences.
     * 
     * @param locale the locale
     */
    public void setLocale(String locale);

    /**
     * Return the date when the preferences were lastly modified.
     * 
     * @return The date when the preferences were lastly modified
     */
    public Date getLastModified();

    /**
     * Sets the date when the preferences were lastly modified.
     * 
     * @param lastModified the date when the preferences were lastly modified
     */
    public void setLastModified(Date lastModified);

    /**
     * Return the user for which this prferences are.
     * 
     * @return The user
     */
    public ACUser getAcUser();

    /**
     * Sets the user for which this prferences are.
     * 
     * @param acUser the user for which this prferences are
     */
    public void setAcUser(ACUser acUser);

    /**
     * Resets the Preferences.
     */
    public void reset();
}
