// Stand-in for ilog.views.chart.servlet.IlvIMapAttributes of the JViews Charts library, which no
// registry serves: the attributes of one area of a chart's image map.
package ilog.views.chart.servlet;

public interface IlvIMapAttributes {

    String getHref();

    String getTitle();
}
