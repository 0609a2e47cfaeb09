/*
 * Holds the state of one user's viewing session over a data set. That state covers bookmark and
 * filter ids, display flags, OLAP request progress, totals, chart state and the current context
 * state and view. The user and data set are kept only as id strings and are looked up again on
 * every read. duplicate() builds a new session through the session home. Its private duplicate
 * overloads share one identity map, so an object reached twice in the source graph maps to a
 * single copy. The OLAP progress fields work as a pair: the completion status is a fraction of the
 * request total, and incrementOlapRequestCompleted advances it by one request.
 */
package com.dorsavik.expensemap.view2.impl;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.framework.persistence.HibernateUUIDGenerator;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.core.concurrent.CubeRollupManager;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.EMChartStateImpl;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.view2.ContextState;
import com.dorsavik.expensemap.view2.ContextView;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.InitialPreferenceValues;
import com.dorsavik.expensemap.view2.SearchState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.View2Util;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.view2.ZSessionHome;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as both the factory (create) and the session itself, so one instance can hand out fresh
 * sessions that each get their own primary key.
 */
public class ZSessionImpl implements ZSessionHome, ZSession {
	
	// For serialization.
	private static final long serialVersionUID = 1900581938168438901L;
	
	// Instance variables.
	private String primaryKey;
	private String mainViewMode;
	private String lastBookmarkID;
	private String lastSelectedBookmarkID;
	private String lastSessionFilterID;
	private String expensemapFrame;
	private String targetDimension;
	private String feedbackType;
	private boolean isFilterAppliedForAdditionalFeedback=false;
	private boolean isFilterAppliedBeforeAdditionalFeedback=false;
	private boolean active;
	private boolean isTop;
	private boolean overrideSecurityFilters;
	private boolean isBreadCrumbHidden;
	private boolean isOlapStatusHidden;
	private String feedbackMessage;
	private float olapRequestCompletionStatus;
	private float olapRequestTotal;
	private boolean useViewCache;
	private String user;
	private String dataSet;
	private ContextState contextState;
	private ContextView contextView;
	private InitialPreferenceValues initialPreferenceValues;
	private SearchState searchState;
	private Map<String, Double> topOfCubeTotals;
	private Map<String, Double> filterTotals;
	private Map<String, List<DimensionNode>> overrideSecurityFilterMap;
	private EMChartState chartState;
	private Map<String, Set<Integer>> checkedNodeMap;
	private CubeRollupManager cubeRollupManager;
	private boolean resizeCapArea;
	private boolean webserviceLogin;
	private String virtualCurrencySymbol;
	private double virtualCurrencyConversionFactor;
	private Date feedbackSearchFromDate;
	private Date feedbackSearchToDate;
	private String feedbackSearchFromTime;
	private String feedbackSearchToTime;


	/**
	 * Each instance, including those made by create(), gets a new key from the "uuidGenerator"
	 * bean, so the application context must be available when a session is constructed.
	 */
	public ZSessionImpl() {
		super();
		this.primaryKey = ApplicationContextLocator.getBean("uuidGenerator", HibernateUUIDGenerator.class).generateId().toString();
	}

	// Getters and setters for Instance variables
	public String getPrimaryKey() {
		return primaryKey;
	}
	public String getMainViewMode() {
		return mainViewMode;
	}
	public void setMainViewMode(String val) {
		this.mainViewMode = val;
	}
	public String getLastBookmarkID() {
		return lastBookmarkID;
	}
	public void setLastBookmarkID(String val) {
		this.lastBookmarkID = val;
	}
	public String getLastSelectedBookmarkID() {
		return lastSelectedBookmarkID;
	}
	public void setLastSelectedBookmarkID(String val) {
		this.lastSelectedBookmarkID = val;
	}
	public String getLastSessionFilterID() {
		return lastSessionFilterID;
	}
	public void setLastSessionFilterID(String val) {
		this.lastSessionFilterID = val;
	}
	/**
	 * A null or blank frame falls back to "_top" and is stored, so later reads return the stored
	 * value directly; for example, "  " becomes "_top".
	 */
	public String getExpensemapFrame() {
		String expensemapFrame = this.expensemapFrame;
		if(expensemapFrame == null || expensemapFrame.trim().length() < 1) {
			expensemapFrame = "_top";
			this.setExpensemapFrame(expensemapFrame);
		}
		return expensemapFrame;
	}
	public void setExpensemapFrame(String val) {
		this.expensemapFrame = val;
	}
	public String getTargetDimension() {
		return targetDimension;
	}
	public void setTargetDimension(String val) {
		this.targetDimension = val;
	}
	public String getFeedbackType() {
		return feedbackType;
	}
	public void setFeedbackType(String val) {
		this.feedbackType = val;
	}
    public boolean getActive() {
		return active;
	}
	public void setActive(boolean val) {
		this.active = val;
	}
	public boolean getIsTop() {
		return isTop;
	}
	public void setIsTop(boolean val) {
		this.isTop = val;
	}
	public boolean getOverrideSecurityFilters() {
		return overrideSecurityFilters;
	}
	public void setOverrideSecurityFilters(boolean val) {
		this.overrideSecurityFilters = val;
	}
	public boolean getIsBreadCrumbHidden() {
		return isBreadCrumbHidden;
	}
	public void setIsBreadCrumbHidden(boolean val) {
		this.isBreadCrumbHidden = val;
	}
	public boolean getIsOlapStatusHidden() {
		return isOlapStatusHidden;
	}
	public void setIsOlapStatusHidden(boolean val) {
		this.isOlapStatusHidden = val;
	}
	public String getFeedbackMessage() {
		return feedbackMessage;
	}
	public void setFeedbackMessage(String val) {
		this.feedbackMessage = val;
	}
	/**
	 * When the total is zero or negative this reports 1, meaning complete, whatever status is
	 * stored. A session with no outstanding requests therefore always reads as finished.
	 */
	public float getOlapRequestCompletionStatus() {
		if (getOlapRequestTotal() > 0)
			return olapRequestCompletionStatus;
		return 1;
	}
	public void setOlapRequestCompletionStatus(float val) {
		this.olapRequestCompletionStatus = val;
	}
	public float getOlapRequestTotal() {
		return olapRequestTotal;
	}
	public void setOlapRequestTotal(float val) {
		this.olapRequestTotal = val;
	}
    public boolean getUseViewCache() {
        return useViewCache;
    }
    public void setUseViewCache(boolean val) {
        this.useViewCache = val;
    }
	/**
	 * Only the user id is held, so each call asks the access-control manager session for the user
	 * again; a null id returns null without a lookup.
	 */
	public ACUser getUser() {
		if (user == null) return null;
		return ModelUtil.getACManagerSession().getUserById(user);
	}
	/**
	 * Stores just the id of the given user, not the object; getUser resolves it later.
	 */
	public void setUser(ACUser val) {
		if (val == null) this.user = null;
		else this.user = val.getId();
	}
    /**
     * Each call queries the data set home by the stored id. If the id no longer resolves,
     * ObjectNotFoundException is rethrown as a RuntimeException that names the id.
     */
    public DataSet getDataSet() {
    	if (dataSet == null) return null;
    	try {
    		return Model3Util.getDataSetHome().findByPrimaryKey(dataSet);
    	} catch (ObjectNotFoundException e) {
    		throw new RuntimeException("Failed to get DataSet object with id " + dataSet);
    	}
    }
    /**
     * Besides storing the id, this clears the context state and view and resets the main view mode
     * to "Table", even when the same data set is set again. setDataSetRetainState stores the id
     * without that reset.
     */
    public void setDataSet(DataSet val) {
    	if (val == null) this.dataSet = null;
    	else this.dataSet = val.getId();
    	this.setContextState(null);
    	this.setContextView(null);
    	this.setMainViewMode("Table");
    }
	public ContextState getContextState(){
		return contextState;
	}
    public void setContextState(ContextState val){
    	this.contextState = val;
    }
	public ContextView getContextView(){
		return contextView;
	}
    public void setContextView(ContextView val){
    	this.contextView = val;
    }
	public InitialPreferenceValues getInitialPreferenceValues(){
		return initialPreferenceValues;
	}
    public void setInitialPreferenceValues(InitialPreferenceValues val){
    	this.initialPreferenceValues = val;
    }
	/**
	 * The session filter counts as included only while no bookmark id is set; null, empty and
	 * whitespace-only ids all qualify.
	 */
	public boolean isSessionFilterIncluded() {
		return StringUtils.isBlank(this.lastBookmarkID);
	}
	public SearchState getSearchState() {
		return searchState;
	}
	public void setSearchState(SearchState val) {
		this.searchState = val;
	}
	public Map<String, Double> getTopOfCubeTotals() {
		return topOfCubeTotals;
	}
	public void setTopOfCubeTotals(Map<String, Double> val) {
		this.topOfCubeTotals = val;
	}
	public Map<String, Double> getFilterTotals() {
		return filterTotals;
	}
	public void setFilterTotals(Map<String, Double> val) {
		this.filterTotals = val;
	}
	public Map<String, List<DimensionNode>> getOverrideSecurityFilterMap() {
		return overrideSecurityFilterMap;
	}
	public void setOverrideSecurityFilterMap(Map<String, List<DimensionNode>> val) {
		this.overrideSecurityFilterMap = val;
	}
	/**
	 * @return the chartState
	 */
	public EMChartState getChartState() {
		return chartState;
	}
	/**
	 * @param val the chartState to set
	 */
	public void setChartState(EMChartState val) {
		this.chartState = val;
	}
	/**
	 * @return the CubeMeta
	 */
	public CubeMeta getCubeMeta() {
		// getDataSet runs a lookup on each call, so a non-null data set is fetched twice here.
		if (this.getDataSet() != null)
			return this.getDataSet().getCubeMeta();
		return null;
	}
	/**
	 * oldToNewMap is keyed by source objects. A DimensionState reached more than once gets one
	 * shared copy, carrying only member and name.
	 */
	private DimensionState duplicate(DimensionState in, Hashtable oldToNewMap) {
		DimensionState copy = (DimensionState) oldToNewMap.get(in);
		if (copy == null) {
			copy = View2Util.getDimensionStateHome().create();
			copy.setMember(in.getMember());
			copy.setName(in.getName());
			oldToNewMap.put(in, copy);
		}
		return copy;
	}
	/**
	 * Dimension preferences are reloaded by id from the userPreferencesManager bean rather than
	 * taken from the source. The nested dimension state and multiple keeps go through the shared
	 * map. The copy is registered in the map only after all its fields are filled.
	 */
	private TableView duplicate(TableView in, Hashtable oldToNewMap) {
		TableView copy = (TableView) oldToNewMap.get(in);
		if (copy == null) {
			copy = View2Util.getTableViewHome().create();
			if (in.getDimensionPreferences() != null ) {
				
				copy.setDimensionPreferences(ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getDimensionPreferences(in.getDimensionPreferences().getId()));
				
			}
			copy.setDimensionState(duplicate(in.getDimensionState(), oldToNewMap));
			copy.setDimension(in.getDimension());
			copy.setExpanded(in.isExpanded());
			copy.setRowCount(in.getRowCount());
			copy.setNumRowsVisible(in.getNumRowsVisible());
			copy.setRowOffset(in.getRowOffset());
			copy.setRowOffsetType(in.getRowOffsetType());
			copy.setVisible(in.isVisible());
			// The source entries are appended to the list the freshly created copy already owns,
			// whereas the collapsed list is replaced with a new set.
			copy.getExpandedList().addAll(in.getExpandedList());
			copy.setCollapsedList(new HashSet<Integer>(in.getCollapsedList()));
			List<DimensionState> mKeepsIn = in.getMultipleKeeps();
			List<DimensionState> mKeepsCopy = copy.getMultipleKeeps();
			for (DimensionState mkDsIn : mKeepsIn) {
				mKeepsCopy.add(duplicate(mkDsIn, oldToNewMap));
			}
			Map<Integer, Integer> nodeTravelsalInfo = in.getNodeTraversalInfo();
			// An empty traversal map leaves whatever the newly created TableView starts with.
			if(!nodeTravelsalInfo.isEmpty()) {
				Map<Integer, Integer> nodeTravelsalInfoCopy = new HashMap<Integer, Integer>();
				nodeTravelsalInfoCopy.putAll(nodeTravelsalInfo);
				copy.setNodeTraversalInfo(nodeTravelsalInfoCopy);
			}
			oldToNewMap.put(in, copy);
		}
		return copy;
	}
	/**
	 * A null input yields null. Constraints are copied before dimension states through the same
	 * map, so a DimensionState that appears in both lists ends up as one object in both copied
	 * lists.
	 */
	private ContextState duplicate(ContextState in, Hashtable oldToNewMap) {
		if(in==null){
			return null;
		}
		ContextState copy = (ContextState) oldToNewMap.get(in);
		if (copy == null) {
			copy = View2Util.getContextStateHome().create();
			List<DimensionState> inConstraints = in.getConstraints();
			List<DimensionState> copyConstraints = copy.getConstraints();
			for (DimensionState din : inConstraints) {
				copyConstraints.add(duplicate(din, oldToNewMap));
			}
			List<DimensionState> inds = in.getDimensionStates();
			List<DimensionState> copyDS = copy.getDimensionStates();
			for (DimensionState din : inds) {
				copyDS.add(duplicate(din, oldToNewMap));
			}
			oldToNewMap.put(in, copy);
		}
		return copy;
	}
	/**
	 * Table views are copied through the map that duplicate() also passes to the context state
	 * copy. A dimension state shared between the context state and a table view therefore stays
	 * shared in the new session.
	 */
	private ContextView duplicate(ContextView contextView, Hashtable oldToNewMap) {
		if(contextView==null){
			return null;
		}
		ContextView copy = (ContextView) oldToNewMap.get(contextView);
		if (copy == null) {
			copy = View2Util.getContextViewHome().create();
			for (TableView tableView : contextView.getTableViews()) {
				copy.getTableViews().add(duplicate(tableView, oldToNewMap));
			}
			oldToNewMap.put(contextView, copy);
		}
		return copy;
	}
	/**
	 * A new chart state is built field by field. The measures list returned by the getter is
	 * handed to the copy as is, while measuresToDisplay is rebuilt as the measure ids in list
	 * order; for example, measures m1 then m2 give an array holding m1's id then m2's id.
	 */
	private EMChartState duplicate(EMChartState ct) {
		if (ct == null) return null;
		EMChartState copy = new EMChartStateImpl();
		copy.setAsPercentage(ct.isAsPercentage());
		copy.setCategoryId(ct.getCategoryId());
		copy.setId(ct.getId());
		copy.setMeasures(ct.getMeasures());
		String[] measures = new String[ct.getMeasures().size()];
		int i = 0;
		for (MeasureMeta meta : ct.getMeasures()) {
			measures[i] = meta.getId();
			i++;
		}
		copy.setMeasuresToDisplay(measures);
		copy.setOverride(ct.isOverride());
		copy.setLegacyCrossTab(ct.isLegacyCrossTab());
		copy.setColumnDimensions(ct.getColumnDimensions());
		copy.setRowDimensions(ct.getRowDimensions());
		copy.setViewType(ct.getViewType());
		copy.setChartType(ct.getChartType());
		return copy;
	}
	/**
	 * Copies the data set, chart state, context state and view, frame, initial preference values,
	 * last bookmark id, main view mode and user. All other fields keep the defaults of the new
	 * session, and a user must be set on this session.
	 */
	public ZSession duplicate() {
		try {
			ZSession in = this;
			Hashtable oldToNewMap = new Hashtable();
			ZSession copy = View2Util.getZSessionHome().create();
			// The data set has to be set before the context state and view, because setDataSet
			// clears both; reversing the order would leave the copy without context.
			if (in.getDataSet() != null)
				copy.setDataSet(Model3Util.getDataSetHome().findByPrimaryKey(in.getDataSet().getId()));
			else copy.setDataSet(null);
			copy.setChartState(duplicate(in.getChartState()));
			copy.setContextState(duplicate(in.getContextState(), oldToNewMap));
			copy.setContextView(duplicate(in.getContextView(), oldToNewMap));
			// getExpensemapFrame may store "_top" on this session as a side effect, so the copy
			// never receives a blank frame.
			copy.setExpensemapFrame(in.getExpensemapFrame());
			copy.setInitialPreferenceValues(in.getInitialPreferenceValues());
			copy.setLastBookmarkID(in.getLastBookmarkID());
			copy.setMainViewMode(in.getMainViewMode());
			// The user is fetched again by id rather than passing the object returned by getUser.
			copy.setUser(ModelUtil.getACManagerSession().getUserById(in.getUser().getId()));
			// Progress is reset to status 1 and total 0, so the copy reports complete until a new
			// total is set.
			copy.setOlapRequestCompletionStatus(1);
			copy.setOlapRequestTotal(0);
			return copy;
		} catch (ObjectNotFoundException e) {
			// A data set lookup failure during the copy surfaces as an unchecked exception
			// carrying the original as cause.
			throw new RuntimeException("Error while duplicating ZSession " + e, e);
		}
	}
	/**
	 * Turns the fraction back into a count, adds one and divides by the total. For example, total
	 * 4 and status 0.5 give (0.5*4+1)/4 = 0.75. Further calls past the total keep rising, so
	 * status 1.0 with total 4 becomes 1.25. Nothing changes while the total is zero or less.
	 */
	public synchronized void incrementOlapRequestCompleted() {
		if (this.getOlapRequestTotal() > 0) {
			float percentageCompletion = ((this.getOlapRequestCompletionStatus() * this.getOlapRequestTotal()) + 1) / this.getOlapRequestTotal();
			if (percentageCompletion > 0) this.setOlapRequestCompletionStatus(percentageCompletion);
		}
	}
	/**
	 * Stores only the data set id, leaving the context state, context view and main view mode as
	 * they were.
	 */
	public void setDataSetRetainState(DataSet val) {
    	if (val == null) this.dataSet = null;
    	else this.dataSet = val.getId();		
	}
    /**
     * Returns a separate new session with its own key instead of this instance.
     */
    public ZSession create() {
    	return new ZSessionImpl();
    }
	/**
	 * @return the checkedNodeMap
	 */
	public Map<String, Set<Integer>> getCheckedNodeMap() {
		return checkedNodeMap;
	}
	/**
	 * @param checkedNodeMap the checkedNodeMap to set
	 */
	public void setCheckedNodeMap(Map<String, Set<Integer>> checkedNodeMap) {
		this.checkedNodeMap = checkedNodeMap;
	}

	public void setResizeCapArea(boolean resizeCapArea) {
		this.resizeCapArea = resizeCapArea;
	}
	public boolean getResizeCapArea() {
		return resizeCapArea;
	}

	public CubeRollupManager getCubeRollupManager() {
		return cubeRollupManager;
	}

	public void setCubeRollupManager(CubeRollupManager cubeRollupManager) {
		this.cubeRollupManager = cubeRollupManager;
	}
	
	public boolean isWebserviceLogin() {
		return webserviceLogin;
	}

	public void setWebserviceLogin(boolean webserviceLogin) {
		this.webserviceLogin = webserviceLogin;
	}

	public String getVirtualCurrencySymbol() {
		return virtualCurrencySymbol;
	}

	public void setVirtualCurrencySymbol(String virtualCurrencySymbol) {
		this.virtualCurrencySymbol = virtualCurrencySymbol;
	}

	public double getVirtualCurrencyConversionFactor() {
		return virtualCurrencyConversionFactor;
	}

	public void setVirtualCurrencyConversionFactor(
			double virtualCurrencyConversionFactor) {
		this.virtualCurrencyConversionFactor = virtualCurrencyConversionFactor;
	}

	public boolean isFilterAppliedForAdditionalFeedback() {
		return isFilterAppliedForAdditionalFeedback;
	}

	public void setFilterAppliedForAdditionalFeedback(
			boolean isFilterAppliedForAdditionalFeedback) {
		this.isFilterAppliedForAdditionalFeedback = isFilterAppliedForAdditionalFeedback;
	}

	public boolean isFilterAppliedBeforeAdditionalFeedback() {
		return isFilterAppliedBeforeAdditionalFeedback;
	}

	public void setFilterAppliedBeforeAdditionalFeedback(
			boolean isFilterAppliedBeforeAdditionalFeedback) {
		this.isFilterAppliedBeforeAdditionalFeedback = isFilterAppliedBeforeAdditionalFeedback;
	}
	
	/**
	 * Requires a user on the session and looks it up on each call. The locale text has its
	 * underscores replaced by hyphens; for example, en_US becomes en-US.
	 */
	public String getLocaleForDojo() {
		Locale locale = getUser().getLocale();
		return locale.toString().replace("_", "-");
		
	}

	public Date getFeedbackSearchFromDate() {
		return feedbackSearchFromDate;
	}

	public void setFeedbackSearchFromDate(Date feedbackSearchFromDate) {
		this.feedbackSearchFromDate = feedbackSearchFromDate;
	}

	public Date getFeedbackSearchToDate() {
		return feedbackSearchToDate;
	}

	public void setFeedbackSearchToDate(Date feedbackSearchToDate) {
		this.feedbackSearchToDate = feedbackSearchToDate;
	}

	public void setFeedbackSearchFromTime(String feedbackSearchFromTime) {
		this.feedbackSearchFromTime = feedbackSearchFromTime;
	}

	public String getFeedbackSearchFromTime() {
		return feedbackSearchFromTime;
	}

	public void setFeedbackSearchToTime(String feedbackSearchToTime) {
		this.feedbackSearchToTime = feedbackSearchToTime;
	}

	public String getFeedbackSearchToTime() {
		return feedbackSearchToTime;
	}

}
