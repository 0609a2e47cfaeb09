package com.melnenix.cognos.security;

import com.melnenix.cubem.service.DatasetService;
import com.melnenix.service.dbaccess.DBConnectionParameters;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.util.EncodeUtil;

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

/**
 * This Utility Class writes the Queries for Security Filters applied on users
 * to the given PrintWriter, one line per user.
 * <p/>
 * This class takes inputs from the User Interface pages such as the FSTM name,
 * the layer name and the dataset id.
 * 
 */
public class CognosQryExport extends AbstractCognosQryExport {
    /*
     * Declaring an instance of Log4j for the use of Logger functionality in between the code.
     */
    private static final Logger LOGGER = Logger.getLogger(CognosQryExport.class);

    /**
     * Maps user name to dimension name to the set of node ids for that dimension. It is filled
     * during one run and cleared after output, so it holds state between the private methods.
     */
    Map<String, Map<String, Set<Integer>>> userQueryMap = new HashMap<String, Map<String, Set<Integer>>>();

    /**
     * This Method Initializes all the required values and calls related methods
     * to facilitate writing of Queries
     * 
     * @param String
     *            fstmName
     * @param String
     *            layerName
     * @param String
     *            datasetId
     * @param PrintWriter
     *            out
     * @param EmResourceBundle
     *            bundle
     */
    public void writeCognosSecurityQry(String fstmName, String layerName, String datasetId, PrintWriter out, EmResourceBundle bundle) throws Exception {
        LOGGER.info("Start of the method writeCognosSecurityQry() of <CognosQryExportUtility>");
        Connection con = null;
        try {
            con = DataAccessServiceFactory.getPooledConnection(ExpenseMapAppProperties.getControldbJndiName().trim());
            long startTime = System.currentTimeMillis();
            getAllSecurityDetails(con, datasetId, fstmName, layerName, out, bundle);
            long endTime = System.currentTimeMillis();
            LOGGER.info("Time required to End of the method writeCognosSecurityQry() of <CognosQryExportUtility> is :"
                    + ((endTime - startTime) / 1000 / 60) + " Minutes");
        } catch (SQLException se) {
            LOGGER.error("Exception occured in writeCognosSecurityQry() Method of <CognosQryExportUtility> ", se);
            // The writer is closed only for an SQLException. Other failures inside
            // getAllSecurityDetails are logged there and passed on as an SQLException.
            out.close();
            throw se;
        } finally {
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * This method fetches all security details respective to the parameters
     * passed to it and writes the resulting queries
     * 
     * @param Connection
     *            con
     * @param String
     *            dsId
     * @param String
     *            fstmName
     * @param String
     *            layerName
     * @param PrintWriter
     *            out
     * @param EmResourceBundle
     *            bundle
     */
    private void getAllSecurityDetails(Connection con, String dsId, String fstmName, String layerName, PrintWriter out,
            EmResourceBundle bundle) throws SQLException {
        LOGGER.info("Start of the method getAllSecurityDetails() of <CognosQryExportUtility>");
        PreparedStatement psmt = null;
        PreparedStatement filterPsmt = null;
        Connection cubecon = null;
        ResultSet rs = null;
        ResultSet rsfilter = null;
        try {
            DatasetService datasetService = ApplicationContextLocator.getBean("datasetService", DatasetService.class);
            DataSet dataSet = datasetService.getDataSetById(dsId);
            String cubeUrl = dataSet.getJdbcURL();
            DBConnectionParameters dbParams = new DBConnectionParameters(cubeUrl);
            // The last argument false is Spring's suppressClose flag, so close() calls on the
            // returned connection close it. The URL stored on the dataset is HTML-decoded
            // before use.
            SingleConnectionDataSource dataSource = new SingleConnectionDataSource(EncodeUtil.htmlDecode(dbParams.getJdbcUrl()),
                    dataSet.getJdbcUserName(),
                    dbParams.getDatabasePassword(dataSet.getPasswordKey(), dataSet.getJdbcDbPassword()),
                    false);

            cubecon = dataSource.getConnection();
            psmt = con.prepareStatement(QUERY_FOR_USER_AND_FILTER);
            psmt.setString(1, dsId);
            psmt.setString(2, dsId);
            rs = psmt.executeQuery();
            String user = null;
            List<String> userList = new ArrayList<String>();
            Map<String, Set<Integer>> queryMap = null;
            while (rs.next()) {
                user = rs.getString(1);
                // A new per-user map starts only the first time a name appears. Later rows for the
                // same user keep adding to that map, which relies on the username ordering of the
                // query.
                if (!userList.contains(user)) {
                    queryMap = new HashMap<String, Set<Integer>>();
                }
                userList.add(user);
                String filterid = rs.getString(2);
                closeResultSet(rsfilter);
                closeStatement(filterPsmt);
                filterPsmt = con.prepareStatement(QUERY_FOR_FILTER_MEMBERS);
                filterPsmt.setString(1, filterid);
                rsfilter = filterPsmt.executeQuery();
                while (rsfilter.next()) {
                    String dimName = rsfilter.getString(1);
                    int node = rsfilter.getInt(2);
                    int level = rsfilter.getInt(3);
                    // getLeafNodes returns the map it was given, now holding this dimension's node
                    // set.
                    queryMap = getLeafNodes(cubecon, queryMap, dimName, node, level, user);
                }
                // Users whose filters produce no dimension entries are not written.
                if (queryMap != null && queryMap.size() > 0) {
                    userQueryMap.put(user, queryMap);
                }
            }
            createOutputQuery(fstmName, layerName, out, bundle);
            // Cleared so a later call on the same instance starts empty.
            userQueryMap.clear();
            LOGGER.info("End of the method getAllSecurityDetails() of <CognosQryExportUtility>");
        } catch (Exception e) {
            // Errors are logged and rethrown to the caller.
            LOGGER.error("Exception occured in getAllSecurityDetails() Method of <CognosQryExportUtility> ", e);
            throw new SQLException(e);
        } finally {
            if (cubecon != null) {
                cubecon.close();
            }
            closeResultSet(rs);
            closeResultSet(rsfilter);
            closeStatement(psmt);
            closeStatement(filterPsmt);
        }
    }

    /**
     * Writes one query line per user fetched, or a message when no user has security.
     *
     * @param  String as Fstmname
     * @param  String as layerName
     */
    private void createOutputQuery(String fstm, String layerName, PrintWriter out, EmResourceBundle bundle){
        LOGGER.info("Start of the method createOutputQuery() of <CognosQryExportUtility>");
        String query = "";
        try {
            // When no user qualifies, only the bundle message is printed, with no trailing
            // newline.
            if (userQueryMap.size() < 1) {
                out.print(bundle.getValue("ui.label.no.user.with.security"));
                out.flush();
            } else
            for (String userName : userQueryMap.keySet()) {
                // Each line starts with " AND " so it can be appended to an existing where clause.
                // For user u1, layer L, fstm F and dimension Region with nodes {3,7}, the line is
                // "u1\t AND [L].[F].[Region_ID] in (3,7) ". Node order follows HashSet iteration.
                query = " AND ";
                LOGGER.debug("Showing security filter for userName==>" + userName);
                Map<String, Set<Integer>> queryMap = new HashMap<String, Set<Integer>>();
                queryMap = userQueryMap.get(userName);
                int i = queryMap.size();
                for (Map.Entry<String, Set<Integer>> dimName : queryMap.entrySet()) {
                    String nodeValues = "";
                    Set<Integer> nodeSet = new HashSet<Integer>();
                    nodeSet = dimName.getValue();
                    query += "[" + layerName + "]." + "[" + fstm + "].[";
                    query += dimName.getKey().trim() + "_ID] in ";
                    for(Integer nodeid : nodeSet){
                        nodeValues += nodeid.toString();
                        nodeValues += ",";
                    }
                    // The substring drops the trailing comma; an empty node set gives "()".
                    query = query + "(" + (nodeValues.length() > 0 ? nodeValues.substring(0,nodeValues.length()-1) : nodeValues) + ") ";
                    // i counts the dimensions still left, so " AND " goes between clauses and not
                    // after the last one.
                    if(--i != 0){
                        query = query + " AND ";
                    }
                }
                out.print(userName+"\t"+query+"\n");
                out.flush();
                query = "";
                LOGGER.info("End of the method createOutputQuery() of <CognosQryExportUtility>");
            }
        } catch (Exception e) {
            LOGGER.error("Exception occured in createOutputQuery() Method of <CognosQryExportUtility> ", e);
        }
    }

    /**
     * Provides the leaf nodes for an entity of a dimension of a user
     * 
     * @param Connection
     *            cubecon
     * @param Map
     *            <String,Set<Integer>> queryMap
     * @param String
     *            dimName
     * @param int node
     * @param int
     *            level
     * @param String
     *            user
     * @return Map<String, Set<Integer>> queryMap
     */
    private Map<String, Set<Integer>> getLeafNodes(Connection cubecon, Map<String, Set<Integer>> queryMap,
            String dimName, int node, int level, String user) {
        LOGGER.info("Start of the method getLeafNodes() of <CognosQryExportUtility>");
        PreparedStatement psmt = null;
        ResultSet rsfinal = null;
        Map<String, Set<Integer>> tempMap = null;
        Set<Integer> tempSet = null;
        try {
            Set<Integer> nodeSet = new HashSet<Integer>();
            // Earlier node ids stored for this user under the same dimension are merged in, with
            // names compared case-insensitively. The final set is therefore the union across all
            // of the user's filters.
            for (Map.Entry<String, Map<String, Set<Integer>>> userQry : userQueryMap.entrySet()) {
                if (userQry.getKey().equalsIgnoreCase(user)) {
                    tempMap = userQry.getValue();
                    for (Map.Entry<String, Set<Integer>> dim : tempMap.entrySet()) {
                        if (dim.getKey().equalsIgnoreCase(dimName)) {
                            tempSet = dim.getValue();
                            nodeSet.addAll(tempSet);
                        }
                    }
                    queryMap.putAll(tempMap);
                }
            }
            String strlevel = Integer.valueOf(level).toString();
            // The table and column names come from the dimension and level. For example, dimension
            // Region at level 2 reads flattened_Region where HIER_LEVEL2_node_id equals the node.
            // Each returned row is a node under that ancestor.
            String sql = "Select node_id from flattened_" + dimName.trim() + " where HIER_LEVEL" + strlevel
                    + "_node_id = ?";

            psmt = cubecon.prepareStatement(sql);
            psmt.setInt(1, node);
            rsfinal = psmt.executeQuery();
            while (rsfinal.next()) {
                int detailnode = rsfinal.getInt(1);
                nodeSet.add(detailnode);
            }
            // Replaces the dimension's entry with the merged set.
            queryMap.put(dimName, nodeSet);
            LOGGER.info("End of the method getLeafNodes() of <CognosQryExportUtility>");
        } catch (Exception e) {
            LOGGER.error("Exception occured in getLeafNodes() Method of <CognosQryExportUtility> ", e);
            throw new IllegalStateException(e);
        } finally {
            try {
                closeResultSet(rsfinal);
                closeStatement(psmt);
            } catch (Exception ce) {
                LOGGER.error("Exception occured in getLeafNodes() Method of <CognosQryExportUtility> ", ce);
            }
        }
        // On any error, the exception is passed on to the caller.
        return queryMap;
    }
}
