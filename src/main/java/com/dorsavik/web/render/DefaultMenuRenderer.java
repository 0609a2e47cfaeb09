/*
 * Renders a menu property's actions as a row or column of tab cells, highlighting the selected
 * tab. Before drawing, updateMenuSelected stores the selected action's name in the form property:
 * the triggered action if it belongs to this menu, otherwise the first action. Visible enabled
 * tabs are links that click a hidden submit button of the same encoded name in mainform. Those
 * buttons are emitted in an invisible span after the tabs, and north or south orientation adds a
 * coloured bar below the row.
 */
package com.dorsavik.web.render;

import com.dorsavik.web.Action;
import com.dorsavik.web.Form;
import com.dorsavik.web.FormPropertyMetadata;

import java.io.PrintWriter;

/**
 * Renders a Menu property (WebActions) as a Menu
 *
 */
public class DefaultMenuRenderer implements MenuRenderer {
    /**
     * A triggered action from this menu overrides the stored value. A triggered action from
     * elsewhere leaves the stored value as it is.
     */
    private static void updateMenuSelected(Form webform, FormPropertyMetadata propMeta) {
        for (int index = 0; index < propMeta.getActionCount(); index++) {
            Action act = propMeta.getActionAt(index);
            if (webform.getTriggeredAction() != null &&
                webform.getTriggeredAction().getName().equals(act.getName())) {
                webform.setPropertyValue(propMeta.getName(),
                                         act.getName());
            }
        }

        // When nothing is stored yet, the first action becomes the default selection, so the first
        // tab is highlighted on first display. With no actions the value stays null.
        if (webform.getPropertyValue(propMeta.getName()) == null &&
            propMeta.getActionCount() > 0) {
            webform.setPropertyValue(propMeta.getName(),
                                     propMeta.getActionAt(0).
                                     getName());
        }
    }

    public void render(PrintWriter pout, Form f, FormPropertyMetadata propMeta,
                       int orientation,RenderFactory fact) {
        // These defaults are replaced by the property's background color for inactive tabs and its
        // foreground color for the active tab.
        String activeColor = "#00CC99";
        String inactiveColor = "#009999";

        if (propMeta.getBackgroundColor() != null) {
            inactiveColor = propMeta.getBackgroundColor();
        }

        if (propMeta.getForegroundColor() != null) {
            activeColor = propMeta.getForegroundColor();
        }

        String propName = propMeta.getName();
        // This must run before the property is read back, so the selection used for highlighting
        // already reflects the triggered action or the default.
        updateMenuSelected(f, propMeta);
        FormPropertyMetadata actCol = propMeta;
        String menuSelected = (String) f.getPropertyValue(propName);

        //render acts that need to be hidden
        String hiddenButtonsStr = "<SPAN ID=\"hideMe\" STYLE=\"VISIBILITY: hidden;\">";
        // Only enabled actions get a hidden button, which is the element the tab link's javascript
        // click() targets. Disabled tabs show plain text and need none.
        for (int a = 0; a < actCol.getActionCount(); a++) {
            Action act = actCol.getActionAt(a);
            if (act.getEnabled()) {
                hiddenButtonsStr = hiddenButtonsStr +
                    "<INPUT type=submit name=\"" + act.getEncodeName() +
                    "\" value=\"" + act.getDisplayName() + "\"" + ">";
            }
        }
        hiddenButtonsStr = hiddenButtonsStr + "</SPAN>";


        // the north and south orientations lay the tabs out in a single row
        boolean singleRow = orientation == ORIENTATION_NORTH ||
            orientation == ORIENTATION_SOUTH;

        // In a single row all tabs share one TR. Otherwise each visible tab gets its own TR,
        // stacking them vertically.
        if (singleRow) {
            pout.println("  <TR align=center>");
        }
        int counttabs = 0;
        for (int a = 0; a < actCol.getActionCount(); a++) {
            Action act = actCol.getActionAt(a);
            // The spacer depends only on whether a visible tab has already been drawn, so it is
            // also printed before an invisible action that follows one.
            if (counttabs > 0 && singleRow) {
                pout.println("<td width=\"1%\">&nbsp;&nbsp;</td>");
            }
            if (act.getVisible()) {
                if (!singleRow) {
                    pout.println("<TR>");
                }
                counttabs++;

                pout.print("    <TD align=center nowrap BGCOLOR=");
                // The tab is highlighted when its name equals the stored selection.
                if (act.getName().equals(menuSelected)) {
                    pout.print(activeColor);
                } else {
                    pout.print(inactiveColor);
                }
                pout.println("   >");
                if (act.getEnabled()) {
                    pout.println("<A HREF=\"javascript:document." +
                                 "mainform." + act.getEncodeName() +
                                 ".click()\">" + act.getDisplayName() +
                                 "</A>");
                } else {
                    pout.println(act.getDisplayName());
                }
                pout.println("    </TD>");
                if (!singleRow) {
                    pout.println("</TR>");
                }
            }
        }

        if (singleRow) {
            pout.println("  </TR>");
        }
        pout.println(hiddenButtonsStr);

        if (singleRow) {
            // The bar spans two columns per action, counting a tab and a spacer for each: three
            // actions give colspan=6.
            pout.println("<tr><td colspan=" + (actCol.getActionCount() * 2) +
                         " bgcolor=\"" + activeColor +
                         "\" height=4><font size=\"-4\">&nbsp;</font></td></tr>");
        }

    }

}
