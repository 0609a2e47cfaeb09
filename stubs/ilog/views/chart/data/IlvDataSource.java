// Stand-in for ilog.views.chart.data.IlvDataSource of the JViews Charts library, which no registry
// serves: the data sets a chart or renderer draws.
package ilog.views.chart.data;

import java.util.Iterator;

public interface IlvDataSource {

    IlvDataSet[] getDataSets();

    Iterator<IlvDataSet> getDataSetIterator();
}
