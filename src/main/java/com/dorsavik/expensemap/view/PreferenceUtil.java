/*
 * Looks up a user's measure preferences through the userPreferencesManager bean and narrows them
 * to the measures of one dimension or of a whole cube. The getAllMeasurePreferences overloads
 * filter by visibility flags and view context, getAllVisibleMeasures filters by the measures
 * CubemUtil reports per dimension, and both sort the survivors with CubeMeasureOrderComparator.
 * The getAllMeasureInfoPreferences overloads run one of these and wrap each preference's
 * MeasureMeta with CubeUtil.genMeasureInfo in the sorted order.
 */
package com.dorsavik.expensemap.view;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeasureOrderComparator;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.util.CubemUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This class contains the utility methods which mainly deals with preference related stuffs
 */
public class PreferenceUtil {

	/**
	 * Not final, so isPreferenceRootedAtTop compares against whatever value this holds at call
	 * time, 0 unless reassigned.
	 */
	public static int ROOT_NODE_ID = 0;

	public static MeasureInfo[] getAllMeasureInfoPreferences(final ACUser user , final DimensionMeta dim, final boolean visibleOnly, final boolean useViewContext, final boolean isMainView, final String virtualCurrencySymbol) {
		EMMeasurePreferences[] res = getAllMeasurePreferences(user, dim, visibleOnly, useViewContext, isMainView);
		MeasureInfo[] res2 = new MeasureInfo[res.length];
		for (int index = 0; index < res.length; index++) {
			// The output array has the same length and order as the preference array, with the
			// same currency symbol passed for each measure.
			res2[index] = CubeUtil.genMeasureInfo(res[index].getMeasureMeta(), virtualCurrencySymbol);
		}
		return res2;
	}
	
	public static MeasureInfo[] getAllMeasureInfoPreferences(final ACUser user , final DimensionMeta dim, final boolean visibleOnly, final boolean useViewContext, final boolean isMainView, final boolean snapshotView, final String virtualCurrencySymbol) {
		// Unlike the overload above, this one passes the snapshot flag through so snapshot-visible
		// measures can be included.
		EMMeasurePreferences[] res = getAllMeasurePreferences(user, dim, visibleOnly, useViewContext, isMainView, snapshotView);
		MeasureInfo[] res2 = new MeasureInfo[res.length];
		for (int index = 0; index < res.length; index++) {
			res2[index] = CubeUtil.genMeasureInfo(res[index].getMeasureMeta(), virtualCurrencySymbol);
		}
		return res2;
	}
	
	/**
	 * Returns all the measure preferences associated with the dimension and the acUSer filtered by visibility
	 * @param user
	 * @param dim
	 * @param visibleOnly
	 * @param useViewContext
	 * @param isMainView
	 * @return
	 */
	public static EMMeasurePreferences[] getAllMeasurePreferences(final ACUser user , final DimensionMeta dim, final boolean visibleOnly, final boolean useViewContext, final boolean isMainView){
		// Snapshot visibility is never considered through this overload, since it passes false.
		return getAllMeasurePreferences(user, dim, visibleOnly, useViewContext, isMainView, false);
	}

	/**
	 * Returns all the measure preferences associated with the dimension and the acUSer filtered by visibility
	 * @param user
	 * @param dim
	 * @param visibleOnly
	 * @param useViewContext
	 * @param isMainView
	 * @param isSnapshotView 
	 * @return
	 */
	public static EMMeasurePreferences[] getAllMeasurePreferences(final ACUser user , final DimensionMeta dim, final boolean visibleOnly, final boolean useViewContext, final boolean isMainView, final boolean isSnapshotView){

		List<EMMeasurePreferences> res = new ArrayList<EMMeasurePreferences>();
		final Collection<EMMeasurePreferences> allMeasurePrefs = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getMeasurePreferences(user, dim.getCubeMeta());
        // Preferences come for the whole cube of the dimension, so membership in this dimension's
        // measure list is checked first.
        for (EMMeasurePreferences mPref : allMeasurePrefs){// only measures that belong to this dimension from all the measure preferences that belong to this user's cube
        	if(dim.getMeasureMetas().contains(mPref.getMeasureMeta())){
        		if(visibleOnly){
        			if(useViewContext){
            			if(isMainView){//main view
            				// Example: a preference visible only in snapshot passes here when
            				// isSnapshotView is true and is dropped when it is false.
            				if(mPref.isVisibleMain() || (isSnapshotView && mPref.isVisibleSnapshot())) {            	
            					res.add(mPref);
            				}
            			}else{//left view
            				if(mPref.isVisibleLeft()|| (isSnapshotView && mPref.isVisibleSnapshot())) {
            					res.add(mPref);
            				}
            			}
        			}else{
            			// Without view context only the main-view flag counts, and the snapshot
            			// flag is ignored even when isSnapshotView is true.
            			if(mPref.isVisibleMain()) {            	
        					res.add(mPref);
        				}
        			}
        		} else {
        			res.add(mPref);
        		}
        	}
        }
        // Sorting happens after filtering, so the returned order comes from the comparator, not
        // from the service's collection.
        Collections.sort(res, new CubeMeasureOrderComparator());
        EMMeasurePreferences[] resAr = new EMMeasurePreferences[res.size()];
        res.toArray(resAr);
        return resAr;
	}

	public static EMDimensionPreferences getDimensionPreferences(final ACUser user , final DimensionMeta dimension){
		return ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getDimensionPreferences(user, dimension);
	}

	public static Set<EMMeasurePreferences> getMeasurePreferences(CubeMeta cubeMeta, ACUser acUser) throws Exception{
		return ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getMeasurePreferences(acUser, cubeMeta);
	}
	
	/**
	 * Returns TRUE if Preferences is Rooted at top
	 * @param memberNodeID
	 * @return
	 */
	public static boolean isPreferenceRootedAtTop(final int memberNodeID){
		// Only the current ROOT_NODE_ID value counts as the top; any other node id returns false.
		return (memberNodeID == ROOT_NODE_ID); 
	}
	
	public static EMMeasurePreferences[] getAllVisibleMeasures(final Collection<DimensionMeta> dimensionColl, final ACUser acUser) throws Exception {
		Set<MeasureMeta> measures = new LinkedHashSet<MeasureMeta>();
		CubeMeta cubeMeta = null;
		for (DimensionMeta dimMeta : dimensionColl) {
			measures.addAll(CubemUtil.getMeasureMetas(dimMeta, acUser));
			// Overwritten on each pass, so preferences are fetched for the cube of the last
			// dimension; an empty collection leaves it null.
			cubeMeta = dimMeta.getCubeMeta();
		}
		
		Set<EMMeasurePreferences> mPrefs = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getMeasurePreferences(acUser, cubeMeta);
		List<EMMeasurePreferences> res= new ArrayList<EMMeasurePreferences>();
		for (EMMeasurePreferences mPref : mPrefs) {
			// Keeps only preferences whose measure appeared for some dimension; no visibility flag
			// of the preference itself is checked here.
			if (measures.contains(mPref.getMeasureMeta())) {
				res.add(mPref);
			}
		}
		Collections.sort(res, new CubeMeasureOrderComparator());
		EMMeasurePreferences[] resAr = new EMMeasurePreferences[res.size()];
        res.toArray(resAr);
        return resAr;
	}
	
	public static MeasureInfo[] getAllMeasureInfoPreferences(final ACUser user, final CubeMeta cubeMeta, final String virtualCurrencySymbol) throws Exception {
		// Uses every dimension of the cube, so the result spans all measures CubemUtil returns for
		// this user across them.
		EMMeasurePreferences[] res = getAllVisibleMeasures(cubeMeta.getDimensionMetas(), user);
		MeasureInfo[] res2 = new MeasureInfo[res.length];
		for (int index = 0; index < res.length; index++) {
			res2[index] = CubeUtil.genMeasureInfo(res[index].getMeasureMeta(), virtualCurrencySymbol);
		}
		return res2;
	}
}
