/*
 * Checks a list of dimension names for case-insensitive duplicates and for clashes with the
 * entries of `reservedTableNames`. It stops at the first problem and records a message for
 * `getErrorMessage`.
 */
package com.melnenix.spendmanager.components.cube.validation;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DimensionNameValidator {
	
	private String errorMessage;
	private List<String> dimNames;
	 
	public DimensionNameValidator(List<String> dimNames) {
		this.dimNames = dimNames;
	}
	
	public boolean validate() {
		
		Set dimensionNamesSet = new TreeSet();
		
		for(String dimensionName: dimNames){
			
			// Names are lowercased before they are added, so `Region` and `region` count as
			// duplicates. `add` returns false on a repeat, which ends validation at the first
			// clash.
			if(! dimensionNamesSet.add(dimensionName.toLowerCase())){
				errorMessage = "There are duplicate dimensions with the same name:"+ dimensionName;
				return false;
			}
		}
		
		
		for(int j =0; j< reservedTableNames.length; j++){
			
			String reservedTableName = reservedTableNames[j];
			// Reserved names are lowercased too, so the comparison ignores case on both sides.
			if(dimensionNamesSet.contains(reservedTableName.toLowerCase())){
				errorMessage = "Dimension name cannot be same as reserved table name:"+ reservedTableName;
				return false;
			}		
		}
	
		return true;
	}
	private String[] reservedTableNames = {};
	
	public String getErrorMessage() {
		return errorMessage;
	}

}
