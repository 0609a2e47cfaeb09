/*
 * Holds optional SQL text and an error message for each of four load points: after load, after the
 * integrity check, after measure load and after dimension load. It also keeps an Integer id. Apart
 * from accessors, its only logic is customSqlExists, which reports whether any of these eight
 * strings is set.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CustomSql;

public class CustomSqlImpl implements CustomSql {

	/**
	 * An Integer, so it can stay null; customSqlExists ignores it.
	 */
	private Integer id;
	private String afterLoadSqlQueries;
	private String afterLoadSqlErrorMsg;
	private String afterIntegrityChkSqlQueries;
	private String afterIntegrityChkSqlErrorMsg;
	private String afterMeasureLoadSqlQueries;
	private String afterMeasureLoadErrorMsg;
	private String afterDimensionLoadSqlQueries;
	private String afterDimensionLoadErrorMsg;
	
	public String getAfterDimensionLoadErrorMsg() {
		return afterDimensionLoadErrorMsg;
	}
	public void setAfterDimensionLoadErrorMsg(String afterDimensionLoadErrorMsg) {
		this.afterDimensionLoadErrorMsg = afterDimensionLoadErrorMsg;
	}
	public String getAfterDimensionLoadSqlQueries() {
		return afterDimensionLoadSqlQueries;
	}
	public void setAfterDimensionLoadSqlQueries(String afterDimensionLoadSqlQueries) {
		this.afterDimensionLoadSqlQueries = afterDimensionLoadSqlQueries;
	}
	public String getAfterIntegrityChkSqlErrorMsg() {
		return afterIntegrityChkSqlErrorMsg;
	}
	public void setAfterIntegrityChkSqlErrorMsg(String afterIntegrityChkSqlErrorMsg) {
		this.afterIntegrityChkSqlErrorMsg = afterIntegrityChkSqlErrorMsg;
	}
	public String getAfterIntegrityChkSqlQueries() {
		return afterIntegrityChkSqlQueries;
	}
	public void setAfterIntegrityChkSqlQueries(String afterIntegrityChkSqlQueries) {
		this.afterIntegrityChkSqlQueries = afterIntegrityChkSqlQueries;
	}
	public String getAfterLoadSqlErrorMsg() {
		return afterLoadSqlErrorMsg;
	}
	public void setAfterLoadSqlErrorMsg(String afterLoadSqlErrorMsg) {
		this.afterLoadSqlErrorMsg = afterLoadSqlErrorMsg;
	}
	public String getAfterLoadSqlQueries() {
		return afterLoadSqlQueries;
	}
	public void setAfterLoadSqlQueries(String afterLoadSqlQueries) {
		this.afterLoadSqlQueries = afterLoadSqlQueries;
	}
	public String getAfterMeasureLoadErrorMsg() {
		return afterMeasureLoadErrorMsg;
	}
	public void setAfterMeasureLoadErrorMsg(String afterMeasureLoadErrorMsg) {
		this.afterMeasureLoadErrorMsg = afterMeasureLoadErrorMsg;
	}
	public String getAfterMeasureLoadSqlQueries() {
		return afterMeasureLoadSqlQueries;
	}
	public void setAfterMeasureLoadSqlQueries(String afterMeasureLoadSqlQueries) {
		this.afterMeasureLoadSqlQueries = afterMeasureLoadSqlQueries;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	
	/**
	 * Returns true when at least one of the eight query or message strings is non-null. An empty
	 * string counts as set, so a stage with "" as its query still makes this true. With only the
	 * id set, or with every string null, the result is false.
	 */
	public boolean  customSqlExists() {
		boolean sqlExists=false;
		if(this.getAfterLoadSqlQueries()!=null || this.getAfterLoadSqlErrorMsg()!=null || this.getAfterIntegrityChkSqlQueries()!=null ||this.getAfterIntegrityChkSqlErrorMsg()!=null || this.getAfterMeasureLoadSqlQueries()!=null ||this.getAfterDimensionLoadSqlQueries()!=null || this.getAfterDimensionLoadErrorMsg()!=null || this.getAfterMeasureLoadErrorMsg()!=null ){
			sqlExists=true;
		}
		
		return sqlExists;

	}
	
	

}
