/*
 * Finds filter node ids stored for PDF panels whose nodes no longer exist in a dimension's
 * hierarchy table, and deletes stored PDF filter members by dimension. The stored ids come from a
 * shared static DashboardSQLDao, which also runs the deletes. Each method recreates that DAO if it
 * is null before using it.
 */
package com.dorsavik.expensemap.dashboard.dao.impl;

import com.melnenix.service.dbaccess.DataAccessService;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.dorsavik.expensemap.dashboard.dao.DashboardPdfPanelFilterDao;
import com.dorsavik.expensemap.dashboard.dao.DashboardSQLDao;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DashboardPdfPanelFilterDaoImpl implements
		DashboardPdfPanelFilterDao {
	
	private static ClassLogger LOGGER = ClassLogger
			.getInstance(DashboardPdfPanelFilterDaoImpl.class);

	/**
	 * Shared by all instances and created once when the class loads.
	 */
	private static DashboardSQLDao sqlDao = null;

	static {
		sqlDao = new DashboardSQLDao();

	}

	/* (non-Javadoc)
	 * @see com.dorsavik.expensemap.dashboard.dao.DashboardPdfPanelFilterDao#getDroppedPdfPanelFilterMembers()
	 */
	public List<String> getDroppedPdfPanelFilterMembers(String cubeMetaId,
			String dimName) {

		DataAccessService service = DataAccessServiceFactory
				.getNamedService(cubeMetaId);
		StringBuilder querry = new StringBuilder();
		// The table name is hier_node_ followed by dimName, and the node id is bound as the single
		// ? parameter.
		querry.append("SELECT * FROM hier_node_").append(dimName).append(
				" WHERE NODE_ID = ? ");
		List<String> droppedNodeIds = new ArrayList<String>();
		List<String> filterNodeIds;

		try {
			if (sqlDao == null) {
				sqlDao = new DashboardSQLDao();
			}
			filterNodeIds = sqlDao.getPDFFilterNodeIds(cubeMetaId, dimName);
			List result;
			List<String> params = null;

			// An id with no row in the hierarchy table counts as dropped. With stored ids A and B
			// and only A present, the result is [B]; no stored ids gives an empty list.
			for (String filterNodeId : filterNodeIds) {
				params = new ArrayList<String>();
				params.add(filterNodeId);
				result = service.execute(querry.toString(), params);
				if (result.isEmpty())
				{
					droppedNodeIds.add(filterNodeId);
				}
			}
			return droppedNodeIds;
		} catch (SQLException ex) {
			// SQLException is wrapped in EmSystemException with a fixed error key, then logged and
			// rethrown.
			EmSystemException err = new EmSystemException(
					"errkey.sqlexception.10001", ex.getMessage(), ex);

			LOGGER.error("getDroppedPanelFilterMembers", "SQL Exception : "
					+ ex.getMessage(), err);
			throw err;
		}
	}

	/* (non-Javadoc)
	 * @see com.dorsavik.expensemap.dashboard.dao.DashboardPdfPanelFilterDao#deletePdfFilterMembers()
	 */
	public void deletePdfFilterMembers(
			Map<String, List<String>> filterMembersToBeDeleted) {
		if (sqlDao == null) {
			sqlDao = new DashboardSQLDao();
		}
		List<String> nodeIdList = null;
		String dimMetaId;
		// Runs one delete per dimension meta id, with a copy of its node ids. An empty map deletes
		// nothing, and each value list must be non-null.
		for (Map.Entry<String, List<String>> entry : filterMembersToBeDeleted
				.entrySet()) {
			dimMetaId = entry.getKey();
			nodeIdList = new ArrayList<String>();
			for (String nodeId : entry.getValue()) {
				nodeIdList.add(nodeId);
			}

			sqlDao.deletePdfFilterMembers(dimMetaId, nodeIdList);

		}
	}

	/* (non-Javadoc)
	 * @see com.dorsavik.expensemap.dashboard.dao.DashboardPdfPanelFilterDao#deletePdfFilterMembersForDroppedDimension()
	 */
	public void deletePdfFilterMembersForDroppedDimension(
			String droppedDimensionId) {

		if (sqlDao == null) {
			sqlDao = new DashboardSQLDao();
		}

		sqlDao.deletePdfFilterMembersForDroppedDimension(droppedDimensionId);

	}

}
