/*
 * Holds one VSM id and the dimension id it applies to, the two values bound by
 * UpdateVSMMappedDimension.batchUpdate.
 */
package com.melnenix.spendmanager.components.publishing;

public class VSMMappingData {
	private Integer dimensionId;
	private String vsmId;
	public Integer getDimensionId() {
		return dimensionId;
	}
	public void setDimensionId(Integer dimensionId) {
		this.dimensionId = dimensionId;
	}
	public String getVsmId() {
		return vsmId;
	}
	public void setVsmId(String vsmId) {
		this.vsmId = vsmId;
	}
}
