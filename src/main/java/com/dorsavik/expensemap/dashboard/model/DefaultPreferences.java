/*
 * Holds preference values bound to a CubeMeta and an ACUser. Most chart, font, title, grid, legend
 * and size accessors share their names with DashboardPanelPreferences. It adds anchor and
 * default-size ints, gap and column counts, and a list of DefaultMeasurePreferences that point
 * back here. It has no panel-content link, filters, visibility, placement, page index or
 * y-scaling.
 */
package com.dorsavik.expensemap.dashboard.model;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.melnenix.viewer.ReportViewType;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;

import java.util.List;

public interface DefaultPreferences  {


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

	/**
	 * Height and def_height, like width and def_width, are separate properties, so setting one
	 * pair leaves the other unchanged.
	 */
	public abstract int getHeight();

	public abstract void setHeight(int height);

	public abstract LegendPosition getLegendPosition();

	public abstract void setLegendPosition(LegendPosition legendPosition);

	public abstract boolean isLegendVisible();

	public abstract void setLegendVisible(boolean legendVisible);

	public abstract int getProjection();

	public abstract void setProjection(int projection);

	public abstract int getRotation();

	public abstract void setRotation(int rotation);

	public abstract int getWidth();

	public abstract void setWidth(int width);

	public abstract boolean isXgrid();

	public abstract void setXgrid(boolean xgrid);

	public abstract String getXtitle();

	public abstract void setXtitle(String xtitle);

	public abstract boolean isYgrid();

	public abstract void setYgrid(boolean ygrid);

	public abstract String getYtitle();

	public abstract void setYtitle(String ytitle);

	public abstract int getFontSize();

	public abstract void setFontSize(int fontSize);

	public abstract int getFontStyle();

	public abstract void setFontStyle(int fontStyle);

	public abstract String getFontName();

	public abstract void setFontName(String fontName);

	public abstract ACUser getAcUser();

	public abstract void setAcUser(ACUser acUser);

	/**
	 * The CubeMeta link exists only here; DashboardPanelPreferences has no counterpart.
	 */
	public abstract CubeMeta getCubeMeta();

	public abstract void setCubeMeta(CubeMeta cubeMeta);

	public abstract int getNumOfChars();

	public abstract void setNumOfChars(int numOfChars);

	public abstract ReportViewType getViewType();

	public abstract void setViewType(ReportViewType viewType);

	/**
	 * The accessor name gives the bean property defaultPanelMeasures, although the element type is
	 * DefaultMeasurePreferences.
	 */
	public abstract List<DefaultMeasurePreferences> getDefaultPanelMeasures();

	public abstract void setDefaultPanelMeasures(
			List<DefaultMeasurePreferences> defaultPanelMeasures);

	public abstract boolean isShowDataPoints();

	public abstract void setShowDataPoints(boolean showDataPoints);

	public abstract int getChartColor();

	public abstract void setChartColor(int chartColor);

	/**
	 * JavaBeans keeps the underscore, so the properties are anch_x and anch_y, and likewise
	 * def_height and def_width.
	 */
	public abstract int getAnch_x();

	public abstract void setAnch_x(int anch_x);

	public abstract int getAnch_y();

	public abstract void setAnch_y(int anch_y);

	public abstract int getDef_height();

	public abstract void setDef_height(int def_height);

	public abstract int getDef_width();

	public abstract void setDef_width(int def_width);

	/**
	 * HGap, VGap and NumOfCols have getters only, so bean tools treat them as read-only and their
	 * values come from the implementation. A name that starts with two capitals keeps its case, so
	 * the properties are HGap and VGap, while getNumOfCols gives numOfCols.
	 */
	public abstract int getHGap();

	public abstract int getVGap();

	public abstract int getNumOfCols();

}
