/*
 * Writes the HTML frame of a tabbed page to the JSP output. A renderBeginTabs call opens nested
 * tables and leaves a cell open for the page content, and renderEndTabs closes them, so the two
 * must be called in pairs around the content; renderBeginTabs2 and renderEndTabs2 form a second
 * pair. The menu row is drawn by DefaultFormRenderer.renderMenu from the form's "MenuSelected"
 * property.
 */
package com.dorsavik.web;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Exports main window rendering utils
 */
public class WebRenderUtil {
  /**
   * If the form's triggered action equals one of the actions of the "MenuSelected" property, that
   * action's name becomes the property's value. The form must define this property whenever an
   * action has been triggered, because propMeta is used without a null check.
   */
  private static void updateMenu(Form f) {
    FormPropertyMetadata propMeta = f.getMetadata().getPropertyMeta("MenuSelected");
    Action act = f.getTriggeredAction();

    if(act != null) {
      for(int index=0; index < propMeta.getActionCount(); index++) {
        Action ac = propMeta.getActionAt(index);
        if(ac.equals(act)) {
          f.setPropertyValue(propMeta.getName(), ac.getName());
        }
      }
    }
  }

  
  /**
   * The menu value is updated before the menu is drawn, so the triggered tab is already the stored
   * selection when renderMenu runs.
   */
  public static void renderBeginTabs(PageContext pageContext, Form f, String modeString, String propName, String displayName) throws Exception {
    updateMenu(f);
    JspWriter out = pageContext.getOut();

    out.println("<TABLE width=\"100%\" border=0 cellspacing=0 cellpadding=1>");

    DefaultFormRenderer.renderMenu(f, "MenuSelected", out, TabColors.GROUPS_ACTIVE, TabColors.GROUPS_INACTIVE);

    out.println("\t\t <TR bgcolor=\"" + TabColors.GROUPS_ACTIVE + "\">");
    out.println("\t\t\t<TD colspan=50>");
    out.println(DefaultFormRenderer.modeToString(modeString, f, propName, displayName, null));
    out.println("\t\t\t</TD>");
    out.println("\t\t </TR>");
    out.println("\t\t<TR bgcolor=\"" + TabColors.GROUPS_ACTIVE + "\">");
    out.println("\t\t\t<TD colspan=50>");
    out.println("\t\t\t<TABLE bgcolor=\"white\" cellspacing=0 cellpadding=0 width=100%>");
    out.println("");
    out.println("\t\t\t\t<TR>");
    // The tables and this cell are left open for the page content; renderEndTabs closes them.
    out.println("\t\t\t\t\t<TD colspan=4 >");

  }


  /**
   * The closing tags written here match the open tags that renderBeginTabs leaves.
   */
  public static void renderEndTabs(PageContext pageContext) throws Exception {
    JspWriter out = pageContext.getOut();

    out.println("      </TD>");
    out.println("\t\t\t\t</TR>");
    out.println("\t\t\t</TABLE>");
    out.println("\t\t<TD>");
    out.println("\t</TR>");
    out.println("\t</TABLE>");
  }

  /**
   * Unlike renderBeginTabs, this does not update the menu selection from the triggered action, and
   * its second row is empty rather than showing the mode text.
   */
  public static void renderBeginTabs2(PageContext pageContext, Form f) throws Exception {
    JspWriter out = pageContext.getOut();

    out.println("<TABLE width=\"100%\" border=0 cellspacing=0 cellpadding=1>");

    DefaultFormRenderer.renderMenu(f, "MenuSelected", out, TabColors.GROUPS_ACTIVE, TabColors.GROUPS_INACTIVE);

    out.println("\t\t <TR bgcolor=\"" + TabColors.GROUPS_ACTIVE + "\">");
    out.println("\t\t\t<TD colspan=50>");
    out.println("\t\t\t</TD>");
    out.println("\t\t </TR>");
    out.println("\t\t<TR bgcolor=\"" + TabColors.GROUPS_ACTIVE + "\">");
    out.println("\t\t\t<TD colspan=50>");
    out.println("\t\t\t<TABLE bgcolor=\"white\" cellspacing=0 cellpadding=0 width=100%>");
    out.println("");
    out.println("\t\t\t\t<TR>");
    out.println("\t\t\t\t\t<TD colspan=4 >");
  }

  /**
   * Writes the same closing tags as renderEndTabs, for use after renderBeginTabs2.
   */
  public static void renderEndTabs2(PageContext pageContext) throws Exception {
    JspWriter out = pageContext.getOut();

    out.println("      </TD>");
    out.println("\t\t\t\t</TR>");
    out.println("\t\t\t</TABLE>");
    out.println("\t\t<TD>");
    out.println("\t</TR>");
    out.println("\t</TABLE>");
  }
}
