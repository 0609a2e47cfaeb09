// Stand-in for ilog.views.chart.renderer.IlvPolylineChartRenderer of the JViews Charts library, which
// no registry serves: draws data sets as lines joining their points (mode as the caller names).
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;

public class IlvPolylineChartRenderer extends IlvChartRenderer {

    private int mode;

    public IlvPolylineChartRenderer(int mode) {
        this.mode = mode;
    }
}
