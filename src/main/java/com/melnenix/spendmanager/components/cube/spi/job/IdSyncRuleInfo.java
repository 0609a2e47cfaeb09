/*
 * Holds, for one dimension name, two independent flags saying which id-sync rules apply: parent-id
 * sync for the dimension and legacy-id sync for facts.
 */
package com.melnenix.spendmanager.components.cube.spi.job;

/**
 * POJO to associate idsync rules enabled for a dimension
 */
public class IdSyncRuleInfo {

	private String dimensionName;
	
	private boolean ruleEnabledForDimParentIdSync;
	
	private boolean ruleEnabledForFactLegacyIdSync;

	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	public boolean isRuleEnabledForDimParentIdSync() {
		return ruleEnabledForDimParentIdSync;
	}

	public void setRuleEnabledForDimParentIdSync(
			boolean ruleEnabledForDimParentIdSync) {
		this.ruleEnabledForDimParentIdSync = ruleEnabledForDimParentIdSync;
	}

	public boolean isRuleEnabledForFactLegacyIdSync() {
		return ruleEnabledForFactLegacyIdSync;
	}

	public void setRuleEnabledForFactLegacyIdSync(
			boolean ruleEnabledForFactLegacyIdSync) {
		this.ruleEnabledForFactLegacyIdSync = ruleEnabledForFactLegacyIdSync;
	}
	
	/**
	 * A dimension counts as selected when either flag is set; a new instance, with both flags at
	 * their default false, is not selected.
	 */
	public boolean isDimensionSelected(){
		return ruleEnabledForDimParentIdSync || ruleEnabledForFactLegacyIdSync;
	}
	
}
