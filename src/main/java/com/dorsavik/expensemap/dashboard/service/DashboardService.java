package com.dorsavik.expensemap.dashboard.service;

import com.melnenix.viewer.dashboards.common.valueobjects.DashboardSearchContext;
import com.melnenix.viewer.dashboards.common.valueobjects.PDFListSearchContext;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfMaster;
import com.dorsavik.expensemap.dashboard.model.DefaultPreferences;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.report.model.StaticReport;

import java.util.List;

/**
 * the service layer interface definition for managing all the operations
 * required for managing the entities related to dashboard and Default
 * preferences generated from the dashboard functionality introduced in melnenix
 * analytic viewer.
 * 
 */
public interface DashboardService {

	public List<Dashboard> getAllDashboards(String cubemetaID, ACUser user,
			DashboardSearchContext dashboardSearchContext);
	
	/**
	 * Overload with no user or search context, returning the dashboards for the config alone.
	 */
	public List<Dashboard> getAllDashboards(String cubemetaID);

	public Dashboard getDashboardsByDataSetAndUser(DataSet dataset,
			ACUser user, String cubemetaID);

	/**
	 * Returns a boolean result, unlike the id-list overload below which returns nothing.
	 */
	public boolean deleteDashboards(CubeMeta cubeMeta,
			List<String> dashboardIds, ACUser acUser);

	public void deleteDashboard(CubeMeta cubeMeta, Dashboard dashboard);

	/**
	 * API to delete the multiple Dashboard entries from the system as per the
	 * IDs passed as the parameter. {@link #deleteDashboard(CubeMeta, Dashboard)}
	 * can be used for deleting cutomised entities.
	 * 
	 * @param ids
	 *            Collection of IDs of the dashboard which are to be deleted
	 *            from the system.
	 */
	public void deleteDashboards(List<String> ids);

	/**
	 * API for fetching the dashboard from the system with the given ID.
	 * Following methods should be used with caution as they might return null
	 * if the given ID does not exists.
	 * 
	 * @param id
	 *            ID of the dashboard which is to be fetched from the system
	 * @return Dashboard instance for the given ID, null if the ID is not
	 *         present in the system.
	 */
	public Dashboard getDashboard(String id);

	/**
	 * API for storing a dashboard instance to the system.
	 * 
	 * @param dashboard
	 *            instance of Dashboard implementation which is to be stored in
	 *            the system.
	 */
	public void saveDashboard(Dashboard dashboard);

	/**
	 * API for fetching {@link DefaultPreferences} entity for the given user.
	 * 
	 * @param user
	 *            user for which the default preferences need to be fetched.
	 * @return The {@link DefaultPreferences} entry created for the given user.
	 *         This API can also return null if there is no such entry avaliable
	 *         for the given user.
	 */
	public DefaultPreferences getDefaultPreferencesByUserId(ACUser user,
			CubeMeta cubeMeta);

	/**
	 * API to store the default preferences
	 * 
	 * @param preferences
	 *            object to be stored in the system
	 */
	public void saveDefaultPreferences(DefaultPreferences preferences);

	/**
	 * Checks for the analytic references to the measure with the given id
	 * defined in the system. Calling this method with invalid measureId results
	 * in undefined behavior.
	 * 
	 * @param measureId
	 *            for which the analytic reference needs to be checked.
	 * 
	 * @return boolean to determine for analytic reference
	 */
	public boolean checkAnalyticReferences(String measureId);

	/**
	 * Overload taking a dashboard id and acting user, unlike the single-argument version, which
	 * takes a measure id.
	 */
	public boolean checkAnalyticReferences(String dashboardId,
			ACUser operatingUser);

	/*
	 * checks whether the user can view the given dashboards
	 */
	public boolean canViewTheDashboards(ACUser user, DataSet dataSet,
			Dashboard... dashboards);

	/**
	 * Persists the PDF master record that getPDFList, searchPdfs and getPDFMasterByFileId read
	 * back.
	 */
	public void createPDFReport(DashboardPdfMaster pdfMaster);

	public List<DashboardPdfMaster> getPDFList(String dataSetID,
			ACUser operatingUser);

	List<DashboardPdfMaster> searchPdfs(String dataSetID, ACUser acUser,
			PDFListSearchContext pdfListSearchContext);

	public void updateReportStatus(List<DashboardPdfMaster> pdfMasters);

	/**
	 * The file ids refer to DashboardPdfMaster entries, as looked up by getPDFMasterByFileId.
	 */
	public void deletPDFReport(ACUser acuser, String[] fileIDs);

	/**
	 * Name uniqueness is checked within a single data set, so the same file name can exist under
	 * different data sets.
	 */
	public boolean isPdfNameExists(String filename, String dataSetID);

	public boolean checkBookmarkReference(EMBookmark bookmark);

	public boolean checkBookmarkReference(EMBookmark bookmark, ACUser user);

	public boolean checkStaticReportReference(StaticReport staticReport);

	public DashboardPdfMaster getPDFMasterByFileId(String fileId);

	public void updatePDFReport(String id, String reportName);

	public List<DashboardPdfMaster> getPdfsForDataset(String dataSetID);

	/**
	 * Used when a config is replaced, to move dashboard data from the old cube meta to the new
	 * one.
	 */
	public void processChangeInCubeMetaId(CubeMeta oldCubeMeta,
			CubeMeta newCubeMeta);

	/**
	 * The deleted and replaced member lists carry the filter members affected by a cube refresh
	 * for the panels of the data set.
	 */
	public void processPanelFilterMembersForCubeRefresh(DataSet dataSet,
			CubeMeta currentCubeMeta, List<String> deletedMembers,
			List<String> replacedMembers);

	/**
	 * Same as the panel version but applied to PDF panel filters against the new cube meta.
	 */
	public void processPDFPanelFilterMembersForCubeRefresh(DataSet dataSet,
			CubeMeta newCubeMeta, List<String> deletedMembers,
			List<String> replacedMembers);

	public void deletPdfContent(String pdfID);

	/**
	 * Returns defaults for every user of the config, matching the findByCubeMetaId query.
	 */
	public List<DefaultPreferences> getDefaultPrefs(CubeMeta cubeMeta);

	public void grantViewOnDashboard(Dashboard selectedObjByViewer, ACRole role);

	public void revokeViewOnDashboard(Dashboard selectedObjByViewer,
			ACRole aCRoleBaseImpl);
}
