package com.melnenix.vsm.sync.dto;

import java.io.Serializable;

/**
 * A category of a dataset as the data synchronisation exchanges it with the supplier master (VSM).
 */
public class CategoryDTO implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/** datasetId_nodeId (e.g. "12_345"): the category's node in the dataset's category dimension */
	private String dataSourceAppId;
	/** the category's id in VSM */
	private String vsmId;
	private String name;

	public String getDataSourceAppId() {
		return dataSourceAppId;
	}

	public String getVsmId() {
		return vsmId;
	}

	public String getName() {
		return name;
	}
}
