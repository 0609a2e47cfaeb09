/*
 * Brings the database schema and access-control permissions up to an expected state.
 * upgradeDatabase runs a fixed sequence of steps: each table step creates a table only when the
 * DAO reports it missing, and each column step runs an alter statement only when the column check
 * fails. Because every step checks before it changes anything, a second run skips the work already
 * done. The last step renames report permissions and moves them through the ACManagerSession. Both
 * dao and acManagerSession must be set through their setters before upgradeDatabase is called.
 */
package com.melnenix.viewer.dbupdate.logic;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.viewer.dbupdate.dao.DBUpdateDao;
import com.dorsavik.acl.model.ACClass;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACPermissionACRoleRef;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Migration related checks and DB updates.
 *
 */
public class DBUpdateLogic
{
	private static final ClassLogger logger = ClassLogger.getInstance(DBUpdateLogic.class);
	/**
	 * Used for every existence check and statement run; if it is not injected, the first step in
	 * upgradeDatabase fails with a NullPointerException.
	 */
	private DBUpdateDao dao;
	/**
	 * Used only by the report-permission migration, which touches no DAO statements.
	 */
	private ACManagerSession acManagerSession;
	
	
	public DBUpdateDao getDao()
	{
		return dao;
	}
	public void setDao(DBUpdateDao dao)
	{
		this.dao = dao;
	}

	public ACManagerSession getAcManagerSession()
	{
		return acManagerSession;
	}
	public void setAcManagerSession(ACManagerSession acManagerSession)
	{
		this.acManagerSession = acManagerSession;
	}
	
	/**
	 * Order matters: analytics_conditions is created first so the later IS_HIDDEN_RULE column
	 * check has a table to inspect. A DaoFailedException stops the remaining steps. The permission
	 * step declares no DaoFailedException, so runtime errors from it pass through unwrapped.
	 */
	public void upgradeDatabase()
	{
		try
		{
			createAnalyticsReportConditionsTable();
			createAnalyticsReportMasterTable();
			createAnalyticsReportShareTable();
			createRefAnalyticsTable();
			createAna_FilterTable();
			createAna_Filter_MemberTable();
			updateMeasurePreferencesTable();
			updateDimensionMeta();
			createCubeDimensionViewTable();
			updateEMWindowState();
			updateEMChartStateTable();
			updateTopReportPermission();
			updateAnalyticsConditionsTable();
		}
		catch (DaoFailedException e)
		{
			// Keeps the DAO exception as the cause under a fixed error key, so callers see one
			// system exception type for any schema failure.
			EmSystemException err = new EmSystemException("errkey.sqlexception.updatedb.10002", e.getMessage(), e);
			logger.error("checkAndUpdateDB","DaoFailedException :while updating control database:" + e.getMessage(), e);
			throw err;
		}
	}

	/**
	 * @return true if table created else false
	 * @throws DaoFailedException
	 */
	private boolean createMissingTable(String tableName, String statementName)throws DaoFailedException
	{
		// Returns true only when the create statement actually ran. upgradeDatabase ignores this
		// result. The DAO upper-cases the name before the lookup, so the lower-case names passed
		// by callers still match.
		boolean tableCreated = false;
		if (!dao.isTableExist(tableName))
		{
			dao.executeStatement(statementName);
			tableCreated = true;
		}
		
		return tableCreated; 
	}
	/**
	 * @return true if analytics_conditions created
	 * @throws DaoFailedException
	 */
	private boolean createAnalyticsReportConditionsTable() throws DaoFailedException
	{
		return createMissingTable("analytics_conditions", "createAnaCondTable");
	}

	/**
	 * @return true if analytics_report_master created
	 * @throws DaoFailedException
	 */
	private boolean createAnalyticsReportMasterTable() throws DaoFailedException
	{
		return createMissingTable("analytics_report_master", "createAnaMasterTable");
	}
	
	/**
	 *  @return true if analytics_report_share created
	 * @throws DaoFailedException
	 */
	private boolean createAnalyticsReportShareTable() throws DaoFailedException
	{
		return createMissingTable("analytics_report_share", "createAnaReportShareTable");
	}
	
	/**
	 *  @return true if ref_analytics created
	 * @throws DaoFailedException
	 */
	private boolean createRefAnalyticsTable() throws DaoFailedException
	{
		return createMissingTable("ref_analytics", "createRefAnalyticsTable");
		
	}

	/**
	 *  @return true if Ana_Filter created
	 * @throws DaoFailedException
	 */
	private boolean createAna_FilterTable() throws DaoFailedException
	{
		return createMissingTable("analytics_filter", "createAnalyticsFilterTable");
	}

	/**
	 *  @return true if Ana_Filter_Member created
	 * @throws DaoFailedException
	 */
	private boolean createAna_Filter_MemberTable() throws DaoFailedException
	{
		return createMissingTable("analytics_filter_members", "createAnalyticsFilterMemberTable");
		
	}
	
	/**
	 *Adds 2 columns  VISIBLE_ANALYTICS, TOTAL_VISIBLE if they don't exist
	 * @throws DaoFailedException 
	 */
	private void updateMeasurePreferencesTable() throws DaoFailedException
	{
		// Each column is checked on its own, so if only VISIBLE_ANALYTICS exists from an earlier
		// partial run, only TOTAL_VISIBLE is added.
		String datasetTableName ="OBJ_EM_MEASURE_PREFS";  
			if (dao.columnExists(datasetTableName, "VISIBLE_ANALYTICS") == false)
			{
				dao.executeStatement("measurePref_addColumnVisibleAna");
			}
			if (dao.columnExists(datasetTableName, "TOTAL_VISIBLE") == false)
			{
				dao.executeStatement("measurePref_addColumnTotalVisible");
			}
	}
	
	/**
	 * @throws DaoFailedException
	 */
	private void updateDimensionMeta() throws DaoFailedException
	{
		if (dao.columnExists("DIMENSION_META", "ALLOW_ADDITIONAL_FEEDBACK") == false)
		{
			dao.executeStatement("alterDimMeta");
		}
	}
	

	/**
	 *  @return true if cube_dimension_view created
	 * @throws DaoFailedException
	 */
	private boolean createCubeDimensionViewTable() throws DaoFailedException
	{
		return createMissingTable("cube_dimension_view", "createCubeDimViewTable");
		
	}
	
	/**
	 * @throws DaoFailedException
	 *  if  IS_OVERRIDE column  does not exist in obj_em_chart_state, add it
	 */
	private void updateEMChartStateTable() throws DaoFailedException
	{
		
		// Adding a name here extends the migration. For each missing column, the DAO adds it and
		// then runs a second update to fill its values.
		String[] columnnames ={"IS_OVERRIDE"};
		for(String columnName:columnnames)
		{
			if(!dao.columnExists("OBJ_EM_CHART_STATE", columnName))
			{
				dao.addColumnToChartStateTable(columnName);
			}
		}
	}
	
	/**
	 * Adds columns NODE_TRAVELSAL_INFO, VISIBLE to OBJ_EM_WINDOW_STATE if they don't exist
	 * @throws DaoFailedException
	 */
	private void updateEMWindowState() throws DaoFailedException
	{
		String datasetTableName ="OBJ_EM_WINDOW_STATE";  
			if(!dao.columnExists(datasetTableName, "NODE_TRAVELSAL_INFO" ))
			{
				dao.executeStatement("alterWindowState_addColumnNodeTrav");
			}
			if(!dao.columnExists(datasetTableName, "VISIBLE" ))
			{
				dao.executeStatement("alterWindowState_addColumnVisible");
			}
			
	}
	
	/**
	 * Adds new column <code>IS_HIDDEN_RULE</code> to <code>ANALYTICS_CONDITIONS</code> table 
	 * @throws DaoFailedException
	 */
	private void updateAnalyticsConditionsTable() throws DaoFailedException{
		// The lower-case table name works because columnExists upper-cases both names before
		// querying.
		if(!dao.columnExists("analytics_conditions", "IS_HIDDEN_RULE" )){
			dao.executeStatement("alterAnaCond_addColumnHiddenRule");
			logger.info("SAV 7.2 DB Migration :: analytics_conditions table updated with column IS_HIDDEN_RULE.");
		}
	}
	
	/**
	 * Change Permission name from View50Reports to ViewTopReports and 
	 * CreateTopReports Class level from GLOBAL to com.dorsavik.expensemap.model3.DataSet
     * Permission level change, from Global to all DataSet level
	 */
	private void updateTopReportPermission() {
		logger.info("Top Report Permission level change Process : Started");
		ACPermission view50ReportsAcPerm = null;
		List<ACPermission> permissionList = new ArrayList<ACPermission>(0);
		// Once a run has renamed View50Reports, this lookup returns null on later runs, so the
		// whole permission migration is skipped.
		view50ReportsAcPerm = acManagerSession.getACPermissionByName("View50Reports");
		if(view50ReportsAcPerm == null)
			return ;
		view50ReportsAcPerm.setName("ViewTopReports");
		permissionList.add(view50ReportsAcPerm); 
		logger.debug("updateTopReportPermission","View50Reports Permission Renamed as ViewTopReports");
		ACPermission createTopReportsAcPerm = acManagerSession.getACPermissionByName("CreateTopReports");
		permissionList.add(createTopReportsAcPerm);
		ACClass acDataSetClass = acManagerSession.getACClassByName("com.dorsavik.expensemap.model3.DataSet");
		ACClass acGlobalClass = acManagerSession.getACClassByName("GLOBAL");
		// Moves the class links of both permissions from GLOBAL to the DataSet class before the
		// role grants are reassigned.
		changeTopReportPermissionClassName(acDataSetClass, acGlobalClass, view50ReportsAcPerm,createTopReportsAcPerm);
		Set<ACObject> acDataSetObjectList = acDataSetClass.getObjAcObjects();
		// The application object is the global-level secured object whose existing role grants are
		// moved down to each data set.
		ACObject acGlobalObject = acManagerSession.getApplicationObject(); 
		updateTopReportPermToDSLevel(permissionList, acDataSetObjectList, acGlobalObject);
		logger.info("Top Report Permission level change Process : End");
	}

    //Permission level change, from Global to all DataSet level
	private void updateTopReportPermToDSLevel(List<ACPermission> permissionList,
			Set<ACObject> acDataSetObjectList, ACObject acGlobalObject) {
		// For each permission, every role granted it on the global object loses that grant and
		// gets it on every DataSet object. For example, with 2 roles and 3 data sets, one
		// permission causes 2 removals and 6 additions.
		for (ACPermission permission : permissionList) {
			List<ACPermissionACRoleRef> refPermObjectList = acManagerSession.getACPermissionACRoleRef(permission, acGlobalObject.getId());
			for(ACPermissionACRoleRef permissionACRoleRef :refPermObjectList){
				acManagerSession.removePermission(permissionACRoleRef.getSecuredObject(), permissionACRoleRef.getRole().getId(), permission.getId());
				logger.debug("updateTopReportPermission","TopReports permission removed from GLOBAL level");
				for (ACObject acDataSetObject : acDataSetObjectList) {
					acManagerSession.addPermission(acDataSetObject, permissionACRoleRef.getRole().getId(), permission.getId());
					logger.debug("updateTopReportPermission","TopReports permission added to data set:"+ acDataSetObject.getName());
				}
			}
		}
	}

	private void changeTopReportPermissionClassName(ACClass acDataSetClass,
			ACClass acGlobalClass, ACPermission... acPerm) {
		// Both sides of the class–permission association are updated, so each collection stays
		// consistent with the other.
		for (ACPermission permission : acPerm) {			//Remove classList and permList from GLOBAL and replace with DataSet
			acGlobalClass.getPermissions().remove(permission);	//ACClass to ACPermission
			permission.getClasses().remove(acGlobalClass);		//ACPermission to ACClass
			permission.getClasses().add(acDataSetClass);		//ACPermission to ACClass
			acDataSetClass.getPermissions().add(permission);	//ACClass to ACPermission
		}
		logger.debug("updateTopReportPermission","Class name Renamed as com.dorsavik.expensemap.model3.DataSet of TopReports permission");
	}
   

}
