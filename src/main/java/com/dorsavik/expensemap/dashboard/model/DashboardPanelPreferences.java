/*
 * Holds one user's rendering settings for a DashboardPanelContent: chart type and 3D view values,
 * titles, grids, legend, font, size, placement, visibility, page index, report view type and
 * y-axis scaling. Filters and measures are lists of DashboardPanelFilters and
 * DashboardPanelMeasures, each with a back link to these preferences. Chart, legend and view types
 * come from the imported charts and viewer packages.
 */
package com.dorsavik.expensemap.dashboard.model;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.melnenix.viewer.ReportViewType;
import com.dorsavik.acl.model.ACUser;

import java.util.List;

public interface DashboardPanelPreferences {
	
	/**
	 * Like any interface field these are static final compile-time constants inlined into callers,
	 * so changing either means recompiling the code that reads it.
	 */
	public int DEFAULT_WIDTH = 476;
	public int DEFAULT_HEIGHT = 213;

	public abstract String getId();

	public abstract void setId(String id);

	public abstract ChartType getChartType();

	public abstract void setChartType(ChartType chartType);

	public abstract int getDepth();

	public abstract void setDepth(int depth);

	public abstract int getDepthGap();

	public abstract void setDepthGap(int depthGap);

	public abstract int getElevation();

	public abstract void setElevation(int elevation);

	public abstract String getFooter();

	public abstract void setFooter(String footer);

	public abstract String getHeader();

	public abstract void setHeader(String header);

	public abstract LegendPosition getLegendPosition();

	public abstract void setLegendPosition(LegendPosition legendPosition);

	public abstract boolean isLegendVisible();

	public abstract void setLegendVisible(boolean legendVisible);

	public abstract int getProjection();

	public abstract void setProjection(int projection);

	public abstract int getRotation();

	public abstract void setRotation(int rotation);

	/**
	 * Under JavaBeans naming these boolean accessors give properties xgrid and ygrid.
	 */
	public abstract boolean isXgrid();

	public abstract void setXgrid(boolean xgrid);

	public abstract String getXtitle();

	public abstract void setXtitle(String xtitle);

	public abstract boolean isYgrid();

	public abstract void setYgrid(boolean ygrid);

	public abstract String getYtitle();

	public abstract void setYtitle(String ytitle);

	/**
	 * Back link to the DashboardPanelContent these settings apply to.
	 */
	public abstract DashboardPanelContent getPanelContent();

	public abstract void setPanelContent(DashboardPanelContent panelContent);

	public abstract int getFontSize();

	public abstract void setFontSize(int fontSize);

	public abstract int getFontStyle();

	public abstract void setFontStyle(int fontStyle);

	public abstract String getFontName();

	public abstract void setFontName(String fontName);

	public abstract int getNumOfChars();

	public abstract void setNumOfChars(int numOfChars);

	public abstract ReportViewType getViewType();

	public abstract void setViewType(ReportViewType viewType);

	/**
	 * Placement is one String rather than separate x and y numbers, so reading a position out of
	 * it happens outside this interface.
	 */
	public abstract String getXylocation();

	public abstract void setXylocation(String xylocation);

	public abstract void setWidth(int width);

	public abstract int getWidth();

	public abstract void setHeight(int height);

	public abstract int getHeight();

	/**
	 * Visibility and the static-panel flag are separate booleans, so either can be set without the
	 * other.
	 */
	public abstract boolean isVisible();

	public abstract void setVisible(boolean visible);

	public abstract List<DashboardPanelFilters> getDashboardPanelFilters();

	public abstract void setDashboardPanelFilters(
			List<DashboardPanelFilters> dashboardPanelFilters);

	public abstract boolean isStaticPanel();

	public abstract void setStaticPanel(boolean staticPanel);

	public abstract int getPageIndex();

	public abstract void setPageIndex(int pageIndex);

	public abstract List<DashboardPanelMeasures> getDashboardPanelMeasures();

	public abstract void setDashboardPanelMeasures(
			List<DashboardPanelMeasures> dashboardPanelMeasures);

	/**
	 * The ACUser these settings belong to; DashboardPanelContent.getPanelPreferencesByUser takes
	 * an ACUser to pick one entry.
	 */
	public abstract ACUser getAcUser();

	public abstract void setAcUser(ACUser acUser);

	public abstract boolean isShowDataPoints();

	public abstract void setShowDataPoints(boolean showDataPoints);

	/**
	 * Chart colour is stored as a plain int, not a colour object.
	 */
	public abstract int getChartColor();

	public abstract void setChartColor(int chartColor);

	/**
	 * Scaling has its own flag, apart from the yScale minimum and maximum values below.
	 */
	public abstract boolean isEnableScaling();

	public abstract void setEnableScaling(boolean enableScaling);

	/**
	 * With JavaBeans naming, getyScaleMinValue and setyScaleMinValue give the property
	 * yScaleMinValue with a lowercase y. The maximum value follows the same pattern, and
	 * frameworks that map by name see these spellings.
	 */
	public abstract double getyScaleMinValue();

	public abstract void setyScaleMinValue(double yScaleMinValue);

	public abstract double getyScaleMaxValue();

	public abstract void setyScaleMaxValue(double yScaleMaxValue);

}
