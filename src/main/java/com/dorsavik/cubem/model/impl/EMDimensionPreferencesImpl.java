/*
 * Persists one user's display settings for one dimension of a cube as a JPA entity mapped through
 * its getters, and can fill them with defaults. Each record links to an ACUser, a DimensionMeta
 * and at most one sort target, either a ColumnMeta or a MeasureMeta. It owns two ordered lists of
 * child rows, one for the columns shown in the main view and one for the popup. The
 * ColumnMeta-based setters and adders build those rows, giving each a back reference and a display
 * order. reset() needs dimensionMeta and its cube to be set before it is called.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionColor;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMDimensionAttributePreferences;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.EMDimensionSnapshotAttributePreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

/**
 * DimensionPreferencesImpl of EMDimensionPreferences
 * 
 */
@Entity
@Table(name = "obj_em_dim_prefs")
@NamedQueries(value = { @NamedQuery(name = "EMDimensionPreferences.selectAll",
        query = "from EMDimensionPreferencesImpl dp"),
        @NamedQuery(name = "EMDimensionPreferences.bySortByMeasureID",
                query = "from EMDimensionPreferencesImpl dp where dp.sortByMeasure.id = ?1"),
        @NamedQuery(name = "EMDimensionPreferences.byAcUserAndCubeMeta",
                query = "from EMDimensionPreferencesImpl dp where dp.acUser = ?1 and dp.dimensionMeta.cubeMeta = ?2"),
        @NamedQuery(name = "EMDimensionPreferences.byACUserIDAndDimensionMetaID",
                query = "from EMDimensionPreferencesImpl dp where dp.acUser.id = ?1 and dp.dimensionMeta.id = ?2") })
public class EMDimensionPreferencesImpl implements EMDimensionPreferences {

    private static final long serialVersionUID = 8965806949393849978L;

    private String id;

    private int topN;

    private int displayOrder;

    private boolean visible;

    private boolean minimized;

    private DimensionColor color;

    private int viewHeight;

    private int expandLevels;

    private int rootMember;

    // Not mapped to a column, so it is never stored and a loaded record starts with a fresh
    // FilterImpl; it is null only if a caller sets null.
    private Filter rootPreferenceFilter = new FilterImpl();

    private boolean sortDescending;

    private int maxNoOfCharacters;

    // Starts empty so that rows can be added to a record built in code before it is saved; on load
    // Hibernate supplies its own list through the private setter.
    private List<EMDimensionAttributePreferences> viewableAttributeColumnMetas = new ArrayList<EMDimensionAttributePreferences>(
            0);

    private List<EMDimensionSnapshotAttributePreferences> popupViewAttributeColumnMetas = new ArrayList<EMDimensionSnapshotAttributePreferences>(
            0);

    private DimensionMeta dimensionMeta;

    private ColumnMeta sortByColumn;

    private MeasureMeta sortByMeasure;

    private ACUser acUser;

    private boolean isNameFrozen;

    // Lazy and without cascade, so saving or deleting these preferences never saves or deletes the
    // user; the column may be null, and resetSortAndAttributeInfo passes this user to CubemUtil to
    // filter measures and attributes.
    @ManyToOne(
            cascade = {},
            fetch = FetchType.LAZY,
            targetEntity = ACUserImpl.class
    )
    @JoinColumn(
            name = "ACUSERID",
            unique = false,
            nullable = true,
            insertable = true,
            updatable = true
    )
    public ACUser getAcUser()
    {
        return this.acUser;
    }

    public void setAcUser(ACUser user)
    {
        this.acUser = user;
    }

    /**
     * Gets the id
     * 
     * @return id
     */
    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(
            name = "EM_DIM_PREFS_ID",
            unique = true,
            nullable = false,
            insertable = true,
            updatable = true,
            length = 50
    )
    public String getId() {
        // Filled with a Hibernate uuid string when the entity is first saved and null before that;
        // equals and hashCode depend on it.
        return id;
    }

    /**
     * Sets the id
     * 
     * @param id
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Gets the top n
     * 
     * @return topN
     */
    @Column(
            name = "NUM_ROWS",
            unique = false,
            nullable = false,
            insertable = true,
            updatable = true
    )
    public int getTopN() {
        return topN;
    }

    /**
     * Sets the top n
     * 
     * @param topN
     */
    public void setTopN(final int topN) {
        this.topN = topN;
    }

    /**
     * Returns the top n, capped at the maximum number of rows the user can set to view
     * 
     * @return effective top n
     */
    @Transient
    public int getEffectiveTopN()
    {
        // Caps the returned value at the application limit without changing the stored one: with a
        // limit of 100, a topN of 500 gives 100 and a topN of 30 gives 30. Values at or below the
        // limit, including zero or negatives, pass through unchanged.
        final int maxNoOfRowsTovisible = ExpenseMapAppProperties.getMaxNoOfRowsTheUserCanSetToView();
        return topN > maxNoOfRowsTovisible ? maxNoOfRowsTovisible : topN;
    }

    /**
     * Gets the order
     * 
     * @return order
     */
    @Column(
            name = "DISP_ORDER",
            unique = false,
            nullable = false,
            insertable = true,
            updatable = true
    )
    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * Sets the order
     * 
     * @param displayOrder
     */
    public void setDisplayOrder(final int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * Gets the visible
     * 
     * @return visible
     */
    @Column(
            name = "VIS",
            unique = false,
            nullable = false,
            insertable = true,
            updatable = true
    )
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets the visible
     * 
     * @param visible
     */
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    /**
     * Gets the minimized
     * 
     * @return minimized
     */
    @Column(
            name = "MIN",
            unique = false,
            nullable = false,
            insertable = true,
            updatable = true
    )
    public boolean isMinimized() {
        return minimized;
    }

    /**
     * Sets the minimized
     * 
     * @param minimized
     */
    public void setMinimized(final boolean minimized) {
        this.minimized = minimized;
    }

    /**
     * Gets the color
     * 
     * @return color
     */
    @Column(
            name = "COLOR",
            unique = false,
            nullable = true,
            insertable = true,
            updatable = true,
            length = 50
    )
    @Enumerated(EnumType.STRING)
    public DimensionColor getColor() {
        return color;
    }

    /**
     * Sets the color
     * 
     * @param color
     */
    public void setColor(final DimensionColor color) {
        this.color = color;
    }

    /**
     * Gets the view height
     * 
     * @return viewHeight
     */
    @Column(
            name = "WINDOW_HEIGHT",
            unique = false,
            nullable = false,
            insertable = true,
            updatable = true
    )
    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Sets the view height
     * 
     * @param viewHeight
     */
    public void setViewHeight(final int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * Gets the expand levels
     * 
     * @return expandLevels
     */
    @Column(
            name = "EXP_LEVELS",
            unique = false,
            nullable = false,
            insertable = true,
            updatable = true
    )
    public int getExpandLevels() {
        return expandLevels;
    }

    /**
     * Sets the expand levels
     * 
     * @param expandLevels
     */
    public void setExpandLevels(final int expandLevels) {
        this.expandLevels = expandLevels;
    }

    /**
     * Gets the dimensionMeta
     * 
     * @return dimension
     */
    @ManyToOne(
            fetch = FetchType.LAZY,
            targetEntity = DimensionMetaImpl.class
    )
    @JoinColumn(
            name = "DIM_META_ID",
            unique = false,
            nullable = true,
            insertable = true,
            updatable = true
    )
    public DimensionMeta getDimensionMeta() {
        return dimensionMeta;
    }

    /**
     * Sets the dimension
     * 
     * @param dimensionMeta
     */
    public void setDimensionMeta(final DimensionMeta dimensionMeta) {
        this.dimensionMeta = dimensionMeta;
    }

    /**
     * Gets the rootMember
     * 
     * @return rootMember
     */
    @Column(
            name = "ROOT_MEMBER",
            unique = false,
            nullable = false,
            insertable = true,
            updatable = true
    )
    public int getRootMember() {
        return rootMember;
    }

    /**
     * Sets the rootMember
     * 
     * @param rootMember
     */
    public void setRootMember(final int rootMember) {
        this.rootMember = rootMember;
    }

    /**
     * Gets the rootPreferenceFilter
     * 
     * @return rootPreferenceFilter
     */
    @Transient
    public Filter getRootPreferenceFilter() {
        return rootPreferenceFilter;
    }

    /**
     * Sets the rootPreferenceFilter
     * 
     * @param rootPreferenceFilter
     */
    public void setRootPreferenceFilter(final Filter rootPreferenceFilter) {
        this.rootPreferenceFilter = rootPreferenceFilter;
    }

    /**
     * Get the SortByColumn's ID alone
     * 
     * @return Column ID of the Column to sort by
     */
    @Transient
    public String getSortByColumnID() {
        // Gives null when no column is the sort target, which after reset means a measure is the
        // target instead.
        return this.sortByColumn == null ? null : this.sortByColumn.getId();
    }

    /**
     * Gets the sortBy
     * 
     * @return column
     */
    @ManyToOne(
            fetch = FetchType.LAZY,
            targetEntity = ColumnMetaImpl.class
    )
    @JoinColumn(
            name = "SORTBY_COLUMNID"
    )
    public ColumnMeta getSortByColumn() {
        return sortByColumn;
    }

    /**
     * Sets the sortBy
     * 
     * @param sortByColumn
     */
    public void setSortByColumn(final ColumnMeta sortByColumn) {
        this.sortByColumn = sortByColumn;
    }

    /**
     * Get the SortByMeasure's ID alone
     * 
     * @return Measure ID of the Measure to sort by
     */
    @Transient
    public String getSortByMeasureID() {
        // Same shortcut as getSortByColumnID: null when sorting by a column or when no target is
        // chosen.
        return this.sortByMeasure == null ? null : this.sortByMeasure.getId();
    }

    /**
     * Gets the sortBy
     * 
     * @return measure
     */
    @ManyToOne(
            fetch = FetchType.EAGER,
            targetEntity = MeasureMetaImpl.class
    )
    @JoinColumn(
            name = "SORTBY_MEASUREID"
    )
    public MeasureMeta getSortByMeasure() {
        // This reference is fetched eagerly, unlike the user, the dimension and the sort column,
        // so it is available as soon as the preferences are loaded; the bySortByMeasureID named
        // query finds every record sorting by a given measure.
        return this.sortByMeasure;
    }

    /**
     * Sets the sortBy
     * 
     * @param sortByMeasure
     */
    public void setSortByMeasure(final MeasureMeta sortByMeasure) {
        this.sortByMeasure = sortByMeasure;
    }

    /**
     * Gets the sortDescending
     * 
     * @return sortDescending
     */
    @Column(
            name = "SORTBY_ORDER",
            unique = false,
            nullable = false,
            insertable = true,
            updatable = true
    )
    public boolean isSortDescending() {
        return sortDescending;
    }

    /**
     * Sets the sortDescending
     * 
     * @param sortDescending
     */
    public void setSortDescending(final boolean sortDescending) {
        this.sortDescending = sortDescending;
    }

    /**
     * Gets the maxNoOfCharacters
     * 
     * @return maxNoOfCharacters
     */
    @Column(
            name = "MAX_CHARACTERS",
            unique = false,
            nullable = false,
            insertable = true,
            updatable = true
    )
    public int getMaxNoOfCharacters() {
        return maxNoOfCharacters;
    }

    /**
     * Sets the maxNoOfCharacters
     * 
     * @param maxNoOfCharacters
     */
    public void setMaxNoOfCharacters(final int maxNoOfCharacters) {
        this.maxNoOfCharacters = maxNoOfCharacters;
    }

    /**
     * Gets the viewableAttributeColumnMetas
     * 
     * @return viewableAttributeColumnMetas
     */
    @OneToMany(
            cascade = CascadeType.ALL,
            mappedBy = "emDimensionPreferences",
            targetEntity = EMDimensionAttributePreferencesImpl.class
    )
    @Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @OrderBy("displayOrder")
    public List<EMDimensionAttributePreferences> getViewableAttributeColumnMetas() {
        // Hibernate loads these rows sorted by displayOrder, and with CascadeType.ALL plus
        // delete-orphan, rows added here are saved with the parent and rows removed from the list
        // are deleted.
        return viewableAttributeColumnMetas;
    }

    /**
     * Sets the viewableAttributeColumnMetas
     * 
     * @param viewableAttributeColumnMetas
     * 
     */
    private void setViewableAttributeColumnMetas(final List<EMDimensionAttributePreferences> viewableAttributeColumnMetas) {
        // Private because only Hibernate, through property access, replaces the list; the rest of
        // the code changes its contents instead.
        this.viewableAttributeColumnMetas = viewableAttributeColumnMetas;
    }

    // Returns a new list of the rows' columns in display order, so editing the returned list does
    // not change these preferences.
    @Transient
    public List<ColumnMeta> getViewableAttributes() {
        final List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
        for (final EMDimensionAttributePreferences dap : getViewableAttributeColumnMetas())
        {
            columns.add(dap.getColumnMeta());
        }
        return columns;
    }

    // Replaces the viewable rows with one new row per column, numbered from 0 in list order:
    // columns A, B, C get orders 0, 1, 2, and an empty list leaves no rows. A null list throws
    // NullPointerException after the old rows have already been cleared.
    public void setViewableAttributes(final List<ColumnMeta> columns)
    {
        // Clears in place rather than assigning a new list, so Hibernate keeps tracking the same
        // collection and deletes the dropped rows as orphans.
        viewableAttributeColumnMetas.clear();
        int index = 0;
        for (final ColumnMeta col : columns)
        {
            final EMDimensionAttributePreferences dap = new EMDimensionAttributePreferencesImpl();
            dap.setColumnMeta(col);
            // The child owns the relation through mappedBy, so this back reference is what writes
            // the foreign key; without it the row would be saved unlinked.
            dap.setEmDimensionPreferences(this);
            dap.setDisplayOrder(index++);
            viewableAttributeColumnMetas.add(dap);
        }
    }

    public void addViewableAttribute(final ColumnMeta col) {
        final EMDimensionAttributePreferences dap = new EMDimensionAttributePreferencesImpl();
        dap.setColumnMeta(col);
        dap.setEmDimensionPreferences(this);
        // Uses the current size as the order, so with rows at 0 and 1 the new column gets 2 and
        // sorts last; the sequence stays gapless only while the existing orders already run from
        // 0.
        dap.setDisplayOrder(viewableAttributeColumnMetas.size());
        viewableAttributeColumnMetas.add(dap);
    }

    // Same cascade, orphan removal and ordering as the viewable list, but these rows are
    // EMDimensionSnapshotAttributePreferencesImpl entities stored in their own table.
    @OneToMany(
            cascade = CascadeType.ALL,
            mappedBy = "emDimensionPreferences",
            targetEntity = EMDimensionSnapshotAttributePreferencesImpl.class
    )
    @Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @OrderBy("displayOrder")
    public List<EMDimensionSnapshotAttributePreferences> getPopupViewAttributeColumnMetas() {
        return popupViewAttributeColumnMetas;
    }

    private void setPopupViewAttributeColumnMetas(final List<EMDimensionSnapshotAttributePreferences> popupViewAttributeColumnMetas) {
        this.popupViewAttributeColumnMetas = popupViewAttributeColumnMetas;
    }

    // Builds a fresh list of the popup rows' columns in display order, as getViewableAttributes
    // does for the main view.
    @Transient
    public List<ColumnMeta> getPopupAttributes() {
        final List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
        for (final EMDimensionSnapshotAttributePreferences dap : getPopupViewAttributeColumnMetas())
        {
            columns.add(dap.getColumnMeta());
        }
        return columns;
    }

    // Rebuilds the popup rows the same way setViewableAttributes does: the list is cleared in
    // place, each row gets its back reference, and orders run from 0 to n-1.
    public void setPopupAttributes(final List<ColumnMeta> columns)
    {
        popupViewAttributeColumnMetas.clear();
        int index = 0;
        for (final ColumnMeta col : columns)
        {
            final EMDimensionSnapshotAttributePreferences dap = new EMDimensionSnapshotAttributePreferencesImpl();
            dap.setColumnMeta(col);
            dap.setEmDimensionPreferences(this);
            dap.setDisplayOrder(index++);
            popupViewAttributeColumnMetas.add(dap);
        }
    }

    public void addPopupAttribute(final ColumnMeta col) {
        final EMDimensionSnapshotAttributePreferences dap = new EMDimensionSnapshotAttributePreferencesImpl();
        dap.setColumnMeta(col);
        dap.setEmDimensionPreferences(this);
        // Appends after the current last row, so the order equals the number of rows already
        // present.
        dap.setDisplayOrder(popupViewAttributeColumnMetas.size());
        popupViewAttributeColumnMetas.add(dap);
    }

    /**
     * Method Declared for implementing Hibernate DAO objects The generates a
     * hash code based on - getID (if possible)
     */
    @Override
    public final int hashCode() {
        // Depends on the id alone: an unsaved record hashes to 31 * 1 + 0 = 31, and the value
        // changes once the id is generated, so a record should not sit in a hash-based collection
        // across its first save.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    /**
     * Method Declared for implementing Hibernate DAO objects Checks the
     * equality based on - getId (if possible)
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Checks against the interface rather than the concrete class, so a Hibernate proxy of the
        // same record can still compare equal.
        if (!(obj instanceof EMDimensionPreferences))
        {
            return false;
        }
        EMDimensionPreferences other = (EMDimensionPreferences) obj;
        // A record without an id is equal only to itself, through the identity check above, even
        // when every other field matches.
        if (getId() == null || other.getId() == null)
        {
            return false;
        }
        return getId().equals(other.getId());
    }

    public void reset() {
        // Throws NullPointerException if dimensionMeta or its cube is unset, so reset must run
        // after setDimensionMeta.
        final CubeMeta cube = dimensionMeta.getCubeMeta();
        int dimIndex = 0;
        // Finds the dimension's position in the cube's list; if the dimension is not in the list,
        // dimIndex ends up equal to the list size.
        for (DimensionMeta dm : cube.getDimensionMetas())
        {
            if (dm.equals(dimensionMeta))
            {
                break;
            }
            dimIndex++;
        }
        // Colors cycle through the enum: with five constants, position 7 gives index 2, the third
        // color.
        final int colorIndex = dimIndex % DimensionColor.values().length;
        setColor(DimensionColor.values()[colorIndex]);

        // The display order uses the same position, so a reset dimension goes back to its place in
        // the cube.
        setDisplayOrder(dimIndex);

        // Commodity, matched ignoring case, and target-mapping dimensions open one level deep, but
        // only when they have more than one level; every other dimension starts collapsed at 0.
        if (dimensionMeta.getName().equalsIgnoreCase("Commodity") || dimensionMeta.isTargetMappingDimension())
        {
            if (dimensionMeta.getLevels() > 1)
            {
                setExpandLevels(1);
            }
            else
            {
                setExpandLevels(0);
            }
        }
        else
        {
            setExpandLevels(0);
        }

        // Runs before the remaining defaults, so if it throws, color, order and expand levels have
        // already changed while topN and the fields below keep their old values.
        resetSortAndAttributeInfo();

        // Stored as 30; getEffectiveTopN may still lower it to the application limit.
        setTopN(30);
        setViewHeight(8);
        setVisible(true);
        setNameFrozen(true);
        setMinimized(false);

        setRootMember(0);

        setMaxNoOfCharacters(20);

    }

    private void resetSortAndAttributeInfo()
    {
        // Only the measures CubemUtil returns for this user are considered for the fallback sort.
        final List<MeasureMeta> measures = CubemUtil.getMeasureMetas(dimensionMeta, acUser);

        // Both targets are cleared first so that exactly one of them is set when the method
        // returns normally.
        setSortByColumn(null);
        setSortByMeasure(null);

        /**
         * Default Sort By will be SORT_BY column. Default attribute to show
         * will be Full Name
         */
        ColumnMeta detailColMeta = null;
        final List<ColumnMeta> dimensionAttributes = CubemUtil.getViewableAttributes(acUser, dimensionMeta
                .getAdditionalColumns());
        // The first attribute the user may view whose name is SORT_BY, ignoring case, becomes the
        // sort column.
        for (ColumnMeta column : dimensionAttributes)
        {
            if (column.getName().equalsIgnoreCase("SORT_BY"))
            {
                detailColMeta = column;
                break;
            }
        }
        if (detailColMeta == null)
        {
            MeasureMeta measureMeta = null;
            // Without such a column, the first non-calculated measure in the returned order is
            // used and sorted descending; calculated measures are skipped.
            for (final MeasureMeta temp : measures)
            {
                if (!temp.isCalculatedMeasure())
                {
                    measureMeta = temp;
                    break;
                }
            }
            if (measureMeta == null)
            {
                // Reached only when there is no SORT_BY column and every available measure is
                // calculated or there are none; at that point both sort targets are null.
                throw new RuntimeException("Dimension has no measures assigned to it");
            }
            setSortByMeasure(measureMeta);
            setSortDescending(true);
        }
        else
        {
            // A SORT_BY column sorts ascending.
            setSortByColumn(detailColMeta);
            setSortDescending(false);
        }

        // Both child lists are emptied: the popup list stays empty, and the viewable list is
        // refilled with the single FULL_NM column at order 0.
        getViewableAttributeColumnMetas().clear();
        getPopupViewAttributeColumnMetas().clear();

        final List<ColumnMeta> selected = new ArrayList<ColumnMeta>();

        selected.add(dimensionMeta.getColumnByName("FULL_NM"));
        setViewableAttributes(selected);
    }

    public void setNameFrozen(boolean isNameFrozen) {
        this.isNameFrozen = isNameFrozen;
    }

    @Column(
        name = "NAME_FROZEN",
        unique = false,
        nullable = false,
        insertable = true,
        updatable = true)
    public boolean isNameFrozen() {
        // Mapped to NAME_FROZEN; reset always sets it to true.
        return isNameFrozen;
    }

}
