package com.dorsavik.web;

import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.web.render.MenuRenderer;
import com.dorsavik.web.render.RenderFactory;
import com.dorsavik.web.render.RenderUtil;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * Renderer for Forms.
 * Use this renderer to generate out the HTML
 */
public class DefaultFormRenderer {
    /**
     * One factory is shared by every render call in the process, so anything registered on it
     * affects all callers.
     */
    private static RenderFactory ivRenderFactory = new RenderFactory();

    public static RenderFactory getDefaultFactory() {
        return ivRenderFactory;
    }


    /**
     * The collection is always drawn by the renderer registered as "DefFormCol"; renaming that key
     * breaks this method.
     */
    public static void render(FormCollection fcol, Writer out) {
        // Not flushed here, so output can stay buffered in the PrintWriter unless the renderer or
        // the caller flushes.
        PrintWriter pout = new PrintWriter(out);
        ivRenderFactory.getFormCollectionRenderer("DefFormCol").render(pout, fcol, ivRenderFactory);
    }

    public static void render(Form f, Writer out) {
        PrintWriter pout = new PrintWriter(out);
        RenderUtil.renderForm(pout, f, ivRenderFactory);
    }

    public static void renderVisibleFields(Form f, Writer out) {
        PrintWriter pout = new PrintWriter(out);
        RenderUtil.renderVisiblePropertiesInRows(pout, f, ivRenderFactory);
    }

    public static void renderHiddenFields(Form f, Writer out) {
        PrintWriter pout = new PrintWriter(out);
        RenderUtil.renderFields(pout, f, ivRenderFactory, false);
    }

    /**
     * Unlike the form-level methods, the single-input and item methods flush, so the markup
     * reaches the writer before returning.
     */
    public static void renderInput(Form f, FormPropertyMetadata propMeta, Writer out) {
        PrintWriter pout = new PrintWriter(out);
        RenderUtil.renderProperty(pout, f, propMeta, ivRenderFactory);
        pout.flush();
    }

    public static void renderInput(Form f, FormPropertyMetadata propMeta, Writer out, HashMap extraAttrs) {
        PrintWriter pout = new PrintWriter(out);
        RenderUtil.renderProperty(pout, f, propMeta, extraAttrs, ivRenderFactory);
        pout.flush();
    }

    public static void renderItem(Writer out, FormPropertyMetadata collectionPropMeta, ListItem item, String type) {
        renderItem(out, collectionPropMeta, item, type, null);
    }

    public static void renderItem(Writer out, FormPropertyMetadata collectionPropMeta, ListItem item, String type, HashMap extraAttrs) {
        PrintWriter pout = new PrintWriter(out);
        RenderUtil.renderItem(pout, collectionPropMeta, item, type, ivRenderFactory, extraAttrs);
        pout.flush();
    }

    public static void renderErrors(Collection col, Writer out) {
        PrintWriter pout = new PrintWriter(out);
        RenderUtil.renderErrors(pout, col, ivRenderFactory);
        pout.flush();
    }

    /**
     * Renders out a menu item collection.
     *
     * @param f
     */
    public static void renderMenu(Form f, String propName, Writer out, String activeColor, String inactiveColor) {
        renderMenu(f, propName, out, activeColor, inactiveColor, MenuRenderer.ORIENTATION_NORTH);
    }

    /**
     * The colours are written into the shared property metadata, so they persist and are seen by
     * later renders of that property.
     */
    public static void renderMenu(Form f, String propName, Writer out, String activeColor, String inactiveColor, int orientation) {
        PrintWriter pout = new PrintWriter(out);
        FormPropertyMetadata propMeta = f.getMetadata().getPropertyMeta(propName);
        // An unknown property name fails fast with the form and property named, rather than
        // rendering nothing.
        if (propMeta == null) {
            throw new RuntimeException("Property not found. " + f.getMetadata().getName() + "." + propName);
        }
        propMeta.setBackgroundColor(inactiveColor);
        propMeta.setForegroundColor(activeColor);
        RenderUtil.renderMenu(pout, f, propMeta, ivRenderFactory, orientation);
    }

    /**
     * Renders the button to the writer
     *
     * @param act
     * @param out
     * @param locale
     */
    public static void renderAction(Action act, Writer out, Locale locale) {
        renderAction(act, null, null, out, locale);
    }

    public static void renderAction(Action act, String contextPath, Writer out, Locale locale) {
        renderAction(act, null, contextPath, out, locale);
    }

    public static void renderAction(Action act, HashMap extraAttrs, Writer out, Locale locale) {
        renderAction(act, extraAttrs, null, out, locale);
    }

    /**
     * A null contextPath or extraAttrs is passed straight through; the two- and three-argument
     * overloads rely on that.
     */
    public static void renderAction(Action act, HashMap extraAttrs, String contextPath, Writer out, Locale locale) {
        PrintWriter pout = new PrintWriter(out);
        RenderUtil.renderAction(pout, act, extraAttrs, contextPath, ivRenderFactory, locale);
    }


    /**
     * Renders out the property
     *
     * @param f
     * @param propMeta
     * @param extraAttrs
     * @param out
     */
    public static void renderProperty(Form f, FormPropertyMetadata propMeta, HashMap extraAttrs, Writer out) {
        PrintWriter pout = new PrintWriter(out);
        RenderUtil.renderProperty(pout, f, propMeta, extraAttrs, ivRenderFactory);
    }

    /**
     * Renders out the property
     *
     * @param f
     * @param propMeta
     * @param out
     */
    public static void renderProperty(Form f, FormPropertyMetadata propMeta, Writer out) {
        DefaultFormRenderer.renderProperty(f, propMeta, null, out);
    }


    /**
     * Renders the actions of the property container as a row.
     *
     * @param propContainer
     * @param out
     */
    public static void renderActions(FormPropertyMetadata propContainer, Writer out) {
        PrintWriter pout = new PrintWriter(out);
        RenderUtil.renderActionsRow(pout, propContainer, ivRenderFactory);
    }


    /**
     * Builds a commonly occuring mode string.
     * Returns something that looks like;
     * <p>
     * <P><B><FONT size="+1">Editing User: Name
     *
     * @param f
     * @param propDisplayName To get the NAME from
     * @param typeName        Type name shown before the value
     * @return
     */
    public static String modeToString(Form f, String propDisplayName, String typeName) {
        // A null or empty "ID" marks an unsaved object, so the header reads "New" instead of
        // "Editing".
        String id = (String) f.getPropertyValue("ID");
        String mode = "Editing";
        if (id == null || id.length() == 0) {
            mode = "New";
        }
        // This passes a null bundle, so the next method falls back to the plain "New" and
        // "Editing" labels.
        return modeToString(mode, f, propDisplayName, typeName, null);
    }

    public static String modeToString(String mode, Form f, String propDisplayName, String typeName, EmResourceBundle bundle) {
        String res = "<P><B><FONT size=\"+1\">";
        Object val = f.getPropertyValue(propDisplayName);
        // A missing display value is treated like a new object even in "Editing" mode, so no empty
        // name is shown.
        if (mode.equals("New") || val == null) {
            return res + (bundle != null ? bundle.getValue("ui.label.Create.New") : "New") + "&nbsp;" + typeName;
        } else if (mode.equals("Editing")) {
            // Only the user-supplied value is escaped; the bundle label and typeName go out as
            // they are.
            return res + (bundle != null ? bundle.getValue("ui.label.Editing") : "Editing") + "&nbsp;" + typeName + ": " + escapeHtml(String.valueOf(val));
        }
        // Any other mode gives a placeholder; only this branch closes the FONT, B and P tags.
        res += "----";
        res += "</FONT></B></P>";
        return res;
    }

    /**
     * Escapes the five HTML-special characters, so the result is safe inside element text and
     * quoted attributes. Example: a<b becomes a&lt;b.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Attempt to clean the string to avoid nulls showing up in the UI
     *
     * @param it
     * @return
     */
    public static String toString(String it) {
        if (it == null) {
            return "";
        }
        return it;
    }

    public static void renderFormCollectionMarker(Writer out, FormPropertyMetadata propMeta, FormCollection formCol) {
        PrintWriter pout = new PrintWriter(out);
        // The hidden field carries the collection size, e.g. value="3" for three forms, so the
        // submitted row count can be read back. The name is left unquoted.
        pout.print("<INPUT type=hidden name=" + propMeta.getEncodeName() + " value=\"" + formCol.size() + "\">");
        pout.flush();
    }
}
