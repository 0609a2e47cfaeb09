/*
 * Writes the HTML for a single form property, choosing the control from the property's type string
 * and its render hint. The public render methods read the value from the Form and branch on the
 * FormPropertyMetadata flags: visible, editable, enabled, width, height and maxLength. Every
 * branch ends in the static renderInput helper or writes SELECT or TEXTAREA markup directly.
 * List-style properties also emit hidden "<name>_option" inputs that carry each item's name and
 * display name. Read-only or hidden properties are written back as hidden inputs, so their values
 * still come back when the form is submitted.
 */
package com.dorsavik.web.render;

import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.WebUtil;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultCollectionPropertyValue;
import com.dorsavik.web.Form;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.FormUtil;
import com.dorsavik.web.ListItem;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Has no fields, so all state comes from the arguments of each call.
 */
public class DefaultPropertyRenderer implements PropertyRenderer {

    /**
     * Same as the five-argument render with no extra attributes.
     */
    public void render(
        PrintWriter pout,
        Form f,
        FormPropertyMetadata propMeta,
        RenderFactory fact) {
        render(pout, f, propMeta, null, fact);
    }

    public void render(
        PrintWriter pout,
        Form f,
        FormPropertyMetadata propMeta,
        HashMap extraAttrs,
        RenderFactory fact) {

        // Dispatch is by exact, case-sensitive match on the metadata type string, checked in
        // order.
        if (propMeta.getType().equals("CollectionPropertyValue")) {
            renderCollectionProperty(pout, f, propMeta, extraAttrs);
        } else if (propMeta.getType().equals("boolean")) {
            // This one boolean property is printed as plain value text rather than as a checkbox
            // control.
            if (propMeta.getName().equalsIgnoreCase("selectAllForViews")) {
                pout.append(
                    toHTMLValue(
                        f.getPropertyValue(propMeta.getName()),
                        f.isEncode()));
            } else if (extraAttrs != null && extraAttrs.size() > 0) {
                // A non-empty map picks the overload that adds attributes; null or empty picks the
                // one without.
                renderCheckBox(pout, f, propMeta, extraAttrs);
            } else {
                renderCheckBox(pout, f, propMeta);
            }
        } else if (propMeta.getType().equals("String")) {
            // A String property uses its render hint: "PASSWORD" and "HYPERLINK" have their own
            // renderers, and null or anything else gives a text field.
            if (propMeta.getRender() != null
                && propMeta.getRender().equals("PASSWORD")) {
                renderPasswordField(pout, f, propMeta, extraAttrs);
            } else if (propMeta.getRender() != null && propMeta.getRender().equals("HYPERLINK")) {
                renderHyperLink(pout, f, propMeta, extraAttrs);
            } else {
                renderTextField(pout, f, propMeta, extraAttrs);
            }
        } else if (propMeta.getType().equals("Date")) {
            // Date, Timestamp, Long and int all go through the String text-field path, which reads
            // the value as a String.
            renderTextField(pout, f, propMeta, extraAttrs);
        } else if (propMeta.getType().equals("Timestamp")) {
            renderTextField(pout, f, propMeta, extraAttrs);
        } else if (
            propMeta.getType().equals("Long") || propMeta.getType().equals("int")) {
            renderTextField(pout, f, propMeta, extraAttrs);
        } else if (propMeta.getType().equals("FormCollection")) {
            // The row count is written first as a hidden input under the property's encoded name,
            // for example value "3" for three rows; visible=false turns the "input" type into
            // hidden. The rows themselves follow.
            FormCollection formCol =
                (FormCollection) f.getPropertyValue(propMeta.getName());
            //must put size as hidden field
            renderInput(
                false,
                propMeta.getEncodeName(),
                "" + formCol.size(),
                "input",
                false,
                true,
                0,
                pout,
                0,
                f.isEncode());
            RenderUtil.renderFormCollection(pout, formCol, fact);
        } else {
            // Any type string not matched above fails the whole render.
            throw new RuntimeException(
                "Dont know how to render:"
                    + propMeta.getName()
                    + " type:"
                    + propMeta.getType());
        }
    }

    /**
     * Emits one input per item, all under the property's encoded name, so the browser posts every
     * checked item's name under that one key. An item is checked when it is selected and enabled
     * only when the property is editable.
     */
    private void renderInputList(
        PrintWriter pout,
        CollectionPropertyValue colPropValue,
        FormPropertyMetadata propMeta,
        String type,
        HashMap extraAttrs,
        boolean encode) {
        int index;
        ListItem item;

        index = 0;
        while (index < colPropValue.size()) {
            item = colPropValue.get(index);
            renderInput(
                true,
                propMeta.getEncodeName(),
                item.getName(),
                type,
                item.getSelected(),
                propMeta.getEditable(),
                0,
                pout,
                0,
                extraAttrs,
                encode);
            // The label is always HTML-encoded, whatever the form's encode flag says.
            pout.print(EncodeUtil.htmlEncode(item.getDisplayName()));
            // With height 1, every item stays on one line; any other height puts a line break
            // after each item.
            if (propMeta.getHeight() != 1) {
                //need to render one per line.
                pout.println("<BR>");
            }
            index++;
        }
        // The hidden option fields follow the visible items so that the full item list is posted
        // with the form.
        renderAvailListItems(pout, propMeta, colPropValue, encode);
    }

    private void renderCheckBoxList(
        PrintWriter pout,
        CollectionPropertyValue colPropValue,
        FormPropertyMetadata propMeta,
        HashMap extraAttrs,
        boolean encode) {
        renderInputList(pout, colPropValue, propMeta, "checkbox", extraAttrs, encode);
    }

    private void renderRadioList(
        PrintWriter pout,
        CollectionPropertyValue colPropValue,
        FormPropertyMetadata propMeta,
        HashMap extraAttrs,
        boolean encode) {
        renderInputList(pout, colPropValue, propMeta, "radio", extraAttrs, encode);
    }

    /**
     * Writes each map entry as key="value" in HashMap iteration order. Keys and values are cast to
     * String and printed as given. A null map writes nothing.
     */
    private static void renderExtraAttrs(PrintWriter pout, HashMap attrs) {
        if (attrs == null) {
            return;
        }

        Iterator iter = attrs.keySet().iterator();

        String key, val;

        while (iter.hasNext()) {
            key = (String) iter.next();
            val = (String) attrs.get(key);

            pout.print(" " + key + "=\"" + val + "\" ");
        }
    }

    /*
     * If this control is not editable, we write back hidden inputs instead so the value will be returned.
     */
    private void renderList(
        PrintWriter pout,
        CollectionPropertyValue colPropValue,
        FormPropertyMetadata propMeta,
        HashMap extraAttrs,
        boolean encode) {
        String value;
        ListItem firstSelected;
        // A non-editable list is shown as the first selected item's display text, or an empty line
        // when nothing is selected. The selection is then carried in hidden inputs, and the method
        // returns without writing a SELECT.
        if (!propMeta.getEditable()) {
            //tie back to the original list value
            firstSelected = colPropValue.findFirstSelected();
            if (firstSelected != null) {
                value =
                    toHTMLValue(
                        colPropValue.findFirstSelected().getDisplayName(),
                        encode);
                pout.println(value);
            } else {
                pout.println("");
            }

            renderHiddenList(pout, colPropValue, propMeta, encode);
            return;
        }
        // name and id both use the encoded property name, and size is the metadata height, so a
        // height of 1 gives a drop-down.
        pout.print("  <SELECT");
        pout.print("   name=\"" + propMeta.getEncodeName() + "\"");
        pout.print("   id=\"" + propMeta.getEncodeName() + "\"");
        pout.print("   size=\"" + propMeta.getHeight() + "\"");
        if (propMeta.getMultiSelect()) {
            pout.print(" MULTIPLE ");
        }
        int index;
        index = 0;
        ListItem item;
        String[] displayNames = null;
        // encode display names
        if (colPropValue != null) {
            // Display names are encoded before padding, so the padding below counts encoded
            // characters. A null item leaves its slot null.
            displayNames = new String[colPropValue.size()];
            for (int i = 0; i < colPropValue.size(); i++) {
                item = colPropValue.get(i);
                if (item != null) {
                    displayNames[i] =
                        EncodeUtil.htmlEncode(item.getDisplayName());
                }
            }
        }

        // Pad the text with non-breaking spaces if the property's size is larger
        // than the text.  
        if (propMeta.getWidth() > 0) {
            // Only the first option is padded, and that sets the width of the whole control. For
            // example, width 100 gives 100/5 = 20 characters, so a five-character first name gets
            // 15 "&nbsp;" appended.
            if (colPropValue != null && colPropValue.size() >= 1) {
                int numchars = propMeta.getWidth() / 5;
                if (displayNames[0].length()
                    < numchars) {
                    StringBuffer paddedName =
                        new StringBuffer(
                            displayNames[0]);
                    for (int i =
                        displayNames[0].length();
                        i < numchars;
                        i++) {
                        paddedName.append("&nbsp;");
                    }
                    displayNames[0] = paddedName.toString();
                }
            } else {
                // The inline width style is written only when width is positive and the collection
                // is null or empty, because there is then no option to pad.
                pout.println("STYLE=\"width:" + propMeta.getWidth() + "\"");
            }
        }
        // Extra attributes go inside the SELECT tag, so they must be written before the closing
        // ">".
        renderExtraAttrs(pout, extraAttrs);
        pout.println(">");
        if (colPropValue != null) {
            while (index < colPropValue.size()) {
                item = colPropValue.get(index);
                pout.print("  <OPTION");
                // The option value is HTML-encoded regardless of the encode flag, and it is marked
                // SELECTED from the item's own flag.
                pout.print(
                    "   value=\""
                        + EncodeUtil.htmlEncode(item.getName())
                        + "\"");
                if (item.getSelected()) {
                    pout.print(" SELECTED ");
                }
                pout.print(">");
                pout.print(displayNames[index] + "");
                pout.println("</OPTION>");
                index++;
            }
        }
        pout.println("</SELECT>");
        renderAvailListItems(pout, propMeta, colPropValue, encode);
    }

    /**
     * Writes one hidden input per item, named "<encodedName>_option", whose value is the
     * URL-encoded name and display name joined by "=". A null name or display name becomes an
     * empty string first.
     */
    private void renderAvailListItems(
        PrintWriter pout,
        FormPropertyMetadata propMeta,
        CollectionPropertyValue colProp,
        boolean encode) {
        ListItem item;
        String keyName;
        String itemName;
        String displayName;
        String val;
        String charSet = WebUtil.getEncoding();
        // Uses the application's configured encoding, or UTF-8 when none is set.
        String encoding = ((null == charSet) ? "UTF-8" : charSet);
        int index = 0;
        while (index < colProp.size()) {
            item = colProp.get(index);
            keyName = propMeta.getEncodeName() + "_option";

            itemName = item.getName();
            if (itemName == null) {
                itemName = "";
            }
            displayName = item.getDisplayName();
            if (displayName == null) {
                displayName = "";
            }

            try {
                // For example, name "a b" with display "X&Y" under UTF-8 gives "a+b=X%26Y", and
                // renderInput then applies the HTML value handling on top.
                val =
                    URLEncoder.encode(itemName, encoding)
                        + "="
                        + URLEncoder.encode(displayName, encoding);
                renderInput(
                    false,
                    keyName,
                    val,
                    "hidden",
                    false,
                    true,
                    0,
                    pout,
                    0,
                    encode);
                // The counter moves only after a successful write; a failed encoding leaves the
                // loop by exception instead.
                index++;
            } catch (UnsupportedEncodingException e) {
                // The checked encoding exception is rethrown as the application's system exception
                // with a fixed error key.
                throw new EmSystemException(
                    "errkey.encodingexception.10001",
                    "Encoding failed",
                    e);
            }

        }
    }

    /**
     * Writes only the selected items, each as a hidden input carrying the item name under the
     * property's encoded name. It then writes the full option list so unselected items are still
     * posted.
     */
    private void renderHiddenList(
        PrintWriter pout,
        CollectionPropertyValue colProp,
        FormPropertyMetadata propMeta,
        boolean encode) {
        ListItem item;
        int sindex = 0;
        for (; sindex < colProp.size(); sindex++) {
            item = colProp.get(sindex);
            if (item.getSelected()) {
                // visible=false makes renderInput replace the "text" type with hidden.
                renderInput(
                    false,
                    propMeta.getEncodeName(),
                    item.getName(),
                    "text",
                    item.getSelected(),
                    true,
                    0,
                    pout,
                    0,
                    encode);
            }
        }
        renderAvailListItems(pout, propMeta, colProp, encode);
    }

    /**
     * Renders a single collection item on its own, for a caller that lays out items itself. It
     * writes a visible, enabled input followed by the item's HTML-encoded label. A null item is
     * rejected before anything is written.
     */
    public void renderItem(
        PrintWriter pout,
        FormPropertyMetadata collectionPropMeta,
        ListItem item,
        String type,
        HashMap extraAttrs) {
        if (item == null) {
            throw new IllegalArgumentException("Item may not be null");
        }

        // HTML encoding of the value is forced on here, since this method has no Form to read the
        // flag from.
        renderInput(
            true,
            collectionPropMeta.getEncodeName(),
            item.getName(),
            type,
            item.getSelected(),
            true,
            0,
            pout,
            0,
            extraAttrs,
            true);
        pout.print(EncodeUtil.htmlEncode(item.getDisplayName()));
        // A one-item collection is built so that only this item's "_option" hidden field is
        // written.
        CollectionPropertyValue colPropValue =
            new DefaultCollectionPropertyValue();
        FormUtil.addItems(
            colPropValue,
            new String[] { item.getName()},
            new String[] { item.getDisplayName()});
        renderAvailListItems(pout, collectionPropMeta, colPropValue, true);
    }

    /**
     * Same as the full renderInput with no extra attributes.
     */
    private static void renderInput(
        boolean visible,
        String name,
        String value,
        String type,
        boolean checked,
        boolean enabled,
        int width,
        PrintWriter pout,
        int maxlength,
        boolean encode) {
        renderInput(
            visible,
            name,
            value,
            type,
            checked,
            enabled,
            width,
            pout,
            maxlength,
            null,
            encode);
    }

    /**
    * Render an html input
    */
    private static void renderInput(
        boolean visible,
        String name,
        String value,
        String type,
        boolean checked,
        boolean enabled,
        int width,
        PrintWriter pout,
        int maxlength,
        HashMap extraAttrs,
        boolean encode) {
        // An invisible field is always a hidden input, whatever type the caller passed.
        if (!visible) {
            type = "hidden";
        }

        pout.print("<INPUT");
        pout.print(" type=\"" + type + "\"");
        pout.print(" name=\"" + name + "\"");
        pout.print(" id=\"" + name + "\"");
        // A disabled checkbox gets DISABLED. Every other type gets READONLY, which keeps its value
        // in the submitted form.
        if (!enabled) {
            if (type.equalsIgnoreCase("CHECKBOX")) {
                pout.print(" DISABLED ");
            } else {
                pout.print(" READONLY ");
            }
        }

        // A width or maxlength of zero leaves that attribute out, so the browser default applies.
        if (width != 0) {
            pout.print(" size=" + width);
        }

        if (checked) {
            pout.print(" CHECKED ");
        }

        // A null value writes an empty value attribute instead of passing null to toHTMLValue.
        if (value == null) {
            pout.print(" value=\"\"");
        } else {
            pout.print(" value=\"" + toHTMLValue(value, encode) + "\"");
        }

        if (maxlength > 0) {
            pout.print(" maxlength=\"" + maxlength + "\"");
        }

        if (extraAttrs != null) {
            renderExtraAttrs(pout, extraAttrs);
        }

        // don't let the browser cache this password for autocompletion
        if (type.equalsIgnoreCase("PASSWORD")) {
            pout.print(" autocomplete=\"off\"");
        }

        pout.println(">");
    }

    /**
     * Turns a property value into attribute-ready text. Null gives "". With encode on, the value
     * is cast to String and HTML-encoded. With encode off, the value is stringified and only its
     * double quotes are escaped.
     */
    private static String toHTMLValue(Object val, boolean encode) {
        if (val == null) {
            return "";
        }

        if (encode) {
            return EncodeUtil.htmlEncode((String) val);
        } else {
            return escapeQuotes("" + val);
        }
    }

    /**
     * The tokenizer returns each double quote as its own token, so each quote becomes "&quot;" and
     * all other text is copied unchanged. For example, a"b becomes a&quot;b.
     */
    private static String escapeQuotes(String string) {
        String res = "";
        String token;

        StringTokenizer tokenizer = new StringTokenizer(string, "\"", true);
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            if (token.equals("\"")) {
                res = res + "&quot;";
            } else {
                res = res + token;
            }
        }

        return res;

    }

    /**
     * Writes a field with no value, width or maxlength, taking visible and enabled from the
     * metadata. The password path uses it so that no stored value reaches the page.
     */
    private static void renderInput(
        Form f,
        FormPropertyMetadata propMeta,
        String type,
        PrintWriter pout) {
        renderInput(
            propMeta.getVisible(),
            propMeta.getEncodeName(),
            null,
            type,
            false,
            propMeta.getEnabled(),
            0,
            pout,
            0,
            f.isEncode());
    }

    /**
     * Reads the property as a CollectionPropertyValue and picks the list, radio or checkbox layout
     * from the render hint.
     */
    private void renderCollectionProperty(
        PrintWriter pout,
        Form f,
        FormPropertyMetadata propMeta,
        HashMap extraAttrs) {
        String render;
        render = propMeta.getRender();
        //some kind of collection.
        CollectionPropertyValue colProp =
            (CollectionPropertyValue) f.getPropertyValue(propMeta.getName());
        // A SELECT cannot be hidden, so an invisible collection is sent only as hidden inputs for
        // its selected items and options.
        if (!propMeta.getVisible()) {
            //Don't show a hidden select. Can not do it, put hidden tags instead.
            renderHiddenList(pout, colProp, propMeta, f.isEncode());
        } else {
            // The render hint is matched exactly and case-sensitively; null means LIST.
            if (render == null || render.equals("LIST")) {
                //default is list.

                renderList(pout, colProp, propMeta, extraAttrs, f.isEncode());
            } else if (render.equals("RADIO")) {
                renderRadioList(
                    pout,
                    colProp,
                    propMeta,
                    extraAttrs,
                    f.isEncode());
            } else if (render.equals("CHECKBOX")) {
                renderCheckBoxList(
                    pout,
                    colProp,
                    propMeta,
                    extraAttrs,
                    f.isEncode());
            } else {
                // Any other hint fails the render.
                throw new RuntimeException("Dont know how to render:" + render);
            }
        }
    }

    /**
     * Renders a boolean property as a checkbox with extra attributes. The checkbox value is the
     * property's encoded name, so the control posts that name when checked. A visible but disabled
     * or non-editable property shows "X" when true, or a disabled empty box when false.
     */
    private void renderCheckBox(
        PrintWriter pout,
        Form f,
        FormPropertyMetadata propMeta,
        HashMap extraAttrs) {
        String val =
            toHTMLValue(
                f.getPropertyValue(propMeta.getName()),
                f.isEncode());

        // toHTMLValue returns "" for null, so the checkbox is checked only when the value text
        // equals "true", ignoring case.
        boolean checked = (val != null) && val.equalsIgnoreCase("true");

        if (propMeta.getVisible()) {
            //not enabled or not editable: show an X for a checked value
            if (!propMeta.getEnabled() || !propMeta.getEditable()) {
                if (checked) {
                    pout.print("X");
                } else {
                    //render a disabled checkbox
                    renderInput(
                        true,
                        propMeta.getEncodeName(),
                        propMeta.getEncodeName(),
                        "checkbox",
                        false,
                        false,
                        0,
                        pout,
                        0,
                        f.isEncode());
                }
            } else if (extraAttrs != null && extraAttrs.size() > 0) {
                // For a visible, enabled and editable property, extra attributes are added only
                // when the map has entries.
                renderInput(
                    propMeta.getVisible(),
                    propMeta.getEncodeName(),
                    propMeta.getEncodeName(),
                    "checkbox",
                    checked,
                    propMeta.getEnabled(),
                    0,
                    pout,
                    0,
                    extraAttrs,
                    f.isEncode());
            } else {
                renderInput(
                    propMeta.getVisible(),
                    propMeta.getEncodeName(),
                    propMeta.getEncodeName(),
                    "checkbox",
                    checked,
                    propMeta.getEnabled(),
                    0,
                    pout,
                    0,
                    f.isEncode());
            }
        } else {
            //we still need to set it as internal state.
            if (checked) {
                // An invisible property writes a hidden field only when checked; a false value
                // writes nothing, so the key is simply absent on submit.
                if (extraAttrs != null && extraAttrs.size() > 0) {
                    renderInput(
                        propMeta.getVisible(),
                        propMeta.getEncodeName(),
                        propMeta.getEncodeName(),
                        "checkbox",
                        checked,
                        propMeta.getEnabled(),
                        0,
                        pout,
                        0,
                        extraAttrs,
                        f.isEncode());
                } else {

                    renderInput(
                        propMeta.getVisible(),
                        propMeta.getEncodeName(),
                        propMeta.getEncodeName(),
                        "checkbox",
                        checked,
                        propMeta.getEnabled(),
                        0,
                        pout,
                        0,
                        f.isEncode());
                }
            }
        }
    }

    /**
     * Same decisions as the overload above, without extra attributes.
     */
    private void renderCheckBox(
        PrintWriter pout,
        Form f,
        FormPropertyMetadata propMeta) {
        String val =
            toHTMLValue(
                f.getPropertyValue(propMeta.getName()),
                f.isEncode());

        boolean checked = (val != null) && val.equalsIgnoreCase("true");

        if (propMeta.getVisible()) {
            //not enabled or not editable: show an X for a checked value
            if (!propMeta.getEnabled() || !propMeta.getEditable()) {
                if (checked) {
                    pout.print("X");
                } else {
                    //render a disabled checkbox
                    renderInput(
                        true,
                        propMeta.getEncodeName(),
                        propMeta.getEncodeName(),
                        "checkbox",
                        false,
                        false,
                        0,
                        pout,
                        0,
                        f.isEncode());
                }
            } else {
                renderInput(
                    propMeta.getVisible(),
                    propMeta.getEncodeName(),
                    propMeta.getEncodeName(),
                    "checkbox",
                    checked,
                    propMeta.getEnabled(),
                    0,
                    pout,
                    0,
                    f.isEncode());
            }
        } else {
            //we still need to set it as internal state.
            if (checked) {
                renderInput(
                    propMeta.getVisible(),
                    propMeta.getEncodeName(),
                    propMeta.getEncodeName(),
                    "checkbox",
                    checked,
                    propMeta.getEnabled(),
                    0,
                    pout,
                    0,
                    f.isEncode());
            }
        }
    }

    /**
     * Renders a scalar property in one of three ways: as a hidden input, as plain text plus a
     * hidden input when not editable, or as an editable input or TEXTAREA. The choice depends on
     * visibility, editability and height.
     */
    private void renderTextField(
        PrintWriter pout,
        Form f,
        FormPropertyMetadata propMeta,
        HashMap extraAttrs) {
        String val =
            toHTMLValue(
                f.getPropertyValue(propMeta.getName()),
                f.isEncode());
        // The raw value goes to renderInput, which applies its own encoding. val is the
        // already-converted text used for display.
        String str = (String) f.getPropertyValue(propMeta.getName());

        // Whenever the field cannot be edited, the value is still posted back through a hidden
        // input.
        if (!propMeta.getVisible() || !propMeta.getEditable()) {
            //not visible or not editable, write back a hidden input
            renderInput(
                false,
                propMeta.getEncodeName(),
                str,
                "input",
                false,
                propMeta.getEnabled(),
                propMeta.getWidth(),
                pout,
                0,
                f.isEncode());
        }

        // A visible, non-editable field also shows its value as text next to the hidden input.
        if (propMeta.getEditable() == false && propMeta.getVisible()) {
            pout.println(val);
        }

        if (propMeta.getVisible() && propMeta.getEditable()) {
            int maxlength = propMeta.getMaxLength();
            // Height 0 means a single-line input using width as size and the metadata maxLength.
            // Any other height gives a TEXTAREA.
            if (propMeta.getHeight() == 0) {

                if (extraAttrs != null && extraAttrs.size() > 0) {
                    renderInput(
                        propMeta.getVisible(),
                        propMeta.getEncodeName(),
                        str,
                        "input",
                        false,
                        propMeta.getEnabled(),
                        propMeta.getWidth(),
                        pout,
                        maxlength,
                        extraAttrs,
                        f.isEncode());
                } else {
                    renderInput(
                        propMeta.getVisible(),
                        propMeta.getEncodeName(),
                        str,
                        "input",
                        false,
                        propMeta.getEnabled(),
                        propMeta.getWidth(),
                        pout,
                        maxlength,
                        f.isEncode());
                }
            } else {
                // The TEXTAREA has a name but no id, and COLS and ROWS are written only when
                // positive. Its body is the converted value text.
                pout.print("<TEXTAREA ");
                pout.print(" name=" + propMeta.getEncodeName());
                if (propMeta.getWidth() > 0) {
                    pout.print(" COLS=" + propMeta.getWidth());
                }
                if (propMeta.getHeight() > 0) {
                    pout.print(" ROWS=" + propMeta.getHeight());
                }

                renderExtraAttrs(pout, extraAttrs);
                pout.println(">");
                pout.print(val);
                pout.println("</TEXTAREA>");
            }
        }
    }

    /**
     * Never writes the stored password: the value is always null. With extra attributes it also
     * applies width and maxLength.
     */
    private void renderPasswordField(
        PrintWriter pout,
        Form f,
        FormPropertyMetadata propMeta,
        HashMap extraAttrs) {

        if (extraAttrs != null && extraAttrs.size() > 0) {
            renderInput(
                propMeta.getVisible(),
                propMeta.getEncodeName(),
                null,
                "PASSWORD",
                false,
                propMeta.getEnabled(),
                propMeta.getWidth(),
                pout,
                propMeta.getMaxLength(),
                extraAttrs,
                f.isEncode());

        } else {
            // Without extra attributes, the simpler overload is used, and it omits size and
            // maxlength.
            renderInput(f, propMeta, "PASSWORD", pout);
        }
    }

    /**
     * Prints the form's property named "link" rather than this property's own value, or nothing
     * when it is null.
     */
    private void renderHyperLink(
        PrintWriter pout,
        Form f,
        FormPropertyMetadata propMeta,
        HashMap extraAttrs) {
        Object link = f.getPropertyValue("link");
        pout.print(link == null ? "" : link);

    }

}
