/*
 * A query interface for AnalyticMaster entities that adds lookups to GenericHome. It finds
 * entities by cube meta id, by an AnalyticSearchContext with a sort key and user, and by category,
 * user, report name and template flag. It also declares a count for that last combination.
 */
package com.dorsavik.expensemap.analytic;

import com.melnenix.analytics.common.valueobjects.AnalyticSearchContext;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.dao.GenericHome;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.List;

public interface AnalyticMasterHome extends GenericHome<AnalyticMaster> {
	public List<AnalyticMaster> findByCubeMetaID(String cubeMetaId);

	public List<AnalyticMaster> findByAnalyticSearchCriteria(
			AnalyticSearchContext analyticSearchContext, String sortBy,
			ACUser user);
	
	/**
	 * Only this list variant declares ObjectNotFoundException; the matching count below returns an
	 * int.
	 */
	public List<AnalyticMaster> findByCubeMetaandUserandReportNameandIsTemplate(
			String categoryName, String userId, String reportName,
			boolean fetchTemplate) throws ObjectNotFoundException;

	public int findCountByCubeMetaandUserandReportNameandIsTemplate(
			String categoryName, String userId, String reportName,
			boolean fetchTemplate);
}
