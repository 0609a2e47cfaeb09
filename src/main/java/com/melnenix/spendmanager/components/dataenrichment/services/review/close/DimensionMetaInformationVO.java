/*
 * Holds the settings for one dimension as plain strings: its name, the column names of its main
 * table, and an aux table with its columns and a spend roll-up table name. It also carries a match
 * DAO and a dimension DAO. Every setter stores its value as given, and every getter returns null
 * until the matching setter runs. DimensionSearchService reads three of these values in its
 * constructor: the dimension name, the name column name and the legacy id column name. It throws
 * IllegalArgumentException if it is given no instance at all.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review.close;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;

public class DimensionMetaInformationVO {
	/**
	 * DimensionSearchService uses this as its temporary index folder prefix. A null value or one
	 * shorter than three characters falls back to "Dimension", so "GL" yields "Dimension".
	 */
	private String dimensionName;
	/**
	 * Copied into DimensionSearchService as its target search column name when that service is
	 * constructed.
	 */
	private String nameColumnName;
	/**
	 * For DimensionSearchService this acts only as a switch. Null or empty leaves legacy_id out of
	 * indexed documents and out of node lookups, and any other value turns it on.
	 */
	private String legacyIdColumnName;		
	private String legacyParentIdColumnName;		
	private String systemIdColumnName;
	private String parentSystemIDColumnName;
	private String kbTypeColumnName;
	private String kbVersionColumnName;
	private String kbInstanceIdColumnName;
	private String kbConceptIdColumnName;
	private String scoreColumnName;	
	private String placementTypeColumnName;
	
	/**
	 * This aux-table group and spendRollUpTableName are set and read only through their accessors
	 * here, and nothing checks them.
	 */
	private String auxTableName;
	private String spendRollUpTableName; 	
	private String auxTableMatchIdColumnName;
	private String auxTableScoreColumnName;
	private String auxTableDimensionIdColumnName;
	private String auxTableNameColumnName;
	
	/**
	 * Both DAO fields are package-private, so classes in this package can reach them without the
	 * accessors. DimensionSearchService takes its match DAO as a separate constructor argument
	 * rather than reading this field.
	 */
	DimensionAuxDaoInterface matchDao;	
	DimensionDaoInterface dimensionDao;
	public DimensionDaoInterface getDimensionDao() {
		return dimensionDao;
	}
	public void setDimensionDao(DimensionDaoInterface dimensionDao) {
		this.dimensionDao = dimensionDao;
	}
	public DimensionAuxDaoInterface getMatchDao() {
		return matchDao;
	}
	public void setMatchDao(DimensionAuxDaoInterface matchDao) {
		this.matchDao = matchDao;
	}
	public String getSpendRollUpTableName() {
		return spendRollUpTableName;
	}
	public void setSpendRollUpTableName(String spendRollUpTableName) {
		this.spendRollUpTableName = spendRollUpTableName;
	}
	public String getAuxTableName() {
		return auxTableName;
	}
	public void setAuxTableName(String auxTableName) {
		this.auxTableName = auxTableName;
	}
	public String getDimensionName() {
		return dimensionName;
	}
	/**
	 * No trimming or checks here. An empty or short name reaches DimensionSearchService as is, and
	 * it applies the "Dimension" fallback there.
	 */
	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}	
	public String getLegacyIdColumnName() {
		return legacyIdColumnName;
	}
	/**
	 * Setting an empty string here has the same effect in DimensionSearchService as leaving the
	 * value null.
	 */
	public void setLegacyIdColumnName(String legacyIdColumnName) {
		this.legacyIdColumnName = legacyIdColumnName;
	}
	public String getLegacyParentIdColumnName() {
		return legacyParentIdColumnName;
	}
	public void setLegacyParentIdColumnName(String legacyParentIdColumnName) {
		this.legacyParentIdColumnName = legacyParentIdColumnName;
	}
	public String getNameColumnName() {
		return nameColumnName;
	}
	public void setNameColumnName(String nameColumnName) {
		this.nameColumnName = nameColumnName;
	}
	public String getParentSystemIDColumnName() {
		return parentSystemIDColumnName;
	}
	public void setParentSystemIDColumnName(String parentSystemIDColumnName) {
		this.parentSystemIDColumnName = parentSystemIDColumnName;
	}
	public String getSystemIdColumnName() {
		return systemIdColumnName;
	}
	public void setSystemIdColumnName(String systemIdColumnName) {
		this.systemIdColumnName = systemIdColumnName;
	}	
	public String getKbConceptIdColumnName() {
		return kbConceptIdColumnName;
	}
	public void setKbConceptIdColumnName(String kbConceptIdColumnName) {
		this.kbConceptIdColumnName = kbConceptIdColumnName;
	}
	public String getKbInstanceIdColumnName() {
		return kbInstanceIdColumnName;
	}
	public void setKbInstanceIdColumnName(String kbInstanceIdColumnName) {
		this.kbInstanceIdColumnName = kbInstanceIdColumnName;
	}
	public String getKbTypeColumnName() {
		return kbTypeColumnName;
	}
	public void setKbTypeColumnName(String kbTypeColumnName) {
		this.kbTypeColumnName = kbTypeColumnName;
	}
	public String getKbVersionColumnName() {
		return kbVersionColumnName;
	}
	public void setKbVersionColumnName(String kbVersionColumnName) {
		this.kbVersionColumnName = kbVersionColumnName;
	}	
	public String getAuxTableMatchIdColumnName() {
		return auxTableMatchIdColumnName;
	}
	public void setAuxTableMatchIdColumnName(String auxTableMatchIdColumnName) {
		this.auxTableMatchIdColumnName = auxTableMatchIdColumnName;
	}
	public String getAuxTableScoreColumnName() {
		return auxTableScoreColumnName;
	}
	public void setAuxTableScoreColumnName(String auxTableScoreColumnName) {
		this.auxTableScoreColumnName = auxTableScoreColumnName;
	}
	public String getAuxTableDimensionIdColumnName() {
		return auxTableDimensionIdColumnName;
	}
	public void setAuxTableDimensionIdColumnName(
			String auxTableDimensionIdColumnName) {
		this.auxTableDimensionIdColumnName = auxTableDimensionIdColumnName;
	}
	public String getScoreColumnName() {
		return scoreColumnName;
	}
	public void setScoreColumnName(String scoreColumnName) {
		this.scoreColumnName = scoreColumnName;
	}
	public String getPlacementTypeColumnName() {
		return placementTypeColumnName;
	}
	public void setPlacementTypeColumnName(String placementTypeColumnName) {
		this.placementTypeColumnName = placementTypeColumnName;
	}
	public String getAuxTableNameColumnName() {
		return auxTableNameColumnName;
	}
	public void setAuxTableNameColumnName(String auxTableNameColumnName) {
		this.auxTableNameColumnName = auxTableNameColumnName;
	}
	
	
}
