package com.melnenix.spendmanager.components.dataenrichment.services.review.close;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;

/**
 * This TreeMergeParameter contains all the parameter required to perform this operations.
 */
public class TreeMergeParameterVO {
	
	DimensionMetaInformationVO dimensionMetaInfo ;

	/**
	 * When true, each matched path ends with an instance token that is removed before any category
	 * is created.
	 */
	boolean isInstanceMatch;

	/**
	 * When false, only the leaf category of each path is created, directly under the root.
	 */
	boolean isFullTreePathEnabled; 
	
	String kbType;
	
	/**
	 * Match info is updated at commit only when both kbType and kbVersion are non-null.
	 */
	String kbVersion; 
	
	/**
	 * Passed unchanged to the dimension DAO at commit to place the matched instances.
	 */
	Integer placementType;
	
	/**
	 * The aux DAO supplies the matches and hierarchy paths, and its index is created and dropped
	 * during commit.
	 */
	DimensionAuxDaoInterface matchDao;
	
	DimensionDaoInterface dimensionDao;
	
	
	/**
	 * @return Returns the dimensionDao.
	 */
	public DimensionDaoInterface getDimensionDao() {
		return dimensionDao;
	}

	
	/**
	 * @param dimensionDao The dimensionDao to set.
	 */
	public void setDimensionDao(DimensionDaoInterface dimensionDao) {
		this.dimensionDao = dimensionDao;
	}

	/**
	 * @return Returns the placementType.
	 */
	public Integer getPlacementType() {
		return placementType;
	}
	
	/**
	 * @param placementType The placementType to set.
	 */
	public void setPlacementType(Integer placementType) {
		this.placementType = placementType;
	}
	

	/**
	 * @return Returns the dimensionMetaInfo.
	 */
	public DimensionMetaInformationVO getDimensionMetaInfo() {
		return dimensionMetaInfo;
	}
	/**
	 * @param dimensionMetaInfo The dimensionMetaInfo to set.
	 */
	public void setDimensionMetaInfo(DimensionMetaInformationVO dimensionMetaInfo) {
		this.dimensionMetaInfo = dimensionMetaInfo;
	}
	/**
	 * @return Returns the isFullTreePathEnabled.
	 */
	public boolean isFullTreePathEnabled() {
		return isFullTreePathEnabled;
	}
	/**
	 * @param isFullTreePathEnabled The isFullTreePathEnabled to set.
	 */
	public void setFullTreePathEnabled(boolean isFullTreePathEnabled) {
		this.isFullTreePathEnabled = isFullTreePathEnabled;
	}
	/**
	 * @return Returns the isInstanceMatch.
	 */
	public boolean isInstanceMatch() {
		return isInstanceMatch;
	}
	/**
	 * @param isInstanceMatch The isInstanceMatch to set.
	 */
	public void setInstanceMatch(boolean isInstanceMatch) {
		this.isInstanceMatch = isInstanceMatch;
	}
	
	/**
	 * @return Returns the kbType.
	 */
	public String getKbType() {
		return kbType;
	}
	/**
	 * @param kbType The kbType to set.
	 */
	public void setKbType(String kbType) {
		this.kbType = kbType;
	}
	/**
	 * @return Returns the kbVersion.
	 */
	public String getKbVersion() {
		return kbVersion;
	}
	/**
	 * @param kbVersion The kbVersion to set.
	 */
	public void setKbVersion(String kbVersion) {
		this.kbVersion = kbVersion;
	}

	/**
	 * @return Returns the matchDao.
	 */
	public DimensionAuxDaoInterface getMatchDao() {
		return matchDao;
	}

	
	/**
	 * @param matchDao The matchDao to set.
	 */
	public void setMatchDao(DimensionAuxDaoInterface matchDao) {
		this.matchDao = matchDao;
	}
	

}
