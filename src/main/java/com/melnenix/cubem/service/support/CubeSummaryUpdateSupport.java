/*
 * Rebuilds the per-user cube summaries of a dataset after a cube refresh. updateOnCubeRefresh
 * first bulk-deletes summary items tied to dropped measures and dimensions, then updateAll stamps
 * the cube meta and walks the users who may view the data. A user is keyed by their id when a
 * security filter or session filter with members applies to them; otherwise the user gets the
 * shared key "null". A summary older than the cube's last build is removed, and a missing one is
 * rebuilt by createNewSummary from OLAP leaf counts and root-node measure values under that user's
 * top-of-cube filter.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.logic.FilterService;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubeSummary;
import com.dorsavik.cubem.model.CubeSummaryItem;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.CubeSummaryImpl;
import com.dorsavik.cubem.model.impl.CubeSummaryItemImpl;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.framework.exception.CubeSummaryException;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.MeasureInfo;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the bean "cubeSummaryUpdateSupport"; class-level SUPPORTS means methods join a
 * caller's transaction but do not start one, while updateOnCubeRefresh overrides this with
 * REQUIRED.
 */
@Repository("cubeSummaryUpdateSupport")
@Transactional(propagation = Propagation.SUPPORTS)
public class CubeSummaryUpdateSupport implements DatasetUpdateSupport {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(CubeSummaryUpdateSupport.class);
    private static final Logger dataRefreshLogger = Logger.getLogger("DataRefreshLogger");

    @PersistenceContext
    private EntityManager em;

    @Autowired(required = false)
    private ACManagerSession acManagerSession;

    /**
     * Performs Cube Summary Update after a Cube Refresh request is completed.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void updateOnCubeRefresh(final DataSet ds, final DatasetChangeInfo datasetChangeInfo) throws DatasetSaveException {

        //if Dimensions or Measures are dropped during data refresh the cube summary items associated with
        //the Measures and Dimensions need to be deleted.
        if (datasetChangeInfo.getMeasuresDropped().size() > 0) {
            // The JPQL bulk delete binds the whole dropped collection to ?1 for the IN list and
            // bypasses the persistence context, so summaries already loaded may still hold these
            // items in memory; the size check skips the statement when nothing was dropped.
            String deleteCubeSummaryItems = "delete CubeSummaryItemImpl csi" +
                    " where csi.measureMeta in (?1)";
            LOGGER.info("Removing cube summary items for dropped measures");
            em.createQuery(deleteCubeSummaryItems)
                    .setParameter(1, datasetChangeInfo.getMeasuresDropped()).executeUpdate();
        }

        // Same bulk delete for items tied to dropped dimensions.
        if (datasetChangeInfo.getDimensionsDropped().size() > 0) {
            String deleteCubeSummaryItems = "delete CubeSummaryItemImpl csi" +
                    " where csi.dimensionMeta in (?1)";
            LOGGER.info("Removing cube summary items for dropped dimensions");
            em.createQuery(deleteCubeSummaryItems)
                    .setParameter(1, datasetChangeInfo.getDimensionsDropped()).executeUpdate();
        }

        // Summaries are recalculated only after the items for dropped members are gone.
        updateAll(ds);
    }

    private void updateAll(DataSet ds) {
        try {
            CubeMeta cubeMeta = ds.getCubeMeta();
            // The timestamp is set before the early returns, so it advances even when no summary
            // is recalculated.
            cubeMeta.setLastSummaryTime(new Timestamp(System.currentTimeMillis()));

            // Only cubes that already own at least one summary are recalculated; a cube with none
            // stays without.
            if (cubeMeta.getCubeSummaries().isEmpty()) {
                return;
            }
            if (ExpenseMapAppProperties.isSkipCubeSummaryOnDatasetLoading()) {
                LOGGER.info("Skipping Cube Summary calculations for all users.");
                return;
            }


            List<ACUser> users = em.createNamedQuery("ACUser.selectAll").getResultList(); //fetch all users
            LOGGER.info("Calculating Cube Summary for Users. Total number of users:" + users.size());

            for (ACUser user : users) {
                // Users lacking ViewData on the dataset get no summary at all.
                if (!PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(), false, "ViewData")) {
                    continue;
                }
                boolean hasFilters = false;
                try {
                    // A SecurityException here means the user can view none of the dataset's
                    // security filters, and such users are skipped.
                    hasFilters = userHasValidFiltersOnDataset(ds, user);
                } catch (com.dorsavik.acl.util.SecurityException e) {
                    LOGGER.warn("Security Filter is not applied to the user " + user.getDisplayName());
                    continue;
                }
                LOGGER.info("Checking cube summary for user : " + user.getName());
                // The key is stored as the summary's where clause: a user with filter members gets
                // their own id, all others share the literal string "null", not a null value.
                String summaryKey = user.getId();
                if (!hasFilters) {
                    summaryKey = "null"; //users without valid filters share one summary
                }

                CubeSummary summary = null;
                // Only the first summary found for this cube and key is used.
                List<?> existingSummaries = em.createNamedQuery("CubeSummary.byCubeMetaIDAndWhereClause").setParameter(1, cubeMeta.getId()).setParameter(2, summaryKey)
                        .getResultList();
                if (!existingSummaries.isEmpty()) {
                    summary = (CubeSummary) existingSummaries.get(0);
                }


                if (summary != null) {
                    //a summary older than the last cube build is outdated and gets rebuilt
                    if (summary.getLastUpdateTime().before(cubeMeta.getLastBuiltTime())) {
                        // Items are cleared and the summary is dropped from the cube meta's
                        // collection before em.remove, so the in-memory cube meta no longer
                        // references the removed entity.
                        LOGGER.info("cube summary " + summary.getId() + " deleted, item cnt " + summary.getCubeSummaryItems().size());
                        summary.setCubeSummaryItems(null);
                        cubeMeta.getCubeSummaries().remove(summary);
                        em.remove(summary);
                        summary = null;
                    }
                }


                // A shared "null" summary is built from the top-of-cube filter of whichever user
                // creates it; merge returns the managed copy, which replaces the local reference.
                if (summary == null) {
                    summary = createNewSummary(summaryKey, ds, user);
                    summary = em.merge(summary);
                }

            }
        } catch (CubeException e) {
            // The CubeException is wrapped with its i18n key, logged and rethrown; since updateAll
            // declares no checked exceptions, this wrapper is unchecked and propagates out of
            // updateOnCubeRefresh.
            CubeSummaryException err = new CubeSummaryException(e.getIl8nKey(), e.getMessage(), e);
            LOGGER.error("updateAll :: ", "CubeException while updating cube summary : " + e.getMessage(), err);
            throw err;
        }

    }

    //add top of the cube values for measures and leaf count values for dimensions
    //using top of cube filter.
    private CubeSummary createNewSummary(String whereClause, DataSet ds, ACUser user)
            throws CubeException {
        CubeMeta cubeMeta = ds.getCubeMeta();

        // The new summary is linked both ways at once by adding it to the cube meta's collection;
        // its update time of now is later than the last build time, so the next refresh keeps it
        // unless the cube is rebuilt.
        CubeSummary summary = new CubeSummaryImpl();
        summary.setCubeMeta(cubeMeta);
        cubeMeta.getCubeSummaries().add(summary);
        summary.setLastUpdateTime(new Date());
        summary.setWhereClause(whereClause);

        Cube cube = CubeServiceProvider.getCubeService().getCube(cubeMeta.getId());
        // The filter clause is computed once and reused for every dimension count and for the root
        // node, so all items share the user's filter scope.
        String topClause = FilterService.getInstance().
                getTopOfCubeFilterClause(cube, ds, user, null);
        for (DimensionMeta dimMeta : cubeMeta.getDimensionMetas()) {

            LOGGER.info("Get total dimension count for : " + dimMeta.getName());
            // Each dimension item stores its leaf count under the filter as the value.
            int dimCount = getDimensionTotalCount(dimMeta.getName(), topClause, cube);

            CubeSummaryItem item = new CubeSummaryItemImpl();
            item.setCubeSummary(summary);
            item.setValue(dimCount);
            item.setDimensionMeta(dimMeta);
            summary.getCubeSummaryItems().add(item);
        }

        // The root node is fetched once, carrying all measures, and every measure item is read
        // from it.
        TreeNode treeNode = getTopOfCube(cube, topClause);
        for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {

            // Measures with no associated dimension metas get no summary item.
            if (measureMeta.getDimensionMetas().size() > 0) {
                double measureValue = getMeasureValue(treeNode, measureMeta, cube, cubeMeta);

                CubeSummaryItem item = new CubeSummaryItemImpl();
                item.setCubeSummary(summary);
                item.setValue(measureValue);
                item.setMeasureMeta(measureMeta);
                summary.getCubeSummaryItems().add(item);
            }
        }
        return summary;
    }

    private int getDimensionTotalCount(String dimensionName, String topClause, Cube cube) throws CubeException {

        // The dimension is resolved by name from the cube, and the attributes carry the name and
        // filter clause for the leaf count.
        Dimension dimension = cube.getDimension(dimensionName);
        TreeNodeAttributes attr = new TreeNodeAttributes();
        attr.setDimensionName(dimensionName);
        attr.setFilterSqlWhereClause(topClause);
        return CubeServiceProvider.getOlapService().getDimensionLeafCount(dimension, attr);
    }


    private TreeNode getTopOfCube(Cube cube, String topClause) throws CubeException {
        TreeNodeAttributes attr = new TreeNodeAttributes();
        attr.setFilterSqlWhereClause(topClause);
        // The measures are loaded together with their currency conversion info so that root-node
        // values are computed with it.
        List<Measure> measures = CubemUtil.getMeasuresWithCurrencyConverionInfo(cube, null);

        for (Measure measure : measures)
            attr.addMeasure(measure);
        return CubeServiceProvider.getOlapService().getRootNode(cube, attr);
    }

    private double getMeasureValue(TreeNode treeNode, MeasureMeta measureMeta, Cube cube, CubeMeta cubeMeta) {

        // Stays 0 when a ParserException is caught or when a calculated measure's percentage mode
        // is none of the three handled modes.
        double measureTotal = 0;
        try {
            Measure measure = cube.getMeasure(measureMeta.getName());

            if (measureMeta.isCalculatedMeasure()) {
                MeasureInfo info = CubeUtil.genMeasureInfo(measureMeta);
                Measure[] measures = cube.getMeasures();

                // Values of the calculated measures are added to the node first, so that evaluate
                // can read them from the node's measures.
                treeNode.addMeasureValueToTreeNodeIfRequired(info, cubeMeta.getCalculatedMeasures(), false);

                // Default-mode measures evaluate directly; total and drill-point modes first need
                // the totals filled by setTotals.
                if (info.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT) {
                    measureTotal = ((double) info.evaluate(treeNode.getMeasures()));
                } else if (info.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_TOTAL ||
                        info.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DRILLPOINT) {

                    setTotals(measures, info, treeNode);
                    measureTotal = ((double) info.evaluate(treeNode.getMeasures()));
                }

            } else {
                // A plain measure is read straight from the root node.
                measureTotal = treeNode.getMeasureValue(measure).doubleValue();
            }
        } catch (ParserException e) {
            LOGGER.debug("getMeasureValue", e.getMessage(), e);
        }
        return measureTotal;
    }


    private void setTotals(Measure[] measures, MeasureInfo info, TreeNode node) {

        // Both maps are created lazily, keyed by measure name, and filled from the same root-node
        // values; for example a root value of 500 for "Amount" puts 500.0 in both, so
        // percentage-of-total and percentage-of-drillpoint see identical totals here.
        for (Measure measure : measures) {

            Number number = node.getMeasureValue(measure);
            if (info.getTopOfCubeTotal() == null)
                info.setTopOfCubeTotal(new HashMap<String, Double>());
            info.getTopOfCubeTotal().put(measure.getName(), new Double(number.doubleValue()));

        }

        for (Measure measure : measures) {

            Number number = node.getMeasureValue(measure);
            if (info.getFilterTotal() == null)
                info.setFilterTotal(new HashMap<String, Double>());
            info.getFilterTotal().put(measure.getName(), new Double(number.doubleValue()));

        }
    }

    private boolean userHasValidFiltersOnDataset(DataSet ds, ACUser user)
            throws com.dorsavik.acl.util.SecurityException {
        // Only filters the user may View are counted; the first counted filter with no members
        // sets hasFilters to false and ends the loop.
        boolean hasFilters = true;
        int numFilters = 0;

        List<SecurityFilter> securityFilters = ds.getSecurityFilters();
        for (SecurityFilter filter : securityFilters) {
            if (!PermissionCacheImpl.getInstance().hasPermission(user, filter.getACObject(), false, "View")) {
                continue;
            }
            ++numFilters;
            if (filter.getFilterMembers().size() == 0) {
                hasFilters = false;
                break;
            }
        }
        // Zero visible filters, including a dataset with no filters at all, is signalled by an
        // exception rather than by false.
        if (numFilters == 0) {
            com.dorsavik.acl.util.SecurityException ex = new com.dorsavik.acl.util.SecurityException("errkey.security.filter.exception.10001");
            throw ex;
        }

        if (hasFilters)
            return true;

        // Fallback when a visible filter is empty: the user's stored preferences for this cube are
        // checked, and only the first match is used.
        List<EMCubePreferences> prefs = (List<EMCubePreferences>)
                em.createNamedQuery("EMCubePreferences.byACUserAndCubeMetaID").setParameter(1, user.getId())
                        .setParameter(2, ds.getCubeMeta().getId()).getResultList();

        if (!prefs.isEmpty()) {
            EMCubePreferences cp = prefs.get(0);
            // A session filter counts only when it exists and has at least one member.
            if (cp.getSessionFilter() != null)
                if (cp.getSessionFilter().getFilterMembers().size() > 0)
                    return true;
        }
        // Reached when no session filter applies, so the user falls under the shared "null"
        // summary.
        return false;
    }
}
