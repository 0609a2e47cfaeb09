package com.dorsavik.web.table;

/**
 * Holds the viewport together with the header sizes on each of the four sides. All header sizes
 * start at zero.
 */
public class DefaultWebTableView implements WebTableView {

	private WebTableRectangle ivViewPort;

	private int ivNorth;
	private int ivSouth;

	private int ivEast;
	private int ivWest;

	public DefaultWebTableView(WebTableRectangle viewPort) {
		ivViewPort = viewPort;
	}

	/**
	 * This method returns the viewPort component
	 */
	public WebTableRectangle getViewPort() {
		return ivViewPort;
	}

	/**
	 * This method allows the caller to change the viewPort component
	 * @param val  The new viewPort
	 */
	public void setViewPort(WebTableRectangle val) {
		ivViewPort = val;
	}


	public int getNorthHeaderSize() {
		return ivNorth;
	}

	public int getSouthHeaderSize() {
		return ivSouth;
	}

	public int getWestHeaderSize() {
		return ivWest;
	}

	public int getEastHeaderSize() {
		return ivEast;
	}

	public void setNorthHeaderSize(int val) {
		ivNorth = val;
	}

	public void setSouthHeaderSize(int val) {
		ivSouth = val;
	}

	public void setWestHeaderSize(int val) {
		ivWest = val;
	}

	public void setEastHeaderSize(int val) {
		ivEast = val;
	}

}
