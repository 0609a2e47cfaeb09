package com.melnenix.spendmanager.components.cube.spi.io;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.SourceDataset;
import com.melnenix.spendmanager.components.cube.spi.io.readers.paging.PagingDataReader;
import com.melnenix.spendmanager.components.cube.spi.io.readers.stream.StreamingDataReader;

/** 
 * A factory for providing access to reading services which
 * can read data from sources defined by SourceDataset.
 */
public interface CubeDataService {
	
	/**
	 * @param dataset datasource specification
	 * @return A stream-like reader
	 */
	StreamingDataReader getStreamingDataReader(SourceDataset dataset);
	
	/**
	 * @param dataset datasource specification
	 * @return A reader which supports paging
	 */
	PagingDataReader getPagingDataReader(SourceDataset dataset);
}
