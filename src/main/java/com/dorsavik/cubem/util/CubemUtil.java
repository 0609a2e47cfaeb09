/*
 * Filters cube metadata (columns, measures, dimensions and bookmarks) down to what an ACUser may
 * see, using ACManager permission checks. It also copies filters and repairs stored cube and
 * bookmark records. The measure helpers resolve calculated measures to the base measures named in
 * their decoded formulas, then set the virtual currency flag on the matching Cube measures. When
 * CubeMeta is passed as null, the currency and base-measure methods load it by the cube's name
 * through getCubeMeta, which rethrows lookup failures as unchecked exceptions. The two ensure
 * methods save each change as they go and always return true.
 */
package com.dorsavik.cubem.util;

import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.MeasureType;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.TableViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Declared abstract so it cannot be instantiated directly; every member is static.
 */
public abstract class CubemUtil {
    
    /**
     * Keeps input order and returns a new list holding only the columns on which the user has
     * "ViewData"; an empty input gives an empty list.
     */
    public static List<ColumnMeta> getViewableAttributes(ACUser user, Collection<ColumnMeta> columnMetas) {
        List<ColumnMeta> items = new ArrayList<ColumnMeta>();
        
        for (ColumnMeta colMeta : columnMetas) {
            if (ACManager.getManager().hasPermission(user, "ViewData", colMeta.getACObject()) ) 
                items.add(colMeta);
        }
        return items;
    }
    
    public static Filter duplicateFilter(Filter from) throws Exception {
        return duplicateFilter(from, null);
    }
    
    /**
     * With a null target, a new filter named after the source is created through the filter home
     * first. The target's existing members are cleared before copying, so old members are not kept
     * alongside the copies.
     */
    public static Filter duplicateFilter(Filter sourceFilter, Filter targetFilter) throws Exception {
        if (targetFilter == null) {
            targetFilter = ModelUtil.getFilterHome().create(sourceFilter.getName());
        }
        targetFilter.getFilterMembers().clear();
        for (FilterMember sourceMember : sourceFilter.getFilterMembers())  {
            // Each copy keeps the source member's dimension, filter type, node, member name, node
            // level and legacy ID, but is created with targetFilter as its owner.
            ModelUtil.getFilterMemberHome().create(sourceMember.getDimensionMeta(), targetFilter,
                    sourceMember.getFilterType(), sourceMember.getNode(), sourceMember.getMemberName(),
                    sourceMember.getNodeLevel(), sourceMember.getLegacyID());
        }
        return targetFilter;
    }   
    
    /**
     * Checks only the single "ViewData" permission against each measure of the dimension, keeping
     * the dimension's order.
     */
    public static List<MeasureMeta> getMeasureMetas(DimensionMeta dimMeta, ACUser user) {
        List<MeasureMeta> userMeasures = new ArrayList<MeasureMeta>();
        
        // create list of measures based on permissions
        for (MeasureMeta dm : dimMeta.getMeasureMetas()) {
            if (ACManager.getManager().hasPermission(user, new String[] {"ViewData"}, dm.getACObject()))
                userMeasures.add(dm);
        }
        return userMeasures;
    }    
    
    /**
     * Unlike the dimension overload, the caller supplies the permission array, which is passed
     * unchanged to hasPermission.
     */
    public static List<MeasureMeta> getMeasureMetas(CubeMeta cubeMeta, ACUser user, String[] permissions) {
        List<MeasureMeta> userMeasures = new ArrayList<MeasureMeta>();
        
       // create list of measures based on permissions
        for (MeasureMeta dm : cubeMeta.getMeasureMetas()) {
            if (ACManager.getManager().hasPermission(user, permissions, dm.getACObject()) )
                userMeasures.add(dm);
        }
        return userMeasures;
    }
    
    /**
     * Permissions are varargs, so a call that lists none passes an empty array to hasPermission.
     */
    public static List<DimensionMeta> getDimensionMetas(CubeMeta cubeMeta, ACUser user, String... permissions) {
        List<DimensionMeta> userDimensions = new ArrayList<DimensionMeta>();
        
        // create list of dimensions based on permissions
        for (DimensionMeta dm : cubeMeta.getDimensionMetas()) {
            if (ACManager.getManager().hasPermission(user, permissions, dm.getACObject()) )
                userDimensions.add(dm);
        }
        return userDimensions;
    }
    
    /**
     * The bShowGenerated flag picks the query: all bookmarks for the cube, or only visible
     * user-defined ones. With a null user, or with the admin flag set, bookmarks are kept without
     * any ACL check. Otherwise each one also needs the given permissions. Example: bShowGenerated
     * false, a user and no admin flag yields the visible user-defined bookmarks that the user is
     * permitted to see.
     */
    public static List<EMBookmark> getEMBookmarks(CubeMeta cubeMetaObj, ACUser userObj, String [] permissions, boolean bShowGenerated, boolean hasPermissionsOnAdminBookmarks){       
        List<EMBookmark> items = new ArrayList<EMBookmark>();       
        List<EMBookmark> userbookmarks = null;
        if (bShowGenerated) 
            // get all bookmarks for this cube
            userbookmarks = BookmarkServiceFactory.getBookmarkService().findByCubeMetaID(cubeMetaObj.getId());
        else
            // only get user defined bookmarks
            userbookmarks = BookmarkServiceFactory.getBookmarkService().findByCubeAndTypeAndStatus(
                    cubeMetaObj.getId(), EMBookmarkType.USER_DEFINED, EMBookmarkStatus.STATUS_VISIBLE);
        
        for (EMBookmark bookmark : userbookmarks) {
            if (userObj != null) {
                if (hasPermissionsOnAdminBookmarks) {                   
                    // Repeats the type rule: a bookmark passes only if generated ones were
                    // requested or it is user-defined.
                    if (!bShowGenerated && !bookmark.getType().equals(EMBookmarkType.USER_DEFINED)) {
                        continue ;
                    }
                    items.add(bookmark);
                    continue;
                }
                if (ACManager.getManager().hasPermission(userObj, permissions, bookmark.getACObject()) &&
                        ( bShowGenerated || bookmark.getType().equals(EMBookmarkType.USER_DEFINED) ) )
                    items.add(bookmark);
            } else {
                if (!bShowGenerated && !bookmark.getType().equals(EMBookmarkType.USER_DEFINED)) {
                    continue ;
                }
                items.add(bookmark);
            }
        }
        return items;
    }     
    
    /**
     * Collects hidden crosstab-defined and auto-defined bookmarks for the cube. The admin flag
     * returns them unfiltered. Otherwise a bookmark is kept if the user owns it or holds the given
     * permissions on it.
     */
    public static List<EMBookmark> getGeneratedEMBookmarks(CubeMeta cubeMetaObj, ACUser userObj,           
            String [] permissions, boolean hasPermissionsOnAdminBookmarks){
        // get all generated bookmark for this cube
        List<EMBookmark> temp  = BookmarkServiceFactory.getBookmarkService()
                .findByCubeAndTypeAndStatus(cubeMetaObj.getId(), EMBookmarkType.CROSSTAB_DEFINED,
                        EMBookmarkStatus.STATUS_HIDDEN);
        // Appends to the list the first query returned, so that list must accept additions.
        temp.addAll(BookmarkServiceFactory.getBookmarkService()
                .findByCubeAndTypeAndStatus(cubeMetaObj.getId(), EMBookmarkType.AUTO_DEFINED,
                        EMBookmarkStatus.STATUS_HIDDEN));
        if (hasPermissionsOnAdminBookmarks) {
            return temp;
        }
        List<EMBookmark> userbookmarks = new ArrayList<EMBookmark>();
        for (EMBookmark bk : temp) {
            // Ownership is tested first, so an owner's bookmark is kept without an ACL call.
            if (bk.getAcUser().equals(userObj) || 
                    ACManager.getManager().hasPermission(userObj, permissions, bk.getACObject())) {
                userbookmarks.add(bk);
            }
        }
        return userbookmarks;
    }  
    
    /**
     * For each cube with no summary time, copies in the last built time and saves that cube; cubes
     * that already have one are left unsaved.
     */
    public static boolean ensureCubesOK() {
        System.out.println ("=========== fixing Cube Summary Date ===========");
        for (CubeMeta cube : ModelUtil.getCubeMetaHome().findAll()) {
            if (cube.getLastSummaryTime() == null) {
                cube.setLastSummaryTime(cube.getLastBuiltTime());                   
                ModelUtil.getCubeMetaHome().save(cube);
            }
        }   
        return true;
    }
    
    /**
     * Every bookmark with undefined status becomes hidden if it is auto-defined and visible for
     * any other type, and each one is saved on its own.
     */
    public static boolean ensureBookmarksOK() {
        System.out.println ("=========== fixing Bookmark Type/Status ===========");
        for (EMBookmark bm :  BookmarkServiceFactory.getBookmarkService()
                .findByStatus(EMBookmarkStatus.STATUS_UNDEFINED)) {
            if (bm.getType().equals(EMBookmarkType.AUTO_DEFINED)) {
                bm.setStatus(EMBookmarkStatus.STATUS_HIDDEN);
            } else {
                bm.setStatus(EMBookmarkStatus.STATUS_VISIBLE);
            }
            BookmarkServiceFactory.getBookmarkService().saveBookmark(bm);
        }        
        return true;
    }

    /**
     * Sets the virtual currency flag on the object that getMeasure returned, but only when its
     * name is among the eligible SPEND measures.
     */
    public static Measure getMeasuressWithCurrencyConverionInfo(String measureName, Cube cube, CubeMeta cubeMeta) {
        Measure measure = cube.getMeasure(measureName);
        if (cubeMeta == null) {
            cubeMeta = getCubeMeta(cube.getName());
        }
        Set<String> spendTypeMeasures = getEligibleMeasuresForCurrencyCoversion(cubeMeta);
        if (spendTypeMeasures.contains(measure.getName())) {
            measure.setVirtualCurrencyEnable(true);
        }
        return measure;
    }
    
    public static Set<String> getEligibleMeasuresForCurrencyCoversion(CubeMeta cubeMeta) {
        Set<String> measureNames = new HashSet<String>();
        for(MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {
            // The type match ignores case, so "spend" qualifies. Calculated measures are excluded
            // even when typed SPEND.
            if("SPEND".equalsIgnoreCase(measureMeta.getType()) && !measureMeta.isCalculatedMeasure()) {
                measureNames.add(measureMeta.getName());
            }
        }
        return measureNames;
    }
    
    /**
     * Returns every cube measure in cube order. Only the eligible ones are flagged, and the rest
     * are kept unflagged, unlike getBaseMeasures, which drops them.
     */
    public static List<Measure> getMeasuresWithCurrencyConverionInfo(Cube cube, CubeMeta cubeMeta) {
        List<Measure> measures = new ArrayList<Measure>();
        
        if (cubeMeta == null) {
            cubeMeta = getCubeMeta(cube.getName());
        }
        
        //Get eligible measures for Virtual Currency conversion
        Set<String> eligibleMeasures = getEligibleMeasuresForCurrencyCoversion(cubeMeta);
        
        for (Measure measure : cube.getMeasures()) {
            //Set Virtual Currency flag for eligible measures
            if (eligibleMeasures.contains(measure.getName())) {
                measure.setVirtualCurrencyEnable(true);
            }
            measures.add(measure);
        }
        
        return measures;
    }
    
    /**
     * For each permitted measure, adds its MeasureInfo if it is hybrid. For a calc-in-calc
     * measure, it also adds the hybrid measures its formula names, found in calculatedMeasureMeta.
     * Duplicates are collapsed by MeasureInfo equality in the set.
     */
    public static Set<MeasureInfo> getHybridMeasures(Cube cube, Set<MeasureMeta> allMeasureMeta,
            List<MeasureMeta> calculatedMeasureMeta, ACUser user) {

        Set<MeasureInfo> measureInfos = new HashSet<MeasureInfo>();

        for (MeasureMeta measureMeta : allMeasureMeta) {
            if (ACManager.getManager().hasPermission(user, new String[] { "ViewData" },
                    measureMeta.getACObject())) {
                if (measureMeta.isHybridMeasure()) {
                    measureInfos.add(CubeUtil.genMeasureInfo(measureMeta));
                }
                if (measureMeta.isCalInCalMeasure()) {
                    addVisibleHybridMeasures(measureInfos, measureMeta, calculatedMeasureMeta);
                }
            }
        }
        return measureInfos;
    }

    public static List<Measure> getBaseMeasures(Cube cube, Set<MeasureMeta> allMeasureMeta,
            List<MeasureMeta> calculatedMeasureMeta, ACUser user) {
        List<Measure> measures = new ArrayList<Measure>();
        // Eligible names come from the given metas. Calculated ones are expanded against
        // calculatedMeasureMeta.
        enableForVirtualCurrecy(cube, measures, getEligibleMeasures(allMeasureMeta, calculatedMeasureMeta, user));
        // keep at least one measure in the measure list
        if (measures.isEmpty()) {
            // The fallback adds the first cube measure as is, skipping the SPEND flag step. An
            // empty measure array would make this index throw.
            measures.add(cube.getMeasures()[0]);
        }
        return measures;
    }

    /**
     * Returns a set of base measures. Each permitted calculated measure is replaced by the
     * measures its decoded formula names, looked up by name on cubeMeta. Only one level is
     * expanded, and permission is checked on the outer measure only.
     */
    public static Set<MeasureMeta> getMeasureMetas(CubeMeta cubeMeta, ACUser user) {
        Set<MeasureMeta> measureMetas = new HashSet<MeasureMeta>();
        for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {
            if (ACManager.getManager().hasPermission(user, new String[] { "ViewData" },
                    measureMeta.getACObject())) {
                if (!measureMeta.isCalculatedMeasure()) {
                    measureMetas.add(measureMeta);
                } else {
                    for (String measureName : MeasureInfo.getMeasuresFromFormula(
                            TableViewUtil.decode(measureMeta.getFormula()))) {
                        measureMetas.add(cubeMeta.getMeasureByName(measureName));
                    }
                }
            }
        }
        return measureMetas;
    }

    /**
     * Runs the visibility expansion over each given meta, sharing one name set so that names
     * already found are not expanded again.
     */
    private static Set<String> getEligibleMeasures(
            Set<MeasureMeta> allMeasureMeta, List<MeasureMeta> calculatedMeasureMeta, ACUser user) {
        Set<String> measureNames = new HashSet<String>();
        for (MeasureMeta measureMeta : allMeasureMeta) {
            addVisibleMeasures(user, measureNames, measureMeta, calculatedMeasureMeta);
        }
        return measureNames;
    }

    /**
     * Same result rule as the other overload, but the eligible names are drawn from every measure
     * of the cube's metadata.
     */
    public static List<Measure> getBaseMeasures(Cube cube, CubeMeta cubeMeta, ACUser user) {

        List<Measure> measures = new ArrayList<Measure>();

        if (cubeMeta == null) {
            cubeMeta = getCubeMeta(cube.getName());
        }

        enableForVirtualCurrecy(cube, measures, getEligibleMeasures(cubeMeta, user));
        // keep at least one measure in the measure list
        if (measures.isEmpty()) {
            measures.add(cube.getMeasures()[0]);
        }
        return measures;
    }

    private static Set<String> getEligibleMeasures(
            CubeMeta cubeMeta, ACUser user) {

        Set<String> measureNames = new HashSet<String>();
        List<MeasureMeta> allMeasures = cubeMeta.getMeasureMetas();

        for (MeasureMeta measureMeta : allMeasures) {
            // Passes the full meta list as the lookup for nested calculated measures.
            addVisibleMeasures(user, measureNames, measureMeta, allMeasures);
        }
        return measureNames;
    }

    /**
     * Appends, in cube order, each measure whose name is eligible. Only measures of type SPEND get
     * the flag, so eligible non-spend measures are returned unflagged.
     */
    private static void enableForVirtualCurrecy(
            Cube cube, List<Measure> measures, Set<String> eligibleMeasures) {

        for (Measure measure : cube.getMeasures()) {
            //Set Virtual Currency flag for eligible measures
            if (eligibleMeasures.contains(measure.getName())) {
                if (measure.getMeasureType() == MeasureType.SPEND) {
                    measure.setVirtualCurrencyEnable(true);
                }
                measures.add(measure);
            }
        }
    }

    /**
     * Adds nothing unless the user has "ViewData" on the measure. A plain measure adds its own
     * name. A calculated one adds each name from its formula, and a name that is itself calculated
     * in allMeasures is replaced by its formula's names, two levels deep. Example: C's formula
     * names A and B, and B is calculated over X and Y, so the set gains A, X and Y.
     */
    private static void addVisibleMeasures(
            ACUser user, Set<String> measureNames, MeasureMeta measureMeta, Collection<MeasureMeta> allMeasures) {

        if (ACManager.getManager().hasPermission(user,
                new String[] { "ViewData" },
                measureMeta.getACObject())) {
            if (!measureMeta.isCalculatedMeasure()) {
                measureNames.add(measureMeta.getName());
            } else {
                for (String measureName : MeasureInfo.getMeasuresFromFormula(
                        TableViewUtil.decode(measureMeta.getFormula()))) {
                    // A name already collected is skipped, so it is neither rescanned nor expanded
                    // again.
                    if (measureNames.contains(measureName)) {
                        continue;
                    }
                    boolean calculatedMeasure = false;
                    for (MeasureMeta measure : allMeasures) {
                        if (measure.getName().equals(measureName)
                                && measure.isCalculatedMeasure()) {
                            for (String measureName1 : MeasureInfo.getMeasuresFromFormula(
                                    TableViewUtil.decode(measure.getFormula()))) {
                                measureNames.add(measureName1);
                            }
                            calculatedMeasure = true;
                            // Stops at the first calculated measure with that name; only its
                            // formula is used.
                            break;
                        }
                    }
                    if (!calculatedMeasure) {
                        measureNames.add(measureName);
                    }
                }
            }
        }
    }

    /**
     * For each name in the decoded formula, adds the MeasureInfo of the first hybrid measure with
     * that name. Names with no hybrid match add nothing.
     */
    private static void addVisibleHybridMeasures(
            Set<MeasureInfo> measureInfos, MeasureMeta measureMeta, Collection<MeasureMeta> allMeasures) {
        for (String measureName : MeasureInfo.getMeasuresFromFormula(
                                TableViewUtil.decode(measureMeta.getFormula()))) {
            for (MeasureMeta measure : allMeasures) {
                if (measure.isHybridMeasure() && measure.getName().equals(measureName)) {
                    measureInfos.add(CubeUtil.genMeasureInfo(measure));
                    break;
                }
            }
        }
    }

    /**
     * The cube's name is used as the primary key. Any lookup failure is printed, then rethrown as
     * a RuntimeException with an empty message and the original as its cause, so callers need not
     * declare checked exceptions.
     */
    private static CubeMeta getCubeMeta(String cubeId) {
        CubeMeta cubeMetaObj = null;
        try {
            cubeMetaObj = ModelUtil.getCubeMetaHome().findByPrimaryKey(cubeId);
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException("", exception);
        }
        return cubeMetaObj;
    }
}
