/*
 * Lays out a whole form as a two-column HTML table by walking the form metadata's properties in
 * index order. Each property is rendered through RenderUtil with the shared RenderFactory. Visible
 * properties get a caption cell and a cell holding the control, its actions and its errors.
 * Invisible ones are written with no row. A final centered row holds the form-level actions and
 * errors.
 */
package com.dorsavik.web.render;

import com.dorsavik.web.Form;
import com.dorsavik.web.FormMetadata;
import com.dorsavik.web.FormPropertyMetadata;

import java.io.PrintWriter;

public class DefaultSimpleFormRenderer implements FormRenderer {

    public DefaultSimpleFormRenderer() {
    }

    public void render(PrintWriter pout, Form f, RenderFactory fact) {
        FormMetadata fMeta;
        FormPropertyMetadata propMeta;
        int index;

        fMeta = f.getMetadata();
        pout.println("<!-- Begin render form-->");
        pout.println("<TABLE border=0>");
        for (index = 0; index < fMeta.getPropertyCount(); index++) {
            propMeta = fMeta.getPropertyMetaAt(index);

            // Hidden properties are written straight into the table with no row of their own.
            if (!propMeta.getVisible()) {
                //render hidden
                RenderUtil.renderProperty(pout, f, propMeta, fact);
            } else {
                //render visible table
                pout.println(" <TR>");
                // The caption falls back to the property name when there is no display name.
                String caption = propMeta.getDisplayName();
                if (caption == null) {
                    caption = propMeta.getName();
                }

                pout.println("   <TD>" + caption + "</TD>");
                pout.println("   <TD >");
                RenderUtil.renderProperty(pout, f, propMeta, fact);
                RenderUtil.renderActions(pout, propMeta, fact);
                // Property errors are looked up by the same index as the metadata, so the form's
                // error list must line up with the property order.
                RenderUtil.renderErrors(
                    pout,
                    f.getPropertyErrors(index),
                    fact);
                pout.println("  </TD>");
                pout.println("  </TR>");
            }
        }
        pout.println("  <TR><TD colspan=2 align=center >");
        // Form-level actions and errors come after all properties, in a row spanning both columns.
        RenderUtil.renderActions(pout, fMeta, fact);
        RenderUtil.renderErrors(pout, f.getFormErrors(), fact);
        pout.println("  </TD></TR>");
        pout.println("</TABLE>");
        pout.println("<!-- End render form-->");
    }
}
