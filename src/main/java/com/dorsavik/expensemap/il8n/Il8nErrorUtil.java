/*
 * Turns error keys and exceptions into localized text drawn from the shared Expensemap message
 * bundle, and holds the key strings used for those lookups. Each public getLocalizedMessage loads
 * the bundle for the locale through EmLocalizationManager, reads a key through
 * EmResourceBundle.getValue, and returns null rather than throwing when the key is absent. The
 * Throwable and plain-key variants go through the private getBundle, which turns a failed bundle
 * load into a logged error and a null result. The variant taking a bundle name calls
 * EmLocalizationManager directly and can also fill message arguments. Apart from the logger, no
 * state is kept between calls.
 */
package com.dorsavik.expensemap.il8n;

import com.dorsavik.expensemap.framework.exception.BaseEmException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Internationalization APIs for localizing error keys into error messages
 * 
 */
public class Il8nErrorUtil {
	
	/**
	 * Records bundle-load failures from getBundle and argument-formatting failures in the
	 * bundle-name variant; missing keys are caught silently and not logged here.
	 */
	private static final ClassLogger logger = ClassLogger.getInstance(Il8nErrorUtil.class);

	/**
	 * Retrieves a localized message for the specified error.
	 * @param error                 The error; a BaseEmException is looked up by its il8n key, any other by its class name.
	 * @param locale                The target locale for looking up error message.
	 * @return The localized message, or null if not found.
	 */
	public static String getLocalizedMessage(Throwable error, Locale locale) {
		// Stays null when the bundle cannot be loaded or the key is absent, so callers must handle
		// a null result and supply their own fallback text.
		String message = null;
		EmResourceBundle bundle = getBundle(locale);
		if (bundle != null) {
			// Reached only after a bundle is found, so a null error throws NullPointerException
			// here only when the bundle loaded.
			Class c = error.getClass();
			// A BaseEmException is looked up only by its own il8n key and its class name is not
			// tried, so an absent il8n key gives null.
			if (error instanceof BaseEmException) {
				try {
					message = bundle.getValue(((BaseEmException)error).getIl8nKey());
				} catch (MissingResourceException e) {
					// ignore
				}
			} else {
				try {
					// For any other Throwable the fully qualified class name is the key, for
					// example java.sql.SQLException, and only that exact class name is looked up.
					message = bundle.getValue(c.getName());
				} catch (MissingResourceException e) {
					c = c.getSuperclass();
				}
			}
		}
		return message;
	}

	/**
	 * Looks up a bare key in the shared bundle; a null locale becomes Locale.US inside
	 * EmLocalizationManager. A missing bundle or key gives null, but an IllegalArgumentException
	 * from a malformed stored pattern is not caught and reaches the caller.
	 */
	public static String getLocalizedMessage(String il8nErrorMessageKey, Locale locale) {
		String message = null;
		EmResourceBundle bundle = getBundle(locale);
		if (bundle != null)
		{
			try
			{
				// No arguments are supplied, so any {0} placeholder comes back unfilled and
				// doubled apostrophes are reduced to one.
				message = bundle.getValue(il8nErrorMessageKey);
			}
			catch (MissingResourceException e)
			{
				// ignore
			}
		}
		return message;
	}

	/**
	 * 
	 * Gets the message for the key from the given bundle, formatted with the given arguments.
	 * @param resourceBundleName bundle base name; the default bundle is used if null or empty
	 * @param il8nErrorMessageKey message key
	 * @param locale target locale
	 * @param args message arguments
	 * @return the formatted message, or null if not found
	 */
	public static String getLocalizedMessage(String resourceBundleName,String il8nErrorMessageKey, Locale locale,Object[] args) {
		// Stays null on a missing key, which also skips the argument pass below, so the method
		// then returns null.
		String message = null;
		String paramMessage = null;
		// Null or empty names fall back to the shared bundle; every named bundle constant in
		// EmLocalizationManager resolves to that same name anyway.
		if (resourceBundleName == null || resourceBundleName.length() == 0) {
			resourceBundleName = EmLocalizationManager.EXPENSEMAP_MESSAGE_BUNDLE;
		}
		// Unlike the private getBundle, a MissingResourceException from loading the bundle is not
		// caught here and reaches the caller.
		EmResourceBundle bundle = EmLocalizationManager.getBundle(resourceBundleName, locale);
		if (bundle != null)
		{
			try
			{				
				 // This text has gone through MessageFormat once with no arguments; with arguments
				 // the stored text is formatted once with them below.
				 message = bundle.getValue(il8nErrorMessageKey);				 
			}
			catch (MissingResourceException e)
			{
				// ignore
			}
			// Starts as the argument-free text, so that text is what comes back when there are no
			// arguments or the arguments cannot be applied.
			paramMessage = message;
			try{
				// Only a non-empty message with at least one argument gets the second pass, which
				// reads the key again and formats it with args. For example, stored text "Cube {0}
				// is not loaded" with args {"Sales"} first yields the text unchanged, then "Cube
				// Sales is not loaded".
				if(message != null && message.length() > 0 && args != null && args.length > 0){
					paramMessage = bundle.getValue(il8nErrorMessageKey, args);
				}
			}catch (IllegalArgumentException ex) {
				// An argument of the wrong type for its format element, such as a String for
				// {0,number}, raises IllegalArgumentException. It is logged here, and the
				// argument-free text from the first pass is returned.
				logger.error("getLocalizedMessage", ex.getMessage(), ex);
			}
		}
		return paramMessage;
	}
	
	
	/**
	 * Loads the shared message bundle for the locale. A MissingResourceException, which the
	 * manager raises when even its locale-free fallback bundle is absent, becomes a logged error
	 * and a null result, and the public methods then return null.
	 */
	private static EmResourceBundle getBundle(
			Locale locale){
		final String METHOD_NAME = "getBundle";
		EmResourceBundle bundle = null;
		try {
			bundle = EmLocalizationManager.getBundle(
					EmLocalizationManager.EXPENSEMAP_MESSAGE_BUNDLE, locale);
		} catch (MissingResourceException ignore){
			// The locale is logged as the text null when the caller passed none, since this local
			// value is not replaced by the manager's default.
			logger.error(METHOD_NAME,
					"Error retrieving Error resource bundle for locale " + (null == locale?"null":locale.toString()), 
					ignore);
		}
		return bundle;
	}
	
	/**
	 * Message keys for getLocalizedMessage(String, Locale) and the bundle-name variant. Each is
	 * matched exactly, including case and spelling, against the shared bundle's keys, and an
	 * absent key yields null.
	 */
	public static final String Il8nErrKey_UNKNOWN_ERROR                                  = "error.com.melnenix.viewer.unknownError";
	public static final String Il8nErrKey_TXN_QUERY_TIMEOUT_ERROR						 = "transaction.report.timeout.error";
	public static final String Il8nErrKey_SECURITY_NO_ACCESS							 = "security.noaccess";
	public static final String Il8nErrKey_SESSION_TIMEOUT							 	 = "errKey.session.timeout";
	public static final String Il8nErrKey_UNKNOWN_SYSTEM                                 = "errkey.unknown.10001";  
	public static final String Il8nErrKey_XML_PARSE                                      = "errkey.xmlparseexception.10001";
	public static final String Il8nErrKey_XML_CREATION									 = "errkey.xmlcreationexception.10001";
	public static final String Il8nErrKey_CUBE_CREATEUPDATE                              = "errkey.cubecreateupdate.10001";
	public static final String Il8nErrKey_NO_NODES_TO_DISPLAY							 = "errkey.displaybookmark.10001";
	public static final String Il8nErrKey_PROPERTIES_LOAD_ERROR                          = "errkey.propertiesloaderror.10002";
	public static final String Il8nErrKey_ENCODING_FAILED_ERROR                          = "errkey.encodingexception.10001";
	public static final String Il8nErrKey_INVALID_SECURITY_FILTERS                       = "errkey.invalid.security.filters";
	public static final String Il8nErrKey_SEARCH_REMOTE_EXCEPTION                        = "errkey.remoteexception.search.10001"; 
	public static final String Il8nErrKey_FEEDBACKUPLOAD_REMOTE_EXCEPTION                = "errkey.remoteexception.feedbackupload.10001";
	public static final String Il8nErrKey_FEEDBACK_SQL_EXCEPTION                         = "errkey.sqlexception.feedbackupload.10002";
	public static final String Il8nErrKey_LEGACYCUBEUPGRADE_SQL_EXCEPTION                = "errkey.sqlexception.legacycubeupgrade.10002";
	public static final String Il8nErrKey_CREATE_FEEDBACK_INFO_TABLE_SQL_EXCEPTION       = "errkey.sqlexception.creatingfeedbackinfo.10002";	
	public static final String Il8nErrKey_CREATE_FEASIBLE_RULE_TYPES_TABLE_SQL_EXCEPTION = "errkey.sqlexception.creatingfeasibleruletypes.10002";	
	public static final String Il8nErrKey_INSERT_IN_ATTRIBUTES_TABLE_SQL_EXCEPTION       = "errkey.sqlexception.insertinginattributes.10002";	
	public static final String Il8nErrKey_INVALID_FEEDBACKID                             = "errkey.invalid.feedbackid.10003";
	public static final String Il8nErrKey_FEEDBACK_REMOTE_EXCEPTION                      = "errkey.remoteexception.feedbackupdate.10001";
	public static final String Il8nErrKey_CUBEID_INTEGRITY_FAILURE                       = "errkey.cubeidintegrityfailure.10001";
	public static final String Il8nErrKey_INVALID_CUBEID                                 = "errkey.cubeidnull.10001";
	public static final String Il8nErrKey_CUBE_ALREADY_LOADED                            = "errkey.cubealreadyloaded.10001";
	public static final String Il8nErrKey_SA_SERVER_NOT_CONFIGURED                       = "errkey.saserverconfiguration.10001"; 
	public static final String Il8nErrKey_USER_REMOTE_EXCEPTION                          = "errkey.remoteexception.user.10001";
	public static final String Il8nErrKey_UPDATEDB_SQL_EXCEPTION                         = "errkey.sqlexception.updatedb.10002";
	public static final String Il8nErrKey_SQL_EXCEPTION                                  = "errkey.sqlexception.10001";	
	public static final String Il8nErrKey_NOEDIT_PERMISSION_EXCEPTION                    = "errkey.donot.have.permission.to.edit.user.10001";
	public static final String Il8nErrKey_NODELETE_PERMISSION_EXCEPTION                  = "errkey.donot.have.permission.to.delete.user.10001";
	public static final String Il8nErrKey_VIEWERADMIN_REMOTE_EXCEPTION                   = "errkey.remoteexception.vieweradmin.10001";
	public static final String Il8nErrKey_BREADCRUMB_FORMAT_EXCEPTION                    = "errkey.breadcrumb.format.exception.10001";
	public static final String Il8nErrKey_MEASURE_NAME_EXCEPTION                         = "errkey.measure.exception.10001";
	/**
	 * Differs from the measure-name key only in its final number, so the two read separate bundle
	 * entries.
	 */
	public static final String Il8nErrKey_MEASURE_DISPLAYNAME_EXCEPTION                   = "errkey.measure.exception.10002";
	public static final String Il8nErrKey_MEASURE_CREATE_EXCEPTION                       = "errkey.measure.create.exception.10001";
	public static final String Il8nErrKey_MEASURE_EDIT_EXCEPTION                         = "errkey.measure.edit.exception.10001";
	public static final String Il8nErrKey_MEASURE_DELETE                                 = "errkey.measure.delete.exception.10001";
	public static final String Il8nErrKey_MEASURE_NONCALCULATED_DELETE                   = "errkey.measure.delete.exception.10002";
	public static final String Il8nErrKey_EXPORT_FORMAT_EXCEPTION                        = "errkey.export.exception.10001";
	public static final String Il8nErrKey_REMOTE_TRANSACTION_EXCEPTION                   = "errkey.remote.transaction.page.exception.10001"; 
	public static final String Il8nErrKey_TRANSACTION_EXCEPTION                          = "errkey.transaction.page.exception.10001";
	public static final String Il8nErrKey_FORMULA_PARSING_ERROR                          = "errkey.formula.parsing.error.10001";                     
	public static final String Il8nErrKey_NO_SECURITY_FILTER_TO_USER_EXCEPTION           = "errkey.security.filter.exception.10001";
	public static final String Il8nErrKey_NO_SECURITY_FILTER_FOR_DATASET                 = "errkey.security.filter.for.dataset.exception.10001";
	public static final String Il8nErrKey_CUBE_SUMMARY_DEFAULT_EX                        = "errkey.cubesummarycreateupdate.10001";
	/**
	 * These three constants hold the same key, so chart remote, SQL and general failures all show
	 * one message.
	 */
	public static final String Il8nErrKey_CHART_REMOTE_EXCEPTION                         = "errkey.chart.exception.10001";
	public static final String Il8nErrKey_CHART_SQL_EXCEPTION                            = "errkey.chart.exception.10001";
	public static final String Il8nErrKey_CHART_EXCEPTION                                = "errkey.chart.exception.10001";
	public static final String Il8nErrKey_TOPREPORT_REMOTE_EXCEPTION                     = "errkey.topreport.remoteexception.10001";
	/**
	 * Both viewer cube constants share one key; likewise each dataset pair and each cube-select
	 * pair below resolves to a single shared message.
	 */
	public static final String Il8nErrKey_VIEWER_CUBE_EXCEPTION                          = "errkey.viewer.cube.exception.10001";
	public static final String Il8nErrKey_VIEWER_CUBE_REMOTE_EXCEPTION                   = "errkey.viewer.cube.exception.10001";
	public static final String Il8nErrKey_DATASET_EXCEPTION                              = "errkey.dataset.exception.10001";
	public static final String Il8nErrKey_DATASET_REMOTE_EXCEPTION                       = "errkey.dataset.exception.10001";
	public static final String Il8nErrKey_CUBESELECT_EXCEPTION                           = "errkey.cubeselect.exception.10001";
	public static final String Il8nErrKey_CUBESELECT_REMOTE_EXCEPTION                    = "errkey.cubeselect.exception.10001";
	public static final String Il8nErrKey_CUBE_NOT_LOADED                                = "errkey.cube.not.loaded.10001";
	/**
	 * Separate keys for an empty result in general, in a bookmark and in a tabulation, each read
	 * as its own bundle entry.
	 */
	public static final String OLAP_LMYRA_EMPTY_RESULTSET                                = "errkey.lmyra.empty.resultset";
	public static final String OLAP_LMYRA_EMPTY_RESULTSET_BOOKMARK                       = "errkey.lmyra.empty.resultset.bookmark";
	public static final String OLAP_LMYRA_EMPTY_RESULTSET_TABULATION                     = "errkey.lmyra.empty.resultset.tabulation";
	/**
	 * Keys for a problem report's acknowledgement and its error text, looked up the same way as
	 * the error keys.
	 */
	public static final String SA_PROBLEM_REPORT_ACKNOWLEDGEMENT                         = "sa.problem.report.acknowledgement"; 
	public static final String SA_PROBLEM_REPORT_ERROR                                   = "sa.problem.report.error"; 
	/**
	 * This key begins with errorkey rather than errkey, and the bundle entry must be spelled
	 * exactly that way for the lookup to return text.
	 */
	public static final String Il8nErrKey_TRANSACTION_FIELD_TO_DISPLAY_CANNOT_BE_MORE_THAN_DEFINED_DIMENSIONS    = "errorkey.field.to.display.cannot.be.selected.from.more.than.maxdims.distinct.dimensions";
	public static final String Il8nErrKey_ERROR_CROSSTAB_DISPLAY                         = "errkey.crosstab.disaply.10001";
	public static final String Il8nErrKey_ERROR_MAP_VSM_MASTERID_TO_CUBE                 = "errkey.map.vsm.masterid.to.cube";
	public static final String Il8nErrKey_ERRORS_ADMIN_SMTP_SERVER                       = "errors.admin.smtp.server";
}
