/*
 * Builds Form objects from XML form definitions registered with addXMLResource. getForm splits an
 * optionally dotted name into a package and a form name, collects matching Form nodes across every
 * parsed document, and picks one by its parent element's name attribute. It then reads the form's
 * attributes, Action children and Property children into a DefaultFormMetadata tree. Properties of
 * type FormCollection recurse into getForm for their item form. The form object is a loaded class
 * of the qualified name when one can be instantiated, otherwise a plain DefaultForm, and display
 * names are reset by translate before it is returned.
 */
package com.dorsavik.web;

import com.dorsavik.util.HashVector;
import com.dorsavik.util.NestedRuntimeException;
import com.dorsavik.util.Util;
import com.dorsavik.util.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Default implementation of the form factory.
 * It uses xml meta-data to build form meta-data.
 * Forms are looked up by name, optionally qualified by a package name.
 *
 * If a java class corresponding to the form exists, it is used as well.
 * Currently forms meta-data supports: displayname, visibility, rendering,
 * type, handler, tags, view-perms, edit-perms.
 *
 * Property meta-data additionally supports formatting info.
 *
 * @see DefaultForm
 * @see DefaultFormMetadata
 * @see DefaultFormPropertyMetadata
 */
public class DefaultFormFactory implements FormFactory{
  /**
   * Parsed documents keyed by resource name; getForm also reads them by index from 0 to size()-1,
   * so resources must be added before their forms can be found.
   */
  private HashVector<String,Document> ivDocs = new HashVector<String,Document>();
  /**
   * Locale used by the one-argument getForm; it is static, so every factory instance shares it.
   */
  private static Locale ivDefaultLocale = Locale.ENGLISH;

  /**
   * Parses a resource only once; a name already present is skipped, so repeated calls do not
   * reload it. A parse failure surfaces as a NestedRuntimeException wrapping the IOException.
   */
  public void addXMLResource(String resource){
    if(ivDocs.get(resource) == null){
      try{
        ivDocs.put(resource, XMLUtil.parseDocumentFromResource(resource, getClass()));
      }
      catch(IOException e){
        throw new NestedRuntimeException("Failed to parse form.xml resource:" + resource, e);
      }
    }
  }

  /**
   * Sets each action's display name to its template display name, falling back to the action name
   * when the template is null.
   */
  private static void translateActions(FormPropertyMetadata propMeta){
    for(int index = 0; index < propMeta.getActionCount(); index++){
      Action act = propMeta.getActionAt(index);
      String dispName = act.getTemplateDisplayName();
      if(dispName == null){
        dispName = act.getName();
      }
      act.setDisplayName(dispName);
    }
  }

  /**
   * Perform on the fly localization of labels.
   */
  public static void translate(Form f, Locale locale){
    // Only the form-level metadata receives the new locale here; property metadata keep the locale
    // they already hold. Display names of the form's actions, of each property and of each
    // property's actions are reset from their templates, with names as the fallback.
    FormMetadata fMeta = f.getMetadata();
    fMeta.setLocale(locale);
    translateActions(fMeta);
    for(int index = 0; index < fMeta.getPropertyCount(); index++){
      FormPropertyMetadata propMeta = fMeta.getPropertyMetaAt(index);
      String dispName = propMeta.getTemplateDisplayName();
      if(dispName == null){
        dispName = propMeta.getName();
      }
      propMeta.setDisplayName(dispName);
      translateActions(propMeta);
    }
  }

  public Form getForm(String name){
    return getForm(name, ivDefaultLocale);
  }

  /**
   * Throws RuntimeException when no matching form exists, when an unqualified name matches more
   * than one form, or when the chosen form has no handler attribute.
   */
  public Form getForm(String name, Locale locale){
    if(name == null){
      throw new IllegalArgumentException("Form name must be specified");
    }

    //obtain package name
    String packageName = null;
    String className = name;
    // Splits on the last dot, so "sales.Order" gives package "sales" and form "Order"; a name
    // without a dot leaves packageName null.
    int dotIndex = name.lastIndexOf(".");
    if(dotIndex >= 0){
      packageName = name.substring(0, dotIndex);
      className = name.substring(dotIndex + 1);
    }
    Node formNode = null;

    //find all form nodes of matching name
    List<Node> allFormsFound = new ArrayList<Node>();
    for(int index = 0; index < ivDocs.size(); index++){
      Document doc = ivDocs.get(index);
      allFormsFound.addAll(XMLUtil.getNodes(doc, "Form", "name", className, true));
    }

    /*
     * Throw exception for forms if two forms of same name are found but the
     * given name doesnt specify the packagename.
     */
    if(allFormsFound.size() > 1 && packageName == null){
      throw new RuntimeException("Two forms of the same name found but package name not specified. formdump:" + Util.toString(allFormsFound));
    }

    //obtain matching form
    for(int index = 0; index < allFormsFound.size(); index++){
      // After this loop formNode is non-null only if a break fired: an unqualified name takes the
      // first node, and a qualified name takes the first node whose parent's name equals
      // packageName. Any other node is cleared to null, and an empty list also leaves formNode
      // null.
      formNode = allFormsFound.get(index);
      if(formNode != null){
        Node packageNode = formNode.getParentNode();
        // The enclosing element's name attribute serves as the declared package of the form.
        String recPackageName = XMLUtil.getStringAtr(packageNode, "name");
        if(packageName == null){
          break;//first found form with default package in xml is ok
        }
        else if(packageName != null && recPackageName.equals(packageName)){
          break;//exact package found. thats ok
        }
        else{
          formNode = null;
        }
      }
    }
    if(formNode == null){
      throw new RuntimeException("Form not found in xml:" + name);
    }

    //obtain package name
    String declaredPackageName = XMLUtil.getStringAtr(formNode.getParentNode(), "name");
    String helpBaseName = XMLUtil.getStringAtr(formNode.getParentNode(), "helpBase");

    //form meta data
    String formName = XMLUtil.getStringAtr(formNode, "name");
    // Built from the declared package and the XML name, not from the requested name, so an
    // unqualified "Order" found under "sales" still yields "sales.Order".
    String fullClassName = declaredPackageName + "." + formName;
    String formDisplayName = XMLUtil.getStringAtr(formNode, "displayname");
    String formType = XMLUtil.getStringAtr(formNode, "type");
    String formHandlerClassName = XMLUtil.getStringAtr(formNode, "handler");
    String formRender = XMLUtil.getStringAtr(formNode, "render");
    String formTagsStr = XMLUtil.getStringAtr(formNode, "tags");
    // Stays an empty array when there is no tags attribute.
    String[] formTags = new String[0];
    if(formTagsStr != null){
      formTags = Util.parse(formTagsStr, ",");
    }
    String formHelp = null;
    if(helpBaseName != null){
      // Help path is helpBase + "/" + handler, so "help" and "OrderHandler" give
      // "help/OrderHandler"; without helpBase, neither the form nor its properties get help.
      formHelp = helpBaseName + "/" + formHandlerClassName;//widget help looked up by handler name
    }
    // A missing width or height defaults to 0.
    int formWidth = XMLUtil.getIntAtr(formNode, "width", 0);
    int formHeight = XMLUtil.getIntAtr(formNode, "height", 0);

    if(formHandlerClassName == null){
      throw new RuntimeException("handler attribute not provided. form:" + formName);
    }

    boolean formPropVisible = XMLUtil.getBooleanAtr(formNode, "visible", true);
    String[] viewPerms = XMLUtil.getStringArAtr(formNode, "view-perms", ",", true);
    String[] editPerms = XMLUtil.getStringArAtr(formNode, "edit-perms", ",", true);

    // The XML displayname is passed as both the current and the template display name; translate
    // later resets the current one from the template.
    DefaultFormMetadata formMeta = new DefaultFormMetadata(fullClassName,
        formDisplayName, formDisplayName, formType, formPropVisible,
        formRender, formWidth, formHeight, formHelp, formTags);
    formMeta.setViewPermissions(viewPerms);
    formMeta.setEditPermissions(editPerms);
    // The locale is set before the properties are built, so each property's constructor copies it
    // from formMeta; it is also set again on each property below.
    formMeta.setLocale(locale);

    //form actions
    addActions(formNode, formMeta);

    //form property meta datas
    List<Node> props = XMLUtil.getNodes(formNode, "Property");
    for(int index = 0; index < props.size(); index++){
      Node propNode = props.get(index);

      String propName = XMLUtil.getStringAtr(propNode, "name");
      String propDisplayName = XMLUtil.getStringAtr(propNode, "displayname");
      String propType = XMLUtil.getStringAtr(propNode, "type");
      String format = XMLUtil.getStringAtr(propNode, "format");
      boolean propVisible = XMLUtil.getBooleanAtr(propNode, "visible", true);
      boolean editable = XMLUtil.getBooleanAtr(propNode, "editable", true);
      String render = XMLUtil.getStringAtr(propNode, "render");
      int width = XMLUtil.getIntAtr(propNode, "width", 0);
      int height = XMLUtil.getIntAtr(propNode, "height", 0);
      boolean formMultiSelect = XMLUtil.getBooleanAtr(propNode, "multiselect", false);
      String itemType = XMLUtil.getStringAtr(propNode, "itemtype");
      FormMetadata templateItemFormMeta = null;
      // A FormCollection property loads its item form through a recursive getForm with the same
      // locale and keeps that form's metadata as the template for its items. itemtype may be
      // qualified to select a package.
      if(propType.equals("FormCollection")){
        Form f = getForm(itemType, locale);
        templateItemFormMeta = f.getMetadata();
      }
      String backColor = XMLUtil.getStringAtr(propNode, "bgcolor");
      String foreColor = XMLUtil.getStringAtr(propNode, "fgcolor");
      int maxLength = XMLUtil.getIntAtr(propNode, "maxlength", 0);
      String[] propViewPerms = XMLUtil.getStringArAtr(propNode, "view-perms", ",", true);
      String[] propEditPerms = XMLUtil.getStringArAtr(propNode, "edit-perms", ",", true);
      String[] propTags = XMLUtil.getStringArAtr(propNode, "tags", ",", true);

      String propHelp = null;
      // Property help extends the form help with the property name, for example
      // "help/OrderHandler.qty".
      if(formHelp != null){
        propHelp = formHelp + "." + propName;
      }

      DefaultFormPropertyMetadata propMeta =
          new DefaultFormPropertyMetadata(formMeta, propName,
              propDisplayName, propDisplayName, propType, propVisible, format,
              render, width, height, formMultiSelect, itemType, editable,
              foreColor, backColor, maxLength, propHelp, propTags,
              templateItemFormMeta);
      addActions(propNode, propMeta);
      propMeta.setLocale(locale);
      propMeta.setViewPermissions(propViewPerms);
      propMeta.setEditPermissions(propEditPerms);
      formMeta.addPropertyMeta(propMeta);
    }

    //build form object from meta-data
    DefaultForm f = null;

    //initialize form with meta-data and handler info
    try{
      // Loads a class named after the form through this factory's class loader and initialises it
      // with the metadata and handler name; the cast requires it to be a DefaultForm.
      f = (DefaultForm) getClass().getClassLoader().loadClass(fullClassName).newInstance();
      f.init(formMeta, formHandlerClassName);
    }
    catch(ClassNotFoundException e){
      //not a failure case
    }
    catch(IllegalAccessException e){
      //not a failure case
    }
    catch(InstantiationException e){
      //not a failure case
    }

    // f is still null when the class is absent, not accessible or not instantiable; in those cases
    // the form falls back to a plain DefaultForm.
    if(f == null){
      f = new DefaultForm(formMeta, formHandlerClassName);
    }

    //perform localization
    translate(f, locale);
    return f;
  }

  /**
   * Reads each Action child of the node into a DefaultAction bound to propMeta. A form node's
   * actions go onto the form metadata, which is itself property metadata.
   */
  private void addActions(Node parent, FormPropertyMetadata propMeta){
    List<Node> actions = XMLUtil.getNodes(parent, "Action");
    for(int index = 0; index < actions.size(); index++){
      Node actionNode = actions.get(index);
      String name = XMLUtil.getStringAtr(actionNode, "name");
      String displayName = XMLUtil.getStringAtr(actionNode, "displayname");
      String image = XMLUtil.getStringAtr(actionNode, "image");
      String render = XMLUtil.getStringAtr(actionNode, "render");
      String[] clickPerms = XMLUtil.getStringArAtr(actionNode, "click-perms", ",", true);
      String[] tags = XMLUtil.getStringArAtr(actionNode, "tags", ",", true);

      // As with forms and properties, displayname serves as both the current and the template
      // display name.
      Action act = new DefaultAction(propMeta, name, displayName, displayName, image);
      act.setClickPermissions(clickPerms);
      act.setRender(render);
      act.setTags(tags);
      propMeta.addAction(act);
    }
  }
}
