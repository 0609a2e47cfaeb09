/*
 * A JPA/Hibernate entity mapped to the "dataset" table that holds one data set's settings: feature
 * flags, engine and JDBC URLs, feedback options, maintenance state and load status, plus links to
 * its cube metadata, an owning company, security filters, OLAP agents and an online feedback
 * configuration. The mapping annotations sit on the getters, so Hibernate reads and writes state
 * through these accessors, and any side effect in a setter also runs when a row is loaded. The
 * named queries look up data sets by name, status, cube metadata id, company id or the default
 * flag. Equality and hashing depend only on the generated id.
 */
package com.dorsavik.expensemap.model3.impl;

import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.impl.ACCompanyImpl;
import com.dorsavik.acl.model.impl.AbstractSecuredObjectImpl;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.impl.CubeMetaImpl;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.OlapAgent;
import com.dorsavik.expensemap.model3.OnlineFeedbackConfiguration;
import com.dorsavik.expensemap.model3.SecurityFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "dataset")
@NamedQueries({
    // Every query uses positional "?" parameters bound in order. The two status queries take the
    // status string, and "enabled = 1" and "defaultDataset = 1" compare the boolean columns with
    // 1.
    @NamedQuery(name = "DataSet.selectAll",
        query = "from DataSetImpl d "),
    @NamedQuery(name = "DataSet.selectLoaded",
        query = "from DataSetImpl d where d.status = ?"),    
    @NamedQuery(name = "DataSet.byName",
        query = "from DataSetImpl d where d.name = ? "),
    @NamedQuery(name = "DataSet.byCubeMetaID",
        query = "from DataSetImpl d where d.cubeMeta.id = ? "),
    @NamedQuery(name = "DataSet.bySDMCubeMetaID",
        query = "from DataSetImpl d where d.cubeMeta.sdmId = ? "),
    @NamedQuery(name = "DataSet.byStatusAndEnabled",
        query = "from DataSetImpl d where d.enabled = 1 and d.status = ? "),
    @NamedQuery(name = "DataSet.byDefaultFlag",
        query = "from DataSetImpl d where d.defaultDataset = 1 "),
    @NamedQuery(name = "DataSet.byACCompanyID",
        query = "from DataSetImpl d where d.acCompany.id = ? ")        
    }
)

public class DataSetImpl extends AbstractSecuredObjectImpl implements DataSet {
    private static final long serialVersionUID = 0L;

    // persistent properties
    private String id;
    private String feedbackServer;
    private boolean restrictedUserAllowedFeedback;
    private String name;
    private String description;
    private String historyNotes;
    private String displayName;
    private String disclaimerKey;
    private boolean enabled;
    private boolean feedbackEnabled;
    private boolean onlineFeedbackEnabled;
    private boolean ruleTypeEnabled;
    private boolean restrictIncreasingHierarchyDepth;
    private boolean feedbackWeightEnabled;
    private boolean bookmarkEnabled;
    private boolean spEnabled;
    private String feedBackCustomerEmail;
    private String feedBackDorsavikEmail;
    private String jdbcURL;
    private String analyticsReportingEngineUrl;
    private String analyticsReportingEngineJDBCUrl;
    private int maxCrossTabNodes;

    // associations
    private CubeMeta cubeMeta;
    private ACCompany acCompany;
    // Starts as an empty list so that a new, unsaved instance never returns null; on load
    // Hibernate puts its own collection in through the setter.
    private List<SecurityFilter> securityFilters = new ArrayList<>(0);
    private String pdfReportingEngineJDBCUrl;
    private String dashboardPdfReportingEngineUrl;
    private String tabulationReportingEngineUrl;
    private String tabulationReportingEngineJdbcUrl;
    private OnlineFeedbackConfiguration onlineFeedbackConfiguration;
    // Not persisted (its getter is @Transient); it only keeps the last value that getVersion
    // computed or that setVersion stored.
    private String version;
    private List<OlapAgent> olapAgents = new ArrayList<>(0);

    // additional properties
    private int jobId;
    private String status;
    private int dataExpiryPeriod;
    private boolean maintenanceModeActivated;
    private String maintenanceModeNotificationMessage;
    private boolean defaultDataset;

    // constructors
    public DataSetImpl() {
    }
    // property accessors

    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "DS_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50)
    public String getId() {
        return this.id;
    }

    // The "uuid" generator assigns the id when the entity is first saved, and the column is not
    // updatable, so a value set here after insert is not written back.
    public void setId(String val) {
        this.id = val;
    }

    @Column(name = "NAME", unique = false, nullable = true, insertable = true, updatable = true)
    public String getName() {
        return this.name;
    }

    public void setName(String val) {
        this.name = val;
        // Copies the name into the inherited securityObject, which is dereferenced without a null
        // check and so must already exist. Property access means this also runs whenever Hibernate
        // loads a row.
        this.securityObject.setName(this.name);
    }

    @Column(name = "DESCRIPTION", unique = false, nullable = true, insertable = true, updatable = true)
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String val) {
        this.description = val;
    }

    // Length 65535 lets the notes column hold text far longer than the other string columns.
    @Column(name = "HISTORY_NOTES", unique = false, nullable = true, insertable = true, updatable = true, length = 65535)
    public String getHistoryNotes() {
        return this.historyNotes;
    }

    public void setHistoryNotes(String val) {
        this.historyNotes = val;
    }

    @Column(name = "DISPLAY_NAME", unique = false, nullable = true, insertable = true, updatable = true)
    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String val) {
        this.displayName = val;
    }

    @Column(name = "FEEDBACK_SERVER", unique = false, nullable = true, insertable = true, updatable = true)
    public String getFeedbackServer() {
        return this.feedbackServer;
    }

    public void setFeedbackServer(String val) {
        this.feedbackServer = val;
    }

    // This and the other boolean columns are non-nullable, and primitive fields default to false,
    // so an unset flag is saved as false.
    @Column(name = "REST_USER_ALLOW_FEEDBACK", unique = false, nullable = false, insertable = true, updatable = true)
    public boolean isRestrictedUserAllowedFeedback() {
        return this.restrictedUserAllowedFeedback;
    }

    public void setRestrictedUserAllowedFeedback(boolean val) {
        this.restrictedUserAllowedFeedback = val;
    }

    @Column(name = "DISCLAIMER_KEY", unique = false, nullable = true, insertable = true, updatable = true)
    public String getDisclaimerKey() {
        return this.disclaimerKey;
    }

    public void setDisclaimerKey(String val) {
        this.disclaimerKey = val;
    }

    @Column(name = "ENABLED", unique = false, nullable = false, insertable = true, updatable = true)
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean val) {
        this.enabled = val;
    }

    @Column(name = "FEEDBACK_ENABLED", unique = false, nullable = false, insertable = true, updatable = true)
    public boolean isFeedbackEnabled() {
        return this.feedbackEnabled;
    }

    public void setFeedbackEnabled(boolean val) {
        this.feedbackEnabled = val;
    }

    @Column(name = "ONLINE_FEEDBACK_ENABLED", unique = false, nullable = false, insertable = true, updatable = true)
    public boolean isOnlineFeedbackEnabled() {
        return onlineFeedbackEnabled;
    }

    public void setOnlineFeedbackEnabled(boolean onlineFeedbackEnabled) {
        this.onlineFeedbackEnabled = onlineFeedbackEnabled;
    }   

    @Column(name = "RULETYPE_ENABLED", unique = false, nullable = false, insertable = true, updatable = true)
    public boolean isRuleTypeEnabled() {
        return this.ruleTypeEnabled;
    }

    public void setRuleTypeEnabled(boolean val) {
        this.ruleTypeEnabled = val;
    }

    @Column(name = "RESTRICT_INCREASE_HIER_DEPTH", unique = false, nullable = false, insertable = true, updatable = true)
    public boolean isRestrictIncreasingHierarchyDepth() {
        return this.restrictIncreasingHierarchyDepth;
    }

    public void setRestrictIncreasingHierarchyDepth(boolean val) {
        this.restrictIncreasingHierarchyDepth = val;
    }

    @Column(name = "FEEDBACK_WEIGHT_ENABLED", unique = false, nullable = false, insertable = true, updatable = true)
    public boolean isFeedbackWeightEnabled() {
        return this.feedbackWeightEnabled;
    }

    public void setFeedbackWeightEnabled(boolean val) {
        this.feedbackWeightEnabled = val;
    }

    @Column(name = "BOOKMARK_ENABLED", unique = false, nullable = false, insertable = true, updatable = true)
    public boolean isBookmarkEnabled() {
        return this.bookmarkEnabled;
    }

    public void setBookmarkEnabled(boolean val) {
        this.bookmarkEnabled = val;
    }

    @Column(name = "FEEDBACK_CUSTOMER_EMAIL", unique = false, nullable = true, insertable = true, updatable = true)
    public String getFeedBackCustomerEmail() {
        return this.feedBackCustomerEmail;
    }

    public void setFeedBackCustomerEmail(String val) {
        this.feedBackCustomerEmail = val;
    }

    @Column(name = "FEEDBACK_DORSAVIK_EMAIL", unique = false, nullable = true, insertable = true, updatable = true)
    public String getFeedBackDorsavikEmail() {
        return this.feedBackDorsavikEmail;
    }

    public void setFeedBackDorsavikEmail(String val) {
        this.feedBackDorsavikEmail = val;
    }

    @Column(name = "JDBC_URL", unique = false, nullable = true, insertable = true, updatable = true)
    public String getJdbcURL() {
        return this.jdbcURL;
    }

    public void setJdbcURL(String val) {
        this.jdbcURL = val;
    }

    @Column(name = "ANALYTICS_REPORTING_ENG_URL", unique = false, nullable = true, insertable = true, updatable = true)
    public String getAnalyticsReportingEngineUrl() {
        return this.analyticsReportingEngineUrl;
    }

    public void setAnalyticsReportingEngineUrl(String val) {
        this.analyticsReportingEngineUrl = val;
    }

    @Column(name = "ANA_REPORT_ENGINE_JDBC_URL", unique = false, nullable = true, insertable = true, updatable = true)
    public String getAnalyticsReportingEngineJDBCUrl() {
        return this.analyticsReportingEngineJDBCUrl;
    }

    public void setAnalyticsReportingEngineJDBCUrl(String val) {
        this.analyticsReportingEngineJDBCUrl = val;
    }

    // A primitive int, so an unset value is saved as 0.
    @Column(name = "MAX_CROSS_TAB_NODES", unique = false, nullable = false, insertable = true, updatable = true)
    public int getMaxCrossTabNodes() {
        return this.maxCrossTabNodes;
    }

    public void setMaxCrossTabNodes(int val) {
        this.maxCrossTabNodes = val;
    }   

    // The foreign key is owned by the dataSet property of SecurityFilterImpl (mappedBy), so a
    // filter added to this list is linked only once its dataSet is set. Save and delete cascade to
    // filters, and DELETE_ORPHAN deletes any filter removed from the list.
    @OneToMany(cascade = {
        CascadeType.REMOVE, CascadeType.PERSIST },
            fetch = FetchType.LAZY,
            mappedBy = "dataSet", targetEntity = SecurityFilterImpl.class)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    public List<SecurityFilter> getSecurityFilters() {
        return securityFilters;
    }

    public void setSecurityFilters(List<SecurityFilter> securityFilters) {
        // With DELETE_ORPHAN, Hibernate tracks the collection instance it loaded, so on a managed
        // entity change that list in place rather than swapping in a new one.
        this.securityFilters = securityFilters;
    }

    // The CUBE_META_ID foreign key lives in the dataset table; with cascade ALL, saving, merging
    // or deleting a data set does the same to its cube metadata.
    @OneToOne(
            cascade = { CascadeType.ALL },
            fetch = FetchType.LAZY, targetEntity = CubeMetaImpl.class)
    @JoinColumn (name = "CUBE_META_ID")
    public CubeMeta getCubeMeta() {
        return cubeMeta;
    }   

    public void setCubeMeta(CubeMeta val) {
        this.cubeMeta = val;
    }

    // No cascade, so the company must already be persisted before the data set is saved. EAGER
    // fetching loads it together with every data set.
    @ManyToOne(
            cascade = {},
            fetch = FetchType.EAGER, targetEntity = ACCompanyImpl.class)
    @JoinColumn (name = "COMPANY_ID", unique = false)
    public ACCompany getAcCompany() {
        return acCompany;
    }

    public void setAcCompany(ACCompany company) {
        this.acCompany = company;
    }    

    @Override
    public final int hashCode() {
        // Uses only the id, so an unsaved instance (null id) hashes to 31 * 1 + 0 = 31 and its
        // hash changes once the id is generated. An unsaved instance put in a hash set will not be
        // found there after saving.
        int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        // Checks the DataSet interface rather than this class, so any DataSet with the same id
        // counts as equal. Two distinct instances are equal only when both ids are non-null and
        // match; an unsaved instance is equal only to itself.
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof DataSet)) return false;
        DataSet other = (DataSet) obj;
        if((getId() != null) && (other.getId() != null))
            return getId().equals(other.getId());
        return false;
    }
	@Column(name = "PDF_REPORT_ENGINE_JDBC_URL", unique = false, nullable = true, insertable = true, updatable = true)
	public String getPdfReportingEngineJDBCUrl() {
		return pdfReportingEngineJDBCUrl;
	}

	public void setPdfReportingEngineJDBCUrl(String val) {
		this.pdfReportingEngineJDBCUrl = val;
	}

	@Column(name = "DASHBOARD_PDF_REPORT_ENG_URL", unique = false, nullable = true, insertable = true, updatable = true)
	public String getDashboardPdfReportingEngineUrl() {
		return dashboardPdfReportingEngineUrl;
	}
	
	public void setDashboardPdfReportingEngineUrl(String val) {
		this.dashboardPdfReportingEngineUrl = val;
	}  
	
	public void setOnlineFeedbackConfiguration(OnlineFeedbackConfiguration onlineFeedbackConfiguration) {
		this.onlineFeedbackConfiguration = onlineFeedbackConfiguration;
		// Sets the back-reference as well, because the configuration shares this data set's
		// primary key and needs its data set to get that key.
		if(onlineFeedbackConfiguration!=null){
			onlineFeedbackConfiguration.setDataSet(this);
		}
	}

	// @PrimaryKeyJoinColumn joins the two tables on their primary keys, so the configuration row
	// has the same id as the data set.
	@OneToOne(cascade={CascadeType.ALL}, fetch=FetchType.LAZY, targetEntity=OnlineFeedbackConfigurationImpl.class, optional=true)
	@PrimaryKeyJoinColumn
	public OnlineFeedbackConfiguration getOnlineFeedbackConfiguration() {
		return onlineFeedbackConfiguration;
	}	

	@Transient
	public String getVersion() {
		// Derived from the cube's last build time, not from the stored field. The pattern gives a
		// four-digit year, two-digit month and day, an underscore, then 24-hour hour, minute and
		// second in the JVM's default time zone. A new formatter is made on each call because
		// SimpleDateFormat is not thread-safe.
		if (getCubeMeta() != null) {
			Date date=getCubeMeta().getLastBuiltTime();
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
			if (date != null) {
				version= dateFormatter.format(date);
                return version;
			}			
			// With no cube metadata or no build time, the result is "" and the field keeps
			// whatever it held before.
			return "";
		}
		return "";
	}

	@Transient
	public String getDisplayNameWithVersion() {
		// A null display name shows up as "null", and an empty version gives text that ends in "
		// ()".
		return this.displayName + " (" + getVersion() + ")";
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Column(name = "TABULATION_REPORT_ENGINE_URL", unique = false, nullable = true, insertable = true, updatable = true)
	public String getTabulationReportingEngineUrl() {
		return tabulationReportingEngineUrl;
	}

	public void setTabulationReportingEngineUrl(String tabulationReportingEngineUrl) {
		this.tabulationReportingEngineUrl = tabulationReportingEngineUrl;
	}

	@Column(name = "TABULATION_REPORT_JDBC_URL", unique = false, nullable = true, insertable = true, updatable = true)
	public String getTabulationReportingEngineJdbcUrl() {
		return tabulationReportingEngineJdbcUrl;
	}

	public void setTabulationReportingEngineJdbcUrl(String tabulationReportingEngineJdbcUrl) {
		this.tabulationReportingEngineJdbcUrl = tabulationReportingEngineJdbcUrl;
	}
	
	// As with the security filters, the agents' dataSet property owns the foreign key. Cascade ALL
	// and DELETE_ORPHAN delete agents when the data set is deleted or when they are removed from
	// the list.
	@OneToMany(cascade = {
			CascadeType.ALL },
			fetch = FetchType.LAZY,
			mappedBy = "dataSet", targetEntity = OlapAgentImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public List<OlapAgent> getOlapAgents() {
		return olapAgents;
	}

	public void setOlapAgents(List<OlapAgent> olapAgents) {
		this.olapAgents = olapAgents;
	}

	@Transient
	public String getSecurityClassName() {
		// Returns the interface name, not the implementation's, so security entries for data sets
		// are keyed by DataSet.
		return DataSet.class.getName();
	}

	@Column(name = "JOB_ID", unique = false, nullable = false, insertable = true, updatable = true)
	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	// Non-nullable, so a status must be set before the data set is first saved; it is the value
	// DataSet.selectLoaded and DataSet.byStatusAndEnabled filter on.
	@Column(name = "STATUS", unique = false, nullable = false, insertable = true, updatable = true)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	// A primitive int saved as 0 when unset.
	@Column(name = "DATA_EXPIRY_PERIOD",unique = false, nullable = false, insertable = true, updatable = true)
	public int getDataExpiryPeriod() {
		return dataExpiryPeriod;
	}

	public void setDataExpiryPeriod(int dataExpiryPeriod) {
		this.dataExpiryPeriod = dataExpiryPeriod;
	}

	public void setMaintenanceModeActivated(boolean maintenanceModeActivated) {
	    this.maintenanceModeActivated = maintenanceModeActivated;
	}

	@Column(name = "MAINTENANCE_MODE_ACTIVATED", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isMaintenanceModeActivated() {
	    return maintenanceModeActivated;
	}

	public void setMaintenanceModeNotificationMessage(String maintenanceModeNotificationMessage) {
	    this.maintenanceModeNotificationMessage = maintenanceModeNotificationMessage;
	}

	// The mapping declares this string column non-nullable, so it needs a non-null message before
	// saving even when maintenance mode is off.
	@Column(name = "MAINTENANCE_MODE_NOTIFICATION_MESSAGE", unique = false, nullable = false, insertable = true, updatable = true)
	public String getMaintenanceModeNotificationMessage() {
	    return maintenanceModeNotificationMessage;
	}

	// Read by DataSet.byDefaultFlag. Nothing here stops more than one data set from having the
	// flag set.
	@Column(name = "IS_DEFAULT", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isDefaultDataset() {
		return defaultDataset;
	}

	public void setDefaultDataset(boolean isDefault) {
		this.defaultDataset = isDefault;
	}
	
	
}
