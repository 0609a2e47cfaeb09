/*
 * Runs SQL searches and lookups against per-dimension detail tables named detail_<token>, where
 * each row is keyed by a <token>_id column. The search and attribute methods build SQL text from
 * dimension and column names, bind user values as prepared-statement parameters, and turn rows
 * into TreeNode objects. appendWhereCriteria, appendWhereCollectionCriteria and
 * getWhereCriteriaValue must agree on how many ? placeholders each filter writes and in what order
 * they are bound. Connections for those methods come from the pool named by cubeName. The
 * time-period and VSM_ID lookups instead use the injected DataSource through JdbcTemplate, so both
 * cubeName and the DataSource must be set before use.
 */
package com.melnenix.service.cube.dao;

import com.melnenix.jdbc.support.LikeParameterHelper;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.SearchAttributes;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.melnenix.service.olap.OlapRouter;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DAO for querying detail tables
 */
public class CubeDao {

    private static final ClassLogger logger = ClassLogger.getInstance(CubeDao.class);
    /**
     * Filter labels are compared case-insensitively with SearchAttributes.getFilter(); any other
     * value falls through to an equality test in appendWhereCriteria.
     */
    public static final String FILTER_BEGINS = "Begins With";
    public static final String FILTER_CONTAINS = "Contains";
    public static final String FILTER_EQUAL = "Equal To";
    public static final String FILTER_DOES_NOT_CONTAIN = "Does Not Contain";
    public static final String FILTER_INCLUDE_ONLY = "Include Only";
    public static final String FILTER_EXCLUDE = "Exclude";
    public static final String FILTER_EARLIER_THAN = "Earlier Than";
    public static final String FILTER_LATER_THAN = "Later Than";
    public static final String FILTER_BETWEEN = "Between";
    /**
     * Pool name passed to DataAccessServiceFactory by populateAttributesForNodes, getSearchNodes
     * and getSearchNodesCount.
     */
    private String cubeName;
    /**
     * Used only by the JdbcTemplate-based lookups; it stays null until the setter runs, so those
     * methods need it injected first.
     */
    private DataSource dataSource;
   
    /**
     * Sets the datasource to be used by this DAO. A Spring hook. 
     */
    public final void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }    
    
    public CubeDao(String strCubeName) {
        cubeName=strCubeName;
    }
    
    /**
     *
     * Get attributes for all nodes in the collection from the detail table
     * @param nodes  nodes for which attributes are required
     * @param dimension dimension corresponding to the nodes
     * @param dColumns list of detail columns to be retrieved for all nodes in the collection
     */
    public void populateAttributesForNodes(HashMap<Integer, TreeNode> nodes, Dimension dimension, List<DetailColumn> dColumns) {        
        // Key column of the detail table: for table token abc this is abc_id, and the table read
        // is detail_abc.
        String ref_id = dimension.getTableToken() + "_id";
        StringBuilder query = new StringBuilder();

        // The key is selected first so that rs.getInt(1) below reads it; the requested columns
        // follow in list order and are later read back by name.
        query.append("SELECT detail.").append(ref_id);
        for (DetailColumn dc : dColumns) {
            query.append(", detail.").append(dc.getName());
        }

        query.append(" FROM detail_").append(dimension.getTableToken()).append(" detail ");
        query.append(" WHERE detail.").append(ref_id).append(" in (");

        // Node ids are written directly into the IN list, with a comma only between them, so keys
        // 4, 9 and 12 give in (4,9,12).
        Iterator<Integer> nodeIds = nodes.keySet().iterator();

        while (nodeIds.hasNext()) {
            query.append(nodeIds.next());
            if (nodeIds.hasNext()) {
                query.append(",");
            }
        }
        query.append(")");

        Connection conn = null;
        Statement stmt = null;

        try {
            logger.info("populateAttributesForNodes" + query.toString());            
            conn = DataAccessServiceFactory.getPooledConnection(getCubeName());
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(query.toString());

            while (rs.next()) {
                int nodeId = rs.getInt(1);
                // Rows whose id has no entry in the map are skipped; no new nodes are created
                // here.
                TreeNode node = nodes.get(nodeId);
                if (node != null) {
                    for (DetailColumn dc : dColumns) {
                        
                        // A full_nm column also becomes the node's display name, besides being
                        // stored as an ordinary attribute below.
                        if (dc.getName().equalsIgnoreCase("full_nm")) { 
                           node.setName(rs.getString(dc.getName())); 
                        }
                        
                        node.addAttribute(dc.getName(), rs.getString(dc.getName()));
                    }
                }
            }
        } catch (SQLException e) {
            // SQL failures are logged and then rethrown wrapped in an unchecked EmSystemException,
            // so callers never see the SQLException itself.
            EmSystemException err = new EmSystemException("errkey.unknown.10001",
                    "sql exception", e);
            logger.error("opulateAttributesForLevel", e.getMessage(), err);
            throw err;
        } finally {
            // The statement is closed before its connection; closing a JDBC Statement also closes
            // its open ResultSet.
            closeStatement(stmt);
            closeConnection(conn);
        }
    }
    
    /**
     * Gets the nodes for the dimension based on search conditions
     *
     * @param dimension Dimension for which the query has to be executed
     * @param attributes The search criteria to be used for the query
     * @return List of Nodes
     */
    public List<TreeNode> getSearchNodes(Dimension dimension, SearchAttributes attributes) {
        String detail_table = "detail_" + dimension.getTableToken();
        String ref_id = dimension.getTableToken() + "_id";
        StringBuilder query = new StringBuilder();
        // Columns are qualified with the table name, and the key column comes first so that
        // rs.getInt(1) reads the node id.
        query.append("SELECT ").append(detail_table).append(".").append(ref_id);
        for (DetailColumn dc : attributes.getColumnsForDisplay()) {
            query.append(", ").append(detail_table).append(".").append(dc.getName());
        }
        query.append(" FROM ").append(detail_table);        
        boolean isWhereClauseAvailable = false;
        // A WHERE clause is added only when there is a single search string or a non-empty list of
        // delimited values; otherwise every row of the detail table is returned.
        if ((attributes.getSearchString() != null) || ((attributes.getDelimetedSearchString() != null) && (!attributes.getDelimetedSearchString().isEmpty()))) {
            query.append(" WHERE ");
            // Rows with id 0 are left out whenever filtering happens; the trailing and joins this
            // test to the condition that appendWhereCriteria appends.
            query.append(detail_table).append(".").append(ref_id).append(" !=0 and ");
            isWhereClauseAvailable = true;
            appendWhereCriteria(query, attributes);
        }
        
        logger.info("getSearchNodes " + " Search query for " + dimension.getTableToken() + " :: " + query.toString());
        Connection conn = null;
        PreparedStatement pstmt = null;
        List<TreeNode> listNodes = new ArrayList<TreeNode>();
        // One map of column name to data type is built once, and the same instance is handed to
        // every returned node.
        Map<String, String> attributeTypes = new HashMap<String, String>(0);
        for (DetailColumn dc : attributes.getColumnsForDisplay()) {
            attributeTypes.put(dc.getName(), dc.getDataType());
        }
        
        try {        
                        
            conn = DataAccessServiceFactory.getPooledConnection(getCubeName());
            pstmt = conn.prepareStatement(query.toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // With MySQL's Connector/J, a forward-only, read-only statement with fetch size
            // Integer.MIN_VALUE streams rows one at a time instead of loading the whole result
            // into memory.
            pstmt.setFetchSize(Integer.MIN_VALUE); 
            
            String whereValue = "";
            // Binding must mirror the placeholders appendWhereCriteria wrote. Include Only and
            // Exclude bind each delimited value at positions 1..n in iteration order. Between
            // binds the low and high dates at 1 and 2. Every other filter binds one value at
            // position 1.
            if(isWhereClauseAvailable) {
                if(FILTER_INCLUDE_ONLY.equalsIgnoreCase(attributes.getFilter()) || FILTER_EXCLUDE.equalsIgnoreCase(attributes.getFilter())) {
                    int count = 1; 
                    for (Iterator<String> iterator = attributes.getDelimetedSearchString().iterator(); iterator.hasNext();) {
                        pstmt.setString(count++, iterator.next());
                    }
                }
                else if(!FILTER_BETWEEN.equalsIgnoreCase(attributes.getFilter())){
                    // For Contains this is the escaped search text wrapped in %; for Earlier Than
                    // and Later Than it is the text converted to year-month-day.
                    whereValue = getWhereCriteriaValue(attributes.getFilter(), attributes.getSearchString(), attributes.getHighLimit());
                    pstmt.setString(1, whereValue);
                }
                else {
                    // Both bounds are escaped and then converted from month/day/year to
                    // year-month-day before binding.
                    pstmt.setString(1,UStoMySqlDateFormat(LikeParameterHelper.escapeSpecialChars(attributes.getSearchString())));
                    pstmt.setString(2,UStoMySqlDateFormat(LikeParameterHelper.escapeSpecialChars(attributes.getHighLimit())));
                }
            }
            // whereValue stays empty for the list and Between filters, so this debug line shows a
            // value only for single-value filters.
            if(logger.isDebugEnabled()) { logger.debug("getSearchNodes", "Value set for Search query is "+whereValue); }
            ResultSet rs = pstmt.executeQuery();            
            while (rs.next()) {                                
                TreeNode node = new TreeNode();
	        node.setId(rs.getInt(1));
		for (DetailColumn dc : attributes.getColumnsForDisplay()) {                
                    if (dc.getName().equalsIgnoreCase("full_nm")) {
                       node.setName(rs.getString(dc.getName()));
                    }
                    node.addAttribute(dc.getName(), rs.getString(dc.getName()));
               }            
                node.setAttributeTypes(attributeTypes);
                listNodes.add(node);
            } //while
            
        } catch (SQLException e) {
            EmSystemException err = new EmSystemException("errkey.unknown.10001",
                    "sql exception", e);
            logger.error("getSearchNodes()", e.getMessage(), err);
            throw err;
        } finally {               
            closeStatement(pstmt);
            closeConnection(conn);
        }

        return listNodes;
    }
    
    /**
     * Gets the count of  nodes for the dimension based on search conditions
     *
     * @param dimension Dimension for which the query has to be executed
     * @param attributes The search criteria to be used for the query
     * @return number of nodes
     */
    public int getSearchNodesCount(Dimension dimension, SearchAttributes attributes,String filterClause) {
        String detail_table = "detail_" + dimension.getTableToken();
        String ref_id = dimension.getTableToken() + "_id";
        StringBuilder query = new StringBuilder();
        // COUNT(DISTINCT ...) is needed because the inner join to the fact table can return the
        // same detail row once per matching fact row.
        query.append("SELECT ").append("COUNT(DISTINCT ");
        query.append(detail_table).append(".").append(ref_id).append(")");        
        query.append(" FROM ").append(detail_table);        
        // Only detail ids that also appear in the table named by OlapRouter.getFactMemoryTable(),
        // aliased fstm, are counted.
        query.append(" INNER JOIN ").append(OlapRouter.getFactMemoryTable()).append(" fstm ON "); 
        query.append(" fstm. ").append(ref_id).append("=").append(detail_table).append(".").append(ref_id);
        boolean isWhereClauseAvailable = false;
        if ((attributes.getSearchString() != null) || ((attributes.getDelimetedSearchString() != null) && (!attributes.getDelimetedSearchString().isEmpty()))) {
            query.append(" WHERE ");
            query.append(detail_table).append(".").append(ref_id).append(" !=0 and ");            
            isWhereClauseAvailable = true;
            // The WHERE clause is built exactly as in getSearchNodes, so the parameter binding
            // below follows the same placeholder order.
            appendWhereCriteria(query, attributes);
        }
        
        // An extra filter clause is ANDed on only when it is non-blank after trimming.
        if(!StringUtils.isEmpty(filterClause.trim()))
        {
          // When no search WHERE clause was added, this AND extends the join's ON condition
          // instead.
          query.append(" AND ");
          query.append(filterClause.substring(6).replaceAll(" ([A-Za-z0-9_]*)_([idID])"," fstm.$1_$2"));
        }
          
	
                
        logger.info("getSearchNodesCount " + " Search query for " + dimension.getTableToken() + " :: " + query.toString());
        Connection conn = null;
        PreparedStatement pstmt = null;
        int nodesCount = 0;
        
        try {
                        
            conn = DataAccessServiceFactory.getPooledConnection(getCubeName());
            pstmt = conn.prepareStatement(query.toString());
            
            String whereValue = "";
            if(isWhereClauseAvailable) {
                if(FILTER_INCLUDE_ONLY.equalsIgnoreCase(attributes.getFilter()) || FILTER_EXCLUDE.equalsIgnoreCase(attributes.getFilter())) {
                    int count = 1; 
                    for (Iterator<String> iterator = attributes.getDelimetedSearchString().iterator(); iterator.hasNext();) {
                        pstmt.setString(count++, iterator.next());
                    }
                }
                else if(!FILTER_BETWEEN.equalsIgnoreCase(attributes.getFilter())){
                    whereValue = getWhereCriteriaValue(attributes.getFilter(), attributes.getSearchString(), attributes.getHighLimit());
                    pstmt.setString(1, whereValue);
                } else {
                    pstmt.setString(1,UStoMySqlDateFormat(LikeParameterHelper.escapeSpecialChars(attributes.getSearchString())));
                    pstmt.setString(2,UStoMySqlDateFormat(LikeParameterHelper.escapeSpecialChars(attributes.getHighLimit())));
                }
            }
            if(logger.isDebugEnabled()) { logger.debug("getSearchNodesCount", "Value set for Search query is "+whereValue); }
            ResultSet rs = pstmt.executeQuery();            
            // The count query yields one row; the loop keeps the last value read, so nodesCount
            // stays 0 if no row comes back.
            while (rs.next()) {                                                                
                nodesCount = rs.getInt(1);            
            } //while
            
        } catch (SQLException e) {
            EmSystemException err = new EmSystemException("errkey.unknown.10001",
                    "sql exception", e);
            logger.error("getSearchNodesCount()", e.getMessage(), err);
            throw err;
        } finally {               
            closeStatement(pstmt);
            closeConnection(conn);
        }

        return nodesCount;
    }
    
    /**
     * Appends the where condition to the search query
     *
     * @param query
     * @param attributes
     */
    private void appendWhereCriteria(StringBuilder query, SearchAttributes attributes) {
        // Each branch appends the searched column name as text, followed by the operator and its
        // placeholders; only the values are bound.
        if(attributes.getFilter().equalsIgnoreCase(FILTER_EARLIER_THAN) ) {
            query.append(attributes.getSearchAttribute()).append(" < ? ");
        } else if(attributes.getFilter().equalsIgnoreCase(FILTER_LATER_THAN) ) {
            query.append(attributes.getSearchAttribute()).append(" > ? ");
        } else if(attributes.getFilter().equalsIgnoreCase(FILTER_BETWEEN) ) {
            query.append(attributes.getSearchAttribute()).append(" BETWEEN ? and ? ");
        } else if(attributes.getFilter().equalsIgnoreCase(FILTER_CONTAINS) ) {            
            // Contains and Begins With produce the same like test; they differ only in the %
            // wildcards that getWhereCriteriaValue puts around the value.
            query.append(attributes.getSearchAttribute()).append(" like ? ");
        } else if(attributes.getFilter().equalsIgnoreCase(FILTER_BEGINS) ) {            
            query.append(attributes.getSearchAttribute()).append(" like ? ");
        } else if(attributes.getFilter().equalsIgnoreCase(FILTER_DOES_NOT_CONTAIN) ) {            
            query.append(attributes.getSearchAttribute()).append(" not like ?");
        } else if(attributes.getFilter().equalsIgnoreCase(FILTER_INCLUDE_ONLY) ) {                        
            appendWhereCollectionCriteria(query,attributes,false);
        } else if(attributes.getFilter().equalsIgnoreCase(FILTER_EXCLUDE) ) {                                    
            appendWhereCollectionCriteria(query,attributes,true);
        } else {
            // Equal To, and any filter text not matched above, ends here as an equality test with
            // one placeholder.
            query.append(attributes.getSearchAttribute()).append(" = ? ");
        }
    }
    
    /**
     * Appends an IN / NOT IN condition with one placeholder per search value
     * @param query
     * @param attributes
     * @param exclude 
     */
    private void appendWhereCollectionCriteria(StringBuilder query, SearchAttributes attributes, boolean exclude) {
       query.append(attributes.getSearchAttribute());                                                 
       if(exclude){ query.append(" NOT "); }
       query.append(" IN ( ");       
       // One placeholder is written per delimited value. Counting down from size puts a comma
       // after every placeholder except the last, so three values give IN (  ?  ,  ?  ,  ?  ).
       int size = attributes.getDelimetedSearchString().size();
       for(int i = size; i > 0; i--) {
           query.append(" ? ");
           if(i > 1) { query.append(" , ");  }
       }
       query.append(" ) "); 
    }
    
    /**
     * Gets the search critertia values to be used to replace the place holders in the prepared satement
     * @param filter type of search criteria
     * @param searchCriteria the value of the search
     * @param highLimit in case of a range, the upper bound 
     * @return where criteria value
     */
    private String getWhereCriteriaValue(String filter, String searchCriteria, String highLimit) {
        // Each filter gives the bound value a different shape; Earlier Than and Later Than expect
        // the search text in month/day/year form.
        StringBuilder valueToSet = new StringBuilder("");
        if(filter.equalsIgnoreCase(FILTER_EARLIER_THAN) ) {
            // change the date to match MySQL format
            valueToSet = new StringBuilder(UStoMySqlDateFormat(LikeParameterHelper.escapeSpecialChars(searchCriteria)));
            return valueToSet.toString();                        
        } else if(filter.equalsIgnoreCase(FILTER_LATER_THAN) ) {
            valueToSet = new StringBuilder(UStoMySqlDateFormat(LikeParameterHelper.escapeSpecialChars(searchCriteria)));
            return valueToSet.toString();
        } else if(filter.equalsIgnoreCase(FILTER_BETWEEN) ) {
            valueToSet = new StringBuilder(LikeParameterHelper.escapeSpecialChars(searchCriteria));
            return valueToSet.toString();
        } else if(filter.equalsIgnoreCase(FILTER_CONTAINS) ) {            
            // Wildcards on both sides make like match the text anywhere in the column; Does Not
            // Contain below uses the same pattern with not like.
            valueToSet = new StringBuilder("%").append(LikeParameterHelper.escapeSpecialChars(searchCriteria)).append("%");
            return valueToSet.toString();
        } else if(filter.equalsIgnoreCase(FILTER_BEGINS) ) {                                    
            // Only a trailing % is added, so the column value must start with the search text.
            valueToSet = new StringBuilder(LikeParameterHelper.escapeSpecialChars(searchCriteria)).append("%");
            return valueToSet.toString();
        } else if(filter.equalsIgnoreCase(FILTER_DOES_NOT_CONTAIN) ) {            
            valueToSet = new StringBuilder("%").append(LikeParameterHelper.escapeSpecialChars(searchCriteria)).append("%");
            return valueToSet.toString();
        } else {
            // The Equal To and fallback path returns the search text unescaped and unchanged.
            return searchCriteria;
        }
    }

    /**
     * Closes a jdbc Connection object passed in. 
     * @param conn the Connection to close. 
     */
    private void closeConnection(Connection conn) {
	// Close failures are swallowed so that cleanup in a finally block cannot replace an exception
	// already being thrown.
	if(conn != null) {
	    try {
		conn.close();
	    } catch (SQLException ignore) {
	    }
	}
    }
    
    /**
     * Closes a jdbc Statement object passed in. 
     * @param stmt the Statement to close. 
     */
    private void closeStatement(Statement stmt) {
	// As with connections, a failed close is ignored so that the caller's own exception survives.
	if(stmt != null) {
	    try {
		stmt.close();
	    } catch (SQLException ignore) {
	    }
	}
    }

    public String getCubeName() {
        return cubeName;
    }

    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }
 
    /**
     * converts date format from US date format to MySql format
     * the database used is MySQL and dates are stored in the format 'YYYY-MM-DD'
     * @param date :the date string to be formatted
     * @return :reformatted date
     */
    public String UStoMySqlDateFormat(String date) {
        String newDate = "";
        
        // The string is split at its first and last slash, so MM/DD/YYYY becomes YYYY-MM-DD. Parts
        // are not padded or validated, and input without a slash makes substring throw
        // StringIndexOutOfBoundsException.
        String mm = date.substring(0,date.indexOf("/"));
        String dd = date.substring(date.indexOf("/")+1,date.lastIndexOf("/"));
        String yy = date.substring(date.lastIndexOf("/")+1,date.length());
        newDate = yy+"-"+mm+"-"+dd;
        
        return newDate;
    }
    
    /**
     * finds the nodes of the time dimension whose period lies between the given dates
     * @param timeDimension
     * @param startDate
     * @param endDate
     * @return node ids
     */
    public int[] getNodesForTimePeriod(String timeDimension, String startDate, String endDate) {
        
        // Selects nodes whose whole period lies inside the range: BEGIN_DATE on or after startDate
        // and END_DATE on or before endDate. The dates are bound as given, without the
        // month/day/year conversion used elsewhere.
        String query = "select node_id from detail_"+timeDimension + " where BEGIN_DATE >= ? and END_DATE <= ?";
        // Uses the injected DataSource rather than the cube's named connection pool.
        JdbcTemplate jdbcTemplate =  new JdbcTemplate(dataSource);
        logger.info("getNodesForTimePeriod query " + query);
        List<Integer> timeNodes =  jdbcTemplate.queryForList(query, Integer.class, new String[]{startDate,endDate});        
        
        // The Integer list is unboxed into an int array; no matching rows give an empty array.
        return ArrayUtils.toPrimitive(timeNodes.toArray(new Integer[timeNodes.size()]) );
    }
    
    /**
     * Builds a map from each VSM_ID to the node ids that carry it
     * @param dimension
     * @param nodeIds
     * @return :Map from VSM_ID to node ids
     */
    public Map<String,List<Integer>> getSpendNodesForVsmIds(String dimension,Set<String> nodeIds ) { 
        Map<String,List<Integer>> spendNodes =  new HashMap<String,List<Integer>>();        
        //Find "VSM" nodes for VSM_ID
        String query = getSqlForVsmIds(dimension,nodeIds);
        logger.info("getNoSpendNodes query " + query);
        JdbcTemplate jdbcTemplate =  new JdbcTemplate(dataSource);
        // The placeholders and the bound values both come from iterating the same set, so their
        // counts and order line up.
        List<Map<String, Object>> map = jdbcTemplate.queryForList(query, nodeIds.toArray());
        // Rows are grouped by VSM_ID: rows (A,1), (A,4) and (B,2) give A -> [1, 4] and B -> [2].
        for (Map m : map) {
            if (spendNodes.containsKey((String)  m.get("VSM_ID"))) {
                List<Integer> list = spendNodes.get((String) m.get("VSM_ID"));
                // The cast requires node_id to come back from the query as an Integer.
                list.add((Integer) m.get("node_id"));
            } else {
                List<Integer> list = new ArrayList<Integer>();
                list.add((Integer) m.get("node_id"));
                spendNodes.put((String) m.get("VSM_ID"), list);
            }
        } // for m
        return spendNodes;
    }
    
/**
 * construct sql to return node_id and VSM_ID, with one placeholder per VSM_ID
 * @param dimensionName
 * @param nodeIds
 * @return 
 */
    private String getSqlForVsmIds(String dimensionName, Set<String> nodeIds) {
         StringBuilder sb = new StringBuilder();
        // For a set of two ids this yields ... where VSM_ID in (?,?); the closing parenthesis is
        // appended after the last placeholder.
        sb.append("select VSM_ID, node_id from detail_"+dimensionName+" where VSM_ID in (");
        Iterator<String> iter = nodeIds.iterator();
        while(iter.hasNext()) {
            // The element is only counted here; its value is bound later as a query parameter.
            iter.next();
            sb.append("?");
            if(iter.hasNext())
                sb.append(",");
            else
                sb.append(")");
        }
        return sb.toString();
    }
}
