// Stand-in for ilog.views.chart.renderer.IlvBarChartRenderer of the JViews Charts library, which
// no registry serves: draws data sets as bars (mode: clustered, stacked ... as the caller names).
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;

public class IlvBarChartRenderer extends IlvChartRenderer {

    private int mode;

    public IlvBarChartRenderer() {
        this(0);
    }

    public IlvBarChartRenderer(int mode) {
        this.mode = mode;
    }

    @Override
    protected boolean isDrawnAsBars() {
        return true;
    }
}
