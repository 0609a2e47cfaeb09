/*
 * Persists one set of a user's cube view preferences: the cube, initial page, filters, search
 * dimension and attribute, default-dataset and notification flags, and two ordered child
 * collections. The add, remove and set methods keep each child's back-reference and displayOrder
 * in step, because the children own the foreign key and both collections load sorted by
 * displayOrder. The named queries on the class back the finders in EMCubePreferencesHomeImpl.
 * Equality and hashing rest on the generated id alone.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.EMTransactionPreferences;
import com.dorsavik.cubem.model.EMTransactionPreferencesMaster;
import com.dorsavik.cubem.model.Filter;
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
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "obj_em_cube_prefs")
@NamedQueries( {
		// Every query uses positional placeholders bound in order. byACUserAndDefaultDataset
		// matches stored flag value 1 for defaultDataset, and byCubeMetaIDAndInitialPageObjectID
		// depends on the property name intialPageObjectID exactly as spelled.
		@NamedQuery(name = "EMCubePreferences.selectAll", query = "from EMCubePreferencesImpl e "),
		@NamedQuery(name = "EMCubePreferences.byCubeMetaID", query = "from EMCubePreferencesImpl e where e.cubeMeta.id = ? "),
		@NamedQuery(name = "EMCubePreferences.bySavedSessionFilterID", query = "from EMCubePreferencesImpl e where e.savedSessionFilterID = ? "),
		@NamedQuery(name = "EMCubePreferences.bySearchDimensionID", query = "from EMCubePreferencesImpl e where e.searchDimension.id = ? "),
		@NamedQuery(name = "EMCubePreferences.bySearchAttributeID", query = "from EMCubePreferencesImpl e where e.searchAttribute.id = ? "),
		@NamedQuery(name = "EMCubePreferences.byCubeMetaIDAndInitialPageObjectID", query = "from EMCubePreferencesImpl e where e.cubeMeta.id = ? and e.intialPageObjectID = ? "),
		@NamedQuery(name = "EMCubePreferences.byACUser", query = "from EMCubePreferencesImpl e where e.acUser.id = ? "),
		@NamedQuery(name = "EMCubePreferences.byACUserAndDefaultDataset", query = "from EMCubePreferencesImpl e where e.defaultDataset=1 and e.acUser.id = ? "),
		@NamedQuery(name = "EMCubePreferences.byACUserAndCubeMetaID", query = "from EMCubePreferencesImpl e where e.acUser.id = ? and e.cubeMeta.id = ? "),
		@NamedQuery(name = "EMCubePreferences.byTransactionPreferencesID", query = "from EMCubePreferencesImpl e where e.transactionPrefMaster.id = ? ") })
public class EMCubePreferencesImpl implements EMCubePreferences {

	private static final long serialVersionUID = -1037558355522451630L;

	private String id;
	private String viewInitialPage;
	// Renaming this property would break the named query that filters on e.intialPageObjectID.
	private String intialPageObjectID;
	private String savedSessionFilterID;
	// Both collections start empty so the add and set methods work on a new, unsaved instance. On
	// load, the provider replaces them through the private setters.
	private List<EMTransactionPreferences> transactionPreferences = new ArrayList<EMTransactionPreferences>(
			0);
	private Set<EMMeasurePreferences> measurePreferences = new LinkedHashSet<EMMeasurePreferences>(
			0);
	private CubeMeta cubeMeta;
	private Filter sessionFilter;
	private DimensionMeta searchDimension;
	private ColumnMeta searchAttribute;
	private ACUser acUser;
	private boolean defaultDataset;
	private EMTransactionPreferencesMaster transactionPrefMaster;
	private boolean reportEmailNotification;
	private boolean reportAppNotification;
	private boolean feedbackEmailNotification;
	private boolean feedbackAppNotification;

	// Hibernate's uuid strategy assigns a string key on save, so getId returns null until then;
	// equals and hashCode depend on this.
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "EM_CUBE_PREFS_ID", unique = true, nullable = false, insertable = true, updatable = true, length = 50)
	public String getId() {
		return this.id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	@Column(name = "INITIAL_PAGE", unique = false, nullable = true, insertable = true, updatable = true, length = 55)
	public String getViewInitialPage() {
		return this.viewInitialPage;
	}

	@Override
	public void setViewInitialPage(String viewInitialPage) {
		this.viewInitialPage = viewInitialPage;
	}

	@Override
	@Column(name = "INITIAL_PAGE_ID", unique = false, nullable = true, insertable = true, updatable = true, length = 50)
	public String getIntialPageObjectID() {
		return this.intialPageObjectID;
	}

	@Override
	public void setIntialPageObjectID(String intialPageObjectID) {
		this.intialPageObjectID = intialPageObjectID;

	}

	// No cascade is set, so the referenced filter must already be persisted; it is fetched lazily
	// on first access.
	@Override
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = FilterImpl.class)
	@JoinColumn(name = "SESSION_FILTER_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public Filter getSessionFilter() {
		return sessionFilter;
	}

	@Override
	public void setSessionFilter(Filter sessionFilter) {
		this.sessionFilter = sessionFilter;
	}

	@Override
	@Column(name = "SAVED_SESSION_FILTER_ID", unique = false, nullable = true, insertable = true, updatable = true, length = 50)
	public String getSavedSessionFilterID() {
		return this.savedSessionFilterID;
	}

	@Override
	public void setSavedSessionFilterID(String savedSessionFilterID) {
		this.savedSessionFilterID = savedSessionFilterID;
	}

	// The cube link is lazy with no cascade; the finders filter on cubeMeta.id, so this column
	// decides which records they return.
	@Override
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = CubeMetaImpl.class)
	@JoinColumn(name = "CUBEID")
	public CubeMeta getCubeMeta() {
		return this.cubeMeta;
	}

	@Override
	public void setCubeMeta(CubeMeta cubeMeta) {
		this.cubeMeta = cubeMeta;
	}

	@Override
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DimensionMetaImpl.class)
	@JoinColumn(name = "SEARCH_DIMENSION_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public DimensionMeta getSearchDimension() {
		return searchDimension;
	}

	@Override
	public void setSearchDimension(DimensionMeta searchDimension) {
		this.searchDimension = searchDimension;
	}

	@Override
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ColumnMetaImpl.class)
	@JoinColumn(name = "SEARCH_ATTRIBUTE_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public ColumnMeta getSearchAttribute() {
		return searchAttribute;
	}

	@Override
	public void setSearchAttribute(ColumnMeta searchAttribute) {
		this.searchAttribute = searchAttribute;
	}

	@Override
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class)
	@JoinColumn(name = "ACUSERID", unique = false, nullable = true, insertable = true, updatable = true)
	public ACUser getAcUser() {
		return acUser;
	}

	@Override
	public void setAcUser(ACUser user) {
		this.acUser = user;
	}

	// Removing the parent removes its measure preferences, and delete-orphan deletes any child
	// dropped from this set at flush. The child's emCubePreferences property owns the link.
	@Override
	@OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.REMOVE }, mappedBy = "emCubePreferences", targetEntity = EMMeasurePreferencesImpl.class)
	@Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	@OrderBy(value = "displayOrder")
	public Set<EMMeasurePreferences> getMeasurePreferences() {
		return this.measurePreferences;
	}

	private void setMeasurePreferences(
			Set<EMMeasurePreferences> measurePreferences) {
		this.measurePreferences = measurePreferences;
	}

	@Override
	@Transient
	public EMMeasurePreferences getMeasurePreferenceByMeasure(
			MeasureMeta measure) {
		// Linear scan that returns the first preference whose measure equals the argument, or null
		// if none match. Every stored preference must have a measure set, since equals is called
		// on it.
		for (EMMeasurePreferences mPref : this.measurePreferences) {
			if (mPref.getMeasureMeta().equals(measure)) {
				return mPref;
			}
		}
		return null;
	}

	@Override
	public void addMeasurePreference(EMMeasurePreferences measurePref) {
		// Setting the back-reference is what persists the link, because the collection is the
		// inverse side. Renumbering then gives every element a fresh displayOrder, even when the
		// set rejected an equal duplicate.
		this.measurePreferences.add(measurePref);
		measurePref.setEmCubePreferences(this);
		this.reorderMeasurePrefs();
	}

	@Override
	public void removeMeasurePreference(EMMeasurePreferences measurePref) {
		// Dropping the child from the set is enough to delete it at flush through delete-orphan.
		// Renumbering closes the gap, so orders 0, 1, 2 with the middle removed become 0, 1.
		this.measurePreferences.remove(measurePref);
		this.reorderMeasurePrefs();
	}

	// Numbers the preferences from 0 in the set's iteration order, which for the initial
	// LinkedHashSet is insertion order.
	private void reorderMeasurePrefs() {
		int i = 0;
		for (EMMeasurePreferences mPref : this.measurePreferences) {
			mPref.setDisplayOrder(i++);
		}
	}

	// CascadeType.ALL saves the children built in setTransactionDetails along with the parent.
	// Delete-orphan removes rows dropped from the list, which is why the list is cleared in place
	// rather than replaced.
	@Override
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, mappedBy = "emCubePreferences", targetEntity = EMTransactionPreferencesImpl.class)
	@Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	@OrderBy(value = "displayOrder")
	public List<EMTransactionPreferences> getTransactionPreferences() {
		return transactionPreferences;
	}

	private void setTransactionPreferences(
			List<EMTransactionPreferences> transactionPreferences) {
		this.transactionPreferences = transactionPreferences;
	}

	@Override
	@Transient
	public List<ColumnMeta> getTransactionDetails() {
		List<ColumnMeta> columns = new ArrayList<ColumnMeta>(0);
		for (EMTransactionPreferences tp : getTransactionPreferences()) {
			columns.add(tp.getColumnMeta());

		}
		return columns;
	}

	@Override
	@Transient
	public void setTransactionDetails(List<ColumnMeta> columns) {
		// Rebuilds the children in the order given: columns a, b, c become preferences with
		// displayOrder 0, 1, 2. A null list throws only after the existing entries are already
		// cleared.
		this.transactionPreferences.clear();
		int index = 0;
		for (ColumnMeta col : columns) {
			EMTransactionPreferences tp = new EMTransactionPreferencesImpl();
			tp.setDisplayOrder(index++);
			tp.setColumnMeta(col);
			tp.setEmCubePreferences(this);
			this.transactionPreferences.add(tp);
		}
	}

	@Override
	public void addTransactionDetailColumn(ColumnMeta column) {
		EMTransactionPreferences tp = new EMTransactionPreferencesImpl();
		// Uses the current size as the order, so appending after orders 0, 1, 2 gives 3. This only
		// stays gap-free if the existing orders run contiguously from 0.
		tp.setDisplayOrder(transactionPreferences.size());
		tp.setColumnMeta(column);
		tp.setEmCubePreferences(this);
		this.transactionPreferences.add(tp);

	}

	@Override
	public void clearTransactionDetails() {
		// Cleared entries are deleted at flush through delete-orphan.
		this.transactionPreferences.clear();
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof EMCubePreferences))
			return false;

		EMCubePreferences other = (EMCubePreferences) obj;
		// Two unsaved instances are never equal, even with identical content; only the same
		// reference matches.
		if (getId() == null || other.getId() == null) {
			return false;
		}
		return getId().equals(other.getId());

	}

	// Non-nullable, and stored as the value the byACUserAndDefaultDataset query compares with 1.
	@Column(name = "IS_DEFAULT_DATASET", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isDefaultDataset() {
		return defaultDataset;
	}

	public void setDefaultDataset(boolean defaultDataset) {
		this.defaultDataset = defaultDataset;
	}

	// The master link backs the byTransactionPreferencesID query; it is lazy and not cascaded.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = EMTransactionPreferencesMasterImpl.class)
	@JoinColumn(name = "EM_TRANS_PREFS_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public EMTransactionPreferencesMaster getTransactionPrefMaster() {
		return transactionPrefMaster;
	}

	public void setTransactionPrefMaster(EMTransactionPreferencesMaster transactionPrefMaster) {
		this.transactionPrefMaster = transactionPrefMaster;
	}

	// The notification flags are read by NotificationManagerImpl when it registers its handlers;
	// the private setters are for the persistence provider.
	@Column(name = "REPORT_EMAIL_NOTIFICATION", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isReportEmailNotification() {
		return reportEmailNotification;
	}

	private void setReportEmailNotification(boolean reportEmailNotification) {
		this.reportEmailNotification = reportEmailNotification;
	}

	@Column(name = "REPORT_APP_NOTIFICATION", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isReportAppNotification() {
		return reportAppNotification;
	}

	private void setReportAppNotification(boolean reportAppNotification) {
		this.reportAppNotification = reportAppNotification;
	}

	@Column(name = "FEEDBACK_EMAIL_NOTIFICATION", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isFeedbackEmailNotification() {
		return feedbackEmailNotification;
	}

	private void setFeedbackEmailNotification(boolean feedbackEmailNotification) {
		this.feedbackEmailNotification = feedbackEmailNotification;
	}

	@Column(name = "FEEDBACK_APP_NOTIFICATION", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isFeedbackAppNotification() {
		return feedbackAppNotification;
	}

	private void setFeedbackAppNotification(boolean feedbackAppNotification) {
		this.feedbackAppNotification = feedbackAppNotification;
	}
}
