/*
 * Migrates analytics into the 7.0 bookmark model in a single manual transaction. It copies four
 * analytics tables into temp tables and deletes every existing analytics bookmark along with its
 * dependent rows. It then creates a hidden bookmark, two access objects, an empty filter and an
 * owner permission for each owner analytic, and adds view-data permissions and ref_analytics_temp
 * rows for shared ones. Last, the temp tables replace the originals, rows are added for invalid
 * analytics, and the work is committed. Any exception rolls back the whole run.
 */
package com.melnenix.cubesetup.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.hibernate.id.UUIDHexGenerator;

/**
 * This class is used to migrate all analytics to 7.0
 * 
 **/
public class AnalyticMigrationFor70 extends AbstractMigrationUtility
{

	/**
	 * Each new bookmark is written with this status and with the type below; the type is also the
	 * filter used later to read the new bookmarks back.
	 */
	private static int EMBookmarkStatus_STATUS_HIDDEN = 2;
	private static int EMBookmarkType_ANALYTICS_DEFINED = 4;
	/**
	 * Name used to look up the permission id granted to users an analytic is shared with.
	 */
	private static String EMBookmark_PERM_VIEWDATA      = "ViewData";
	/**
	 * Used with the filter class name below to look up class ids, which are written into each new
	 * access object row.
	 */
	private static String EMBookmark_Class_Name         = "com.dorsavik.cubem.model.EMBookmark";
	private static String Filter_Class_Name             = "com.dorsavik.cubem.model.Filter";
	
	/**
	 * Credentials are read from the userName and password system properties, not from args; the
	 * bundle must be set before migrateAnalytic runs, because each SQL text comes from getQuery by
	 * key.
	 */
	public static void main(String[] args)
    {
		// If either property is missing, the usage text is printed and the JVM exits with status
		// 0.
		if(isEmpty(System.getProperty("userName")) || isEmpty(System.getProperty("password")))
		{
			System.out.println("The sytax of the command that you have entered is not correct.");
			System.out.println("\nThe correct syntax is \n" +
			"\n" +
			">runAnalyticMigrationScriptFor70 <userName> <password>\n");
			
			System.exit(0);
		}
		
		//Retrieve Resource Bundle
		bundle = ResourceBundle.getBundle(migrationPackage + ".mysql");
	
		AnalyticMigrationFor70 amu = new AnalyticMigrationFor70();
		amu.migrateAnalytic();
    }

	/**
	 * The order of steps matters: temp tables, old bookmark map, deletion, data copy, owner
	 * migration, shared migration, rename, invalid references, commit. Any exception rolls
	 * everything back and is only printed, so the caller learns nothing.
	 */
	private void migrateAnalytic() 
	{
		Connection conn = null;
		Statement createStatement = null;
		ResultSet rset2 = null;
		PreparedStatement insertBookmarkStatement = null;
		PreparedStatement insertAcObjectStatement = null;
		PreparedStatement insertFilterStatement = null;
		PreparedStatement updateAnalyticsMasterStatement = null;
		PreparedStatement updateRefAnalyticsStatement = null;
		PreparedStatement updateReportMetadataStatement = null;
		PreparedStatement addPermissionStatement = null;
		PreparedStatement insertSharedRefStatement = null;
		
		try
		{
			conn = getExpmapConnection();
			
			/* set auto-commit to false */
			conn.setAutoCommit(false);
			
			// clear and create temp tables for migration
			// `conditions temp`
			// `Filter_members temp`
			// `Analytics_report_master temp`
			// `ref_analytics temp`
			createStatement = conn.createStatement();
			// Temp tables are built first so the copy and the bookmark-id updates below work on
			// them while the original tables stay unchanged.
			createTempTables(createStatement);
			
			// The report-to-old-bookmark map is read before the old analytics bookmarks are
			// deleted on the next line, so the old ids remain available in memory to repoint
			// report_metadata.
			Map<String, String> reportIdBookmarkId = getReportIdBookmarkIdMap(createStatement);
			deleteOldAnalyticsBookmarkInfo(conn);
			
			// copy conditions, filter_Members, analytics_report_master and
			// ref_analytics tables to their temp counterparts.
			copyInitialData(createStatement);
			
			insertBookmarkStatement = conn.prepareStatement(getQuery("insert.bookmark.entry"));
			insertAcObjectStatement = conn.prepareStatement(getQuery("insert.AcObject.entry"));
			insertFilterStatement = conn.prepareStatement(getQuery("insert.Filter.entry"));
			
			updateAnalyticsMasterStatement = conn.prepareStatement(getQuery("update.bookmarkId.in.analytics_report_master_temp"));
			updateRefAnalyticsStatement = conn.prepareStatement(getQuery("update.bookmarkId.in.ref_analytics_temp"));
			updateReportMetadataStatement = conn.prepareStatement(getQuery("update.bookmarkId.in.report_metadata"));
			addPermissionStatement = conn.prepareStatement(getQuery("add.bookmark.dataview.permission"));
			
			String bookmarkId = null;
			String filterId = null;
			String filterAcObjecId = null;
			String userSelfRoleId = null;
			String bookmarkAcObjectId = null;
			// Looked up once; all three are null if the lookup finds no row, and that null is then
			// written into every row that uses it.
			String bookmarkClassId = getBookmarkClassId(conn);
			String filterClassId = getFilterClassId(conn);
			String viewDataPermissionId = getBookmarkViewDataPermissionId(conn);
			// Built before the owner query on the same Statement, because executing a Statement
			// again closes the ResultSet it returned earlier.
			Map<String, String> userSelfRoleIdMap = getUserIdSelfRoleIdMap(createStatement);
			
			// Nothing reaches the database inside this loop; each statement only collects batch
			// entries, which run after the loop.
			rset2 = createStatement.executeQuery(getQuery("get.all.owner.analytics"));
			/*
			 * Migrate all the analytics of type owner
			 */
			while(rset2.next())
			{
				// generate new values for bookmark, access object and filter
				bookmarkId = new UUIDHexGenerator().generate(null, null).toString();
				// Each analytic gets four fresh ids: the bookmark, its access object, its filter
				// and the filter's access object.
				bookmarkAcObjectId = new UUIDHexGenerator().generate(null, null).toString();
				filterId = new UUIDHexGenerator().generate(null, null).toString();
				filterAcObjecId = new UUIDHexGenerator().generate(null, null).toString();
				
				//Insert this analytics into em_bookmark table
				insertBookmarkStatement.setString(1, bookmarkId);
				insertBookmarkStatement.setString(2, rset2.getString("REPORT_NAME"));
				insertBookmarkStatement.setString(3, bookmarkAcObjectId);
				insertBookmarkStatement.setString(4, rset2.getString("ACUSER_ID"));
				insertBookmarkStatement.setString(5, rset2.getString("DESCRIPTION"));
				insertBookmarkStatement.setInt(6, EMBookmarkType_ANALYTICS_DEFINED);
				insertBookmarkStatement.setInt(7, EMBookmarkStatus_STATUS_HIDDEN);
				insertBookmarkStatement.setString(8, rset2.getString("CREATION_DATE"));
				insertBookmarkStatement.setString(9, rset2.getString("CREATION_DATE"));
				insertBookmarkStatement.setString(10, rset2.getString("CUBE_ID"));
				// The bookmark points at its filter id; the filter row is queued in its own batch
				// below.
				insertBookmarkStatement.setString(11, filterId);
				insertBookmarkStatement.addBatch();
				
				// enter the above analytics into acObject for bookmark
				//1)New AC_OBJ id for bookmark
				//2)foreign key for emBookamrk
				//3)class/classid of bookmark
				//4)object name
				insertAcObjectStatement.setString(1, bookmarkAcObjectId);
				insertAcObjectStatement.setString(2, bookmarkId);
				insertAcObjectStatement.setString(3, bookmarkClassId);
				insertAcObjectStatement.setString(4, rset2.getString("REPORT_NAME"));
				insertAcObjectStatement.addBatch();
				
				// Enter an Initially empty filter for this bookmark
				insertFilterStatement.setString(1, filterId);
				// A null second value leaves the filter empty.
				insertFilterStatement.setString(2, null);
				insertFilterStatement.setString(3, filterAcObjecId);
				insertFilterStatement.addBatch();
			
				//FilterAcObject creation
				insertAcObjectStatement.setString(1, filterAcObjecId);
				// The same prepared statement is reused for the filter's access object, so each
				// owner analytic adds two rows to this batch.
				insertAcObjectStatement.setString(2, filterId);
				insertAcObjectStatement.setString(3, filterClassId);
				insertAcObjectStatement.setString(4, rset2.getString("REPORT_NAME"));
				insertAcObjectStatement.addBatch();

				// update the Analytics_Report_Master temp table with new
				// bookmark Id
				updateAnalyticsMasterStatement.setString(1, bookmarkId);
				// REPORT_ID picks the temp rows that now receive the new bookmark id. Reports that
				// have no row stay unchanged.
				updateAnalyticsMasterStatement.setString(2, rset2.getString("REPORT_ID"));
				updateAnalyticsMasterStatement.addBatch();
				
				// update the Ref_Analytics temp table with new bookmark ID
				updateRefAnalyticsStatement.setString(1, bookmarkId);
				updateRefAnalyticsStatement.setString(2, rset2.getString("REPORT_ID"));
				updateRefAnalyticsStatement.addBatch();
				
				//Update the report_metadata table with the new bookmark id if an old bookmark is mapped to this report
				if (reportIdBookmarkId.get(rset2.getString("REPORT_ID")) != null)
				{
					updateReportMetadataStatement.setString(1, bookmarkId);
					updateReportMetadataStatement.setString(2, reportIdBookmarkId.get(rset2.getString("REPORT_ID")));
					updateReportMetadataStatement.addBatch();
				}
				
				//add query to grant permission on owner's new bookmark to owner itself using owner's self role
				//1) permission ref id (UUID)
				//2) flag (1 for owner)
				//3) permission id (none for owner)
				//4) self role for owner
				//5) bookmark's acobjId
				userSelfRoleId = userSelfRoleIdMap.get(rset2.getString("ACUSER_ID"));
				// A missing owner in the self-role map yields a null role id, which is still
				// batched.
				addPermissionStatement.setString(1, new UUIDHexGenerator().generate(null, null).toString());
				addPermissionStatement.setInt(2, 1);
				addPermissionStatement.setString(3, null);
				addPermissionStatement.setString(4, userSelfRoleId);
				addPermissionStatement.setString(5, bookmarkAcObjectId);
				addPermissionStatement.addBatch();
			}
			
			// The batches run in this fixed order, all within the uncommitted transaction.
			insertBookmarkStatement.executeBatch();
			insertAcObjectStatement.executeBatch();
			insertFilterStatement.executeBatch();
			updateAnalyticsMasterStatement.executeBatch();
			updateRefAnalyticsStatement.executeBatch();
			updateReportMetadataStatement.executeBatch();
			addPermissionStatement.executeBatch();

	
			/*
			 * Migrate all the analytics of type shared
			 */
			Map<String, String> bookmarkAcObjIdMap = getBookmarkAcObjectMap(conn);//get the bookmarkId and acObjId Map for all analytics bookmarks
			Map<String, String> userNameUserIdMap = getUserNameUserIdMap(createStatement);//get the user/person id for the username For shared users 
			// Reassigned to a map keyed by user name, not person id. Both maps are built before
			// the shared query because they share createStatement.
			userSelfRoleIdMap = getUserNameSelfRoleIdMap(createStatement);//For Shared users get the self role id using username  
			insertSharedRefStatement = conn.prepareStatement(getQuery("insert.entry.for.shared.report.in.ref_analytics_temp"));
			// This query reuses createStatement, which closes the owner ResultSet still held in
			// rset2.
			rset2 = createStatement.executeQuery(getQuery("get.shared.analytics"));
			while(rset2.next())
			{
				// The bookmark id is looked up in the new-bookmark map; an id not found there
				// gives a null access object id in the permission row.
				bookmarkId = rset2.getString("BOOKMARK_ID");

				bookmarkAcObjectId = bookmarkAcObjIdMap.get(bookmarkId);
				// SHARED_USER_ID is matched against USERNAME keys here and on the ref row below;
				// an unmatched value gives null role and person ids.
				userSelfRoleId = userSelfRoleIdMap.get(rset2.getString("SHARED_USER_ID"));
				addPermissionStatement.setString(1, new UUIDHexGenerator().generate(null, null).toString());
				// Flag 0 together with the view-data permission id separates a shared grant from
				// the owner grant of flag 1 with no permission id.
				addPermissionStatement.setInt(2, 0);
				addPermissionStatement.setString(3, viewDataPermissionId);
				addPermissionStatement.setString(4, userSelfRoleId);
				addPermissionStatement.setString(5, bookmarkAcObjectId);
				addPermissionStatement.addBatch();
					
				// Queues one ref_analytics_temp row for each shared user, in addition to the owner
				// rows copied earlier.
				insertSharedRefStatement.setString(1, rset2.getString("REPORT_ID"));
				insertSharedRefStatement.setString(2, bookmarkId);
				insertSharedRefStatement.setString(3, rset2.getString("ERI_REPORT_ID"));
				insertSharedRefStatement.setString(4, userNameUserIdMap.get(rset2.getString("SHARED_USER_ID")));
				insertSharedRefStatement.setString(5, rset2.getString("STATUS"));
				insertSharedRefStatement.addBatch();
			}
			
				
			// The addPermission batch was cleared by its earlier executeBatch, so only the shared
			// grants run here.
			addPermissionStatement.executeBatch();
			insertSharedRefStatement.executeBatch();
	
			
			// Rename tables
			renameTempTables(createStatement);
			
			// Runs after the rename, so its queries see the migrated tables.
			processInvalidAnalyticsRefernces(conn);
			
			/* Commit connection */
			commit(conn);
		}
		catch (Exception e)
		{
			// Any failure in any step leads to a rollback of the uncommitted work.
			e.printStackTrace();
			rollback(conn);
		}
		finally
		{
			// Only the last ResultSet assigned to rset2 is closed here; the earlier one was closed
			// when its Statement ran a new query.
			closeResource(rset2);
			closeResource(createStatement);
			closeResource(insertBookmarkStatement);
			closeResource(insertAcObjectStatement);
			closeResource(insertFilterStatement);
			closeResource(updateAnalyticsMasterStatement);
			closeResource(updateRefAnalyticsStatement);
			closeResource(updateReportMetadataStatement);
			closeResource(addPermissionStatement);
			closeResource(insertSharedRefStatement);	
			closeResource(conn);
		}
	}
    
	/**
	 * Returns CLASS_ID from the first matching row, or null if none matches.
	 */
	private String getBookmarkClassId(Connection conn) throws SQLException 
	{
		String bookmarkClassId = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		

		try
		{
			pstmt = conn.prepareStatement(getQuery("get.class.id"));
			pstmt.setString(1, EMBookmark_Class_Name);
			rset = pstmt.executeQuery();
			
			if (rset.next())
			{
				bookmarkClassId = rset.getString("CLASS_ID");
			}
		}
		finally
		{
			closeResource(rset);
			closeResource(pstmt);
		}
		
		return bookmarkClassId;
	}

	private String getFilterClassId(Connection conn) throws SQLException 
	{
		String filterClassId = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		
		try
		{
			pstmt = conn.prepareStatement(getQuery("get.class.id"));
			pstmt.setString(1, Filter_Class_Name);
			rset = pstmt.executeQuery();
			
			if (rset.next())
			{
				filterClassId = rset.getString("CLASS_ID");
			}
		}
		finally
		{
			closeResource(rset);
			closeResource(pstmt);
		}
		
		return filterClassId;
	}

	/**
	 * Unlike the class-id lookups, this loops over all rows, so the last matching row's
	 * PERMISSION_ID wins; it returns null if there are no rows.
	 */
	private String getBookmarkViewDataPermissionId(Connection conn) throws SQLException 
	{
		String permissionId = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		
		try
		{
			pstmt = conn.prepareStatement(getQuery("get.permission.id"));
			pstmt.setString(1, EMBookmark_PERM_VIEWDATA);
			rset = pstmt.executeQuery();
			
			while (rset.next())
			{
				permissionId = rset.getString("PERMISSION_ID");
			}
		}
		finally
		{
			closeResource(rset);
			closeResource(pstmt);		
		}
		
		return permissionId;
	}

	/**
	 * Maps each bookmark id to its access object id for bookmarks of the analytics type; a
	 * duplicate bookmark id keeps the last row.
	 */
	private Map<String, String> getBookmarkAcObjectMap(Connection conn) throws SQLException 
	{
		Map<String, String> bookmarkAcObjMap = new HashMap<String, String>();
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		
		try
		{
			pstmt = conn.prepareStatement(getQuery("get.bookmark.ids.and.acobject.ids"));
			pstmt.setInt(1, EMBookmarkType_ANALYTICS_DEFINED);
			rset = pstmt.executeQuery();
			while (rset.next())
			{
				bookmarkAcObjMap.put(rset.getString("EM_BOOKMARK_ID"), rset.getString("ACOBJ_ID"));
			}
		}
		finally
		{
			closeResource(rset);
			closeResource(pstmt);
		}
		
		return bookmarkAcObjMap;
	}

	/**
	 * Keyed by PERSON_ID, matching the ACUSER_ID of owner analytics. The ResultSet is closed, but
	 * the caller's Statement stays open for reuse.
	 */
	private Map<String, String> getUserIdSelfRoleIdMap(Statement createStatement) throws SQLException
	{
		Map<String, String> userIdSelfRoleId = new HashMap<String, String>();
		ResultSet rset = null;
		
		try
		{
			rset = createStatement.executeQuery(getQuery("get.user.ids.and.self.role.ids"));
			while (rset.next())
			{
				userIdSelfRoleId.put(rset.getString("PERSON_ID"), rset.getString("SELF_ROLE_ID"));
			}
		}
		finally
		{
			closeResource(rset);
		}
		
		return userIdSelfRoleId;
	}
	
	/**
	 * Keyed by USERNAME, for shared users whose id column holds a name.
	 */
	private Map<String, String> getUserNameSelfRoleIdMap(Statement createStatement) throws SQLException
	{
		Map<String, String> userNameSelfRoleId = new HashMap<String, String>();
		ResultSet rset = null;
		
		try
		{
			rset = createStatement.executeQuery(getQuery("get.user.names.and.self.role.ids"));
			while (rset.next())
			{
				userNameSelfRoleId.put(rset.getString("USERNAME"), rset.getString("SELF_ROLE_ID"));
			}
		}
		finally
		{
			closeResource(rset);
		}
		
		return userNameSelfRoleId;
	}

	/**
	 * Gives the PERSON_ID written into the shared ref_analytics_temp rows.
	 */
	private Map<String, String> getUserNameUserIdMap(Statement createStatement) throws SQLException
	{
		Map<String, String> userNameUserId = new HashMap<String, String>();
		ResultSet rset = null;
		
		try
		{
			rset = createStatement.executeQuery(getQuery("get.user.names.and.user.ids"));
			while (rset.next())
			{
				userNameUserId.put(rset.getString("USERNAME"), rset.getString("PERSON_ID"));
			}
		}
		finally
		{
			closeResource(rset);
		}
		
		return userNameUserId;
	}

	/**
	 * Maps an old analytic id to its old bookmark id; a repeated analytic id keeps the bookmark
	 * from its last row.
	 */
	private Map<String, String> getReportIdBookmarkIdMap(Statement createStatement) throws SQLException 
	{
		Map<String, String> reportIdBookmarkId = new HashMap<String, String>();
		ResultSet rset = null;
		
		try
		{
			//get all the old analytics id i.e. Analytic id and the corresponding bookmarkId
			rset = createStatement.executeQuery(getQuery("get.analytic.bookmark.ids"));
			
			while (rset.next())
			{
				reportIdBookmarkId.put(rset.getString("REF_BK_ANALYTIC_ID"), rset.getString("BOOKMARK_ID"));
			}
		}
		finally
		{
			closeResource(rset);
		}
		
		return reportIdBookmarkId;
	}



	/**
	 * Each temp table is dropped and then recreated, so a rerun starts from empty temp tables.
	 */
	private void createTempTables(Statement createStatement) throws SQLException 
	{	
		//drop and create analytics_conditions_temp table 
		String dropTable = getQuery("drop.table.analytics_conditions_temp");
		createStatement.executeUpdate(dropTable);		
		String queryCreateTable = getQuery("create.table.analytics_conditions_temp");
		createStatement.executeUpdate(queryCreateTable);		

		//drop and create analytics_filter_members_temp table
		dropTable = getQuery("drop.table.analytics_filter_members_temp");
		createStatement.executeUpdate(dropTable);
		queryCreateTable = getQuery("create.table.analytics_filter_members_temp");			
		createStatement.executeUpdate(queryCreateTable);		
		
		//drop and create analytics_report_master_temp table
		dropTable = getQuery("drop.table.analytics_report_master_temp");
		createStatement.executeUpdate(dropTable);
		queryCreateTable = getQuery("create.table.analytics_report_master_temp");
		createStatement.executeUpdate(queryCreateTable);
		
		//drop and create ref_analytics_temp table
		dropTable = getQuery("drop.table.ref_analytics_temp");
		createStatement.executeUpdate(dropTable);
		queryCreateTable = getQuery("create.table.ref_analytics_temp");
		createStatement.executeUpdate(queryCreateTable);
	}

	
	/**
	 * Uses its own Statement, so it does not disturb the caller's createStatement. All dependent
	 * rows are removed before the bookmarks themselves.
	 */
	private void deleteOldAnalyticsBookmarkInfo(Connection conn) throws SQLException 
	{
		ResultSet rset = null;
		Statement createStmt = null;
		PreparedStatement deleteAcObjectStatement = null;
		PreparedStatement deleteFilterStatement = null;
		PreparedStatement deleteFilterMemberStatement = null;
		PreparedStatement deleteWindowStateStatement = null;
		PreparedStatement deleteChartStateStatement = null;
		PreparedStatement deleteAcPermissionACRoleRefStatement = null;

		try
		{
			createStmt = conn.createStatement();
			deleteAcObjectStatement = conn.prepareStatement(getQuery("delete.AcObject.entry"));
			deleteFilterStatement = conn.prepareStatement(getQuery("delete.Filter.entry"));
			deleteFilterMemberStatement = conn.prepareStatement(getQuery("delete.FilterMember.entry"));
			deleteWindowStateStatement = conn.prepareStatement(getQuery("delete.EmWindowState.entries"));
			deleteChartStateStatement = conn.prepareStatement(getQuery("delete.EmChartState.entry"));
			deleteAcPermissionACRoleRefStatement = conn.prepareStatement(getQuery("delete.ACPermissionACRoleRef.entry"));
			rset = createStmt.executeQuery(getQuery("select.all.analytic.bookmarks"));
			
			// Each bookmark row queues one delete per dependent table: the access object and its
			// permission refs by ACOBJ_ID, the filter and its members by FILTER_ID, window state
			// by bookmark id, and chart state by CHART_STATE_ID.
			while (rset.next())
			{
				deleteAcObjectStatement.setString(1, rset.getString("ACOBJ_ID"));
				deleteAcObjectStatement.addBatch();
				
				deleteFilterStatement.setString(1, rset.getString("FILTER_ID"));
				deleteFilterStatement.addBatch();

				deleteFilterMemberStatement.setString(1, rset.getString("FILTER_ID"));
				deleteFilterMemberStatement.addBatch();
				
				deleteWindowStateStatement.setString(1, rset.getString("EM_BOOKMARK_ID"));
				deleteWindowStateStatement.addBatch();
				
				deleteChartStateStatement.setString(1, rset.getString("CHART_STATE_ID"));
				deleteChartStateStatement.addBatch();

				deleteAcPermissionACRoleRefStatement.setString(1, rset.getString("ACOBJ_ID"));
				deleteAcPermissionACRoleRefStatement.addBatch();
			}
			
			// The dependent deletes run first; the statement that deletes all analytics bookmarks
			// follows after them.
			deleteAcObjectStatement.executeBatch();
			deleteFilterStatement.executeBatch();
			deleteFilterMemberStatement.executeBatch();
			deleteWindowStateStatement.executeBatch();
			deleteChartStateStatement.executeBatch();
			deleteAcPermissionACRoleRefStatement.executeBatch();
			
			
			/**
			 * Delete all the analytics bookmarks
			 */
			createStmt.executeUpdate(getQuery("delete.all.analytic.bookmarks"));
		}
		finally
		{
			closeResource(rset);
			closeResource(createStmt);
			closeResource(deleteAcObjectStatement);
			closeResource(deleteFilterStatement);
			closeResource(deleteFilterMemberStatement);
			closeResource(deleteWindowStateStatement);
			closeResource(deleteChartStateStatement);
			closeResource(deleteAcPermissionACRoleRefStatement);
		}
		
			
	}
	
	/**
	 * The steps run in order, each on rows written by the ones before it.
	 */
	private void copyInitialData(Statement createStatement) throws SQLException 
	{
		//copy conditions
	    String queryCopyConditionTable = getQuery("insert.into.table.analytics_conditions_temp");
		createStatement.executeUpdate(queryCopyConditionTable);		
		
		//copy filter_members
		queryCopyConditionTable = getQuery("insert.into.table.analytics_filter_members_temp");
		createStatement.executeUpdate(queryCopyConditionTable);

		//copy analytics_report_master
		queryCopyConditionTable = getQuery("insert.into.table.analytics_report_master_temp");
		createStatement.executeUpdate(queryCopyConditionTable);
		
		//update analytics_report_master temp table complete
		queryCopyConditionTable = getQuery("replace.acUserName.by.acUserId.in.analytics_report_master_temp");
		// Runs after the copy because it rewrites the rows just inserted into
		// analytics_report_master_temp.
		createStatement.executeUpdate(queryCopyConditionTable);		
		
		
		//copy ref_analytics_temp table partially
		queryCopyConditionTable = getQuery("insert.entry.for.owner.report.in.ref_analytics_temp");
		createStatement.executeUpdate(queryCopyConditionTable);		

		//copy ref_analytics_temp table partially
		queryCopyConditionTable = getQuery("set.masterAcUserId.in.ref_analytics_temp");
		createStatement.executeUpdate(queryCopyConditionTable);		
		
		// Template entries are inserted after the masterAcUserId update, so that update does not
		// apply to them.
		queryCopyConditionTable = getQuery("insert.entry.for.owner.template.in.ref_analytics_temp");
		createStatement.executeUpdate(queryCopyConditionTable);		
	}

	/**
	 * Each original table is dropped before its temp table takes its name.
	 */
	private void renameTempTables(Statement createStatement) throws SQLException 
	{
		//delete old conditions table and rename the temp conditions table 
		String dropTable = getQuery("drop.table.analytics_conditions");
		createStatement.executeUpdate(dropTable);
		String renameTable = getQuery("rename.table.analytics_conditions_temp");
		createStatement.executeUpdate(renameTable);
		
		//delete old filter members table and rename the temp filter members table
		dropTable = getQuery("drop.table.analytics_filter_members");
		createStatement.executeUpdate(dropTable);
		renameTable = getQuery("rename.table.analytics_filter_members_temp");
		createStatement.executeUpdate(renameTable);
		
		//delete old report master table and rename the temp report master table
		dropTable = getQuery("drop.table.analytics_report_master");
		createStatement.executeUpdate(dropTable);
		renameTable = getQuery("rename.table.analytics_report_master_temp");
		createStatement.executeUpdate(renameTable);
		
		//delete old ref analytics table and rename the temp ref analytics table
		dropTable = getQuery("drop.table.ref_analytics");
		createStatement.executeUpdate(dropTable);
		renameTable = getQuery("rename.table.ref_analytics_temp");
		createStatement.executeUpdate(renameTable);		
		
		//delete old analytics report share table
		dropTable = getQuery("drop.table.analytics_report_share");
		// analytics_report_share is dropped with no temp counterpart, so this must come after the
		// shared analytics have been migrated.
		createStatement.executeUpdate(dropTable);
	}
		
	/**
	 * Adds one row to the renamed ref analytics table for each record the invalid-analytics query
	 * returns.
	 */
	private void processInvalidAnalyticsRefernces(Connection conn) throws SQLException 
	{
		Statement stmt = conn.createStatement();
		PreparedStatement pstmt = conn.prepareStatement(getQuery("insert.missing.records.of.invalid.analytics"));
		ResultSet rs = stmt.executeQuery(getQuery("get.invalid.analytics.missing.records"));
		
		while(rs.next())
		{
			pstmt.setString(1, rs.getString("REPORT_ID"));
			pstmt.setString(2, rs.getString("BOOKMARK_ID"));
			// These fixed values, passed as strings, are the same for every added row.
			pstmt.setString(3, "-1");
			pstmt.setString(4, rs.getString("ACUSER_ID"));
			pstmt.setString(5, "3");
			pstmt.setString(6, "30");
			pstmt.setString(7, "INVALID");
			pstmt.addBatch();
		}
		
		// Nothing is written until this batch runs; the message prints whether or not any rows
		// were found.
		pstmt.executeBatch();
		System.out.println("ref_analytics table updated for missing records.");
	}
}
