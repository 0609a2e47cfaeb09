// Stand-in for ilog.views.chart.data.IlvDefaultDataSet of the JViews Charts library, which no
// registry serves: a data set holding a copy of the y values it is given.
package ilog.views.chart.data;

import ilog.views.chart.IlvDataInterval;

import java.util.HashMap;
import java.util.Map;

public class IlvDefaultDataSet implements IlvDataSet {

    private String name;
    private double[] yValues;
    private String[] dataLabels;
    private Map<String, Object> properties = new HashMap<String, Object>();

    /**
     * An empty data set.
     */
    public IlvDefaultDataSet(String name) {
        this(name, new double[0]);
    }

    public IlvDefaultDataSet(String name, double[] yValues) {
        this.name = name;
        this.yValues = yValues == null ? new double[0] : yValues.clone();
    }

    public String getName() {
        return name;
    }

    public int getDataCount() {
        return yValues.length;
    }

    public double getYData(int index) {
        return yValues[index];
    }

    /**
     * Labels of the points, by index.
     */
    public void setDataLabels(String[] dataLabels) {
        this.dataLabels = dataLabels == null ? null : dataLabels.clone();
    }

    public String getDataLabel(int index) {
        if (dataLabels == null || index >= dataLabels.length) {
            return null;
        }
        return dataLabels[index];
    }

    public IlvDataPoints getData() {
        return new IlvDataPoints(yValues.clone());
    }

    public IlvDataInterval getYRange(IlvDataInterval interval) {
        IlvDataInterval range = interval == null ? new IlvDataInterval() : interval;
        for (double value : yValues) {
            range.add(value);
        }
        return range;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void putProperty(String name, Object value, boolean notify) {
        properties.put(name, value);
    }
}
