// Stand-in for ilog.views.chart.servlet.IlvIMapDefinition of the JViews Charts library, which no
// registry serves: the image map areas of a chart's data points.
package ilog.views.chart.servlet;

import ilog.views.chart.data.IlvDataSet;

public interface IlvIMapDefinition {

    /**
     * The attributes of the point of the data set at the index, or null.
     */
    IlvIMapAttributes getAttributes(IlvDataSet dataSet, int index);
}
