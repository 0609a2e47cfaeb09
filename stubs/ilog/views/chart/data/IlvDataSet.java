// Stand-in for ilog.views.chart.data.IlvDataSet of the JViews Charts library, which no registry
// serves: a named series of y values with optional x labels and named properties.
package ilog.views.chart.data;

import ilog.views.chart.IlvDataInterval;

public interface IlvDataSet {

    String getName();

    int getDataCount();

    double getYData(int index);

    /**
     * The label of the point at index, or null.
     */
    String getDataLabel(int index);

    /**
     * All points of the set.
     */
    IlvDataPoints getData();

    /**
     * The range of the y values, widened into the given interval (or a new one when null).
     */
    IlvDataInterval getYRange(IlvDataInterval interval);

    Object getProperty(String name);

    /**
     * Sets a named property; the last argument (whether listeners hear of it) has no effect here.
     */
    void putProperty(String name, Object value, boolean notify);
}
