/*
 * Persistence contract for default preferences: a lookup by user id and module type, saving, and
 * finding or repointing preferences by cube meta.
 */
package com.dorsavik.expensemap.dashboard.dao;

import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.dao.BaseDao;
import com.dorsavik.expensemap.dashboard.model.DefaultPreferences;

import java.util.List;

public interface DefaultPreferenceDao extends BaseDao<DefaultPreferences> {

	DefaultPreferences getDefaultPreferencesByUserId(String userId, String moduleType);
	
	void saveDefaultPreferences(DefaultPreferences defaultPrefs);
	
	void updateCubeMetaForDefaultPrefs(CubeMeta oldCubeMeta, CubeMeta newCubeMeta);
	
	List<DefaultPreferences> getDefaultPrefs(CubeMeta cubeMeta);

}
