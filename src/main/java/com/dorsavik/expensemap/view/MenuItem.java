/*
 * Holds a menu entry's id and text plus a URL that stays "#" until setUrl replaces it.
 */
package com.dorsavik.expensemap.view;

class MenuItem {
	private String id;
	private String text;
	private String url = "#";

	public MenuItem(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getText() {
		return text;
	}
}
