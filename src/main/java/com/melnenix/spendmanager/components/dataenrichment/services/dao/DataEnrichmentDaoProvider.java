package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;

import org.apache.log4j.Logger;

/**
 * 
 * Provides a single point access to the Dao obejcts.
 */
public class DataEnrichmentDaoProvider {
	
	/**
	 * Used only to report reflective instantiation failures.
	 */
	private static final Logger log = Logger.getLogger(DataEnrichmentDaoProvider.class);
	
	/**
	 * Provides an instance of ClusterDaoImpl.
	 *
	 * @return ClusterDaoImpl
	 */
	public static ClusterDao getClusterDaoImpl() {
		// The implementation is named by string, so renaming or moving the class breaks this only
		// at run time, never at compile time.
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.dao.ClusterDaoImpl";
		return (ClusterDao) getProvider(providerPath);
	}

	/**
	 * Provides an instance of SdmRulesDao.
	 *
	 * @return SdmRulesDao
	 */
	public static RuleDao getRuleDaoImpl() {
		// This returns a new SdmRulesDao instance on every call, as do all getters here.
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm.SdmRulesDao";
		return (RuleDao) getProvider(providerPath);
	}
	
	/**
	 * Provides an instance of RollupInformationDaoImpl.
	 *
	 * @return RollupInformationDaoImpl
	 */
	public static RollupInformationDao getRollupInformationDaoImpl() {
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.dao.RollupInformationDaoImpl";
		return (RollupInformationDao) getProvider(providerPath);
	}
	
	/**
	 * Provides an instance of SdmFactsDao.
	 *
	 * @return SdmFactsDao
	 */
	public static FactDao getFactDaoImpl() {
		// The returned object must implement FactDao, or the cast throws ClassCastException.
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm.SdmFactsDao";
		return (FactDao) getProvider(providerPath);
	}
	
	/**
	 * Provides an instance of PaginatedListDaoImpl.
	 *
	 * @return PaginatedListDaoImpl
	 */
	public static PaginatedListDao getPaginatedListDaoImpl() {
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.dao.PaginatedListDaoImpl";
		return (PaginatedListDao) getProvider(providerPath);
	}
	
	/**
	 * Provides an instance of DimensionTableDao
	 *
	 * @return DimensionTableDao
	 */
	public static DimensionDaoInterface getDimensionDaoImpl() {
		// This class lives in a different package from the other implementations.
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTableDao";
		return (DimensionDaoInterface) getProvider(providerPath);
	}
	
	/**
	 * Provides an instance of DimensionMatchDaoImpl.
	 *
	 * @return DimensionMatchDaoImpl
	 */
	public static DimensionAuxDaoInterface getDimensionMatchDaoImpl() {
		// Both this getter and the knowledge base getter return the same interface type, backed by
		// different classes.
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionMatchDaoImpl";
		return (DimensionAuxDaoInterface) getProvider(providerPath);
	}
	
	/**
	 * Provides an instance of KnowledgeBaseMatchDaoImpl.
	 *
	 * @return KnowledgeBaseMatchDaoImpl
	 */
	public static DimensionAuxDaoInterface getKnowledgeBaseMatchDaoImpl() {
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.dao.KnowledgeBaseMatchDaoImpl";
		return (DimensionAuxDaoInterface) getProvider(providerPath);
	}

	/**
	 * Provides an instance of TransactionMatchDaoImpl.
	 *
	 * @return TransactionMatchDaoImpl
	 */
	public static TransactionMatchDao getTransactionMatchDaoImpl() {
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.dao.TransactionMatchDaoImpl";
		return (TransactionMatchDao) getProvider(providerPath);
	}
	
	
	/**
	 * Provides an instance of GroupedTransactionDaoImpl.
	 *
	 * @return GroupedTransactionDaoImpl
	 */
	public static GroupedTransactionDao getGroupedTransactionDaoImpl() {
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.dao.GroupedTransactionDaoImpl";
		return (GroupedTransactionDao) getProvider(providerPath);
	}
	
	
	/**
	 * Each call creates a fresh instance through the public no-arg constructor. On failure the
	 * error is logged and null is returned, and the callers' casts pass null through, so a missing
	 * class shows up later as NullPointerException.
	 */
	private static Object getProvider(String providerPath) {
		Object provider = null;
		try {
			// Exceptions thrown by the constructor itself are not among those caught here and
			// propagate to the caller.
			provider = Class.forName(providerPath).newInstance();
		} catch (ClassNotFoundException cne) {
			log.error("Dao Provider can not instantiate the implementation Object.", cne);
		} catch (InstantiationException ie) {
			log.error("Dao Provider can not instantiate the implementation Object.", ie);
		} catch (IllegalAccessException iae) {
			log.error("Dao Provider can not instantiate the implementation Object.", iae);
		}
		return provider;
	}

}
