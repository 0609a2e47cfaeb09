/*
 * Builds and runs the SQL behind the transaction listing and its total count. buildQuery turns a
 * TransactionAttributes into one SELECT: it adds FROM entries and join conditions for fact detail
 * tables, then for dimension detail tables, then IN filters, and finally the fact table and
 * paging. executeQuery hands that string to DefaultZResultSet, which opens a connection and
 * executes at once, so the caller owns the returned ZResultSet and must close it.
 * getTotalTransactionCount builds a COUNT query, runs it on a pooled connection with a timeout and
 * maps SQL failures to EmSystemException keys. The data source name is the only state the methods
 * share.
 */
package com.melnenix.viewer.transaction.dao;

import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.melnenix.viewer.transaction.data.DefaultZResultSet;
import com.melnenix.viewer.transaction.data.TransactionAttributes;
import com.melnenix.viewer.transaction.data.ZResultSet;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.util.SQLQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * This performs operations necessary for transactions like
 * executing queries to retrieve transaction and its count.
 */
public class TransactionDAO {
    /**
     * Compared with SQLException.getErrorCode() to classify a failure as a timeout;
     * DefaultZResultSet compares against the same value.
     */
    private static final int SQL_TIMEOUT_ERR_CODE = 1317 ;
	
    private static final ClassLogger logger = ClassLogger.getInstance(TransactionDAO.class);
    private static final String COMMA = ",";
    
	/**
	 * Used both for the pooled connection in the count query and for the lookup DefaultZResultSet
	 * performs in executeQuery.
	 */
	private String dataSrcName;
    
    public TransactionDAO(String dataSourceName) {
        dataSrcName = dataSourceName;
    }

    
    /**
     * The order of steps matters: dimChose records each table once it has a join condition, so a
     * table reached again in a later loop adds neither a second FROM entry nor a second condition.
     */
    public String buildQuery(TransactionAttributes tranAttributes ){
        String query = null ;
        
        StringBuffer queryWhereClause = new StringBuffer() ;
        StringBuffer queryFromClause = new StringBuffer() ;
        List<String> dimChose = new ArrayList<String>() ;

        boolean factDetailCoulmnJoinConstructed = false ;
        
        //First add the fact_transaction detail columns
        for( int i = 0 ; i < tranAttributes.getFactColsChosen().size(); i++ ){
            DetailColumn c = (DetailColumn)tranAttributes.getFactColsChosen().get(i) ;
        	// The fact table itself is skipped here because it is always appended last, from the
        	// key column.
        	if (c.getTableName().equalsIgnoreCase("FACT_SPEND_TRANSACTION")){
        		continue ;
        	}

        	//Fact spend custom field tables are prefixed with FACT_SPEND_TRANSACTION_
            String columnName = c.getTableName().toUpperCase();
            // A table whose name contains FACT_SPEND_TRANSACTION_ joins on the key column's own
            // name. For example, fact alias f, key ID and table alias c give f.ID = c.ID.
            if(columnName.indexOf("FACT_SPEND_TRANSACTION_", 0) != -1){

                if (queryFromClause.length() == 0){
                    queryFromClause.append(c.getTableName()).append(" ").append(c.getTableAlias()) ;
                } else {
                	// The table is added only if its name does not already appear anywhere in the
                	// FROM text.
                	if(queryFromClause.indexOf(c.getTableName()) < 0){
                		queryFromClause.append(" , ").append(c.getTableName()).append(" ").append(c.getTableAlias()) ;
                	}
                }

                if (dimChose.contains(c.getTableName()) == false) {
                    dimChose.add(c.getTableName()) ;
                    if (queryWhereClause.length() > 0 ){
                        queryWhereClause.append(" AND ") ;
                    }
                    queryWhereClause.append(tranAttributes.getFactSpendTransKeyColumn().getTableAlias()).append(".").append(tranAttributes.getFactSpendTransKeyColumn().getName()).append(" = ").append(c.getTableAlias()).append(".").append(tranAttributes.getFactSpendTransKeyColumn().getName());
                }
                factDetailCoulmnJoinConstructed = true;

            }else if(columnName.indexOf("DETAIL_", 0) != -1){
	            if (queryFromClause.length() == 0){
	                // The trailing space lets the later name-plus-space search find this first
	                // entry as well.
	                queryFromClause.append(c.getTableName()).append(" ").append(c.getTableAlias()).append(" ") ;
	            } else {
	                //Look for the table name followed by a space so similarly prefixed tables don't match
	            	if( queryFromClause.indexOf(c.getTableName() + " ") < 0){
	            		queryFromClause.append(", ").append(c.getTableName()).append(" ").append(c.getTableAlias()) ;
	            	} 
	            }            	
                
                //Now add the join condition that will relate the attributes to the measures in query later.
                if(dimChose.contains(c.getTableName()) == false){
                	if(queryWhereClause.length() > 0)
                		queryWhereClause.append(" AND ");

                	dimChose.add(c.getTableName()) ;
                	String tName = c.getTableName() ;
                	//Extract the dimension name after the first '_' and append '_ID'
                	int index = tName.indexOf("_", 0) ;
                	// For DETAIL_COST_CENTER the first '_' is at 6, so dimName is COST_CENTER and
                	// the condition is f.COST_CENTER_ID = alias.COST_CENTER_ID.
                	String dimName = tName.substring(index + 1, tName.length()) ;
                	queryWhereClause.append(tranAttributes.getFactSpendTransKeyColumn().getTableAlias()).
                					append(".").append(dimName).
                					append("_ID = ").append(c.getTableAlias()).append(".").
                					append(dimName).append("_ID ") ;
                }            
            }
        }
        
        //Now add the dimension tables (detail)
        for( int i = 0 ; i < tranAttributes.getDimColsChosen().size(); i++ ){
            // Dimension columns carry the bare dimension name, and the table is detail_ plus that
            // name.
            DetailColumn c = (DetailColumn)tranAttributes.getDimColsChosen().get(i) ;
               
            if (queryFromClause.length() == 0){
                queryFromClause.append("detail_").append(c.getTableName()).append(" ").append(c.getTableAlias()).append(" ") ;
            } else {
            	// The FROM check uses dimChose, so a table already joined by the fact loop is not
            	// listed twice.
            	if(!dimChose.contains(c.getTableName())){
            		queryFromClause.append(", ").append("detail_").append(c.getTableName()).append(" ").append(c.getTableAlias()) ;
            	} 
            }                                
            
            //add the join condition too
            if(dimChose.contains(c.getTableName()) == false){
            	dimChose.add(c.getTableName()) ;

            	if(queryWhereClause.length() > 0)
            		queryWhereClause.append(" AND ");

                // The right side is written as D_detail_<name>.<name>_ID, so it matches the FROM
                // entry only when the column's alias is D_detail_<name>.
                queryWhereClause.append(tranAttributes.getFactSpendTransKeyColumn().getTableAlias()).
                				append(".").append(c.getTableName()).append("_ID = ").append(" D_detail_")
                				.append(c.getTableName()).append(".").append(c.getTableName()).append("_ID ") ;
            }
        }
        
        // Each entry maps a dimension to comma-separated node IDs and becomes an IN list on the
        // fact alias. A null or empty value adds nothing. A value of "," splits to an empty array
        // and is skipped by the length check.
        Map<String, String> filterMap = tranAttributes.getFilterMap();
        Set<String> dimensions = filterMap.keySet();
        Iterator<String> iterator = dimensions.iterator();
        while(iterator.hasNext()){
        	String dimension = iterator.next();
        	String nodeIds = filterMap.get(dimension);
        	
            if (nodeIds!= null && nodeIds.length() > 0){
            	String[] nodeIdArr = nodeIds.split(COMMA);
            	
            	if(nodeIdArr.length > 0){
            		if(queryWhereClause.length() > 0)
                        queryWhereClause.append(" AND ");
                	queryWhereClause.append(tranAttributes.getFactSpendTransKeyColumn().getTableAlias()).append(".").append(dimension).append("_ID ").append(" IN ( ");
                	for(int j=0; j<nodeIdArr.length-1; j++){
                		// Every ID is parsed as a long, so a blank or non-numeric piece such as in
                		// "1,,2" throws NumberFormatException and only numbers are written. For
                		// example, "12, 7" gives f.X_ID IN ( 12,7 ).
                		queryWhereClause.append(Long.parseLong(nodeIdArr[j].trim())).append(COMMA);
                	}
                    // The last ID is written after the loop so that no comma trails it.
                    queryWhereClause.append(Long.parseLong(nodeIdArr[nodeIdArr.length-1].trim()));
                    queryWhereClause.append(" )");
            	}
            }
        }
        
        // This separator goes before the fact table only when other tables precede it.
        if (queryFromClause.length() > 0){
            queryFromClause.append(" , ") ;
        }

        //append the fact_spend table
        queryFromClause.append(tranAttributes.getFactSpendTransKeyColumn().getTableName()).append(" ").append(tranAttributes.getFactSpendTransKeyColumn().getTableAlias());
        
        // The select clause is used as given; WHERE appears only when at least one condition was
        // built.
        query = "SELECT " + tranAttributes.getSelectClause() + " FROM " + queryFromClause + (queryWhereClause.length() > 0 ? " WHERE "+queryWhereClause : "");
        
        
        //add paging
        if(tranAttributes.getLimit() > 0 ){
            // The offset is treated as 1-based: offset 1 with limit 50 gives LIMIT 0,50, and
            // offset 51 gives LIMIT 50,50. A limit of 0 or less means no paging.
            query = query + " LIMIT " + (tranAttributes.getOffset() - 1 )+ "," + tranAttributes.getLimit() ;
        }
        
        if (logger.isDebugEnabled()) {
        	logger.debug("buildQuery", query);
        }
        
        return query ;		
    }

    public ZResultSet executeQuery(TransactionAttributes tranAttributes) {
        String sqlQuery = buildQuery( tranAttributes ) ;
        SQLQuery query = new SQLQuery(sqlQuery);
        logger.info("executeQuery For Transactions :: " + sqlQuery);
        // The constructor executes the query immediately, so a SQL failure surfaces here as
        // EmSystemException. On success the result holds an open connection until close() is
        // called.
        ZResultSet zResultSet = new DefaultZResultSet(query, dataSrcName);
        return zResultSet ;
    }
    
    /**
     * Retrieves the Total Transaction Count
     * 
     * @param dimension
     * @param leafNodesOfSelectedNode
     * @param filterClause
     * @return the number of matching transactions
     */
    public int getTotalTransactionCount(String dimension, Set<Integer> leafNodesOfSelectedNode, String filterClause) {
    	// filterClause is appended right after the table name, so when it is not blank it must
    	// begin with its own WHERE; the AND branch below relies on that.
    	StringBuilder sb = new StringBuilder("SELECT COUNT(*) FROM FACT_SPEND_TRANSACTION ");
    	
    	if(StringUtils.isNotBlank(filterClause)){
    		sb.append(filterClause);
    	}
    	    	
    	//Now add the detail node Id's of the selected node
    	if(leafNodesOfSelectedNode != null && leafNodesOfSelectedNode.size() > 0){
    		//Its better to add blanks around the word WHERE
    		if(filterClause != null && filterClause.trim().length() > 0 ){
    			sb.append(" AND ");
    		} else {
    			sb.append(" WHERE ");	
    		}

    		// With dimension COST_CENTER and leaves {4, 9} and no filter, this gives " WHERE
    		// COST_CENTER_ID IN (4,9)". The order follows the set's iterator.
    		sb.append(dimension).append("_ID IN (");
    		Iterator<Integer> nodeIdIter = leafNodesOfSelectedNode.iterator();
    		while(nodeIdIter.hasNext()){
    			sb.append(nodeIdIter.next());
                if(nodeIdIter.hasNext()){
                    sb.append(",");
                }                
            }
    		
    		sb.append(")");
    	}
    	
    	String queryString = sb.toString();
    	logger.info("getTransactionCount Query " + queryString);
    	
    	Connection connection = null;
        Statement stmt = null;
        long beginTime = 0;
        // Given in seconds. It bounds the statement and is also the threshold for classifying a
        // failure as a timeout.
        int txnQueryTimeout = ExpenseMapAppProperties.getTransactionQueryTimeoutInSeconds();
        
        try {
            connection = DataAccessServiceFactory.getPooledConnection(dataSrcName);
            stmt = connection.createStatement();
            stmt.setQueryTimeout(txnQueryTimeout);
            // Elapsed time counts only from here. A SQLException thrown earlier leaves beginTime
            // at 0, so the elapsed check in the catch treats it as a timeout.
            beginTime = System.currentTimeMillis();
            ResultSet rows = stmt.executeQuery(queryString);
            // COUNT(*) without GROUP BY yields exactly one row, whose first column is the count.
            rows.next();
            return rows.getInt(1);
        } catch (SQLException e) {
            long endTime = System.currentTimeMillis();
            final double elapsedTime = (endTime - beginTime) / 1000.0;
            EmSystemException ex = null;
            // The timeout key is chosen when the error code matches or the elapsed time exceeds
            // the limit, for example 31.2 s against 30. Any other failure gets the unknown-error
            // key.
            if(e.getErrorCode() == SQL_TIMEOUT_ERR_CODE) {
            	ex = new EmSystemException("transaction.report.timeout.error", e.getMessage(), e);
            } else if(elapsedTime > txnQueryTimeout) {
            	ex = new EmSystemException("transaction.report.timeout.error", e.getMessage(), e);
            } else {
            	ex = new EmSystemException("error.com.melnenix.viewer.unknownError", e.getMessage(), e);
            }
            logger.error("getTotalTransactionCount", e.getMessage(), ex);
            // Rethrown without a throws clause, so EmSystemException must be unchecked.
            throw ex;
        } finally {
            // Runs on success and failure alike; the statement is closed before the connection
            // that created it.
            closeStatement(stmt);
            closeConnection(connection);
        }
    }
    
    
    /**
     * A close failure is only logged, so cleanup never replaces the exception already being
     * thrown.
     */
    private void closeConnection(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.info("Failed to close the connection due to exception " + e);
            }
        }
    }
     
    /**
     * Like closeConnection, this logs failures instead of rethrowing them; closing the statement
     * also closes its ResultSet under JDBC rules.
     */
    private void closeStatement(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                logger.info("Failed to close the statement due to exception " + e);
            }
        }
    }
     
}
