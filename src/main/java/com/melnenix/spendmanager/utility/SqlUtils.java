package com.melnenix.spendmanager.utility;

import java.util.Calendar;

/**
 * Helpers for names and values that go into SQL.
 */
public class SqlUtils {

	/**
	 * Makes an entity name (cube, dimension, column) usable as a table or column name: blanks and
	 * '-' become '_'. Null stays null.
	 */
	public static String formatEntityForSQL(String entityName) {
		if (entityName == null) {
			return null;
		}
		// E.g. "Spend Cube-2009" becomes "Spend_Cube_2009"; every other character passes through
		// unchanged.
		return entityName.replace(' ', '_').replace('-', '_');
	}

	/**
	 * A database name follows the rules of {@link #formatEntityForSQL(String)}.
	 */
	public static String formatDatabaseNameForSQL(String databaseName) {
		return formatEntityForSQL(databaseName);
	}

	/**
	 * @return the time from start to end, in seconds.
	 */
	public static double calculateDifferenceInTime(Calendar start, Calendar end) {
		// E.g. two times 1500 ms apart give 1.5. An end before the start gives a negative value.
		return (end.getTimeInMillis() - start.getTimeInMillis()) / 1000.0;
	}
}
