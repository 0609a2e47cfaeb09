/*
 * Builds and runs two kinds of SQL select: one over a dimension table that turns each row into a
 * DimensionEntry, and one over a fact table that turns each row into a TransactionEntry. Both are
 * limited to a sys-id range and, optionally, to rows created on or after a date. The query text is
 * built in a StringBuffer from static fragment builders; the dimension fragments end in " and " so
 * they can be chained, and the last not-in-auxiliary fragment closes the WHERE clause without one.
 * Each query runs through an anonymous Spring MappingSqlQuery that compiles itself when it is
 * built and converts rows in mapRow. A DataAccessException is logged under a message key and
 * rethrown, so callers still receive it.
 */
package com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager;

import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.kdd.analysis.projectionapi.TransactionEntry;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cubemanagement.spi.CubeManagementGridService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.object.MappingSqlQuery;

public class CubeManagamentGridImpl implements CubeManagementGridService
{
    /** Log object. */
    private static final Logger log = Logger.getLogger(CubeManagamentGridImpl.class);
    
    /**
     * Message key logged when the dimension query fails; the transaction key below is logged by
     * getTransactionList.
     */
    public static final String FAILED_TO_RETRIEVE_DIMENSION_ROWS_FROM_DB = " err.dataenrich.failed_to_retrieve_dimensionrows_from_db.to.enrich";
    public static final String FAILED_TO_RETRIEVE_TRANSACTION_ROWS_FROM_DB = "err.dataenrich.failed_to_retrieve_transactionrows_from_db.to.enrich";

    /**
     * Returns the raw Collection from MappingSqlQuery.execute, with one DimensionEntry per row in
     * ascending sys-id order. knownAttributes is a comma-separated list of extra columns that are
     * selected and copied into each entry's attribute map. rememberStructure, nodeCreationDate and
     * the index range each add WHERE conditions.
     */
    @SuppressWarnings("unchecked")
	public Collection getDimensionList(final String dimensionName, 
                                       final String auxiliaryTableName, 
                                       final String dimensionNameColumn,
                                       final DataSource dataSource, 
                                       String knownAttributes, 
                                       boolean rememberStructure,
                                       String createDateColumn,
                                       String nodeCreationDate,
                                       int startIndex,
                                       int endIndex,
                                       final boolean doVenodrSemantics) throws DataAccessException
    {
        log.debug("In getDimensionRows method of DimensionEntryCreator... start");
        // Table and column names from DetailDimensionDbViewHelper are pasted into the SQL text,
        // not bound as parameters.
        final String dimensionTableName = DetailDimensionDbViewHelper.getTableNameFromDimensionName(dimensionName);
        Collection dimensionEntryObjects  = null;
        final String sysIdColName = CubeManagamentGridImpl.getSYSIDColName(dimensionName);
        // name of the parent id column of the dimension. 
        String sysPidColName = CubeManagamentGridImpl.getParentSYSIDColName(dimensionName);
        // Sys id 1 is excluded below as the uncategorized node.
        final int uncategorizedNodeSysId = 1;  

        StringBuffer query = new StringBuffer();
        query.append("SELECT");
        query.append(" ");
        query.append(sysIdColName);
        
        query.append(",");
        query.append(dimensionNameColumn);
        
        // A null or blank knownAttributes adds no columns, so only the id and name are selected.
        if (knownAttributes != null && (knownAttributes.trim().length() > 0))
        {
        	query.append(",");
            // One trailing comma is dropped so the select list does not end in ","; e.g.
            // "code,region," becomes "code,region".
            if (knownAttributes.endsWith(",")){
                knownAttributes = knownAttributes.substring(0,knownAttributes.length()-1);
            }
            query.append(knownAttributes);
        }
        
        query.append(" ");
        query.append("FROM");
        query.append(" ");
        query.append(dimensionTableName);
        query.append(" ");
        // The alias "instance" is needed because the remember-structure subquery refers to
        // instance.<sysIdColumn>.
        query.append("instance");
        query.append(" ");
        query.append("WHERE");
        query.append(" ");
        // Each fragment from here up to the auxiliary-table one ends in " and ", so the next
        // condition can follow directly.
        query.append(getCondToRetDimRowsWhenCPIsTrue());
        
        //To make sure that SYS_ROOT_NODE is not retrieved.
        query.append(CubeManagamentGridImpl.getCondToRemoveRootNode(sysIdColName,sysPidColName));
        //To make sure that Uncategorized node is not retrieved.
        query.append(CubeManagamentGridImpl.getCondToRemoveUncategorizedNode(sysIdColName,uncategorizedNodeSysId));
        //If remember Mappings is enabled, don't retrieve dimension rows whose placement_id is 2 or 3.

        if (rememberStructure){
            query.append(getCondToRetDimRowsWhenRMIsEnabled(dimensionName, sysIdColName));  
        }
        // If a node creation date is given, retrieve only dimension rows created on or after it.
        if (nodeCreationDate != null){
            query.append(getCondToRetDimRowsWhenNCDGiven(nodeCreationDate, createDateColumn));
        }
        
        //Retrieve the dimension rows within the start and end index (never below 3).
        query.append(getCondQryToRetDtFromDimTabStEdIndx(sysIdColName, Math.max(3, startIndex), Math.max(3, endIndex)));

        // This fragment has no trailing " and ", so it must stay last in the WHERE clause. A
        // condition added after it would need its own "and".
        query.append(CubeManagamentGridImpl.getCondToRetDimRowsNotInAuxTab(sysIdColName, auxiliaryTableName));

        query.append(" ");
        query.append("ORDER BY");
        
        query.append(" ");
        query.append(sysIdColName);

        query.append(" ");
        // The result collection follows this ascending sys-id order.
        query.append("ASC");
        
        log.debug("query = " + query.toString());
        // knownAttributes is reassigned above, so the anonymous class below reads this final copy
        // instead.
        final String knownAttributesFinal = knownAttributes;
        try
        {
                MappingSqlQuery mappingSqlQuery = new MappingSqlQuery(dataSource, query.toString())
                {
                    {
                        // The instance initializer compiles the query as the object is built,
                        // because MappingSqlQuery must be compiled before execute. No parameters
                        // are declared, so execute runs it with none.
                        compile();
                    }
                    
                    public Object mapRow(ResultSet rs, int rowNumber) throws SQLException
                    {
                        Map<String,String> attributeNameValueMap = new HashMap<String,String>();
                        int id = rs.getInt(sysIdColName);
                        String name = rs.getString(dimensionNameColumn);
                        
                        if (knownAttributesFinal != null && (knownAttributesFinal.trim().length() > 0))
                        {
                            // Each comma-separated name is read as a column label from the same
                            // row and used as the map key exactly as written between commas. A
                            // name listed twice leaves one map entry.
                            StringTokenizer stk = new StringTokenizer(knownAttributesFinal, ",");
                            while (stk.hasMoreElements())
                            {
                                String attrName  = stk.nextToken();
                                String attrValue = rs.getString(attrName);
                                attributeNameValueMap.put(attrName,attrValue);
                            }
                        }
                        
                        // The same doVenodrSemantics value is set on every entry.
                        DimensionEntry entry = createDimensionEntryObject(id, name, attributeNameValueMap,doVenodrSemantics);
                        return entry;
                    }
                }; 
                
                dimensionEntryObjects = mappingSqlQuery.execute();
        }
        catch (DataAccessException accessException)
        {
            // The exception is logged and rethrown unchanged, so the caller still sees the
            // original failure.
            log.error(CubeManagamentGridImpl.FAILED_TO_RETRIEVE_DIMENSION_ROWS_FROM_DB, accessException);
            throw accessException;
        }
        log.debug("In getDimensionRows method ... end");
        return dimensionEntryObjects;
        
    }

/**
 * Selects the fact sys id and the field to enrich, skipping rows where that field is NULL, and
 * returns one TransactionEntry per row in ascending sys-id order. Unlike getDimensionList, the
 * index range is used as given, with no floor of 3.
 */
public Collection getTransactionList(final String factTableName, final String factFieldToEnrich, final DataSource dataSource, String createDateColumn, String nodeCreationDate, int startIndex, int endIndex) throws DataAccessException
{
    log.debug("In getTransactionRows method of TransactionEntryCreator... start");
    Collection transactionEntryObjects  = null;
    try
    {
        final String factSysIdColName = BasicFactDbViewHelper.getSysIdColumnName(factTableName);
       
        final String factFieldToEnrichNew =factFieldToEnrich;
     
        StringBuffer query = new StringBuffer();
        query.append("select");
        query.append(" ");
        query.append(factSysIdColName);
        query.append(",");
        query.append(factFieldToEnrichNew);
        query.append(" ");
        query.append("from");
        query.append(" ");
        query.append(factTableName);
        query.append(" ");
        query.append("WHERE"); 
        query.append(" ");
        query.append(factFieldToEnrichNew);

        // The TC fragments have no trailing " and ", so this method writes the "and" between
        // conditions itself.
        query.append(" IS NOT NULL "); 
        query.append(" ");
        query.append("and");
        query.append(" ");
        // startIndex 1 and endIndex 500 add "<id> >= 1 and <id> <= 500", with both ends inclusive.
        query.append(getCondQryToRetDtFromDimTabStEdIndxTC(factSysIdColName,startIndex,endIndex));

        // A null date adds no date condition, so every row in the id range with a non-null field
        // qualifies.
        if (nodeCreationDate != null){
            query.append(" ");
            query.append("and");
            query.append(" ");
            query.append(getCondToRetDimRowsWhenNCDGivenTC(nodeCreationDate, createDateColumn));
        }
        query.append(" ");
        query.append("ORDER BY");
       
        query.append(" ");
        query.append(factSysIdColName);
       
        query.append(" ");
        query.append("ASC");
       
        log.debug("query = " + query.toString());
        
            MappingSqlQuery mappingSqlQuery = new MappingSqlQuery(dataSource, query.toString())
            {
                {
                    // Compiled on construction, as in getDimensionList; execute then runs it with
                    // no parameters.
                    compile();
                }
                
                public Object mapRow(ResultSet rs, int rowNumber) throws SQLException
                {
                    int     id = rs.getInt(factSysIdColName);
                    String factFieldValue = rs.getString(factFieldToEnrichNew);
                    
                    TransactionEntry entry = createTransactionEntryObject(id, factFieldValue);
                    return entry;
                }
            }; 
            
            transactionEntryObjects = mappingSqlQuery.execute();
    	
    }
    catch (DataAccessException accessException)
    {
    
        // A failure while building or running the query is logged and rethrown unchanged.
        log.error(CubeManagamentGridImpl.FAILED_TO_RETRIEVE_TRANSACTION_ROWS_FROM_DB, accessException);
        throw accessException;
    }
  
    
    log.debug("In getDimensionRows method ... end");
    return transactionEntryObjects;
    
}


/**
 * Resolves the dimension's sys-id column name through DetailDimensionDbViewHelper.
 */
private static String getSYSIDColName(String dimensionName)
    {
        String dimensionSysIdColName = DetailDimensionDbViewHelper.getSysIdColumnName(dimensionName);
        return dimensionSysIdColName;
    }
    
/**
 * The helper call takes no argument, so every dimension gets the same parent-id column name.
 */
private static String getParentSYSIDColName(String dimensionName)
    {
        String dimParentSysIdColName = DetailDimensionDbViewHelper.getParentSysIdColumnName();
        return dimParentSysIdColName;
    }

   

/**
 * Wraps one fact row's id and enrich-field value in a new TransactionEntry.
 */
private TransactionEntry createTransactionEntryObject(int transactionId, String enrichFieldValue){
       
       log.debug("In createTransactionEntryObject method ... start");
       
       TransactionEntry transactionEntry = new TransactionEntry();
       
       transactionEntry.setTransactionId(transactionId);
       transactionEntry.setEnrichFieldValue(enrichFieldValue);
   
       log.debug("In createTransactionEntryObject method ... end");
       
       return transactionEntry;
    
   }
  
   /**
    * Builds the entry through the three-argument overload, then sets the doVenodrSemantics flag on
    * it.
    */
   private DimensionEntry createDimensionEntryObject(int dimensionId, String dimensionNodeName, Map<String, String> attributeNameValueMap, boolean doVenodrSemantics){
       
       log.debug("In createTransactionEntryObject method ... start");
       
       DimensionEntry dimensionEntry = createDimensionEntryObject(dimensionId, dimensionNodeName, attributeNameValueMap);
       dimensionEntry.setDoVenodrSemantics(doVenodrSemantics);
       
       return dimensionEntry;
    
   }
   
   /**
    * Fills a new DimensionEntry with the sys id, node name and attribute map; the map built in
    * mapRow is passed straight in.
    */
   private DimensionEntry createDimensionEntryObject(int dimensionId, String dimensionNodeName, Map<String, String> attributeNameValueMap){
       
       log.debug("In createTransactionEntryObject method ... start");
       
       DimensionEntry dimensionEntry = new DimensionEntry();
       
       dimensionEntry.setDimensionSysId(dimensionId);
       dimensionEntry.setName(dimensionNodeName);
       dimensionEntry.setAttributes(attributeNameValueMap);
   
       log.debug("In createTransactionEntryObject method ... end");
       
       return dimensionEntry;
    
   }

   
   /**
    * Returns "cluster_purge='false' and ", which keeps only rows whose cluster_purge column holds
    * the string 'false'.
    */
   public static String getCondToRetDimRowsWhenCPIsTrue(){
       
       log.debug("In getCondToRetDimRowsWhenCPIsTrue method ... start");
       
       StringBuffer selectQuery = new StringBuffer();

       selectQuery.append("cluster_purge");
       selectQuery.append("=");
       
       selectQuery.append("'");
       selectQuery.append("false");
       selectQuery.append("'");

       selectQuery.append(" ");
       selectQuery.append("and");
       selectQuery.append(" ");

       log.debug("In getCondToRetDimRowsWhenCPIsTrue method ... end");
       
       return selectQuery.toString();
       
   }
   /**
    * Produces "<id>!=<parentId> and ", which drops rows whose id equals their own parent id;
    * getDimensionList treats such a row as the root node.
    */
   public static String getCondToRemoveRootNode(String dimensionIdColName, String dimensionPidColName){
       
       log.debug("In getCondToRemoveRootNode method ... start");
       
       StringBuffer selectQuery = new StringBuffer();

       selectQuery.append(dimensionIdColName);
       selectQuery.append("!");
       selectQuery.append("=");
       
       selectQuery.append(dimensionPidColName);

       selectQuery.append(" ");
       selectQuery.append("and");
       selectQuery.append(" ");

       log.debug("In getCondToRemoveRootNode method ... end");
       
       return selectQuery.toString();
       
   }
   
   /**
    * With id 1 this produces "<id>!=1 and ".
    */
   public static String getCondToRemoveUncategorizedNode(String dimensionIdColName, int uncategorizedNodeId){
       
       log.debug("In getCondToRemoveRootNode method ... start");
       
       StringBuffer selectQuery = new StringBuffer();

       selectQuery.append(dimensionIdColName);
       selectQuery.append("!");
       selectQuery.append("=");
       
       selectQuery.append(uncategorizedNodeId);

       selectQuery.append(" ");
       selectQuery.append("and");
       selectQuery.append(" ");

       log.debug("In getCondToRemoveRootNode method ... end");
       
       return selectQuery.toString();
       
   }
   
   /**
    * Adds "placement_id NOT IN (2,3) AND EXISTS(...) and ". The subquery searches the table named
    * dimension + "_spend_rollups" for a row matching instance.<dimensionSystemId> with
    * no_of_children = 0 and level = 2, so only level-2 rows with no children pass. It works only
    * if the outer query aliases the dimension table "instance", as getDimensionList does.
    */
   public static String getCondToRetDimRowsWhenRMIsEnabled(String dimension, String dimensionSystemId){
   
       log.debug("In getCondToRetDimRowsWhenRMIsEnabled method ... start");
       
       StringBuffer selectQuery = new StringBuffer();

       selectQuery.append("placement_id");
       selectQuery.append(" ");
       selectQuery.append("NOT IN");
       selectQuery.append(" ");
       selectQuery.append("(");
       selectQuery.append(2);
       selectQuery.append(",");
       selectQuery.append(3);
       selectQuery.append(")");
       selectQuery.append(" ");

       
       selectQuery.append("AND EXISTS(SELECT rollups.dimension_sys_id FROM ");
       selectQuery.append(dimension).append("_spend_rollups rollups ");
       selectQuery.append("WHERE  rollups.dimension_sys_id  = ").append("instance.").append(dimensionSystemId );
       selectQuery.append("  AND  rollups.no_of_children = 0 ");   //only leaf nodes are required
       selectQuery.append("  AND rollups.level =2");  
       selectQuery.append(")");
       
       selectQuery.append(" ");
       selectQuery.append("and");
       selectQuery.append(" ");
       log.debug("In getCondToRetDimRowsWhenRMIsEnabled method ... end");
       
       return selectQuery.toString();
       
   }
   
   /**
    * Produces "<createDateColumn> >= CONVERT(datetime,'<date>') and ". The database converts the
    * date text, so it must be in a form CONVERT accepts. getDimensionList calls this only with a
    * non-null date.
    */
   public static String getCondToRetDimRowsWhenNCDGiven(String nodeCreationDate, String createDateColumn){
       
       log.debug("In getCondToRetDimRowsWhenNCDGiven method ... start");
       
       StringBuffer selectQuery = new StringBuffer();

       selectQuery.append(createDateColumn);
       selectQuery.append(" ");
       selectQuery.append(">");
       selectQuery.append("=");
       
       selectQuery.append(" ");
       selectQuery.append("CONVERT");
       selectQuery.append("("); 
       selectQuery.append("datetime");
       selectQuery.append(",");
       selectQuery.append("'");
       // quotes are doubled so the value cannot end the SQL string literal
       selectQuery.append(nodeCreationDate == null ? null : nodeCreationDate.replace("'", "''"));
       selectQuery.append("'"); 
       selectQuery.append(")");
       selectQuery.append(" ");
       selectQuery.append("and");
       selectQuery.append(" ");
       log.debug("In getCondToRetDimRowsWhenNCDGiven method ... end");
       
       return selectQuery.toString();
       
   }
   
   /**
    * Both ends are inclusive; 3 and 10 give "<id> >= 3 and <id> <= 10 and ". If startIndex is
    * greater than endIndex, no row can match.
    */
   public static String getCondQryToRetDtFromDimTabStEdIndx(String sysIdColName, int startIndex, int endIndex){
       
       log.debug("In getCondQryToRetDtFromDimTabStEdIndx method ... start");
       
       StringBuffer selectQuery = new StringBuffer();

       selectQuery.append(sysIdColName);
       selectQuery.append(" ");
       selectQuery.append(">");
       selectQuery.append("=");
       
       selectQuery.append(" ");
       selectQuery.append(startIndex);
       
       selectQuery.append(" ");
       selectQuery.append("and");
       selectQuery.append(" ");

       selectQuery.append(sysIdColName);
       selectQuery.append(" ");
       selectQuery.append("<");
       selectQuery.append("=");
       
       selectQuery.append(" ");
       selectQuery.append(endIndex);
       
       selectQuery.append(" ");
       selectQuery.append("and");
       selectQuery.append(" ");
       log.debug("In getCondQryToRetDtFromDimTabStEdIndx method ... end");
       
       return selectQuery.toString();
       
   }
   
   
   /**
    * Produces "<pk> NOT IN (select dimension_id from <aux> where
    * previously_accepted_match='true')". This drops rows whose id appears in the auxiliary table
    * with that flag set to 'true'.
    */
   public static String getCondToRetDimRowsNotInAuxTab(String dimensionPKColName, String auxiliaryTableName){
       
       log.debug("In getCondToRetDimRowsNotInAuxTab method ... start");
       
       StringBuffer selectQuery = new StringBuffer();
       
       selectQuery.append(dimensionPKColName); 
       selectQuery.append(" ");
       selectQuery.append("NOT IN");
       selectQuery.append(" ");
       selectQuery.append("("); 
       selectQuery.append("select");
       selectQuery.append(" ");
       selectQuery.append("dimension_id"); 
       selectQuery.append(" ");
       selectQuery.append("from");
       selectQuery.append(" "); 
       selectQuery.append(auxiliaryTableName);
       selectQuery.append(" "); 
       selectQuery.append("where");
       selectQuery.append(" "); 
       selectQuery.append("previously_accepted_match");
       selectQuery.append("="); 
       selectQuery.append("'"); 
       selectQuery.append("true");
       selectQuery.append("'"); 
       selectQuery.append(")");  
       
       log.debug("In getCondToRetDimRowsNotInAuxTab method ... end");
       
       return selectQuery.toString();
       
   }
  
   
   /**
    * Same inclusive range as getCondQryToRetDtFromDimTabStEdIndx but without the trailing " and ",
    * for callers that join conditions themselves.
    */
   public static String getCondQryToRetDtFromDimTabStEdIndxTC(String sysIdColName, int startIndex, int endIndex){
       
       log.debug("In getCondQryToRetDtFromDimTabStEdIndx method ... start");
       
       StringBuffer selectQuery = new StringBuffer();

       selectQuery.append(sysIdColName);
       selectQuery.append(" ");
       selectQuery.append(">");
       selectQuery.append("=");
       
       selectQuery.append(" ");
       selectQuery.append(startIndex);
       
       selectQuery.append(" ");
       selectQuery.append("and");
       selectQuery.append(" ");

       selectQuery.append(sysIdColName);
       selectQuery.append(" ");
       selectQuery.append("<");
       selectQuery.append("=");
       
       selectQuery.append(" ");
       selectQuery.append(endIndex);

       log.debug("In getCondQryToRetDtFromDimTabStEdIndx method ... end");
       
       return selectQuery.toString(); 
   }
   
   /**
    * Same date condition as getCondToRetDimRowsWhenNCDGiven but without the trailing " and ", so
    * getTransactionList writes the joining "and" itself.
    */
   public static String getCondToRetDimRowsWhenNCDGivenTC(String nodeCreationDate, String createDateColumn){
       
       log.debug("In getCondToRetDimRowsWhenNCDGiven method ... start");
       
       StringBuffer selectQuery = new StringBuffer();

       selectQuery.append(createDateColumn);
       selectQuery.append(" ");
       selectQuery.append(">");
       selectQuery.append("=");
       
       selectQuery.append(" ");
       selectQuery.append("CONVERT");
       selectQuery.append("("); 
       selectQuery.append("datetime");
       selectQuery.append(",");
       selectQuery.append("'");
       // quotes are doubled so the value cannot end the SQL string literal
       selectQuery.append(nodeCreationDate == null ? null : nodeCreationDate.replace("'", "''"));
       selectQuery.append("'"); 
       selectQuery.append(")");
       log.debug("In getCondToRetDimRowsWhenNCDGiven method ... end");
       
       return selectQuery.toString();   
   }

}
