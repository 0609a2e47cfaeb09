/*
 * Lookup and deletion of PDF panel filter members, by cube meta and dimension name or for a
 * dropped dimension.
 */
package com.dorsavik.expensemap.dashboard.dao;

import java.util.List;
import java.util.Map;

public interface DashboardPdfPanelFilterDao {
	
	List<String> getDroppedPdfPanelFilterMembers(String cubeMetaId, String dimName);
	
	void deletePdfFilterMembers(Map<String, List<String>> filterMembers);
	
	void deletePdfFilterMembersForDroppedDimension(String dimMetaId);
	
}
