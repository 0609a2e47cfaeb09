/*
 * Writes a table data model's viewport out as an HTML table, or as CSV-style lines, through a
 * PrintWriter wrapped around the caller's Writer. generate checks the viewport against the model's
 * row and column counts and writes the TABLE tag. It then calls renderBody for the north header
 * rows, the viewport rows and the south header rows. renderBody emits one row of west header
 * cells, viewport columns and east header cells, each through renderCell, which picks a cell view
 * generator by cell type and position and lets it write the content. Per-region CellCollection
 * objects record positions already covered by an earlier spanning cell so they are not written
 * twice.
 */
package com.dorsavik.web.table;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Example implementation of WebTableViewGenerator
 *
 * Effect: render a table as HTML text (or CSV rows).
 *
 */
public class DefaultWebTableViewGenerator implements WebTableViewGenerator
{

  /**
   * Fallback generator, used for cells with no type and for types with no matching registration in
   * the collection below.
   */
  private DefaultWebTableCellViewGenerator ivDefCellGen   = new DefaultWebTableCellViewGenerator();
  /**
   * Registry keyed by cell type and, optionally, row and column; renderCell queries it with the
   * cell's own position.
   */
  private CellViewGeneratorCollection      ivCellViewGenerators = new CellViewGeneratorCollection();

  /**
   * Background colors for alternating rows; when one is null, rows of that parity get no BGCOLOR
   * attribute.
   */
  private WebColor ivEvenRowColor;
  private WebColor ivOddRowColor;

  /**
   * Kept for the getters; the TABLE tag written by generate takes its border, spacing and padding
   * from the env.
   */
  private int ivBorderSize   = 0;
  private int ivCellPadding  = 0;
  private int ivCellSpacing  = 0;
  /**
   * Written unquoted as the CLASS attribute of header rows (north and south) in HTML output; null
   * leaves the attribute off.
   */
  private String ivTableHeaderStyle = null;

  /**
   * Only honored in HTML output, where the filler goes after the last viewport column and before
   * any east header cells.
   */
  private boolean ivExtendRowToEnd = false; //whether to append a filler cell to each row
  
  public void addCellViewGenerator(String cellType, WebTableCellViewGenerator generator)
  {
    // Passes -1 for row and column, the form used here for a registration that names only the cell
    // type.
    ivCellViewGenerators.addCellViewGenerator(cellType, -1, -1, generator);
  }

  public void addCellViewGenerator(String cellType, int row, int column, WebTableCellViewGenerator generator)
  {
    ivCellViewGenerators.addCellViewGenerator(cellType, row, column, generator);
  }

  public WebColor getEvenRowColor()
  {
    return ivEvenRowColor;
  }

  public void setEvenRowColor(WebColor color)
  {
    ivEvenRowColor = color;
  }

  public WebColor getOddRowColor()
  {
    return ivOddRowColor;
  }

  public void setOddRowColor(WebColor color)
  {
    ivOddRowColor = color;
  }

  public void setBorderSize(int size)
  {
    ivBorderSize = size;
  }

  public int getBorderSize()
  {
    return ivBorderSize;
  }

  public void setCellPadding(int size)
  {
    ivCellPadding = size;
  }

  public int getCellPadding()
  {
    return ivCellPadding;
  }

  public void setCellSpacing(int size)
  {
    ivCellSpacing = size;
  }

  public int getCellSpacing()
  {
    return ivCellSpacing;
  }

  
  public void setTableHeaderStyle(String style)
  {
    ivTableHeaderStyle = style;
  }

  public String getTableHeaderStyle()
  {
    return ivTableHeaderStyle;
  }
  
  public boolean getExtendRowToEnd(){
	  return ivExtendRowToEnd;
  }
  
  /** Whether or not to append a wide filler cell after the last column of each HTML row */
  public void setExtendRowToEnd(boolean val){
	  ivExtendRowToEnd = val;
  }
  
  /**
   * Writes one cell unless an earlier spanning cell in the same region already covers this
   * position; a null cell from the model writes nothing, not even an empty TD. Spans are shortened
   * by how far this position lies past the cell's origin, so a cell first met partway through its
   * block covers only the remainder. In HTML only the closing TD is written here, after the
   * generator's output.
   */
  protected void renderCell(
    WebTableGeneratorEnv env, int rowIndex, int colIndex, PrintWriter pout,
    WebTableDataModel dataModel, CellCollection cellCollection, boolean isHeader)
  {
    if (!cellCollection.getHasCell(rowIndex, colIndex))
    {
      boolean htmlRendering = env.getFormat() == WebTableGeneratorEnv.FORMAT_HTML;
      WebTableCell cell     = dataModel.getData(rowIndex, colIndex);
      if (cell != null)
      {
        // Example: a cell with origin row 2 and row span 3, met at row 3, gets renderRowSpan
        // 3-(3-2)=2 and covers rows 3 and 4.
        int   renderRowSpan = cell.getRowSpan()    - (rowIndex - cell.getOriginRow());
        int   renderColSpan = cell.getColumnSpan() - (colIndex - cell.getOriginColumn());

        if (cell.getRowSpan() > 0 || cell.getColumnSpan() > 0)
        {
          // Marks the covered block so later calls with the same collection skip those positions.
          cellCollection.addCells(rowIndex, colIndex, renderRowSpan, renderColSpan);
        }
        WebTableCellViewGenerator generator = null;
        if (cell.getType() != null)
        {
          // Looks up by type and this position; an unmatched type prints a warning to standard
          // output and falls back to the default generator.
          generator = ivCellViewGenerators.getGenerator(cell.getType(), rowIndex, colIndex);
          if (generator == null)
          {
            System.out.println("Warning cell view generator not found, using default:"+cell.getType());
            generator = ivDefCellGen;
          }
        }
        else
        {
          generator = ivDefCellGen;
        }
        WebTableCellViewGeneratorEnv cellEnv = new WebTableCellViewGeneratorEnv(
          pout, env, rowIndex, colIndex, cell, renderRowSpan, renderColSpan);
        generator.generate(cellEnv);
        if (htmlRendering) {  pout.println("</TD>"); }
      }
    }
  }

  protected void renderBody(
    WebTableGeneratorEnv env, WebTableDataModel dataModel, WebTableView view, int rowIndex,
    boolean isHeader,
    CellCollection west, CellCollection center, CellCollection east,
    PrintWriter pout)
  {
    boolean htmlRendering = env.getFormat() == WebTableGeneratorEnv.FORMAT_HTML;
    boolean csvRendering  = env.getFormat() == WebTableGeneratorEnv.FORMAT_CSV;
    WebTableRectangle rect = view.getViewPort();
    
    int maxCol = rect.getColumn()+rect.getWidth(); //maxCol is exclusive

    // Alternate row colors between odd and even rows
    String rowColor = null;
    // Parity comes from the model row index, not the output position: row 3 takes the odd color
    // even when it is the first row written.
    int res = rowIndex%2;
    if (res > 0) { if (ivOddRowColor != null) { rowColor = ivOddRowColor.getRGBHex(); } }
    else         { if (ivEvenRowColor != null) { rowColor = ivEvenRowColor.getRGBHex(); } }

    if (htmlRendering)
    {
      pout.print("<TR");
      if (rowColor != null) { pout.print(" BGCOLOR="+rowColor); }
      if (isHeader && getTableHeaderStyle() != null) { pout.print(" CLASS="+getTableHeaderStyle()); }
      pout.print(">");
    }
    // West header columns are model columns 0 to westHeaderSize-1 in every row, always rendered as
    // headers. Their collection is shared by all rows, so a west cell spanning several rows is
    // written once.
    for (int index=0;index<view.getWestHeaderSize();index++)
    {
        int col = index;
        renderCell(env, rowIndex, col, pout, dataModel, west, true);
    }

    for (int colIndex=rect.getColumn(); colIndex<maxCol; colIndex++)
    {
        renderCell(env, rowIndex, colIndex, pout, dataModel, center, isHeader);
        // The filler cell goes right after the last viewport column, so it sits before the east
        // header cells.
        if (colIndex == maxCol-1 && ivExtendRowToEnd && htmlRendering){
        	pout.println("<TD width=90%>&nbsp;</TD>");
        }
    }
    for (int index=0;index<view.getEastHeaderSize();index++)
    {
        // East headers are the last columns of the model: with 10 columns and an east size of 2,
        // these are columns 8 and 9.
        int col = dataModel.getDataColumnCount()-(view.getEastHeaderSize())+index;

        renderCell(env, rowIndex, col, pout, dataModel, east, true);
    }

    // CSV rows end with a bare line break; this method writes no separator between cells.
    if (htmlRendering)
      pout.println("</TR>");
    else if (csvRendering)
      pout.println();
  }

  //
  // Render (paint) the table.
  //
  public void generate(WebTableDataModel dataModel, WebTableView view, WebTableGeneratorEnv env,
    Writer out)
  {
    boolean htmlRendering = env.getFormat() == WebTableGeneratorEnv.FORMAT_HTML;
    int tableBorder       = 0;
    String tableHdr       = null;
    int tableCellSpace    = 0;
    int tableCellPad      = 0;
    String tableBGColor  = null;

    WebTableRectangle vp = view.getViewPort();
    // The viewport must lie within the model: start and end column both in 0..column count.
    // Example: 10 columns, start 8 and width 3 give an end of 11 and an exception before any
    // output.
    if (vp.getColumn() < 0 || vp.getColumn() > dataModel.getDataColumnCount())
    {
      throw new IllegalArgumentException(
        "Column out of range:"+vp.getColumn()+" allowed between 0 and "+dataModel.getDataColumnCount());
    }

    int destColumn = vp.getColumn()+vp.getWidth();
    if (destColumn < 0 || destColumn > dataModel.getDataColumnCount())
    {
      throw new IllegalArgumentException(
        "Column width out of range:"+vp.getWidth()+" border would reach "+destColumn+
          " but only allowed to "+dataModel.getDataColumnCount());
    }

    if (vp.getRow() < 0 || vp.getRow() > dataModel.getDataRowCount())
    {
      throw new IllegalArgumentException(
        "Row out of range:"+vp.getRow()+" allowed between 0 and "+dataModel.getDataRowCount());
    }
    int destRow = vp.getRow()+vp.getHeight();
    if (destRow < 0 || destRow > dataModel.getDataRowCount())
    {
      throw new IllegalArgumentException(
        "Row height out of range:"+vp.getHeight()+" border would reach "+destRow+
          " but only allowed to "+dataModel.getDataRowCount()+
          " vp row:"+vp.getRow());
    }

    // Wraps the caller's Writer without closing it, so the caller keeps ownership of out.
    PrintWriter pout = new PrintWriter(out);


    WebTableRectangle rect = view.getViewPort();
    int maxRow = rect.getRow()+rect.getHeight();


    tableBorder    = env.getTableBorder();
    tableCellSpace = env.getCellSpacing();
    tableCellPad   = env.getCellPadding();
    tableBGColor   = env.getTableBackGroundColor();

    if (htmlRendering)
    {
      tableHdr     = "<TABLE border=\""+tableBorder+"\"";
      if (tableBGColor != null) { tableHdr += " bgcolor=\""+env.getTableBackGroundColor()+"\""; }
      if (env.getTableWidth() != null) { tableHdr += " width=\""+env.getTableWidth()+"\""; }
      tableHdr   += " cellspacing=\""+tableCellSpace+"\" cellpadding=\""+tableCellPad+"\">";
      pout.println(tableHdr);
    }

    // One collection per region. West and east are passed to every row loop, so side-column spans
    // carry from header rows into body rows, while north, center and south each track their own.
    CellCollection north  = new DefaultCellCollection(); // Remembers which cells have been used
    CellCollection south  = new DefaultCellCollection(); // Remembers which cells have been used
    CellCollection west   = new DefaultCellCollection(); // Remembers which cells have been used
    CellCollection east   = new DefaultCellCollection(); // Remembers which cells have been used
    CellCollection center = new DefaultCellCollection(); // Remembers which cells have been used

    // Generate rows in north
    for (int rowIndex=0; rowIndex<view.getNorthHeaderSize(); rowIndex++)
    {
      // North headers are model rows 0 to northHeaderSize-1, written whatever row the viewport
      // starts at.
      renderBody(env, dataModel, view, rowIndex, true, west, north, east, pout);
    }

    // Generate rows in center
    for (int rowIndex=rect.getRow(); rowIndex<maxRow; rowIndex++)
    {
      renderBody(env, dataModel, view, rowIndex, false, west, center, east, pout);
    }

    // Generate rows in south
    for (int rowIndex=dataModel.getDataRowCount()-view.getSouthHeaderSize();rowIndex<dataModel.getDataRowCount(); rowIndex++)
    {
      // South headers are the last model rows: with 20 rows and a south size of 1, only row 19.
      renderBody(env, dataModel, view, rowIndex, true, west, south, east, pout);
    }

    if (htmlRendering)
    {
      pout.println("</TABLE>");
    }
  }

}
