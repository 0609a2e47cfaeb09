/*
 * Holds the two control-database SQL texts used by the security export, plus null-tolerant close
 * helpers that its subclass calls from finally blocks. The first query lists, per user, the
 * security filters that limit them on a dataset. The second lists the dimension nodes a filter is
 * built from.
 */
package com.melnenix.cognos.security;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class AbstractCognosQryExport {
	
	private static final Logger LOGGER = Logger
	.getLogger(AbstractCognosQryExport.class);


	/**
	 * Both placeholders take the same dataset id. Rows pair an enabled user's name with a filter
	 * id on a filter not named Everything, reached through a role whose fname does not end in
	 * .self. Users holding any role with an Everything filter on that dataset are left out
	 * entirely. Rows are ordered by username, so one user's rows arrive together.
	 */
	protected final static String QUERY_FOR_USER_AND_FILTER = "select op.username, osf.filter_id from ref_perm_role rpr, obj_role objr,"
			+ "obj_security_filter osf , ref_role_user rru, obj_person op where rpr.role_id=objr.role_id and objr.fname not like '%.self' and "
			+ "rru.user_id = op.person_id and op.disabled = 0 and rru.role_id = objr.role_id and  osf.ACOBJ_id = rpr.object_id and osf.SECURITY_FILTER_NAME != 'Everything' "
			+ "and osf.dataset_id =? and rru.user_id not in (select user_id  from  obj_security_filter,ref_perm_role,ref_role_user where "
			+ "obj_security_filter.SECURITY_FILTER_NAME = 'Everything' and obj_security_filter.acobj_id =ref_perm_role.object_id  and "
			+ "ref_perm_role.role_id =ref_role_user.role_id and obj_security_filter.dataset_id = ?) group by rru.user_id, osf.filter_id order by op.username";
	
	/**
	 * Returns the dimension display name, the node id and the hierarchy level of each member of
	 * the filter whose id is bound to the placeholder.
	 */
	protected final static String QUERY_FOR_FILTER_MEMBERS = "select dm.display_name, ofm.fnode,ofm.fnode_level from obj_filter_member "
			+ "ofm, dimension_meta dm  where ofm.dim_id= dm.dimension_meta_id and ofm.parent_filter_id=?";
	

	
	/**
	 * Closes the statement
	 *
	 * @param statement
	 */
	protected void closeStatement(Statement statement){
		// Null is accepted and ignored, and a failing close is only logged, as in the two helpers
		// below, so a close in a finally block never hides an exception already propagating.
		try{
			if(statement != null){
				statement.close();
			}
		}catch(SQLException exc){
			LOGGER.error("Exception occured in closeStatement() Method of <AbstractCognosExportUtility> ", exc);
		}
	}
	
	/**
	 * Closes the resultset
	 *
	 * @param resultSet
	 */
	protected void closeResultSet(ResultSet resultSet){
		try{
			if(resultSet != null){
				resultSet.close();
			}
		}catch(SQLException exc){
			LOGGER.error("Exception occured in closeResultSet() Method of <AbstractCognosExportUtility> ", exc);
		}
	}
	
	/**
	 * Closes the prepared statement
	 *
	 * @param pstmt
	 */
	protected void closePreparedStatement(PreparedStatement pstmt){
		try{
			if(pstmt != null){
				pstmt.close();
			}
		}catch(SQLException exc){
			LOGGER.error("Exception occured in closePreparedStatement() Method of <AbstractCognosExportUtility> ", exc);
		}
	}
	
	 /**
     * returns true if string is empty 
     * @param str
     * @return boolean
     */
    protected static boolean isEmpty(String str) {
        // Only null and zero length count; a string of spaces is not empty.
        return (str == null || str.length() == 0);
    }

}
