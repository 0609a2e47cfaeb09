// Stand-in for ilog.views.chart.IlvLegend of the JViews Charts library, which no registry serves:
// the legend of a chart (its background comes from the component).
package ilog.views.chart;

import javax.swing.JComponent;

public class IlvLegend extends JComponent {

    private static final long serialVersionUID = 1L;

    public IlvLegend() {
        setBackground(java.awt.Color.white);
    }
}
