/*
 * Writes a form collection table as an HTML TABLE, passing only cells whose property is tagged
 * "list" to a cell view generator. generate checks the view port against the data model's size and
 * prints the table header. It then renders the north header rows, the body rows of the view port
 * and the south footer rows through renderBody, handing it a CellCollection for each region.
 * renderCell uses such a collection to skip cells already written, then picks a generator
 * registered by cell type in ivCellViewGenerators, with ivDefCellGen as the fallback.
 */
package com.dorsavik.acl.web;

import com.dorsavik.util.Util;
import com.dorsavik.web.Form;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.table.CellCollection;
import com.dorsavik.web.table.CellViewGeneratorCollection;
import com.dorsavik.web.table.DefaultCellCollection;
import com.dorsavik.web.table.DefaultWebTableViewGenerator;
import com.dorsavik.web.table.WebTableCell;
import com.dorsavik.web.table.WebTableCellViewGenerator;
import com.dorsavik.web.table.WebTableCellViewGeneratorEnv;
import com.dorsavik.web.table.WebTableDataModel;
import com.dorsavik.web.table.WebTableGeneratorEnv;
import com.dorsavik.web.table.WebTableRectangle;
import com.dorsavik.web.table.WebTableView;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;

public class FormCollectionWebTableViewGenerator extends DefaultWebTableViewGenerator {
    private FormPropertyWebTableCellViewGenerator ivDefCellGen = new FormPropertyWebTableCellViewGenerator();
    private CellViewGeneratorCollection ivCellViewGenerators = new CellViewGeneratorCollection();
    /**
     * When true, a row holding an HR rule and spanning maxCol columns is printed before the first
     * and after the last table row.
     */
    private boolean ivBorder = false;
    /**
     * Table width in percent; 0 means no percent width attribute is written.
     */
    private int ivTableWidth = 0;

    public FormCollectionWebTableViewGenerator(boolean border) {
        ivBorder = border;
    }

    public FormCollectionWebTableViewGenerator(boolean border, int width) {
        ivBorder = border;
        ivTableWidth = width;
    }

    @Override
    public void addCellViewGenerator(String cellType, WebTableCellViewGenerator generator) {
        // Row and column -1 register the generator by type alone; renderCell looks generators up
        // with these same values.
        ivCellViewGenerators.addCellViewGenerator(cellType, -1, -1, generator);
    }

    @Override
    public void addCellViewGenerator(String cellType, int row, int column, WebTableCellViewGenerator generator) {
        ivCellViewGenerators.addCellViewGenerator(cellType, row, column, generator);
    }

    public void generate(WebTableDataModel dataModel, WebTableView view, WebTableGeneratorEnv env, Writer out) {
        WebTableRectangle vp = view.getViewPort();

        // validate the view port
        if ((vp.getColumn() < 0) || (vp.getColumn() > dataModel.getDataColumnCount())) {
            throw new IllegalArgumentException("Column out of range:" + vp.getColumn() + " allowed between 0 and " + dataModel.getDataColumnCount());
        }
        // Example: with 5 data columns, a view port at column 2 with width 4 reaches column 6 and
        // is rejected.
        int destColumn = vp.getColumn() + vp.getWidth();
        if ((destColumn < 0) || (destColumn > dataModel.getDataColumnCount())) {
            throw new IllegalArgumentException("Column width out of range:" + vp.getWidth() + " border would reach " + destColumn + " but only allowed to " +
                dataModel.getDataColumnCount());
        }
        if ((vp.getRow() < 0) || (vp.getRow() > dataModel.getDataRowCount())) {
            throw new IllegalArgumentException("Row out of range:" + vp.getRow() + " allowed between 0 and " + dataModel.getDataRowCount());
        }
        int destRow = vp.getRow() + vp.getHeight();

        if ((destRow < 0) || (destRow > dataModel.getDataRowCount())) {
            throw new IllegalArgumentException("Row height out of range:" + vp.getHeight() + " border would reach " + destRow + " but only allowed to " + dataModel.getDataRowCount() +
                " vp row:" + vp.getRow());
        }

        PrintWriter pout = new PrintWriter(out);

        // setup the size
        WebTableRectangle rect = view.getViewPort();
        int maxRow = rect.getRow() + rect.getHeight();
        int maxCol = rect.getColumn() + rect.getWidth();
        int tableBorder = env.getTableBorder();
        String tableHdr=null;
        int tableCellSpace = env.getCellSpacing();
        int tableCellPad = env.getCellPadding();
        String tableBGColor = env.getTableBackGroundColor();
        tableHdr = "<TABLE border=\"" + tableBorder + "\"";
        if (ivTableWidth != 0) {
            tableHdr = tableHdr + "width=\"" + ivTableWidth + "%\"";
        }
        if (tableBGColor != null) {
            tableHdr = tableHdr + "bgcolor=#E9EEF2";
        }
        if (env.getTableWidth() != null) {
            tableHdr = tableHdr + "width=\"" + env.getTableWidth() + "\"";
        }
        tableHdr = tableHdr + " cellspacing=\"" + tableCellSpace + "\" cellpadding=\"" + tableCellPad + "\">";

        pout.println(tableHdr);

        // setup the cell collections
        CellCollection north = new DefaultCellCollection();
        CellCollection south = new DefaultCellCollection();
        CellCollection west = new DefaultCellCollection();
        CellCollection east = new DefaultCellCollection();
        CellCollection center = new DefaultCellCollection();
        
        if(ivBorder) {
            // The colspan uses the view port's end column, so the rule covers the rendered
            // columns.
            pout.println("<tr><td bgcolor=\"#ffffff\" colspan=\"" + maxCol + "\"><hr></td></tr>");
        }

        // Render the headers
        for (int rowIndex = 0; rowIndex < view.getNorthHeaderSize(); rowIndex++) {
            // Header rows 0 up to getNorthHeaderSize are rendered with the header flag set,
            // whatever row the view port starts at.
            renderBody(env, dataModel, view, rowIndex, true, west, north, east, pout);
        }

        // Render the body
        if (rect.getHeight() == 0) {
            // An empty view port still yields one body row reading 0 Items.
            pout.println("<tr bgcolor=\"#CED7E7\"><td colspan=\"" + maxCol + "\" >0 Items</td></tr>");
        } else {
            // Body rows run from the view port's first row up to, but excluding, maxRow.
            for (int rowIndex = rect.getRow(); rowIndex < maxRow; rowIndex++) {
                renderBody(env, dataModel, view, rowIndex, false, west, center, east, pout);
            }
        }

        // render the footer
        for (int rowIndex = dataModel.getDataRowCount() - view.getSouthHeaderSize(); rowIndex < dataModel.getDataRowCount();
            rowIndex++) {
            // Footer rows are the last getSouthHeaderSize rows of the data model, independent of
            // the view port; e.g. 20 rows with a south size of 2 renders rows 18 and 19.
            renderBody(env, dataModel, view, rowIndex, true, west, south, east, pout);
        }

        if(ivBorder) {
           pout.println("<tr><td bgcolor=\"#ffffff\" colspan=\"" + maxCol + "\"><hr></td></tr>"); 
        }
        // write end of the table
        pout.println("</TABLE>");
    }
    
    protected void renderCell(WebTableGeneratorEnv env, int rowIndex, int colIndex, PrintWriter pout,
        WebTableDataModel dataModel, CellCollection cellCollection, boolean isHeader) {
        // A cell spanning several rows or columns is recorded on its first visit, so later
        // positions it covers return here.
        if (cellCollection.getHasCell(rowIndex, colIndex)) {
            // already rendered this cell
            return;
        }

        // get our cell data
        WebTableCell cell = dataModel.getData(rowIndex, colIndex);
        if (cell == null) {
            return;
        }
        
        Object data = cell.getData();
        
        int width=0;
        // Header cells carry FormPropertyMetadata; a positive metadata width is kept so a sized
        // header generator can be built below.
        if(data instanceof FormPropertyMetadata) {
            if(((FormPropertyMetadata)data).getWidth() > 0) {
                width = ((FormPropertyMetadata)data).getWidth();
            }
            
            // Header cells are filtered on the template's tags and body cells on each form's own
            // metadata at the same index; a column not tagged list produces no TD at all.
            if (!Util.contains(((FormPropertyMetadata)data).getTags(), "list")) {
                return;
            }
        }else if(data instanceof HashMap) {
            Form form = (Form)((HashMap)data).get("form");
            int index = Integer.parseInt(""+((HashMap)data).get("index"));
            FormPropertyMetadata cellValue = form.getMetadata().getPropertyMetaAt(index);
            if (!Util.contains(cellValue.getTags(), "list")) {
                return;
            }
        }

        // compute the row/col span
        int renderRowSpan = cell.getRowSpan() - (rowIndex - cell.getOriginRow());
        int renderColSpan = cell.getColumnSpan() - (colIndex - cell.getOriginColumn());


        if ((cell.getRowSpan() > 0) || (cell.getColumnSpan() > 0)) {
            // Marks the covered positions so the check at the top of this method skips them.
            cellCollection.addCells(rowIndex, colIndex, renderRowSpan, renderColSpan);
        }


        // determine the view generator
        WebTableCellViewGenerator generator = null;
        // A header with a positive width gets a new generator sized to that width instead of a
        // registered one; that generator has no sort key, so it draws no sort arrow.
        if(cell.getType() != null && cell.getType().equalsIgnoreCase(FormPropMetaWebTableCellViewGenerator.class.getName()) && (width > 0)) {
            generator = new FormPropMetaWebTableCellViewGenerator(width);
        }else if (cell.getType() != null) {
            generator = ivCellViewGenerators.getGenerator(cell.getType(), -1, -1);
            if (generator == null) {
                // A missing generator only prints a warning to standard output and falls back to
                // the default body-cell generator.
                System.out.println("Warning cell view generator not found, using default:" + cell.getType());
                generator = ivDefCellGen;
            }
        } else {
            generator = ivDefCellGen;
        }

        WebTableCellViewGeneratorEnv cellEnv =
            new WebTableCellViewGeneratorEnv(pout, env, rowIndex, colIndex, cell, renderRowSpan, renderColSpan);

        generator.generate(cellEnv);
    }


}
