/*
 * Exposes rule maintenance for one customer through the RulesServiceIntf operations: listing and
 * searching rules, switching rule status, and removing or restoring rule sources. Most methods log
 * and hand the work to a RulesServiceBeanHelper, while the bulk activate, inactivate and
 * restore-all calls and rule-source deletion talk to a RuleDao directly. Every RuleDao use here
 * follows the same order: fetch it from DataEnrichmentDaoProvider, init it with the customer id as
 * text, then make one call. DAO failures reach callers wrapped in EPASSApplicationException,
 * except in getDistinctFactCreationDates.
 */
package com.fendano.BusinessLogic.Bean.DataEnrichment;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Struct.RulesInfoStruct;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.RulesServiceIntf;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ApplyRulesStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SearchRulesQuery;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.log4j.Logger;

public class RulesServiceBean implements RulesServiceIntf{
	
	private static final Logger	log	= Logger.getLogger(RulesServiceBean.class);
	
	/**
	 * One helper per bean instance; the helper builds its own RulesDBHelper, so all delegated
	 * reads from this bean share that single RulesDBHelper.
	 */
	RulesServiceBeanHelper rulesServiceBeanHelper = new RulesServiceBeanHelper();
	
	/**
	 * The grid value is passed on as the helper's gridID, and a DataAccessException from that
	 * lookup reaches the caller as EPASSApplicationException.
	 */
	public RulesInfoStruct[] getRules(SessionService service, int grid, int customerID) throws RemoteException, EPASSApplicationException {
		
		log.debug("In getRules method ... start");
		
		log.debug("In getRules method ... end");

		return rulesServiceBeanHelper.getRules(service, grid, customerID);
	}

	/**
	 * Sets the status of the given rules to "1" through the helper; deleteRules makes the same DAO
	 * call with "0", so the two write opposite values on the same ids.
	 */
	public void restoreRules(SessionService service, int[] ruleIDs, int customerID) throws RemoteException, EPASSApplicationException {
		
		log.debug("In restoreRules method ... start");

		rulesServiceBeanHelper.restoreRules(service, ruleIDs, customerID);
		
		log.debug("In restoreRules method ... end");
	}

	public void deleteRules(SessionService service, int[] ruleIDs, int customerID) throws RemoteException, EPASSApplicationException {
		log.debug("In deleteRules method ... start");
		
		rulesServiceBeanHelper.deleteRules(service, ruleIDs, customerID);

		log.debug("In deleteRules method ... end");
	}

	public RulesInfoStruct[] searchRules(SessionService service, SearchRulesQuery searchQuery, int customerID) throws RemoteException, EPASSApplicationException {
		log.debug("In searchRules method ... start");
		
		log.debug("In searchRules method ... end");
		return rulesServiceBeanHelper.searchRules(service, searchQuery, customerID);
	}

	/**
	 * Returns the ApplyRulesStruct entries RulesDBHelper reads for the customer, whose id is
	 * turned into text first, so 42 becomes "42".
	 */
	public ApplyRulesStruct[] getRulesToApply(SessionService service, int customerID) throws RemoteException, EPASSApplicationException {
		log.debug("In getRulesToApply method ... start");
		
		log.debug("In getRulesToApply method ... end");

		return rulesServiceBeanHelper.getRulesToApply(service, customerID);
	}

	/**
	 * Passes the ids to the DAO's inactivateRulesOfGivenSource; restoreRulesFromSource is the
	 * paired call through restoreRuleSource.
	 */
	public void deleteRulesFromSource(SessionService service, int[] ruleIDs, int customerID) throws RemoteException, EPASSApplicationException {
		
		log.debug("In deleteRulesFromSource method ... start");
		
		rulesServiceBeanHelper.deleteRulesFromSource(service, ruleIDs, customerID);
		
		log.debug("In deleteRulesFromSource method ... end");
	}

	public void restoreRulesFromSource(SessionService service, int[] ruleIDs, int customerID) throws RemoteException, EPASSApplicationException {
		log.debug("In restoreRulesFromSource method ... start");
		
		rulesServiceBeanHelper.restoreRulesFromSource(service, ruleIDs, customerID);

		log.debug("In restoreRulesFromSource method ... end");
	}
	/**
	 * Unlike the id-based variant, this restores all rule sources of the customer in one DAO call
	 * and uses the DAO directly instead of the helper.
	 */
	public void restoreAllRulesFromSource(SessionService service, int customerID) throws RemoteException, EPASSApplicationException {
		log.debug("In restoreRulesFromSource method ... start");
		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
		ruleDao.init(customerID+"");
		try {
			ruleDao.restoreAllRuleSource();
		} catch (DaoFailedException e) {
			// The failure is wrapped without a message and without a log entry, unlike the other
			// DAO paths in this class.
			throw new EPASSApplicationException(null, e);
		}

		log.debug("In restoreRulesFromSource method ... end");
	}
	/**
	 * The helper calls inactivateAllActiveRules for the customer; no grid narrows it, in contrast
	 * to inactivateAllRules.
	 */
	public void changeRulesStatus(SessionService service, int customerID) throws RemoteException, EPASSApplicationException {
		log.debug("In restoreRulesFromSource method ... start");
		
		rulesServiceBeanHelper.changeRulesStatus(service, customerID);

		log.debug("In restoreRulesFromSource method ... end");
	}
	
	/**
	 * Activates all rules of one grid type; the Integer grid is sent to the DAO as text, so 7
	 * becomes "7" and a null grid becomes the string "null" instead of failing here.
	 */
	public void activateAllRules(Integer grid, SessionService service, int customerID) throws EPASSApplicationException,
	RemoteException {
		log.debug("In activateAllRules method ... start");
		
		try {
			RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
			ruleDao.init(customerID+"");
			ruleDao.activateAllRulesOfGivenType(grid+"");
		} catch (DaoFailedException sqlException) {
			// Any DaoFailedException from the lookup, init or update is logged and rethrown as
			// EPASSApplicationException with the original as its cause.
			log.error("Failed to get connection", sqlException);
			throw new EPASSApplicationException("Failed to get connection", null, sqlException);
		}
		
		log.debug("In activateAllRules method ... end");
		
	}
	
	/**
	 * Mirror of activateAllRules that calls inactivateAllRulesOfGivenType; the final modifiers
	 * only stop the parameters from being reassigned.
	 */
	public void inactivateAllRules(final Integer grid,final SessionService service, int customerID) throws EPASSApplicationException,RemoteException {
		
		
		log.debug("In inactivateAllRules method ... start");
		
		try {
			RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
			ruleDao.init(customerID+"");
			ruleDao.inactivateAllRulesOfGivenType(grid+"");
		} catch (DaoFailedException sqlException) {
			log.error("Failed to get connection", sqlException);
			throw new EPASSApplicationException("Failed to get connection", null, sqlException);
		}

		
		log.debug("In inactivateAllRules method ... end");
		
	}

	/**
	 * Takes no SessionService and declares no RemoteException; the id array goes to the DAO
	 * unchanged and progress is logged at info level.
	 */
	public void deleteRuleSource(int[] ruleSourceIds, int customerID) throws EPASSApplicationException {
			
		log.info("In deleteRuleSource method ... start");
		
		try {
			RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
			ruleDao.init(customerID+"");
			ruleDao.deleteRuleSource(ruleSourceIds);
		} catch (DaoFailedException sqlException) {
			log.error("Failed to retrive rules", sqlException);
			throw new EPASSApplicationException("Failed to retrive rules", null, sqlException);
		}
		log.info("In deleteRuleSource method ... end");
		
	}
	/**
	 * Keyed by a caller-supplied cube id string rather than a customer number, and a
	 * DaoFailedException propagates to the caller unwrapped.
	 */
	public List<String> getDistinctFactCreationDates(String cubeId) throws DaoFailedException{
		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
		ruleDao.init(cubeId);
		List<String> factDates = ruleDao.getDistinctFactCreationDates();
		return factDates;
	}
}
