/*
 * Deprecated command-line entry point in which main builds one instance and passes the program
 * arguments to execute.
 */
package com.dorsavik.acl.util;

import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.framework.util.ErrorCollector;

@Deprecated
public class ACPersistCLI {

	private static ClassLogger logger = ClassLogger.getInstance(ACPersistCLI.class);
	private static ErrorCollector collector = new ErrorCollector();

	public void execute(String[] args) {
	}

	public static void main(String[] args)
	{
		ACPersistCLI cli = new ACPersistCLI();
		cli.execute(args);
	}

}
