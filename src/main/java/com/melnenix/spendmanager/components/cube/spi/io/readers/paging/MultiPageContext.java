package com.melnenix.spendmanager.components.cube.spi.io.readers.paging;

import com.melnenix.spendmanager.components.cube.spi.io.filters.FieldFilter;
import com.melnenix.spendmanager.components.cube.spi.io.filters.RecordFilter;

import java.util.List;

/**
 * Aggregation of input parameters for paged calls to
 * {@link PagingDataReader#readMultiplePages(MultiPageContext)}
 */
public class MultiPageContext {

    /**
     * Aggregation of input parameters for a paged call to
     * {@link PagingDataReader#read(SinglePageContext)}
     * method
     */
    private List<SinglePageContext> pageContexts;

    /**
     * Optional restriction to be applied to all pages being loaded
     */
    private RecordFilter recordFilter;
    /**
     * Optional restriction to filter out data elements of {@link Node}s during load
     */
    private FieldFilter fieldFilter;
    /**
     * Optional restriction to set maximal number of {@link Record}s to be loaded
     * for all given pages (for the cumulative number of the loaded {@link Record}s
     * for all pages)
     */
    private Integer maxRecords;
}
