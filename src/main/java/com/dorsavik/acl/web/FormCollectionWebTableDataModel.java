/*
 * Supplies the cells of a table built from a form collection: row 0 holds one header cell per
 * property, taken from the collection's template metadata, and each later row holds one cell per
 * property of one form. Header cells carry the property metadata and name
 * FormPropMetaWebTableCellViewGenerator as their type. Body cells carry a map of form, column
 * index and edit mode, and name FormPropertyWebTableCellViewGenerator. The sorting constructor
 * fixes the row order once, at construction.
 */
package com.dorsavik.acl.web;

import com.dorsavik.util.Util;
import com.dorsavik.web.Form;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.table.DefaultWebTableCell;
import com.dorsavik.web.table.DefaultWebTableDataModel;
import com.dorsavik.web.table.WebTableCell;

import java.util.HashMap;
import java.util.Vector;

public class FormCollectionWebTableDataModel extends DefaultWebTableDataModel {

    private FormCollection ivCollection;
    private int ivrowHeaderSize = 0;
    private int ivcolHeaderSize = 0;
    private boolean ivDefaultEdit;
    private String ivSortBy;
    private boolean ivIsSort = false;
    private Vector ivSortedCollection;

    public FormCollectionWebTableDataModel(int rows, int columns, FormCollection formCol) {
        super(rows, columns);
        ivCollection = formCol;
        // No row-header columns and one column-header row, so data column c maps to property c and
        // table row r maps to form r - 1.
        ivrowHeaderSize = 0;
        ivcolHeaderSize = 1;
    }

    public FormCollectionWebTableDataModel(int rows, int columns, FormCollection formCol, boolean isDefaultEditMode) {
        super(rows, columns);
        ivCollection = formCol;
        ivrowHeaderSize = 0;
        ivcolHeaderSize = 1;
        ivDefaultEdit = isDefaultEditMode;
    }

    public FormCollectionWebTableDataModel(int rows, int columns, FormCollection formCol, boolean isDefaultEditMode, String sortBy, boolean sortDesc) {
        this(rows, columns, formCol, isDefaultEditMode);
        ivSortBy = sortBy;
        // A null or empty sort key leaves ivIsSort false, so rows follow the collection's own
        // order.
        if (ivSortBy != null && !"".equals(ivSortBy)) {
            ivIsSort = true;
            // The forms are copied into a separate Vector and only that copy is handed to
            // Util.sort with the key and direction; getData reads from the copy when sorting is
            // on.
            ivSortedCollection = new Vector();
            for (int i = 0; i < ivCollection.size(); i++) {
                Form f = ivCollection.getAt(i);
                ivSortedCollection.add(f);
            }

            Util.sort(ivSortedCollection, ivSortBy, sortDesc);
        }
    }

    public int getRowHeaderSize() {
        return ivrowHeaderSize;
    }

    public int getColumnHeaderSize() {
        return ivcolHeaderSize;
    }

    public WebTableCell getData(int row, int column) {
        WebTableCell cell = null;

        if (row < getColumnHeaderSize()) {
            int lineIndex = column - getRowHeaderSize();
            FormPropertyMetadata cellValue = ivCollection.getTemplateMeta().getPropertyMetaAt(lineIndex);
            cell = new DefaultWebTableCell(1, 1, row, column, cellValue, FormPropMetaWebTableCellViewGenerator.class.getName());
        } else {
            int colIndex = column - getRowHeaderSize();
            // Example: getData(3, 2) gives rowIndex 2 and colIndex 2, so the cell shows property 2
            // of the third form.
            int rowIndex = row - getColumnHeaderSize();
            HashMap cellValue = new HashMap();

            Form form = ivCollection.getAt(rowIndex);
            if (ivIsSort) {
                form = (Form)ivSortedCollection.get(rowIndex);
            }
            cellValue.put("form", form);
            // The index is stored as a String; the cell view generators parse it back with
            // Integer.parseInt.
            cellValue.put("index", "" + colIndex);
            if (ivDefaultEdit) {
                cellValue.put("editMode", FormCollectionTableRenderer.MODE_DEFAULT_EDIT);
            } else {
                cellValue.put("editMode", FormCollectionTableRenderer.MODE_NON_EDIT);
            }
            cell = new DefaultWebTableCell(1, 1, row, column, cellValue, FormPropertyWebTableCellViewGenerator.class.getName());
        }
        return cell;
    }
}
