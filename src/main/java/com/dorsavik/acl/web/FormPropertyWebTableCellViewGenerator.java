/*
 * Writes the content of a body cell of a form collection table, reading the form, the property
 * index and the edit mode from the map built by FormCollectionWebTableDataModel. The property's
 * metadata comes from the form's own metadata. Its editable flag is set from the edit mode and
 * tags, and the value is rendered by DefaultFormRenderer.
 */
package com.dorsavik.acl.web;

import com.dorsavik.util.Util;
import com.dorsavik.web.DefaultFormRenderer;
import com.dorsavik.web.Form;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.table.DefaultWebTableCellViewGenerator;
import com.dorsavik.web.table.WebTableCellViewGeneratorEnv;

import java.io.PrintWriter;
import java.util.HashMap;

public class FormPropertyWebTableCellViewGenerator extends DefaultWebTableCellViewGenerator {
    
    public FormPropertyWebTableCellViewGenerator() {
        setStyle("tabledata");
        setHeight(24);
    }

    public void generateCellContent(WebTableCellViewGeneratorEnv cellEnv) {
        PrintWriter pout = cellEnv.getOut();
        
        HashMap data  = (HashMap)cellEnv.getCell().getData();
        if(data != null) {
            
            Form form = (Form)data.get("form");
            // The index arrives as a String, e.g. "2", and is parsed back to select the third
            // property.
            int index = Integer.parseInt(""+data.get("index"));
            String editMode = (String)data.get("editMode");
            
            FormPropertyMetadata cellValue = form.getMetadata().getPropertyMetaAt(index);
                if(!Util.contains(cellValue.getTags(), "selectAll")) {
                    // Outside default-edit mode, every property not tagged selectAll is made
                    // read-only; selectAll properties keep their editable flag and skip the
                    // centering.
                    if(!FormCollectionTableRenderer.MODE_DEFAULT_EDIT.equals(editMode)) {
                        cellValue.setEditable(false);
                    }
                    setHAlign("center");
                }
                
                // Runs after the read-only step, so listEditable properties are editable even in
                // non-edit mode.
                if(Util.contains(cellValue.getTags(), "listEditable")) {
                    cellValue.setEditable(true);                   
                }
                
                HashMap extrainfo = new HashMap();
                extrainfo.put("class", "tableData");
                // edit is checked before list, so a property with both tags is drawn as an input
                // inside a manageItemForm link keyed by the form's Id; properties with neither tag
                // print nothing.
                if(Util.contains(cellValue.getTags(), "edit")) {
                    pout.print("<A href=\"#\" onClick=\"return manageItemForm('");
                    pout.print(""+form.getPropertyValue("Id"));
                    pout.print("')\" >");
                    DefaultFormRenderer.renderInput(form, cellValue, pout);
                    pout.print("</A>");
                }else if(Util.contains(cellValue.getTags(), "list")) {
                    DefaultFormRenderer.renderProperty(form, cellValue, extrainfo, pout);
                }else {
                    return;
                }               
            }
    }
}
