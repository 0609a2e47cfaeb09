/*
 * Deletes and then regenerates "alert" bookmarks for one cube, as a console utility run inside
 * database transactions. main asks for confirmation, then calls deleteAlerts and then
 * generateAlerts, each on its own instance with its own connection and commit. generateAlerts
 * reads node ids with old and new scores from a property file and looks each node up in the cube's
 * dataset database. For each node found it batches an AC object, bookmark, permission, filter,
 * filter member and per-dimension window states, then batches share permissions and a cube
 * preference update for each configured user. It executes all batches and commits once at the end.
 */
package com.melnenix.cubesetup.alert;

import com.melnenix.cubesetup.util.AbstractMigrationUtility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.hibernate.id.UUIDHexGenerator;

/**
 * Relies on inherited members used below: getQuery, getPropertyValue, loadPropertyFile,
 * getExpmapConnection, commit, rollback, closeResource, isEmpty, and the bundle and
 * migrationPackage fields.
 */
public class AlertGenerator extends AbstractMigrationUtility{

	
	
	/**
	 * Written as the status column of every bookmark row that generateAlerts creates; the type
	 * constant below is written the same way.
	 */
	private static int EMBookmarkStatus_STATUS_VISIBLE = 1;
	private static int EMBookmarkType_USER_DEFINED = 1;
	/**
	 * Looked up by getBookmarkClassId; the resulting class id goes into every new AC object row.
	 */
	private static String EMBookmark_Class_Name = "com.dorsavik.cubem.model.EMBookmark";
	/**
	 * Bound as the first parameter of the cube preference update batched once per configured user.
	 */
	private static String VIEW_TYPE_ALERT_PAGE = "alertPage";
	
	/**
	 * Permission name resolved by getBookmarkViewDataPermissionId; its id goes into the
	 * share-permission rows for the configured users.
	 */
	private static String EMBookmark_PERM_VIEWDATA = "ViewData";
	
	/**
	 * Both prompts and both database passes happen here; no command-line arguments are read, only
	 * the userName and password system properties.
	 */
	public static void main(String args[]) throws Exception{
		
		boolean select = true;
		String choise = "";
		
		// Exits with status 0, before any database work, when either system property is missing or
		// empty.
		if( isEmpty(System.getProperty("userName")) || isEmpty(System.getProperty("password")) ){
			System.out.println("The sytax of the command that you have entered is not correct.");
			System.out.println("\nThe correct syntax is \n\n>runAlertGenerator <username> <password>\n");
			System.exit(0);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		do{
			System.out.println("------------------------------------------------------------------");
			System.out.println("\nThis utility will delete existing alerts and create new alerts.\nDo you want to continue?");
			System.out.println("------------------------------------------------------------------");
	   	 	System.out.println("\nPlease, Enter Your Choice : YES / NO ");
			// Any answer other than "no" (case-insensitive), including an empty line, runs both
			// passes; both branches clear select, so the loop body runs once.
			choise = in.readLine().trim();
			if(choise.equalsIgnoreCase("no")){
				select = false;
				break;
			}
			else{
				// deleteAlerts commits on its own connection before generateAlerts starts, so a
				// failed generation leaves the old alerts deleted.
				new AlertGenerator().deleteAlerts();
				new AlertGenerator().generateAlerts();
				select = false;
			}
		}while(select);
		
		System.out.println("\nProgram Terminated . . . . !\n");
		System.exit(0);
		
	}

	/**
	 * Builds every row as a JDBC batch and runs nothing until all lookups and batches succeed; any
	 * exception rolls back the whole transaction, so the method either creates all alerts or none.
	 */
	public void generateAlerts() {
		// Assigned before any getQuery call in this method.
		bundle = ResourceBundle.getBundle(migrationPackage+".mysql");
		Connection controlDbConnection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		PreparedStatement objAcObjectStmt = null;
		PreparedStatement objEmBookmarkStmt = null;
		PreparedStatement objPermStmt = null;
		PreparedStatement objFilterStmt = null;
		PreparedStatement objFilterMemberStmt = null;
		PreparedStatement objWindowStateStmt = null;
		PreparedStatement cubePrefStmt = null;
		PreparedStatement shareBkStmt = null;
		try {
			controlDbConnection = getExpmapConnection();
			// With auto-commit off, the eight batches below become visible together at commit(...)
			// or are undone by rollback.
			controlDbConnection.setAutoCommit(false);
			statement = controlDbConnection.createStatement();
			//need to set Prepared Statement
			objAcObjectStmt = controlDbConnection.prepareStatement(getQuery("insert.AcObject.entry"));
			objEmBookmarkStmt = controlDbConnection.prepareStatement(getQuery("insert.alert.bookmark.entry"));
			objPermStmt = controlDbConnection.prepareStatement(getQuery("add.bookmark.dataview.permission"));
			// Two columns: the new filter's id and a separately generated id stored alongside it.
			objFilterStmt = controlDbConnection.prepareStatement("insert into obj_filter values (?,?)");
			objFilterMemberStmt = controlDbConnection.prepareStatement(getQuery("insert.Filter.Member.entry"));
			objWindowStateStmt = controlDbConnection.prepareStatement(getQuery("insert.Window.State.entry"));
			cubePrefStmt = controlDbConnection.prepareStatement(getQuery("update.cube.pref.entry"));
			shareBkStmt = controlDbConnection.prepareStatement(getQuery("add.bookmark.dataview.permission"));
			
			String bookmarkId = null;
			String filterId = null;
			String filterAcObjecId = null;
			String userSelfRoleId = null;
			String bookmarkAcObjectId = null;
			String bookmarkName = null;
			String bookmarkDesc = null;
			// These lookups run before any row is batched; missing node ids, user names or cube id
			// throw here and go straight to rollback.
			String bookmarkClassId = getBookmarkClassId(controlDbConnection);
			String viewDataPermissionId = getBookmarkViewDataPermissionId(controlDbConnection);
			List<String> nodeIds = getNodeIdsFromPropertyFile();
			List<UserVO> userList = getUserList(controlDbConnection);
			String cubeId = getPropertyValue("cubeId");
			// Only null or empty is rejected; a blank value passes this check and is trimmed to an
			// empty id.
			if(cubeId == null || "".equals(cubeId)){
				System.out.println("\nPlease Provide Valid Cube Id.\n");
				throw new RuntimeException("Cube Id Not Provided.");
			}
			cubeId = cubeId.trim();
			// The same property file that supplies nodeIds also supplies dimensionName.
			Properties properties = loadPropertyFile(getPropertyValue("nodeIdFileName"));
			String dimensionName = properties.getProperty("dimensionName").trim();
			String dimensionId = getDimensionId(controlDbConnection, dimensionName, cubeId);
			// Nodes whose id is not numeric or has no row in the dataset are dropped, so fewer
			// alerts than listed entries can be created.
			List<DimensionNodeVO> dimensionNodeList = populateDimensionNodes(controlDbConnection,nodeIds,dimensionName,dimensionId,cubeId);
			// Every dimension of the cube, not only the alert's dimension, gets a window state per
			// bookmark below.
			List<String> dimList = getAllDimensionMetaIds(controlDbConnection,cubeId);
			UserVO notificationUser = getNotificationUser(controlDbConnection);
			// Taken once, so all bookmarks in this run share the same two timestamps.
			Timestamp ts = new Timestamp (new Date().getTime());
			List<String> alertIds = new ArrayList<String>();
			
			// Per node: one AC object, bookmark, owner permission, filter and filter member, plus
			// one window state per cube dimension; e.g. 3 nodes and 4 dimensions give 3 of each
			// and 12 window states.
			for (DimensionNodeVO dimensionNode : dimensionNodeList) {
				bookmarkId = new UUIDHexGenerator().generate(null, null).toString();
				bookmarkAcObjectId = new UUIDHexGenerator().generate(null, null).toString();
				filterId = new UUIDHexGenerator().generate(null, null).toString();
				filterAcObjecId = new UUIDHexGenerator().generate(null, null).toString();
				userSelfRoleId = notificationUser.getSelfRoleId();
				// E.g. dimension "region" and node name "North" give "REGION : North"; the
				// description becomes "Old Score = 5, New Score = 7".
				bookmarkName = dimensionNode.getDimensionName().toUpperCase()+" : "+dimensionNode.getNodeName();
				bookmarkDesc = "Old Score = "+dimensionNode.getOldScore()+", New Score = "+dimensionNode.getNewScore();
				// AC object ids, not bookmark ids, are kept because the share permissions below
				// are attached to the AC object.
				alertIds.add(bookmarkAcObjectId);
				
				System.out.println("\n--- Creating ALERT -> "+bookmarkName);

				// AC Object Entry
				System.out.println("----- Creating AC OBJECT");
				objAcObjectStmt.setString(1, bookmarkAcObjectId);
				objAcObjectStmt.setString(2, bookmarkClassId);
				objAcObjectStmt.setString(3, bookmarkName);
				objAcObjectStmt.addBatch();
					
				//EM_BOOKMARK entry
				objEmBookmarkStmt.setString(1, bookmarkId);
				objEmBookmarkStmt.setString(2, bookmarkName);
				objEmBookmarkStmt.setString(3, bookmarkAcObjectId);
				objEmBookmarkStmt.setString(4, notificationUser.getUserId());
				objEmBookmarkStmt.setString(5, bookmarkDesc);
				objEmBookmarkStmt.setInt(6, EMBookmarkType_USER_DEFINED);
				objEmBookmarkStmt.setInt(7, EMBookmarkStatus_STATUS_VISIBLE);
				objEmBookmarkStmt.setTimestamp(8, ts);
				objEmBookmarkStmt.setTimestamp(9, ts);
				objEmBookmarkStmt.setString(10, "Table");
				objEmBookmarkStmt.setString(11, cubeId);
				objEmBookmarkStmt.setString(12, filterId);
				// Unlike the shared timestamp, this date is taken per row.
				objEmBookmarkStmt.setDate(13, new java.sql.Date(System.currentTimeMillis()));
				objEmBookmarkStmt.setString(14, notificationUser.getUserId());
				objEmBookmarkStmt.addBatch();
				
				// Permission Entry
				System.out.println("----- Creating PERMISSION");
				// Owner permission on the notification user's self role: 1 and a null third value
				// here, where the share rows use 0 and the view-data permission id.
				objPermStmt.setString(1, new UUIDHexGenerator().generate(null, null).toString());
				objPermStmt.setInt(2, 1);
				objPermStmt.setString(3, null);
				objPermStmt.setString(4, userSelfRoleId);
				objPermStmt.setString(5, bookmarkAcObjectId);				
				objPermStmt.addBatch();
				
			
				// Filter Entry
				System.out.println("----- Creating FILTER");
				// The filter id ties this row to the bookmark (parameter 12 above) and to the
				// filter member row.
				objFilterStmt.setString(1, filterId);
				objFilterStmt.setString(2, filterAcObjecId);					
				objFilterStmt.addBatch();
				
				// Filter Member Entry
				System.out.println("----- Creating FILTER MEMBER");
				objFilterMemberStmt.setString(1, new UUIDHexGenerator().generate(null, null).toString());
				objFilterMemberStmt.setString(2, dimensionNode.getDimensionId());
				objFilterMemberStmt.setString(3, filterId);
				// nodeId already parsed in populateDimensionNodes; levelNum comes from the dataset
				// as text, and a non-numeric or null value throws here and rolls back the run.
				objFilterMemberStmt.setInt(4, Integer.parseInt(dimensionNode.getNodeId()));
				objFilterMemberStmt.setInt(5, Integer.parseInt(dimensionNode.getLevelNum()));
				objFilterMemberStmt.setString(6, dimensionNode.getNodeName());
				objFilterMemberStmt.setInt(7, 2);						
				objFilterMemberStmt.addBatch();
				
				System.out.println("----- Creating WINDOW STATE");
				// Only the id, bookmark and dimension vary; the other values are the same fixed
				// defaults for each row.
				for (String dimId : dimList) {
					objWindowStateStmt.setString(1, new UUIDHexGenerator().generate(null, null).toString());
					objWindowStateStmt.setString(2, bookmarkId);
					objWindowStateStmt.setString(3, dimId);
					objWindowStateStmt.setInt(4, 1);
					objWindowStateStmt.setInt(5, 8);
					objWindowStateStmt.setInt(6, 0);
					objWindowStateStmt.setInt(7, 0);
					objWindowStateStmt.setInt(8, 0);
					objWindowStateStmt.setString(9, "");
					objWindowStateStmt.setString(10, "");
					objWindowStateStmt.setString(11, "");
					objWindowStateStmt.setInt(12, 1);
					objWindowStateStmt.setInt(13, 0);
					objWindowStateStmt.addBatch();
				}
			}	
			
			// updating user preferences and alert share permissions
			for (UserVO user : userList) {
				// One share row per user per alert; e.g. 2 users and 3 alerts give 6 rows, each
				// with a fresh id.
				for (String bkAcId : alertIds) {
					shareBkStmt.setString(1, new UUIDHexGenerator().generate(null, null).toString());
					shareBkStmt.setInt(2, 0);
					shareBkStmt.setString(3, viewDataPermissionId);
					shareBkStmt.setString(4, user.getSelfRoleId());
					shareBkStmt.setString(5, bkAcId);	
					shareBkStmt.addBatch();
				}
				// Only adds to the batch; the update runs with cubePrefStmt.executeBatch after all
				// inserts.
				updateUserPrefernces(cubePrefStmt, user.getUserId(), cubeId);
				System.out.println("\n\n ----- Updated cube pref for user : "+user.getUserName());
			}
			
			// Batches run with parent rows first: AC objects and filters, then bookmarks that
			// reference them, then permissions, then the filters' members.
			objAcObjectStmt.executeBatch();
			objFilterStmt.executeBatch();
			objEmBookmarkStmt.executeBatch();
			objPermStmt.executeBatch();
			shareBkStmt.executeBatch();
			objFilterMemberStmt.executeBatch();
			objWindowStateStmt.executeBatch();
			cubePrefStmt.executeBatch();
			// Reached only if every batch above succeeded.
			commit(controlDbConnection);
			System.out.println("\n\nAlert bookmark generation has been completed successfully.... !! ("+alertIds.size()+" alerts has been created.)");
		} catch (Exception exception) {
			// The exception is printed and swallowed, so main still reports termination normally.
			exception.printStackTrace();
			rollback(controlDbConnection);
		} finally {
			// Closed in the finally block whether the run committed, rolled back or failed before
			// a statement was prepared.
			closeResource(resultSet);
			closeResource(statement);
			closeResource(objAcObjectStmt);
			closeResource(objEmBookmarkStmt);
			closeResource(objPermStmt);
			closeResource(shareBkStmt);
			closeResource(objFilterStmt);
			closeResource(objFilterMemberStmt);
			closeResource(objWindowStateStmt);
			closeResource(cubePrefStmt);
			closeResource(controlDbConnection);
		}
	}

	/**
	 * Deletes the notification user's alerts for the configured cube, skipping alerts used in a dashboard.
	 */
	public void deleteAlerts(){
		// Deletes only bookmarks owned by the notification user for the configured cube, as
		// returned by the select.bookmark query.
		bundle = ResourceBundle.getBundle(migrationPackage+".mysql");
		Connection controlDbConnection = null;
		ResultSet rs = null;
		List<BookmarkVO> bookmarks = new ArrayList<BookmarkVO>();
		PreparedStatement selectBkStmt = null;
		PreparedStatement delObjAcObjectStmt = null;
		PreparedStatement delObjEmBookmarkStmt = null;
		PreparedStatement delObjPermStmt = null;
		PreparedStatement delObjFilterStmt = null;
		PreparedStatement delObjFilterMemberStmt = null;
		PreparedStatement delObjWindowStateStmt = null;
		PreparedStatement selectDashboardContentStmt = null;
		try {
			controlDbConnection = getExpmapConnection();
			// All six delete batches commit together or roll back together.
			controlDbConnection.setAutoCommit(false);
			selectBkStmt = controlDbConnection.prepareStatement(getQuery("select.bookmark"));
			delObjAcObjectStmt = controlDbConnection.prepareStatement(getQuery("delete.acobj.entry"));
			delObjEmBookmarkStmt = controlDbConnection.prepareStatement(getQuery("delete.bookmark.entry"));
			delObjPermStmt = controlDbConnection.prepareStatement(getQuery("delete.perm.role.entry"));
			delObjFilterStmt = controlDbConnection.prepareStatement(getQuery("delete.obj.filter.entry"));
			delObjFilterMemberStmt = controlDbConnection.prepareStatement(getQuery("delete.obj.filter.member.entry"));
			delObjWindowStateStmt = controlDbConnection.prepareStatement(getQuery("delete.window.state.entry"));
			selectDashboardContentStmt = controlDbConnection.prepareStatement(getQuery("select.dashboard.panel.content.as.per.bookmarkid"));
			String cubeId  = getPropertyValue("cubeId");
			if(cubeId == null || "".equals(cubeId)){
				System.out.println("\nPlease Provide Valid Cube Id.\n");
				throw new RuntimeException("Cube Id Not Provided.");
			}
			cubeId = cubeId.trim();
			UserVO notificationUser = getNotificationUser(controlDbConnection);
			// The same notification user that generateAlerts makes owner of new alerts.
			selectBkStmt.setString(1, notificationUser.getUserId());
			selectBkStmt.setString(2, cubeId);
			rs = selectBkStmt.executeQuery();
			while (rs.next()) {
				BookmarkVO bookmark = new BookmarkVO();
				bookmark.setBookmarkId(rs.getString("EM_BOOKMARK_ID"));
				bookmark.setBookmarkName(rs.getString("FNAME"));
				bookmark.setAcObjectId(rs.getString("ACOBJ_ID"));
				bookmark.setFilterId(rs.getString("FILTER_ID"));
				bookmarks.add(bookmark);
			}
			// Returns before any delete or commit; the finally block still closes everything.
			if(bookmarks.isEmpty()){
				System.out.println("No Alerts Found For Deletetion.");
				return;
			}
			// Shrinks bookmarks in place, so the loop below and the printed count cover only
			// deletable alerts.
			filterOutAlertsUsedInDashboard(selectDashboardContentStmt, bookmarks);
			// Each alert adds one statement to each of the six batches, keyed by its AC object,
			// bookmark or filter id.
			for (BookmarkVO bookmark : bookmarks) {
				delObjAcObjectStmt.setString(1, bookmark.getAcObjectId());
				delObjAcObjectStmt.addBatch();
				delObjEmBookmarkStmt.setString(1, bookmark.getBookmarkId());
				delObjEmBookmarkStmt.addBatch();
				delObjPermStmt.setString(1, bookmark.getAcObjectId());
				delObjPermStmt.addBatch();
				delObjFilterMemberStmt.setString(1, bookmark.getFilterId());
				delObjFilterMemberStmt.addBatch();
				delObjFilterStmt.setString(1, bookmark.getFilterId());
				delObjFilterStmt.addBatch();
				delObjWindowStateStmt.setString(1, bookmark.getBookmarkId());
				delObjWindowStateStmt.addBatch();
			}
			// Child rows go before the rows they reference: window states and permissions, the
			// bookmark, then its AC object, filter members and filter.
			delObjWindowStateStmt.executeBatch();
			delObjPermStmt.executeBatch();
			delObjEmBookmarkStmt.executeBatch();
			delObjAcObjectStmt.executeBatch();
			delObjFilterMemberStmt.executeBatch();
			delObjFilterStmt.executeBatch();
			// Counts alerts left after the dashboard filter; it can print 0 when every alert was
			// skipped.
			System.out.println(bookmarks.size()+" ALERTS DELETED SUCCESSFULLY");
			commit(controlDbConnection);
		} catch (Exception exception) {
			exception.printStackTrace();
			rollback(controlDbConnection);
		} finally {
			closeResource(rs);
			closeResource(selectBkStmt);
			closeResource(delObjAcObjectStmt);
			closeResource(delObjEmBookmarkStmt);
			closeResource(delObjPermStmt);
			closeResource(delObjFilterStmt);
			closeResource(delObjFilterMemberStmt);
			closeResource(delObjWindowStateStmt);
			closeResource(selectDashboardContentStmt);
			closeResource(controlDbConnection);
		}
	}

	/**
	 * Runs the dashboard-content query once per bookmark; a bookmark with at least one matching
	 * row is removed from the caller's list.
	 */
	private void filterOutAlertsUsedInDashboard(PreparedStatement selectDashboardContentStmt, List<BookmarkVO> bookmarks) throws SQLException {
		ResultSet rs = null;
		List<BookmarkVO> bookmarksToSkip = new ArrayList<BookmarkVO>();
		for (BookmarkVO bookmark : bookmarks) {
			selectDashboardContentStmt.setString(1, bookmark.getBookmarkId());
			rs = selectDashboardContentStmt.executeQuery();
			if(rs.next()){
				bookmarksToSkip.add(bookmark);
				System.out.println("\n\nAlert : '"+bookmark.getBookmarkName()+"' is used in dashboard, hence it can not be deleted.");
			}
		}
		// Removal happens after the loop so the list is not changed while it is being iterated.
		bookmarks.removeAll(bookmarksToSkip);
	}

	/**
	 * Returns null when no row matches the bookmark class name; with several rows only the first
	 * is used.
	 */
	private String getBookmarkClassId(Connection connection) throws SQLException {
		String bookmarkClassId = null;
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = connection.prepareStatement(getQuery("get.class.id"));
			preparedStatement.setString(1, EMBookmark_Class_Name);
			resultSet = preparedStatement.executeQuery();
			if (resultSet.next()) {
				bookmarkClassId = resultSet.getString("CLASS_ID");
			}
		} finally {
			closeResource(resultSet);
			closeResource(preparedStatement);
		}
		return bookmarkClassId;
	}

	/**
	 * Reads the comma-separated nodeIds property from the file named by nodeIdFileName; missing or
	 * empty throws before any database work.
	 */
	private List<String> getNodeIdsFromPropertyFile() {
		List<String> nodeIds = new ArrayList<String>();
		Properties properties = loadPropertyFile(getPropertyValue("nodeIdFileName"));
		String nodeId = properties.getProperty("nodeIds");
		if(nodeId == null || "".equals(nodeId)){
			System.out.println("\nPLEASE PROVIDE LIST OF NODE ID IN PROPERTY FILE.. !!\n");
			throw new RuntimeException("Node Ids Not Provided.");
		}else{
			StringTokenizer token = new StringTokenizer(nodeId);
			while(token.hasMoreTokens()){
				// Passing "," switches the tokenizer to comma-only splitting, so "101:5:7,102:3:9"
				// yields two entries, spaces stay inside entries, and empty entries between commas
				// are skipped.
				nodeIds.add(token.nextToken(","));
			}
		}
		return nodeIds;
	}

	
	/**
	 * Looks up each comma-separated name from appUserName in OBJ_PERSON; unknown names are printed
	 * and skipped, so the list can be shorter than the property.
	 */
	private List<UserVO> getUserList(Connection connection) throws SQLException{
		List<UserVO> userList = new ArrayList<UserVO>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String userNameList = getPropertyValue("appUserName");
		if(userNameList == null || "".equals(userNameList)){
			System.out.println("\n PLEASE PROVIDE LIST OF USER NAME(S)IN PROPERTY FILE.. !! \n");
			throw new RuntimeException("User Names Not Provided.");
		}else{
			try{
				pstmt = connection.prepareStatement("SELECT * FROM OBJ_PERSON WHERE USERNAME = ?");
				StringTokenizer token = new StringTokenizer(userNameList);
				String userName = "";
				while(token.hasMoreTokens()){
					// Spaces are not trimmed, so "a, b" looks up " b", which matches only if
					// stored that way.
					userName = token.nextToken(",");
					pstmt.setString(1, userName);
					rs = pstmt.executeQuery();
					if(rs.next()){
						UserVO userVO = new UserVO();
						userVO.setUserId(rs.getString("PERSON_ID"));
						userVO.setUserName(rs.getString("USERNAME"));
						userVO.setSelfRoleId(rs.getString("SELF_ROLE_ID"));
						userList.add(userVO);
					}else{
						System.out.println("\n Username : "+userName+", not found in the application.");
					}
					rs = null;
				}
			}finally{
				closeResource(rs);
				closeResource(pstmt);
			}
			return userList;
		}
	}
	
	/**
	 * Returns null when the configured name has no OBJ_PERSON row; only the first matching row is
	 * used.
	 */
	private UserVO getNotificationUser(Connection connection) throws SQLException{
		UserVO user = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String userName = getPropertyValue("notificationUserName");
		if(userName == null || "".equals(userName)){
			System.out.println("\n PLEASE PROVIDE NOTIFICATION USER NAME.. !! \n");
			throw new RuntimeException("Notification User Name Not Provided.");
		}else{
			try{
				pstmt = connection.prepareStatement("SELECT * FROM OBJ_PERSON WHERE USERNAME = ?");
				pstmt.setString(1, userName);
				rs = pstmt.executeQuery();
				if(rs.next()){
					user = new UserVO();
					user.setUserId(rs.getString("PERSON_ID"));
					user.setUserName(rs.getString("USERNAME"));
					user.setSelfRoleId(rs.getString("SELF_ROLE_ID"));
				}else{
					System.out.println("\n Username : "+userName+", not found in the application.");
				}
			}finally{
				closeResource(rs);
				closeResource(pstmt);
			}
			return user;
		}
	}

	/**
	 * Opens a connection to the cube's dataset database and turns each nodeId:oldScore:newScore
	 * entry into a node record carrying name, level and both scores.
	 */
	private List<DimensionNodeVO> populateDimensionNodes(Connection controlDBConnection, List<String> nodeIds, String dimensionName, String dimensionId,String cubeId) throws SQLException {
		List<DimensionNodeVO> dimensionNodeVOs = new ArrayList<DimensionNodeVO>();
		Connection dataSetConnection = getDataSetConnection(controlDBConnection,cubeId);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String nodeId = "";
		String oldScore = "";
		String newScore = "";
		try{
			// The dimension name forms part of a table name, which cannot be a bind parameter, so
			// it is concatenated; e.g. "region" queries DETAIL_region.
			pstmt = dataSetConnection.prepareStatement("SELECT * FROM DETAIL_"+dimensionName+" WHERE NODE_ID = ? ");
			// each entry has the form nodeId:oldScore:newScore
			for(String nodeStr : nodeIds){
				// "101:5:7" gives node "101", old "5" and new "7"; with "1:2:3:4" the old score is
				// "2:3". An entry with fewer than two colons makes substring throw, which is not
				// caught here.
				nodeId = nodeStr.substring(0, nodeStr.indexOf(":"));
				oldScore = nodeStr.substring(nodeStr.indexOf(":")+1, nodeStr.lastIndexOf(":"));
				newScore = nodeStr.substring(nodeStr.lastIndexOf(":")+1, nodeStr.length());
				try{
					pstmt.setInt(1, Integer.parseInt(nodeId));
				}catch (NumberFormatException nfe) {
					System.out.println("\nNo Record Found For Node Id : "+nodeId);
					continue;
				}
				rs = pstmt.executeQuery();
				if(rs.next()){
					DimensionNodeVO dimensionNode = new DimensionNodeVO();
					dimensionNode.setNodeId(nodeId);
					dimensionNode.setNodeName(rs.getString("FULL_NM"));
					dimensionNode.setLevelNum(rs.getString("LEVEL_NUM"));
					dimensionNode.setDimensionName(dimensionName);
					dimensionNode.setDimensionId(dimensionId);
					dimensionNode.setOldScore(oldScore);
					dimensionNode.setNewScore(newScore);
					dimensionNodeVOs.add(dimensionNode);
				}else{
					System.out.println("\nNo Record Found For Node Id : "+nodeId);
				}
				rs = null;
			}
		}finally{
			closeResource(rs);
			closeResource(pstmt);
		}
		return dimensionNodeVOs;
	}

	/**
	 * Uses the first DATASET row for the cube; returns null when there is none.
	 */
	private Connection getDataSetConnection(Connection controlDBConnection, String cubeId) throws SQLException {
		Connection dataSetConnection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			stmt = controlDBConnection.prepareStatement("SELECT JDBC_URL FROM DATASET WHERE CUBE_META_ID = ?");
			stmt.setString(1, cubeId);
			rs = stmt.executeQuery();
			if(rs.next()){
				dataSetConnection = parseDbUrlAndGetConnection(rs.getString("JDBC_URL"));
			}
		}finally{
			closeResource(rs);
			closeResource(stmt);
		}
		return dataSetConnection;
	}
	
	// connection string has the form user[:password]@jdbcUrl
	private Connection parseDbUrlAndGetConnection(String connectionString) throws SQLException{
		Connection conn = null;
		String dbPassword = null;
		// E.g. "u:p@jdbc:x" gives URL "jdbc:x", user "u" and password "p"; the split is at the
		// first '@' and, within the user part, the first ':'.
		int index = connectionString.indexOf('@');
		String dbUrl = connectionString.substring(index + 1);
		// With no '@' the whole string is the URL and the user part is empty.
		String dbUserName = index == -1 ? "" : connectionString.substring(0, index);
		index = dbUserName.indexOf(':');
		if (index != -1) {
			dbPassword = dbUserName.substring(index + 1);
			dbUserName = dbUserName.substring(0, index);
		} else {
			dbPassword = "";
		}
		// Without '@' the URL names its own account, so it is used alone.
		conn = connectionString.indexOf('@') == -1 ? DriverManager.getConnection(dbUrl)
				: DriverManager.getConnection(dbUrl, dbUserName, dbPassword);
		return conn;
	}
	
	/**
	 * Returns the first matching DIMENSION_META_ID, or null when the cube has no dimension of that
	 * name.
	 */
	private String getDimensionId(Connection controlDBConnection, String dimensionName,String cubeId) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String dimId = null;
		try{
			stmt = controlDBConnection.prepareStatement("SELECT * FROM DIMENSION_META WHERE CUBE_META_ID = ? AND NAME = ?");
			stmt.setString(1, cubeId);
			stmt.setString(2, dimensionName);
			rs = stmt.executeQuery();
			if(rs.next()){
				dimId = rs.getString("DIMENSION_META_ID");
			}
		}finally{
			closeResource(rs);
			closeResource(stmt);
		}
		
		return dimId;
	}
	
	/**
	 * Returns ids of every dimension of the cube in result order; an empty list means no window
	 * states are created.
	 */
	private List<String> getAllDimensionMetaIds(Connection controlDBConnection,String cubeId) throws SQLException {
		List<String> dimIds = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			stmt = controlDBConnection.prepareStatement("SELECT DIMENSION_META_ID FROM DIMENSION_META WHERE CUBE_META_ID = ?");
			stmt.setString(1, cubeId);
			rs = stmt.executeQuery();
			while(rs.next()){
				dimIds.add(rs.getString("DIMENSION_META_ID"));
			}
		}finally{
			closeResource(rs);
			closeResource(stmt);
		}
		
		return dimIds;
	}
	
	/**
	 * Adds one batch entry; the caller executes cubePrefStmt once after all users are processed.
	 */
	private void updateUserPrefernces(PreparedStatement cubePrefStmt, String userId,String cubeId) throws SQLException {
		cubePrefStmt.setString(1, VIEW_TYPE_ALERT_PAGE);
		cubePrefStmt.setString(2, cubeId);
		cubePrefStmt.setString(3, userId);
		cubePrefStmt.addBatch();
	}
	
	/**
	 * Looks up the permission named by EMBookmark_PERM_VIEWDATA; returns null when there is no
	 * row.
	 */
	private String getBookmarkViewDataPermissionId(Connection connection) throws SQLException {
		String permissionId = null;
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = connection.prepareStatement(getQuery("get.permission.id"));
			preparedStatement.setString(1, EMBookmark_PERM_VIEWDATA);
			resultSet = preparedStatement.executeQuery();
			// Reads every row, so with several matches the last one wins.
			while (resultSet.next()) {
				permissionId = resultSet.getString("PERMISSION_ID");
			}
		} finally {
			closeResource(resultSet);
			closeResource(preparedStatement);
		}
		return permissionId;
	}
}
