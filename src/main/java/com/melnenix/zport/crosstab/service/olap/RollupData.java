package com.melnenix.zport.crosstab.service.olap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents result of a rollup query. The constructor takes fact records and
 * map which contains metadata knowledge like column name to index mapping.
 *
 */
public class RollupData {
    private Map<String, Integer> columnNameMap;
    private List<List<Object>> factRecords;

    public RollupData(Map<String, Integer> columnNameMap, List<List<Object>> factRecords) {
        this.columnNameMap = columnNameMap;
        this.factRecords = factRecords;
    }

    public Iterator<List<Object>> getIterator() {
        return factRecords.iterator();
    }

    public int getColumnIndex(String colName) {
        // Throws NullPointerException when the column is unknown, because the null Integer is
        // unboxed.
        return columnNameMap.get(colName);
    }
}
