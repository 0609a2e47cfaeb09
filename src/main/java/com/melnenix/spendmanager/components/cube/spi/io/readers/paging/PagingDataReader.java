/*
 * Declares the paged reading contract: single-page calls take a SinglePageContext, multi-page
 * calls take a MultiPageContext and return maps keyed by Integer, and implementations supply all
 * the behaviour.
 */
package com.melnenix.spendmanager.components.cube.spi.io.readers.paging;

import com.melnenix.spendmanager.components.cube.spi.io.readers.DataReader;

import java.util.Map;

/**
 * The API that provides access to data using pagination
 */
public interface PagingDataReader extends DataReader {

    public Map<Integer, Integer> getMultiplePageSize(MultiPageContext cxt);

    public Map<Integer, Page> readMultiplePages(MultiPageContext cxt);

    public Integer findPositionInPage(SinglePageContext pageContext, Integer recNodeId);

    public Integer getSize(SinglePageContext cxt);

    public Page read(SinglePageContext cxt);

}
