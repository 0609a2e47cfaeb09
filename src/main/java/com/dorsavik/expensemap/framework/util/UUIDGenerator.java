package com.dorsavik.expensemap.framework.util;

import java.rmi.server.UID;

/** <br><em><b>Summary : </b></em> Unique identifier generator.
 */
public class UUIDGenerator {

	/**
	 * <br><em><b>Summary : </b></em> Returns a new identifier based on <code>java.rmi.server.UID</code>.
	 * 
	 * @return String   String object having an UUID value.
	 */
	public static String next () {

		// Uniqueness comes from java.rmi.server.UID, which is unique only on the host that created
		// it.
		return new UID().toString();
	}
}
