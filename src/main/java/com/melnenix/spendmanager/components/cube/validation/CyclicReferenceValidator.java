package com.melnenix.spendmanager.components.cube.validation;

import com.fendano.Utility.EPASSConfig;
import com.fendano.Utility.EPASSResourceBundle;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.cube.common.Resources;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cubemanagement.implementation.tree.TreeCycleDetectionAlgorithm;
import com.melnenix.spendmanager.framework.errorfile.DataOutputException;
import com.melnenix.spendmanager.framework.errorfile.ErrorFileWriter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.object.MappingSqlQuery;

/**
 * Checks each dimension's parent links for cycles and unreachable nodes, writing one error file
 * per problem kind; set dimensions, connection and error path before calling validate.
 */
public class CyclicReferenceValidator {
	private static final Logger log = Logger.getLogger(CyclicReferenceValidator.class);
	
	List<Dimension> dimensions;
	Connection connection;
	String errorDirectoryPath;

	private int failDimensionCount;

	//	Contains the list of url of error files created during the process of DAG validation(Cyclic Reference Check).
	//	The key is the url of error file created and value is the dimensionName for which this file is created.
	private Map<String, String> allErrorFileUrls = new HashMap<String, String>();

	/**
	 * This method will perform DAG validation for each Dimension
	 * @return true if no dimension contains cyclic or unreachable nodes, else false
	 */
	public boolean validate() throws Exception {
	    boolean isValid = true;
	    String query = null;
	    //uses a single physical connection for all queries
	    SingleConnectionDataSource singleConnectionDataSource = new SingleConnectionDataSource(connection, true);

	    failDimensionCount = 0;
	    // Reused across dimensions and cleared after each one, so a dimension is never checked
	    // against another's rows.
	    LinkedHashMap tree = new LinkedHashMap();
	    //	for global lookup. Key is the sysId & value is the legacyId
	    final HashMap sysIdLegacyIdMap = new HashMap();
	    for (Dimension dimension : dimensions) {
	        BasicDimensionDbView dimensionView = dimension.getBasicDimensionDbView();
	        String dimensionName = dimension.getDimensionName();
	        final String dimensionTable = dimensionView.getTableName();
	        final String sysPrimaryKey = dimensionView.getSysIdColumnName();
	        final String sysParentKey = dimensionView.getParentSysIdColumnName();
	        final String primaryKeyColumn = dimensionView.getIdColumnName();
	        // Without an id column there is no legacy id to report, so the dimension is skipped
	        // and counts as valid.
	        if (primaryKeyColumn == null) {
	            log.info("Skipping CyclicReferenceCheck for dimension: " + dimensionName
	                    + " because idColumnName == null");
	            continue;
	        }

	        // generates simple query string
	        query = "select " + sysPrimaryKey + "," + sysParentKey + "," + primaryKeyColumn + " from " + dimensionTable;

	        // each mapped row fills the tree (sysId -> parent sysId) and the sysId -> legacyId lookup
	        MappingSqlQuery mappingSqlQuery = new MappingSqlQuery(singleConnectionDataSource, query) {
	            {
	                compile();
	            }

	            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	                // String.valueOf turns a SQL NULL parent into the text "null", so a root shows
	                // up as parent "null". A repeated sysId overwrites the earlier row.
	                tree.put(String.valueOf(rs.getString(sysPrimaryKey)), String.valueOf(rs.getString(sysParentKey)));
	                sysIdLegacyIdMap.put(String.valueOf(rs.getString(sysPrimaryKey)), String.valueOf(rs.getString(primaryKeyColumn)));
	                // The returned list is ignored; the rows matter only through the two maps
	                // filled here.
	                return "";
	            }
	        };
	        mappingSqlQuery.execute();

	        TreeCycleDetectionAlgorithm validator = new TreeCycleDetectionAlgorithm(tree);
	        if (validator.validate() == false) {
	        	isValid = false;
	            // The count rises only when a file was written, but isValid turns false on any
	            // failed check, so the two can disagree.
	            boolean doneWriteError = writeTreeCyclesToErrorFile(validator, dimensionName, sysIdLegacyIdMap, errorDirectoryPath);
	            if(doneWriteError)
	               failDimensionCount++;
	        }
	        // Clearing here keeps rows from one dimension out of the next one's check and lookup.
	        tree.clear();
	        sysIdLegacyIdMap.clear();
	    }
	    return isValid;
	}
	private final String MESSAGE_DDL_CYCLIC_CHECK_PART1 = "message.ddl.cyclic.check.part1" ;
	private final String MESSAGE_DDL_CYCLIC_CHECK_PART2 = "message.ddl.cyclic.check.part2" ;
	private final String MESSAGE_DDL_CYCLIC_CHECK_PART3 = "message.ddl.cyclic.check.part3" ;
	private final String MESSAGE_DDL_CYCLIC_CHECK_UNREACHABLE_NODES = "message.ddl.cyclic.check.unreachable.nodes" ;
	/**
	 * Writes all the cycles to an error file and returns flag if tree has cyclic nodes or unreachable nodes.
	 * @param validator
	 * @param dimensionName
	 * @param sysIdLegacyIdMap
	 * @param errorPath
	 * @return treeHasCycles -- true if it contains cyclic nodes or unreachable nodes. else false
	 * @throws EPASSApplicationException
	 */
	private boolean writeTreeCyclesToErrorFile(TreeCycleDetectionAlgorithm validator, String dimensionName, HashMap sysIdLegacyIdMap, String errorPath) throws EPASSApplicationException {
	    EPASSResourceBundle resourceBundle = null;
	    String cycleMessagePart1 = "";
	    String cycleMessagePart2 = "";
	    String cycleMessagePart3 = "";
	    String unreachableMessage = "";

        // Messages are loaded before any check, so a bundle problem stops the method before a file
        // is written.
        try {
            resourceBundle = Resources.getResourceBundle(EPASSConfig.getInstance().getStringParameter("epass.sa.resource.bundle.name"));
            cycleMessagePart1 = resourceBundle.getString(MESSAGE_DDL_CYCLIC_CHECK_PART1);
            cycleMessagePart2 = resourceBundle.getString(MESSAGE_DDL_CYCLIC_CHECK_PART2);
            cycleMessagePart3 = resourceBundle.getString(MESSAGE_DDL_CYCLIC_CHECK_PART3);
            unreachableMessage = resourceBundle.getString(MESSAGE_DDL_CYCLIC_CHECK_UNREACHABLE_NODES);

            Collection collection = validator.getIdentifiedCycles();     // list of sysId cycles
            if (collection != null) {
                Iterator iterator = collection.iterator();
                StringBuffer errorMessage = new StringBuffer();
                while (iterator.hasNext()) {
                    StringBuffer sysIdCycle = new StringBuffer();
                    StringBuffer legacyIdCycle = new StringBuffer();
                    Object sysId = null;
                    Object parentSysId = null;
                    // Each cycle maps sysId to parent sysId; the legacy line repeats it through
                    // the lookup, e.g. 5->7 7->5 becomes A->B B->A.
                    Map cycle = (Map) iterator.next(); // 'cycle' contains all the rows which causes cyclic reference


                    Set hashSet = cycle.keySet();
                    Iterator iterator2 = hashSet.iterator();
                    while (iterator2.hasNext()) {
                        sysId = iterator2.next();
                        parentSysId = cycle.get(sysId);
                        sysIdCycle.append(sysId + "->" + parentSysId + "  ");
                        legacyIdCycle.append(sysIdLegacyIdMap.get(sysId) + "->" + sysIdLegacyIdMap.get(parentSysId) + "  ");

                    }

                    // Entries end in two spaces; dropping one leaves a single space before the
                    // closing brace.
                    errorMessage.append(cycleMessagePart1 + " = { " +
                            sysIdCycle.substring(0, sysIdCycle.length() - 1) + " }, " +
                            cycleMessagePart2 + " = { " +
                            legacyIdCycle.substring(0, legacyIdCycle.length() - 1) + " }, " +
                            cycleMessagePart3 + "\n");
                }
                // One file holds all cycles of the dimension; its url maps to the dimension name.
                ErrorFileWriter errFileWriter = new ErrorFileWriter(errorPath, dimensionName, "CYCLIC_KEYS");
                errFileWriter.writeMessage(errorMessage.toString());
                allErrorFileUrls.put(errFileWriter.getErrorFileUrl(), dimensionName);
            }

            /* Retrieves all the unreachable nodes from the tree and writes them into the error file */
            Map map = validator.getUnreachableNodes();    // unreachable nodes, keyed by sysId with the parent sysId as value
            if (map != null)  {
                StringBuffer nodeIds = new StringBuffer();
                Object sysId = null;
                Object parentSysId = null;
                Object legacyParentId = null;
                Set hashSet = map.keySet();
                Iterator iterator = hashSet.iterator();
                while (iterator.hasNext()) {
                    sysId = iterator.next();
                    parentSysId = map.get(sysId);
                    legacyParentId = sysIdLegacyIdMap.get(parentSysId);
                    nodeIds.append(parentSysId + "<-" + sysId);
                    if (legacyParentId != null) {
                        // A parent missing from the lookup, such as a "null" root or an absent
                        // row, prints as empty.
                        nodeIds.append(" [" + legacyParentId + "<-" + sysIdLegacyIdMap.get(sysId) + "], ");
                    } else {
                        nodeIds.append(" [empty<-" + sysIdLegacyIdMap.get(sysId) + "], ");
                    }
                }
                // Trimming two characters drops the final ", "; an empty map would make substring
                // throw.
                String errorMsg = unreachableMessage + " = { " + nodeIds.substring(0, nodeIds.length()-2) + " }, " + cycleMessagePart3;
                ErrorFileWriter errFileWriter = new ErrorFileWriter(errorPath, dimensionName, "UNREACHABLE_NODES");
                errFileWriter.writeMessage(errorMsg);
                allErrorFileUrls.put(errFileWriter.getErrorFileUrl(), dimensionName);
            }
            // True when either file was written, which validate uses to count the dimension as
            // failed.
            if (collection != null || map != null) {
                return true;
            }
            return false;
        } catch (DataOutputException e) {
            log.error("Error while writing cycles into error file: ", e);
            // Write failures are logged and rethrown as the application exception, ending
            // validation for every remaining dimension.
            throw new EPASSApplicationException(e);
        }
	}

	/**
	 * Sets dimensions
	 * @param dimensions
	 */
	public void setDimensions(List<Dimension> dimensions) {
		this.dimensions = dimensions;
	}

	/**
	 * Sets connection
	 * @param connection
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Sets Standard Error filename path
	 * @param errorDirectoryPath
	 */
	public void setErrorDirectoryPath(String errorDirectoryPath) {
		this.errorDirectoryPath = errorDirectoryPath;
	}
	/**
	 * Counts dimensions whose errors were written during the last validate call; validate resets
	 * it to zero at the start.
	 */
	public int getFailDimensionCount() {
		return failDimensionCount;
	}
	/**
	 * Keys are error file urls, values dimension names; the map is never cleared, so urls gather
	 * across validate calls.
	 */
	public Map<String, String> getAllErrorFileUrls() {
		return allErrorFileUrls;
	}
}
