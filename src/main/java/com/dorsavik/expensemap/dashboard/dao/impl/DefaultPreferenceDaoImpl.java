/*
 * Loads and saves default preferences per user and cube through named queries, and moves
 * preferences from one cube meta to another.
 */
package com.dorsavik.expensemap.dashboard.dao.impl;

import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.dao.impl.GenericEntityManagerDao;
import com.dorsavik.expensemap.dashboard.dao.DefaultPreferenceDao;
import com.dorsavik.expensemap.dashboard.model.DefaultPreferences;
import com.dorsavik.expensemap.dashboard.model.impl.DefaultPreferencesImpl;

import java.util.List;

import javax.persistence.EntityManager;

public class DefaultPreferenceDaoImpl extends GenericEntityManagerDao<DefaultPreferences> implements DefaultPreferenceDao {
	
	public DefaultPreferenceDaoImpl(EntityManager em) {
		super(DefaultPreferencesImpl.class, em);
	}

	public DefaultPreferences getDefaultPreferencesByUserId(String acUserId, String cubeId) {
		// Returns the first preferences found for this user and cube, or null when there are none.
		List<DefaultPreferences> defPrefList = executeQuery("DefaultPreferences.findByUserId", acUserId, cubeId);
		if(defPrefList.isEmpty()) {
			return null;
		}
		return defPrefList.get(0);	
	}

	public void saveDefaultPreferences(DefaultPreferences defaultPreferences){
		save(defaultPreferences);
	}
	
	public void updateCubeMetaForDefaultPrefs(CubeMeta oldCubeMeta, CubeMeta newCubeMeta) {
		// Sets the new cube meta on each preference loaded for the old one. No save is called, so
		// the change reaches the database only through the persistence context that holds these
		// entities.
		List<DefaultPreferences>defPrefs = executeQuery("DefaultPreferences.findByCubeMetaId", oldCubeMeta.getId());
		for(DefaultPreferences dp : defPrefs) {
			dp.setCubeMeta(newCubeMeta);
		}
	}

	public List<DefaultPreferences> getDefaultPrefs(CubeMeta cubeMeta) {
		return executeQuery("DefaultPreferences.findByCubeMetaId", cubeMeta.getId());
	}
}
