/*
 * Serializable preference for one measure within an EMCubePreferences. It holds a display order, a
 * chart-default flag, a last-modified date and separate visibility flags for the different views.
 * EMCubePreferences.getMeasurePreferenceByMeasure finds these by MeasureMeta.
 */
package com.dorsavik.cubem.model;

import java.io.Serializable;
import java.util.Date;

public interface EMMeasurePreferences extends Serializable {

    public boolean isDefaultForChart();

    public void setDefaultForChart(boolean defaultForChart);

    public int getDisplayOrder();

    public void setDisplayOrder(int displayOrder);

    public String getId();

    public void setId(String id);

    public Date getLastModified();

    public void setLastModified(Date lastModified);

    public MeasureMeta getMeasureMeta();

    public void setMeasureMeta(MeasureMeta measureMeta);

    /**
     * Each view has its own visibility flag and there is no combined flag, so a measure can be
     * shown in some views and hidden in others.
     */
    public boolean isTotalVisibleMain();

    public void setTotalVisibleMain(boolean totalVisibleMain);

    public boolean isVisibleAnalytics();

    public void setVisibleAnalytics(boolean visibleAnalytics);

    public boolean isVisibleBreadCrumb();

    public void setVisibleBreadCrumb(boolean visibleBreadCrumb);

    public boolean isVisibleLeft();

    public void setVisibleLeft(boolean visibleLeft);

    public boolean isVisibleMain();

    public void setVisibleMain(boolean visibleMain);

    public EMCubePreferences getEmCubePreferences();

    public void setEmCubePreferences(EMCubePreferences emCubePreferences);

    public boolean isVisibleFeedbackMeasures();

    public void setVisibleFeedbackMeasures(boolean visibleFeedbackMeasures);

    public boolean isVisibleSnapshot();

    public void setVisibleSnapshot(boolean visibleSnapshot);
}
