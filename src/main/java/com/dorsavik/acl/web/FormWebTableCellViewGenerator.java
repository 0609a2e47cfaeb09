/*
 * Writes a table cell whose data is a whole Form, showing its name property as an input inside a
 * link that calls manageItemForm with the form's Id. Null data prints only the trailing
 * non-breaking spaces.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.DefaultFormRenderer;
import com.dorsavik.web.Form;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.table.DefaultWebTableCellViewGenerator;
import com.dorsavik.web.table.WebTableCellViewGeneratorEnv;

import java.io.PrintWriter;

public class FormWebTableCellViewGenerator extends DefaultWebTableCellViewGenerator {
    
    public FormWebTableCellViewGenerator() {
        setStyle("tabledata");
        setHAlign("center");
        setHeight(24);
    }

    public void generateCellContent(WebTableCellViewGeneratorEnv cellEnv) {
        PrintWriter pout = cellEnv.getOut();
        
        Form form = (Form)cellEnv.getCell().getData();
        
        if(form != null) {
            FormPropertyMetadata cellValue = form.getMetadata().getPropertyMeta("name");
            // Only a boolean name property stays editable; any other type is switched to read-only
            // before rendering.
            if(!cellValue.getType().equalsIgnoreCase("boolean")) {
                cellValue.setEditable(false);
            }
            pout.print("<A href=\"#\" onClick=\"return manageItemForm('");
            pout.print(""+form.getPropertyValue("Id"));
            pout.print("')\" >");
            DefaultFormRenderer.renderInput(form, cellValue, pout);
            pout.print("</A>");
        }
        pout.print("&nbsp;&nbsp;");
    }
}
