/*
 * Saved settings for one dimension window, owned by an ACUser: top-N, display order, visibility,
 * minimised state, color, view height, expansion levels, root member and root filter. It also
 * holds the sort choice, character limit, name freeze flag and two attribute lists. The viewable
 * and popup attributes are each exposed two ways: as entries that carry a display order and as
 * plain ColumnMeta lists.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.acl.model.ACUser;

import java.io.Serializable;
import java.util.List;

/**
 *
 * EMDimensionPreferences define saved settings for a dimension
 *
 */
public interface EMDimensionPreferences extends Serializable {
    public ACUser getAcUser();

    public void setAcUser(ACUser acUser);

    public String getId();

    public void setId(String id);

    public int getTopN();

    public void setTopN(int topN);

    /**
     * getEffectiveTopN has no setter and is distinct from getTopN and setTopN.
     */
    public int getEffectiveTopN();

    public int getDisplayOrder();

    public void setDisplayOrder(int displayOrder);

    public boolean isVisible();

    public void setVisible(boolean visible);

    public boolean isMinimized();

    public void setMinimized(boolean minimized);

    public DimensionColor getColor();

    public void setColor(DimensionColor color);

    public int getViewHeight();

    public void setViewHeight(int viewHeight);

    public int getExpandLevels();

    public void setExpandLevels(int expandLevels);

    public DimensionMeta getDimensionMeta();

    public void setDimensionMeta(DimensionMeta dimensionMeta);

    public int getRootMember();

    public void setRootMember(int rootMember);

    public Filter getRootPreferenceFilter();

    public void setRootPreferenceFilter(Filter rootPreferenceFilter);

    /**
     * Sorting exposes both an ID string and an object getter for the column and for the measure,
     * but the setters take only the objects.
     */
    public String getSortByColumnID();

    public ColumnMeta getSortByColumn();

    public void setSortByColumn(ColumnMeta sortByColumn);

    public String getSortByMeasureID();

    public MeasureMeta getSortByMeasure();

    public void setSortByMeasure(MeasureMeta sortByMeasure);

    public boolean isSortDescending();

    public void setSortDescending(boolean sortDescending);

    /**
     * Viewable attributes can be written either through setViewableAttributes or through
     * addViewableAttribute; the popup attributes follow the same pattern.
     */
    public List<EMDimensionAttributePreferences> getViewableAttributeColumnMetas();

    public List<ColumnMeta> getViewableAttributes();

    public void setViewableAttributes(List<ColumnMeta> viewableAttributes);

    public List<EMDimensionSnapshotAttributePreferences> getPopupViewAttributeColumnMetas();

    public List<ColumnMeta> getPopupAttributes();

    public void setPopupAttributes(List<ColumnMeta> popupAttributes);

    public void reset();

    public int getMaxNoOfCharacters();

    public void setMaxNoOfCharacters(int noOfCharacters);

    public void addViewableAttribute(ColumnMeta attribute);

    public void addPopupAttribute(ColumnMeta attribute);

    public void setNameFrozen(boolean frozen);

    public boolean isNameFrozen();
}
