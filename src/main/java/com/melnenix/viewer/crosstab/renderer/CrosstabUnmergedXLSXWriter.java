/*
 * Writes a crosstab into a one-sheet streaming XLSX workbook without merged regions: a span
 * becomes styled cells across the spanned columns and down into the following rows, and renderRow
 * and renderDimension decide which of those cells repeat the label. Callers drive a cursor.
 * beginRow moves currRow to the next row and reuses any row a span already filled, and each write
 * then places its cell at the first free column found by getNextColumnIndex. Numeric text is
 * parsed with a NumberFormat from FormatUtil, and the cell gets a style shared per base style and
 * data format. flush sets column widths, writes the workbook to the stream and disposes it, so it
 * must be the last call.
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
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public class CrosstabUnmergedXLSXWriter implements CrosstabWriter            
{
	
    /**
     * Destination stream, written and flushed in flush and not closed by this class.
     */
    private OutputStream out = null;
    /**
     * Created with a very large row-access window, so SXSSF keeps every row in memory and getRow
     * can still reach rows that spans and beginRow revisit.
     */
    private SXSSFWorkbook workbook = null;    
    
    private Sheet dataSheet=null;    
    /**
     * Row cursor, null until the first beginRow, which creates row 0.
     */
    private Row currRow=null;
    /**
     * Column cursor: the last cell written or claimed in the current row, or null at the start of
     * a row, in which case the next write goes to column 0.
     */
    private Cell currCol=null;
    /**
     * Largest getLastCellNum seen among the rows that beginRow has moved past, used by
     * setAutoSizeColumn as the column count.
     */
    private int maxCellInRow;    
    /**
     * Style cache keyed by className + "_" + color, so a null color gives a key ending in "_null".
     */
    private  Map<String, CellStyle> styleMap;
    /**
     * Header style chosen by the latest writeHeaderCell; writeDimensionHeader and writeNodeHeader
     * apply it to the spanned cells, so they depend on it being set first.
     */
    CellStyle style;
    private boolean renderRow = false;
    private boolean renderDimension = false;
    private String numberFormat;
    /**
     * Scratch style reused by every numeric write to find the data format index; it is never
     * applied to a cell.
     */
    private CellStyle workStyle = null;
    /**
     * Shared numeric styles, keyed by base style index and data format index.
     */
    private Map<String, CellStyle> numberStyleMap = new HashMap<String, CellStyle>();
    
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
     * Sheet name is fileName, and gridlines are hidden because cells draw their own borders.
     */
    public CrosstabUnmergedXLSXWriter(OutputStream outputStream, String fileName,String nf) {
    	out = outputStream;
    	numberFormat=nf;
    	workbook = new SXSSFWorkbook(100000000);      
    	dataSheet = workbook.createSheet(fileName);
    	dataSheet.setDisplayGridlines(false);
    	style = workbook.createCellStyle();
        styleMap = new HashMap<String, CellStyle>();
        workStyle = workbook.createCellStyle();
       	maxCellInRow=0;   	
    }
    
	@Override
	public void beginTable() {
	}

	@Override
	public void endTable() {
	}	

	@Override
	public void writeCrossTab() {
	}

	@Override
	public void writeIntermediateData() {
	}
    
    /**
     * Column widths are set first. An IOException is printed and not rethrown, and dispose runs in
     * finally so SXSSF's temporary files are removed whether or not the write succeeded.
     */
    @Override
    public void flush() {
    	// column widths are set only here, once all rows have been written
    	setAutoSizeColumn();
    	try {
    		workbook.write(out);
    	    out.flush();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		workbook.dispose();
    	}    	  
    }

	/**
	 * Writes totalName at the next free column and claims colSpan - 1 styled empty cells to its
	 * right so later writes skip them. With the label at column 2 and colSpan 3, cells 3 and 4 are
	 * created and currCol ends at 4. With colSpan of 1 or less, currCol is the label cell.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void writeRowHeaderForTotals(String totalName, int colSpan) {
	    Cell cell = createCell();
	    cell.setCellStyle(getCellStyle("nowrap",null));
	    
	    if (colSpan > 1) {
	        	for (int i=1;i<colSpan;i++) {
	        		currCol = currRow.createCell(cell.getColumnIndex()+i);        	  
	        		currCol.setCellStyle(getCellStyle("nowrap",null));
	        	}         	
	        }else {   
	        	currCol=cell;
	        	cell.setCellStyle(getCellStyle("nowrap",null));	        	
	        }	  
	    cell.setCellValue(new XSSFRichTextString(totalName));
	}
	
	private Cell createCell(){
	    return currRow.createCell(getNextColumnIndex());
	}
	
	// first unused column at or after the current one, or 0 when the row has no current cell
	private int getNextColumnIndex(){
	    if(currCol!=null){
	        // The scan starts at currCol's own occupied column, so it returns the first gap after
	        // it. getLastCellNum is one past the last cell, so the loop reaches a null cell. With
	        // cells at 0, 1 and 3 and currCol at 1 it returns 2; with cells 0 to 2 it returns 3.
	        for(int i= currCol.getColumnIndex();i<=currRow.getLastCellNum();i++){
	        	if(currRow.getCell(i)==null){
	        		return i;
	        	}
	        }
	    }
	    // beginRow leaves currCol null only when column 0 of the row is empty, so 0 is free here.
	    return 0;
	}	

	/**
	 * No-op; the overload with type and decimal count writes the cell.
	 */
	@Override
	public void writeTotalDataCell(String data) {
	}	
	
	/**
	 * Writes a right-aligned numeric total. Zero gets format "0". SPEND or NUMBER gets format(d).
	 * COUNT, or any d from 0 to 5, gets "#,###". Otherwise the format cloned from the base style
	 * remains. For example, SPEND with d = 3 gives "#,###.000". type is read only when data is
	 * non-empty. Null data throws at the N/A test, and the catch leaves the cell styled but
	 * without a value, as does a parse failure.
	 */
	public void writeTotalDataCell(String data, String type, int d) {	    
	    currCol  = createCell();
	    CellStyle cs = null;
	    cs = getCellStyle("alignright",null);	    
	    currCol.setCellStyle(cs);
	    try {
	      // "N/A" keeps its text, but the cell still gets the shared style that carries format(d).
	      if(data.equals("N/A")){
	        DataFormat df = workbook.createDataFormat();
	        // Cloning cs first means that, when no branch sets a format, the base style's own
	        // format index is what getNumberCellStyle receives.
	        CellStyle combined = workStyle;
	        combined.cloneStyleFrom(cs);
	        combined.setDataFormat(df.getFormat(format(d)));
	        currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
	        currCol.setCellStyle(getNumberCellStyle(cs, combined.getDataFormat()));
	        currCol.setCellValue(new XSSFRichTextString(data));
	      }else if (data!=null && !"".equals(data)){
	        NumberFormat nf = FormatUtil.getDecimalFormat(numberFormat);
	        Number n = nf.parse(data);
	        double value = n.doubleValue();
	        DataFormat df = workbook.createDataFormat();
	        CellStyle combined = workStyle;
	        combined.cloneStyleFrom(cs);
	        if(value==0){
	          combined.setDataFormat(df.getFormat("0"));  
	        }else if( type.equals("SPEND") || type.equals("NUMBER") ) {
	              combined.setDataFormat(df.getFormat(format(d)));                                       
	        }else if(type.equals("COUNT") || d == 0 || d == 1 || d ==2 || d == 3 || d == 4 || d == 5){
	           combined.setDataFormat(df.getFormat("#,###")); 
	        }
	        currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
	        currCol.setCellStyle(getNumberCellStyle(cs, combined.getDataFormat()));
	        currCol.setCellValue(value);
	      } 
	    }catch (Exception e){
	      e.printStackTrace();
	    }
	}
	
    /**
     * d from 1 to 5 gives that many grouped decimal places, and any other d, including 0, gives
     * two. For example, d = 4 gives "#,###.0000" and d = 0 gives "#,###.00", so a SPEND value with
     * d = 0 shows two decimals.
     */
    private String format(int d){
        switch(d){
           case 1: return "#,###.0";
           case 2: return "#,###.00";  
           case 3: return "#,###.000";
           case 4: return "#,###.0000"; 
           case 5: return "#,###.00000";
           default: return "#,###.00"; 
        }
    }

	@Override
	public void writeDataCell(String data, int rowIndex, int rowTreeId,
			int columnTreeId) {
	
	}
	
	/**
	 * Odd rowIndex values take the "bar" style with its fixed fill, and even ones take plain right
	 * alignment, so data rows alternate shading; rowIndex 3 is filled and 4 is not. Parsing and
	 * format choice follow the same rules as writeTotalDataCell.
	 */
	public void writeDataCell(String data, int rowIndex, int rowTreeId,	int columnTreeId, String type, int d)  {
		currCol  = createCell();
		CellStyle cs = null;

		if (rowIndex % 2 == 1) {
			cs = getCellStyle("bar",null);
		} else {
			cs = getCellStyle("alignright",null);
		}
		
		currCol.setCellStyle(cs);

		try {
			// N/A placeholder cell
			if (data.equals("N/A")) {
				DataFormat df = workbook.createDataFormat();
				CellStyle combined = workStyle;
				combined.cloneStyleFrom(cs);
				combined.setDataFormat(df.getFormat(format(d)));	
				currCol.setCellType(Cell.CELL_TYPE_NUMERIC);	
				currCol.setCellStyle(getNumberCellStyle(cs, combined.getDataFormat()));
				currCol.setCellValue(new XSSFRichTextString(data));
			} else if (data != null && !"".equals(data)) {
				NumberFormat nf = FormatUtil.getDecimalFormat(numberFormat);
				Number n = nf.parse(data);
				double value = n.doubleValue();				
				DataFormat df = workbook.createDataFormat();
				// The clone only yields a format index; the cell gets the cached style from
				// getNumberCellStyle, not workStyle.
				CellStyle combined = workStyle;
				combined.cloneStyleFrom(cs);					
				if (value == 0) {
					combined.setDataFormat(df.getFormat("0"));
				} else {
					if (type.equals("SPEND") || type.equals("NUMBER")) {
						// spend and number need to show up to 5 digit
						// decimal
						combined.setDataFormat(df.getFormat(format(d)));
					} else {
						// other types show no decimals
						if (type.equals("COUNT") || d == 0 || d == 1 || d ==2 || d == 3 || d == 4 || d == 5) {
							combined.setDataFormat(df.getFormat("#,###"));
						}
					}
				}
				currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
				currCol.setCellStyle(getNumberCellStyle(cs, combined.getDataFormat()));
				currCol.setCellValue(value);
			}			
			
		}
		 catch (Exception e) {
			e.printStackTrace();
			}
		}

	/**
	 * No-op; the overload with type and decimal count writes the cell.
	 */
	@Override
	public void writeSumOfRestDataCell(String data, int rowIndex,
			int rowTreeId, int columnTreeId) {
	}

	/**
	 * Same banding, parsing and format rules as the six-argument writeDataCell, placed at the next
	 * free column.
	 */
	@Override
	public void writeSumOfRestDataCell(String data, int rowIndex,
			int rowTreeId, int columnTreeId, String type, int d) { 
		currCol  = createCell();
		CellStyle cs = null;
		
		if (rowIndex % 2 == 1) {
			cs = getCellStyle("bar",null);
		} else {
			cs = getCellStyle("alignright",null);
		}		
		
		currCol.setCellStyle(cs);

		try {
			// N/A placeholder cell
			if (data.equals("N/A")) {
				DataFormat df = workbook.createDataFormat();
				CellStyle combined = workStyle;
				combined.cloneStyleFrom(cs);
				combined.setDataFormat(df.getFormat(format(d)));				
				currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
				currCol.setCellStyle(getNumberCellStyle(cs, combined.getDataFormat()));
				currCol.setCellValue(new XSSFRichTextString(data));
			} else if (data != null && !"".equals(data)) {
				NumberFormat nf = FormatUtil.getDecimalFormat(numberFormat);
				Number n = nf.parse(data);
				double value = n.doubleValue();				
				DataFormat df = workbook.createDataFormat();
				CellStyle combined = workStyle;
				combined.cloneStyleFrom(cs);					
				if (value == 0) {
					combined.setDataFormat(df.getFormat("0"));
				} else {
					if ( type.equals("SPEND") || type.equals("NUMBER")) {
						// spend and number need to show up to 5 digit
						// decimal
						combined.setDataFormat(df.getFormat(format(d)));
					} else {
						// other types show no decimals
						if (type.equals("COUNT") || d == 0 || d == 1 || d ==2 || d == 3 || d == 4 || d == 5) {
							combined.setDataFormat(df.getFormat("#,###"));
						}
					}
				}
				currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
				currCol.setCellStyle(getNumberCellStyle(cs, combined.getDataFormat()));
				currCol.setCellValue(value);
			}			
		}
		catch (Exception e) {
			e.printStackTrace();
			}
	}

	/**
	 * No-op; the overload with type and decimal count writes the cell.
	 */
	@Override
	public void writeDataCell(String data, int rowIndex) {
	}
	
	/**
	 * Same banding and number handling as the six-argument writeDataCell, without tree ids.
	 */
	public void writeDataCell(String data, int rowIndex, String type, int d) {
		currCol  = createCell();
		CellStyle cs = null;

		if (rowIndex % 2 == 1) {
			cs = getCellStyle("bar",null);
		} else {
			cs = getCellStyle("alignright",null);
		}
		
		currCol.setCellStyle(cs);

		try {
			// N/A placeholder cell
			if (data.equals("N/A")) {
				DataFormat df = workbook.createDataFormat();
				CellStyle combined = workStyle;
				combined.cloneStyleFrom(cs);
				combined.setDataFormat(df.getFormat(format(d)));
									
				currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
				currCol.setCellStyle(getNumberCellStyle(cs, combined.getDataFormat()));
				currCol.setCellValue(new XSSFRichTextString(data));
			} else if (data != null && !"".equals(data)) {
				NumberFormat nf = FormatUtil.getDecimalFormat(numberFormat);
				Number n = nf.parse(data);
				double value = n.doubleValue();				
				DataFormat df = workbook.createDataFormat();
				CellStyle combined = workStyle;
				combined.cloneStyleFrom(cs);					
				if (value == 0) {
					combined.setDataFormat(df.getFormat("0"));
				} else {
					if (type.equals("SPEND") || type.equals("NUMBER")) {
						// spend and number need to show up to 5 digit
						// decimal
						combined.setDataFormat(df.getFormat(format(d)));
					} else {
						// other types show no decimals
						if ( type.equals("COUNT") || d == 0 || d == 1 || d ==2 || d == 3 || d == 4 || d == 5) {
							combined.setDataFormat(df.getFormat("#,###"));
						}
					}
				}
				currCol.setCellType(Cell.CELL_TYPE_NUMERIC);
				currCol.setCellStyle(getNumberCellStyle(cs, combined.getDataFormat()));
				currCol.setCellValue(value);
			}			
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Each empty cell goes through writeDataCell with an empty string, so it gets the banded style
	 * but no value, and the null type is never compared. noOfCell of zero or less writes nothing.
	 */
	@Override
	public void writeEmptyDataCell(int rowIndex, int noOfCell) {
		for (int i=0; i<noOfCell; i++) {
			writeDataCell(putSpace(), rowIndex, null,0);
		}
	}

	/**
	 * Spanned cells in later rows are created now, adding rows where absent, so beginRow and
	 * getNextColumnIndex skip them when the cursor reaches those rows. For rowSpan 2 and colSpan 3
	 * at column 1 with renderRow false, the first row shows the label in columns 1 to 3 and the
	 * next row has styled empty cells. With renderRow true, the first row shows it only at 1 and
	 * the next row in 1 to 3.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void writeRowColumnSpanCell(String data, int rowSpan, int colSpan) {
		 Cell cell = createCell();
		 cell.setCellValue(new XSSFRichTextString(data));
		 cell.setCellStyle(getCellStyle("nowrap",null));
		    if (rowSpan > 1 && colSpan > 1) {
		    	for (int i=1;i<colSpan;i++) {
		    		currCol = currRow.createCell(cell.getColumnIndex()+i);        	  
		    		currCol.setCellStyle(getCellStyle("nowrap",null));
		    		if(!isRenderRow()) {
		    			currCol.setCellValue(new XSSFRichTextString(data));
		    		}
		    	}
		    	// currCol ends on a cell in the last spanned row, but getNextColumnIndex uses only
		    	// its column index, which is the span's last column.
		    	for (int i=1;i<rowSpan;i++) {
		            Row row = dataSheet.getRow(currRow.getRowNum()+i);
			      	if(row==null)row=dataSheet.createRow(currRow.getRowNum()+i);
		        	for (int j=0; j<colSpan; j++) {
		        		currCol = row.createCell(cell.getColumnIndex()+j);
		        		currCol.setCellStyle(getCellStyle("nowrap",null));
		        		if(isRenderRow()) {
		            			currCol.setCellValue(new XSSFRichTextString(data));
		            		}
		        	}
		        } 
		    } else if (colSpan > 1) {
		    	for (int i=1;i<colSpan;i++) {
		    		currCol = currRow.createCell(cell.getColumnIndex()+i);        	  
		    		currCol.setCellStyle(getCellStyle("nowrap",null));
		    		if(!isRenderRow()) {
		    			currCol.setCellValue(new XSSFRichTextString(data));
		    		}
		    	} 
		    } else if(rowSpan > 1){
		    	// The cell variable moves down the rows while keeping its column, so the cursor
		    	// ends in the span's column.
		    	for (int i=1;i<rowSpan;i++) {
		            Row row = dataSheet.getRow(currRow.getRowNum()+i);
			      	if(row==null)row=dataSheet.createRow(currRow.getRowNum()+i);
		            cell = row.createCell(cell.getColumnIndex());        	  
		            cell.setCellStyle(getCellStyle("nowrap",null));
		            if(isRenderRow()) {
		            	cell.setCellValue(new XSSFRichTextString(data));
		            }
		        } 
		    	currCol=cell;
		    }else {   
		    	currCol=cell;
		    	cell.setCellValue(new XSSFRichTextString(data));
		    	cell.setCellStyle(getCellStyle("nowrap",null));		    	
		    }	      
	}

	/**
	 * Alignment picks the style: "right" gives war, "center_bold" gives wac_bold, "center" gives
	 * ca, any other non-null value gives wac, and null gives nowrap. The choice is kept in the
	 * style field for the span writer that renderDimension selects.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void writeHeaderCell(String data, String color, int rowSpan, int colSpan, String alignment) {
		Cell cell = createCell();
		cell.setCellValue(new XSSFRichTextString(data));
		if ("right".equals(alignment)) {			
			style = getCellStyle("war",color);			
		} else if ("center_bold".equals(alignment)) {
			style = getCellStyle("wac_bold",color);
		} else if ("center".equals(alignment)) {			
			style = getCellStyle("ca",color); 
		} else if(alignment!=null){
			style = getCellStyle("wac",color);			
		}else {
			style = getCellStyle("nowrap",color);			
		}
		cell.setCellStyle(style);
		
		if(isRenderDimension()) {
			writeDimensionHeader(cell, data, color, rowSpan, colSpan, alignment);
		}else {
			writeNodeHeader(cell, data, color, rowSpan, colSpan, alignment);
		}
	}
	
	/**
	 * Label placement for a dimension header. With both spans and renderRow true, every spanned
	 * cell gets the label. With renderRow false, the first row shows it only in its first cell,
	 * and each later row shows it in its first column. A column-only span repeats the label across
	 * when renderRow is true. A row-only span repeats it down when renderRow is false, so rowSpan
	 * 3 gives the label in all three rows.
	 */
	public void writeDimensionHeader(Cell cell, String data, String color, int rowSpan, int colSpan, String alignment) {		
		 if (rowSpan > 1 && colSpan > 1) {
	        	for (int i=1;i<colSpan;i++) {
	        		currCol = currRow.createCell(cell.getColumnIndex()+i);        	  
		        		currCol.setCellStyle(style);
		        		if(isRenderRow()) {
		        			currCol.setCellValue(new XSSFRichTextString(data));		
		        		}
		        	}		 
	        	for (int i=1;i<rowSpan;i++) {
		            Row row = dataSheet.getRow(currRow.getRowNum()+i);
			      	if(row==null)	row=dataSheet.createRow(currRow.getRowNum()+i);        	  
		        	for (int j=0; j<colSpan; j++) {
		        		currCol = row.createCell(cell.getColumnIndex()+j);
		        		currCol.setCellStyle(style);
		        		if(!isRenderRow()) {
		        			if(j==0) {
		        				currCol.setCellValue(new XSSFRichTextString(data));
		        			}
		        		}else {
		        				currCol.setCellValue(new XSSFRichTextString(data));	
		        			}
		        	}
		        } 
	        }else if (colSpan > 1) {
	        	for (int i=1;i<colSpan;i++) {
	        		currCol = currRow.createCell(cell.getColumnIndex()+i);        	  
	        		currCol.setCellStyle(style);
	        		if(isRenderRow()) {
	        			currCol.setCellValue(new XSSFRichTextString(data));
	        		}	        	}        		        	
	        }else if (rowSpan > 1){
	        	for (int i=1;i<rowSpan;i++) {
		            Row row = dataSheet.getRow(currRow.getRowNum()+i);
			      	if(row==null)	row=dataSheet.createRow(currRow.getRowNum()+i);        	  
		        	cell = row.createCell(cell.getColumnIndex());        	  
		        	cell.setCellStyle(style);		        		
		        	if(!isRenderRow()) {
		           		cell.setCellValue(new XSSFRichTextString(data));
		           	}		        		
		        }
	        	currCol=cell;
	        }else{   
	        	currCol=cell;
	        	cell.setCellValue(new XSSFRichTextString(data));
	        	cell.setCellStyle(style);
	        }		   
		    	
	}
	
	/**
	 * Label placement for a node header, mostly the reverse of writeDimensionHeader. With both
	 * spans, renderRow false repeats the label across the first row only, and renderRow true adds
	 * it to the first column of each later row. A column-only span repeats it across when
	 * renderRow is false. A row-only span repeats it down when renderRow is true.
	 */
	public void writeNodeHeader(Cell cell, String data, String color, int rowSpan, int colSpan, String alignment) {			    
		 if (rowSpan > 1 && colSpan > 1) {
		    	for (int i=1;i<colSpan;i++) {
		    		currCol = currRow.createCell(cell.getColumnIndex()+i);        	  
		    		currCol.setCellStyle(style);
		    		if(!isRenderRow()) {
		    			currCol.setCellValue(new XSSFRichTextString(data));
		    		}
		    	}
		    	for (int i=1;i<rowSpan;i++) {
		            Row row = dataSheet.getRow(currRow.getRowNum()+i);
			      	if(row==null)row=dataSheet.createRow(currRow.getRowNum()+i);        	  
		        	for (int j=0; j<colSpan; j++) {
		        		currCol = row.createCell(cell.getColumnIndex()+j);
		        		currCol.setCellStyle(style);
		        		if(isRenderRow()) {	        			
		        			if(j==0) {
		        				currCol.setCellValue(new XSSFRichTextString(data));
		        			}
		        		}
		        	}
		        } 
		    } else if (colSpan > 1) {
		    	for (int i=1;i<colSpan;i++) {
		    		currCol = currRow.createCell(cell.getColumnIndex()+i);        	  
		    		currCol.setCellStyle(style);
		    		if(!isRenderRow()) {
		    			currCol.setCellValue(new XSSFRichTextString(data));
		    		}
		    	} 
		    } else if(rowSpan > 1){
		    	for (int i=1;i<rowSpan;i++) {
		            Row row = dataSheet.getRow(currRow.getRowNum()+i);
			      	if(row==null)	row=dataSheet.createRow(currRow.getRowNum()+i);        	  
		            cell = row.createCell(cell.getColumnIndex());        	  
		            cell.setCellStyle(style);
		            if(isRenderRow()) {
		            	cell.setCellValue(new XSSFRichTextString(data));
		            }
		        } 
		    	currCol=cell;
		    }else {   
		    	currCol=cell;
		    	cell.setCellValue(new XSSFRichTextString(data));
		    	cell.setCellStyle(style);		    	
		    }	
	}

	/**
	 * Single-cell header. Compared with the spanning version it also maps "rightplain" to
	 * header_right and "left" to alignleft. The alignment match is case-sensitive, and the first
	 * match wins.
	 */
	@Override
	public void writeHeaderCell(String data, String color, String alignment) {
					
		Cell cell = createCell();
		cell.setCellValue(new XSSFRichTextString(data));		
		if ("right".equals(alignment)) {			
			style = getCellStyle("war",color);			
		} else if ("rightplain".equals(alignment)) {
			style = getCellStyle("header_right",color);
		} else if ("center_bold".equals(alignment)) {
			style = getCellStyle("wac_bold",color);
		} else if ("center".equals(alignment)) {
			style = getCellStyle("ca",color);
		} else if("left".equals(alignment)){
			style = getCellStyle("alignleft",color);
		} else if(alignment!=null){
			style = getCellStyle("wac",color);
		} 
		else {
			style = getCellStyle("nowrap",color);			
		}
		cell.setCellStyle(style);

		currCol = cell;	    
	}

	/**
	 * Centered header with no fill, cached under the key "ca_null".
	 */
	@Override
	public void writeCenterHeaderCell(String data) {
		
		currCol = currRow.createCell(getNextColumnIndex());				
		currCol.setCellValue(new XSSFRichTextString(data));				
		currCol.setCellStyle(getCellStyle("ca",null)); 	    
	}

	/**
	 * Before moving on, the finished row's width is recorded. If a span already created the next
	 * row, that row is reused and currCol is set to the last cell of the unbroken run from column
	 * 0. For example, with cells at 0, 1 and 3, currCol becomes 1 and the next write goes to
	 * column 2.
	 */
	@Override
	public void beginRow() {		
		if(currRow==null){
		    	currRow=dataSheet.createRow(0);	    	
		 }else{
		    	updateMaxCellInRow();
		    	currRow=dataSheet.getRow(currRow.getRowNum()+1);
		    	if(currRow==null){
		    		currRow=dataSheet.createRow(dataSheet.getLastRowNum()+1);
		    		currCol=null;
		    	}else{
			    	currCol=null;
			    	for(int i=0; i<currRow.getLastCellNum(); i++){
			    		if(currRow.getCell(i)!=null)
			    			{
			    				currCol = currRow.getCell(i);
			    			}else{
			    				break;
			    			}
			    	}
			    }
		    }		
	}
	
	// Cells with the same base style and data format share one style, so the workbook stays
	// within its style limit.
	private CellStyle getNumberCellStyle(CellStyle cs, short dataFormat){
		// The key joins two indexes, for example style 5 with format 168 gives "5_168". The
		// returned style is shared by every cell with that pair, so changing it changes all of
		// them.
		String key = cs.getIndex()+"_"+dataFormat;
		CellStyle combined = numberStyleMap.get(key);
		if(combined==null){
			combined = workbook.createCellStyle();
			combined.cloneStyleFrom(cs);
			combined.setDataFormat(dataFormat);
			numberStyleMap.put(key, combined);
		}
		return combined;
	}
	
	/**
	 * getLastCellNum is one past the last column index, so the stored maximum is a column count.
	 */
	private void updateMaxCellInRow(){
		if(currRow!=null && currRow.getLastCellNum() >maxCellInRow){
			maxCellInRow=currRow.getLastCellNum();
		}
	}
	
	/**
	 * Sets a fixed width instead of measuring content: 64 * 100 = 6400 units of 1/256 character,
	 * about 25 characters per column.
	 */
	private void setAutoSizeColumn(){		
		for (int i = 0; i < maxCellInRow; i++) {
			dataSheet.setColumnWidth(i, 64*100);
		}
	}
		
	/**
	 * No-op; beginRow does the row advance.
	 */
	@Override
	public void endRow() {
	}

	/**
	 * This needs a current cell, so it cannot be the first write in a row. The cursor is then set
	 * to the last spacer.
	 */
	@Override
	public void writeColumnSpacer(int colSpan) {

	    // Spacers start right after currCol. With currCol at 4 and colSpan 2, cells 5 and 6 get
	    // the nowrap style and currCol becomes 6. With colSpan 0 the cursor stays where it is.
	    for(int i=0;i<colSpan;i++){
	    	currRow.createCell(currCol.getColumnIndex()+1+i);
	    	currRow.getCell(currCol.getColumnIndex()+1+i).setCellStyle(getCellStyle("nowrap",null));
	    }
	    currCol=currRow.getCell(currCol.getColumnIndex()+colSpan);
	    
	}
    
    /**
     * The empty string makes writeDataCell skip both the N/A and numeric branches.
     */
    @Override
    public String putSpace()
    {
        return "";
    }
    
    /**
     * Class names match ignoring case, but the cache key does not, so "Bar" and "bar" get separate
     * styles. An unknown class name stores null under its key and returns null.
     */
    private XSSFCellStyle getCellStyle(String className, String color){
        
    	String key = className+"_"+color;
    	if (!styleMap.containsKey(key)) {    		 
    		XSSFCellStyle cs = null;
            
            if ("nowrap".equalsIgnoreCase(className)) {
                cs = getNoWrapCellStyle(color);
            } else if ("alignright".equalsIgnoreCase(className)) {
            	cs = getAlignRightCellStyle(color);
            } else if ("bar".equalsIgnoreCase(className)) {
            	cs = getAlignRightBGColorCellStyle(color);
            } else if ("ca".equalsIgnoreCase(className)) {
        	    cs = getAlignCenterCellStyle(color);
            } else if ("wac".equalsIgnoreCase(className)) {
            	cs = getNoWrapAlignCenterCellStyle(color);
            } else if ("war".equalsIgnoreCase(className)) {
        	    cs = getNoWrapAlignRightBoldCellStyle(color);
            }  else if ("wac_bold".equalsIgnoreCase(className)) {
        	    cs = getNoWrapAlignCenterBoldCellStyle(color);
            } else if ("alignleft".equalsIgnoreCase(className)) {
                cs = getAlignLeftCellStyle(color);
            } else if ("header_right".equalsIgnoreCase(className)) {
                cs = getAlignRightHeaderCellStyle(color);
            }         
    		styleMap.put(key, cs);
    	}    	
    	return (XSSFCellStyle)styleMap.get(key);         
    }
    
    /**
     * Despite the name, text wraps. When color is not blank it is parsed with Color.decode, which
     * throws NumberFormatException for text that is not a number such as "#RRGGBB", and becomes a
     * solid fill.
     */
    private XSSFCellStyle getNoWrapCellStyle(String color){
        
    	XSSFCellStyle style = (XSSFCellStyle) workbook.createCellStyle();
      	
    	if(StringUtils.isNotBlank(color)) {
    		color = color.toUpperCase(); 
            Color decodeColor = Color.decode(color);    
            style.setFillForegroundColor(new XSSFColor(new Color(decodeColor.getRed(), decodeColor.getGreen(), decodeColor.getBlue())));
            style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
            
    	}
    	style.setWrapText(true);
    	getBorderStyle(style);	    	
        
        return style;
    }
    
    /**
     * The color argument is not read. The style has borders and right alignment.
     */
    private XSSFCellStyle getAlignRightCellStyle(String color) {
        
    	XSSFCellStyle style = (XSSFCellStyle) workbook.createCellStyle();
    	style.setWrapText(true);
    	getBorderStyle(style);	   	
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        return style;
    }
    
    /**
     * Left-aligned with optional solid fill from color, and no borders.
     */
    private XSSFCellStyle getAlignLeftCellStyle(String color){
        
    	XSSFCellStyle style = (XSSFCellStyle) workbook.createCellStyle();
    	style.setWrapText(true);
    	if(StringUtils.isNotBlank(color)) {
    		color = color.toUpperCase(); 
            Color decodeColor = Color.decode(color);    
            style.setFillForegroundColor(new XSSFColor(new Color(decodeColor.getRed(), decodeColor.getGreen(), decodeColor.getBlue())));
            style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
    	}
        style.setAlignment(CellStyle.ALIGN_LEFT);
        
        return style;
    }    
    
    private XSSFCellStyle getAlignCenterCellStyle(String color) {
        
    	XSSFCellStyle style = (XSSFCellStyle) workbook.createCellStyle();
      	
    	if(StringUtils.isNotBlank(color)) {
    		color = color.toUpperCase(); 
            Color decodeColor = Color.decode(color);    
            style.setFillForegroundColor(new XSSFColor(new Color(decodeColor.getRed(), decodeColor.getGreen(), decodeColor.getBlue())));
            style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
    	}
    		style.setWrapText(true);
            getBorderStyle(style);	
    	
        style.setAlignment(CellStyle.ALIGN_CENTER);
        return style;
    }  
    
    /**
     * Sets the given style's four borders to medium width and 50% grey.
     */
    private void getBorderStyle(XSSFCellStyle style) {
    	style.setBorderBottom(XSSFCellStyle.BORDER_MEDIUM);
        style.setBorderTop(XSSFCellStyle.BORDER_MEDIUM);
        style.setBorderLeft(XSSFCellStyle.BORDER_MEDIUM);
        style.setBorderRight(XSSFCellStyle.BORDER_MEDIUM);
        style.setBottomBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
        style.setTopBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
		style.setLeftBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
		style.setRightBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());    	 
    }  
    
    /**
     * The color argument is not read. A background color is set, but no fill pattern is set.
     */
    private XSSFCellStyle getNoWrapAlignCenterCellStyle(String color) {
        
    	XSSFCellStyle style = (XSSFCellStyle) workbook.createCellStyle();
        style.setWrapText(true);
        getBorderStyle(style);	
        style.setAlignment(CellStyle.ALIGN_CENTER);
        style.setFillBackgroundColor(IndexedColors.GREEN.getIndex());
        return style;
    }     
    
    /**
     * Wrapping and borders are applied only when color is not blank. Each new cache key creates
     * one more bold font.
     */
    private XSSFCellStyle getNoWrapAlignRightBoldCellStyle(String color) {
        
    	XSSFCellStyle style = (XSSFCellStyle) workbook.createCellStyle();
      	
    	if(StringUtils.isNotBlank(color)) {
    		color = color.toUpperCase(); 
            Color decodeColor = Color.decode(color);    
            style.setFillForegroundColor(new XSSFColor(new Color(decodeColor.getRed(), decodeColor.getGreen(), decodeColor.getBlue())));
            style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
            style.setWrapText(true);
            getBorderStyle(style);	
    	}   	
        style.setAlignment(CellStyle.ALIGN_RIGHT);    	
        Font font = workbook.createFont();
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        style.setFont(font);
        return style;
    }   
    
    /**
     * Same as the bold right style but centered: wrapping and borders are applied only when a
     * color is given.
     */
    private XSSFCellStyle getNoWrapAlignCenterBoldCellStyle(String color) {
        
    	XSSFCellStyle style = (XSSFCellStyle) workbook.createCellStyle();
        
    	if(StringUtils.isNotBlank(color)) {
    		color = color.toUpperCase(); 
            Color decodeColor = Color.decode(color);    
            style.setFillForegroundColor(new XSSFColor(new Color(decodeColor.getRed(), decodeColor.getGreen(), decodeColor.getBlue())));
            style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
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
     * The color argument is not read. The fill is always the fixed hex color, which gives data
     * rows their band.
     */
    private XSSFCellStyle getAlignRightBGColorCellStyle(String color) {
        
    	XSSFCellStyle style = (XSSFCellStyle) workbook.createCellStyle();
    	style.setWrapText(true);
        getBorderStyle(style);	
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        
        java.awt.Color decodeColor = Color.decode("#DEE2EA"); 
        style.setFillForegroundColor(new XSSFColor(new java.awt.Color(decodeColor.getRed(), decodeColor.getGreen(), decodeColor.getBlue())));
        style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
        return style;
    }
    
    /**
     * Right-aligned and wrapping, with no border or fill, and the color argument is not read.
     */
    private XSSFCellStyle getAlignRightHeaderCellStyle(String color) {
        
    	XSSFCellStyle style = (XSSFCellStyle) workbook.createCellStyle();
    	style.setWrapText(true);
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        
        return style;
    }
    
    
}
