/*
 * Declares the operations for a remote tabulation engine and the status codes that a CrossTab's
 * state is compared against. Callers can query job status, submit, regenerate or cancel crosstab
 * requests, build CrossTab references for a bookmark's owner or for a shared user, and look up
 * stored crosstabs by bookmark. Status lookups come in a single form and a list form, keyed either
 * by crosstab id or by an existing CrossTab. Engine-facing methods declare
 * ZPortConnectionException, and submit and regenerate declare EmBusinessException.
 */
package com.dorsavik.expensemap.crosstab.util;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.TabulationPreferences;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Service to handle Crosstab-Engine Interaction.
 *
 *
 */
public interface CrosstabServiceIntf {

	/**
	 * Codes held in a CrossTab's state. TabulationServiceImpl asks the engine again only for
	 * crosstabs in state 1, MISSING, PENDING, RUNNING or UNKNOWN, or CANCELED with no completed
	 * date. It leaves INVALID, STALE, COMPLETED, FAILED and EXPIRED untouched, and no constant
	 * here names state 1 or 2.
	 */
	public static final int STATUS_INVALID = -1;
	public static final int STATUS_STALE = 0;
	public static final int STATUS_PENDING = 3;
	public static final int STATUS_RUNNING = 4;
	public static final int STATUS_COMPLETED = 5;
	public static final int STATUS_FAILED = 6;
	public static final int STATUS_EXPIRED = 7;
	public static final int STATUS_MISSING = 8;
	public static final int STATUS_UNKNOWN = 9;
	public static final int STATUS_CANCELED = 10;
	public static final String LEGEND_POSITION = "West";
	public static final int MAX_NO_OF_CHARACTERS = 5;
	public static final boolean IS_LEGEND_VISIBLE = true;


	CrossTab getCrosstabIdStatus(DataSet ds,String id)	throws ZPortConnectionException;
	
	CrossTab getCrosstabStatus(DataSet ds,CrossTab crosstab)	throws ZPortConnectionException;
	
	CrossTab getCrossTabStatus(String tabulationEngineUrl, CrossTab crosstab) throws ZPortConnectionException;
	
	/**
	 * List form of the id lookup; the extra flag lets the caller say whether an id with no
	 * matching crosstab should make the call fail.
	 */
	List<CrossTab> getCrosstabIdStatus(DataSet ds,List<String> ids, boolean failIfNotFound) throws ZPortConnectionException;

	List<CrossTab> getCrosstabStatus(DataSet ds,List<CrossTab> crosstabs) throws ZPortConnectionException;

	Map<String,List<String>> getFilters(CrossTab crosstab, Locale loc);

	void cancelCrosstabRequests(String rptengineUrl, List<String> crosstabIds) throws ZPortConnectionException;

	String submitCrosstabRequest(EMBookmark bookmark, ZSession zs) throws EmBusinessException;

	String submitCrosstabRequest(ZSession zs, String crossTabName,
			Vector<String> yDimensions, Vector<String> xDimensions,
			Map<String, Integer> userOverrideValuesMap, boolean overrideLevel,
			Set<MeasureMeta> selectedMeasures) throws EmBusinessException;

	/**
	 * The int state is the value later compared against the STATUS_ codes above; the owner form
	 * takes tabulation preferences, while the shared-user form takes the user the reference is
	 * made for.
	 */
	CrossTab createCrosstabRefForOwner(EMBookmark bm, String dimenType, String crosstabId, int state, TabulationPreferences tabPrefs);
	
	CrossTab createCrosstabRefForSharedUser(EMBookmark bm, String dimenType, String crosstabId,	int state, ACUser user);

	CrossTab regenerateCrosstab(EMBookmark emb,ZSession zs) throws EmBusinessException;

	CrossTab findByBookmarkandUser(String bookMarkId, String CrosstabId);

	CrossTab findCrosstabFromBookmarkAndUser(String bookMarkId, ACUser owner);

	Collection<CrossTab> findByBookmark(String bookMarkId);

	String getRowDimensionDisplayString(Locale loc, EMChartState cs);

	String getColumnDimensionDisplayString(Locale loc, EMChartState cs);
	

}
