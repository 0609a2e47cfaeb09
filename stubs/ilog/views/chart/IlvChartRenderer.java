// Stand-in for ilog.views.chart.IlvChartRenderer of the JViews Charts library, which no registry
// serves: draws the data sets of its data source (its own, else the chart's); a renderer of
// several data sets has one child renderer a data set.
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IlvChartRenderer {

    private IlvDataSource dataSource;
    private IlvChart chart;
    private IlvChartRenderer parent;
    private IlvDataSet childDataSet;
    private List<IlvChartRenderer> children = new ArrayList<IlvChartRenderer>();
    private IlvDataLabelAnnotation annotation;
    private Map<IlvDataSet, IlvDataLabelAnnotation> annotations = new HashMap<IlvDataSet, IlvDataLabelAnnotation>();
    private int dataLabeling;
    private int dataLabelLayout;
    private boolean visibleInLegend = true;
    private int yAxisIndex;

    public void setDataSource(IlvDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The renderer's data source, else its chart's.
     */
    public IlvDataSource getDataSource() {
        if (dataSource == null && chart != null) {
            return chart.getDataSource();
        }
        return dataSource;
    }

    void setChart(IlvChart chart) {
        this.chart = chart;
    }

    /**
     * The data sets this renderer draws: its own one as a child, else those of its data source.
     */
    List<IlvDataSet> getDataSets() {
        List<IlvDataSet> result = new ArrayList<IlvDataSet>();
        if (childDataSet != null) {
            result.add(childDataSet);
        } else if (getDataSource() != null) {
            for (IlvDataSet dataSet : getDataSource().getDataSets()) {
                if (dataSet != null) {
                    result.add(dataSet);
                }
            }
        }
        return result;
    }

    public int getChildCount() {
        syncChildren();
        return children.size();
    }

    public IlvChartRenderer getChild(int index) {
        syncChildren();
        return children.get(index);
    }

    /**
     * The child renderer of a data set, made by the kind of renderer.
     */
    protected IlvChartRenderer createChild() {
        return new IlvChartRenderer() {
        };
    }

    private void syncChildren() {
        if (childDataSet != null) {
            return;
        }
        List<IlvDataSet> dataSets = getDataSets();
        while (children.size() < dataSets.size()) {
            IlvChartRenderer child = createChild();
            child.parent = this;
            child.childDataSet = dataSets.get(children.size());
            children.add(child);
        }
    }

    /**
     * The child renderer drawing the data set, or null.
     */
    protected IlvChartRenderer getChildFor(IlvDataSet dataSet) {
        syncChildren();
        for (IlvChartRenderer child : children) {
            if (child.childDataSet == dataSet) {
                return child;
            }
        }
        return null;
    }

    public void setVisibleInLegend(boolean visibleInLegend) {
        this.visibleInLegend = visibleInLegend;
    }

    /**
     * The label annotation of all data points.
     */
    public void setAnnotation(IlvDataLabelAnnotation annotation) {
        this.annotation = annotation;
    }

    /**
     * The label annotation of the points of one data set.
     */
    public void setAnnotation(IlvDataSet dataSet, IlvDataLabelAnnotation annotation) {
        annotations.put(dataSet, annotation);
    }

    IlvDataLabelAnnotation getAnnotation(IlvDataSet dataSet) {
        IlvDataLabelAnnotation result = annotations.get(dataSet);
        if (result == null && parent != null) {
            result = parent.getAnnotation(dataSet);
        }
        return result != null ? result : annotation;
    }

    public void setDataLabeling(int dataLabeling) {
        this.dataLabeling = dataLabeling;
    }

    public void setDataLabelLayout(int dataLabelLayout) {
        this.dataLabelLayout = dataLabelLayout;
    }

    void setYAxisIndex(int yAxisIndex) {
        this.yAxisIndex = yAxisIndex;
    }

    /**
     * The y axis a data set of this renderer is drawn against.
     */
    int getYAxisIndex(IlvDataSet dataSet) {
        syncChildren();
        for (IlvChartRenderer child : children) {
            if (child.childDataSet == dataSet) {
                return child.yAxisIndex;
            }
        }
        return yAxisIndex;
    }

    /**
     * How the stand-in draws the renderer's data: as bars, else as lines joining the points.
     */
    protected boolean isDrawnAsBars() {
        return false;
    }
}
