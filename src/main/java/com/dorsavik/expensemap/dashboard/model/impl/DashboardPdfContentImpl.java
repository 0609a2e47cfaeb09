/*
 * Records one dashboard panel as exported into a PDF: dashboard and panel ids and names as plain
 * strings, the PDF master file it belongs to, and its saved view state. The content links to the
 * master through a lazy foreign key. The state row points back to the content and is loaded, saved
 * and deleted with it. Identity rests only on the generated string id, which equals and hashCode
 * read through the getter.
 */
package com.dorsavik.expensemap.dashboard.model.impl;

import com.dorsavik.expensemap.dashboard.model.DashboardPdfContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfMaster;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfState;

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
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

/**
 * The named query findPdfByPanelId selects content rows whose panelId matches its single
 * positional parameter; panelId is a plain column, so no panel entity is joined.
 */
@Entity
@Table(name = "dashboard_pdf_content")
@NamedQueries({ @NamedQuery(name = "DashboardPdfContent.findPdfByPanelId", query = "from DashboardPdfContentImpl a where a.panelId = ?") })
public class DashboardPdfContentImpl implements DashboardPdfContent {

	private static final long serialVersionUID = 7638301499552226335L;

	public DashboardPdfContentImpl() {
		super();
	}

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "DASHBOARD_PDF_CONTENT_ID")
	public String getDashboardPdfContentId() {
		return this.dashboardPdfContentId;
	}

	public void setDashboardPdfContentId(String dashboardPdfContentId) {
		this.dashboardPdfContentId = dashboardPdfContentId;
	}

	@Column(name = "DASHBOARD_ID")
	public String getDashboardId() {
		return this.dashboardId;
	}

	public void setDashboardId(String dashboardId) {
		this.dashboardId = dashboardId;
	}

	@Column(name = "DASHBOARD_NAME")
	public String getDashboardName() {
		return this.dashboardName;
	}

	public void setDashboardName(String dashboardName) {
		this.dashboardName = dashboardName;
	}

	@Column(name = "PANEL_ID")
	public String getPanelId() {
		return this.panelId;
	}

	public void setPanelId(String panelId) {
		this.panelId = panelId;
	}

	@Column(name = "PANEL_NAME")
	public String getPanelName() {
		return this.panelName;
	}

	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}

	// Lazy, uncascaded link through FILE_ID, so the master must be saved first and is never saved
	// or removed with this row.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DashboardPdfMasterImpl.class)
	@JoinColumn(name = "FILE_ID")
	public DashboardPdfMaster getDashboardPdfMaster() {
		return dashboardPdfMaster;
	}

	public void setDashboardPdfMaster(DashboardPdfMaster dashboardPdfMaster) {
		this.dashboardPdfMaster = dashboardPdfMaster;
	}

	// Eager inverse one-to-one: the state row holds DASHBOARD_PDF_CONTENT_ID, so the state's own
	// dashboardPdfContent must point here for the link to be stored. Cascade ALL saves and deletes
	// the state together with this content.
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "dashboardPdfContent", targetEntity = DashboardPdfStateImpl.class)
	@Cascade({ org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	public DashboardPdfState getDashboardPdfState() {
		return dashboardPdfState;
	}

	public void setDashboardPdfState(DashboardPdfState dashboardPdfState) {
		this.dashboardPdfState = dashboardPdfState;
	}

	// The hash is 31 plus the id's hash, or exactly 31 while the id is null, so it changes once
	// the id is generated on save. Add instances to hash-based collections only after they have an
	// id.
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((getDashboardPdfContentId() == null) ? 0
						: getDashboardPdfContentId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Checks the interface rather than this class and reads the id through the getter, so a
		// Hibernate proxy of this entity still compares by its real id.
		if (!(obj instanceof DashboardPdfContent))
			return false;
		DashboardPdfContent other = (DashboardPdfContent) obj;
		// Two distinct instances without ids are never equal, even when all their other fields
		// match.
		if (getDashboardPdfContentId() == null
				|| other.getDashboardPdfContentId() == null)
			return false;
		return getDashboardPdfContentId().equals(
				other.getDashboardPdfContentId());
	}

	private String dashboardId;
	private String dashboardName;
	private String panelId;
	private String panelName;
	private DashboardPdfMaster dashboardPdfMaster;
	private String dashboardPdfContentId;
	private DashboardPdfState dashboardPdfState;
}
