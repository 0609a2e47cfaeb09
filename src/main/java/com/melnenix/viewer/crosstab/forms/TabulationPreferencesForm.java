package com.melnenix.viewer.crosstab.forms;

import java.util.List;

import org.apache.struts.util.LabelValueBean;
import org.apache.struts.validator.ValidatorForm;

/**
 * Form class for displaying all tabulation preferences to the user.
 * The tabulation preferences are the chart and table properties
 * for a chart state.
 */
public class TabulationPreferencesForm extends ValidatorForm 
{
	/**
	 * Struts form for the preferences screen; fields mirror TabulationPreferences, with enums
	 * flattened to an ordinal (chartType) or a name (viewType, legendPosition).
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Left at 0 when the action returns early on the permission check.
	 */
	private int tabulationPreferencesId;
    private String chartStateId;
    private String viewType;
    /**
     * Ordinal of the chart type enum, not an identifier of its own.
     */
    private int chartType;
    private boolean showDataPoints;
    private boolean legendVisible;
    /**
     * Enum constant name, compared by the page as a plain string.
     */
    private String legendPosition;
    private int numberOfCharacters;
    /**
     * Defaults to 0.0 when the form is not filled, as do yScaleMaxValue and the other numeric
     * fields.
     */
    private double yScaleMinValue;
    private double yScaleMaxValue;
    private String header;
    private String footer;
    private String xtitle;
    private String ytitle;
    private String fontName;
    private boolean xgrid;
    private boolean ygrid;
    private int rotation;
    private int elevation;
    private int depth;
    private int depthGap;
    private int projection;
    private int fontSize;
    private int fontStyle;
    /**
     * Option list of label and value pairs built by the action; stays null if the action returns
     * before filling the form.
     */
    private List<LabelValueBean> graphTypes;
        
   
    public String getChartStateId() {
        return chartStateId;
    }
    public void setChartStateId(String chartStateId) {
        this.chartStateId = chartStateId;
    }
    public int getChartType() {
        return chartType;
    }
    public void setChartType(int chartType) {
        this.chartType = chartType;
    }
    public String getLegendPosition() {
        return legendPosition;
    }
    public void setLegendPosition(String legendPosition) {
        this.legendPosition = legendPosition;
    }
    public int getNumberOfCharacters() {
        return numberOfCharacters;
    }
    public void setNumberOfCharacters(int numberOfCharacters) {
        this.numberOfCharacters = numberOfCharacters;
    }
    public boolean isShowDataPoints() {
        return showDataPoints;
    }
    public void setShowDataPoints(boolean showDataPoints) {
        this.showDataPoints = showDataPoints;
    }
    public boolean isLegendVisible() {
        return legendVisible;
    }
    /**
     * The parameter is named showLegend, but the property stays legendVisible for getter and
     * setter naming.
     */
    public void setLegendVisible(boolean showLegend) {
        this.legendVisible = showLegend;
    }
	public int getTabulationPreferencesId() {
		return tabulationPreferencesId;
	}
	public void setTabulationPreferencesId(int tabulationpreferencesId) {
		this.tabulationPreferencesId = tabulationpreferencesId;
	}

	public String getViewType() {
		return viewType;
	}
	
	public void setViewType(String viewType) {
		this.viewType = viewType;
	}
	
	public List<LabelValueBean> getGraphTypes() {
		return graphTypes;
	}
	
	public void setGraphTypes(List<LabelValueBean> graphTypes) {
		this.graphTypes = graphTypes;
	}
	
	/**
	 * Gets the yScaleMinValue attribute of this form
	 * 
	 * @return The yScaleMinValue value
	 */
	public double getyScaleMinValue() 
	{
		return this.yScaleMinValue;
	}
	/**
	 * Sets the yScaleMinValue attribute of this form
	 * 
	 * @param yScaleMinValue
	 *            The new yScaleMinValue value
	 */
	public void setyScaleMinValue(double yScaleMinValue) 
	{
		this.yScaleMinValue = yScaleMinValue;
	}
	/**
	 * Gets the yScaleMaxValue attribute of this form
	 * 
	 * @return The yScaleMaxValue value
	 */
	public double getyScaleMaxValue() 
	{
		return this.yScaleMaxValue;
	}
	/**
	 * Sets the yScaleMaxValue attribute of this form
	 * 
	 * @param yScaleMaxValue
	 *            The new yScaleMaxValue value
	 */
	public void setyScaleMaxValue(double yScaleMaxValue) 
	{
		this.yScaleMaxValue = yScaleMaxValue;
	}
	/**
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}
	/**
	 * @param header the header to set
	 */
	public void setHeader(String header) {
		this.header = header;
	}
	/**
	 * @return the footer
	 */
	public String getFooter() {
		return footer;
	}
	/**
	 * @param footer the footer to set
	 */
	public void setFooter(String footer) {
		this.footer = footer;
	}
	/**
	 * @return the xtitle
	 */
	public String getXtitle() {
		return xtitle;
	}
	/**
	 * @param xtitle the xtitle to set
	 */
	public void setXtitle(String xtitle) {
		this.xtitle = xtitle;
	}
	/**
	 * @return the ytitle
	 */
	public String getYtitle() {
		return ytitle;
	}
	/**
	 * @param ytitle the ytitle to set
	 */
	public void setYtitle(String ytitle) {
		this.ytitle = ytitle;
	}
	/**
	 * @return the fontName
	 */
	public String getFontName() {
		return fontName;
	}
	/**
	 * @param fontName the fontName to set
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	/**
	 * @return the xgrid
	 */
	public boolean isXgrid() {
		return xgrid;
	}
	/**
	 * @param xgrid the xgrid to set
	 */
	public void setXgrid(boolean xgrid) {
		this.xgrid = xgrid;
	}
	/**
	 * @return the ygrid
	 */
	public boolean isYgrid() {
		return ygrid;
	}
	/**
	 * @param ygrid the ygrid to set
	 */
	public void setYgrid(boolean ygrid) {
		this.ygrid = ygrid;
	}
	/**
	 * @return the rotation
	 */
	public int getRotation() {
		return rotation;
	}
	/**
	 * @param rotation the rotation to set
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	/**
	 * @return the elevation
	 */
	public int getElevation() {
		return elevation;
	}
	/**
	 * @param elevation the elevation to set
	 */
	public void setElevation(int elevation) {
		this.elevation = elevation;
	}
	/**
	 * @return the depth
	 */
	public int getDepth() {
		return depth;
	}
	/**
	 * @param depth the depth to set
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}
	/**
	 * @return the depthGap
	 */
	public int getDepthGap() {
		return depthGap;
	}
	/**
	 * @param depthGap the depthGap to set
	 */
	public void setDepthGap(int depthGap) {
		this.depthGap = depthGap;
	}
	/**
	 * @return the projection
	 */
	public int getProjection() {
		return projection;
	}
	/**
	 * @param projection the projection to set
	 */
	public void setProjection(int projection) {
		this.projection = projection;
	}
	/**
	 * @return the fontSize
	 */
	public int getFontSize() {
		return fontSize;
	}
	/**
	 * @param fontSize the fontSize to set
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	/**
	 * @return the fontStyle
	 */
	public int getFontStyle() {
		return fontStyle;
	}
	/**
	 * @param fontStyle the fontStyle to set
	 */
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}


}
