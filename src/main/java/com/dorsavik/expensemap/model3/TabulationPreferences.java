package com.dorsavik.expensemap.model3;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.melnenix.viewer.ReportViewType;

import java.io.Serializable;

/**
 * Chart and view settings for one cross-tab. It is Serializable so it can be copied or stored as a
 * whole.
 */
public abstract interface TabulationPreferences extends Serializable
{
  public abstract int getId();

  public abstract void setId(int paramInt);

  public abstract ChartType getChartType();

  public abstract void setChartType(ChartType paramChartType);

  public abstract ReportViewType getViewType();

  public abstract void setViewType(ReportViewType paramReportViewType);

  public abstract LegendPosition getLegendPosition();

  public abstract void setLegendPosition(LegendPosition paramLegendPosition);

  public abstract boolean isLegendVisible();

  public abstract void setLegendVisible(boolean paramBoolean);

  public abstract int getNumOfChars();

  public abstract void setNumOfChars(int paramInt);

  /**
   * The owning side of the link to the cross-tab. CrossTabHomeImpl.create sets it before saving so
   * the link is stored.
   */
  public abstract CrossTab getRefBkCrosstab();

  public abstract void setRefBkCrosstab(CrossTab paramCrossTab);

  /**
   * The y-axis bounds come as a min and max pair. No check here keeps the minimum at or below the
   * maximum.
   */
  public abstract void setYScaleMinValue(double paramDouble);

  public abstract void setYScaleMaxValue(double paramDouble);

  public abstract double getYScaleMaxValue();

  public abstract double getYScaleMinValue();

  public abstract String getFooter();

  public abstract void setFooter(String paramString);

  public abstract String getHeader();

  public abstract void setHeader(String paramString);

  public abstract String getXtitle();

  public abstract void setXtitle(String paramString);

  public abstract String getYtitle();

  public abstract void setYtitle(String paramString);

  public abstract boolean isXgrid();

  public abstract void setXgrid(boolean paramBoolean);

  public abstract boolean isYgrid();

  public abstract void setYgrid(boolean paramBoolean);

  public abstract int getProjection();

  public abstract void setProjection(int paramInt);

  public abstract int getRotation();

  public abstract void setRotation(int paramInt);

  public abstract int getDepth();

  public abstract void setDepth(int paramInt);

  public abstract int getDepthGap();

  public abstract void setDepthGap(int paramInt);

  public abstract int getElevation();

  public abstract void setElevation(int paramInt);

  public abstract boolean isShowDataPoints();

  public abstract void setShowDataPoints(boolean paramBoolean);

  public abstract int getFontSize();

  public abstract void setFontSize(int paramInt);

  public abstract int getFontStyle();

  public abstract void setFontStyle(int paramInt);

  public abstract String getFontName();

  public abstract void setFontName(String paramString);
}
