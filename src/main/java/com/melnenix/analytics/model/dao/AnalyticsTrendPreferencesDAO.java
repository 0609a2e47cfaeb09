/*
 * Declares data access for trend preferences, adding a lookup by report header id and user to
 * BaseDao.
 */
package com.melnenix.analytics.model.dao;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.dao.BaseDao;
import com.dorsavik.expensemap.analytic.AnalyticsTrendPreferences;

public interface AnalyticsTrendPreferencesDAO extends BaseDao<AnalyticsTrendPreferences>
{
    AnalyticsTrendPreferences findByReportIDAndACUserID(Integer reportHeaderId, ACUser user);
}
