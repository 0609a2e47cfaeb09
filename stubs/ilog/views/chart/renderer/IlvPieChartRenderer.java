// Stand-in for ilog.views.chart.renderer.IlvPieChartRenderer of the JViews Charts library, which
// no registry serves: draws each data set as a pie, one child pie renderer a data set.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;

public class IlvPieChartRenderer extends IlvChartRenderer {

    @Override
    protected IlvChartRenderer createChild() {
        return new IlvSinglePieRenderer();
    }

    /**
     * The pie of a data set, or null when the renderer does not draw it.
     */
    public IlvSinglePieRenderer getPie(IlvDataSet dataSet) {
        return (IlvSinglePieRenderer) getChildFor(dataSet);
    }
}
