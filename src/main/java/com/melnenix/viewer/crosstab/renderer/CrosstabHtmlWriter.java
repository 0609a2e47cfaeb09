package com.melnenix.viewer.crosstab.renderer;

import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.util.EncodeUtil;

import java.io.PrintWriter;

/*
 * Crosstab HTML data writer.
 */
public class CrosstabHtmlWriter implements CrosstabWriter {
	
	/**
	 * Header cell openings end at "bgcolor=" so writeHeaderStart can append the colour value
	 * directly before any span attributes.
	 */
	private static final String TD_BGCOLOR 					= "<td CLASS=wrap bgcolor=";
	private static final String TD_ALIGN_CENTRE_WITH_BGCOLOR = "<td CLASS=wac bgcolor=";
	private static final String TD_ALIGN_RIGHT_WITH_BGCOLOR  = "<td CLASS=war bgcolor=";
	private static final String TD_ALIGN_CENTRE_BOLD_WITH_BGCOLOR = "<td CLASS=wac_bold bgcolor=";
	private static final String GT 							= ">";
	private static final String TR 							= "<tr>";
	private static final String TD_ROWSPAN 					= "<td CLASS=nowrap rowspan=";
	private static final String COLSPAN 					= " colspan=";
	private static final String GT_EMPTY_CELL 				= "></td>";
	private static final String CLOSE_TD 					= "</td>";
	private static final String TD_ALIGN_RIGHT 				= "<td CLASS=ar>";
	private static final String TD_BLUE_ALIGN_RIGHT 		= "<td CLASS=bar>";
	private static final String TABLE_BORDER_0 				= "<table CLASS=tb0>";
	private static final String CLOSE_TR 					= "</tr>";
	private static final String CLOSE_TABLE 				= "</table>";
	private static final String TD_COLSPAN 					= "<td CLASS=nowrap colspan=";
	private static final String ROWSPAN 					= " rowspan=";
	/**
	 * Space without formating.
	 */
	private static final String HTML_SPACE 					= "";
	/**
	 * Public constant, never read by this writer itself.
	 */
	public static final int MAX_SPACER_SIZE					= 800;
	private static final String HYPERLINK_PREFIX 				= "<a href=\"#\" onClick=\"f9(";
	private static final String HYPERLINK_SUFFIX 				= "</a>";
	private static final String HYPERLINK_MIDLE 				= ");\">";
	private static final String COMMA 							= ",";

	private static final String BLANK_SPACE 					= "&nbsp;";
	
	private static final String TD_ALIGN_CENTER 				= "<td CLASS=ca>";
	
	
	private PrintWriter out;
	
	/**
	 * When true, writeDataCell with row and column ids wraps the cell text in an f9(rowId,colId)
	 * link.
	 */
	private boolean isDrillPointLinkRequired = false;
	/**
	 * When true, spanning cells are written as runs of single cells (or a nested table), only the
	 * first holding the text and the rest padding.
	 */
	private boolean  unmergeXls = false;
	
	private boolean renderRow = false;
	private boolean renderDimension = false;
	
	public boolean isRenderRow() {
		return renderRow;
	}

	public void setRenderRow(boolean renderRow) {
		this.renderRow = renderRow;
	}

	public boolean isRenderDimension() {
		return renderDimension;
	}

	public void setRenderDimension(boolean renderDimension) {
		this.renderDimension = renderDimension;
	}

	/**
	 * Writes nothing for HTML output.
	 * @param div tag value
	 * @param color cell color code
	 * @param alignment cell alignment
	 */
	public void writeHeaderCell(String div, String color,
			String alignment){
	}

	
	/**
	 * Creates CrosstabHtmlWriter instance.
	 * @param out 
	 * @param isDrillPointLinkRequired
	 */
	public CrosstabHtmlWriter(PrintWriter out, boolean isDrillPointLinkRequired){
		this.out =  out;
		this.isDrillPointLinkRequired = isDrillPointLinkRequired;
	}
	
	public CrosstabHtmlWriter(PrintWriter out, boolean isDrillPointLinkRequired, boolean unmergeXls){
		this.out =  out;
		this.isDrillPointLinkRequired = isDrillPointLinkRequired;
		this.unmergeXls = unmergeXls;
	}

	public void writeCrossTab() {
		flush();
	}
	
	public void writeIntermediateData() {
		flush();
	}
	
	public void flush() {
		out.flush();
	}
	

	/**
	 * With unmergeXls a span of 3 becomes three one-column cells: the name, then two &nbsp; cells.
	 * A colSpan of 0 or less writes nothing in that mode.
	 */
	public void writeRowHeaderForTotals(String totalName, int colSpan) {
		totalName = EncodeUtil.encodeHTMLSensitiveChar(totalName);
		if (unmergeXls){
			for (int i = 0; i < colSpan; i++){
				out.print(TD_COLSPAN);
				out.print(1);
				out.print(" NOWRAP ");
				out.print(">");
				if (i == 0){
					//means : First executed in current loop
					out.print(totalName);
				}
				else{
					out.print(BLANK_SPACE);
				}
				out.println(CLOSE_TD);
			}
		}
		else{
			out.print(TD_COLSPAN);
			out.print(colSpan);
			out.print(" NOWRAP ");
			out.print(">");
			out.print(totalName);
			out.println(CLOSE_TD);
		}
	}

	/**
	 * Totals are right aligned data cells.
	 */
	public void writeTotalDataCell(String data) {
		data = EncodeUtil.encodeHTMLSensitiveChar(data);
		out.print(TD_ALIGN_RIGHT);
		out.print(data);
		out.println(CLOSE_TD);
	}
	
	@Override
	public void writeTotalDataCell(String data, String mName, int mWidth) {
		writeTotalDataCell(data);
	}

	/**
	 * Data cells are right aligned with alternating colors.
	 * @param data Cell data.
	 * @param i Cell number.
	 */
	public void writeDataCell(String data, int i) {
		data = EncodeUtil.encodeHTMLSensitiveChar(data);
		// Odd cell numbers get the blue style, so colours alternate across a row; a negative odd i
		// gives -1 and takes the plain style.
		if(i % 2 == 1) {
			out.print(TD_BLUE_ALIGN_RIGHT);
		}else{
			out.print(TD_ALIGN_RIGHT);
		}
		out.print(data);
		out.println(CLOSE_TD);
	}
	
	@Override
	public void writeDataCell(String data, int i, String mName, int mWidth) {
		writeDataCell(data, i);
	}
	
	public void writeDataCell(String data, int i, int rowId, int colId) {
		data = EncodeUtil.encodeHTMLSensitiveChar(data);
		if(i % 2 == 1) {
			out.print(TD_BLUE_ALIGN_RIGHT);
		}else{
			out.print(TD_ALIGN_RIGHT);
		}
		// The data is HTML-encoded before it goes into the link text; the row and column ids are
		// ints, so they cannot break the onClick script.
		if(isDrillPointLinkRequired){
			createHyperLink(data, rowId, colId);
		}else{
			out.print(data);
		}
		out.println(CLOSE_TD);
	}
	
	@Override
	public void writeDataCell(String data, int i, int rowId, int colId, String mName, int mWidth) {
		writeDataCell(data, i, rowId, colId);
	}
	
	/**
	 * rowId and colId are accepted but unused, so rest-sum cells never carry a drill link.
	 */
	public void writeSumOfRestDataCell(String data, int i, int rowId, int colId) {
		data = EncodeUtil.encodeHTMLSensitiveChar(data);
		if(i % 2 == 1) {
			out.print(TD_BLUE_ALIGN_RIGHT);
		}else{
			out.print(TD_ALIGN_RIGHT);
		}
		out.print(data);
		
		out.println(CLOSE_TD);
	}
	
	@Override
	public void writeSumOfRestDataCell(String data, int i, int rowId, int colId,
			String mName, int mWidth) {
		writeSumOfRestDataCell(data, i, rowId, colId);
	}

	private void createHyperLink(String data, int rowId, int colId) {
		out.print(HYPERLINK_PREFIX);
		out.print(rowId);
		out.print(COMMA);
		out.print(colId);
		out.print(HYPERLINK_MIDLE);
		out.print(data);
		out.print(HYPERLINK_SUFFIX);
	}

	/**
	 * Writes data cell(header cell, row total cell) that spans rows and columns.
	 * @param data Cell data.
	 * @param colSpan number of columns.
	 */
	public void writeRowColumnSpanCell(String data, int rowSpan, int colSpan) {
		data = EncodeUtil.encodeHTMLSensitiveChar(data);
		// The inner unmergeXls checks repeat the outer one and are always true at that point.
		if(unmergeXls && (rowSpan > 1 || colSpan > 1)){
			if(unmergeXls && rowSpan > 1){
				out.print(TD_ROWSPAN);
				out.print(rowSpan);
				out.print(CrosstabHtmlWriter.COLSPAN);
				out.print(colSpan);
				out.print(GT);
				//Create nested table
				out.print(TABLE_BORDER_0);
				
				// For rowSpan 2 and colSpan 3 this writes a nested table of 2 rows with 3 cells
				// each; only the first row shows the data, in all 3 cells, and the second row
				// holds &nbsp;.
				for(int i = 0; i < rowSpan; i++){
					out.print(TR);
					
					out.print(TD_ROWSPAN);
					out.print(1);
					out.print(GT);
					if (i == 0){
						//means : First executed in current loop
						out.print(data);
					}
					else{
						out.print(BLANK_SPACE);
					}
					out.println(CLOSE_TD);
					
					//Spread on column
					if(colSpan > 1){
						for(int j = 1; j < colSpan; j++){
							out.print(TD_ROWSPAN);
							out.print(1);
							out.print(CrosstabHtmlWriter.COLSPAN);
							out.print(1);
							out.print(" x:str ");
							out.print(GT);
							if (i == 0){
								//means : First executed in current loop
								out.print(data);
							}
							else{
								out.print(BLANK_SPACE);
							}
							out.println(CLOSE_TD);
						}
					}
					
					//Current Row closed
					out.print(CLOSE_TR);
				}
				out.print(CLOSE_TABLE);
				out.println(CLOSE_TD);
				
			}
			else if(unmergeXls && colSpan > 1){
				//Means : rowSpan <= 1 and colSpan > 1
				//unmerge along columns
				for(int i = 0; i < colSpan; i++){
					out.print(TD_ROWSPAN);
					out.print(rowSpan);
					out.print(CrosstabHtmlWriter.COLSPAN);
					out.print(1);
					out.print(GT);
					
					if (i == 0){
						//means : First executed in current loop
						out.print(data);
					}
					else{
						out.print(BLANK_SPACE);
					}
					out.println(CLOSE_TD);
				}
			}
			
		}//End IF unmergeXls
		else{
			// Without unmerging, or for a 1x1 cell, the spans are written unchanged, including
			// zero or negative values.
			out.print(TD_ROWSPAN);
			out.print(rowSpan);
			out.print(CrosstabHtmlWriter.COLSPAN);
			out.print(colSpan);
			out.print(GT);
			out.print(data);
			out.println(CLOSE_TD);
		}
	}
	
	/**
	 * Writes the Header cell.
	 * @param div tag value
	 * @param color cell color code
	 * @param rowSpan cell row span
	 * @param colSpan cell column span
	 * @param alignment cell alignment
	 */
	public void writeHeaderCell(String div, String color, int rowSpan,
			int colSpan, String alignment){
		div =  EncodeUtil.encodeHTMLSensitiveChar(div);
		// Dimension headers repeat the text in every unmerged cell, while node headers show it
		// only once, unless renderRow is set.
		if(unmergeXls && (rowSpan > 1 || colSpan > 1)){
			if(unmergeXls && isRenderDimension()){
				writeDimensionHeader(div, color, rowSpan, colSpan, alignment);
			}
			else if(unmergeXls && !isRenderDimension()){
				writeNodeHeader(div, color, rowSpan, colSpan, alignment);
			}			
		}else{
			
			writeHeaderStart(color, alignment);
			// A span of 0 or less leaves the attribute out, so the browser default of 1 applies.
			if(rowSpan > 0){
				out.print(ROWSPAN);
				out.print(rowSpan);
			}
			if(colSpan > 0){
				out.print(CrosstabHtmlWriter.COLSPAN);
				out.print(colSpan);
			}
			// The " x:str " marker is added here only when the property asks for it, but the
			// unmerged paths always add it.
			if(ExpenseMapAppProperties.isRetainExportExcelCellValue()){
				out.print(" x:str ");
			}
			out.print(GT);
			out.print(div);
			out.println(CLOSE_TD);
		}
	}
	
	/**
	 * The do-while writes at least one row, so a rowSpan of 0 or 1 with colSpan over 1 still gives
	 * one row of cells.
	 */
	private void writeNodeHeader(String div, String color, int rowSpan,
			int colSpan, String alignment) {
		
		//Table Header that spans rows and columns
		//Means rowSpan  > 1 or colSpan > 1
		int i = 0;
		writeHeaderStart(color, alignment);
		out.print(ROWSPAN);
		out.print(rowSpan);
		out.print(CrosstabHtmlWriter.COLSPAN);
		out.print(colSpan);
		out.print(" x:str ");
		out.print(GT);
		
		//Create nested table
		out.print(TABLE_BORDER_0);
		
		//At least one row is written
		do{
			out.print(TR);
			
			writeHeaderStart(color, alignment);
			
			out.print(ROWSPAN);
			//Unmerge along column.
			out.print(1);
			out.print(" x:str ");
			out.print(GT);
			// In row rendering the text goes in the first cell of every row, and the extra column
			// cells stay blank.
			if(isRenderRow()){
				out.print(div);
			}
			else{
				if (i == 0){
					//means : First executed in current loop
					out.print(div);
				}
				else{
					out.print(BLANK_SPACE);
				}
			}
			
			out.println(CLOSE_TD);
			
			//Spread on column
			if(colSpan > 1){
				// j starts at 1 because the first column cell was already written above.
				for(int j = 1; j < colSpan; j++){
					
					writeHeaderStart(color, alignment);
					
					out.print(CrosstabHtmlWriter.COLSPAN);
					out.print(1);
					out.print(" x:str ");
					out.print(GT);
					if(!isRenderRow()){
						if (i == 0){
							//means : First executed in current loop
							out.print(div);
						}
						else{
							out.print(BLANK_SPACE);
						}
					}
					else{
						out.print(BLANK_SPACE);
					}
					out.println(CLOSE_TD);
				}
			}
			
			//Current Row closed
			out.print(CLOSE_TR);
		} while(++i < rowSpan);
		out.print(CLOSE_TABLE);
		out.println(CLOSE_TD);
	}

	/**
	 * Like writeNodeHeader, but the text is copied into every unmerged cell, so each spreadsheet
	 * cell keeps the dimension name.
	 */
	private void writeDimensionHeader(String div, String color, int rowSpan,
		int colSpan, String alignment) {
		
		//Table Header that spans rows and columns
		//Means rowSpan  > 1 or colSpan > 1
		writeHeaderStart(color, alignment);
		
		out.print(ROWSPAN);
		out.print(rowSpan);
		out.print(CrosstabHtmlWriter.COLSPAN);
		out.print(colSpan);
		out.print(" x:str ");
		out.print(GT);
		
		//Create nested table
		out.print(CrosstabHtmlWriter.TABLE_BORDER_0);
		
		//At least one row is written
		int i = 0;
		do{
			out.print(TR);
			
			writeHeaderStart(color, alignment);
			
			out.print(ROWSPAN);
			//Unmerge along column.
			out.print(1);
			out.print(" x:str ");
			out.print(GT);
			
			out.print(div);
		
			
			out.println(CLOSE_TD);
			
			//Spread on column
			if(colSpan > 1){
				for(int j = 1; j < colSpan; j++){
					
					writeHeaderStart(color, alignment);
				
					
					out.print(CrosstabHtmlWriter.COLSPAN);
					out.print(1);
					out.print(" x:str ");
					out.print(GT);
				
					out.print(div);
				
					
					out.println(CLOSE_TD);
				}
			}
			
			//Current Row closed
			out.print(CLOSE_TR);
		} while(++i < rowSpan);
		out.print(CrosstabHtmlWriter.CLOSE_TABLE);
		out.println(CrosstabHtmlWriter.CLOSE_TD);
	
    }
	
	private void writeHeaderStart(String color, String alignment) {
		// "right" and "center_bold" have their own styles; any other non-null alignment is
		// centred, and null uses the wrapping style.
		if("right".equals(alignment)){
			out.print(TD_ALIGN_RIGHT_WITH_BGCOLOR);
		}else if("center_bold".equals(alignment)) {
			out.print(TD_ALIGN_CENTRE_BOLD_WITH_BGCOLOR);	
		}else if(alignment != null){
			out.print(TD_ALIGN_CENTRE_WITH_BGCOLOR);
		}else{
			out.print(TD_BGCOLOR);
		}
		out.print(color);
	}
	

	public void writeCenterHeaderCell(String data) {
		data = EncodeUtil.encodeHTMLSensitiveChar(data);
		out.print(TD_ALIGN_CENTER);
		out.print(data);
		out.println(CLOSE_TD);
	}

	
	public void beginRow() {
		out.print(TR);
	}

	public void endRow() {
		out.println(CLOSE_TR);
	}

	
	/**
	 * With unmergeXls a spacer of 4 columns becomes 4 empty one-column cells, so the column count
	 * stays the same.
	 */
	public void writeColumnSpacer(int colspan) {
		if(unmergeXls){
			for (int i = 0; i < colspan; i++){
				out.print(TD_COLSPAN);
				out.print(1);
				out.print(GT_EMPTY_CELL);
			}
		}
		else{
			out.print(TD_COLSPAN);
			out.print(colspan);
			out.print(GT_EMPTY_CELL);
		}
	}

	public void endTable() {
		out.println(CLOSE_TABLE);
	}

	public void beginTable() {
		out.print(TABLE_BORDER_0);
	}
	
	public String putSpace(){
		return HTML_SPACE;
		
	}
	
	//For CSV 
	public void writeEmptyDataCell(int i, int noOfCell) {
		for (int k = 0; k < noOfCell; k++){
			writeDataCell(putSpace(), i);
		}
	}
}
