/*
 * Runs named iBATIS statements for dashboard and PDF panel filters through one
 * SqlMapClientTemplate. Each method packs its arguments into a parameter map under fixed keys. The
 * SQL map must read those keys by the same names, so renaming a key breaks the statement that uses
 * it.
 */
package com.dorsavik.expensemap.dashboard.dao;

import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.dorsavik.expensemap.dashboard.util.DashboardMapConfigurer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class DashboardSQLDao {

	/**
	 * Both fields are set when each instance is built: the template is made from the default data
	 * source by DashboardMapConfigurer.
	 */
	private DataSource dataSource = DataAccessServiceFactory.getSavDefaultDataSource();
	private SqlMapClientTemplate sqlMapTemplate = DashboardMapConfigurer.createSqlMapClientTemplate(dataSource);
	
	public List<String> getPanelFilterNodeIds(String cubeMetaId, String dimName){
		
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("cubeMetaId", cubeMetaId);
		parameterMap.put("dimName", dimName);
		// The statement is looked up by the id "getPanelFilterNodeIds", and the rows it returns
		// are handed back as a list of strings.
		return sqlMapTemplate.queryForList("getPanelFilterNodeIds",parameterMap);
	}
	
	
	public List<String> getPDFFilterNodeIds(String cubeMetaId, String dimName){
		
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("cubeMetaId", cubeMetaId);
		parameterMap.put("dimName", dimName);
		return sqlMapTemplate.queryForList("getPDFFilterNodeIds",parameterMap);
	}


	public void deletePanelFilterMembers(String dimMetaId, List<String> nodeIdList) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("dimMetaId", dimMetaId);
		// The whole id list goes into the map under "nodeIdList", and the mapped delete statement
		// reads it from there.
		parameterMap.put("nodeIdList", nodeIdList);
		sqlMapTemplate.delete("deletePanelFilterMembers",parameterMap);
	}

	public void deletePdfFilterMembers(String dimMetaId, List<String> nodeIdList) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("dimMetaId", dimMetaId);
		parameterMap.put("nodeIdList", nodeIdList);
		sqlMapTemplate.delete("deletePdfFilterMembers",parameterMap);
	}
	
	public void deletePanelFilterMembersForDroppedDimension(String dimMetaId) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("dimMetaId", dimMetaId);
		sqlMapTemplate.delete("deletePanelFilterMembersForDroppedDimension",parameterMap);
	}
	
	public void deletePdfFilterMembersForDroppedDimension(String dimMetaId) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("dimMetaId", dimMetaId);
		sqlMapTemplate.delete("deletePdfFilterMembersForDroppedDimension",parameterMap);
	}

	
}
