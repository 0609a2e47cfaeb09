/*
 * Reads trend preferences through the named query AnalyticTrendPref.byReportIDAndACUserID on top
 * of the generic EntityManager DAO.
 */
package com.melnenix.analytics.model.dao;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.dao.impl.GenericEntityManagerDao;
import com.dorsavik.expensemap.analytic.AnalyticsTrendPreferences;
import com.dorsavik.expensemap.analytic.impl.AnalyticsTrendPreferencesImpl;

import java.util.List;

import javax.persistence.EntityManager;

public class AnalyticsTrendPreferencesDAOImpl extends GenericEntityManagerDao<AnalyticsTrendPreferences>
    implements
    AnalyticsTrendPreferencesDAO
{

    public AnalyticsTrendPreferencesDAOImpl(EntityManager entityManager)
    {
        // Binds the generic DAO to the AnalyticsTrendPreferencesImpl entity class.
        super(AnalyticsTrendPreferencesImpl.class, entityManager);
    }

    /**
     * Passes the header id and user.getId() as the query's two parameters, so the user must be
     * non-null. Returns null when no row matches, and only the first row when several do.
     */
    public AnalyticsTrendPreferences findByReportIDAndACUserID(Integer repotHeaderID, ACUser user)
    {
        List<AnalyticsTrendPreferences> prefList = executeQuery("AnalyticTrendPref.byReportIDAndACUserID", repotHeaderID,
            user.getId());
        
        if(prefList.isEmpty()) {
        	return null;
        }
        
        return prefList.get(0);
    }
}
