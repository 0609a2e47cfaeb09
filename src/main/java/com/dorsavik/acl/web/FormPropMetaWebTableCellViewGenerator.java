/*
 * Writes the content of a header cell of a form collection table from the property's
 * FormPropertyMetadata. The display name is looked up in the ExpensemapMessagesBundle for the
 * property's locale. Depending on the property's tags, it is then printed as a select-all button,
 * a sortAll link with an optional arrow image, or plain text. The constructor chosen sets the CSS
 * style, the width or height, and the sort key and direction that decide which header shows the
 * arrow.
 */
package com.dorsavik.acl.web;

import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.util.Util;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.table.DefaultWebTableCellViewGenerator;
import com.dorsavik.web.table.WebTableCellViewGeneratorEnv;

import java.io.PrintWriter;
import java.util.Locale;

public class FormPropMetaWebTableCellViewGenerator extends DefaultWebTableCellViewGenerator {
    
    /**
     * Property name of the current sort column; when null, no header gets an arrow.
     */
    private String ivSortBy;
    private boolean ivSortDesc;

    public FormPropMetaWebTableCellViewGenerator(int width) {
        setStyle("TREENODE");
        setWidth(width);
    }
    
    
    public FormPropMetaWebTableCellViewGenerator() {
        setStyle("TREENODE");
        setHeight(24);
    }
    
    public FormPropMetaWebTableCellViewGenerator(String sortBy, boolean sortDesc) {
        setStyle("TREENODE");
        setHeight(24);
        ivSortBy = sortBy;
        ivSortDesc = sortDesc;
    }

    public void generateCellContent(WebTableCellViewGeneratorEnv cellEnv) {
        PrintWriter pout = cellEnv.getOut();

        Object data  = cellEnv.getCell().getData();
        
        if(data != null) {
            if(data instanceof FormPropertyMetadata) {
                Locale locale = ((FormPropertyMetadata)data).getLocale();
                EmResourceBundle bundle = null;
                // A failed bundle lookup leaves bundle null, so the getValue call below throws and
                // falls into its catch.
                try {
                    bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
                } catch (Exception e) {
                }
                
                // Properties not tagged list print nothing at all, not even the trailing spaces.
                if (!Util.contains(((FormPropertyMetadata)data).getTags(), "list")) {
                    return;
                }
                String dispName = "";
                try {
                    dispName = bundle.getValue(((FormPropertyMetadata)data).getDisplayName());
                } catch (Exception e) {
                    // no bundle or no entry: fall back to the raw display name
                    dispName = ((FormPropertyMetadata)data).getDisplayName();
                }
                
                // selectAll is checked before sort, so a property with both tags shows only the
                // button.
                if(Util.contains(((FormPropertyMetadata)data).getTags(), "selectAll")) {
                    // selectAllForViews passes the first form's selectBox fields to checkAll; any
                    // other select-all property calls manageAll instead.
                    if (((FormPropertyMetadata)data).getName().equalsIgnoreCase("selectAllForViews")) {
                        pout.print("    <INPUT type=\"button\" name=\"selectAll\" id=\"selectAll\" value=\""+dispName+"\" onClick=\"checkAll(this,document.forms[0].selectBox);\" >");
                        // Both button branches return without printing the trailing spaces.
                        return;
                    }else {
                        pout.print(" <INPUT type=\"button\" name=\"selectAll\" id=\"selectAll\" value=\""+dispName+"\" onClick=\"manageAll()\" >");
                        return;
                    }
                }      
                if(Util.contains(((FormPropertyMetadata)data).getTags(), "sort")) {
                    String name = ((FormPropertyMetadata)data).getName();
                    pout.print("<A onClick=\"return sortAll('");
                    pout.print(name);
                    pout.print("')\" href=\"#\">");
                    pout.print(dispName);
                    pout.print("</A>");
                    // The property named name is compared as crossTabName, so a sort key of
                    // crossTabName marks the name column, while the link itself still passes name.
                    if(name.equalsIgnoreCase("name")){
                        name = "crossTabName";
                    }
                    if(ivSortBy !=null && name.equalsIgnoreCase(ivSortBy)){
                        // Descending shows the down arrow and ascending the up arrow; the sort
                        // branch returns without the trailing spaces.
                        if(ivSortDesc){
                            pout.print("<IMG id=sortImage NAME=sortImage src=/expensemap/jsp/acl/images/black_down1.gif />");
                        }else {
                            pout.print("<IMG id=sortImage NAME=sortImage src=/expensemap/jsp/acl/images/black_up.gif />");
                        }
                    }
                    
                    return;
                }
                pout.print(dispName);
            }
            else {
                // Data that is not metadata is printed through its string form.
                pout.print(data);
            }
        }
        // Reached by the plain display name, by other data and by null data.
        pout.print("&nbsp;&nbsp;");
    }
}
