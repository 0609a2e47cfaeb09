package com.melnenix.service.olap.exception;

import com.dorsavik.expensemap.framework.exception.EmBusinessException;

/**
 * Checked business exception for OLAP failures, carrying an I18N message key that is resolved to
 * text by the superclass; the keys below are the values callers pass in.
 */
public class OlapException extends EmBusinessException {
	
	/** 
	 * Serial Version UID 
	 */
	private static final long serialVersionUID = 5867653637153673300L;

	/** 
	 * Il8N key used to inform about router time-out.
	 */
	public static final String OLAP_ROUTER_TIMEOUT =
			"errkey.olap.router.timeout"; 

	/**
	 * Il8N key to indicate the missing/error in Lmyra config.
	 */
	public static final String OLAP_LMYRA_CONFIG_MISSING = "errkey.lmyra.config.missing";

	/**
	 * Il8N key to indicate configuration parsing error
	 */
	public static final String OLAP_LMYRA_CONFIG_PARSING_ERROR = "errkey.lmyra.config.parse.error";

	/**
	 * Il8N key to indicate missing resultset
	 */
	public static final String OLAP_LMYRA_EMPTY_RESULTSET = "errkey.lmyra.empty.resultset";

	/**
	 * Il8N key to indicate Query Terminated
	 */
	public static final String OLAP_LMYRA_QUERY_TERMINATED = "errkey.lmyra.query.terminated";
	
	/**
	 * Il8N key to indicate DB is not responding
	 */
	public static final String OLAP_LMYRA_DB_UNAVAILABLE = "errkey.lmyra.db.unavailable";
	
	/**
	 * Il8N key used to indicate cube performance error.
	 */
	public static final String OLAP_LMYRA_CUBE_PERFORMANCE = "errkey.lmyra.cube.performance";
	
	/**
	 * Il8N key to indicate missing index maintenance script.
	 */
	public static final String OLAP_LMYRA_INDEX_SCRIPT_MISSING = "errkey.lmyra.index.script.missing";
	
	/**
	 * Il8N key to indicate execution error of index maintenance script.
	 */
	public static final String OLAP_LMYRA_INDEX_SCRIPT_EXECUTION_ERROR = "errkey.lmyra.index.script.execution.error";

	/**
	 * Il8N key to indicate rollup execution threshold check failure error.
	 */
	public static final String OLAP_LMYRA_ROLLUP_TEST_EXECUTION_THRESHOLD_ERROR = "errkey.lmyra.rollup.test.execution.threshold.error";

	/**
	 * Constructor.
	 * @param il8nMessageKey Il8N key for the exception message.
	 * @param err Throwable object responsible for the exception to be thrown.
	 */
	public OlapException(final String il8nMessageKey, final Throwable err){
		
		// Use this form when the message for the key takes no parameters.
		super(il8nMessageKey, err);

	}

	/**
	 * Constructor.
	 * @param il8nMessageKey Il8N key for the exception message.
	 * @param parameters Parameter which is used as message parameter forming
	 * final exception message.
	 * @param err Throwable object responsible for the exception to be thrown.
	 */
	public OlapException(
			final String il8nMessageKey,
			final String parameters,
			final Throwable err){
		
		// The parameters string fills the placeholders of the message looked up by the key; the
		// cause is kept for the stack trace.
		super(il8nMessageKey, parameters, err);
		
	}
}
