// Stand-in for ilog.views.chart.data.IlvDataPoints of the JViews Charts library, which no registry
// serves: the points of a data set.
package ilog.views.chart.data;

public class IlvDataPoints {

    private double[] yValues;

    public IlvDataPoints(double[] yValues) {
        this.yValues = yValues;
    }

    public double[] getYValues() {
        return yValues;
    }
}
