// Stand-in for ilog.views.chart.IlvAxis of the JViews Charts library, which no registry serves:
// the value range of an axis, taken from the chart's data until set.
package ilog.views.chart;

public class IlvAxis {

    private IlvChart chart;
    private int yAxisIndex;
    private Double dataMin;
    private Double dataMax;

    /**
     * @param chart      the chart whose data gives the range until one is set
     * @param yAxisIndex the index of the y axis, or -1 for the x axis
     */
    IlvAxis(IlvChart chart, int yAxisIndex) {
        this.chart = chart;
        this.yAxisIndex = yAxisIndex;
    }

    public void setDataMin(double dataMin) {
        this.dataMin = Double.valueOf(dataMin);
    }

    public void setDataMax(double dataMax) {
        this.dataMax = Double.valueOf(dataMax);
    }

    public void setDataRange(double min, double max) {
        setDataMin(min);
        setDataMax(max);
    }

    public void setDataRange(IlvDataInterval range) {
        setDataRange(range.getMin(), range.getMax());
    }

    /**
     * A copy of the range: the one set, else the range of the data drawn on this axis.
     */
    public IlvDataInterval getDataRange() {
        IlvDataInterval range = chart.getAutoRange(yAxisIndex);
        return new IlvDataInterval(dataMin != null ? dataMin.doubleValue() : range.getMin(),
                dataMax != null ? dataMax.doubleValue() : range.getMax());
    }

    /**
     * The whole data range here; JViews keeps a separate visible range, for zooming.
     */
    public double getVisibleMin() {
        return getDataRange().getMin();
    }

    public double getVisibleMax() {
        return getDataRange().getMax();
    }
}
