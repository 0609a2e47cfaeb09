// Stand-in for ilog.views.chart.renderer.IlvAreaChartRenderer of the JViews Charts library, which
// no registry serves: draws data sets as lines joining their points (mode as the caller names).
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;

public class IlvAreaChartRenderer extends IlvChartRenderer {

    private int mode;

    public IlvAreaChartRenderer(int mode) {
        this.mode = mode;
    }
}
