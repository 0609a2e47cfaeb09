package com.dorsavik.expensemap.view2;

import com.dorsavik.expensemap.view2.impl.ContextStateImpl;
import com.dorsavik.expensemap.view2.impl.ContextViewImpl;
import com.dorsavik.expensemap.view2.impl.DimensionStateImpl;
import com.dorsavik.expensemap.view2.impl.InitialPreferenceValuesImpl;
import com.dorsavik.expensemap.view2.impl.SearchSaveMemberImpl;
import com.dorsavik.expensemap.view2.impl.SearchStateImpl;
import com.dorsavik.expensemap.view2.impl.TableViewImpl;
import com.dorsavik.expensemap.view2.impl.ZSessionImpl;

/**
 * Static utility class giving access to the factories
 * of the view objects.
 */
public class View2Util {
   
  /*
   * Factory of instances of ContextState.
   */
  public static final String METH_GET_CONTEXTSTATE_HOME = "com.dorsavik.expensemap.view2.View2Util.getContextStateHome";
  
  /**
   * One instance built at class load serves every caller, so the factory must hold no per-caller
   * state.
   */
  private static ContextStateImpl ivContextStateImpl = new ContextStateImpl();
  
  /*
   * Return factory of instances of ContextState.
   */
  public static ContextStateHome getContextStateHome() {
    // The same object is returned on every call.
    return ivContextStateImpl;
  }
  
  /*
   * Factory of instances of ContextView.
   */
  public static final String METH_GET_CONTEXTVIEW_HOME = "com.dorsavik.expensemap.view2.View2Util.getContextViewHome";
  
  /**
   * Shared instance; create() on it makes each new view.
   */
  private static ContextViewImpl ivContextViewImpl = new ContextViewImpl();
  
  /*
   * Return factory of instances of ContextView.
   */
  public static ContextViewHome getContextViewHome() {
    return ivContextViewImpl;
  }
  
  /*
   * Factory of instances of DimensionState.
   */
  public static final String METH_GET_DIMENSIONSTATE_HOME = "com.dorsavik.expensemap.view2.View2Util.getDimensionStateHome";
  
  /**
   * Shared instance built at class load.
   */
  private static DimensionStateImpl ivDimensionStateImpl = new DimensionStateImpl();
  
  /*
   * Return factory of instances of DimensionState.
   */
  public static DimensionStateHome getDimensionStateHome() {
    return ivDimensionStateImpl;
  }
  
  /*
   * Factory of instances of TableView.
   */
  public static final String METH_GET_TABLEVIEW_HOME = "com.dorsavik.expensemap.view2.View2Util.getTableViewHome";
  
  /**
   * Shared instance built at class load.
   */
  private static TableViewImpl ivTableViewImpl = new TableViewImpl();
  
  /*
   * Return factory of instances of TableView.
   */
  public static TableViewHome getTableViewHome() {
    return ivTableViewImpl;
  }
  
  /*
   * Factory of instances of SearchState.
   */
  public static final String METH_GET_SEARCHSTATE_HOME = "com.dorsavik.expensemap.view2.View2Util.getSearchStateHome";
  
  /**
   * Shared instance built at class load.
   */
  private static SearchStateImpl ivSearchStateImpl = new SearchStateImpl();
  
  /*
   * Return factory of instances of SearchState.
   */
  public static SearchStateHome getSearchStateHome() {
    return ivSearchStateImpl;
  }
  
  /*
   * Factory for instances of SearchSaveMember.
   */
  public static final String METH_GET_SEARCHSAVEMEMBER_HOME = "com.dorsavik.expensemap.view2.View2Util.getSearchSaveMemberHome";
  
  /**
   * Shared instance built at class load.
   */
  private static SearchSaveMemberImpl ivSearchSaveMemberImpl = new SearchSaveMemberImpl();
  
  /*
   * Return factory of instances of SearchSaveMember.
   */
  public static SearchSaveMemberHome getSearchSaveMemberHome() {
    return ivSearchSaveMemberImpl;
  }
  
  /*
   * Factory for instances of InitialPreferenceValues.
   */
  public static final String METH_GET_INITIALPREFERENCEVALUES_HOME = "com.dorsavik.expensemap.view2.View2Util.getInitialPreferenceValuesHome";
  
  /**
   * Shared instance built at class load.
   */
  private static InitialPreferenceValuesImpl ivInitialPreferenceValuesImpl = new InitialPreferenceValuesImpl();
  
  /*
   * Return factory of instances of InitialPreferenceValues.
   */
  public static InitialPreferenceValuesHome getInitialPreferenceValuesHome() {
    return ivInitialPreferenceValuesImpl;
  }
  
  /*
   * Factory for instances of ZSession.
   */
  public static final String METH_GET_ZSESSION_HOME = "com.dorsavik.expensemap.view2.View2Util.getZSessionHome";
  
  /**
   * Shared instance built at class load.
   */
  private static ZSessionImpl ivZSessionImpl = new ZSessionImpl();
  
  /*
   * Return factory of instances of ZSession.
   */
  public static ZSessionHome getZSessionHome() {
    // The Impl class serves as the factory and also as the session type it creates.
    return ivZSessionImpl;
  }
  
}
