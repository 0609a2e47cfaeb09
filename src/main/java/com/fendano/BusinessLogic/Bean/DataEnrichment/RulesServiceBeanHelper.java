/*
 * Carries out the rule operations RulesServiceBean delegates, for one customer at a time. Reads
 * (listing, searching and rules to apply) go through a RulesDBHelper held in a field and can fail
 * with Spring's DataAccessException. Writes (status updates, source inactivation and restore, bulk
 * inactivation) fetch a RuleDao from DataEnrichmentDaoProvider, init it with the customer id as
 * text and make one call, which can fail with DaoFailedException. Either failure is logged and
 * rethrown as EPASSApplicationException with the original exception as its cause.
 */
package com.fendano.BusinessLogic.Bean.DataEnrichment;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.RulesDBHelper;
import com.fendano.Struct.RulesInfoStruct;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ApplyRulesStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SearchRulesQuery;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;

public class RulesServiceBeanHelper {
	
	private static final Logger	log	= Logger.getLogger(RulesServiceBeanHelper.class);
	
	/**
	 * Created once per helper and reused by getRules, searchRules and getRulesToApply.
	 */
	private RulesDBHelper rulesDBHelper = new RulesDBHelper();
	
	public RulesInfoStruct[] getRules(SessionService service, int gridID, int customerID) throws EPASSApplicationException, RemoteException {
		
		log.debug("In getRules method ... start");
		
		try {
			// The customer id is passed as text, so customer 42 is queried as "42", and the array
			// is returned as RulesDBHelper gives it.
			return rulesDBHelper.getDataFromRuleInfoTable(gridID, customerID+"");
		} catch (DataAccessException dataAccessException) {
			log.error("Failed to get connection", dataAccessException);
			throw new EPASSApplicationException("Failed to get connection", null, dataAccessException);
		}
	}

	public void restoreRules(SessionService service, int[] ruleIDs, int customerID) throws EPASSApplicationException, RemoteException {
		
		log.debug("In restoreRules method ... start");
		
		try {
			RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
			ruleDao.init(customerID+"");
			// Status "1" is written for every id in the array; deleteRules uses the same DAO call
			// with "0".
			ruleDao.updateRuleStatus(ruleIDs, "1");
		} catch (DaoFailedException sqlException) {
			log.error("Failed to get connection", sqlException);
			throw new EPASSApplicationException("Failed to get connection", null, sqlException);
		}
	}

	public void deleteRules(SessionService service, int[] ruleIDs, int customerID) throws RemoteException, EPASSApplicationException {
		log.debug("In deleteRules method ... start");
		
		try {
			RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
			ruleDao.init(customerID+"");
			// Same update as restoreRules but with status "0"; the DAO is fetched and initialised
			// again for this call rather than kept between calls.
			ruleDao.updateRuleStatus(ruleIDs, "0");
		} catch (DaoFailedException sqlException) {
			log.error("Failed to get connection", sqlException);
			throw new EPASSApplicationException("Failed to get connection", null, sqlException);
		}
	}

	public RulesInfoStruct[] searchRules(SessionService service, SearchRulesQuery searchQuery, int customerID) throws RemoteException, EPASSApplicationException {
		
		log.debug("In deleteRules method ... start");
		
		try {
			// The whole SearchRulesQuery is handed to RulesDBHelper together with the customer id
			// as text, and only DataAccessException is translated here.
			return rulesDBHelper.searchDataFromRuleInfoTable(searchQuery, customerID+"");
		} catch (DataAccessException accessException) {
			log.error("Failed to get connection", accessException);
			throw new EPASSApplicationException("Failed to get connection", null, accessException);
		}
	}

	public ApplyRulesStruct[] getRulesToApply(SessionService service, int customerID) throws RemoteException, EPASSApplicationException {
		log.debug("In getRulesToApply method ... start");
		
		try {
			// Only the customer id narrows this read; no grid or query is involved.
			return rulesDBHelper.getRulesToApply(customerID+"");
		} catch (DataAccessException accessException) {
			log.error("Failed to get connection", accessException);
			throw new EPASSApplicationException("Failed to get connection", null, accessException);
		}
	}

	public void deleteRulesFromSource(SessionService service, int[] ruleIDs, int customerID) throws RemoteException, EPASSApplicationException {
		log.debug("In deleteRulesFromSource method ... start");
		
		try {
			RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
			ruleDao.init(customerID+"");
			// The given ids go to inactivateRulesOfGivenSource; restoreRulesFromSource is the
			// paired call through restoreRuleSource.
			ruleDao.inactivateRulesOfGivenSource(ruleIDs);
		} catch (DaoFailedException sqlException) {
			log.error("Failed to get connection", sqlException);
			throw new EPASSApplicationException("Failed to get connection", null, sqlException);
		}
	}

	public void restoreRulesFromSource(SessionService service, int[] ruleIDs, int customerID) throws EPASSApplicationException,RemoteException {
		log.debug("In restoreRulesFromSource method ... start");
		
		try {
			RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
			ruleDao.init(customerID+"");
			ruleDao.restoreRuleSource(ruleIDs);
		} catch (DaoFailedException sqlException) {
			log.error("Failed to get connection", sqlException);
			throw new EPASSApplicationException("Failed to get connection", null, sqlException);
		}
		
	}

	public void changeRulesStatus(final SessionService service, int customerID) throws EPASSApplicationException,RemoteException {
		
		log.debug("In restoreRulesFromSource method ... start");
		
		try {
			RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
			ruleDao.init(customerID+"");
			// No rule ids or grid are taken, so the customer id given to init is the only thing
			// that bounds this bulk inactivation.
			ruleDao.inactivateAllActiveRules();
		} catch (DaoFailedException sqlException) {
			log.error("Failed to get connection", sqlException);
			throw new EPASSApplicationException("Failed to get connection", null, sqlException);
		}
	}

}
