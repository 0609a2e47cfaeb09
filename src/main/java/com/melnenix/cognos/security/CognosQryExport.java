/*
 * Builds a text export of per-user data-security conditions for a dataset. The control database
 * supplies users, their filters and each filter's dimension nodes. The dataset's own database,
 * opened from the dataset's JDBC URL, expands each node to the node ids below it in a flattened_
 * dimension table. Results collect per user and dimension in userQueryMap and are written as one
 * tab-separated line per user. The map is then cleared, so one instance handles one export at a
 * time.
 */
package com.melnenix.cognos.security;

import com.melnenix.cubem.service.DatasetService;
import com.melnenix.service.dbaccess.DBConnectionParameters;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class CognosQryExport extends AbstractCognosQryExport{
	private static final Logger LOGGER = Logger
			.getLogger(CognosQryExport.class);

	/**
	 * Maps username to dimension name to node ids; filled by getAllSecurityDetails through
	 * getLeafNodes, read by createOutputQuery, then cleared.
	 */
	Map<String, Map<String, Set<Integer>>> userQueryMap = new HashMap<String, Map<String, Set<Integer>>>();

	public void writeCognosSecurityQry(String fstmName, String layerName,
			String datasetId, PrintWriter out, EmResourceBundle bundle )
			throws Exception {
		LOGGER.info("Start of the method writeCognosSecurityQry() of <CognosQryExportUtility>");

		
		Connection con = null;
		// The pooled control-database connection is closed in finally whether or not the export
		// succeeds.
		try {
			// Get Control DB connection
			con = DataAccessServiceFactory.getPooledConnection(ExpenseMapAppProperties.getControldbJndiName().trim());
			
			long startTime = System.currentTimeMillis();
			getAllSecurityDetails(con, datasetId, fstmName, layerName, out, bundle);
			long endTime = System.currentTimeMillis();
			// Integer division reports whole minutes, so a 90000 ms run logs 1.
			LOGGER.info("Time required to End of the method writeCognosSecurityQry() of <CognosQryExportUtility> is :"
							+ ((endTime - startTime) / 60000) + " Minutes");

			
		} catch (SQLException se) {
			// getAllSecurityDetails turns every failure into an SQLException, so any error there
			// ends here: the writer is closed and the exception rethrown to the controller.
			LOGGER.error("Exception occured in writeCognosSecurityQry() Method of <CognosQryExportUtility> ", se);
			 out.close();
	         throw se;
		} finally {
			if (con != null) {
				con.close();
			}
		}

	}


	private void getAllSecurityDetails(Connection con, String dsId, String fstmName, String layerName, PrintWriter out, EmResourceBundle bundle)
	throws SQLException{
		LOGGER.info("Start of the method getAllSecurityDetails() of <CognosQryExportUtility>");

		PreparedStatement psmt = null;
		PreparedStatement psmtFilter = null;
		Connection cubecon = null;
		ResultSet rs = null;
		ResultSet rsfilter = null;
		try{
			
			
			DatasetService datasetService = ApplicationContextLocator.getBean("datasetService",DatasetService.class);
			DataSet dataSet = datasetService.getDataSetById(dsId);
			String cubeUrl = dataSet.getJdbcURL();	
			DBConnectionParameters dbParams = new DBConnectionParameters(cubeUrl);
			// The final false means the single connection is really closed when cubecon.close()
			// runs in the finally block.
			SingleConnectionDataSource dataSource = new SingleConnectionDataSource(dbParams.getJdbcUrl(), dbParams.getUserName(), dbParams.getPassword(), false);			
			cubecon = dataSource.getConnection();
			
			psmt = con.prepareStatement(QUERY_FOR_USER_AND_FILTER);
			psmt.setString(1, dsId);
			psmt.setString(2, dsId);
			rs = psmt.executeQuery();
			
			String user = null;
			List<String> userList = new ArrayList<String>();
			
			Map<String, Set<Integer>> queryMap = null;
			
			// queryMap is replaced only when a user first appears; later rows of the same user
			// keep adding to that map, which is stored again under the user.
			while (rs.next()) {
				user = rs.getString(1);
				if(!userList.contains(user)){
					queryMap = new HashMap<String, Set<Integer>>();
				}			
				userList.add(user);
				
				String filterid = rs.getString(2);
				
					//Use filter id get detail nodes
					//Store user and query
				closeResultSet(rsfilter);
				// Releases the previous row's filter cursor and statement before the variables are
				// reused.
				closeStatement(psmtFilter);
				psmtFilter = con.prepareStatement(QUERY_FOR_FILTER_MEMBERS);
				psmtFilter.setString(1, filterid);
				rsfilter = psmtFilter.executeQuery();
				while (rsfilter.next()) {
					String dimName = rsfilter.getString(1);
					int node = rsfilter.getInt(2);
					int level = rsfilter.getInt(3);
					queryMap = getLeafNodes (cubecon, queryMap, dimName, node, level, user);
					
					
				}
				// Users whose filters yield no dimensions stay out of userQueryMap and the output.
				if(queryMap != null && queryMap.size() > 0){
					userQueryMap.put(user, queryMap);		
				}
					
				}
				// Runs once after all rows; clearing afterwards keeps a reused instance from
				// repeating users.
				createOutputQuery(fstmName, layerName, out, bundle);
				userQueryMap.clear();

			LOGGER.info("End of the method getAllSecurityDetails() of <CognosQryExportUtility>");

		}catch(Exception e){
			LOGGER.error("Exception occured in getAllSecurityDetails() Method of <CognosQryExportUtility> ", e);
			throw new SQLException(e.getMessage(), e);
			
		}finally{
			if (cubecon != null) {
				cubecon.close();
			}
			closeResultSet(rs);
			closeResultSet(rsfilter);
			closeStatement(psmtFilter);
			closeStatement(psmt);
		}
	}
	

	
		
	private void createOutputQuery(String fstm, String layerName, PrintWriter out, EmResourceBundle bundle){
		LOGGER.info("Start of the method createOutputQuery() of <CognosQryExportUtility>");

		String query = "";
		try{
			// With no restricted users, one localized message is written instead of query lines.
			if(userQueryMap.size() < 1) {
				out.print(bundle.getValue("ui.label.no.user.with.security"));
				out.flush();
			}else {
				
				for(String userName: userQueryMap.keySet()){
					query = " AND ";
					LOGGER.debug("Showing security filter for userName==>"+ userName);
					Map<String, Set<Integer>> queryMap = new HashMap<String, Set<Integer>>();
					queryMap = userQueryMap.get(userName);
					// Counts the remaining dimensions so AND separates them but does not follow
					// the last. Example: layer L, fstm F, Region {4,7} and Dept {2} give the user
					// name, a tab, then " AND [L].[F].[Region_ID] in (4,7)  AND [L].[F].[Dept_ID]
					// in (2) ". Dimension order follows HashMap iteration.
					int i = queryMap.size();
					
					for(String dimName: queryMap.keySet()){
						String nodeValues = "";
						Set<Integer> nodeSet = new HashSet<Integer>();
						nodeSet = queryMap.get(dimName);
						query = query + "[" + layerName + "].[" + fstm + "].[" ;
					
						query = query + dimName.trim() + "_ID] in ";
					
						for(Integer nodeid: nodeSet ){
							nodeValues = nodeValues + new Integer(nodeid).toString();
							nodeValues = nodeValues + ",";
						}
						// Drops the trailing comma; an empty set yields ().
						query = query + "(" + (nodeValues.length() > 0 ? nodeValues.substring(0, nodeValues.length()-1) : nodeValues) + ") ";
						
						if(--i != 0){
							query = query + " AND ";
						}
					}
					out.print(userName + "\t" + query + "\n");
					out.flush();
					query="";
					LOGGER.info("End of the method createOutputQuery() of <CognosQryExportUtility>");

				}
			
			}
				
		}catch(Exception e){
			// Errors while writing are only logged and not rethrown.
			LOGGER.error("Exception occured in createOutputQuery() Method of <CognosQryExportUtility> ", e);
			
		}

	}
	
	//Method to get the leaf nodes
	private Map<String, Set<Integer>> getLeafNodes(Connection cubecon, Map<String, Set<Integer>> queryMap, String dimName, int node,
			int level, String user){
		LOGGER.info("Start of the method getLeafNodes() of <CognosQryExportUtility>");

		PreparedStatement psmt = null;
		Map<String, Set<Integer>> tempMap = null;
		Set<Integer> tempSet = null;
		try{
		Set<Integer> nodeSet = new HashSet<Integer>();
			// Merges what this user already has in userQueryMap, matched case-insensitively, into
			// queryMap. It also seeds nodeSet with the nodes already recorded for this dimension,
			// so several filters on one dimension accumulate into one set.
			for (String Username : userQueryMap.keySet()) {
				if (Username.equalsIgnoreCase(user)) {
					tempMap = userQueryMap.get(Username);
					for (String dim : tempMap.keySet()) {
						if (dim.equalsIgnoreCase(dimName)) {
							tempSet = tempMap.get(dim);
							nodeSet.addAll(tempSet);
						}

					}
					queryMap.putAll(tempMap);
				}
			}
			String strlevel = new Integer(level).toString();
			// The dimension display name selects the flattened_ table and the level selects the
			// HIER_LEVEL column, so level 2 and node 15 read node_id where HIER_LEVEL2_node_id =
			// 15.
			String sql = "Select node_id from flattened_" + dimName.trim()
					+ " where HIER_LEVEL" + strlevel + "_node_id = ?";
			psmt = cubecon.prepareStatement(sql);
			psmt.setInt(1, node);
			ResultSet rsfinal = psmt.executeQuery();
			while (rsfinal.next()) {	
				int detailnode = rsfinal.getInt(1);
				nodeSet.add(detailnode);
			}
			// Replaces this dimension's entry with the merged set; the same queryMap object is
			// also returned.
			queryMap.put(dimName, nodeSet);
			LOGGER.info("End of the method getLeafNodes() of <CognosQryExportUtility>");

		}catch (Exception e) {
			// Wrapped as unchecked here, then wrapped again as SQLException by
			// getAllSecurityDetails.
			LOGGER.error("Exception occured in getLeafNodes() Method of <CognosQryExportUtility> ", e);
			throw new RuntimeException(e);
			
		}finally{
			closeStatement(psmt);
		}
		
		return queryMap;
	}
	

	
}
