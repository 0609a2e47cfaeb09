/*
 * Creates, drops and checks SQL Server databases by filling a name into fixed SQL templates and
 * running them through a JdbcTemplate over the data source given at construction. Each method
 * formats the name with SqlUtils first, puts it in place of every question mark in the template,
 * and wraps any DataAccessException in a RuntimeException that names the database.
 */
package com.melnenix.spendmanager.components.cube.database.cubebuilder;

import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The DatabasePlatform for the MS SQL
 * 
 */
public class MsSqlDatabasePlatform implements DatabasePlatform {

  private static final Logger logger = Logger.getLogger(MsSqlDatabasePlatform.class);

  /**
   * The name is quoted as an identifier, and the new database gets a case-sensitive,
   * accent-sensitive collation, so comparisons inside it distinguish upper and lower case.
   */
  private static final String MSSQL_CREATEDB_TEMPLATE = "create database \"?\" collate SQL_Latin1_General_CP437_CS_AS";

  // kills the connections to the database before dropping it, since open connections prevent dropping
  private static final String MSSQL_DROPDB_TEMPLATE = "IF EXISTS (SELECT * FROM   master..sysdatabases WHERE  name = N'?') BEGIN " 
		  + "DECLARE @spids TABLE (spid int) " 
		  + "INSERT INTO @spids SELECT spid\tFROM master..sysprocesses \tWHERE dbid = db_id('?')\tIF @@ROWCOUNT > 0\tBEGIN\t\tDECLARE @spid INT, @sql NVARCHAR(4000)\t\tSET @spid = -1\t\tWHILE(1=1)\t\tBEGIN\t\t\tSELECT TOP 1 @spid =  spid\t\t\tFROM @spids\t\t\tWHERE spid > @spid\t\t\tORDER BY spid\t\t\tIF @@ROWCOUNT = 0 BREAK\t\t\tSET @sql = 'KILL ' + CAST(@spid AS NVARCHAR(20))\t\t\tEXEC(@sql)\t\tEND\tEND\t"
  + "drop database \"?\" END";
  /**
   * Queries the same catalog that the drop template tests, so a database reported here is one the
   * drop will act on; the name is placed inside an N'...' literal.
   */
  private static final String MSSQL_EXISTSDB_TEMPLATE = "SELECT 1 FROM   master..sysdatabases WHERE  name = N'?'";

  private DataSource dataSource;

  public MsSqlDatabasePlatform(DataSource defaultDbDataSource) {
    dataSource = defaultDbDataSource;
  }

  /**
   * {@inheritDoc}
   * 
   * @param dbName
   * @return TRUE when database exists, otherwise FALSE
   */
  @Override
  public boolean databaseExists(String dbName) {
    boolean dbExists = false;
    try {
      DataSource ds = getDataSource();
      JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);

      String existsDBQuery = prepareSql(MSSQL_EXISTSDB_TEMPLATE, SqlUtils.formatDatabaseNameForSQL(dbName));
      // Any returned row means the database exists; an empty list leaves dbExists false.
      List results = jdbcTemplate.queryForList(existsDBQuery);

      if (results.size() > 0) {
        dbExists = true;
        logger.info("Database with name '" + dbName + "' exists");
      }

    } catch (DataAccessException e) {
      throw new RuntimeException("Failed to check existence of database: " + dbName, e);
    }

    return dbExists;
  }

  /**
   * {@inheritDoc}
   * 
   * @param dbName
   */
  @Override
  public void dropDatabase(String dbName) {

    logger.info("Removing database: " + dbName);

    try {
      DataSource ds = getDataSource();
      JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);

      // The drop template holds three placeholders, all filled with the same formatted name, and
      // because it starts with IF EXISTS, dropping a database that is absent runs without error.
      String dropDBQuery = prepareSql(MSSQL_DROPDB_TEMPLATE, SqlUtils.formatDatabaseNameForSQL(dbName));
      jdbcTemplate.execute(dropDBQuery);
    } catch (DataAccessException e) {
      logger.error("Failed to dro database: " + dbName, e);
      throw new RuntimeException("Failed to drop database: " + dbName, e);
    }

  }

  /**
   * {@inheritDoc}
   * 
   * @param dbName
   */
  @Override
  public void createDatabase(String dbName) {

    logger.info("Creating database: " + dbName);

    try {
      DataSource ds = getDataSource();
      JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);

      String createDBQuery = prepareSql(MSSQL_CREATEDB_TEMPLATE, SqlUtils.formatDatabaseNameForSQL(dbName));
      jdbcTemplate.execute(createDBQuery);
    } catch (DataAccessException e) {
      throw new RuntimeException("Failed to create database: " + dbName, e);
    }

  }

  private String prepareSql(String sqlTemplate, String value) {
    // replaceAll takes a regex, so the question mark is escaped; every occurrence is replaced,
    // e.g. a formatted name of sales turns the exists template into SELECT 1 FROM
    // master..sysdatabases WHERE name = N'sales'.
    return sqlTemplate.replaceAll("\\?", value);
  }

  private DataSource getDataSource() {
    return dataSource;
  }
}
