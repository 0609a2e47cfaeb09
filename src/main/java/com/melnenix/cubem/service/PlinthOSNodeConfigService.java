package com.melnenix.cubem.service;

import com.dorsavik.cubem.model.PlinthOSNodeConfig;

import java.util.List;

/**
 * Storage of the PlinthOS node configurations.
 */
public interface PlinthOSNodeConfigService {

	/**
	 * Returns null when no node has this id.
	 */
	public PlinthOSNodeConfig getPlinthOSNodeConfigById(String id);

	public void save(PlinthOSNodeConfig plinthOSNodeConfig);

	/**
	 * To change a node's id, use replace instead, so that the removal and the new save share one
	 * transaction.
	 */
	public void remove(PlinthOSNodeConfig plinthOSNodeConfig);

	/**
	 * Removes the old node and stores the new one in one transaction (used when a node's id
	 * changes).
	 */
	public void replace(PlinthOSNodeConfig plinthOSNodeConfigOld, PlinthOSNodeConfig plinthOSNodeConfigNew);

	public List<PlinthOSNodeConfig> list();

}
