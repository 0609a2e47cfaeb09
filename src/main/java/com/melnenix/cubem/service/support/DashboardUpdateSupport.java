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
     * @param bookmarkRemoved true, if the crosstab's bookmark itself was removed.
     */
    public void updateOnCrosstabDeletion(EMBookmark cst, boolean bookmarkRemoved);

    /**
     * Removes Dataset's and its components references from an analytic.
     */
    public void updateOnAnalyticDeletion(AnalyticMaster analyticMaster);
}
