package com.dorsavik.cubem.model;

import java.util.Date;

/**
 * Non-Hibernate Interface for object that represents the Dimension View object.
 */
public interface FilterDimensionView {

    /*
     * Get id
     * @return int, Returns id
     */
    public int getId();

    /*
     * Set id
     * @param int, Sets id
     */
    public void setId(int id);

    /*
     * Get cube meta id
     * @return String, Returns cubeMetaId
     */
    public String getCubeMetaId();

    /*
     * Set cubeMetaId
     * @param String, Sets cubeMetaId
     */
    public void setCubeMetaId(String cubeMetaId);

    /*
     * Get locale
     * @return String, Returns locale
     */
    public String getLocale();

    /*
     * Set locale
     * @param String, Sets locale
     */
    public void setLocale(String locale);

    /*
     * Get dimension name
     * @return String, Returns dimension name
     */
    public String getDimensionName();

    /*
     * Set dimension name
     * @param String, Sets dimension name
     */
    public void setDimensionName(String dimensionName);

    /*
     * Get view for a user of the specified dimension of the specified cube in a locale.
     * @return String, Returns dimension view
     */
    public String getDimensionView();

    /*
     * Set dimension view
     * @param String, Sets dimension view
     */
    public void setDimensionView(String dimensionView);

    /*
     * Gets cacheDimensionKey
     * @return String, Returns cacheDimensionKey
     */
    public String getCacheDimensionKey();

    /*
     * Set cache dimension key.
     * @param String, Sets cache dimension key
     */
    public void setCacheDimensionKey(String cacheDimensionKey);

    /*
     * Gets lastUpdatedDate
     * @return Date, Returns lastUpdatedDate
     */
    public Date getLastUpdatedDate();

    /*
     * Set last updated date.
     * @param Date, Sets last updated date
     */
    public void setLastUpdatedDate(Date lastUpdatedDate);

    /*
     * Get how many top levels should be rendered before giving [+] to expand the hierarchy
     * @return int, returns topLevelNodes
     */
    public int getTopLevelNodes();

    /*
     * Set topLevelNodes, how many top levels should be rendered before giving [+] to expand the hierarchy
     * @param int, Set topLevelNodes
     */
    public void setTopLevelNodes(int topLevelNodes);

}
