/*
 * Reacts to filter and permission events by dispatching on the id of the notifying observable.
 * Depending on the event, it recomputes the session's top-of-cube and filtered measure totals, or
 * deletes stored cube summaries for one user or for every user of the affected roles. For non-root
 * users it also marks analytics stale and clears their cached dimension views by notifying a
 * second observable. The argument is a HashMap whose keys depend on the event. Each failure other
 * than a missing summary is logged and rethrown as EmSystemException, so the notifier sees it.
 */
package com.melnenix.viewer.util;

import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.analytics.service.AnalyticsServiceFactory;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.util.CubeServiceUtil;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubeSummary;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * This observer will take care perform necessary actions like updating cubesummary totals, deleting analytics cache
 */
public class RootFilterChangeObserver implements EmObserver {

    /**
     * Observer id returned by getId, fixed by the constructor.
     */
    private String _id = null;
    private static final ClassLogger logger = ClassLogger.getInstance(RootFilterChangeObserver.class);


    public RootFilterChangeObserver(String id) {
        _id = id;
    }


    public String getId() {
        return _id;
    }

    /**
     * Event ids are compared ignoring case; an id matching no branch does nothing.
     */
    public void update(Observable o, Object arg) {
        HashMap hm = (HashMap) arg;
        if ("prefs.changed.session.filter.update.totals".equalsIgnoreCase(((EmObservable) o).getId())) {
            // The map must carry the session under "zsession"; its cube meta, data set, user and
            // conversion factor feed the top totals, and the whole session feeds the filtered
            // totals.
            ZSession zs = (ZSession) hm.get("zsession");
            try {
                // Get the cube by id
                Cube cube = CubeServiceProvider.getCubeService().getCube(zs.getCubeMeta().getId());
                // Retreves all the filters and selections rquired to get corresponding aggregate values and assign them to ZSession object
                TreeNode treeNode = CubeServiceUtil.getTopMeasureTotals(cube, zs.getDataSet(), zs.getUser(), zs.getVirtualCurrencyConversionFactor());
                // Top totals are stored before the filtered totals are computed, so a failure in
                // that second step leaves the new top totals on the session next to the old filter
                // totals.
                zs.setTopOfCubeTotals(treeNode.getMeasures());
                // Retreves all the filters and selections rquired to get corresponding aggregate values and assign them to ZSession object
                TreeNode treeNodeFilter = CubeServiceUtil.getFilteredMeasureTotals(cube, zs);
                zs.setFilterTotals(treeNodeFilter.getMeasures());

            } catch (CubeException e) {
                // CubeException and any other exception are wrapped under the same error key; only
                // the logged message differs.
                EmSystemException err = new EmSystemException("errkey.unknown.10001", e.getMessage(), e);
                logger.error("RootFilterChangeObserver :: ", "Error while calculating top of cube or filter total::" + e.getMessage(), err);
                throw err;
            } catch (Exception e) {
                EmSystemException err = new EmSystemException("errkey.unknown.10001", e.getMessage(), e);
                logger.error("RootFilterChangeObserver :: ", "Error while getting top of cube or filter total from zsession::" + e.getMessage(), err);
                throw err;
            }
        } else if ("prefs.changed.session.filter".equalsIgnoreCase(((EmObservable) o).getId())) {
            // Only the summary found by the cube meta id together with the logged user value is
            // removed.
            String loggedUser = (String) hm.get("loggedUser");
            String cubeMetaID = (String) hm.get("cubeMetaID");
            try {
                // The inner catch swallows ObjectNotFoundException, so having no stored summary is
                // not an error; any other failure reaches the outer catch and is rethrown.
                try {
                    CubeSummary summary = ModelUtil.getCubeSummaryHome().findByCubeMetaIDAndWhereClause(cubeMetaID, loggedUser);
                    ModelUtil.getCubeSummaryHome().remove(summary);
                } catch (ObjectNotFoundException ignore) {
                }
            } catch (Exception e) {
                EmSystemException err = new EmSystemException("errkey.unknown.10001", e.getMessage(), e);
                logger.error("RootFilterChangeObserver :: ", "Error while deleting user summary after changing preferances for session filter::" + e.getMessage(), err);
                throw err;
            }
        } else if ("permission.changes.security.filter".equalsIgnoreCase(((EmObservable) o).getId())) {
            String datasetId = (String) hm.get("datasetId");
            String roleId = (String) hm.get("roleId");

            try {
                ACRole role = com.dorsavik.acl.model.ModelUtil.getACManagerSession().getRoleById(roleId);
                // Here the cube meta is reached through the data set id, whereas the
                // update.security.filter branch receives the cube meta id directly.
                CubeMeta cubeMeta = Model3Util.getDataSetHome().findByPrimaryKey(datasetId).getCubeMeta();
                // The whole loop sits inside one try, so an exception for one user stops
                // processing for the remaining users of the role.
                for (ACUser user : role.getUsers()) {
                    try {
                        CubeSummary summary = ModelUtil.getCubeSummaryHome().findByCubeMetaIDAndWhereClause(cubeMeta.getId(), user.getId());
                        ModelUtil.getCubeSummaryHome().remove(summary);
                    } catch (ObjectNotFoundException ignore) {

                    }
                    // Root users still lose their summary but skip the analytics and
                    // dimension-view steps below.
                    if (user.isRootUser()) {
                        continue;
                    }
                    // mark the user's analytics as stale
                    AnalyticsFacade af = ApplicationContextLocator.getBean("AnalyticsService", AnalyticsFacade.class);
                    af.markAllAnalyticsStale(cubeMeta, user);

                    // Clear the dimension view cache for this user
                    EmObservable obsrvb = ListenerRegistry.getInstance().getObservable("delete.all.view.for.user", true);
                    // The observer registered as "dimensionView" is attached to the
                    // "delete.all.view.for.user" observable before notifying it; that event id and
                    // the "userID" key match what DefaultDimensionViewObserver.update reads to
                    // delete one user's cached views.
                    EmObserver dimensionViewObserver = ListenerRegistry.getInstance().getObserver("dimensionView");
                    HashMap<String, String> hm1 = new HashMap<String, String>();

                    hm1.put("userID", user.getId());
                    obsrvb.addObserver(dimensionViewObserver);
                    obsrvb.notify(hm1);
                }
            } catch (Exception e) {
                EmSystemException err = new EmSystemException("errkey.unknown.10001", e.getMessage(), e);
                logger.error("RootFilterChangeObserver :: ", "Error while deleting user summary after permission changes for security filter::" + e.getMessage(), err);
                throw err;
            }

        } else if ("update.security.filter".equalsIgnoreCase(((EmObservable) o).getId())) {
            try {
                // Expects "cubeMetaID" and an ArrayList of role ids under "roleIds"; a user who
                // holds several of these roles is processed once per role.
                String cubeMetaID = (String) hm.get("cubeMetaID");
                CubeMeta cubeMeta = ModelUtil.getCubeMetaHome().findByPrimaryKey(cubeMetaID);
                ArrayList<String> roleIds = (ArrayList<String>) hm.get("roleIds");
                for (String roleId : roleIds) {
                    ACRole role = com.dorsavik.acl.model.ModelUtil.getACManagerSession().getRoleById(roleId);
                    for (ACUser user : role.getUsers()) {
                        try {
                            CubeSummary summary = ModelUtil.getCubeSummaryHome().findByCubeMetaIDAndWhereClause(cubeMetaID, user.getId());
                            ModelUtil.getCubeSummaryHome().remove(summary);
                        } catch (ObjectNotFoundException ignore) {

                        }
                        // Same handling as in the permission branch, except that analytics come
                        // from AnalyticsServiceFactory instead of the AnalyticsService bean.
                        if (user.isRootUser()) {
                            continue;
                        }
                        // mark the user's analytics as stale
                        AnalyticsServiceFactory.getAnalyticsService().markAllAnalyticsStale(cubeMeta, user);
                        // Clear the dimension view cache for this user
                        EmObservable obsrvb = ListenerRegistry.getInstance().getObservable("delete.all.view.for.user", true);
                        EmObserver dimensionViewObserver = ListenerRegistry.getInstance().getObserver("dimensionView");
                        HashMap<String, String> hm1 = new HashMap<String, String>();
                        hm1.put("userID", user.getId());
                        obsrvb.addObserver(dimensionViewObserver);
                        obsrvb.notify(hm1);
                    }
                }
            } catch (Exception e) {
                EmSystemException err = new EmSystemException("errkey.unknown.10001", e.getMessage(), e);
                logger.error("RootFilterChangeObserver :: ", "Error while deleting user summary after change in security filter::" + e.getMessage(), err);
                throw err;
            }

        }
    }

}
