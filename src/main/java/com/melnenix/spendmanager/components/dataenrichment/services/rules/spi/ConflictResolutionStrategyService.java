package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import java.util.List;

import javax.sql.DataSource;

/**
 * This provides an interface that can be used to deal with the persistence of
 * Conflict Resolution strategies.
 */
public interface ConflictResolutionStrategyService {

	/**
	 * Two initialisation paths are offered, one from a configuration file path and one from a
	 * DataSource.
	 */
	void init(String configFilePath);

	void init(DataSource dataSource);

	void createConflictResolutionStrategy(ConflictResolutionInfo crsInfo);

	/**
	 * The method name is spelt this way in the contract, so implementations and callers must use
	 * the same spelling.
	 */
	void deleteConflicResolutionStategy(String name);

	ConflictResolutionInfo getConflictResolutionStrategy(String strategyName);

	List<ConflictResolutionInfo> getAllConflictResolutionStrategies();
}
