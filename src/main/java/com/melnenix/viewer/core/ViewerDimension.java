/*
 * Mutable per-dimension display settings for the viewer. The id and display name are fixed at
 * construction. Visibility, minimized and row-snapshot flags, color, display order, view height,
 * character limit and description are set afterwards, and a list of property headings grows
 * through addProperty. The setters hold no checks; unset ints stay 0, booleans false and strings
 * null. DimensionViewCacheKeyGenerator reads color, row snapshot, minimized state and view height
 * from an instance to build its cache key.
 */
package com.melnenix.viewer.core;

import java.util.ArrayList;
import java.util.List;

public class ViewerDimension {
    private String id;
    private String displayName;
    private boolean visible;
    private boolean isMinimized;
    private boolean rowSnapshotEnabled;
    
    /**
     * Appended to in call order; duplicates are kept.
     */
    private List<PropertyHeading> propertyHeadings;
    
    private String colorEncoding;
    private int displayOrder;
    private int viewHeight;
    private int maxNoOfCharacters;
    private String description;
    
    public ViewerDimension(String dimensionId, String dimensionDisplayName) {
        this.id = dimensionId;
        displayName = dimensionDisplayName;
        // The list starts empty, so addProperty and getPropertyHeadings work without a null check.
        propertyHeadings = new ArrayList<PropertyHeading>();
    }
    
    public String getId() {
        return id;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    
    public boolean isVisible() {
        return this.visible;
    }
    
    public void setVisible(boolean value) {
        this.visible = value;
    }
    
    public void addProperty(PropertyHeading prop) {
        this.propertyHeadings.add(prop);
    }
    
    /**
     * Builds a new array on each call, in the order headings were added. Changing the array leaves
     * the list unchanged, though the PropertyHeading objects themselves are shared.
     */
    public PropertyHeading[] getPropertyHeadings() {
        return this.propertyHeadings.toArray(new PropertyHeading[this.propertyHeadings.size()]);
    }

	/**
	 * @return the colorEncoding
	 */
	public String getColorEncoding() {
		return colorEncoding;
	}

	/**
	 * @param colorEncoding the colorEncoding to set
	 */
	public void setColorEncoding(String colorEncoding) {
		this.colorEncoding = colorEncoding;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	/**
	 * The value is stored as given, with no check for range or for duplicates across dimensions.
	 */
	public void setDisplayOrder(int sortOrder) {
		this.displayOrder = sortOrder;
	}

	public boolean isRowSnapshotEnabled() {
		return rowSnapshotEnabled;
	}

	public void setRowSnapshotEnabled(boolean rowSnapshotEnabled) {
		this.rowSnapshotEnabled = rowSnapshotEnabled;
	}

	public boolean isMinimized() {
		return isMinimized;
	}

	public void setMinimized(boolean isMinimized) {
		this.isMinimized = isMinimized;
	}
	public int getViewHeight() {
		return viewHeight;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}
	
	public int getMaxNoOfCharacters() {
		return maxNoOfCharacters;
	}

	public void setMaxNoOfCharacters(int maxNoOfCharacters) {
		this.maxNoOfCharacters = maxNoOfCharacters;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
