package com.dorsavik.report.model;

import com.dorsavik.acl.model.ACManagerSession;

/**
 * ACL metadata of the report model classes.
 */
public class ReportACLUtil {

	/**
	 * Registers the permission names of static reports with the access-control manager, keyed by
	 * the fully qualified interface name that StaticReportImpl gives as its security class name.
	 * 
	 * @exception Exception
	 *                Any exception while creating or persisting the ACL meta data.
	 */
	public static void ensureACLMeta() throws Exception {
		// The ACL session comes from the acl package's ModelUtil, not the report package class of
		// the same name.
		ACManagerSession acManagerSession = com.dorsavik.acl.model.ModelUtil.getACManagerSession();

		// StaticReport
		acManagerSession.ensureACLMeta(StaticReport.class.getName(), StaticReport.ALL_PERMS);
	}
}
