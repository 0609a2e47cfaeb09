// Stand-in for ilog.views.chart.renderer.IlvScatterChartRenderer of the JViews Charts library,
// which no registry serves: draws data sets as points joined by lines.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;

public class IlvScatterChartRenderer extends IlvChartRenderer {
}
