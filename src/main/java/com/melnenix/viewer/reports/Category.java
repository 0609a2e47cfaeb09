package com.melnenix.viewer.reports;

/**
 * A Top Reports category as read by TopReportsDao: its id, name, base display name and the
 * display name stored for the user's locale (empty when none is stored, in which case the label
 * comes from the message bundle).
 */
public class Category {

	private int categoryId;

	private String name;

	private String displayName;

	private String localeDisplayName;

	public int getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLocaleDisplayName() {
		return this.localeDisplayName;
	}

	public void setLocaleDisplayName(String localeDisplayName) {
		this.localeDisplayName = localeDisplayName;
	}

	/**
	 * Message bundle key of the category's label, built from the display name the same way as in
	 * TopnReportsLogic: "Spend Trends" gives "ui.label.spend.trends".
	 */
	public String getCategoryLabelResourceKey() {
		// Only plain spaces are replaced, each by one dot, so "Top  Ten" gives
		// "ui.label.top..ten". A null display name throws NullPointerException.
		return "ui.label." + this.displayName.toLowerCase().replaceAll(" ", ".");
	}
}
