/*
 * A serializable bean with two ways in. The no-argument constructor is used for form binding. The
 * copying constructor starts a row from the stored EMDimensionPreferences. Two conversions happen
 * in the copy: the color enum becomes its name, and the two possible sort targets are folded into
 * one string. The accessors only read and write the fields.
 */
package com.melnenix.viewer.preferences.valueobjects;

import com.dorsavik.cubem.model.EMDimensionPreferences;

import java.io.Serializable;

/**
 * The submitted values of one dimension's preferences (one row of the dimension preferences page):
 * the color by DimensionColor name and the sort target by measure or column id.
 */
public class EMDimensionPreferencesVO implements Serializable {

    /**
     * Fixed at 1 for serialization.
     */
    private static final long serialVersionUID = 1L;

    private int topN;
    private int displayOrder;
    private boolean visible;
    private boolean nameFrozen;
    private boolean minimized;
    /**
     * Holds the enum constant's name, or null when no color is stored.
     */
    private String color;
    private int viewHeight;
    private int expandLevels;
    /**
     * Holds either a measure id or a column id; the bean does not record which kind it is.
     */
    private String sortByValue;
    private boolean sortDescending;
    private int maxNoOfCharacters;

    /**
     * Every field starts at its default: 0, false or null.
     */
    public EMDimensionPreferencesVO() {
        super();
    }

    /**
     * A row holding the stored values of a dimension's preferences; the check boxes (visible,
     * nameFrozen, minimized) start unchecked, as a submitted page sends only the checked ones.
     *
     * @param preferences the stored preferences
     */
    public EMDimensionPreferencesVO(EMDimensionPreferences preferences) {
        this.topN = preferences.getTopN();
        this.displayOrder = preferences.getDisplayOrder();
        // The null check avoids calling name() on a missing color.
        this.color = (preferences.getColor() == null) ? null : preferences.getColor().name();
        this.viewHeight = preferences.getViewHeight();
        this.expandLevels = preferences.getExpandLevels();
        // The measure id wins when set. Measure "m1" with column "c1" gives "m1". A null measure
        // with column "c1" gives "c1". Both null gives null.
        this.sortByValue = (preferences.getSortByMeasureID() != null) ? preferences.getSortByMeasureID() : preferences.getSortByColumnID();
        this.sortDescending = preferences.isSortDescending();
        // Copied as stored; no limit is applied here.
        this.maxNoOfCharacters = preferences.getMaxNoOfCharacters();
    }

    public int getTopN() {
        return topN;
    }

    public void setTopN(int topN) {
        this.topN = topN;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isNameFrozen() {
        return nameFrozen;
    }

    public void setNameFrozen(boolean nameFrozen) {
        this.nameFrozen = nameFrozen;
    }

    public boolean isMinimized() {
        return minimized;
    }

    public void setMinimized(boolean minimized) {
        this.minimized = minimized;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public int getExpandLevels() {
        return expandLevels;
    }

    public void setExpandLevels(int expandLevels) {
        this.expandLevels = expandLevels;
    }

    public String getSortByValue() {
        return sortByValue;
    }

    public void setSortByValue(String sortByValue) {
        this.sortByValue = sortByValue;
    }

    public boolean isSortDescending() {
        return sortDescending;
    }

    public void setSortDescending(boolean sortDescending) {
        this.sortDescending = sortDescending;
    }

    public int getMaxNoOfCharacters() {
        return maxNoOfCharacters;
    }

    public void setMaxNoOfCharacters(int maxNoOfCharacters) {
        this.maxNoOfCharacters = maxNoOfCharacters;
    }
}
