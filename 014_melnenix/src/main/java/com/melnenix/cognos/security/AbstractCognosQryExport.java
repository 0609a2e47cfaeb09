package com.melnenix.cognos.security;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * This class is considered as super class of <CognosQryExport> class.
 * <p/>
 * This class mainly provides basic functionalities like closeStatement(),
 * closeResultSet(), closePreparedStatement() and isEmpty() to its sub classes.
 * 
 */
public class AbstractCognosQryExport {
    /*
     * Declaring an instance of Log4j for the use of Logger functionality in between the code.
     */
    private static final Logger LOGGER = Logger.getLogger(AbstractCognosQryExport.class);

    /**
     * The same dataset id fills both placeholders. Users who hold an 'Everything' filter on that
     * dataset are left out entirely. Roles ending in '.self' and disabled persons are skipped.
     * Grouping gives one row per user and filter pair, and rows come ordered by username, so one
     * user's filters arrive together.
     */
    protected static final String QUERY_FOR_USER_AND_FILTER = "select op.username, osf.filter_id from ref_perm_role rpr, obj_role objr,obj_security_filter osf , "
            + "ref_role_user rru, obj_person op where rpr.role_id=objr.role_id and objr.fname not like '%.self' and rru.user_id = op.person_id and op.disabled = 0 "
            + "and rru.role_id = objr.role_id and  osf.ACOBJ_id = rpr.object_id and osf.SECURITY_FILTER_NAME != 'Everything' and osf.dataset_id =? and "
            + "rru.user_id not in (select user_id  from  obj_security_filter,ref_perm_role,ref_role_user where obj_security_filter.SECURITY_FILTER_NAME = "
            + "'Everything' and obj_security_filter.acobj_id =ref_perm_role.object_id  and ref_perm_role.role_id =ref_role_user.role_id and obj_security_filter.dataset_id = ?) "
            + "group by rru.user_id, osf.filter_id order by op.username";

    /**
     * Returns the dimension name, node id and hierarchy level of each member of one filter. The
     * level later selects the column of the flattened table.
     */
    protected static final String QUERY_FOR_FILTER_MEMBERS = "select dm.name, ofm.fnode,ofm.fnode_level from obj_filter_member ofm, dimension_meta dm  "
            + "where ofm.dim_id= dm.dimension_meta_id and ofm.parent_filter_id=?";

    /**
     * Method defined to facilitate closing of Statement
     * 
     * @param Statement stmt
     */
    protected void closeStatement(Statement stmt) {
        // Close errors are logged and swallowed, so cleanup in a finally block never replaces the
        // exception that got there first.
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException exc) {
            LOGGER.error("Exception occured in closeStatement() Method of <AbstractCognosExportUtility> ", exc);
        }
    }

    /**
     * Method defined to facilitate closing of ResultSet
     * 
     * @param ResultSet
     *            resultSet
     */
    protected void closeResultSet(ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException exc) {
            LOGGER.error("Exception occured in closeResultSet() Method of <AbstractCognosExportUtility> ", exc);
        }
    }

    /**
     * Method defined to facilitate closing of PreparedStatement
     * 
     * @param PreparedStatement
     *            pstmt
     */
    protected void closePreparedStatement(PreparedStatement pstmt) {
        try {
            if (pstmt != null) {
                pstmt.close();
            }
        } catch (SQLException exc) {
            LOGGER.error("Exception occured in closePreparedStatement() Method of <AbstractCognosExportUtility> ",
                    exc);
        }
    }

    /**
     * Checks whether the string passed to the method is null or of zero length
     * 
     * @param str
     * @return boolean value
     */
    protected static boolean isEmpty(String str) {
        // A string of only whitespace counts as non-empty.
        return str == null || str.length() == 0;
    }
}
