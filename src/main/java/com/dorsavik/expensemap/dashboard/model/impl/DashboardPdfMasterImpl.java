package com.dorsavik.expensemap.dashboard.model.impl;

import com.dorsavik.expensemap.dashboard.model.DashboardPdfContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfMaster;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

/**
 * Header record of a dashboard PDF export: file, reporting engine request id, status, owner and
 * cube, with one content row per exported panel.
 */
@Entity
@Table(name = "dashboard_pdf_master")
@NamedQueries({
		// The root user sees every PDF of the cube, so this selects by cube id alone.
		@NamedQuery(name = "DashboardPdfMaster.findAllForRootUser", query = "from DashboardPdfMasterImpl a where a.cubeId = ?"),
		// Positional parameters: the cube id, then the user id.
		@NamedQuery(name = "DashboardPdfMaster.findPdfByUser", query = "from DashboardPdfMasterImpl a where a.cubeId = ? and a.userId = ?") })
public class DashboardPdfMasterImpl implements DashboardPdfMaster {

	private static final long serialVersionUID = -3120871512618367315L;

	public DashboardPdfMasterImpl() {
		super();
	}

	// A generated UUID; the PDF and its .tex file on disk are named after the file name and the
	// reporting engine id, not after this id.
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "FILE_ID")
	public String getFileId() {
		return this.fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	@Column(name = "FILE_NAME")
	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Column(name = "NOTES")
	public String getNotes() {
		return this.notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	@Column(name = "ERI_ID")
	public String getEriId() {
		return this.eriId;
	}

	public void setEriId(String eriId) {
		this.eriId = eriId;
	}

	@Column(name = "TYPE")
	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	// A ReportStatus name.
	@Column(name = "STATUS")
	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	// TIMESTAMP keeps the time of day as well as the date.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATE_CREATED")
	public Date getDateCreated() {
		return this.dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	@Column(name = "USER_ID")
	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Column(name = "USER_NAME")
	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name = "CUBE_ID")
	public String getCubeId() {
		return this.cubeId;
	}

	public void setCubeId(String cubeId) {
		this.cubeId = cubeId;
	}

	// Content rows are saved and deleted with the master; each must point back to it. A row
	// removed from the list is deleted as an orphan.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "dashboardPdfMaster", targetEntity = DashboardPdfContentImpl.class)
	@Cascade({ org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	public List<DashboardPdfContent> getDashboardPdfContent() {
		return this.dashboardPdfContent;
	}

	public void setDashboardPdfContent(
			List<DashboardPdfContent> dashboardPdfContent) {
		this.dashboardPdfContent = dashboardPdfContent;
	}

	// The column is sized for long request strings. The length applies when the schema is
	// generated from this mapping.
	@Column(name = "REQUEST_STRING", length = 65535)
	public String getRequestString() {
		return this.requestString;
	}

	public void setRequestString(String requestString) {
		this.requestString = requestString;
	}

	// Based on the id alone, so the hash changes when a new master is first saved.
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// An unsaved master has a null id and hashes to 31 * 1 + 0 = 31. All unsaved masters
		// therefore share one hash value.
		result = prime * result
				+ ((getFileId() == null) ? 0 : getFileId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The test is against the interface rather than this class, so other DashboardPdfMaster
		// implementations, proxies included, compare by id through their getters.
		if (!(obj instanceof DashboardPdfMaster))
			return false;
		DashboardPdfMaster other = (DashboardPdfMaster) obj;
		// An unsaved master equals only itself, through the identity check above, and never equals
		// another unsaved master.
		if (getFileId() == null || other.getFileId() == null)
			return false;
		return getFileId().equals(other.getFileId());
	}

	private String fileId;
	private String fileName;
	private String notes;
	private String eriId;
	private String type;
	private String status;
	private Date dateCreated;
	private String userId;
	private String userName;
	private String cubeId;
	// The list starts empty, so a new master's getter returns a list rather than null unless a
	// setter stores null.
	private List<DashboardPdfContent> dashboardPdfContent = new ArrayList<DashboardPdfContent>(0);
	private String requestString;
}
