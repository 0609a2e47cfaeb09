/*
 * Streams a crosstab report into an in-memory XLSX workbook, one cell at a time, and writes it to
 * the output stream on flush. A caller opens each row with beginRow and then appends header, span,
 * spacer and data cells left to right. Column placement comes from a shared cursor (currRow,
 * currCol): each new cell goes into the first free slot after currCol. That lets cells pre-created
 * by row spans in lower rows be skipped automatically. Cell styles are built lazily and cached by
 * name and color, and number-formatted variants are cached separately. Numeric text is parsed with
 * the configured decimal format before being stored as a double.
 */
package com.melnenix.viewer.crosstab.renderer;

import com.ibm.icu.text.NumberFormat;
import com.dorsavik.expensemap.view.FormatUtil;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CrosstabXLSXWriter implements CrosstabWriter {
	private OutputStream out;

	/**
	 * Holds every row and style until flush; nothing reaches the output stream before then.
	 */
	private XSSFWorkbook workbook = null;
	private Sheet dataSheet = null;
	/**
	 * Cursor pair shared by all writers: currRow is the row being filled, and currCol is the last
	 * cell placed or skipped, from which the next free column is searched.
	 */
	private Row currRow = null;
	private Cell currCol = null;
	/**
	 * Widest row seen so far (POI's last-cell number, one past the last index); beginRow updates
	 * it when it moves to the next row, and flush sizes that many columns.
	 */
	private int maxCellInRow;
	/**
	 * Base styles keyed by class name plus "_" plus color, so a null color gives keys such as
	 * "nowrap_null"; each combination creates a single workbook style.
	 */
	private Map<String, CellStyle> styleMap;
	/**
	 * Cloned styles that carry a number format, keyed by the base style's index and the format
	 * string.
	 */
	private Map<String, CellStyle> formatStyleMap = new HashMap<String, CellStyle>();
	/**
	 * Last header style picked; both writeHeaderCell overloads reassign it before use.
	 */
	XSSFCellStyle style;
	/**
	 * Stored flags only; no writing method in this class reads them.
	 */
	private boolean renderRow = false;
	private boolean renderDimension = false;
	/**
	 * Pattern handed to FormatUtil to obtain the parser for numeric cell text.
	 */
	private String numberFormat;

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
	 * Creates the workbook and a single sheet named after fileName, with gridlines hidden so only
	 * the styled borders show.
	 */
	public CrosstabXLSXWriter(OutputStream outputStream, String fileName,String nf) {
		out = outputStream;
		numberFormat = nf;
		workbook = new XSSFWorkbook();

		dataSheet = workbook.createSheet(fileName);
		dataSheet.setDisplayGridlines(false);
		style = workbook.createCellStyle();
		styleMap = new HashMap<String, CellStyle>();
		maxCellInRow = 0;
	}
	
	public void writeCrossTab() {}

	public void writeIntermediateData() {}

	/**
	 * Sets column widths, then serializes the whole workbook to the stream and flushes it; the
	 * stream is left open for the caller. IO failures are printed and not rethrown.
	 */
	public void flush() {
		//write the Excel with all the data ready
		setAutoSizeColumn();
		try {
			workbook.write(out);
			out.flush();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a total label at the next free column; for colSpan above 1 it also creates and styles
	 * the covered cells so the merged area keeps its borders. currCol then ends on the last
	 * covered cell, so the next cell lands after the span.
	 */
	public void writeRowHeaderForTotals(String totalName, int colSpan) {
	
		Cell cell = createCell();
		cell.setCellStyle(getCellStyle("nowrap",null));
		if (colSpan > 1) {
			for (int i = 1; i < colSpan; i++) {
				currCol = currRow.createCell(cell.getColumnIndex() + i);
				currCol.setCellStyle(getCellStyle("nowrap",null));
			}
			// The merged region covers columns start..start+colSpan-1; for example, start 2 and
			// colSpan 3 merge columns 2 to 4 of the current row.
			dataSheet.addMergedRegion(new CellRangeAddress(currRow.getRowNum(), currRow.getRowNum(),
							cell.getColumnIndex(), cell.getColumnIndex() + colSpan - 1));
		} else {
			currCol = cell;
			cell.setCellStyle(getCellStyle("nowrap",null));
		}
		cell.setCellValue(new XSSFRichTextString(totalName));		
	}
	/**
	 * Requires beginRow to have set currRow first.
	 */
	private Cell createCell(){
		return currRow.createCell(getNextColumnIndex());
	}
	/**
	 * Returns column 0 when no cell has been placed in this row. Otherwise it scans from currCol's
	 * own index for the first empty slot. The scan runs through getLastCellNum, which is one past
	 * the last cell, so a slot is always found there at latest.
	 */
	private int getNextColumnIndex(){
		if(currCol != null){
			// Starting at currCol rather than after it, and checking for null, steps over cells
			// that a row span from an earlier row already created. Example: row cells 0 and 1
			// exist from a span and currCol is cell 1, so the result is 2.
			for(int i = currCol.getColumnIndex();i<= currRow.getLastCellNum(); i++){
				if(currRow.getCell(i) == null){
					return i;
				}
			}
		}
		return 0;
	}

	public void writeTotalDataCell(String data){}

	@Override
	public void writeTotalDataCell(String data, String type, int d) {
		// Total cells always use the plain right-aligned style, with no alternating stripe.
		currCol = createCell(); 
		CellStyle cs = null;
			cs =getCellStyle("alignright",null); 
			currCol.setCellStyle(cs);
		// Parse and format errors are printed, and the cell keeps the base style with no value
		// set.
		try {
			// The literal "N/A" is stored as text, but it gets the decimal format for d so it sits
			// with its numeric neighbours.
			if(data.equals("N/A")){
				currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
				currCol.setCellStyle(getFormattedStyle(cs, format(d)));
				currCol.setCellValue(new XSSFRichTextString(data));
				
			}else if (data != null && !"".equals(data)) {
				NumberFormat nf = FormatUtil.getDecimalFormat(numberFormat);
			Number n = nf.parse(data);
			double value = n.doubleValue();
			String fmt = null;
			 // Format choice. A zero value gets "0". SPEND or NUMBER use d decimals, so "1234.5"
			 // with d 2 becomes 1,234.50. COUNT, or any d from 0 to 5, gets "#,###". Otherwise fmt
			 // stays null and only the base style is cloned.
			 if (value == 0.0){
				fmt = "0"; 
			}else if(type.equals("SPEND") || type.equals("NUMBER")){
				fmt = format(d); 
			}else if(type.equals("COUNT") || d == 0 || d ==1 || d==2 || d ==3 || d ==4 || d ==5 ){
				fmt = "#,###"; 
			}
			currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
			currCol.setCellStyle(getFormattedStyle(cs, fmt));
			currCol.setCellValue(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Maps a decimal count of 1 to 5 to a thousands-grouped pattern with that many decimal places;
	 * for example, 3 gives "#,###.000".
	 */
	private String format(int d){
		String s ="";
		switch(d){
		case 1:
			s="#,###.0"; 
			break;
		case 2:
			s="#,###.00"; 
			break;
		case 3:
			s="#,###.000"; 
			break;
		case 4:
			s="#,###.0000"; 
			break;
		case 5:
			s="#,###.00000"; 
			break;
		// Zero, negatives and counts above 5 all fall back to two decimals.
		default:
			s = "#,###.00"; 
		}
		return s;
	}

	@Override
	public void writeDataCell(String data, int rowIndex, int rowTreeId, int columnTreeId) {}

	@Override
	public void writeDataCell(String data, int rowIndex, int rowTreeId,
			int columnTreeId, String type, int d) {
		// Writes one body value at the next free column, with the same parsing and format
		// selection as writeTotalDataCell.
		currCol = (XSSFCell)createCell();
		CellStyle cs = null;
		// Odd row indexes get the "bar" style, which has a fixed fill, and even ones the plain
		// right-aligned style, which gives alternating stripes.
		if (rowIndex % 2 == 1) {
			cs = getCellStyle("bar",null);
		} else {
			cs =getCellStyle("alignright",null); 
		}
			currCol.setCellStyle(cs);
		try {
			if(data.equals("N/A")){
				currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
				currCol.setCellStyle(getFormattedStyle(cs, format(d)));
				currCol.setCellValue(new XSSFRichTextString(data));
				
			}else if (data != null && !"".equals(data)) {
				NumberFormat nf = FormatUtil.getDecimalFormat(numberFormat);
			Number n = nf.parse(data);
			double value = n.doubleValue();
			String fmt = null;
			 if (value == 0.0){
				fmt = "0"; 
			}else if(type.equals("SPEND") || type.equals("NUMBER")){
				fmt = format(d); 
			}else if(type.equals("COUNT") || d == 0 || d ==1 || d==2 || d ==3 || d ==4 || d ==5 ){
				fmt = "#,###"; 
			}
			currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
			currCol.setCellStyle(getFormattedStyle(cs, fmt));
			currCol.setCellValue(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void writeSumOfRestDataCell(String data, int rowIndex,
			int rowTreeId, int columnTreeId) {}
	@Override
	public void writeSumOfRestDataCell(String data, int rowIndex,
			int rowTreeId, int columnTreeId, String type, int d) {
		// Same striping, parsing and format rules as the six-argument writeDataCell; only the
		// entry point differs.
		currCol = createCell();
		CellStyle cs = null;
		if (rowIndex % 2 == 1) {
			cs = getCellStyle("bar",null);
		} else {
			cs =getCellStyle("alignright",null); 
		}
			currCol.setCellStyle(cs);
		try {
			if(data.equals("N/A")){
				currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
				currCol.setCellStyle(getFormattedStyle(cs, format(d)));
				currCol.setCellValue(new XSSFRichTextString(data));
				
			}else if (data != null && !"".equals(data)) {
				NumberFormat nf = FormatUtil.getDecimalFormat(numberFormat);
			Number n = nf.parse(data);
			double value = n.doubleValue();
			String fmt = null;
			 if (value == 0.0){
				fmt = "0"; 
			}else if(type.equals("SPEND") || type.equals("NUMBER")){
				fmt = format(d); 
			}else if(type.equals("COUNT") || d == 0 || d ==1 || d==2 || d ==3 || d ==4 || d ==5 ){
				fmt = "#,###"; 
			}
			currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
			currCol.setCellStyle(getFormattedStyle(cs, fmt));
			currCol.setCellValue(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by writeEmptyDataCell; the striping, parsing and format rules match the other
	 * data-cell writers.
	 */
	public void writeDataCell(String data, int rowIndex, String type, int d) {
		currCol = createCell(); 
		CellStyle cs = null;
		if (rowIndex % 2 == 1) {
			cs = getCellStyle("bar",null);
		} else {
			cs =getCellStyle("alignright",null); 
		}
			currCol.setCellStyle(cs);
		try {
			if(data.equals("N/A")){
				currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
				currCol.setCellStyle(getFormattedStyle(cs, format(d)));
				currCol.setCellValue(new XSSFRichTextString(data));
				
			}else if (data != null && !"".equals(data)) {
				NumberFormat nf = FormatUtil.getDecimalFormat(numberFormat);
			Number n = nf.parse(data);
			double value = n.doubleValue();
			String fmt = null;
			 if (value == 0.0){
				fmt = "0"; 
			}else if(type.equals("SPEND") || type.equals("NUMBER")){
				fmt = format(d); 
			}else if(type.equals("COUNT") || d == 0 || d ==1 || d==2 || d ==3 || d ==4 || d ==5 ){
				fmt = "#,###"; 
			}
			currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
			currCol.setCellStyle(getFormattedStyle(cs, fmt));
			currCol.setCellValue(value);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void writeDataCell(String data, int rowIndex) {}

	/**
	 * Appends noOfCell blank striped cells so a row keeps its column alignment.
	 */
	public void writeEmptyDataCell(int rowIndex,int noOfCell) {
		for(int i = 0; i < noOfCell; i++){
			// putSpace returns an empty string, so the numeric branch is skipped and only the
			// striped base style is applied.
			writeDataCell(putSpace(), rowIndex,null,0);
		}
	}
	
	/**
	 * Writes a label cell that can span rows, columns or both, always in the "nowrap" style.
	 */
	public void writeRowColumnSpanCell(String data, int rowSpan, int colSpan) {
		Cell cell = createCell();
		cell.setCellStyle(getCellStyle("nowrap",null));
		if (rowSpan > 1 && colSpan > 1) {
			for (int i = 1; i < colSpan; i++) {
				currCol = currRow.createCell(cell.getColumnIndex() + i);
				currCol.setCellStyle(getCellStyle("nowrap",null));
			}
			// Rows below may not exist yet, so they are created here; later, beginRow finds them
			// populated and continues after their leading cells.
			for (int i = 1; i < rowSpan; i++) {
				Row row = dataSheet.getRow(currRow.getRowNum()+i);
				if(row == null){
					row = dataSheet.createRow(currRow.getRowNum()+i); 
				}
				for (int j = 0; j < colSpan; j++) {
					row.createCell(cell.getColumnIndex() + j).setCellStyle(getCellStyle("nowrap",null));
				}
			}
			dataSheet.addMergedRegion(new CellRangeAddress(currRow.getRowNum(), currRow.getRowNum() + rowSpan - 1,
							cell.getColumnIndex(), cell.getColumnIndex() + colSpan - 1));

		} else if (colSpan > 1) {
			for (int i = 1; i < colSpan; i++) {
				currCol = currRow.createCell(cell.getColumnIndex() + i);
				currCol.setCellStyle(getCellStyle("nowrap",null));
			}
			dataSheet.addMergedRegion(new CellRangeAddress(cell.getRowIndex(), cell.getRowIndex(),
							cell.getColumnIndex(), cell.getColumnIndex() + colSpan - 1));

		} else if (rowSpan > 1) {
			for (int i = 1; i < rowSpan; i++) {
				Row row = dataSheet.getRow(currRow.getRowNum()+i);
				if(row == null){
					row = dataSheet.createRow(currRow.getRowNum()+i); 
				}
				row.createCell(cell.getColumnIndex()).setCellStyle(getCellStyle("nowrap",null));
			}
			dataSheet.addMergedRegion(new CellRangeAddress(currRow.getRowNum(), currRow.getRowNum() + rowSpan - 1,
							cell.getColumnIndex(), cell.getColumnIndex()));
			// For a row-only span currCol stays on the anchor cell, so the next cell goes to the
			// column right after it.
			currCol = cell;
		} else {
			currCol = cell;
			cell.setCellStyle(getCellStyle("nowrap",null));
		}
		cell.setCellValue(new XSSFRichTextString(data));
	}

	/**
	 * Same spanning logic as writeRowColumnSpanCell, but the style comes from the alignment
	 * keyword and the fill color.
	 */
	public void writeHeaderCell(String data, String color, int rowSpan, int colSpan, String alignment) {
		
		Cell cell = createCell();
		// Keyword mapping: "right" gives bold right, "center_bold" gives bold center, and "center"
		// gives a centered style. Any other non-null keyword gives the bordered center style, and
		// null gives the plain wrapped style.
		if("right".equals(alignment)){
			style =getCellStyle("war",color);
		}else if("center_bold".equals(alignment)){
			style = getCellStyle("wac_bold",color);
		}else if("center".equals(alignment)){
			style = getCellStyle("ca",color);
			
		}else if(alignment != null){ 
			style = getCellStyle("wac",color);
			
		}else{
			style = getCellStyle("nowrap",color);
		}
		cell.setCellStyle(style);
		if (rowSpan > 1 && colSpan > 1) {
			for (int i = 1; i < colSpan; i++) {
				currCol = currRow.createCell(cell.getColumnIndex() + i);
				currCol.setCellStyle(style);
			}
			for (int i = 1; i < rowSpan; i++) {
				Row row = dataSheet.getRow(currRow.getRowNum()+i);
				if(row == null){
					row = dataSheet.createRow(currRow.getRowNum()+i); 
				}
				for (int j = 0; j < colSpan; j++) {
					row.createCell(cell.getColumnIndex() + j).setCellStyle(style);
				}
			}
			dataSheet.addMergedRegion(new CellRangeAddress(currRow.getRowNum(), currRow.getRowNum() + rowSpan - 1,
							cell.getColumnIndex(), cell.getColumnIndex() + colSpan - 1));

		} else if (colSpan > 1) {
			for (int i = 1; i < colSpan; i++) {
				currCol = currRow.createCell(cell.getColumnIndex() + i);
				currCol.setCellStyle(style);
			}
			dataSheet.addMergedRegion(new CellRangeAddress(currRow.getRowNum(), currRow.getRowNum(),
							cell.getColumnIndex(), cell.getColumnIndex() + colSpan - 1));

		} else if (rowSpan > 1) {
			for (int i = 1; i < rowSpan; i++) {
				Row row = dataSheet.getRow(currRow.getRowNum()+i);
				if(row == null){
					row = dataSheet.createRow(currRow.getRowNum()+i); 
				}
				row.createCell(cell.getColumnIndex()).setCellStyle(style);
			}
			dataSheet.addMergedRegion(new CellRangeAddress(currRow.getRowNum(), currRow.getRowNum() + rowSpan - 1,
							cell.getColumnIndex(), cell.getColumnIndex()));
			currCol = cell;
		} else {
			currCol = cell;
			cell.setCellStyle(style);
		}
		cell.setCellValue(new XSSFRichTextString(data));
		
	}
	
	/**
	 * Single-cell header with no span. It adds the "rightplain" keyword (right-aligned, no border)
	 * and the "left" keyword (left-aligned) to the mapping.
	 */
	public void writeHeaderCell(String data, String color, String alignment){
		Cell cell = createCell();
		
		if("right".equals(alignment)){
			style = getCellStyle("war",color);
		}else if("rightplain".equals(alignment)){
			style = getCellStyle("header_right",color);
		}else if("center_bold".equals(alignment)){
			style = getCellStyle("wac_bold",color);
		}else if("center".equals(alignment)){
			style = getCellStyle("ca",color);
		}else if("left".equals(alignment)){
			style =  getCellStyle("alignleft",color);
		}else if(alignment != null){
			style = getCellStyle("wac",color);
		}else{
			style = getCellStyle("nowrap",color);
		}
		cell.setCellStyle(style);
		currCol = cell;
		cell.setCellValue(new XSSFRichTextString(data));
	}
	
	/**
	 * Centered header with no fill color, placed at the next free column.
	 */
	public void writeCenterHeaderCell(String data) {
		currCol = currRow.createCell(getNextColumnIndex());
		currCol.setCellValue(new XSSFRichTextString(data));
		CellStyle cs = null;
		cs = getCellStyle("ca",null); 
		currCol.setCellStyle(cs);
	}

	/**
	 * The first call creates row 0. Later calls record the finished row's width and then move
	 * exactly one row down.
	 */
	public void beginRow() {
		if (currRow == null) {
			currRow = dataSheet.createRow(0);
		} else {
			updateMaxCellInRow();
			// A row may already exist because a row span above created it in advance.
			currRow = dataSheet.getRow(currRow.getRowNum()+1);
			if(currRow == null){
				// Creating at getLastRowNum()+1 appends below every row built so far.
				currRow = dataSheet.createRow(dataSheet.getLastRowNum()+1); 
				currCol = null; 
			}else{
				// row already created by a row span; continue after its leading cells
				currCol = null;
				// Walks over the contiguous cells from column 0 and leaves currCol on the last of
				// them; if column 0 is empty, currCol stays null and writing starts at 0.
				for(int i=0; i < currRow.getLastCellNum() && currRow.getCell(i) != null; i++){
					currCol = currRow.getCell(i);
				}
			}
			
		}
	}
	/**
	 * Builds each base-style and format pair once and reuses it. This keeps the workbook's style
	 * count bounded by the distinct pairs rather than by the number of cells.
	 */
	private CellStyle getFormattedStyle(CellStyle base, String fmt){
		String key = base.getIndex() + "_" + fmt;
		CellStyle combined = formatStyleMap.get(key);
		if(combined == null){
			combined = workbook.createCellStyle();
			combined.cloneStyleFrom(base);
			// A null format clones the base style unchanged, so the cell looks like the base
			// style.
			if(fmt != null){
				combined.setDataFormat(workbook.createDataFormat().getFormat(fmt));
			}
			formatStyleMap.put(key, combined);
		}
		return combined;
	}
	/**
	 * Uses POI's last-cell number, which is one past the highest column index, so the value works
	 * directly as an exclusive bound.
	 */
	private void updateMaxCellInRow(){
		if(currRow != null && currRow.getLastCellNum() > maxCellInRow){
			maxCellInRow = currRow.getLastCellNum();
		}
	}

	private void setAutoSizeColumn(){
		for(int i = 0; i < maxCellInRow; i++){
			// POI widths are in 1/256 of a character, so each column is set to 25 characters wide.
			dataSheet.setColumnWidth(i, 256*25);
		}
	}
		
	public void endRow() {}

	/**
	 * Requires currCol to be set. It creates colSpan empty bordered cells right after currCol and
	 * merges them when there is more than one.
	 */
	public void writeColumnSpacer(int colSpan) {
		for (int i = 0; i < colSpan; i++) {
			currRow.createCell(currCol.getColumnIndex() + 1 + i);
			currRow.getCell(currCol.getColumnIndex() + 1 + i).setCellStyle(getCellStyle("nowrap",null));
		}
		if(colSpan > 1){
			dataSheet.addMergedRegion(new CellRangeAddress(currRow.getRowNum(), currRow.getRowNum(),
				currCol.getColumnIndex() + 1, currRow.getPhysicalNumberOfCells()-1));
		}
		// The last column is derived from the physical cell count, which equals the last index
		// plus one only while the row's cells are contiguous from column 0.
		currCol = currRow.getCell(currRow.getPhysicalNumberOfCells()-1);
	}

	public void endTable() {}

	public void beginTable() {}
	public  String putSpace(){return "";}
	
	/**
	 * Lookup is case-insensitive on the class name, but the cache key keeps the caller's spelling.
	 */
	private XSSFCellStyle getCellStyle(String className,String color){
		String key = className+"_"+color;
	
		 if(!styleMap.containsKey(key)){
			 
			 XSSFCellStyle cs= null;
			 if("nowrap".equalsIgnoreCase(className)){
				 cs = getNoWrapCellStyle(color);
			 }else if("alignright".equalsIgnoreCase(className)){
				 cs = getAlignRightCellStyle(color);
			 }else if("bar".equalsIgnoreCase(className)){
				 cs = getAlignRightBGColorCellStyle(color);
			 }else if("ca".equalsIgnoreCase(className)){
				 cs = getAlignCenterCellStyle(color);
			 }else if("wac".equalsIgnoreCase(className)){
				 cs = getNoWrapAlignCenterCellStyle(color);
			 }else if("war".equalsIgnoreCase(className)){
				 cs = getNoWrapAlignRightBoldCellStyle(color);
			 }else if("wac_bold".equalsIgnoreCase(className)){
				 cs = getNoWrapAlignCenterBoldCellStyle(color);
			 }else if("alignleft".equalsIgnoreCase(className)){
				 cs =  getAlignLeftCellStyle(color);
			 }else if("header_right".equalsIgnoreCase(className)){
				 cs = getAlignRightHeaderCellStyle(color);
			 }
			 // Whatever the builder returns is cached, so later calls with the same key reuse it.
			 styleMap.put(key, cs);
		 }
			return (XSSFCellStyle) styleMap.get(key);
	}
	/**
	 * Optional solid fill from the color string, plus wrapping and the shared medium grey border.
	 */
	private XSSFCellStyle getNoWrapCellStyle(String color){
		 XSSFCellStyle style= workbook.createCellStyle();
		 if(StringUtils.isNotBlank(color)){
			 color = color.toUpperCase();
			 // Upper-casing before Color.decode keeps hex digits uniform; a blank color skips the
			 // fill entirely.
			 Color decodeColor = Color.decode(color);
			 style.setFillForegroundColor(new XSSFColor(new Color(decodeColor.getRed(),decodeColor.getGreen(),decodeColor.getBlue())));
			 style.setFillPattern(CellStyle.SOLID_FOREGROUND);
		 }
		 style.setWrapText(true);
		 getBorderStyle(style);
		 return style;
	}
	/**
	 * The color argument is not used; the result is always right-aligned, wrapped and bordered.
	 */
	private XSSFCellStyle getAlignRightCellStyle(String color){
		XSSFCellStyle style= workbook.createCellStyle();
		style.setWrapText(true);
		getBorderStyle(style);
		style.setAlignment(CellStyle.ALIGN_RIGHT);
		return style;
	}
	/**
	 * Left-aligned with an optional fill but no border.
	 */
	private XSSFCellStyle getAlignLeftCellStyle(String color){
		XSSFCellStyle style= workbook.createCellStyle();
		style.setWrapText(true);
		if(StringUtils.isNotBlank(color)){
			 color = color.toUpperCase();
			 Color decodeColor = Color.decode(color);
			 style.setFillForegroundColor(new XSSFColor(new Color(decodeColor.getRed(),decodeColor.getGreen(),decodeColor.getBlue())));
			 style.setFillPattern(CellStyle.SOLID_FOREGROUND);
		 }
		
		style.setAlignment(CellStyle.ALIGN_LEFT);
		return style;
	}
	
	private XSSFCellStyle getAlignCenterCellStyle(String color){
		 XSSFCellStyle style= workbook.createCellStyle();
		 if(StringUtils.isNotBlank(color)){
			 color = color.toUpperCase();
			 Color decodeColor = Color.decode(color);
			 style.setFillForegroundColor(new XSSFColor(new Color(decodeColor.getRed(),decodeColor.getGreen(),decodeColor.getBlue())));
			 style.setFillPattern(CellStyle.SOLID_FOREGROUND);
		 }
		 style.setWrapText(true);
		 getBorderStyle(style);
		style.setAlignment(CellStyle.ALIGN_CENTER);
		return style;
	}
	/**
	 * Applies a medium border in 50 percent grey on all four sides.
	 */
	private void getBorderStyle(XSSFCellStyle style){
		style.setBorderBottom(CellStyle.BORDER_MEDIUM);
		style.setBorderTop(CellStyle.BORDER_MEDIUM);
		style.setBorderLeft(CellStyle.BORDER_MEDIUM);
		style.setBorderRight(CellStyle.BORDER_MEDIUM);
		style.setBottomBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
		style.setTopBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
		style.setLeftBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
		style.setRightBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
	}
	
	/**
	 * The color argument is not used. The style sets an indexed background color but no fill
	 * pattern.
	 */
	private XSSFCellStyle getNoWrapAlignCenterCellStyle(String color){
		 XSSFCellStyle style= workbook.createCellStyle();
		 style.setWrapText(true);
		 getBorderStyle(style);
		 style.setAlignment(CellStyle.ALIGN_CENTER);
		 style.setFillBackgroundColor(IndexedColors.GREEN.getIndex());
		return style;
	}
	/**
	 * Bold right-aligned style; wrapping and borders are added only when a fill color is given.
	 */
	private XSSFCellStyle getNoWrapAlignRightBoldCellStyle(String color){
		 XSSFCellStyle style= workbook.createCellStyle();
		 if(StringUtils.isNotBlank(color)){
			 color = color.toUpperCase();
			 Color decodeColor = Color.decode(color);
			 style.setFillForegroundColor(new XSSFColor(new Color(decodeColor.getRed(),decodeColor.getGreen(),decodeColor.getBlue())));
			 style.setFillPattern(CellStyle.SOLID_FOREGROUND);
			 style.setWrapText(true);
			 getBorderStyle(style);
		 }
		 style.setAlignment(CellStyle.ALIGN_RIGHT);
		 Font font = workbook.createFont();
		    font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		    style.setFont(font);
		return style;
	}
	private XSSFCellStyle getNoWrapAlignCenterBoldCellStyle(String color){
		XSSFCellStyle style= workbook.createCellStyle();
		 if(StringUtils.isNotBlank(color)){
			 color = color.toUpperCase();
			 Color decodeColor = Color.decode(color);
			 style.setFillForegroundColor(new XSSFColor(new Color(decodeColor.getRed(),decodeColor.getGreen(),decodeColor.getBlue())));
			 style.setFillPattern(CellStyle.SOLID_FOREGROUND);
			 style.setWrapText(true);
			 getBorderStyle(style);
		 }
		 style.setAlignment(CellStyle.ALIGN_CENTER);
		 Font font = workbook.createFont();
		    font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		    style.setFont(font);
		return style;
	}
	/**
	 * The fill is fixed regardless of the color argument; this is the stripe used for odd data
	 * rows.
	 */
	private XSSFCellStyle getAlignRightBGColorCellStyle(String color){
		XSSFCellStyle style= workbook.createCellStyle();
		style.setWrapText(true);
		getBorderStyle(style);
		style.setAlignment(CellStyle.ALIGN_RIGHT);
		Color decodeColor = Color.decode("#DEE2EA");
		 style.setFillForegroundColor(new XSSFColor(new Color(decodeColor.getRed(),decodeColor.getGreen(),decodeColor.getBlue())));
		 style.setFillPattern(CellStyle.SOLID_FOREGROUND);
		return style;
	}
	/**
	 * Right-aligned and wrapped, with no border or fill.
	 */
	private XSSFCellStyle getAlignRightHeaderCellStyle(String color){
		XSSFCellStyle style= workbook.createCellStyle();
		style.setWrapText(true);
		style.setAlignment(CellStyle.ALIGN_RIGHT);
		return style;
	}

}
