package com.dorsavik.cubem.model;

/**
 * POJO that represents the Default Dimension View object.
 */
public class DefaultDimensionView {

    /**
     * Together with cubeMetaId, locale and dimensionName, this appears to identify one stored
     * view.
     */
    private String userId;

    private String cubeMetaId;

    private String locale;

    private String dimensionName;

    /**
     * Stored as a string; this class does not check its format.
     */
    private String dimensionView;

    /** How many top levels should be rendered before giving [+] to expand the hierarchy */
    private int topLevelNodes;

    /**
     * Get user id
     * 
     * @return String, Returns userId
     */
    public final String getUserId() {
        return userId;
    }

    /**
     * Set userId
     * 
     * @param userId the user id
     */
    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Get cube meta id
     * 
     * @return String, Returns cubeMetaId
     */
    public final String getCubeMetaId() {
        return cubeMetaId;
    }

    /**
     * Set cubeMetaId
     * 
     * @param cubeMetaId the cube meta id
     */
    public final void setCubeMetaId(String cubeMetaId) {
        this.cubeMetaId = cubeMetaId;
    }

    /**
     * Get locale
     * 
     * @return String, Returns locale
     */
    public final String getLocale() {
        return locale;
    }

    /**
     * Set locale
     * 
     * @param locale the locale
     */
    public final void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Get dimension name
     * 
     * @return String, Returns dimensionName
     */
    public final String getDimensionName() {
        return dimensionName;
    }

    /**
     * Set dimensionName
     * 
     * @param dimensionName the dimension name
     */
    public final void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    /**
     * Get dimensionView
     * 
     * @return String, Returns dimensionView
     */
    public final String getDimensionView() {
        return dimensionView;
    }

    /**
     * Set dimensionView
     * 
     * @param dimensionView the dimension view
     */
    public final void setDimensionView(String dimensionView) {
        this.dimensionView = dimensionView;
    }

    /**
     * Get how many top levels should be rendered before giving [+] to expand the hierarchy
     * 
     * @return int, returns topLevelNodes
     */
    public final int getTopLevelNodes() {
        return topLevelNodes;
    }

    /**
     * Set topLevelNodes, how many top levels should be rendered before giving [+] to expand the hierarchy
     * 
     * @param topLevelNodes the number of top level nodes
     */
    public final void setTopLevelNodes(int topLevelNodes) {
        this.topLevelNodes = topLevelNodes;
    }

}
