/*
 * Declares the serializable state of one user session: user, data set, context state and view,
 * initial preferences, search state, totals maps, bookmark and feedback fields, OLAP progress
 * counters, chart state, currency settings and feedback search bounds. The session links to its
 * ContextView, and ContextView links back through getZSession and setZSession. Because the
 * interface extends Serializable, every implementation is serializable by declaration, and each
 * non-transient field it holds must itself be serializable for writing the session to succeed.
 */
package com.dorsavik.expensemap.view2;

import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.viewer.core.concurrent.CubeRollupManager;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.expensemap.model3.DataSet;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ZSession extends Serializable {

  /**
   * The primary key has only a getter, so it cannot be set through this interface.
   */
  public String getPrimaryKey();

  /*
   * Data for view objects
   */

  public ACUser getUser();

  public void setUser(ACUser user);

  public DataSet getDataSet();

  public void setDataSet(DataSet dataSet);

  public ContextState getContextState();

  public void setContextState(ContextState contextState);

  /**
   * ContextView has its own getZSession and setZSession, so a session and its view can point at
   * each other, and setting one side leaves the other unchanged.
   */
  public ContextView getContextView();

  public void setContextView(ContextView contextView);

  public InitialPreferenceValues getInitialPreferenceValues();

  public void setInitialPreferenceValues(
      InitialPreferenceValues initialPreferenceValues);

  public SearchState getSearchState();

  public void setSearchState(SearchState inSearchState);

  /**
   * Both totals maps are keyed by string with Double values and are separate maps, each replaced
   * whole by its setter.
   */
  public Map<String, Double> getTopOfCubeTotals();

  public void setTopOfCubeTotals(Map<String, Double> topOfCubeTotals);

  public Map<String, Double> getFilterTotals();

  public void setFilterTotals(Map<String, Double> filterTotals);

  public String getMainViewMode();

  public void setMainViewMode(String mainViewMode);

  public String getLastBookmarkID();

  public void setLastBookmarkID(String lastBookmarkID);

  /**
   * Unlike the bookmark and filter ids around it, this flag has only a getter and cannot be
   * changed through this interface.
   */
  public boolean isSessionFilterIncluded();

  public String getLastSelectedBookmarkID();

  public void setLastSelectedBookmarkID(String lastSelectedBookmarkID);

  public String getLastSessionFilterID();

  public void setLastSessionFilterID(String lastSessionFilterID);

  public String getExpensemapFrame();

  public void setExpensemapFrame(String expensemapFrame);

  public String getTargetDimension();

  public void setTargetDimension(String currentAdcntLevel);

  public String getFeedbackType();

  public void setFeedbackType(String feedbackType);

  public boolean getActive();

  public void setActive(boolean inCheckBox);

  public boolean getIsTop();

  public void setIsTop(boolean inIsTop);

  public boolean getOverrideSecurityFilters();

  public void setOverrideSecurityFilters(boolean override);

  /**
   * Keyed by string with a list of DimensionNode values each; it is separate from the boolean
   * override flag above, which has its own setter.
   */
  public Map<String, List<DimensionNode>> getOverrideSecurityFilterMap();

  public void setOverrideSecurityFilterMap(
      Map<String, List<DimensionNode>> overrideSecurityFilterMap);

  public boolean getIsBreadCrumbHidden();

  public void setIsBreadCrumbHidden(boolean inIsBreadCrumbHidden);

  public boolean getIsOlapStatusHidden();

  public void setIsOlapStatusHidden(boolean inIsOlapStatusHidden);

  public String getFeedbackMessage();

  public void setFeedbackMessage(String feedbackMessage);

  public float getOlapRequestCompletionStatus();

  public void setOlapRequestCompletionStatus(float olapRequestCompletionStatus);

  public float getOlapRequestTotal();

  public void setOlapRequestTotal(float olapRequestTotal);

  /**
   * Written with the fully qualified EMChartState name, which is the same class the setter takes
   * through the import.
   */
  public com.dorsavik.cubem.model.EMChartState getChartState();

  public void setChartState(EMChartState chartState);

  public boolean getUseViewCache();

  public void setUseViewCache(boolean useViewCache);

  public CubeMeta getCubeMeta();

  /*
   * Business methods
   */
  public ZSession duplicate() throws Exception;

  /**
   * Takes no argument, unlike setOlapRequestCompletionStatus, so the step added is decided by the
   * implementation.
   */
  public void incrementOlapRequestCompleted();

  public void setDataSetRetainState(DataSet inExpenseMapDataSet);

  /**
   * Maps each string key to a set of Integer ids; the setter replaces the whole map.
   */
  public Map<String, Set<Integer>> getCheckedNodeMap();

  public void setCheckedNodeMap(Map<String, Set<Integer>> checkedNodeMap);
  
  public CubeRollupManager getCubeRollupManager();

  public void setCubeRollupManager(CubeRollupManager crm);

  public void setResizeCapArea(boolean isResizeCapArea);

  public boolean getResizeCapArea();

  public boolean isWebserviceLogin();

  public void setWebserviceLogin(boolean webserviceLogin);

  public String getVirtualCurrencySymbol();

  public void setVirtualCurrencySymbol(String virtualCurrencySymbol);

  public double getVirtualCurrencyConversionFactor();

  public void setVirtualCurrencyConversionFactor(
      double virtualCurrencyConversionFactor);

  public boolean isFilterAppliedForAdditionalFeedback();

  public void setFilterAppliedForAdditionalFeedback(
      boolean filterAppliedForAdditionalFeedback);

  public boolean isFilterAppliedBeforeAdditionalFeedback();

  public void setFilterAppliedBeforeAdditionalFeedback(
      boolean filterAppliedBeforeAdditionalFeedback);

  /**
   * Only a getter exists, so this locale string cannot be set through this interface.
   */
  public String getLocaleForDojo();

  /**
   * @return Returns the feedbackSearchFromDate.
   */
  public Date getFeedbackSearchFromDate();

  /**
   * @param feedbackSearchFromDate
   *          The feedbackSearchFromDate to set.
   */
  public void setFeedbackSearchFromDate(Date feedbackSearchFromDate);

  /**
   * @return Returns the feedbackSearchToDate.
   */
  public Date getFeedbackSearchToDate();

  /**
   * @param feedbackSearchToDate
   *          The feedbackSearchToDate to set.
   */
  public void setFeedbackSearchToDate(Date feedbackSearchToDate);

  /**
   * Feedback search bounds are split into Date values and separate time strings for from and to,
   * and nothing here joins a date with its time, so callers must set both halves.
   */
  public void setFeedbackSearchFromTime(String fromTimeStr);

  public String getFeedbackSearchFromTime();

  public void setFeedbackSearchToTime(String toTimeStr);

  public String getFeedbackSearchToTime();

}
