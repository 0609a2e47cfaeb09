// Stand-in for ilog.views.chart.IlvChart3DView of the JViews Charts library, which no registry
// serves: the 3D settings of a chart, kept but not drawn by the stand-in.
package ilog.views.chart;

public class IlvChart3DView {

    private int projectionType;
    private double rotation;
    private double elevation;
    private int depth;
    private int depthGap;

    public void setProjectionType(int projectionType) {
        this.projectionType = projectionType;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setDepthGap(int depthGap) {
        this.depthGap = depthGap;
    }
}
