// Stand-in for ilog.views.chart.renderer.IlvSinglePieRenderer of the JViews Charts library, which
// no registry serves: the pie of one data set; its exploded slices are kept but not drawn by the stand-in.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;

import java.util.HashSet;
import java.util.Set;

public class IlvSinglePieRenderer extends IlvChartRenderer {

    private Set<Integer> exploded = new HashSet<Integer>();

    public void setExploded(int index, boolean explode) {
        if (explode) {
            exploded.add(Integer.valueOf(index));
        } else {
            exploded.remove(Integer.valueOf(index));
        }
    }
}
