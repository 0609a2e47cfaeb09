/*
 * Stores transaction preference masters with JPA named queries against the SAV persistence unit.
 * Reads run under the class-level SUPPORTS propagation. The save, default-setting and delete
 * methods require a transaction and flush before returning, so database errors surface in the
 * call. Saving replaces the master's column entries with new ones numbered in the given order, and
 * deletion first detaches any cube preferences pointing at the master.
 */
package com.melnenix.viewer.preferences.service.impl;

import com.melnenix.viewer.preferences.service.TransactionPreferencesService;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMTransactionPreferences;
import com.dorsavik.cubem.model.EMTransactionPreferencesMaster;
import com.dorsavik.cubem.model.impl.EMTransactionPreferencesImpl;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("transactionPreferencesService")
@Transactional(propagation = org.springframework.transaction.annotation.Propagation.SUPPORTS)
public class TransactionPreferencesServiceImpl implements
		TransactionPreferencesService {

	@PersistenceContext(unitName = "SAV")
	private EntityManager em;

	@Override
	public boolean transactionPreferencesExistsWithName(String id, String name, String user, String cube) {
		// A non-empty id must be numeric, or Long.parseLong throws NumberFormatException. It is
		// passed to the query for an existing record, while a null or empty id uses the query for
		// a new one.
		if(id != null && !id.equals("")){
			return !em.createNamedQuery("EMTransactionPreferencesMaster.byTransactionPreferencesExists")
					  .setParameter(1,Long.parseLong(id)).setParameter(2, name)
					  .setParameter(3, user).setParameter(4, cube)
					  .getResultList().isEmpty();
		}else{
			return !em.createNamedQuery("EMTransactionPreferencesMaster.byTransactionPreferencesNewExists")
					  .setParameter(1, name).setParameter(2, user).setParameter(3, cube)
					  .getResultList().isEmpty(); 				
		}
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public EMTransactionPreferencesMaster saveEMTransactionPreferencesMaster(
			EMTransactionPreferencesMaster tpm, List<ColumnMeta> columnMetas) {

		// Id 0 marks an unsaved master. merge returns the managed copy, so tpm is reassigned and
		// later changes reach that copy rather than the detached argument.
		if (tpm.getId() == 0) {
			em.persist(tpm);
		} else {
			tpm = em.merge(tpm);
		}

		List<EMTransactionPreferences> transactionPreferences = new ArrayList<EMTransactionPreferences>();
		// Old entries are dropped from the list and new ones built, with displayOrder counting
		// from 0 in list order: three columns get 0, 1 and 2.
		tpm.getTransactionPreferences().clear();

		int i = 0;
		EMTransactionPreferences tp;

		for (ColumnMeta col : columnMetas) {
			tp = new EMTransactionPreferencesImpl();
			tp.setDisplayOrder(i++);
			tp.setColumnMeta(col);
			tp.setEmTransactionPreferencesMaster(tpm);
			transactionPreferences.add(tp);
		}

		// The entries just built are added once to the master's list.
		tpm.getTransactionPreferences().addAll(transactionPreferences);
		em.flush();

		return tpm;
	}
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public EMTransactionPreferencesMaster setDefaultEMTransactionPreferencesMaster(
			EMTransactionPreferencesMaster tpm) {

		if (tpm.getId() == 0) {
			em.persist(tpm);
		} else {
			tpm = em.merge(tpm);
		}
		
		em.flush();

		return tpm;
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@SuppressWarnings("unchecked")
	public void deleteTransactionPreferencesMaster(
			List<String> deleteTransactionPreferencesMaster) {
		
		for(String str:deleteTransactionPreferencesMaster){
			// Only the text before the first '#' is used as the numeric id, so 42#Sales deletes
			// master 42.
			String[] masterId = str.split("#"); 
			List<EMCubePreferences> cubePrefs = em.createNamedQuery("EMCubePreferences.byTransactionPreferencesID")
				     							  .setParameter(1, Long.parseLong(masterId[0])).getResultList();
			 // Cube preferences referencing the master have the link cleared before removal, so
			 // none is left pointing at a deleted master.
			 for(EMCubePreferences cubePref: cubePrefs){
				 cubePref.setTransactionPrefMaster(null);
			 }
			 EMTransactionPreferencesMaster master = getTransactionPreferenceById(masterId[0]);
			 em.remove(master);
			}
			// One flush after the loop writes all the updates and removals together.
			em.flush();
		}

	@Override
	public EMTransactionPreferencesMaster getTransactionPreferenceById(String id) {
			// getSingleResult throws NoResultException when no master has the id and
			// NonUniqueResultException when more than one matches.
			EMTransactionPreferencesMaster transactionPreferencesList = (EMTransactionPreferencesMaster) em.createNamedQuery("EMTransactionPreferencesMaster.byTransactionPreferencesMasterID")
	     															 	  .setParameter(1, Long.parseLong(id)).getSingleResult();
			return transactionPreferencesList;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<EMTransactionPreferencesMaster> getAllTransactionPreferencesByUser(String user,String cubeId) {
			List<EMTransactionPreferencesMaster> transactionPreferencesList = em.createNamedQuery("EMTransactionPreferencesMaster.selectAllAndPublic")
	     															 			.setParameter(1, user).setParameter(2, cubeId).getResultList();
			return transactionPreferencesList;
	}

	@Override
	public EMTransactionPreferencesMaster findByACUserName(String name, String cubeId) {
		
		Query query = em.createNamedQuery("EMTransactionPreferencesMaster.byACUserName");
		query.setParameter(1, name).setParameter(2, cubeId);
		
		// Same single-result rule: zero or several matches throw rather than return null.
		return (EMTransactionPreferencesMaster)query.getSingleResult();
	}	
	
	@Override
	@SuppressWarnings("unchecked")
	public List<EMTransactionPreferencesMaster> findByTransactionPreferenceName(String name, String cubeId) {
		
		Query query = em.createNamedQuery("EMTransactionPreferencesMaster.byTransactionPreferencesMasterName");
		query.setParameter(1, name).setParameter(2, cubeId);
		
		return query.getResultList();
	}	
}
