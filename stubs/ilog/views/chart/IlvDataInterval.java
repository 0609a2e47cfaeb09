// Stand-in for ilog.views.chart.IlvDataInterval of the JViews Charts library, which no registry
// serves: a range of values, empty (min above max) until set.
package ilog.views.chart;

public class IlvDataInterval {

    private double min;
    private double max;

    /**
     * An empty interval.
     */
    public IlvDataInterval() {
        this(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
    }

    public IlvDataInterval(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public boolean isEmpty() {
        return min > max;
    }

    /**
     * Widens the interval to hold the value.
     */
    public void add(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return;
        }
        min = Math.min(min, value);
        max = Math.max(max, value);
    }
}
