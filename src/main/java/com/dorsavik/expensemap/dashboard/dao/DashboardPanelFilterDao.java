/*
 * Lookup and deletion of panel filter members, by cube meta and dimension name or for a dropped
 * dimension.
 */
package com.dorsavik.expensemap.dashboard.dao;

import java.util.List;
import java.util.Map;

public interface DashboardPanelFilterDao {

	List<String> getDroppedPanelFilterMembers(String cubeMetaId, String dimName);
	
	void deleteFilterMembers(Map<String, List<String>> filterMembers);
	
	void deleteFilterMembersForDroppedDimension(String dimMetaId);
	
}
