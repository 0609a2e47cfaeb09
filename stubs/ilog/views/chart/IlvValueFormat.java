// Stand-in for ilog.views.chart.IlvValueFormat of the JViews Charts library, which no registry
// serves: turns an axis or data value into its label.
package ilog.views.chart;

public interface IlvValueFormat {

    String formatValue(double value);
}
