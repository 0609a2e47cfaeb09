// Stand-in for the JViews Charts library's array of doubles (a scale's step values), which no
// registry serves.
package ilog.views.chart.data;

public class IlvDoubleArray {

    private double[] values;

    public IlvDoubleArray(double[] values) {
        this.values = values;
    }

    /**
     * The values (the array itself).
     */
    public double[] data() {
        return values;
    }

    public double get(int index) {
        return values[index];
    }

    public int size() {
        return values.length;
    }
}
