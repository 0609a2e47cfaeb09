package com.melnenix.spendmanager.components.dataenrichment.services.review.close;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.TreeMergingFailedException;

import javax.sql.DataSource;

/**
 * One call merges every matched path of a single dimension, and callers pass all settings through
 * the parameter object.
 */
public interface DimensionTreeMergeInterface{

	
	
/**
 * Merges the tree for given dimension.
	 * @param treeMergeParamVO
	 * @param dataSource
	 * @throws TreeMergingFailedException
	 */
	public void mergeDimentionTree(TreeMergeParameterVO treeMergeParamVO, DataSource dataSource) throws TreeMergingFailedException;

	
}
