/*
 * Builds crosstab table markup by appending HTML fragments to one StringBuffer that lives as long
 * as the writer. Callers drive the layout through the CrosstabWriter calls in order: beginTable,
 * then for each row beginRow, the cell writes and endRow, then endTable. The writer does not check
 * that nesting itself. Cell styles come from CSS class names, and odd data indexes get a second
 * class for striping. Data cells with tree ids may wrap their value in a drill-point link when the
 * constructor flag is set, and getHtmlBuffer hands back the buffer for the caller to read.
 */
package com.melnenix.zport.dashboards.crosstab.render;

public class CrosstabHtmlWriter implements CrosstabWriter
{

    /**
     * Package-visible and never reset, so every call on one writer appends to the same markup.
     */
    StringBuffer htmlBuffer;
    private static final String TD_BGCOLOR = "<td CLASS=\"wrap\" ";
    private static final String TD_ALIGN_CENTRE_WITH_BGCOLOR = "<td CLASS=\"wac\" ";
    private static final String TD_ALIGN_RIGHT_WITH_BGCOLOR = "<td CLASS=\"war\" ";
    private static final String TD_ALIGN_CENTRE_BOLD_WITH_BGCOLOR = "<td CLASS=\"wac_bold\" ";
    private static final String GT = ">";
    private static final String TR = "<tr>";
    private static final String TD_ROWSPAN = "<td CLASS=\"nowrap\" rowspan=\"";
    private static final String COLSPAN = " colspan=\"";
    private static final String GT_EMPTY_CELL = "></td>";
    private static final String CLOSE_TD = "</td>";
    private static final String TD_ALIGN_RIGHT = "<td CLASS=\"ar\">";
    private static final String TD_BLUE_ALIGN_RIGHT = "<td CLASS=\"bar\">";
    private static final String TABLE_BORDER_0 = "<table CLASS=\"tb0\">";
    private static final String CLOSE_TR = "</tr>";
    private static final String CLOSE_TABLE = "</table>";
    private static final String TD_COLSPAN = "<td CLASS=\"nowrap\" colspan=\"";
    private static final String ROWSPAN = " rowspan=\"";
    private static final String HTML_SPACE = "";
    public static final int MAX_SPACER_SIZE = 800;
    
    /**
     * Prefix, middle and suffix combine with a row and a column tree id into a link whose onClick
     * calls f9 with the two ids.
     */
    private static final String HYPERLINK_PREFIX = "<a href=\"#\" onClick=\"f9(";
    private static final String HYPERLINK_SUFFIX = "</a>";     
    private static final String HYPERLINK_MIDLE = ");\">";
    private static final String COMMA = ",";
    private static final String TD_ALIGN_CENTER = "<td CLASS=\"ca\">";
    private static final String CDATA = "<![CDATA[";
    private static final String CLOSE_CDATA = "]]>";    

    // Flag to indicate whether the drill-point hyperlinks are required.
    private boolean isDrillPointLinkRequired = false;
    
    /**
     * The flag affects only writeDataCell with tree ids; the other cell writers never emit links.
     */
    public CrosstabHtmlWriter(boolean isDrillPointLinkRequired) {
    	htmlBuffer = new StringBuffer();
    	this.isDrillPointLinkRequired = isDrillPointLinkRequired;
    }
	
    /**
     * Emits one total-label cell spanning colSpan columns with no wrapping; the name sits inside a
     * CDATA section, so characters such as < in it are not parsed as markup by an XML consumer.
     */
    public void writeRowHeaderForTotals(String totalName, int colSpan)
    {
        htmlBuffer.append(TD_COLSPAN);
        htmlBuffer.append(colSpan);
        htmlBuffer.append("\"");
        htmlBuffer.append(" NOWRAP=\"NOWRAP\" ");
        htmlBuffer.append(GT);        
        htmlBuffer.append(CDATA);
        htmlBuffer.append(totalName);
        htmlBuffer.append(CLOSE_CDATA);        
        htmlBuffer.append(CLOSE_TD);
    }

    /**
     * Total cells use the plain right-aligned class, with no striping and no link.
     */
    public void writeTotalDataCell(String data)
    {
        htmlBuffer.append(TD_ALIGN_RIGHT);        
        htmlBuffer.append(data);
        htmlBuffer.append(CLOSE_TD);
    }

    /**
     * An odd index selects the striped class bar and an even index the plain class ar: index 3
     * gives bar, index 4 gives ar. A negative odd index yields -1 from %, so it falls to the plain
     * class.
     */
    public void writeDataCell(String data, int index)
    {
        if(index %2 == 1)
        {
            htmlBuffer.append(TD_BLUE_ALIGN_RIGHT);        	
        }
        else
        {
            htmlBuffer.append(TD_ALIGN_RIGHT);
        }

        htmlBuffer.append(data);
        htmlBuffer.append(CLOSE_TD);
    }
    
    
    
    
    /**
     * Same striping as the two-argument form; with links enabled, createHyperLink wraps the value
     * instead of it being appended as is.
     */
    public void writeDataCell(String data, int index, int rowTreeId, int colTreeId)
    {
        if(index %2 == 1)
        {
            htmlBuffer.append(TD_BLUE_ALIGN_RIGHT);        	
        }
        else
        {
            htmlBuffer.append(TD_ALIGN_RIGHT);
        }

        if (isDrillPointLinkRequired)	{
        	createHyperLink(data, rowTreeId, colTreeId);        	
        } else	{
            htmlBuffer.append(data);
        }

        htmlBuffer.append(CLOSE_TD);
    }

    /**
     * Takes tree ids like writeDataCell but never wraps the value in a link, whatever the flag.
     */
    public void writeSumOfRestDataCell(String data, int index, int rowTreeId, int colTreeId)
    {
        if(index %2 == 1)
        {
            htmlBuffer.append(TD_BLUE_ALIGN_RIGHT);        	
        }
        else
        {
            htmlBuffer.append(TD_ALIGN_RIGHT);
        }

            htmlBuffer.append(data);
        htmlBuffer.append(CLOSE_TD);
    }
    
    
    
    /**
     * For rowTreeId 3 and colTreeId 7 this writes <a href="#" onClick="f9(3,7);"> then data then
     * </a>; the caller has already opened the td and closes it afterwards.
     */
    private void createHyperLink(String data, int rowTreeId, int colTreeId) {
    	htmlBuffer.append(HYPERLINK_PREFIX);
    	htmlBuffer.append(rowTreeId);
    	htmlBuffer.append(COMMA);
    	htmlBuffer.append(colTreeId);
    	htmlBuffer.append(HYPERLINK_MIDLE);

        htmlBuffer.append(data);
        
        htmlBuffer.append(HYPERLINK_SUFFIX);
	}

	public void writeRowColumnSpanCell(String data, int rowSpan, int colSpan)
    {
    	// This appends the following string into htmlBuffer 
    	// <td CLASS="nowrap" rowspan="[rowSpan]" colspan="[colSpan]"><![CDATA[[data]]]></td>
        htmlBuffer.append(TD_ROWSPAN);
        htmlBuffer.append(rowSpan);
        htmlBuffer.append("\"");
		htmlBuffer.append(COLSPAN);        
        htmlBuffer.append(colSpan);
        htmlBuffer.append("\"");        
        htmlBuffer.append(GT);
        htmlBuffer.append(CDATA);        
        htmlBuffer.append(data);
        htmlBuffer.append(CLOSE_CDATA);
        htmlBuffer.append(CLOSE_TD);
    }
    
    /**
     * Alignment picks the class: "right" gives war, "center_bold" gives wac_bold, any other
     * non-null text gives wac, and null gives wrap. Spans of zero or less are left out, so HTML's
     * default span of one applies. Unlike the span cells, data here is written without CDATA.
     */
    public void writeHeaderCell(String data, int rowSpan, int colSpan, String alignment)
    {
        if(alignment != null && alignment.equals("right"))
        	htmlBuffer.append(TD_ALIGN_RIGHT_WITH_BGCOLOR);
        else if(alignment != null && alignment.equals("center_bold"))
        	htmlBuffer.append(TD_ALIGN_CENTRE_BOLD_WITH_BGCOLOR);
        else if(alignment != null)
        	htmlBuffer.append(TD_ALIGN_CENTRE_WITH_BGCOLOR);
        else
        	htmlBuffer.append(TD_BGCOLOR);
            
        if(rowSpan > 0)
        {
            htmlBuffer.append(ROWSPAN);
            htmlBuffer.append(rowSpan);
            htmlBuffer.append("\"");
        }
        if(colSpan > 0)
        {
			htmlBuffer.append(COLSPAN);              
            htmlBuffer.append(colSpan);
            htmlBuffer.append("\"");
        }
        htmlBuffer.append(GT);
        htmlBuffer.append(data);
        htmlBuffer.append(CLOSE_TD);
    }

	public void writeCenterHeaderCell(String data) {
		htmlBuffer.append(TD_ALIGN_CENTER); 
		htmlBuffer.append(data);		
		htmlBuffer.append(CLOSE_TD);
		
	}
    
    public void beginRow()
    {
        htmlBuffer.append(TR);
    }
    
    public void endRow()
    {
        htmlBuffer.append(CLOSE_TR);
    }

    /**
     * Writes a cell with no content that spans colspan columns.
     */
    public void writeColumnSpacer(int colspan)
    {
        htmlBuffer.append(TD_COLSPAN);
        htmlBuffer.append(colspan);
        htmlBuffer.append("\"");
        htmlBuffer.append(GT_EMPTY_CELL);
    }

    public void endTable()
    {
        htmlBuffer.append(CLOSE_TABLE);
    }

    public void beginTable()
    {
        htmlBuffer.append(TABLE_BORDER_0);
    }
	

	/**
	 * Returns the content that writeEmptyDataCell places in each blank cell.
	 */
	public String putSpace() {
		return HTML_SPACE;
	}
	
	/**
	 * Writes noOfCell cells, using rowIndex for the stripe choice so the blanks match that row's
	 * data cells; a count of zero or less writes nothing.
	 */
	public void writeEmptyDataCell(int rowIndex, int noOfCell) {
		for(int i=0; i<noOfCell; i++)	{
			writeDataCell(putSpace(), rowIndex);			
		}		
	}
	
	/**
	 * Returns the writer's own buffer rather than a copy, so later writes show up in what the
	 * caller holds.
	 */
	public StringBuffer getHtmlBuffer() {
		return htmlBuffer;
	}
}
