package com.melnenix.cubem.service.support;

import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.analytic.AnalyticMaster;

/**
 * Methods performed when DataSet components are deleted.
 */
public interface DashboardUpdateSupport extends DatasetUpdateSupport {

    /**
     * Removes Dataset's and its components references from a Crosstab.
     *
     * @param cst              the deleted crosstab
     * @param updatePermission true, if the Authorizable cache should be updated after all references removal.
     */
    public void updateOnCrosstabDeletion(EMBookmark cst, boolean updatePermission);

    /**
     * Removes Dataset's and its components references from an analytic.
     */
    public void updateOnAnalyticDeletion(AnalyticMaster analyticMaster);
}
