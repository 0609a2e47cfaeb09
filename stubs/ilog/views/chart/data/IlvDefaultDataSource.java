// Stand-in for ilog.views.chart.data.IlvDefaultDataSource of the JViews Charts library, which no
// registry serves: a list of data sets.
package ilog.views.chart.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IlvDefaultDataSource implements IlvDataSource {

    private List<IlvDataSet> dataSets = new ArrayList<IlvDataSet>();

    public void addDataSet(IlvDataSet dataSet) {
        dataSets.add(dataSet);
    }

    /**
     * Replaces the data set at the index (appends at the end).
     */
    public void setDataSet(int index, IlvDataSet dataSet) {
        if (index == dataSets.size()) {
            dataSets.add(dataSet);
        } else {
            dataSets.set(index, dataSet);
        }
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public IlvDataSet getDataSet(int index) {
        return dataSets.get(index);
    }

    public IlvDataSet[] getDataSets() {
        return dataSets.toArray(new IlvDataSet[dataSets.size()]);
    }

    public Iterator<IlvDataSet> getDataSetIterator() {
        return dataSets.iterator();
    }
}
