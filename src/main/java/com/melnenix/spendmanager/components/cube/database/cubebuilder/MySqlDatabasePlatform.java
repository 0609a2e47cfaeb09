/*
 * Runs create, drop and existence statements for MySQL through a JdbcTemplate over the data source
 * passed in, building each statement by putting the SqlUtils-formatted name into a template. Data
 * access failures come back as RuntimeExceptions that name the database.
 */
package com.melnenix.spendmanager.components.cube.database.cubebuilder;

import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * MySqlDatabasePlatform
 * 
 */
public class MySqlDatabasePlatform implements DatabasePlatform {

  private static final Logger logger = Logger.getLogger(MySqlDatabasePlatform.class);

  /**
   * The name goes in unquoted and the new database gets the UTF8 character set; the drop template
   * below has no existence guard, so dropping a missing database fails and surfaces as the
   * RuntimeException thrown by dropDatabase.
   */
  private static final String MYSQL_CREATEDB_TEMPLATE = "create database ? CHARACTER SET = UTF8";
  private static final String MYSQL_DROPDB_TEMPLATE = "drop database ? ";
  /**
   * Here the name sits inside single quotes and is compared against schema_name in
   * information_schema.
   */
  private static final String MYSQL_EXISTSDB_TEMPLATE = "select * FROM information_schema.schemata where schema_name='?'";

  private DataSource dataSource;

  public MySqlDatabasePlatform(DataSource defaultDbDataSource) {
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

      String existsDBQuery = prepareSql(MYSQL_EXISTSDB_TEMPLATE, SqlUtils.formatDatabaseNameForSQL(dbName));
      List results = jdbcTemplate.queryForList(existsDBQuery);

      // One or more rows mean the schema exists; otherwise the method returns false without
      // logging.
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

      String dropDBQuery = prepareSql(MYSQL_DROPDB_TEMPLATE, SqlUtils.formatDatabaseNameForSQL(dbName));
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

      String createDBQuery = prepareSql(MYSQL_CREATEDB_TEMPLATE, SqlUtils.formatDatabaseNameForSQL(dbName));
      jdbcTemplate.execute(createDBQuery);
    } catch (DataAccessException e) {
      throw new RuntimeException("Failed to create database: " + dbName, e);
    }

  }

  private String prepareSql(String sqlTemplate, String value) {
    // Every question mark is replaced; with a formatted name of sales, the create template becomes
    // create database sales CHARACTER SET = UTF8.
    return sqlTemplate.replaceAll("\\?", value);
  }

  private DataSource getDataSource() {
    return dataSource;
  }

}
