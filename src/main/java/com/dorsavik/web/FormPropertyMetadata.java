/*
 * Declares what is known about one form property: its name and display names, its type and format,
 * and its render style and size. It also holds visibility, enabled and editable flags, locale,
 * colors, help text, view and edit permission lists, and a set of named actions. Many properties
 * have both a getter and a setter, so their values can change after the metadata is loaded.
 */
package com.dorsavik.web;

import java.util.Locale;

public interface FormPropertyMetadata {
  /**
   * These values are among the render values that FormGenValidator accepts for a
   * CollectionPropertyValue property; COMBO, which it also accepts, has no constant here.
   */
  public static final String TP_LIST = "LIST";
  public static final String TP_RADIO = "RADIO";
  public static final String TP_CHECKBOX = "CHECKBOX";

  public String getName();
  public String getEncodeName();
  
  public String getTemplateDisplayName();
  public String getDisplayName();
  public void setDisplayName(String name);

  public String[] getTags();
  public void setTags(String[] tags);

  public boolean getVisible();
  public void setVisible(boolean val);
  public String getItemType();
  public void setItemType(String str);
  public FormMetadata getTemplateFormMetadata();

  public Locale getLocale();
  public void setLocale(Locale l);
  
  public boolean getEnabled();
  public void setEnabled(boolean val);

  public boolean getEditable();
  public void setEditable(boolean val);

  /**
   * FormGenValidator limits this value by type, for example to TEXT or PASSWORD for String and int
   * properties.
   */
  public String getRender();
  public void setRender(String render);

  public int getWidth();
  public void setWidth(int val);

  public int getHeight();
  public void setHeight(int val);

  public boolean getMultiSelect();
  public void setMultiSelect(boolean val);

  public String getBackgroundColor();
  public void setBackgroundColor(String val);

  public String getForegroundColor();
  public void setForegroundColor(String val);
  public String getType();
  public String getFormat();
  public int getActionCount();
  public Action getActionAt(int index);
  public Action getAction(String name);
  public void addAction(Action act);
  public String getAncestorPath();
  /**
   * Unlike FormMetadata.duplicate, this copy takes the parent form metadata as an argument.
   */
  public FormPropertyMetadata duplicate(FormPropertyMetadata parentForm);
  public int getMaxLength();
  public String getHelp();
  public void setHelp(String doc);
  public String[] getViewPermissions();
  public void setViewPermissions(String[] array);
  public String[] getEditPermissions();
  public void setEditPermissions(String[] array);
  public boolean getRenderHiddenState();
  public void setRenderHiddenState( boolean b );
}
