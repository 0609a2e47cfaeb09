package com.melnenix.spendmanager.dataloading.spi.preview;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.SourceDataset;

/**
 * DataPreviewService provider
 */
public class DataPreviewServiceProvider {
	/**
	 * Constructor 
	 */
	private DataPreviewServiceProvider() {
		// do nothing
	}
	
	/**
	 * get a DataPreviewService specific to specific type
	 * @param datasourceType
	 * @return datasourcePreviewService
	 */
	public static DataPreviewService getDataPreviewService(Class<? extends SourceDataset> datasourceType)  {
		// Only DataFile is supported; any other type, including a subclass of DataFile, ends in
		// the exception below.
		if (DataFile.class.equals(datasourceType) ) {
			// TODO: get implementation class name from configuration, so it's not hard coded
			String servicePath = "com.melnenix.spendmanager.dataloading.preview.DataFileDataPreviewService";
			Object service = null;
			try {
				// Unlike the job executor provider, a load failure here throws instead of
				// returning null.
				service = Class.forName(servicePath).newInstance();
			} catch (Exception e) {
				String msg = "Cannot load service '" + servicePath + "': ";
				throw new RuntimeException(msg, e);
			}
			return (DataPreviewService) service;
		}
		
		// A null datasourceType reaches this line and fails with a NullPointerException from
		// getName.
		throw new RuntimeException("Unsupported datasource type: '" + datasourceType.getName() + "'" );
	}
}
