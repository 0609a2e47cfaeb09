/*
 * Persistence contract for dashboard PDF exports. It covers creating, listing, searching, updating
 * and deleting PDF master records per dataset and user, and finding one by file id.
 */
package com.dorsavik.expensemap.dashboard.dao;

import com.melnenix.viewer.dashboards.common.valueobjects.DashboardExportRequest;
import com.melnenix.viewer.dashboards.common.valueobjects.PDFListSearchContext;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.dao.BaseDao;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfMaster;

import java.util.List;

public interface DashboardPdfMasterDao extends  BaseDao<DashboardPdfMaster>{
	
	void createPDFReport(DashboardPdfMaster pdfMaster);
	
	List<DashboardPdfMaster> getPDFList(String dataSetId, ACUser loggedInUser);

	List<DashboardPdfMaster> searchPdfs(String dataSetId, ACUser loggedInUser, PDFListSearchContext searchContext);

	void updateReportStatus(List<DashboardPdfMaster> pdfMasters);
	
	void deletPDFReport(String[] pdfIds);
	
	DashboardPdfMaster getPDFMasterByFileId(String fileId);
	
	/**
	 * Updates one stored export, identified by pdfId, with a new file id, the export request and
	 * sort orders passed in as a JSON string.
	 */
	void updatePDFReport(String pdfId, String fileId, DashboardExportRequest exportRequest, String sortOrdersJson);

	List<DashboardPdfMaster> getPdfsForDataset(String datasetId);
	
	/**
	 * Moves PDF masters from one cube meta id to another.
	 */
	void updateCubeMetaForPDFMasters(String oldCubeMetaId, String newCubeMetaId);
}
