package com.melnenix.spendmanager.components.cube.spi.io.readers.paging;

import com.melnenix.spendmanager.components.cube.spi.io.filters.FieldFilter;
import com.melnenix.spendmanager.components.cube.spi.io.filters.RecordFilter;

/**
 * Aggregation of input parameters for a paged call to {@link PagingDataReader#read(SinglePageContext)}
 * method
 */
public class SinglePageContext {

    /**
     * The {@link Node} to load the child nodes of
     */
    private Integer contextNodeId;

    /**
     * The starting position of the page to fetch
     */
    private Integer startPos;

    /**
     * The ending position of the page to fetch
     */
    private Integer endPos;

    /**
     * Optional restriction to filter the child nodes to be loaded
     */
    private RecordFilter recordFilter;

    /**
     * Optional restriction to filter out data elements of each node
     */
    private FieldFilter fieldFilter;

}
