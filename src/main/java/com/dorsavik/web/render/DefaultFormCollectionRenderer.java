/*
 * Renders a FormCollection as an HTML table. Header cells come from the visible properties of the
 * first form's metadata, with captions localized and falling back to the property name. Each form
 * then gets a row of cells drawn by the DefProp property renderer, each followed by that
 * property's actions and errors. A trailing cell holds the form's own actions and errors. A
 * non-null extraAttr map switches the header class and adds attributes to the non-boolean data
 * cells.
 */
package com.dorsavik.web.render;

import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.web.Form;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormMetadata;
import com.dorsavik.web.FormPropertyMetadata;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Renders a collection of forms in a table
 *
 */
public class DefaultFormCollectionRenderer implements FormCollectionRenderer {
    /**
     * Convenience overload that renders without extra attributes.
     */
    public void render(PrintWriter pout, FormCollection fcol,RenderFactory fact) {
        render(pout,fcol,fact,null);
    }

    /**
     * Renders a collection of forms in a table.  The column headers come from
     * the Metadata of the first Form.
     */
    public void render(PrintWriter pout, FormCollection fcol,
                       RenderFactory fact,HashMap extraAttr) {
        // An empty collection produces no output at all, not even an empty table, and this check
        // keeps getAt(0) below from running on an empty collection.
        if (fcol.size() == 0) {
            return;
        }

        pout.println("<!-- Begin render form collection -->");
        pout.println("<TABLE border=0 CELLSPACING=2 CELLPADDING=2>");
        // The header assumes every form shares the first form's property layout. The locale comes
        // from the collection's template metadata rather than from any single form.
        FormMetadata fMeta = fcol.getAt(0).getMetadata();
        Locale locale = fcol.getTemplateMeta().getLocale();
        EmResourceBundle bundle = null;
        bundle =
EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);

        //render the table header
        pout.println(" <TR>");
        for (int i = 0; i < fMeta.getPropertyCount(); i++) {
            FormPropertyMetadata propMeta = fMeta.getPropertyMetaAt(i);
            if (!propMeta.getVisible()) {
                continue;
            }
            // Only the header class depends on extraAttr. The map's entries themselves are written
            // only onto the data cells.
            if (extraAttr != null) {
                pout.println("<TD class=\"MAIN_FONT\">");
            } else {
                pout.println("<TD class=\"subToolBar\">");
            }

            String caption = propMeta.getDisplayName();
            // Any failure to localize falls back to the property's internal name, so one missing
            // bundle key does not stop the table from rendering.
            try { caption = bundle.getValue(caption); } catch (Exception e) {
                caption = propMeta.getName();
            }
            pout.println(caption);

            pout.println("</TD>");
        }
        pout.println(" </TR>");


        for (int f = 0; f < fcol.size(); f++) {
            Form form = fcol.getAt(f);
            FormMetadata fMeta2 = form.getMetadata();
            pout.print(" <TR");
            if (fMeta2.getBackgroundColor() != null) {
                pout.print(" bgcolor=\"" + fMeta2.getBackgroundColor() +
                           "\"");
            }
            pout.println(">");

//render data cells
            PropertyRenderer propRender = fact.getPropertyRenderer("DefProp");
            for (int i = 0; i < fMeta2.getPropertyCount(); i++) {
                FormPropertyMetadata propMeta = fMeta2.getPropertyMetaAt(i);
                // An invisible property is still passed to the property renderer, but outside any
                // TD, so it adds no column yet still writes whatever that renderer outputs.
                if (!propMeta.getVisible()) {
                    propRender.render(pout, form, propMeta,null,fact);
                    continue;
                }

                // Boolean cells are centred and get no extra attributes.
                if (propMeta.getType().equalsIgnoreCase("boolean")) {
                    pout.println("   <TD style=\"text-align:center\">");
                } else {
                    pout.println("   <TD ");
                    if( extraAttr != null){
                        renderExtraAttrs(pout,extraAttr);
                    }
                    pout.println(" >");
                }
                propRender.render(pout, form, propMeta,null,fact);
//Render cell actions
                RenderUtil.renderActions(pout,propMeta,fact);
                // Errors are looked up by the property's position i, so they line up with the
                // metadata order used for the cells.
                RenderUtil.renderErrors(pout, form.getPropertyErrors(i),fact);

                pout.println("  </TD>");
            }

//render the row's form actions and errors
            if (fMeta.getPropertyCount() > 0) {
                // This cell is emitted only when the first form's metadata has properties, and it
                // then holds this row's form-level actions and errors.
                pout.println("  <TD>");
                RenderUtil.renderActions(pout, fMeta2, fact);
                RenderUtil.renderErrors(pout, form.getFormErrors(), fact);
                pout.println("  </TD>");
            }
            pout.println("  </TR>");
        }
        pout.println("</TABLE>");
        pout.println("<!-- End render form collection -->");
    }


/**
 * Renders extra attrs in HTML
 */
    private static void renderExtraAttrs(PrintWriter pout, HashMap attrs) {
        // Writes each map entry as key="value" with surrounding spaces. A null map writes nothing.
        if (attrs == null) {
            return;
        }
        Iterator iter = attrs.keySet().iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }
            String key = (String) iter.next();
            String val = (String) attrs.get(key);
            pout.print(" " + key + "=\"" + val + "\" ");
        }
    }
}
