/*
 * Checks FormGen XML metadata and reports problems to an ErrorCollector, so one pass can report
 * many errors. validate finds the Forms node and walks its children, passing each Package to
 * checkPackage, which passes Form and Page children on; Form checking passes Property and Action
 * children on. Below Forms, each element's attributes are checked against an allowed list through
 * XMLUtil.checkAllowedAtributes, and most elements also have required attributes checked through
 * attrRequired. Unknown child elements under Forms, Package and Form are logged and added as
 * errors, and the walk then goes on.
 */
package com.dorsavik.web;

import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.framework.util.ErrorCollector;
import com.dorsavik.util.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Utility class to validate FormGen xml metadata
 */
public class FormGenValidator {
  ClassLogger logger = ClassLogger.getInstance(FormGenValidator.class);
  /**
   * Only the private checks read this field, and they run only after validate has replaced it, so
   * the instance created here never receives errors.
   */
  ErrorCollector collector = new ErrorCollector();

  public FormGenValidator() {
  }

  public void validate(Document doc, ErrorCollector collector) {
    this.collector = collector;
    Node formsNode = XMLUtil.getFirstNode(doc, "Forms");
    // Without a Forms node the collector gets exactly one error and nothing else is checked.
    if(null == formsNode) {
      logger.error("validate", "Forms tag not found", null);
      collector.addError("Forms tag not found");
      return;
    }

    for(Node nd = formsNode.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
      // Nodes that XMLUtil.isFiller accepts are skipped with no error.
      if(XMLUtil.isFiller(nd))
        continue;

      // Package is the only child element allowed under Forms; each other element adds its own
      // error, so several bad siblings are all reported.
      if(nd.getNodeName().equals("Package"))
        checkPackage(nd, collector);
      else {
        logger.error("validate", "Node not recognized:" + nd.getNodeName(), null);
        collector.addError("Node not recognized:" + nd.getNodeName());
      }
    }
  }


  /**
   * Package has no required attributes, only the allowed set; its Form children get the full Form
   * checks and its Page children the Page checks.
   */
  private void checkPackage(Node packageNode, ErrorCollector collector) {
    XMLUtil.checkAllowedAtributes(packageNode, new String[] { "name" , "helpBase" }, collector);

    for(Node nd = packageNode.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
      if(XMLUtil.isFiller(nd))
        continue;

      if(nd.getNodeName().equals("Form"))
        checkFormNode(nd, collector);
      else if(nd.getNodeName().equals("Page"))
        checkPageNode(nd);
      else {
        logger.error("checkPackage", "Unrecognized node found:" + nd.getNodeName(), null);
        collector.addError("Unrecognized node found:" + nd.getNodeName());
      }
    }
  }

  /**
   * Form requires name and handler, and it may also carry tags, doc and the two permission lists.
   */
  private void checkFormNode(Node formNode, ErrorCollector collector) {
    XMLUtil.attrRequired(formNode, new String[] { "name", "handler" }, collector);
    XMLUtil.checkAllowedAtributes(formNode, new String[] { "name", "handler", "tags", "doc", "view-perms", "edit-perms" }, collector);

    for(Node nd = formNode.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
      // Doc children are accepted under a Form without any checks.
      if(nd.getNodeName().equals("Doc") || XMLUtil.isFiller(nd))
        continue;

      if(nd.getNodeName().equals("Property"))
        checkPropertyNode(nd);
      else if(nd.getNodeName().equals("Action"))
        checkActionNode(nd);
      else {
        logger.error("checkFormNode", "Unrecognized node found:" + nd.getNodeName(), null);
        collector.addError("Unrecognized node found:" + nd.getNodeName());
      }
    }
  }


  /**
   * Property, Action and Page checks report to this object's collector field, which validate sets
   * to the collector passed in, so their errors reach the caller's collector.
   */
  private void checkPropertyNode(Node nd) {
    XMLUtil.checkAllowedAtributes(nd, new String[] {
      "name", "displayname",
      "type", "render", "itemtype",
      "format", "doc",
      "width", "height", "multiselect", "visible", "enabled",
      "tags", "editable",
      "view-perms", "edit-perms", "maxlength"
    }, collector);
    // An attribute can be reported twice, once as not allowed and once as missing, since the two
    // checks run separately.
    XMLUtil.attrRequired(nd, new String[] {"name", "type" }, collector);
    // If type is absent this is null; attrRequired above has recorded that, so the remaining
    // checks are skipped.
    String type = XMLUtil.getStringAtr(nd, "type");
    if(null == type)
      return;
    XMLUtil.enumRequired(nd, "type", new String[] {
      "String", "boolean", "int", "Date", "Timestamp", "Long", "File", "CollectionPropertyValue", "FormCollection"
    });
    String render = XMLUtil.getStringAtr(nd, "render");
    // For example, type="FormCollection" with no itemtype attribute adds a missing-attribute
    // error.
    if(type.equals("FormCollection"))
      XMLUtil.attrRequired(nd, new String[] { "itemtype" }, collector);
    if(type.equals("") || type.equals("Timestamp"))
      XMLUtil.attrRequired(nd, new String[] { "format"}, collector);

    // The render attribute is optional and is checked only when present; its allowed values depend
    // on type, so type="boolean" with render="TEXT" fails because only CHECKBOX and COMBO are
    // allowed.
    if(null != render) {
      // Any other type, including File and FormCollection, reaches the throw below, which ends
      // validation instead of adding an error to the collector.
      if(type.equals("String") || type.equals("int") || type.equals("Date") || type.equals("Timestamp") || type.equals("Long"))
        XMLUtil.enumRequired(nd, "render", new String[] { "TEXT", "PASSWORD" });
      else if(type.equals("CollectionPropertyValue"))
        XMLUtil.enumRequired(nd, "render", new String[] {"LIST", "COMBO", "RADIO", "CHECKBOX"});
      else if(type.equals("boolean"))
        XMLUtil.enumRequired(nd, "render", new String[] {"CHECKBOX", "COMBO"});
      else
        throw new RuntimeException("Render not handled for type:" + type);
    }

  }

  /**
   * An Action requires only name, and its render value, if present, must be HIDDEN.
   */
  private void checkActionNode(Node nd) {
    XMLUtil.checkAllowedAtributes(nd, new String[] {
      "name", "displayname",
      "doc",
      "visible", "enabled", "image", "tags", "render", "click-perms"
    }, collector);

    if(null != XMLUtil.getStringAtr(nd, "render"))
      XMLUtil.enumRequired(nd, "render", new String[] {"HIDDEN"});

    XMLUtil.attrRequired(nd, new String[] { "name"}, collector);
  }

  /**
   * Page children are not walked; only the Page element's own attributes are checked.
   */
  private void checkPageNode(Node pageNode) {
    XMLUtil.checkAllowedAtributes(pageNode, new String[] { "name", "url", "doc", "return", "view-perms" }, collector );
    XMLUtil.attrRequired(pageNode, new String[] {"name", "url" }, collector);
  }
}
