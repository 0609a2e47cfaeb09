package com.dorsavik.expensemap.analytic.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.acl.model.impl.AbstractSecuredObjectImpl;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.impl.CubeMetaImpl;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticFilter;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.AnalyticsTrendPreferences;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;

/**
 * Implementation of analytic master.
 */
@Entity
@Table(name = "analytics_report_master")
@NamedQueries(value = {
		@NamedQuery(
				name = "AnalyticMaster.selectAll",
				query = "from AnalyticMasterImpl a"
		),
		@NamedQuery(
				name = "AnalyticMaster.byCubeMetaID",
				query = "from AnalyticMasterImpl a where a.cubeMeta.id= ? "
				),
		@NamedQuery(
				name = "AnalyticMaster.byCubeIDAndACUserIDAndReportNameAndIsTemplate",
				query = "from AnalyticMasterImpl a where a.cubeMeta.id = ? and a.acUser.id = ? and a.reportName = ? and a.template = ? "
				),
		@NamedQuery(
				name = "AnalyticMaster.countByCubeIDAndACUserIDAndReportNameAndIsTemplate",
				query = "select count(a) from AnalyticMasterImpl a where a.cubeMeta.id = ? and a.acUser.id = ? and a.reportName = ? and a.template = ? "
				)
})
public class AnalyticMasterImpl extends AbstractSecuredObjectImpl implements AnalyticMaster {

	/**
	 * Serial UUID.
	 */
	private static final long serialVersionUID = -2562774830824821699L;

	/**
	 * id of report master
	 */
	private Integer id;

	/**
	 * name of report
	 */
	private String reportName;

	/**
	 * report description.
	 */
	private String reportDescription;

	/**
	 * type or report.
	 */
	private ReportType reportType;

	/**
	 * flag to determine if report drill request is template or not.
	 */
	private boolean template;

	/**
	 * drill request
	 */
	private String requestXml;
	
	/**
	 * Date of creation
	 */
	private Date dateCreated;

	/**
	 * cube metadata details.
	 */
	private CubeMeta cubeMeta;
	
	/**
	 * owner details.
	 */
	private ACUser acUser;

	/**
	 * Last Accessed Date
	 */
	private Date lastAccessedDate;
	
	
	/**
	 * Last Accessed User
	 */
	private ACUser lastAccessedBy;
	
	/**
	 * List of all Analytic Intent(s)
	 */
	private List<Analytic> analytics = new ArrayList<>(0);

	/**
	 * list of Conditions.
	 */
	private List<AnalyticCondition> conditions = new ArrayList<>(0);

	/**
	 * Trend Condition
	 */
	private TrendAnalyticCondition trendCondition = null;

	/**
	 * Topn Condition
	 */
	private TopnAnalyticCondition topnCondition = null;

	/**
	 * list of Drill Filter.
	 */
	private List<AnalyticFilter> filters = new ArrayList<>(0);

	/**
	 * list of AnalyticsTrendPreferencesImpl
	 */
	private Set<AnalyticsTrendPreferences> analyticsTrendPreferences = new LinkedHashSet<>(0);

	/**
	 * flag for affected by data refresh.
	 */
	private boolean affectedByDataRefresh;

	/**
	 * @return the id
	 */
	@Id
	@GeneratedValue
	@Column(name = "REPORT_ID")
	public Integer getId() {
		// The id is generated on insert, so it is null until the entity is persisted.
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the reportName
	 */
	@Column(name = "REPORT_NAME", nullable = false, length=255)
	public String getReportName() {
		return reportName;
	}

	/**
	 * @param reportName the reportName to set
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * @return the reportDescription
	 */
	@Column(name = "DESCRIPTION", nullable = false, length=255)
	public String getReportDescription() {
		return reportDescription;
	}

	/**
	 * @param reportDescription the reportDescription to set
	 */
	public void setReportDescription(String reportDescription) {
		this.reportDescription = reportDescription;
	}

	/**
	 * @return the reportType
	 */
	@Column(name = "REPORT_TYPE", length = 50)
	@Enumerated(EnumType.STRING)
	public ReportType getReportType() {
		return reportType;
	}

	/**
	 * @param reportType the reportType to set
	 */
	public void setReportType(ReportType reportType) {
		this.reportType = reportType;
	}

	/**
	 * @return the template
	 */
	@Column(name = "IS_TEMPLATE")
	public boolean isTemplate() {
		return template;
	}

	/**
	 * @param template the template to set
	 */
	public void setTemplate(boolean template) {
		this.template = template;
	}

	/**
	 * @return the requestXml
	 */
	@Column(name = "REQUEST_XML", length=65535)
	public String getRequestXml() {
		// The column length of 65535 only bounds generated schema; the field itself is not
		// limited.
		return requestXml;
	}

	/**
	 * @param requestXml the requestXml to set
	 */
	public void setRequestXml(String requestXml) {
		this.requestXml = requestXml;
	}

	/**
	 * @return the dateCreated
	 */
	@Column(name = "CREATION_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDateCreated() {
		// Stored as a full timestamp; the search query cuts it to a day when comparing.
		return dateCreated;
	}

	/**
	 * @param dateCreated the dateCreated to set
	 */
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	/**
	 * @return the cubeMeta
	 */
	@ManyToOne(targetEntity = CubeMetaImpl.class, fetch= FetchType.LAZY)
	@JoinColumn(name = "CUBE_ID")
	public CubeMeta getCubeMeta() {
		return cubeMeta;
	}

	/**
	 * @param cubeMeta the cubeMeta to set
	 */
	public void setCubeMeta(CubeMeta cubeMeta) {
		this.cubeMeta = cubeMeta;
	}

	/**
     * @return the acUser
     */
    @ManyToOne(targetEntity = ACUserImpl.class, fetch= FetchType.LAZY)
    @JoinColumn(name = "ACUSER_ID")
    public ACUser getAcUser() {
        return acUser;
    }

    /**
     * @param acUser the acUser to set
     */
    public void setAcUser(ACUser acUser) {
        this.acUser = acUser;
    }

    /**
	 * @param affectedByDataRefresh the affectedByDataRefresh to set
	 */
	public void setAffectedByDataRefresh(boolean affectedByDataRefresh) {
		this.affectedByDataRefresh = affectedByDataRefresh;
	}

	/**
	 * @return the affectedByDataRefresh
	 */
	@Column(name = "AFFECTED_BY_DATA_REFRESH")
	public boolean isAffectedByDataRefresh() {
		return affectedByDataRefresh;
	}

    /**
     * @return the analytics
     */
    @OneToMany(cascade = CascadeType.ALL, targetEntity=AnalyticImpl.class,mappedBy="master", fetch=FetchType.LAZY)
    @Cascade(value = {org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    public List<Analytic> getAnalytics() {
        // With DELETE_ORPHAN, an analytic removed from this list is deleted from the database when
        // flushed.
        return analytics;
    }
    /**
     * Add analytic
     * @param analytic
     */
    public void addAnalytic(Analytic analytic) {
        // Both sides are set because mappedBy makes the child's master field the owner of the
        // foreign key; without setMaster the link would not be saved.
        this.analytics.add(analytic);
        analytic.setMaster(this);
    }

    /**
     * @param analytics the analytics to set
     */
    public void setAnalytics(List<Analytic> analytics) {
        // Swapping in a new list can disturb Hibernate's orphan tracking on the list it loaded;
        // adding and removing elements keeps it working.
        this.analytics = analytics;
    }

	/**
	 * @return the conditions
	 */
	@OneToMany(cascade=CascadeType.ALL, targetEntity=AnalyticConditionImpl.class, mappedBy="master", fetch=FetchType.LAZY)
	@Cascade(value = {org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	@OrderBy(value = "sequenceNo")
	public List<AnalyticCondition> getConditions() {
		// The list comes back ordered by sequenceNo when loaded; adding to it in memory does not
		// re-sort it.
		return conditions;
	}

	/**
	 * @param conditions the conditions to set
	 */
	public void setConditions(List<AnalyticCondition> conditions) {
		this.conditions = conditions;
	}

	/**
	 * @return the trendCondition
	 */
	@OneToOne(cascade=CascadeType.ALL, targetEntity=TrendAnalyticConditionImpl.class, mappedBy="master", fetch=FetchType.LAZY)
	@Cascade(value = {org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	public TrendAnalyticCondition getTrendCondition() {
		return trendCondition;
	}

	/**
	 * @param condition the trendCondition to set
	 */
	public void setTrendCondition(TrendAnalyticCondition condition) {
		this.trendCondition = condition;
	}

	/**
	 * @return the topnCondition
	 */
	@OneToOne(cascade=CascadeType.ALL, targetEntity=TopnAnalyticConditionImpl.class, mappedBy="master", fetch=FetchType.LAZY)
	@Cascade(value = {org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	public TopnAnalyticCondition getTopnCondition() {
		return topnCondition;
	}

	/**
	 * @param condition the topnCondition to set
	 */
	public void setTopnCondition(TopnAnalyticCondition condition) {
		this.topnCondition = condition;
	}

	/**
	 * @return the filters
	 */
	@OneToMany(cascade = CascadeType.ALL, targetEntity=AnalyticFilterImpl.class, mappedBy="master", fetch=FetchType.LAZY)
	@Cascade(value = {org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	public List<AnalyticFilter> getFilters() {
		return filters;
	}

	/**
	 * @param filters the filters to set
	 */
	public void setFilters(List<AnalyticFilter> filters) {
		this.filters = filters;
	}

	/**
	 * Adds a filter and links it to this master.
	 * @param filter to add,
	 */
	public void addFilter(AnalyticFilter filter) {
	    // Sets the owning side just as addAnalytic does.
	    this.filters.add(filter);
	    filter.setMaster(this);
	}

	/**
	 * @return the analyticsTrendPreferences
	 */
	@OneToMany(cascade = CascadeType.ALL, targetEntity=AnalyticsTrendPreferencesImpl.class, mappedBy="master",fetch=FetchType.LAZY)
	@Cascade(value = {org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	public Set<AnalyticsTrendPreferences> getAnalyticsTrendPreferences() {
		return this.analyticsTrendPreferences;
	}
	/**
	 * @param analyticsTrendPreferences the AnalyticsTrendPreferences preferences to set
	 */
	public void setAnalyticsTrendPreferences(Set<AnalyticsTrendPreferences> analyticsTrendPreferences) {
		this.analyticsTrendPreferences = analyticsTrendPreferences;
	}

	/**
	 * Adds a condition and links it to this master.
	 * @param condition to add.
	 */
	public void addCondition(AnalyticCondition condition) {
		// The new condition's sequenceNo is not set here, so the caller decides where it falls in
		// the order.
		this.conditions.add(condition);
		condition.setMaster(this);
	}
	/**
	 * Sets the trend condition, or copies the given values into the existing one.
	 * @param condition to update.
	 */
	public void updateTrendCondition(TrendAnalyticCondition condition) {
		// When there is no trend condition yet, the given object becomes it; otherwise its fields
		// are copied in and the already persisted row is kept.
		if ( this.trendCondition == null ) {
			this.trendCondition = condition;
		} else {
			this.trendCondition.setTimeDimension(condition.getTimeDimension());
			this.trendCondition.setStartPeriod(condition.getStartPeriod());
			this.trendCondition.setEndPeriod(condition.getEndPeriod());
			this.trendCondition.setTimePointLevel(condition.getTimePointLevel());
			this.trendCondition.setTrendType(condition.getTrendType());
		}
		// This links the argument, not the kept condition; on the copy path the argument remains a
		// detached object that points to this master.
		condition.setMaster(this);
	}

	/**
	 * @return analytic based on the user
	 */
	public Analytic getAnalyticForUser(ACUser user) {
		for(Analytic analytic : analytics) {
			// Compares through the user's equals, so the match rule is ACUser's; the first
			// matching analytic wins and null means none, reading the lazy collection.
			if ( analytic.getAcUser().equals(user) )
				return analytic;
		}
		return null;
	}

	@Override
	public final int hashCode() {
		// Hashing by id alone means an unsaved master hashes to 31 and its hash changes once an id
		// is assigned, so do not hold it in a hash set across a save.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if ( this == obj) return true;
		if ( obj == null ) return false;
		if ( !(obj instanceof AnalyticMaster) ) return false;
		final AnalyticMaster other = (AnalyticMaster) obj;
		// A master with a null id equals only itself, since it is not yet persisted.
		return this.getId() != null && this.getId().equals(other.getId());
	}

	/**
	 * Sets the topn condition, or copies the given values into the existing one.
	 * @param condition to update.
	 */
	public void updateTopnCondition(TopnAnalyticCondition condition) {
		// Same replace-or-copy rule as updateTrendCondition, but here the kept condition is the
		// one linked.
		if ( this.topnCondition == null ) {
			this.topnCondition = condition;
		} else {
			this.topnCondition.setTopNLimitClause(condition.getTopNLimitClause());
			this.topnCondition.setTopNLimitValue(condition.getTopNLimitValue());
			this.topnCondition.setSelectedLevel(condition.getSelectedLevel());
			this.topnCondition.setSortBy(condition.getSortBy());
		}
		this.topnCondition.setMaster(this);
	}

	/**
	 * returns the AC class name
	 */
	@Transient
	public String getSecurityClassName() {
		// Returns the interface name rather than the class name, so permissions are looked up
		// under AnalyticMaster.
		return AnalyticMaster.class.getName();
	}

	/**
	 * @return the lastAccessedDate
	 */
	@Temporal(TemporalType.DATE)
	@Column(name="LAST_ACCESSED_DATE", unique=false, nullable=false, insertable=true, updatable=true, length=0)
	public Date getLastAccessedDate() {
		// The column is not nullable, so a value must be set before insert; only the date part is
		// stored.
		return lastAccessedDate;
	}
	/**
	 * @param lastAccessedDate the lastAccessedDate to set
	 */
	public void setLastAccessedDate(Date lastAccessedDate) {
		this.lastAccessedDate = lastAccessedDate;
	}

	/**
	 * @return the lastAccessedBy
	 */
	@ManyToOne(cascade={}, fetch=FetchType.LAZY, targetEntity=ACUserImpl.class)
	@JoinColumn(name="LAST_ACCESSED_BY")
	public ACUser getLastAccessedBy() {
		return lastAccessedBy;
	}
	/**
	 * @param lastAccessedBy the lastAccessedBy to set
	 */
	public void setLastAccessedBy(ACUser lastAccessedBy) {
		this.lastAccessedBy = lastAccessedBy;
	}



}
