package com.dorsavik.expensemap.dashboard.model.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.acl.model.impl.AbstractSecuredObjectImpl;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.impl.DataSetImpl;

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
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

/**
 * A user's dashboard on one data set: a named, secured set of panels.
 */
@Entity
@Table(name = "dashboard")
@NamedQueries({
		// Positional parameters: the data set id; then the user id and the dashboard name.
		@NamedQuery(name = "Dashboard.findByDatasetId", query = "from DashboardImpl d where d.dataSet.id = ?"),
		@NamedQuery(name = "Dashboard.findByDatasetIdAndUserIdAndName", query = "from DashboardImpl d where d.dataSet.id = ? and d.acUser.id = ? and d.name = ?") })
public class DashboardImpl extends AbstractSecuredObjectImpl implements Dashboard {

	private static final long serialVersionUID = 2390544212716937131L;

	private String id;
	private String name;
	private String description;
	private DataSet dataSet;
	private ACUser acUser;
	private Date dateCreated;
	private Date dateLastModified;
	private boolean showContext;
	// Starts empty, not null, so panels can be added to a new dashboard before it is saved.
	private List<DashboardPanel> panels = new ArrayList<DashboardPanel>(0);

	public DashboardImpl() {

	}

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "DASHBOARD_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// Keeps the inherited security object's name in step with the dashboard name.
		this.securityObject.setName(name);
	}

	@Column(name = "DESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DataSetImpl.class)
	@JoinColumn(name = "DATASET_ID")
	public DataSet getDataSet() {
		return dataSet;
	}

	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	// The owner: only the owner or the root user deletes the dashboard, and the owner's panel
	// preferences are copied for other users.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class)
	@JoinColumn(name = "ACUSERID")
	public ACUser getAcUser() {
		return acUser;
	}

	public void setAcUser(ACUser acUser) {
		this.acUser = acUser;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATE_CREATED")
	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATE_LAST_MODIFIED")
	public Date getDateLastModified() {
		return dateLastModified;
	}

	public void setDateLastModified(Date dateLastModified) {
		this.dateLastModified = dateLastModified;
	}

	@Column(name = "SHOW_CONTEXT")
	public boolean isShowContext() {
		return showContext;
	}

	public void setShowContext(boolean showContext) {
		this.showContext = showContext;
	}

	// Panels are saved and deleted with the dashboard; a panel removed from this list is deleted
	// as an orphan. Each panel must point back to this dashboard.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "dashboard", targetEntity = DashboardPanelImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public List<DashboardPanel> getPanels() {
		return panels;
	}

	public void setPanels(List<DashboardPanel> panels) {
		this.panels = panels;
	}

	/**
	 * Returns null when no panel of this dashboard has the id.
	 */
	@Transient
	public DashboardPanel getPanelById(String panelId) {
		for (DashboardPanel panel : panels) {
			if (panel.getDashboardPanelId() != null && panel.getDashboardPanelId().equals(panelId)) {
				return panel;
			}
		}
		return null;
	}

	@Transient
	public String getSecurityClassName() {
		// The name the dashboard ACL metadata is registered under (ExpensemapACLUtil.ensureACLMeta).
		return "com.dorsavik.expensemap.model3.Dashboard";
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
		if (!(obj instanceof Dashboard))
			return false;
		final Dashboard other = (Dashboard) obj;
		if ((this.getId() == null) || (other.getId() == null))
			return false;
		return this.getId().equals(other.getId());
	}

}
