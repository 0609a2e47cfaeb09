/*
 * Contract for managing classification rules by job type: listing, searching, activating or
 * inactivating, deleting and restoring rules, working against a rule source, and listing fact
 * creation dates. Most operations take a session and may throw RemoteException.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Struct.RulesInfoStruct;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ApplyRulesStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SearchRulesQuery;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.rmi.RemoteException;
import java.util.List;

public interface RulesServiceIntf {

	/**
	 * These two act on every rule for a job id; restoreAllRulesFromSource takes no job id.
	 */
	public void inactivateAllRules(Integer jobId,SessionService session, int jobType) throws RemoteException,
	EPASSApplicationException;

	public void activateAllRules(Integer jobId,SessionService session, int jobType) throws RemoteException,
	EPASSApplicationException;

	public void restoreAllRulesFromSource(SessionService session, int jobType) throws RemoteException,
	EPASSApplicationException;

	public com.fendano.Struct.RulesInfoStruct[] getRules(
			SessionService session, int jobType, int sortFields)
	throws RemoteException, EPASSApplicationException;

	/**
	 * The selective operations take rule ids as an int array. deleteRules pairs with restoreRules,
	 * and deleteRulesFromSource pairs with restoreRulesFromSource.
	 */
	public void restoreRules(SessionService session, int[] ruleIds,
			int jobType) throws RemoteException, EPASSApplicationException;

	public void deleteRules(SessionService session, int[] ruleIds, int jobType)
	throws RemoteException, EPASSApplicationException;

	public RulesInfoStruct[] searchRules(SessionService session,
			SearchRulesQuery query, int jobType) throws RemoteException,
			EPASSApplicationException;

	public ApplyRulesStruct[] getRulesToApply(SessionService session, int jobType)
	throws RemoteException, EPASSApplicationException;
	
	public void deleteRulesFromSource(SessionService session, int[] ruleIds,
			int jobType) throws RemoteException, EPASSApplicationException;

	public void restoreRulesFromSource(SessionService session,
			int[] ruleIds, int jobType)
	throws RemoteException, EPASSApplicationException;

	public void changeRulesStatus(SessionService session, int jobType)
	throws RemoteException, EPASSApplicationException;

	/**
	 * Takes no session and declares no RemoteException, unlike the other rule-id operations.
	 */
	public void deleteRuleSource(int[] ruleIds, int jobType) 	throws EPASSApplicationException;

	/**
	 * The only method without a job type; it takes a fact name and reports data-access failures as
	 * DaoFailedException.
	 */
	public List<String> getDistinctFactCreationDates(String factName) throws DaoFailedException;
	
	
}
