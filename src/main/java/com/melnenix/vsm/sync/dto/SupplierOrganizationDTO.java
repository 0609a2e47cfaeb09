package com.melnenix.vsm.sync.dto;

import java.io.Serializable;

/**
 * A supplier of a dataset as the data synchronisation exchanges it with the supplier master (VSM).
 */
public class SupplierOrganizationDTO implements Serializable {

	/**
	 * Fixed so serialized instances stay readable; changing it makes earlier serialized forms fail
	 * to deserialize into this class.
	 */
	private static final long serialVersionUID = 1L;

	/** datasetId_nodeId (e.g. "12_345"): the supplier's node in the dataset's supplier dimension */
	private String dataSourceAppId;
	/** the supplier's id in VSM */
	private String vsmId;
	/** the supplier's name */
	private String companyName;

	public String getDataSourceAppId() {
		return dataSourceAppId;
	}

	/**
	 * No format check is done here; the value must follow the datasetId_nodeId form.
	 */
	public void setDataSourceAppId(String dataSourceAppId) {
		this.dataSourceAppId = dataSourceAppId;
	}

	public String getVsmId() {
		return vsmId;
	}

	public void setVsmId(String vsmId) {
		this.vsmId = vsmId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
