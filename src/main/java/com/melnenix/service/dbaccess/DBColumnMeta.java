package com.melnenix.service.dbaccess;

import java.util.List;

/**
 * Encapsulates the resulting Column info.
 */
public class DBColumnMeta {

	/**
	 * Raw lists; the getter comments name the element types.
	 */
	private List columnInfo;
	private List rowData;
	
	/** 
	 *  returns a List of ColumnInfo
	 */
	public List getColumnInfo() {
		return this.columnInfo;
	}
	
	public void setColumnInfo(List columnInfo){
		this.columnInfo = columnInfo;
	}

	/** 
	 *  returns a List of Object[]
	 */
	public List getRowData() {
		return this.rowData;
	}

	public void setRowData(List rowData){
		this.rowData = rowData;
	}
	

}
