/*
 * A serializable bean contract for how a cross tab is shown: chart and view type, legend position
 * and visibility, header, footer, axis titles and grid lines, the y-axis range, 3D settings
 * (projection, rotation, depth, depth gap, elevation), data-point display and font. Its link back
 * to the owning CrossTab is the property that CrossTabImpl's preferences mapping names in
 * mappedBy. CrossTabHomeImpl.create sets this link on both sides before saving.
 */
package com.dorsavik.expensemap.model3;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.melnenix.viewer.ReportViewType;

import java.io.Serializable;

public abstract interface TabulationPreferences extends Serializable
{
  /**
   * The id here is an int, while the owning CrossTab uses a String id.
   */
  public abstract int getId();

  public abstract void setId(int id);

  public abstract ChartType getChartType();

  public abstract void setChartType(ChartType chartType);

  public abstract ReportViewType getViewType();

  public abstract void setViewType(ReportViewType viewType);

  public abstract LegendPosition getLegendPosition();

  public abstract void setLegendPosition(LegendPosition legendPosition);

  public abstract boolean isLegendVisible();

  public abstract void setLegendVisible(boolean legendVisible);

  public abstract int getNumOfChars();

  public abstract void setNumOfChars(int numOfChars);

  /**
   * This reference is the owning side of the one-to-one with CrossTab. CrossTabImpl maps its side
   * with mappedBy="refBkCrosstab", so the stored link comes from this value, not from
   * CrossTab.setTabulationPreference.
   */
  public abstract CrossTab getRefBkCrosstab();

  public abstract void setRefBkCrosstab(CrossTab refBkCrosstab);

  public abstract void setYScaleMinValue(double yScaleMinValue);

  public abstract void setYScaleMaxValue(double yScaleMaxValue);

  public abstract double getYScaleMaxValue();

  public abstract double getYScaleMinValue();

  public abstract String getFooter();

  public abstract void setFooter(String footer);

  public abstract String getHeader();

  public abstract void setHeader(String header);

  public abstract String getXtitle();

  public abstract void setXtitle(String xtitle);

  public abstract String getYtitle();

  public abstract void setYtitle(String ytitle);

  public abstract boolean isXgrid();

  public abstract void setXgrid(boolean xgrid);

  public abstract boolean isYgrid();

  public abstract void setYgrid(boolean ygrid);

  public abstract int getProjection();

  public abstract void setProjection(int projection);

  public abstract int getRotation();

  public abstract void setRotation(int rotation);

  public abstract int getDepth();

  public abstract void setDepth(int depth);

  public abstract int getDepthGap();

  public abstract void setDepthGap(int depthGap);

  public abstract int getElevation();

  public abstract void setElevation(int elevation);

  public abstract boolean isShowDataPoints();

  public abstract void setShowDataPoints(boolean showDataPoints);

  public abstract int getFontSize();

  public abstract void setFontSize(int fontSize);

  public abstract int getFontStyle();

  public abstract void setFontStyle(int fontStyle);

  public abstract String getFontName();

  public abstract void setFontName(String fontName);
}
