package com.melnenix.spendmanager.components.cube.spi.io.readers.paging;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import java.util.List;

/**
 * A piece of data in a data source that contains a set of {@link Node}s
 * and some paging metadata
 */
public class Page {
    /**
     * The node whose child nodes are contained in this page
     */
    private Integer contextNodeId;
    /**
     * The actual records being provided by such page
     */
    private List<Record> loadedRecords;
    /**
     * Starting position number of this page in the underlying data source
     */
    private int startPos;
    /**
     * Ending position number of this page in the underlying data source
     */
    private int endPos;
    /**
     * The total number of {@link Record Records} in the data source
     */
    private Integer allRecordCount;
}
