// Stand-in for ilog.views.chart.IlvDisplayPoint of the JViews Charts library, which no registry
// serves: a data point as it is drawn, handed to a label annotation.
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

public class IlvDisplayPoint {

    private IlvDataSet dataSet;
    private int index;

    public IlvDisplayPoint(IlvDataSet dataSet, int index) {
        this.dataSet = dataSet;
        this.index = index;
    }

    /**
     * The point's y value.
     */
    public double getYData() {
        return dataSet.getYData(index);
    }
}
