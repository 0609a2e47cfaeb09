package com.dorsavik.web.table;

/**
 * View of the table.
 * The table view has a view port into the actual data model, and a header region.
 */ 
public interface WebTableView {
    /**
     * The view port is in data-model coordinates and includes the header offsets.
     */
    public WebTableRectangle getViewPort();

	/**
	 * Scrolling replaces the view port with a new rectangle rather than changing it in place.
	 */
	public void setViewPort(WebTableRectangle viewPort);
    /**
     * @return the size of the header region on the north of the actual view.   
     */
    public int getNorthHeaderSize(); 
    /**
     * @return the size of the header region on the south of the actual view.   
     */
    public int getSouthHeaderSize(); 
    /**
     * @return the size of the header region on the west of the actual view.
     */
    public int getWestHeaderSize(); 
    /**
     * @return the size of the header region on the east of the actual view.
     */
    public int getEastHeaderSize(); 


	 /**
	  * Header sizes are counts of rows or columns, and they shift the scrollbar's min and max.
	  */
	 public void setNorthHeaderSize(int size);

	 public void setSouthHeaderSize(int size);

	 public void setWestHeaderSize(int size);
	
	 public void setEastHeaderSize(int size);




    
}
