/*
 * Finds panel filter node ids whose nodes no longer exist in a dimension's hierarchy table, and
 * deletes stored filter members by dimension. The stored ids come from a shared static
 * DashboardSQLDao, which also runs the deletes. Each method recreates that DAO if it is null
 * before using it.
 */
package com.dorsavik.expensemap.dashboard.dao.impl;

import com.melnenix.service.dbaccess.DataAccessService;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.dorsavik.expensemap.dashboard.dao.DashboardPanelFilterDao;
import com.dorsavik.expensemap.dashboard.dao.DashboardSQLDao;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DashboardPanelFilterDaoImpl implements
		DashboardPanelFilterDao {

	private static ClassLogger LOGGER = ClassLogger
			.getInstance(DashboardPanelFilterDaoImpl.class);

	/**
	 * Shared by all instances and created once when the class loads.
	 */
	private static DashboardSQLDao sqlDao = null;

	static {
		sqlDao = new DashboardSQLDao();

	}

	/**
	 * This method will return droppedPanelFilterMember
	 * 
	 * @param cubeMetaId
	 * @param dimName
	 * @return List<String>
	 */
	public List<String> getDroppedPanelFilterMembers(String cubeMetaId,
			String dimName) {

		DataAccessService service = DataAccessServiceFactory
				.getNamedService(cubeMetaId);
		StringBuilder querry = new StringBuilder();
		// The dimension name becomes part of the table name, hier_node_ followed by dimName, while
		// the node id is bound as the single ? parameter.
		querry.append("SELECT * FROM hier_node_").append(dimName).append(
				" WHERE NODE_ID = ? ");
		List<String> droppedNodeIds = new ArrayList<String>();
		List<String> filterNodeIds;

		try {
			if (sqlDao == null) {
				sqlDao = new DashboardSQLDao();
			}
			filterNodeIds = sqlDao.getPanelFilterNodeIds(cubeMetaId, dimName);
			List result;
			ArrayList params = null;

			// Runs one lookup per stored id, and an id with no row counts as dropped. With stored
			// ids A and B and only A in the table, the result is [B]; no stored ids gives an empty
			// list.
			for (String filterNodeId : filterNodeIds) {
				params = new ArrayList();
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

	/**
	 * This method will delete all dimension Members with dimension id as a key which are present in map
	 * from panelfilternodes and drilledNodes table.
	 * 
	 * @param filterMembersToBeDeleted
	 */
	public void deleteFilterMembers(
			Map<String, List<String>> filterMembersToBeDeleted) {
		if (sqlDao == null) {
			sqlDao = new DashboardSQLDao();
		}
		List<String> nodeIdList = null;
		String dimMetaId;
		// Runs one delete per map entry, keyed by dimension meta id, with a copy of that entry's
		// node ids. An empty map deletes nothing, and every value list must be non-null.
		for (Map.Entry<String, List<String>> entry : filterMembersToBeDeleted
				.entrySet()) {
			dimMetaId = entry.getKey();
			nodeIdList = new ArrayList<String>();
			for (String nodeId : entry.getValue()) {
				nodeIdList.add(nodeId);
			}

			sqlDao.deletePanelFilterMembers(dimMetaId, nodeIdList);

		}
	}

	/**
	 * This method will delete the filter members of the dropped dimension
	 * from panelfilternodes and drilledNodes table.
	 * 
	 * @param droppedDimensionId
	 */
	public void deleteFilterMembersForDroppedDimension(
			String droppedDimensionId) {

		if (sqlDao == null) {
			sqlDao = new DashboardSQLDao();
		}

		sqlDao.deletePanelFilterMembersForDroppedDimension(droppedDimensionId);

	}

}
