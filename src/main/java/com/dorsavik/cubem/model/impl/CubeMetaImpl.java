/*
 * Persists one cube's metadata in cube_meta: its SDM cube id, build and summary times, date range,
 * and the child records that point back to it through their cubeMeta property. Lookup helpers
 * search the dimension set or the measures of the first fact meta by name, id, flag or integration
 * type and return the first match or null, while list helpers return new filtered lists. Every
 * measure helper needs at least one fact meta, because each reads the first element of the fact
 * set. Equality and hashing rest on the id only.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubeSummary;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.IntegrationType;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.impl.AnalyticMasterImpl;
import com.dorsavik.expensemap.dashboard.model.DefaultPreferences;
import com.dorsavik.expensemap.dashboard.model.impl.DefaultPreferencesImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * The domain object class for Cube Meta.
 */

@Entity
@Table(name="cube_meta")
@NamedQueries( {
	// The bookmark query takes one positional parameter, the bookmark id, and returns the cube
	// that bookmark points to by joining on its cubeMeta.
	@NamedQuery(name="CubeMeta.selectAll", query="from CubeMetaImpl c "),
	@NamedQuery(name="CubeMeta.byEMBookmarkId", query="Select c from CubeMetaImpl c, EMBookmarkImpl e where " +
			" c.id=e.cubeMeta.id and e.id=? ")
})
public class CubeMetaImpl implements CubeMeta {
   
	private String id;
	private Date lastBuiltTime;
	private Date lastSummaryTime;
	private Date beginDate;
	private Date endDate;
	
	private String sdmId;
	
	// Start empty, not null, so a new unsaved cube can be iterated and added to right away.
	private List<EMCubePreferences> emCubePreferences = new ArrayList<EMCubePreferences>(0);
	private List<CubeSummary> cubeSummaries = new ArrayList<CubeSummary>(0);
	private Set<DimensionMeta> dimensionMetas = new LinkedHashSet<DimensionMeta>(0);
	private Set<FactMeta> factMetas = new LinkedHashSet<FactMeta>(0);
	private List<EMBookmark> emBookmarks = new ArrayList<EMBookmark>(0);
	private Set<DefaultPreferences> defaultDashboardPreferences = new LinkedHashSet<DefaultPreferences>(0);
	private List<EMFeedback> emFeedbacks = new ArrayList<EMFeedback>(0);
	private List<AnalyticMaster> analyticMasters = new ArrayList<AnalyticMaster>(0);
	
    /**
    Primary key for this Cube Meta.
	*/
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "CUBE_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50)
	public String getId() {return this.id;}
	public void setId(String val) {this.id = val;}

	// Not nullable, so it must be set before save; create in CubeMetaHomeImpl sets it first.
	@Column(name = "SDM_CUBE_ID", unique = false, nullable = false, insertable = true, updatable = true, length = 50)
	public String getSdmId() { return sdmId; }
	public void setSdmId(String sdmId) { this.sdmId = sdmId; }

	/**
	 * The time when this cube meta was last built.
	 */
	@Temporal(TemporalType.TIMESTAMP) 
	@Column(name = "FDATE_LAST_BUILT", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getLastBuiltTime() {return this.lastBuiltTime;}
	public void setLastBuiltTime(Date val) {this.lastBuiltTime = val;}
	
	/**
	 * The time when this cube summary was last calculated.
	 */
	@Temporal(TemporalType.TIMESTAMP) 
	@Column(name = "DATE_LAST_SUMMARY", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getLastSummaryTime() {return this.lastSummaryTime;}
	public void setLastSummaryTime(Date val) {this.lastSummaryTime = val;}
	
	/**
	 * The begin date of the current cube.
	 */
	@Temporal(TemporalType.DATE) 
	@Column(name = "FBEGIN_DATE", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getBeginDate() {return this.beginDate;}
	// Stored with TemporalType.DATE, so the mapping keeps only the day of the begin and end dates,
	// unlike the two timestamps above.
	public void setBeginDate(Date val) {this.beginDate = val;}
	
	/**
	 * The end date of the current cube.
	 */
	@Temporal(TemporalType.DATE) 
	@Column(name = "FEND_DATE", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getEndDate() {return this.endDate;}
	public void setEndDate(Date val) {this.endDate = val;}
	
	// Preferences and feedback are removed with the cube but not saved with it, so each must be
	// saved on its own. mappedBy makes the child's cubeMeta the owner of the link, so adding to
	// this list alone writes no foreign key.
	@OneToMany(cascade = CascadeType.REMOVE, fetch = FetchType.LAZY, mappedBy="cubeMeta", targetEntity=EMCubePreferencesImpl.class)
	public List<EMCubePreferences> getEmCubePreferences() {
		return emCubePreferences;
	}
	public void setEmCubePreferences(List<EMCubePreferences> emCubePreferences) {
		this.emCubePreferences = emCubePreferences;
	}
	
	@OneToMany(cascade = CascadeType.REMOVE, fetch = FetchType.LAZY, mappedBy="cubeMeta", targetEntity=EMFeedbackImpl.class)
	public List<EMFeedback> getEmFeedbacks() {
		return emFeedbacks;
	}
	public void setEmFeedbacks(List<EMFeedback> emFeedbacks) {
		this.emFeedbacks = emFeedbacks;
	}

	// CascadeType.ALL means saving, merging or removing the cube carries through to its bookmarks,
	// as it does for dimensions, facts and summaries below.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy="cubeMeta", targetEntity=EMBookmarkImpl.class)
	public List<EMBookmark> getEmBookmarks() {
		return emBookmarks;
	}
	public void setEmBookmarks(List<EMBookmark> emBookmarks) {
		this.emBookmarks = emBookmarks;
	}

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy="cubeMeta", targetEntity=DimensionMetaImpl.class)
	public Set<DimensionMeta> getDimensionMetas() {
		return dimensionMetas;
	}
	public void setDimensionMetas(Set<DimensionMeta> dimensions) {
		this.dimensionMetas = dimensions;
	}

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy="cubeMeta", targetEntity=FactMetaImpl.class)
	public Set<FactMeta> getFactMetas() {
		return factMetas;
	}
	public void setFactMetas(Set<FactMeta> facts) {
		this.factMetas = facts;
	}
	
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy="cubeMeta", targetEntity=CubeSummaryImpl.class)
	public List<CubeSummary> getCubeSummaries() {
		return cubeSummaries;
	}
	// Like the preferences above, default dashboard preferences and analytic masters are cascaded
	// only on removal.
	@OneToMany(cascade = CascadeType.REMOVE, fetch = FetchType.LAZY, mappedBy="cubeMeta", targetEntity=DefaultPreferencesImpl.class)
	public Set<DefaultPreferences> getDefaultDashboardPreferences() {
		return defaultDashboardPreferences;
	}
	public void setDefaultDashboardPreferences(Set<DefaultPreferences> defaultDashboardPreferences) {
		this.defaultDashboardPreferences = defaultDashboardPreferences;
	}
	
	@OneToMany(cascade = CascadeType.REMOVE, fetch = FetchType.LAZY, mappedBy="cubeMeta", targetEntity=AnalyticMasterImpl.class)
	public List<AnalyticMaster> getAnalyticMasters() {
		return analyticMasters;
	}
	public void setAnalyticMasters(List<AnalyticMaster> analyticMasters) {
		this.analyticMasters = analyticMasters;
	}
	public void setCubeSummaries(List<CubeSummary> cubeSummaries) {
		this.cubeSummaries = cubeSummaries;
	}
	
	@Transient 
	public List<MeasureMeta> getMeasureMetas() {
		// Throws NoSuchElementException when the cube has no fact meta; with several, only the
		// first the set yields is read. A new list is built, so callers may change it without
		// touching the fact's own measures.
		FactMeta factMeta = getFactMetas().iterator().next();
		List<MeasureMeta> meList = new ArrayList<MeasureMeta>();
		for (MeasureMeta m: factMeta.getMeasureMetas()) {
			meList.add(m);
		}

		return meList;
	}
	
	@Transient 
	public List<MeasureMeta> getCalculatedMeasures() {
		// Keeps measures flagged as calculated, in the fact's iteration order; an empty list when
		// none are.
		FactMeta factMeta = getFactMetas().iterator().next();
		List<MeasureMeta> meList = new ArrayList<MeasureMeta>();
		for (MeasureMeta m: factMeta.getMeasureMetas()) {
			if (m.isCalculatedMeasure()) {
				meList.add(m);
			}
		}
		
		return meList;
	}	

	@Transient 
	public List<MeasureMeta> getCubeMeasures() {
		// Same filter pattern, keeping measures whose cube-measure flag is set.
		FactMeta factMeta = getFactMetas().iterator().next();
		List<MeasureMeta> meList = new ArrayList<MeasureMeta>();
		for (MeasureMeta m: factMeta.getMeasureMetas()) {
			if (m.isCubeMeasure()) {
				meList.add(m);
			}
		}

		return meList;
	}		
	
	@Transient 
	public List<MeasureMeta> getExportEnabledMeasures() {
		// Keeps only export-enabled measures.
		FactMeta factMeta = getFactMetas().iterator().next();
		List<MeasureMeta> meList = new ArrayList<MeasureMeta>();
		for (MeasureMeta m: factMeta.getMeasureMetas()) {
			if (m.isExportEnable()) {
				meList.add(m);
			}
		}

		return meList;
	}
	
	@Transient 
	public DimensionMeta getDimensionByName(String name) {
		// Case-insensitive, first match wins: asking for region finds a dimension named Region.
		// Returns null when nothing matches.
		for (DimensionMeta dm: dimensionMetas) {
			if (dm.getName().equalsIgnoreCase(name)) {
				return dm;
			}
		}
		return null;
	}
	
	@Transient 
	public DimensionMeta getDimensionById(String id) {
		// Ids are compared ignoring case too, so ids that differ only in letter case match.
		for (DimensionMeta dm: dimensionMetas) {
			if (dm.getId().equalsIgnoreCase(id)) {
				return dm;
			}
		}
		return null;
	}	
	
	@Transient 
	public MeasureMeta getMeasureByDisplayName(String displayName) {
		// Matches display names ignoring case and shares the fact-meta precondition of the list
		// helpers.
		FactMeta factMeta = getFactMetas().iterator().next();
		for (MeasureMeta m: factMeta.getMeasureMetas()) {
			if (m.getDisplayName().equalsIgnoreCase(displayName)) {
				return m;
			}
		}
		return null;
	}
	
	@Transient 
	public MeasureMeta getMeasureByName(String name) {
		FactMeta factMeta = getFactMetas().iterator().next();
		for (MeasureMeta m: factMeta.getMeasureMetas()) {
			if (m.getName().equalsIgnoreCase(name)) {
				return m;
			}
		}
		return null;
	}
	
	@Transient 
	public MeasureMeta getMeasureByNameCaseSensitive(String name) {
		FactMeta factMeta = getFactMetas().iterator().next();
		for (MeasureMeta m: factMeta.getMeasureMetas()) {
			// Exact match: Spend does not find a measure named spend, which getMeasureByName would
			// find.
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}

	@Override
	public final int hashCode() {
		
		final int PRIME = 31;
		int result = 1;

		// Only the id feeds the hash; a cube with a null id hashes to 31 and gets a new hash once
		// its id is assigned.
		result = PRIME * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		
		if (this == obj) {
            return true;
        }
		
		if (obj == null) {
            return false;
        }

		if (!(obj instanceof CubeMeta)) {
            return false;
        }

		CubeMeta other = (CubeMeta) obj;

		// A null id on either side makes the objects unequal unless they are the same reference,
		// so two unsaved cubes never compare equal, while two loaded instances with the same id
		// do.
		if (getId() == null || other.getId() == null) {
            return false;
        } else {
            return getId().equals(other.getId());
        }
	}
	
	@Transient
	public boolean hasCalculatedMeasures() {
		// Goes through getMeasureMetas, so it too needs at least one fact meta.
		for (MeasureMeta m: getMeasureMetas()) {
			if (m.isCalculatedMeasure()) {
				return true;
			}
		}
		return false;
	}

	@Transient
	public boolean hasPercentOfTotalCalculatedMeasures() {
		for (MeasureMeta m: getMeasureMetas()) {
			// percentage of measure 1 means percent of total
			if (m.isPercentBasedCalculatedMeasure() && m.getPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_TOTAL) {
				return true;
			}
		}
		return false;
	}

	@Transient
	public DimensionMeta getSupplierDimension() {
		// Returns the first dimension flagged as supplier in set order, or null; the category and
		// time lookups below work the same way with their own flags.
		for (DimensionMeta dim: getDimensionMetas()) {
			if (dim.isSupplierDimension()) {
				return dim;
			}
		}
		return null;
	}

	@Transient
	public DimensionMeta getCategoryDimension() {
		for (DimensionMeta dim: getDimensionMetas()) {
			if (dim.isCategoryDimension()) {
				return dim;
			}
		}
		return null;
	}
	
	/**
	 * The dimension mapped as the contract dimension (integration type CONTRACT), or null.
	 */
	@Transient
	public DimensionMeta getContractDimension() {
		return getDimensionByIntegrationType(IntegrationType.CONTRACT);
	}

	@Transient
	public DimensionMeta getDimensionByIntegrationType(IntegrationType integrationType) {
		// The argument must not be null, since equals is called on it; dimensions whose
		// integration type is null are skipped.
		for (DimensionMeta dim: getDimensionMetas()) {
			if (integrationType.equals(dim.getIntegrationType())) {
				return dim;
			}
		}
		return null;
	}
	
	@Transient
	public DimensionMeta getTimeDimension() {
		for (DimensionMeta dim: getDimensionMetas()) {
			if (dim.isTimeDimension()) {
				return dim;
			}
		}
		return null;
	}
	
	
}
