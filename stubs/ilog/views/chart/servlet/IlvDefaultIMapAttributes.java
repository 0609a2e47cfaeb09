// Stand-in for ilog.views.chart.servlet.IlvDefaultIMapAttributes of the JViews Charts library,
// which no registry serves: an image map area's link and title.
package ilog.views.chart.servlet;

public class IlvDefaultIMapAttributes implements IlvIMapAttributes {

    private String href;
    private String title;

    public IlvDefaultIMapAttributes(String href, String title) {
        this.href = href;
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }
}
