/*
 * Static helpers that write HTML for forms, properties, actions, errors, menus and tabs to a
 * Writer. Most methods wrap the Writer in an auto-flushing PrintWriter and hand the work to a
 * renderer that the RenderFactory returns for a fixed key such as "DefProp", "DefForm" or
 * "DefAction", so the factory decides the actual markup. The help-link, query-string and tab-strip
 * methods build their output here: help links take their alt text from the
 * "ExpensemapMessagesBundle" bundle, and encodeParams URL-encodes property values. renderTabs must
 * run before renderSubmitTabActionScript, because the script refers to the hidden field that
 * renderTabs writes.
 */
package com.dorsavik.web.render;

import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;

import java.util.Vector;

public class RenderUtil {

    /**
     * Walks the form metadata in index order and renders each property whose visible flag equals
     * the requested one. A property on the other side of the filter is still written as a marker
     * when its type is "FormCollection". A matching FormCollection goes through renderProperty
     * like any other property.
     */
    public static void renderFields(java.io.Writer out, com.dorsavik.web.Form f, com.dorsavik.web.render.RenderFactory fact,
            boolean visible) {
        // Auto-flush is on, so each println pushes the output through to the underlying Writer.
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        for (int index = 0; index < f.getMetadata().getPropertyCount(); index++) {
            com.dorsavik.web.FormPropertyMetadata propMeta = f.getMetadata().getPropertyMetaAt(index);
            // The check compares the flag with the argument, so passing false renders the hidden
            // properties instead of the shown ones.
            if (propMeta.getVisible() == visible)
                renderProperty(pout, f, propMeta, fact);
            else if (propMeta.getType().equals("FormCollection"))
                com.dorsavik.web.DefaultFormRenderer.renderFormCollectionMarker(out, propMeta, (com.dorsavik.web.FormCollection) f.getPropertyValue(propMeta.getName()));
        }
    }

    /**
     * Writes one table row whose single cell spans two columns and is centred. The cell holds
     * every action of the property, then a non-breaking space, then the property's help link.
     */
    public static void renderActionsRow(java.io.Writer out, com.dorsavik.web.FormPropertyMetadata propContainer,
            com.dorsavik.web.render.RenderFactory fact) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        pout.println("<TR>");
        pout.println("  <TD colspan=2 align=center>");
        for (int index = 0; index < propContainer.getActionCount(); index++) {
            com.dorsavik.web.Action act = propContainer.getActionAt(index);
            // No extra attributes, context path or locale are passed, so the action renderer gets
            // nulls for all three.
            renderAction(pout, act, null, fact, null);
        }
        // The non-breaking space is written even when there are no actions, so the row is never
        // empty.
        pout.println("&nbsp;");
        renderFormHelp(pout, propContainer, fact);
        pout.println("  </TD>");
        pout.println(" </TR>");
    }

    /**
     * Renders the property's actions without any surrounding table markup.
     */
    public static void renderActions(java.io.Writer out, com.dorsavik.web.FormPropertyMetadata propMeta,
            com.dorsavik.web.render.RenderFactory fact) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        for (int index = 0; index < propMeta.getActionCount(); index++) {
            com.dorsavik.web.Action act = propMeta.getActionAt(index);
            renderAction(pout, act, null, fact, null);
        }
        // The help link is added only when at least one action was written, so a property without
        // actions produces no output at all.
        if (0 < propMeta.getActionCount()) {
            renderFormHelp(pout, propMeta, fact);
        }
    }

    /**
     * Every element of the collection must be a String; any other type fails the cast below with a
     * ClassCastException. An empty collection writes nothing.
     */
    public static void renderErrors(java.io.Writer out, java.util.Collection errors,
            com.dorsavik.web.render.RenderFactory fact) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        java.util.Iterator iter = errors.iterator();
        while (iter.hasNext()) {
            // Each message is rendered separately by the "DefError" renderer, in the collection's
            // iteration order.
            String error = (String) iter.next();
            renderError(pout, error, fact);
        }
    }

    public static void renderProperty(java.io.Writer out, com.dorsavik.web.Form f,
            com.dorsavik.web.FormPropertyMetadata prop, com.dorsavik.web.render.RenderFactory fact) {
        renderProperty(out, f, prop, null, fact);
    }

    /**
     * attrs may be null, which is what the shorter overload passes; the "DefProp" renderer
     * receives it unchanged.
     */
    public static void renderProperty(java.io.Writer out, com.dorsavik.web.Form f,
            com.dorsavik.web.FormPropertyMetadata prop, java.util.HashMap attrs, com.dorsavik.web.render.RenderFactory fact) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        // The renderer is looked up on every call, so the factory can supply a different one each
        // time.
        PropertyRenderer pr = fact.getPropertyRenderer("DefProp");
        pr.render(pout, f, prop, attrs, fact);
    }

    public static void renderFormCollection(java.io.Writer out, com.dorsavik.web.FormCollection f,
            com.dorsavik.web.render.RenderFactory fact) {
        renderFormCollection(out, f, fact, null);
    }

    /**
     * extraAttr is passed unchanged to the "DefFormCol" renderer; the shorter overload passes
     * null.
     */
    public static void renderFormCollection(java.io.Writer out, com.dorsavik.web.FormCollection f,
            com.dorsavik.web.render.RenderFactory fact, java.util.HashMap extraAttr) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        FormCollectionRenderer pr = fact.getFormCollectionRenderer("DefFormCol");
        pr.render(pout, f, fact, extraAttr);
    }

    public static void renderForm(java.io.Writer out, com.dorsavik.web.Form f, com.dorsavik.web.render.RenderFactory fact) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        FormRenderer pr = fact.getFormRenderer("DefForm");
        pr.render(pout, f, fact);
    }

    /**
     * Passes null as the extra attributes and otherwise delegates to the full overload.
     */
    public static void renderAction(java.io.Writer out, com.dorsavik.web.Action act, String contextPath,
            com.dorsavik.web.render.RenderFactory fact, java.util.Locale locale) {
        renderAction(out, act, null, contextPath, fact, locale);
    }

    /**
     * The action renderer receives the context path and locale so it can build links and labels;
     * either may be null, as in renderActionsRow.
     */
    public static void renderAction(java.io.Writer out, com.dorsavik.web.Action act, java.util.HashMap extraAttrs,
            String contextPath, com.dorsavik.web.render.RenderFactory fact, java.util.Locale locale) {

        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        ActionRenderer ar = fact.getActionRenderer("DefAction");
        ar.render(pout, act, extraAttrs, fact, contextPath, locale);
    }

    /**
     * Renders one list item of a collection property through the "DefProp" renderer; type and
     * extraAttrs are passed along unchanged.
     */
    public static void renderItem(java.io.Writer out, com.dorsavik.web.FormPropertyMetadata collectionPropMeta,
            com.dorsavik.web.ListItem item, String type, com.dorsavik.web.render.RenderFactory fact,
            java.util.HashMap extraAttrs) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        PropertyRenderer pr = fact.getPropertyRenderer("DefProp");
        pr.renderItem(pout, collectionPropMeta, item, type, extraAttrs);
    }

    /**
     * This overload takes the locale and help target directly rather than reading them from
     * metadata. The bundle is fetched even when helpAction is null.
     */
    public static void renderFormHelp(java.util.Locale locale, java.io.Writer out, String helpAction) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        EmResourceBundle bundle = null;
        bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
        // With no help target nothing is written; otherwise the link opens in a new window and
        // shows a 16x16 help icon whose alt text comes from key "ui.label.Help".
        if (helpAction != null) {
            pout.println("<A TARGET=\"_blank\" HREF=\"" + helpAction
                    + "\"><IMG SRC=\"/expensemap/jsp/images/help.gif\" WIDTH=\"16\" HEIGHT=\"16\" BORDER=\"0\" ALT=\""
                    + bundle.getValue("ui.label.Help") + "\"></A>");
        }
    }

    /**
     * Reads the help target and locale from form-level metadata, then writes the same link as the
     * locale overload. The factory argument is not used.
     */
    public static void renderFormHelp(java.io.Writer out, com.dorsavik.web.FormMetadata formMeta,
            com.dorsavik.web.render.RenderFactory fact) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        String helpAction = formMeta.getHelp();
        // The bundle is resolved before the null check, so a missing bundle can fail even when
        // there is no help link to write.
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", formMeta.getLocale());

        if (helpAction != null) {
            pout.println("<A TARGET=\"_blank\" HREF=\"" + helpAction
                    + "\"><IMG SRC=\"/expensemap/jsp/images/help.gif\" WIDTH=\"16\" HEIGHT=\"16\" BORDER=\"0\" ALT=\""
                    + bundle.getValue("ui.label.Help") + "\"></A>");
        }
    }

    /**
     * Same link as the form-level overload, with the help target and locale read from a property's
     * metadata. renderActionsRow and renderActions call this version.
     */
    public static void renderFormHelp(java.io.Writer out, com.dorsavik.web.FormPropertyMetadata formMeta,
            com.dorsavik.web.render.RenderFactory fact) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", formMeta.getLocale());
        String helpAction = formMeta.getHelp();
        if (helpAction != null) {
            pout.println("<A TARGET=\"_blank\" HREF=\"" + helpAction
                    + "\"><IMG SRC=\"/expensemap/jsp/images/help.gif\" "
                    + "WIDTH=\"16\" HEIGHT=\"16\" BORDER=\"0\" ALT=\"" + bundle.getValue("ui.label.Help") + "\"></A>");
        }
    }

    public static void renderError(java.io.Writer out, String err, com.dorsavik.web.render.RenderFactory fact) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        ErrorRenderer er = fact.getErrorRenderer("DefError");
        er.render(pout, err);
    }

    public static void renderMenu(java.io.Writer out, com.dorsavik.web.Form f,
            com.dorsavik.web.FormPropertyMetadata prop, com.dorsavik.web.render.RenderFactory fact, int orientation) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        MenuRenderer mr = fact.getMenuRenderer("DefMenu");
        mr.render(pout, f, prop, orientation, fact);
    }

    /**
     * Turns null into an empty string; any other value becomes its string form through
     * concatenation.
     */
    public static String valueToString(Object value) {
        if (value == null)
            return "";
        return "" + value;
    }

    /**
     * Same result as valueToString, reached by calling toString directly.
     */
    public static String toString(Object obj) {
        if (obj == null)
            return "";
        return obj.toString();
    }

    /**
     * Builds a URL query string from the named properties in array order, joining the pairs with
     * "&". For example, a value "x y" under encode name "a", followed by a collection "tags" with
     * items t1 and t2 selected, gives "a=x+y&tags=t1&tags=t2". Names are written as given; only
     * values are URL-encoded.
     */
    public static String encodeParams(com.dorsavik.web.Form f, String[] propNames) {
        String res = "";

        String charSet = com.dorsavik.util.WebUtil.getEncoding();
        // Falls back to UTF-8 when WebUtil reports no encoding.
        String encoding = null == charSet ? "UTF-8" : charSet;
        for (int index = 0; index < propNames.length; index++) {
            String propName = propNames[index];
            com.dorsavik.web.FormPropertyMetadata propMeta = f.getMetadata().getPropertyMeta(propName);
            // A collection property gives one pair for each selected item, all under the same
            // name. If no item is selected, the property adds nothing.
            if (propMeta.getType().equals("CollectionPropertyValue")) {
                com.dorsavik.web.CollectionPropertyValue colProp = (com.dorsavik.web.CollectionPropertyValue) f
                        .getPropertyValue(propName);
                for (int sindex = 0; sindex < colProp.size(); sindex++) {
                    com.dorsavik.web.ListItem item = colProp.get(sindex);
                    // The item's name, not its display name, is the value that gets sent.
                    if (item.getSelected()) {
                        // A separator is added only after a pair already exists, so the result
                        // never starts with "&".
                        if (res.length() > 0)
                            res = res + "&";
                        try {
                            res = res + propMeta.getEncodeName() + "=";
                            String val = java.net.URLEncoder.encode(item.getName(), encoding);
                            res = res + val;
                        } catch (java.io.UnsupportedEncodingException e) {
                            // An unsupported charset is rethrown as an unchecked EmSystemException
                            // carrying error key 10001, so callers need no checked-exception
                            // handling.
                            throw new com.dorsavik.expensemap.framework.exception.EmSystemException(
                                    "errkey.encodingexception.10001", "Encoding failed", e);
                        }
                    }
                }
            } else {
                // Scalar properties always add a pair, even when the value is empty.
                if (res.length() > 0)
                    res = res + "&";
                try {
                    res = res + propMeta.getEncodeName() + "=";
                    // A null value becomes an empty value.
                    String val = java.net.URLEncoder.encode(valueToString(f.getPropertyValue(propName)), encoding);
                    res = res + val;
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new com.dorsavik.expensemap.framework.exception.EmSystemException(
                            "errkey.encodingexception.10001", "Encoding failed", e);
                }
            }
        }
        return res;
    }

    /**
     * Writes one two-cell table row per named property: the display name in the first cell and the
     * rendered value in the second.
     */
    public static void renderPropertiesInRows(java.io.Writer out, com.dorsavik.web.Form f, String[] propNames,
            com.dorsavik.web.render.RenderFactory fact) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);
        for (int index = 0; index < propNames.length; index++) {
            String propName = propNames[index];
            com.dorsavik.web.FormPropertyMetadata propMeta = f.getMetadata().getPropertyMeta(propName);
            pout.println("<TR>");
            // The metadata is looked up again here; this gives the same object as propMeta above.
            pout.println("    <TD>" + f.getMetadata().getPropertyMeta(propName).getDisplayName() + "</TD>");
            pout.print("   <TD>");

            renderProperty(pout, f, propMeta, fact);

            pout.println("</TD>");
            pout.println(" </TR>");
        }
    }

    /**
     * Collects the names of the visible properties in metadata order and reuses
     * renderPropertiesInRows, so hidden properties get no row.
     */
    public static void renderVisiblePropertiesInRows(java.io.Writer out, com.dorsavik.web.Form f,
            com.dorsavik.web.render.RenderFactory fact) {
        java.io.PrintWriter pout = new java.io.PrintWriter(out, true);

        // Vector keeps insertion order, so the rows follow the order of the metadata.
        Vector fieldList = new Vector();
        for (int index = 0; index < f.getMetadata().getPropertyCount(); index++) {
            com.dorsavik.web.FormPropertyMetadata propMeta = f.getMetadata().getPropertyMetaAt(index);
            if (propMeta.getVisible())
                fieldList.add(propMeta.getName());
        }
        String ar[] = new String[fieldList.size()];
        fieldList.copyInto(ar);
        renderPropertiesInRows(pout, f, ar, fact);
    }

    /**
     * Draws a horizontal tab strip from a collection property, one tab per item, with edge images
     * chosen by each tab's selection state. It then writes a hidden input that holds the selected
     * tab and the script that updates it.
     */
    public static void renderTabs(javax.servlet.http.HttpServletRequest request, com.dorsavik.web.FormProperty prop,
            java.io.Writer out, java.util.Locale locale) {
        EmResourceBundle bundle = null;
        bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);

        // Auto-flush is off here, so the explicit flush at the end is what pushes the output out.
        java.io.PrintWriter pout = new java.io.PrintWriter(out);
        // The value must be a CollectionPropertyValue; otherwise a RuntimeException naming the
        // property is thrown before anything is written.
        if (!(prop.getValue() instanceof com.dorsavik.web.CollectionPropertyValue)) {
            throw new RuntimeException("Property to use for tabs is not a collection property" + prop.getMeta().getName());
        }
        com.dorsavik.web.CollectionPropertyValue colVal = (com.dorsavik.web.CollectionPropertyValue) prop.getValue();
        String contextPath = request.getContextPath();
        // An empty collection is rejected because a selected tab is needed below.
        if (colVal.size() == 0)
            throw new IllegalArgumentException("Collection property has 0 elements");
        // defaultSelect runs first so that findFirstSelected has an item to return.
        com.dorsavik.web.FormUtil.defaultSelect(colVal);
        com.dorsavik.web.ListItem item = colVal.findFirstSelected();
        // Tabs are matched against this name, so items that share a name all draw as selected.
        String tabSelected = item.getName();
        String hiddenButtons = "";
        pout.println("<TABLE height=21 border=0 cellspacing=0 cellpadding=0>");
        pout.println("  <TR>");
        // The span opens and closes with nothing between it, so the output is an empty hidden
        // span.
        hiddenButtons = hiddenButtons + "<SPAN ID=\"hideMe\" STYLE=\"VISIBILITY: hidden;\">";
        com.dorsavik.web.ListItem displayItem = null;
        boolean isPreviousTabSelected = false;
        boolean isFirst = false;
        boolean isLast = false;
        boolean isSelected = false;
        // Trace for tabs A, B, C with B selected: A draws a left unselected edge; B draws a left
        // overlap selected edge and, since it is not last, a right overlap selected edge; C skips
        // its left edge because the flag is set and clears it; after the loop a right unselected
        // edge closes the strip.
        for (int index = 0; index < colVal.size(); index++) {

            isFirst = (index == 0);
            isLast = (index == colVal.size() - 1);

            displayItem = colVal.get(index);
            isSelected = displayItem.getName().equals(tabSelected);

            // The first tab uses the outer left-edge images; later tabs use the overlap images
            // that sit against the previous tab.
            if (isFirst) {
                if (isSelected) {
                    isPreviousTabSelected = true;
                    pout.println(
                            "<td><img src=\"" + contextPath + "/jsp/images/left_sel_edge.gif\" width=\"35\" height=\"21\"></td>");
                    pout.println(
                            "<td background=\"" + contextPath + "/jsp//images/tab_tile_bk_selected.gif\">");
                } else {
                    // The flag is always false on the first tab, so this branch always writes the
                    // left unselected edge.
                    if (isPreviousTabSelected)
                        isPreviousTabSelected = false;
                    else {
                        pout.println("<td><img src=\"" + contextPath
                                + "/jsp/images/left_unsel_edge.gif\" width=\"35\" height=\"21\"></td>");
                    }
                    pout.println(
                            "<td background=\"" + contextPath + "/jsp/images/tab_tile_bk_unselected.gif\">");
                }
            } else {
                if (isSelected) {
                    isPreviousTabSelected = true;
                    pout.println("<td><img src=\"" + contextPath
                            + "/jsp/images/left_overlap_sel_edge.gif\" width=\"35\" height=\"21\"></td>");
                    pout.println(
                            "<td background=\"" + contextPath + "/jsp/images/tab_tile_bk_selected.gif\">");
                } else {
                    // When the tab before was selected, it has already drawn a shared right
                    // overlap edge, so this tab skips its own left edge and clears the flag.
                    if (isPreviousTabSelected)
                        isPreviousTabSelected = false;
                    else {
                        pout.println("<td><img src=\"" + contextPath
                                + "/jsp/images/left_overlap_unsel_edge.gif\" width=\"35\" height=\"21\"></td>");
                    }
                    pout.println(
                            "<td background=\"" + contextPath + "/jsp/images/tab_tile_bk_unselected.gif\">");
                }
            }
            // The display name is treated as a bundle key; if the lookup throws anything, the raw
            // display name is shown instead.
            String dispName = "";
            try {
                dispName = bundle.getValue(displayItem.getDisplayName());
            } catch (Exception e) {
                dispName = displayItem.getDisplayName();
            }
            // Clicking the tab stores its item name through submitTabAction and then submits the
            // form named mainform.
            pout.println("<A HREF=\"javascript:submitTabAction('" + displayItem.getName()
                    + "'),document.mainform.submit()\" width=\"35\" height=\"21\">" + "<font class='TAB'>"
                    + dispName + "</font></A>");
            pout.println("</td>");

            // A selected tab that is not last draws the shared edge here; for the last tab the
            // closing edge after the loop covers it.
            if (isPreviousTabSelected && !isLast)
                pout.println("<td><img src=\"" + contextPath
                        + "/jsp/images/right_overlap_sel_edge.gif\" width=\"35\" height=\"21\"></td>");
        }

        // isSelected still holds the last tab's state, so the closing edge matches the last tab.
        if (isSelected)
            pout.println(
                    "<td><img src=\"" + contextPath + "/jsp/images/right_sel_edge.gif\" width=\"35\" height=\"21\"></td>");
        else
            pout.println(
                    "<td><img src=\"" + contextPath + "/jsp/images/right_unsel_edge.gif\" width=\"35\" height=\"21\"></td>");

        pout.println("  </TR>");
        hiddenButtons = hiddenButtons + "</SPAN>";
        pout.println("</TABLE>");
        pout.println(hiddenButtons);
        // The hidden field carries the selected tab name under the property's encode name, which
        // is the field that submitTabAction overwrites.
        pout.println("<INPUT type=hidden name=\"" + prop.getMeta().getEncodeName() + "\"" + " value=\""
                + item.getName() + "\">");
        renderSubmitTabActionScript(pout, prop.getMeta());
        // Needed because this PrintWriter was created without auto-flush.
        pout.flush();
    }

    /**
     * Writes a JavaScript function that copies the clicked tab name into the first form's field
     * named after the property's encode name and returns true.
     */
    public static void renderSubmitTabActionScript(java.io.PrintWriter pout, com.dorsavik.web.FormPropertyMetadata propMeta) {
        pout.println("<script language=\"javascript\">");
        pout.println("function submitTabAction(tabSelected){");
        // The field is found by name on document.forms[0], so the hidden input from renderTabs
        // must be inside the first form on the page.
        pout.println("document.forms[0]." + propMeta.getEncodeName() + ".value = tabSelected;");
        pout.println("return true;");
        pout.println("}");
        pout.println("</script>");
    }
}
