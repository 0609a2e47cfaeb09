// Stand-in for ilog.views.chart.graphic.IlvDataLabelAnnotation of the JViews Charts library, which
// no registry serves: the label drawn beside a data point; computeText gives its text.
package ilog.views.chart.graphic;

import ilog.views.chart.IlvDisplayPoint;

public class IlvDataLabelAnnotation {

    /**
     * The label of a point: its y value, unless a subclass says otherwise.
     */
    protected String computeText(IlvDisplayPoint dp) {
        return String.valueOf(dp.getYData());
    }

    /**
     * The label text of a point, as the chart draws it.
     */
    public String getText(IlvDisplayPoint dp) {
        return computeText(dp);
    }
}
