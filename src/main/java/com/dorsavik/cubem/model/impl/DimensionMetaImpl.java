/*
 * Maps one dimension of a cube's metadata to the dimension_meta table through JPA and Hibernate
 * annotations placed on the getters, so the persistence provider reads and writes state through
 * these accessors. Scalar properties hold display and behaviour flags. The child collections
 * (preferences, window states, columns, filter members, summary items and feedback) are inverse
 * sides keyed by each child's dimensionMeta, while the link to measures is owned here through a
 * join table. Whether this is a time, supplier or category dimension is derived from
 * integrationType, and identity rests on the generated string id.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.acl.model.impl.AbstractSecuredObjectImpl;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubeSummaryItem;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMWindowState;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.IntegrationType;
import com.dorsavik.cubem.model.MeasureMeta;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "dimension_meta")
@NamedQueries({
	// Parameters are positional, and in byDimensionNameAndCubeMetaID the dimension name comes
	// first and the cube meta ID second.
	@NamedQuery(name="DimensionMeta.selectAll"
		   , query="from DimensionMetaImpl d "),
	@NamedQuery(name="DimensionMeta.byACObjectID"
	, query="from DimensionMetaImpl d where d.securityObject.id = ? "),
	@NamedQuery(name="DimensionMeta.byCubeMetaID"
			   , query="from DimensionMetaImpl d where d.cubeMeta.id = ? "),
	@NamedQuery(name="DimensionMeta.byDimensionNameAndCubeMetaID"
			, query="from DimensionMetaImpl d where d.name= ? and d.cubeMeta.id = ? ")
 })

public class DimensionMetaImpl extends AbstractSecuredObjectImpl implements DimensionMeta {
	
	private static final long serialVersionUID = 636637489052533052L;
	private String id;
	private String name;
	private String displayName;
	private String sPName;
	private int levels;
	private String description;    
	private String mappingDimensionID;
	private boolean mappingDimension;
	private int mappingModelPrecedence;
	private boolean mappingRuleDimension;
	private boolean targetMappingDimension;
	private boolean searchOnly;
	private boolean visibleInEM; 
	private boolean generated; 
	private boolean specialSort;
	private boolean emDetailName;
	private boolean emDetailLegacyID;
	private boolean editable; 
	private Long memberCount;
	private boolean allowHierarchyEditingFeedback;
	private boolean allowMappingFeedback;
	private boolean allowAdditionalFeedback;
	private boolean allowNewOnFeedback;
	private boolean allowLeafNodeRenaming;
	private boolean allowLeafNodeAsParent;
	private String measureToIdentifyLeaf;
	private boolean allowNewShortcut; 
	// The collections start empty so that addMeasure and getColumnByName work on a new instance;
	// on load the provider replaces them through the setters.
	private Set<EMDimensionPreferences> eMDimensionPreferences = new LinkedHashSet<EMDimensionPreferences>(0);
	private List<EMWindowState> eMWindowStates = new ArrayList<EMWindowState>(0);
	private Set<ColumnMeta> additionalColumns = new LinkedHashSet<ColumnMeta>(0);
	private List<FilterMember> filterMembers = new ArrayList<FilterMember>(0);
	private List<CubeSummaryItem> cubeSummaryItems = new ArrayList<CubeSummaryItem>(0);
	private Set<MeasureMeta> measureMetas = new LinkedHashSet<MeasureMeta>(0);
	private List<EMFeedback> emFeedbacks = new ArrayList<EMFeedback>(0);
	private CubeMeta cubeMeta;
	private boolean timeDimension;
	
	// Until this is set, isTimeDimension, isSupplierDimension and isCategoryDimension throw
	// NullPointerException, and the column mapping does not accept null.
	private IntegrationType integrationType;

	/**
	 * Default constructor
	 */
	public DimensionMetaImpl() {
	    super();
	}
	
	// The uuid generator fills the id only when the entity is saved, so a new instance has a null
	// id, which affects equals and hashCode below.
	@Id
	@GenericGenerator(name = "system-uuid", strategy = "uuid")			
	@GeneratedValue(generator="system-uuid")
	@Column(name="DIMENSION_META_ID", unique=true, nullable=false, insertable=true, updatable=false, length=50)
	public String getId() {
		return this.id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	@Column(name="NAME")
	public String getName() {
		return name;
	}
	
	// Also renames the inherited security object so its name matches, and throws
	// NullPointerException if that object is null.
	public void setName(String name) {
		this.name = name;
		securityObject.setName(name);
	}
	
	@Column(name="DISPLAY_NAME", unique=false, nullable=true, insertable=true, updatable=true)
	public String getDisplayName() {
	    return this.displayName;
	}
	public void setDisplayName(String val) {
	    this.displayName = val;
	}
	
	@Column(name="SP_NAME", unique=false, nullable=true, insertable=true, updatable=true)
	public String getSPName() {
	    return this.sPName;
	}
	
	public void setSPName(String val) {
	    this.sPName = val;
	}
	
	@Column(name="LEVELS", unique=false, nullable=false, insertable=true, updatable=true)	
	public int getLevels() {
	    return this.levels;
	}
	public void setLevels(int val) {
	    levels = val;
	}
	
	
	@Column(name="DESCRIPTION", unique=false, nullable=true, insertable=true, updatable=true)
	public String getDescription() {
	    return this.description;
	}
	
	public void setDescription(String val) {
	    this.description = val;
	}
	
	// Stored in the DIMENSION_ID column, which is limited to 3 characters.
	@Column(name="DIMENSION_ID", unique=false, nullable=true, insertable=true, updatable=true, length=3)
	public String getMappingDimensionID() {
	    return this.mappingDimensionID;
	}
	
	public void setMappingDimensionID(String val) {
	    this.mappingDimensionID = val;
	}
	
	@Column(name="MAPPING_DIMENSION", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isMappingDimension() {
	    return this.mappingDimension;
	}

	public void setMappingDimension(boolean val) {
	    this.mappingDimension = val;
	}
	
	@Column(name="MODEL_PRECEDENCE", unique=false, nullable=false, insertable=true, updatable=true)
	public int getMappingModelPrecedence() {
	    return this.mappingModelPrecedence;
	}
	
	public void setMappingModelPrecedence(int val) {
	    this.mappingModelPrecedence = val;
	}
	
	@Column(name="MAPPING_RULE_DIM", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isMappingRuleDimension() {
	    return this.mappingRuleDimension;
	}
	
	public void setMappingRuleDimension(boolean val) {
	    this.mappingRuleDimension = val;
	}
	
	@Column(name="TARGET_MAPPING_DIM", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isTargetMappingDimension() {
	    return this.targetMappingDimension;
	}
	
	public void setTargetMappingDimension(boolean val) {
	    this.targetMappingDimension = val;
	}
	
	@Column(name="SEARCH_ONLY", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isSearchOnly() {
	    return this.searchOnly;
	}
	public void setSearchOnly(boolean val) {
	    this.searchOnly = val;
	}
	
	@Column(name="VIS_IN_EM", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isVisibleInEM() {
	    return this.visibleInEM;
	}
	public void setVisibleInEM(boolean val) {
	    this.visibleInEM = val;
	}
	
	@Column(name="GENERATED_DIM", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isGenerated() {
	    return this.generated;
	}
	
	public void setGenerated(boolean val) {
	    this.generated = val;
	}
	
	@Column(name="SPECIAL_SORT", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isSpecialSort() {
	    return this.specialSort;
	}
	
	public void setSpecialSort(boolean val) {
	    this.specialSort = val;
	}
	
	@Column(name="EM_DETAIL_NAME", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isEmDetailName() {
	    return this.emDetailName;
	}
	
	public void setEmDetailName(boolean val) {
	    this.emDetailName = val;
	}
	
	
	@Column(name="EM_DETAIL_LEGACYID", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isEmDetailLegacyID() {
	    return this.emDetailLegacyID;
	}
	
	public void setEmDetailLegacyID(boolean val) {
	    this.emDetailLegacyID = val;
	}
	
	@Column(name="F_EDITABLE", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isEditable() {
	    return this.editable;
	}
	
	public void setEditable(boolean val) {
	    this.editable = val;
	}
	
	// A Long rather than a long, so the count may be null when the column holds no value.
	@Column(name="DIMENSION_COUNT", unique=false, nullable=true, insertable=true, updatable=true)
	public Long getMemberCount() {
	    return this.memberCount;
	}
	
	public void setMemberCount(Long val) {
	    this.memberCount = val;
	}
	
	@Column(name="ALLOW_HIERARCHY_EDIT_FEEDBACK", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isAllowHierarchyEditingFeedback() {
	    return this.allowHierarchyEditingFeedback;
	}
	
	public void setAllowHierarchyEditingFeedback(boolean val) {
	    this.allowHierarchyEditingFeedback = val;
	}
	
	@Column(name="ALLOW_MAPPING_FEEDBACK", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isAllowMappingFeedback() {
	    return this.allowMappingFeedback;
	}
	
	public void setAllowMappingFeedback(boolean val) {
	    this.allowMappingFeedback = val;
	}
	
	@Column(name="ALLOW_ADDITIONAL_FEEDBACK", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isAllowAdditionalFeedback() {
	    return this.allowAdditionalFeedback;
	}
	
	public void setAllowAdditionalFeedback(boolean val) {
	    this.allowAdditionalFeedback = val;
	}
	
	@Column(name="ALLOW_NEW_ON_FEEDBACK", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isAllowNewOnFeedback() {
	    return this.allowNewOnFeedback;
	}
	
	public void setAllowNewOnFeedback(boolean val) {
	    this.allowNewOnFeedback = val;
	}
	
	@Column(name="ALLOW_LEAF_NODE_RENAMING", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isAllowLeafNodeRenaming() {
	    return this.allowLeafNodeRenaming;
	}
	
	public void setAllowLeafNodeRenaming(boolean val) {
	    this.allowLeafNodeRenaming = val;
	}
	
	@Column(name="ALLOW_LEAF_NODE_AS_PARENT", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isAllowLeafNodeAsParent() {
	    return this.allowLeafNodeAsParent;
	}
	
	public void setAllowLeafNodeAsParent(boolean val) {
	    this.allowLeafNodeAsParent = val;
	}
	
	@Column(name="MEASURE_TO_IDENTIFY_LEAF", unique=false, nullable=true, insertable=true, updatable=true, length=50)	
	public String getMeasureToIdentifyLeaf() {
	    return this.measureToIdentifyLeaf;
	}
	
	public void setMeasureToIdentifyLeaf(String val) {
	    this.measureToIdentifyLeaf = val;
	}
	
	@Column(name="ALLOW_NEW_SHORTCUT", unique=false, nullable=false, insertable=true, updatable=true)
	public boolean isAllowNewShortcut() {
	    return this.allowNewShortcut;
	}
	
	public void setAllowNewShortcut(boolean val) {
	    this.allowNewShortcut = val;
	}
	
	// Removing this dimension deletes its preferences, and DELETE_ORPHAN also deletes any
	// preference dropped from the set. Because the set is mapped by the child's dimensionMeta,
	// adding to it alone does not set the foreign key.
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.REMOVE, mappedBy = "dimensionMeta", targetEntity=EMDimensionPreferencesImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public Set<EMDimensionPreferences> getEMDimensionPreferences() {
		return this.eMDimensionPreferences;
	}

	public void setEMDimensionPreferences(Set<EMDimensionPreferences> dimensionPreferences) {
		this.eMDimensionPreferences = dimensionPreferences;
	}
	
	@OneToMany(cascade=CascadeType.REMOVE, fetch=FetchType.LAZY, mappedBy="dimensionMeta", targetEntity=EMWindowStateImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public List<EMWindowState> getEMWindowStates() {
		return this.eMWindowStates;
	}

	public void setEMWindowStates(List<EMWindowState> windowStates) {
		this.eMWindowStates = windowStates;
	}
	
	// Unlike the other child collections, this one cascades every operation, so a new column added
	// here and linked back to this dimension is saved along with it.
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY, mappedBy="dimensionMeta", targetEntity=ColumnMetaImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public Set<ColumnMeta> getAdditionalColumns() {
		return additionalColumns;
	}

	public void setAdditionalColumns(Set<ColumnMeta> additionalColumns) {
		this.additionalColumns = additionalColumns;
	}

	@OneToMany(cascade=CascadeType.REMOVE, fetch=FetchType.LAZY, mappedBy="dimensionMeta",targetEntity=FilterMemberImpl.class)
	@Cascade(value = org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public List<FilterMember> getFilterMembers() {
		return filterMembers;
	}

	public void setFilterMembers(List<FilterMember> filterMembers) {
		this.filterMembers = filterMembers;
	}
	
	// Only removal cascades here, which is why CubeSummaryItemHomeImpl.create saves each new item
	// itself after adding it to this list.
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.REMOVE, mappedBy = "dimensionMeta", targetEntity=CubeSummaryItemImpl.class)
	@Cascade(value = org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public List<CubeSummaryItem> getCubeSummaryItems() {
		return cubeSummaryItems;
	}

	public void setCubeSummaryItems(List<CubeSummaryItem> cubeSummaryItems) {
		this.cubeSummaryItems = cubeSummaryItems;
	}
	
	@OneToMany(fetch = FetchType.LAZY, cascade= CascadeType.REMOVE, mappedBy="dimensionMeta", targetEntity=EMFeedbackImpl.class)
	@Cascade(value = org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public List<EMFeedback> getEmFeedbacks() {
		return this.emFeedbacks;
	}

	public void setEmFeedbacks(List<EMFeedback> emFeedbacks) {
		this.emFeedbacks = emFeedbacks;
	}


	// This side owns the ref_dimensionmetameasuremeta join table, and with no cascade the measures
	// must already be persisted before the link is flushed.
	@ManyToMany(cascade={}, fetch=FetchType.LAZY, targetEntity=MeasureMetaImpl.class) 
	@JoinTable(name="ref_dimensionmetameasuremeta",
        joinColumns={@JoinColumn(name="DIMENSIONMETAID", nullable=false) }, 
        inverseJoinColumns={@JoinColumn(name="MEASUREMETAID", nullable=false ) })	
	public Set<MeasureMeta> getMeasureMetas() {
		return this.measureMetas;
	}
	
	// Private, so callers change the set through addMeasure and removeMeasure, while the provider
	// can still assign the loaded set.
	private void setMeasureMetas(Set<MeasureMeta> measureMetas) {
	    this.measureMetas = measureMetas;
	}
	
	// Updates both sides of the many-to-many link so that in-memory navigation from the measure
	// agrees with this set.
	public void addMeasure(MeasureMeta measure) {
	    this.measureMetas.add(measure);
	    measure.getDimensionMetas().add(this);
	}
	
	public void removeMeasure(MeasureMeta measure) {
	    this.measureMetas.remove(measure);
	    measure.getDimensionMetas().remove(this);
	}
	
	// This is the owning side of the CUBE_META_ID foreign key that the byCubeMetaID query filters
	// on, and it is loaded lazily.
	@ManyToOne(cascade={}, fetch=FetchType.LAZY, targetEntity=CubeMetaImpl.class)
        	@JoinColumn(name="CUBE_META_ID")	
        	public CubeMeta getCubeMeta() {
	    return this.cubeMeta;
	}
	
	public void setCubeMeta(CubeMeta val) {
	    this.cubeMeta = val;
	}
	
	@Transient
	public String getTableToken() {
		return getName();
	}
	
	// Scans the columns in the set's iteration order and returns the first whose name matches
	// ignoring case, so "region" finds a column named "REGION". It returns null when nothing
	// matches, including for a null argument, and a column with a null name throws
	// NullPointerException.
	@Transient
	public ColumnMeta getColumnByName(String name) {
		for (ColumnMeta cm : additionalColumns) {
			if (cm.getName().equalsIgnoreCase(name)) {
				return cm;
			}
		}
		return null;
	}

	// Depends only on the id, so an unsaved instance hashes to 31 (31 * 1 + 0) and the hash
	// changes once save assigns a uuid. An instance placed in a hash-based set before saving may
	// therefore not be found there afterwards.
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	// Compares against the DimensionMeta interface and reads ids through getId(), so other
	// implementations of that interface can compare equal. Two distinct instances are equal only
	// when both ids are non-null and equal, and only the same reference is equal while unsaved.
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof DimensionMeta))
			return false;
		DimensionMeta other = (DimensionMeta) obj;
		if (getId() != null && other.getId() != null) {
			return getId().equals(other.getId());
		} else {
			return false;
		}
	}
	
	
	// Passing true sets the type to TIME, while false leaves the current type unchanged;
	// resetIntegrationType is the way to move back to DEFAULT.
	public void setTimeDimension(boolean isTimeDimension) {
		if(isTimeDimension)
			this.integrationType = IntegrationType.TIME;
	}
	
	// Derived from integrationType rather than stored, and equals is called on the field, so a
	// null type throws NullPointerException.
	@Transient
	public boolean isTimeDimension() {
		if(this.integrationType.equals(IntegrationType.TIME)){
			return true;
		}
		return false;
	}

	
	// Returns the interface name rather than the implementation's, so security entries are keyed
	// the same whichever concrete class or proxy is used.
	@Transient  @Override
	public String getSecurityClassName() {
		return DimensionMeta.class.getName();
	}

	@Column(name="INTEGRATION_TYPE", unique=false, insertable=true, updatable=true, length=11, nullable=false)
	public IntegrationType getIntegrationType() {
		return integrationType;
	}

	public void setIntegrationType(IntegrationType integrationType) {
		this.integrationType = integrationType;
	}



	// Uses the same derivation as isTimeDimension, testing for SUPPLIER.
	@Transient
	public boolean isSupplierDimension() {
		if(this.integrationType.equals(IntegrationType.SUPPLIER)){
			return true;
		}
		return false;
	}
	
	// Uses the same derivation as isTimeDimension, testing for CATEGORY.
	@Transient
	public boolean isCategoryDimension() {
		if(this.integrationType.equals(IntegrationType.CATEGORY)){
			return true;
		}
		return false;
	}
	
	// Sets DEFAULT, after which the time, supplier and category checks all return false.
	@Transient
	public void resetIntegrationType() {
		this.integrationType = IntegrationType.DEFAULT;
	}
}
