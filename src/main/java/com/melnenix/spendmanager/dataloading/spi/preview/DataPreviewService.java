package com.melnenix.spendmanager.dataloading.spi.preview;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.SourceDataset;
import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import java.util.List;

/**
 * DataPreviewService interface
 */
public interface DataPreviewService {
	/**
	 * Preview the data in datasource
	 * @param datasource
	 * @return list of records
	 */
	List<Record> previewData(SourceDataset datasource);
}
