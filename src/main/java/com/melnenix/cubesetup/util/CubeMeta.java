/*
 * Pairs a database schema name with a cube meta id, both readable and replaceable through getters
 * and setters.
 */
package com.melnenix.cubesetup.util;

//This class holds the database schema name and cube_meta_id
public class CubeMeta {
	
	/**
	 * The empty defaults are always overwritten by the constructor, which stores whatever it is
	 * given, including null.
	 */
	private String dbSchemaName ="";
	private String cubeMetaId = "";
	public String getCubeMetaId() {
		return cubeMetaId;
	}
	public void setCubeMetaId(String cubeMetaId) {
		this.cubeMetaId = cubeMetaId;
	}

	
	public String getDbSchemaName() {
		return dbSchemaName;
	}
	public void setDbSchemaName(String dbSchemaName) {
		this.dbSchemaName = dbSchemaName;
	}
	
	public CubeMeta(String dbSchemaName, String cubeMetaId){
		this.dbSchemaName = dbSchemaName;
		this.cubeMetaId = cubeMetaId;
	}
}
