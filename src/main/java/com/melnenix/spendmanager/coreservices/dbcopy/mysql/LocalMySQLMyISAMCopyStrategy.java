/*
 * Copies a MySQL database within the same server by copying its MyISAM table files from one
 * directory under the server's data directory to another. For each destination it opens a
 * connection with the source's credentials and locks and flushes the MyISAM tables, so their files
 * are complete on disk. It then copies the directory with Commons IO and unlocks.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.mysql;

import com.melnenix.spendmanager.coreservices.dbcopy.DatabaseCopyStrategy;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseSpecification;
import com.melnenix.spendmanager.framework.database.MySQLServerUtilities;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Supports the cloning of MyISAM tables.
 */
public class LocalMySQLMyISAMCopyStrategy implements DatabaseCopyStrategy {
	
	public LocalMySQLMyISAMCopyStrategy() {
	}
	
  public void copy(DatabaseSpecification source, DatabaseSpecification[] destinations) {
    for (DatabaseSpecification dest : destinations) {
      copy(source, dest);
    }
  }
  
  /**
   * Resolves to datadir plus the database name; for datadir /var/lib/mysql/ and database sales
   * this gives /var/lib/mysql/sales.
   */
  private File toFile(Connection conn, DatabaseSpecification dbLocation) {
    String dataDir = MySQLServerUtilities.getMySQLServerVariable(conn, "datadir");
    return new File(dataDir, dbLocation.getDatabaseName());
  }

  private void copy(DatabaseSpecification source, DatabaseSpecification destination) {
    Connection conn = null;
    try {
      conn = MySQLServerUtilities.getConnection(source.getHost(), source.getPort(), source.getDatabaseName(), source.getUsername(), source.getPassword(), source.isPasswordEncrypted());
      
      File srcDir = toFile(conn, source);
      // Both paths come from the source server's datadir, so the destination database must live on
      // that same MySQL server.
      File destDir = toFile(conn, destination);
      
      //get all MyISAM tables of the database
      List<String> allTables = MySQLServerUtilities.getMyISAMDatabaseTables(conn);
      
      //lock tables and flush to disk
      MySQLServerUtilities.lockTables(conn, allTables);
      // Flushing under the lock writes cached changes into the table files, so the file copy sees
      // a consistent snapshot.
      MySQLServerUtilities.flushTables(conn, allTables);
      
      //now copy the table files directly on the file system
      doCopy(srcDir, destDir);
      
      //unlock tables
      MySQLServerUtilities.unlockTables(conn);
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
        // ignore failures on close
        }
      }
    }
  }
  
  private void doCopy(File srcDir, File destDir) {
  	try {
		  FileUtils.copyDirectory(srcDir, destDir);
    } catch (IOException e) {
    	// A copy failure partway through can leave destDir partly filled before this exception is
    	// thrown.
    	throw new RuntimeException("Failed to copy data: ", e);
    }
  }
}
