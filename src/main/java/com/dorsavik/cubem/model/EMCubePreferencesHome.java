/*
 * Finds cube preferences by cube id, search dimension, search attribute, or cube plus initial page
 * view, and saves them. Each finder returns a list and declares no checked exception.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.dao.GenericHome;

import java.util.List;

public interface EMCubePreferencesHome extends GenericHome<EMCubePreferences> {
    public List<EMCubePreferences> findByCubeMetaID(String cubeMetaID);

    public List<EMCubePreferences> findBySearchDimensionID(String searchDimensionID);

    public List<EMCubePreferences> findBySearchAttributeID(String searchAttributeID);

    public List<EMCubePreferences> findByCubeMetaIdAndInitialPageViewId(String cubeMetaId, String initialPageViewId);
    

	public void savePreferences(EMCubePreferences cubePreferences);
}
