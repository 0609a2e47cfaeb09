/*
 * Declares the serializable chart presentation settings stored for an AnalyticMaster and a user.
 * It keeps the chart type, legend position and view type from the charting library, along with
 * header, footer and axis titles. It also covers font settings, grid and legend flags, and numeric
 * sizing and 3D geometry such as height, width, rotation, elevation, depth and projection. A fixed
 * y-axis range is stored as two doubles. The id is a String, unlike the Integer ids of the master.
 */
package com.dorsavik.expensemap.analytic;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.melnenix.viewer.ReportViewType;
import com.dorsavik.acl.model.ACUser;

import java.io.Serializable;

/**
 * The interface used for all of the list report/analytics chart presentation options
 */
public interface AnalyticsTrendPreferences extends Serializable {

    public String getId();

    public void setId(String id);

    public AnalyticMaster getMaster();

    public void setMaster(AnalyticMaster analyticMaster);

    public ChartType getChartType();

    public void setChartType(ChartType chartType);

    public String getHeader();

    public void setHeader(String header);

    public String getFooter();

    public void setFooter(String footer);

    public String getXtitle();

    public void setXtitle(String xtitle);

    public String getYtitle();

    public void setYtitle(String ytitle);

    public LegendPosition getLegendPosition();

    public void setLegendPosition(LegendPosition legendPosition);

    public String getFontName();

    public void setFontName(String fontName);

    public ReportViewType getViewType();

    public void setViewType(ReportViewType viewType);

    public boolean isXgrid();

    public void setXgrid(boolean xgrid);

    public boolean isYgrid();

    public void setYgrid(boolean ygrid);

    public boolean isLegendVisible();

    public void setLegendVisible(boolean legendVisible);

    public boolean isShowDataPoints();

    public void setShowDataPoints(boolean showDataPoints);

    /**
     * Sizes and 3D angles are plain ints; the interface declares no units or ranges for them.
     */
    public int getHeight();

    public void setHeight(int height);

    public int getWidth();

    public void setWidth(int width);

    public int getRotation();

    public void setRotation(int rotation);

    public int getElevation();

    public void setElevation(int elevation);

    public int getDepth();

    public void setDepth(int depth);

    public int getDepthGap();

    public void setDepthGap(int depthGap);

    public int getProjection();

    public void setProjection(int projection);

    public int getFontSize();

    public void setFontSize(int fontsize);

    /**
     * The font style is an int code rather than an enum, so the interface does not restrict which
     * values are set.
     */
    public int getFontStyle();

    public void setFontStyle(int fontStyle);

    public int getNumOfChars();

    public void setNumOfChars(int numOfChars);

    public ACUser getAcUser();

    public void setAcUser(ACUser acUser);

    /**
     * The lowercase y after get makes the JavaBeans property name yScaleMinValue; renaming this to
     * getYScaleMinValue would turn the property into YScaleMinValue and break bindings by name.
     */
    public double getyScaleMinValue();

    public void setyScaleMinValue(double scaleMinValue);

    public double getyScaleMaxValue();

    public void setyScaleMaxValue(double scaleMaxValue);

}
