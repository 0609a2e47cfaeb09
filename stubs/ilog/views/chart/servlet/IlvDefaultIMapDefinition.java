// Stand-in for ilog.views.chart.servlet.IlvDefaultIMapDefinition of the JViews Charts library,
// which no registry serves: image map attributes given a data set, point by point.
package ilog.views.chart.servlet;

import ilog.views.chart.data.IlvDataSet;

public class IlvDefaultIMapDefinition implements IlvIMapDefinition {

    private IlvDataSet[] dataSets;
    private IlvIMapAttributes[][] attributes;

    /**
     * @throws IllegalArgumentException where the two arrays differ in length
     */
    public IlvDefaultIMapDefinition(IlvDataSet[] dataSets, IlvIMapAttributes[][] attributes) {
        if (dataSets == null || attributes == null || dataSets.length != attributes.length) {
            throw new IllegalArgumentException("One array of attributes is needed for each data set");
        }
        this.dataSets = dataSets;
        this.attributes = attributes;
    }

    public IlvIMapAttributes getAttributes(IlvDataSet dataSet, int index) {
        for (int i = 0; i < dataSets.length; i++) {
            if (dataSets[i] == dataSet && attributes[i] != null && index < attributes[i].length) {
                return attributes[i][index];
            }
        }
        return null;
    }
}
