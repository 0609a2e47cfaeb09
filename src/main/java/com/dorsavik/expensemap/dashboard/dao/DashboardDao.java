/*
 * Data access contract for dashboards: search within a dataset, save, fetch one dashboard by
 * dataset, user and id, delete PDF contents, and count panels that refer to an analytic, a
 * bookmark or a static report. Some counts can be narrowed to one user.
 */
package com.dorsavik.expensemap.dashboard.dao;

import com.melnenix.viewer.dashboards.common.valueobjects.DashboardSearchContext;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.dao.BaseDao;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.report.model.StaticReport;

import java.util.List;

public interface DashboardDao extends BaseDao<Dashboard> {

	List<Dashboard> getDashboards(String datasetId,	DashboardSearchContext searchContext);
	
	void saveDashboard(Dashboard dashboard);

	Dashboard getDashboardsByDataSetAndUser(String datasetId, String userId,
			String dashboardId);

	int getCountOfPanelsByAnalyticId(String analyticId);
	
	int getCountOfPanelsByAnalyticIdAndUser(String analyticId, ACUser loggedInUser);

	int getCountOfPanelsByBookmark(EMBookmark bookmark);

	int getCountOfPanelsByBookmarkAndUser(EMBookmark bookmark, ACUser loggedInUser);

	int getCountOfPanelsByStaticReport(StaticReport staticReport);

	void deletePdfContents(String pdfId);
	
}
