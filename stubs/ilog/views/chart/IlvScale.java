// Stand-in for ilog.views.chart.IlvScale of the JViews Charts library, which no registry serves:
// the graduation of an axis (steps, labels, title).
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDoubleArray;

public class IlvScale {

    private IlvAxis axis;
    private IlvDataSet category;
    private IlvValueFormat labelFormat;
    private String title;
    private double titleRotation;
    private int titlePlacement;
    private double labelRotation;
    private boolean skippingLabel = true;

    IlvScale(IlvAxis axis) {
        this.axis = axis;
    }

    public IlvAxis getAxis() {
        return axis;
    }

    /**
     * Takes the category labels of the scale from the data set's point labels.
     */
    public void setCategory(IlvDataSet dataSet, boolean stacked) {
        this.category = dataSet;
    }

    IlvDataSet getCategory() {
        return category;
    }

    public void setSkippingLabel(boolean skippingLabel) {
        this.skippingLabel = skippingLabel;
    }

    public void setLabelRotation(double labelRotation) {
        this.labelRotation = labelRotation;
    }

    public void setLabelFormat(IlvValueFormat labelFormat) {
        this.labelFormat = labelFormat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(String title, double rotation) {
        this.title = title;
        this.titleRotation = rotation;
    }

    String getTitle() {
        return title;
    }

    public void setTitlePlacement(int titlePlacement) {
        this.titlePlacement = titlePlacement;
    }

    public void setTitleRotation(double titleRotation) {
        this.titleRotation = titleRotation;
    }

    /**
     * The label of a value, through the label format where one is set.
     */
    String formatLabel(double value) {
        if (labelFormat != null) {
            return labelFormat.formatValue(value);
        }
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    /**
     * The graduation of the axis range: steps of 1, 2 or 5 times a power of ten, about five of
     * them, from the step at or below the minimum to the step at or above the maximum.
     */
    public IlvDoubleArray getStepValues() {
        IlvDataInterval range = axis.getDataRange();
        double min = range.getMin();
        double max = range.getMax();
        if (range.isEmpty() || Double.isInfinite(min) || Double.isInfinite(max)) {
            min = 0;
            max = 1;
        }
        if (max == min) {
            max = min + 1;
        }
        double rough = (max - min) / 5;
        double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
        double step = magnitude;
        if (rough / magnitude > 5) {
            step = 10 * magnitude;
        } else if (rough / magnitude > 2) {
            step = 5 * magnitude;
        } else if (rough / magnitude > 1) {
            step = 2 * magnitude;
        }
        double first = Math.floor(min / step) * step;
        int count = (int) Math.ceil((max - first) / step - 1e-9) + 1;
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = first + i * step;
        }
        return new IlvDoubleArray(values);
    }
}
