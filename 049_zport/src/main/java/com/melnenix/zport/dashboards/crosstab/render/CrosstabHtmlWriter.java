/*
 * Builds an HTML table fragment for a crosstab by appending markup to one StringBuffer that every
 * write method shares. Callers bracket output with beginTable and endTable and each row with
 * beginRow and endRow, writing header, data, total and spacer cells in between. The writer keeps
 * no table structure itself, so balanced tags depend on that call order. Cell text passes through
 * escapeHtml, and data cells can become drill-down links when the constructor flag is set.
 */
package com.melnenix.zport.dashboards.crosstab.render;

public class CrosstabHtmlWriter implements CrosstabWriter {

	/**
	 * Holds all markup in call order; getHtmlBuffer returns this same object, so writes made after
	 * it is handed out still show up in it.
	 */
	StringBuffer htmlBuffer;

	
	private static final String	TD_BGCOLOR					= "<td CLASS=\"wrap\" ";
		
	private static final String TD_ALIGN_CENTRE_WITH_BGCOLOR			= "<td CLASS=\"wac\" ";
	private static final String TD_ALIGN_RIGHT_WITH_BGCOLOR			= "<td CLASS=\"war\" ";
    private static final String TD_ALIGN_CENTRE_BOLD_WITH_BGCOLOR			= "<td CLASS=\"wac_bold\" ";

	private static final String TR             					= "<tr>";

	private static final String TD_ROWSPAN  					= "<td CLASS=\"nowrap\" rowspan=\"";
	private static final String COLSPAN							= " colspan=\"";
	private static final String GT								= ">";
	private static final String CLOSE_TD          				= "</td>";

	private static final String TD_ALIGN_RIGHT            		= "<td CLASS=\"ar\">";
	private static final String TD_BLUE_ALIGN_RIGHT       		= "<td CLASS=\"bar\">";
						
	private static final String TABLE_BORDER_0					= "<table CLASS=\"tb0\">";
	private static final String CLOSE_TR        				= "</tr>";
	private static final String CLOSE_TABLE                     = "</table>";
	
	private static final String TD_COLSPAN  	= "<td CLASS=\"nowrap\" colspan=\"";
	private static final String ROWSPAN        = " rowspan=\"";
	private static final String HTML_SPACE     = "";

	public static final int MAX_SPACER_SIZE    = 800;
	
	private static final String HYPERLINK_PREFIX  = "<a href=\"#\" onClick=\"f9(";
	private static final String HYPERLINK_SUFFIX  = "</a>";
	private static final String HYPERLINK_MIDLE  = ");\">";
	private static final String COMMA  = ",";
	private static final String GT_EMPTY_CELL				= "></td>";
	private static final String TD_ALIGN_CENTER							= "<td CLASS=\"ca\">";

	private static final String CDATA				= "<![CDATA[";
	private static final String CLOSE_CDATA				= "]]>";

    /**
     * Set once at construction; it decides whether the four-argument writeDataCell emits a link
     * instead of plain text.
     */
    private boolean isDrillPointLinkRequired = false;
	/**
	 * CrosstabHtmlWriter
	 */
	public CrosstabHtmlWriter(boolean isDrillPointLinkRequired) {
		htmlBuffer = new StringBuffer();
        this.isDrillPointLinkRequired = isDrillPointLinkRequired;
	}

	/**
	 * @param totalName
	 */
	public void writeRowHeaderForTotals(String totalName,int colSpan) {
		// The opening tag carries colspan set to colSpan plus a NOWRAP attribute, and the escaped
		// label sits inside a CDATA section.
		htmlBuffer.append(TD_COLSPAN);
		htmlBuffer.append(colSpan);
		htmlBuffer.append("\"");
		htmlBuffer.append(" NOWRAP=\"NOWRAP\" ");
		htmlBuffer.append(GT);
		htmlBuffer.append(CDATA);
		htmlBuffer.append(escapeHtml(totalName));
		htmlBuffer.append(CLOSE_CDATA);
		htmlBuffer.append(CLOSE_TD);
	}

	/**
	 * @param data
	 */
	public void writeTotalDataCell(String data) {
		htmlBuffer.append(TD_ALIGN_RIGHT);
		htmlBuffer.append(escapeHtml(data));
		htmlBuffer.append(CLOSE_TD);
	}

	/**
	 * @param data
	 * @param rowIndex
	 */
	public void writeDataCell(final String data, final int rowIndex) {
		// Odd row indexes get the bar class and even ones the ar class, so rows 0, 1, 2 come out
		// as ar, bar, ar.
		if (rowIndex % 2 == 1) {
			htmlBuffer.append(TD_BLUE_ALIGN_RIGHT);
		} else {
			htmlBuffer.append(TD_ALIGN_RIGHT);
		}
		htmlBuffer.append(escapeHtml(data));
		htmlBuffer.append(CLOSE_TD);
	}
	
    public void writeDataCell(String data,int rowIndex,int rowTreeId, int colTreeId) {
		if (rowIndex % 2 == 1) {
			htmlBuffer.append(TD_BLUE_ALIGN_RIGHT);
		} else {
			htmlBuffer.append(TD_ALIGN_RIGHT);
		}
        // With the flag off the cell holds only escaped text; with it on, createHyperLink writes
        // an anchor that carries both tree ids.
        if(this.isDrillPointLinkRequired){
        	createHyperLink(data,rowTreeId,colTreeId);
        }else{
            htmlBuffer.append(escapeHtml(data));
        }
		htmlBuffer.append(CLOSE_TD);
    }
	
    public void writeSumOfRestDataCell(String data,int rowIndex, int rowTreeId, int colTreeId) {
		// Uses the same odd/even class choice as writeDataCell but never builds a link, whatever
		// the flag, so the tree ids do not reach the output.
		if (rowIndex % 2 == 1) {
			htmlBuffer.append(TD_BLUE_ALIGN_RIGHT);
		} else {
			htmlBuffer.append(TD_ALIGN_RIGHT);
		}
        htmlBuffer.append(escapeHtml(data));
		htmlBuffer.append(CLOSE_TD);
    }
    
    /**
     * @param data
     * @param rowTreeId
     * @param colTreeId
     */
    private void createHyperLink(String data,int rowTreeId, int colTreeId){
        // The anchor's onClick calls f9 with the row and column tree ids, so ids 12 and 4 give
        // f9(12,4); only the visible text needs escaping because the ids are integers.
        htmlBuffer.append(HYPERLINK_PREFIX);
        htmlBuffer.append(rowTreeId);
        htmlBuffer.append(COMMA);
        htmlBuffer.append(colTreeId);
        htmlBuffer.append(HYPERLINK_MIDLE);
        htmlBuffer.append(escapeHtml(data));
        htmlBuffer.append(HYPERLINK_SUFFIX);
    }

    /**
     * @param text
     * @return the text with HTML special characters replaced by entities
     */
    private static String escapeHtml(String text) {
        // A null input comes back as null, and StringBuffer.append then writes the four letters
        // null into the cell.
        if (text == null) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each of the five characters that are special in HTML text or quoted attributes
            // becomes an entity, and every other character is copied as is, so the result is never
            // shorter than the input.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

	/**
	 * @param data
	 * @param rowSpan
	 * @param colSpan
	 */
	public void writeRowColumnSpanCell(final String data,final int rowSpan,final int colSpan) {
		// Both rowspan and colspan are always written, even when they are 1, and the escaped text
		// sits inside a CDATA section like the totals header.
		htmlBuffer.append(TD_ROWSPAN);
		htmlBuffer.append(rowSpan);
		htmlBuffer.append("\"");
		htmlBuffer.append(COLSPAN);
		htmlBuffer.append(colSpan);
		htmlBuffer.append("\"");
		htmlBuffer.append(GT);
		htmlBuffer.append(CDATA);
		htmlBuffer.append(escapeHtml(data));
		htmlBuffer.append(CLOSE_CDATA);
		htmlBuffer.append(CLOSE_TD);
	}

	/**
	 * @param data
	 * @param rowSpan
	 * @param colSpan
	 * @param alignment
	 */
	public void writeHeaderCell(String data, final int rowSpan,
			final int colSpan, final String alignment) {
		// Alignment picks the class: "right" gives war, "center_bold" gives wac_bold, any other
		// non-null value gives wac, and null gives wrap.
		if (alignment != null && alignment.equals("right")) {
			htmlBuffer.append(TD_ALIGN_RIGHT_WITH_BGCOLOR);
		}else if (alignment != null && alignment.equals("center_bold")) {
			htmlBuffer.append(TD_ALIGN_CENTRE_BOLD_WITH_BGCOLOR);
		} else if (alignment != null){
			htmlBuffer.append(TD_ALIGN_CENTRE_WITH_BGCOLOR);
		} else {
			htmlBuffer.append(TD_BGCOLOR);
		}
		// Spans of zero or less are left out, so the browser default of one applies; rowSpan 2
		// with colSpan 0 writes only the rowspan attribute.
		if (rowSpan > 0) {
			htmlBuffer.append(ROWSPAN);
			htmlBuffer.append(rowSpan);
			htmlBuffer.append("\"");
		}
		if (colSpan > 0) {
			htmlBuffer.append(COLSPAN);
			htmlBuffer.append(colSpan);
			htmlBuffer.append("\"");
		}
		htmlBuffer.append(GT);
		htmlBuffer.append(escapeHtml(data));
		htmlBuffer.append(CLOSE_TD);
	}
	
	/**
	 * @param data
	 */
	public void writeCenterHeaderCell(final String data) {
		htmlBuffer.append(TD_ALIGN_CENTER);
		htmlBuffer.append(escapeHtml(data));
		htmlBuffer.append(CLOSE_TD);
	}

	public void beginRow() {
		htmlBuffer.append(TR);
	}
	
	public void endRow() {
		htmlBuffer.append(CLOSE_TR);
	}

	/**
	 * @param colspan
	 */
	public void writeColumnSpacer(final int colspan) {
		htmlBuffer.append(TD_COLSPAN);
		htmlBuffer.append(colspan);
		htmlBuffer.append("\"");
		htmlBuffer.append(GT_EMPTY_CELL);
	}

	public void endTable() {
		htmlBuffer.append(CLOSE_TABLE);
	}

	public void beginTable() {
		htmlBuffer.append(TABLE_BORDER_0);
	}
	
	public String putSpace() {
		return HTML_SPACE;
	}

	public void writeEmptyDataCell(int rowIndex, int noOfCell) {
		// Each blank cell goes through writeDataCell, so it keeps the row's striping class; a
		// noOfCell of zero or less writes nothing.
		for(int i=0; i<noOfCell; i++){
			writeDataCell(putSpace(),rowIndex);
		}
	}
    
	public StringBuffer getHtmlBuffer() {
		return htmlBuffer;
	}
}
