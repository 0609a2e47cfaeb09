/*
 * A filter stored with a DashboardPdfState: a DimensionMeta and an int node id. Unlike
 * DashboardPanelFilters, it keeps no node name.
 */
package com.dorsavik.expensemap.dashboard.model;

import com.dorsavik.cubem.model.DimensionMeta;

public interface DashboardPdfFilters {

    public abstract String getId();

    public abstract void setId(String id);

    public abstract DashboardPdfState getDashboardPdfState();

    public abstract void setDashboardPdfState(
            DashboardPdfState dashboardPdfState);

    public abstract DimensionMeta getDimensionMeta();

    public abstract void setDimensionMeta(DimensionMeta dimensionMeta);

    public abstract int getFilterNodeId();

    public abstract void setFilterNodeId(int filterNodeId);

}
