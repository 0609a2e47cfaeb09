package com.dorsavik.expensemap.view;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/** Utility class for checking if the dimension bread crumb is set. If it is set, ensure that name filter has values.*/
public class BreadCrumbUtil {
    /** Returns if current multiple dimension tree view nodes are same as dimension root preference filter members.
     * @param tv The current table view to consider.
     * @return true if current multiple dimension tree view nodes are same as dimension root preference filter members.
     *  @throws Exception Exception. */
    public static boolean areTvsMultiKeepsDimRoots(TableView tv) throws Exception {

        // Matching is by member id only, with duplicates allowed. Keeps [5,5] against roots [5,7]
        // pass, since the counts match and each keep finds a root.
        int keepsCount = tv.getMultipleKeeps().size();
        if (tv.getDimensionPreferences().getRootPreferenceFilter() == null) {
            return false;
        }
        // If the filter has no roots and the view has no keeps, the loop never runs and the result
        // is true.
        List<FilterMember> filterRoots = tv.getDimensionPreferences().getRootPreferenceFilter().getFilterMembers();
        int rootsCount = filterRoots.size();
        if (keepsCount != rootsCount) {
            return false;
        } else {
            boolean allMatch = true;
            for (DimensionState ds : tv.getMultipleKeeps())  {
                int keepId = ds.getMember();
                boolean matchFound = false;
                for (int rIndex = 0; rIndex < rootsCount; rIndex++) {
                    FilterMember rootMem = filterRoots.get(rIndex);
                    int rootId = rootMem.getNode();
                    if (keepId == rootId) {
                        matchFound = true;
                        break;
                    }
                }
                if (!matchFound) {
                    allMatch = false;
                    return allMatch;
                }
            }
            return allMatch;
        }
    }
    /** Tests whether session filter has values for a given cubeMeta.
     *  @param user The user of the session.
     *  @param cube The cubeMeta of the session.
     *  @return true if session filter has values for given cubeMeta.*/
    private static boolean areDimRootsSet(ACUser user, CubeMeta cube) {
        // Any non-null session filter counts as set, even if it has no members.
        Filter sf = ApplicationContextLocator
                .getBean("userPreferencesManager", UserPreferencesService.class)
                .getCubePreferences(user, cube).getSessionFilter();
        if (sf != null) {
            return true;
        }
        return false;
    }
    /** Retrieves the session filter name of the user (if set).
     *  @param zs Zsession from which we pull out user and cubeMeta.
     *  @return session filter name for a user.
     */
    private static String getDimRootsSet(ZSession zs) {
        Filter sf = ApplicationContextLocator
                .getBean("userPreferencesManager", UserPreferencesService.class)
                .getCubePreferences(zs.getUser(), zs.getCubeMeta()).getSessionFilter();
        if (sf != null) {
            return sf.getName();
        }
        return null;
    }
    /** Verifies if feedback messages are set.
     * @param zs The session.
     * @return true if feedback messages are set.
     * */
    public static boolean areMessageSet(ZSession zs) {
        boolean areMessageSet = false;
        if (null != zs.getFeedbackMessage()) {
            areMessageSet = true;
        }
        return areMessageSet;
    }
    /**
     * Tests if session filter has values for the current zsession.
     * @param zs The zsession.
     * @return true if session filter has values.
     */
    public static boolean areDimRootsSet(ZSession zs) {
        return areDimRootsSet(zs.getUser(), zs.getCubeMeta());
    }
    /** Removes current dimension root set in session filter i.e. reset to top of cube.
     * @see com.dorsavik.expensemap.view.TableViewUtil#resetToTopOfCube(ZSession, boolean)
     * @param zs The session.
     * @param pc The session jsp.
     * @return true if at top of cube is reset to an dimension root set path
     * @throws Exception Exception
     */
    public static boolean doCurrFilterRemove(ZSession zs, PageContext pc) throws Exception {
        // The filter name seen last time is kept in the session to spot a change between requests.
        // A missing filter is stored as "", so after the first call prevSessionFilter is never
        // null.
        String prevSessionFilter = (String) pc.getAttribute("prevSessionFilter", PageContext.SESSION_SCOPE);
        String currSessionFilter = null;
        boolean areDimRootsSet = areDimRootsSet(zs);
        if (areDimRootsSet) {
            currSessionFilter = getDimRootsSet(zs);
        }
        // This runs on every call, before the check, so a reset happens once per change and not
        // again on the next request.
        pc.setAttribute("prevSessionFilter", (currSessionFilter != null ? currSessionFilter : ""), PageContext.SESSION_SCOPE);
        // No reset happens on the first call (nothing stored yet) or when the filter is cleared,
        // because a cleared filter makes areDimRootsSet false.
        if (areDimRootsSet && prevSessionFilter != null && !prevSessionFilter.equals(currSessionFilter) && zs.getContextView() != null) {
            TableViewUtil.resetToTopOfCube(zs, false);
            return true;
        }
        return false;
    }
    /** Removes current dimension root set in session filter i.e. reset to top of cube.
     * @see #doCurrFilterRemove(ZSession, PageContext)
     * @param zs The session.
     * @param session The session obejct.
     * @return true if at top of cube is reset to an dimension root set path
     * @throws Exception Exception
     */
    public static boolean doCurrFilterRemove(ZSession zs, HttpSession session) throws Exception {
        // Same logic as the PageContext overload, reading and writing the same "prevSessionFilter"
        // session attribute, so both overloads share state.
        String prevSessionFilter = (String) session.getAttribute("prevSessionFilter");
        String currSessionFilter = null;
        boolean areDimRootsSet = areDimRootsSet(zs);
        if (areDimRootsSet) {
            currSessionFilter = getDimRootsSet(zs);
        }
        session.setAttribute("prevSessionFilter", (currSessionFilter != null ? currSessionFilter : ""));
        if (areDimRootsSet && prevSessionFilter != null && !prevSessionFilter.equals(currSessionFilter) && zs.getContextView() != null) {
            TableViewUtil.resetToTopOfCube(zs, false);
            return true;
        }
        return false;
    }
}
