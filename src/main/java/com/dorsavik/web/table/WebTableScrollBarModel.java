package com.dorsavik.web.table;

/**
 * An implementation of the web scrollbar model to scroll a web table.
 */ 
public class WebTableScrollBarModel extends AbstractWebScrollBarModel implements WebScrollBarModel {
	// if scroll bar is for rows
	public static final int SCROLL_ROWS=1;
	// if scroll bar is for columns
	public static final int SCROLL_COLUMNS=2;

	private WebTableDataModel ivDataModel;
	private WebTableView ivView;
	/**
	 * The mode must be SCROLL_ROWS or SCROLL_COLUMNS; any other value makes every accessor throw.
	 */
	private int ivScrollMode=0;


	/**
	 * Constructor for TableScrollBarModel.
	 */
	public WebTableScrollBarModel(WebTableDataModel dataModel, WebTableView view, int scrollMode) {
		super();
		ivDataModel = dataModel;
		ivView = view;
		ivScrollMode = scrollMode;
	}

	/**
	 * @see WebScrollBarModel#getMin()
	 */
	public int getMin() {
		int min=0;
		if (ivScrollMode == SCROLL_ROWS)
		{
			// Scrolling starts after the north headers. With two header rows, the first scrollable
			// row is 2.
			min = ivView.getNorthHeaderSize();
		} else if (ivScrollMode == SCROLL_COLUMNS ) {
			min= ivView.getWestHeaderSize();
		} else {
		 throw new RuntimeException("Scroll mode not valid:"+ivScrollMode);	
		}
		return min;
	}

	/**
	 * @see WebScrollBarModel#getMax()
	 */
	public int getMax() {
		if (ivScrollMode == SCROLL_ROWS)
		{
			// South headers are excluded. With 100 rows and 1 footer row, the max is 99.
			return ivDataModel.getDataRowCount()-ivView.getSouthHeaderSize();
		} else if (ivScrollMode == SCROLL_COLUMNS ) {
			return ivDataModel.getDataColumnCount()-ivView.getEastHeaderSize();
		} else {
		 throw new RuntimeException("Scroll mode not valid:"+ivScrollMode);	
		}	
	}

	/**
	 * @see WebScrollBarModel#getPageSize()
	 */
	public int getPageSize() {
		int pageSize=0;
		if (ivScrollMode == SCROLL_ROWS)
		{
			pageSize = ivView.getViewPort().getHeight();
		} else if (ivScrollMode == SCROLL_COLUMNS ) {
			pageSize= ivView.getViewPort().getWidth();
		} else {
		 throw new RuntimeException("Scroll mode not valid:"+ivScrollMode);	
		}
		return pageSize;
	}

	/**
	 * @see WebScrollBarModel#getValue()
	 */
	public int getValue() {
		if (ivScrollMode == SCROLL_ROWS) {
			return ivView.getViewPort().getRow();
		} else if (ivScrollMode == SCROLL_COLUMNS ) {
			return ivView.getViewPort().getColumn();
		} else {
			throw new RuntimeException("Scroll mode not valid:"+ivScrollMode);	
		}
	}

	/**
	 * @see WebScrollBarModel#setValue(int)
	 */
	public void setValue(int val) {
		//get the view
		WebTableRectangle org = ivView.getViewPort();

		//translate the position to an absolute location.
		if (ivScrollMode == SCROLL_ROWS) {
			// The value is clamped so the view port never runs past the data. With 100 rows and
			// height 10, any value above 90 becomes 90. Values below getMin are raised to it, and
			// the clamp honours the south header size used by getMax.
			int rowval = Math.max(getMin(), Math.min(val,
								getMax()-org.getHeight()));
			System.out.println("RowValNew:"+rowval); 
			// A new rectangle replaces the old one; only the scrolled coordinate changes.
			ivView.setViewPort(
			new DefaultWebTableRectangle(org.getColumn(), rowval,org.getWidth(),org.getHeight()));
		} else if (ivScrollMode == SCROLL_COLUMNS ) {
			int colval = Math.max(getMin(), Math.min(val,
								getMax() - org.getWidth()));
			 System.out.println("ColValNew:"+colval);
			ivView.setViewPort(
			new DefaultWebTableRectangle(colval, org.getRow(),
			org.getWidth(),org.getHeight()));
		} else {
		 throw new RuntimeException("Scroll mode not valid:"+ivScrollMode);	
		}
	}
	

}
