/*
 * Stores and removes cached default dimension views through iBATIS mapped statements. Each method
 * packs its arguments into a map whose keys must match the parameter names in the SQL map. Rows
 * are keyed by user, cube meta id, dimension name and locale. Deletes can target one user and
 * cube, a whole cube, a whole user, or everything. DatasetServiceImpl clears a cube's rows after a
 * dataset update.
 */
package com.melnenix.cubem.service.impl;

import com.melnenix.cubem.service.DefaultDimViewCacheService;
import com.dorsavik.cubem.model.DefaultDimensionView;

import java.util.HashMap;
import java.util.Map;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * This is the default dimension view caching service implementation.
 */
public class DefaultDimViewCacheServiceImpl extends SqlMapClientDaoSupport implements 
                            DefaultDimViewCacheService {

    /**
     * {@inheritDoc}
     */
    public void deleteDimensionView(String userId, String cubeMetaId) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("userId", userId);
        parameterMap.put("cubeMetaId", cubeMetaId);
        // Removes the rows for one user on one cube, across all dimensions and locales.
        getSqlMapClientTemplate().delete("deleteDimensionView", parameterMap);
    }

    /**
     * {@inheritDoc}
     */
    public void deleteDimensionViewForCube(String cubeMetaId) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("cubeMetaId", cubeMetaId);
        // Removes the rows of every user for one cube.
        getSqlMapClientTemplate().delete("deleteDimensionViewForCube", parameterMap);
    }

    /**
     * {@inheritDoc}
     */
    public void deleteDimensionViewForUser(String userId) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("userId", userId);
        getSqlMapClientTemplate().delete("deleteDimensionViewForUser", parameterMap);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteDimensionView() {
        // This statement takes no parameters and clears the whole cache.
        getSqlMapClientTemplate().delete("deleteAllDimensionView");
    }

    /**
     * {@inheritDoc}
     */
    public void save(DefaultDimensionView defaultDimView) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("userId", defaultDimView.getUserId());
        parameterMap.put("cubeMetaId", defaultDimView.getCubeMetaId());
        parameterMap.put("dimName", defaultDimView.getDimensionName());
        parameterMap.put("locale", defaultDimView.getLocale());
        parameterMap.put("defaultDimView", defaultDimView.getDimensionView());
        parameterMap.put("topLevelNodes", defaultDimView.getTopLevelNodes());
        // This is always an insert. Storing a second view with the same key relies on the mapped
        // statement and table to resolve it.
        getSqlMapClientTemplate().insert("storeDimensionView", parameterMap);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public DefaultDimensionView getDefaultDimensionView(String userId, String cubeMetaId,
                                        String dimensionName, String locale) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("userId", userId);
        parameterMap.put("cubeMetaId", cubeMetaId);
        parameterMap.put("dimName", dimensionName);
        parameterMap.put("locale", locale);
        DefaultDimensionView defaultDimView = (DefaultDimensionView)
            getSqlMapClientTemplate().queryForObject("getDimensionView", parameterMap);
        return defaultDimView;
    } 
}
