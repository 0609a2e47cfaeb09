/*
 * A form that exposes six named scrolling actions. Each getter looks up the action whose name is
 * the matching constant in this form's metadata, so the metadata must define actions with these
 * exact names.
 */
package com.dorsavik.web;

public class ScrollbarForm extends DefaultForm {
  /**
   * This value is the fully qualified name of this class.
   */
  public static final String FORM_NAME = "com.dorsavik.web.ScrollbarForm";

  public static final String ACTION_moveStart = "moveStart";
  public static final String ACTION_movePreviousPage = "movePreviousPage";
  public static final String ACTION_movePreviousItem = "movePreviousItem";
  public static final String ACTION_moveNextItem = "moveNextItem";
  public static final String ACTION_moveNextPage = "moveNextPage";
  public static final String ACTION_moveEnd = "moveEnd";

  public Action getMoveStartAction() { return getMetadata().getAction(ACTION_moveStart); }
  public Action getMovePreviousPageAction() { return getMetadata().getAction(ACTION_movePreviousPage); }
  public Action getMovePreviousItemAction() { return getMetadata().getAction(ACTION_movePreviousItem); }
  public Action getMoveNextItemAction() { return getMetadata().getAction(ACTION_moveNextItem); }
  public Action getMoveNextPageAction() { return getMetadata().getAction(ACTION_moveNextPage); }
  public Action getMoveEndAction() { return getMetadata().getAction(ACTION_moveEnd); }

}
