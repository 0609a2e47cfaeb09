/*
 * Derives key column names by suffixing an entity name, and strips the suffix to reverse it.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

public class SysIdFieldNameBuilder {

	public String nameToSysId(String name) {
		return name + "_sys_id";
	}	
	
	public String sysIdToName(String sysId) {
		return sysId.replace("_sys_id", "");
	}	
	
	public String nameToParentSysId(String name) {
		return name + "_parent_sys_id";
	}	
}
