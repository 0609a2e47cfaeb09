/*
 * Holds one SQL statement, which lists the database server's running processes.
 */
package com.melnenix.zport.common.util;

public interface ZPortDBConstants {
  final String SQL_GET_PROCESS_LIST = "SHOW FULL PROCESSLIST";

}
