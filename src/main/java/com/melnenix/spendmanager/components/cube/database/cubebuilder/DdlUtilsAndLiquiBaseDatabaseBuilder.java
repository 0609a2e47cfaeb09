package com.melnenix.spendmanager.components.cube.database.cubebuilder;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.database.CubeDbBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.IntegratedFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.RelationFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.services.DimensionSystemNodeValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import liquibase.change.Change;
import liquibase.change.core.CreateTableChange;
import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.parser.ChangeLogParserFactory;
import liquibase.resource.FileSystemResourceAccessor;
import liquibase.resource.ResourceAccessor;

import org.apache.ddlutils.Platform;
import org.apache.ddlutils.PlatformFactory;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.platform.CreationParameters;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Builds a cube database: creates and drops the database on the cube server, runs the Liquibase
 * change log of the cube's system tables, brings the fact and dimension tables of the cube metadata
 * in line with DdlUtils (removing the tables that nothing claims any more), makes the fact's view and
 * writes the system nodes (root and uncategorized) of each dimension.
 * 
 */
public class DdlUtilsAndLiquiBaseDatabaseBuilder implements CubeDbBuilder {

  private static final Logger logger = Logger.getLogger(DdlUtilsAndLiquiBaseDatabaseBuilder.class);

  /**
   * Directory of the Liquibase change log run on every cube database, and the change log's file
   * name within it; no change log is run when either is empty.
   */
  private static final String LIQUIBASE_DIRECTORY_PARAMETER = "epass.sa.ddl.cube.liquibase.directory";
  private static final String LIQUIBASE_CHANGELOG_PARAMETER = "epass.sa.ddl.cube.liquibase.changelog";

  private CubeDataSourceService dataSourceService = CubeDataSourceServiceProvider.getCubeDataSourceService();

  private CubeConfiguration cubeConfig;
  private String cubeDatabaseName;
  private boolean msSql;

  /** created on first use and shut down by releaseResources */
  private DataSource defaultDbDataSource;
  private DataSource cubeDbDataSource;
  private DatabasePlatform databasePlatform;

  public DdlUtilsAndLiquiBaseDatabaseBuilder(CubeConfiguration cubeConfig) {
    this.cubeConfig = cubeConfig;
    this.cubeDatabaseName = cubeConfig.getCubeDatabaseInfo().getDatabase();

    String driver = cubeConfig.getCubeDatabaseJdbcInfo().getDriver();
    // Matched case-sensitively on the driver class name. A null driver, or any driver without
    // "sqlserver" or "jtds", is handled as MySQL: MySQL platform, MyISAM tables and the sql_mode
    // setting.
    this.msSql = driver != null && (driver.indexOf("sqlserver") >= 0 || driver.indexOf("jtds") >= 0);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean databaseExists() {
    // Checked through the default database, since the cube database itself may not exist.
    return getDatabasePlatform().databaseExists(cubeDatabaseName);
  }

  /**
   * {@inheritDoc} An existing database is kept as it is.
   */
  @Override
  public void createCubeDatabase() {
    if (!databaseExists()) {
      getDatabasePlatform().createDatabase(cubeDatabaseName);
    }
  }

  /**
   * {@inheritDoc} A missing database is left missing.
   */
  @Override
  public void dropCubeDatabase() {
    // connections to the database being dropped are closed first
    shutdownCubeDbDataSource();

    if (databaseExists()) {
      getDatabasePlatform().dropDatabase(cubeDatabaseName);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void changeCubeDatabase(CmddModel cubeMetadata) {
    logger.info("Changing structure of cube database: " + cubeDatabaseName);

    // Kept open across the steps below. It is shut down only by releaseResources or
    // dropCubeDatabase.
    DataSource cubeDs = getCubeDbDataSource();

    // The system tables come first: the table removal below keeps them.
    Set<String> systemTableNames = runSystemTableScripts(cubeDs);

    // All cmdd tables are built before altering, since deciding what to remove needs every name
    // the metadata claims.
    List<Table> cmddTables = createCmddTables(cubeMetadata.getCube());
    alterTables(cubeDs, cmddTables, systemTableNames);
    if (cubeMetadata.getCube().getFact() != null) {
      createFactView(cubeDs, cubeMetadata.getCube().getFact());
    }

    // Runs last, because the dimension tables must already have their new structure.
    insertDimensionSystemNodes(cubeMetadata.getCube());
  }

  /**
   * The fact's view, named after the fact as its basic and integrated views name their table: each
   * fact field under its own name, over the relation and detail fact tables joined on the fact's
   * system id.
   */
  private void createFactView(DataSource cubeDs, Fact fact) {
    IntegratedFactDbView factView = fact.getIntegratedFactDbView();
    RelationFactDbView relationView = fact.getRelationFactDbView();
    DetailFactDbView detailView = fact.getDetailFactDbView();
    StringBuffer columns = new StringBuffer();
    for (CubeDatasetField field : fact.getFields()) {
      DbColumn column = factView.getColumn(field.getName());
      // A field with no column in the integrated view is left out of the view.
      if (column != null) {
        // Any column whose original table is not the relation table is read from the detail table.
        String table = relationView.getTableName().equals(column.getOriginalTableName()) ? "r." : "d.";
        // For a field held in relation column c, with basic view column b, this appends "r.c AS
        // b". Each later item is preceded by ", ".
        columns.append(columns.length() > 0 ? ", " : "").append(table).append(column.getColumnName()).append(" AS ")
                .append(fact.getBasicFactDbView().getColumnName(field.getName()));
      }
    }
    // Rebuilt on every structure change, so the view follows the fact's current fields.
    new JdbcTemplate(cubeDs).execute("CREATE OR REPLACE VIEW " + factView.getTableName() + " AS SELECT " + columns
            + " FROM " + relationView.getTableName() + " r JOIN " + detailView.getTableName() + " d ON r."
            + relationView.getSysIdColumnName() + " = d." + detailView.getSysIdColumnName());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void releaseResources() {
    shutdownCubeDbDataSource();
    if (defaultDbDataSource != null) {
      dataSourceService.shutdownDataSource(defaultDbDataSource);
      defaultDbDataSource = null;
      // The platform holds the default data source just shut down. It is dropped too and rebuilt
      // on next use.
      databasePlatform = null;
    }
  }

  // ======================================================================

  /**
   * Runs the cube database change log, if one is set, and gives the names of the tables it creates.
   */
  private Set<String> runSystemTableScripts(DataSource cubeDs) {
    EPASSConfig config = EPASSConfig.getInstance();
    String scriptDir = config.getProperty(LIQUIBASE_DIRECTORY_PARAMETER);
    String changeLogFile = config.getProperty(LIQUIBASE_CHANGELOG_PARAMETER);

    Set<String> systemTableNames = new HashSet<String>();
    if (isEmpty(scriptDir) || isEmpty(changeLogFile)) {
      logger.info("No Liquibase change log set (" + LIQUIBASE_DIRECTORY_PARAMETER + ", " + LIQUIBASE_CHANGELOG_PARAMETER
              + "): cube database " + cubeDatabaseName + " gets no system tables");
      return systemTableNames;
    }

    // The names are read from the change log itself, so tables from change sets Liquibase has
    // already run, and now skips, are still known and kept. Reading first also means a change log
    // that cannot be parsed fails before any change runs.
    systemTableNames.addAll(readCreatedTableNames(scriptDir.trim(), changeLogFile.trim()));

    LiquiBaseScriptRunner scriptRunner = new LiquiBaseScriptRunner();
    scriptRunner.setDataSource(cubeDs);
    scriptRunner.setScriptRootDir(scriptDir.trim());
    scriptRunner.setScriptFilename(changeLogFile.trim());
    scriptRunner.executeScript();

    return systemTableNames;
  }

  private Set<String> readCreatedTableNames(String scriptDir, String changeLogFile) {
    Set<String> tableNames = new HashSet<String>();
    try {
      ResourceAccessor resourceAccessor = new FileSystemResourceAccessor(scriptDir);
      DatabaseChangeLog changeLog = ChangeLogParserFactory.getInstance().getParser(changeLogFile, resourceAccessor)
              .parse(changeLogFile, new ChangeLogParameters(), resourceAccessor);

      for (ChangeSet changeSet : changeLog.getChangeSets()) {
        for (Change change : changeSet.getChanges()) {
          if (change instanceof CreateTableChange) {
            // Only createTable changes count. A table made any other way in the change log is not
            // in the set.
            tableNames.add(((CreateTableChange) change).getTableName());
          }
        }
      }
    } catch (Exception e) {
      throw new RuntimeException("Failed to read change log " + changeLogFile + " in " + scriptDir, e);
    }
    return tableNames;
  }

  /**
   * The tables of the fact's views and of each dimension's detail view.
   */
  private List<Table> createCmddTables(Cube cube) {
    TableBuilder tableBuilder = new TableBuilder();
    List<Table> tables = new ArrayList<Table>();

    if (cube.getFact() != null) {
      tables.addAll(tableBuilder.createTables(cube.getFact()));
    }
    for (Dimension dimension : cube.getDimensions()) {
      tables.addAll(tableBuilder.createTables(dimension));
    }
    return tables;
  }

  /**
   * Alters the database to hold the cmdd tables as built, the tables the removal strategy keeps as
   * they are, and no other table.
   */
  private void alterTables(DataSource cubeDs, List<Table> cmddTables, Set<String> systemTableNames) {
    Set<String> cmddTableNames = new HashSet<String>();
    // Tables read from the database are matched without regard to case. A table the database
    // reports in another case is therefore still replaced from the metadata rather than judged by
    // the removal strategy.
    Set<String> cmddTableNamesIgnoringCase = new HashSet<String>();
    for (Table t : cmddTables) {
      cmddTableNames.add(t.getName());
      cmddTableNamesIgnoringCase.add(t.getName().toLowerCase());
    }

    TableRemovalStrategy removalStrategy = new TableRemovalStrategy();
    removalStrategy.setSystemTableNames(systemTableNames);
    removalStrategy.setCmddTableNames(cmddTableNames);

    Platform platform = PlatformFactory.createNewPlatformInstance(cubeDs);
    // The current model is read from the cube database as it stands, before any change.
    Database currentModel = platform.readModelFromDatabase(cubeDatabaseName);

    Database desiredModel = new Database();
    desiredModel.setName(cubeDatabaseName);

    for (Table table : currentModel.getTables()) {
      String tableName = table.getName();
      if (cmddTableNamesIgnoringCase.contains(tableName.toLowerCase())) {
        // replaced by its definition in the cube metadata below
        continue;
      }
      if (removalStrategy.keepTable(tableName)) {
        // A kept table goes into the desired model as read, so DdlUtils leaves its structure
        // alone.
        desiredModel.addTable(table);
      } else {
        // A table left out of the desired model is dropped by alterTables, data included.
        logger.info("Removing table " + tableName + " from cube database " + cubeDatabaseName);
      }
    }
    // MyISAM on MySQL: the data loading job writes the cube tables on a connection that it never
    // commits, and turns their keys off and on while it loads them
    CreationParameters parameters = new CreationParameters();
    for (Table table : cmddTables) {
      desiredModel.addTable(table);
      if (!msSql) {
        parameters.addParameter(table, "ENGINE", "MyISAM");
      }
    }

    // continueOnError is false, so the first failing statement stops the alteration with an
    // exception.
    platform.alterTables(desiredModel, parameters, false);
  }

  /**
   * Writes the root and uncategorized nodes into each dimension table that lacks them.
   */
  private void insertDimensionSystemNodes(Cube cube) {
    JdbcInfo jdbcInfo = cubeConfig.getCubeDatabaseJdbcInfo();
    // One connection, so that the session settings below hold for the inserts.
    DataSource ds = dataSourceService.getSingleConnectionDataSource(jdbcInfo);
    try {
      JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
      if (!msSql) {
        // The root node's system id is 0, which MySQL would replace by the next auto-increment value.
        jdbcTemplate.execute("SET SESSION sql_mode = CONCAT(@@SESSION.sql_mode, ',NO_AUTO_VALUE_ON_ZERO')");
      }

      for (Dimension dimension : cube.getDimensions()) {
        // the data loading job's LoadTimeDimensionTasklet writes the time dimension's table whole
        if (dimension.isTimeDimension()) {
          continue;
        }
        DetailDimensionDbView dbView = dimension.getDetailDimensionDbView();
        // The node values are derived from the dimension name alone.
        DimensionSystemNodeValues values = new DimensionSystemNodeValuesImpl(dimension.getDimensionName());

        insertSystemNode(jdbcTemplate, dbView, values.getRootNodeSysId(), values.getRootNodeId(),
                values.getRootNodeName(), values.getRootNodeParentId(), values.getRootNodeParentSysId());
        insertSystemNode(jdbcTemplate, dbView, values.getUncategorizedNodeSysId(), values.getUncategorizedNodeId(),
                values.getUncategorizedNodeName(), values.getUncategorizedNodeParentId(),
                values.getUncategorizedNodeParentSysId());
      }
    } finally {
      // Shut down also when an insert fails, so the single connection is not left open.
      dataSourceService.shutdownDataSource(ds);
    }
  }

  private void insertSystemNode(JdbcTemplate jdbcTemplate, DetailDimensionDbView dbView, String sysId, String id,
          String name, String parentId, String parentSysId) {
    String tableName = dbView.getTableName();
    String sysIdColumn = dbView.getSysIdColumnName();
    // Without a system id column, existing nodes cannot be found, so nothing is written.
    if (sysIdColumn == null) {
      return;
    }

    // sysId must be a decimal integer string. Otherwise Integer.valueOf throws
    // NumberFormatException.
    int count = jdbcTemplate.queryForInt("SELECT COUNT(*) FROM " + tableName + " WHERE " + sysIdColumn + " = ?",
            new Object[] { Integer.valueOf(sysId) });
    // Skipping an existing node means repeated structure changes write each node only once.
    if (count > 0) {
      return;
    }

    List<String> columns = new ArrayList<String>();
    List<Object> values = new ArrayList<Object>();
    columns.add(sysIdColumn);
    values.add(Integer.valueOf(sysId));
    // The system id column is already first, so addColumnValue will not add it twice.
    addColumnValue(columns, values, dbView.getIdColumnName(), id);
    addColumnValue(columns, values, dbView.getNameColumnName(), name);
    addColumnValue(columns, values, dbView.getParentIdColumnName(), parentId);
    // parentSysId is parsed only when the view has that column, so it may be null otherwise.
    if (dbView.getParentSysIdColumnName() != null) {
      addColumnValue(columns, values, dbView.getParentSysIdColumnName(), Integer.valueOf(parentSysId));
    }

    StringBuffer sql = new StringBuffer();
    StringBuffer params = new StringBuffer();
    sql.append("INSERT INTO ").append(tableName).append(" (");
    for (int i = 0; i < columns.size(); i++) {
      if (i > 0) {
        sql.append(", ");
        params.append(", ");
      }
      sql.append(columns.get(i));
      params.append("?");
    }
    // With columns s, i and n this gives "INSERT INTO t (s, i, n) VALUES (?, ?, ?)".
    sql.append(") VALUES (").append(params).append(")");

    if (msSql) {
      // SQL Server takes explicit values of an identity column only when told so.
      jdbcTemplate.execute("SET IDENTITY_INSERT " + tableName + " ON");
    }
    try {
      jdbcTemplate.update(sql.toString(), values.toArray());
    } finally {
      // Turned off even when the insert fails. SQL Server allows IDENTITY_INSERT on only one table
      // per session at a time, so it must be off before the next dimension's table.
      if (msSql) {
        jdbcTemplate.execute("SET IDENTITY_INSERT " + tableName + " OFF");
      }
    }
    logger.info("System node " + name + " written into " + tableName);
  }

  private void addColumnValue(List<String> columns, List<Object> values, String column, Object value) {
    // a view may lack a column and the id and name columns may coincide
    if (column != null && !columns.contains(column)) {
      columns.add(column);
      values.add(value);
    }
  }

  // ======================================================================

  private DatabasePlatform getDatabasePlatform() {
    if (databasePlatform == null) {
      // A private data source to the default database, because the platform creates and drops the
      // cube database and cannot connect through it.
      defaultDbDataSource = dataSourceService.getPrivateDataSource(cubeConfig.getDefaultDatabaseJdbcInfo());
      databasePlatform = msSql ? new MsSqlDatabasePlatform(defaultDbDataSource) : new MySqlDatabasePlatform(
              defaultDbDataSource);
    }
    return databasePlatform;
  }

  private DataSource getCubeDbDataSource() {
    if (cubeDbDataSource == null) {
      cubeDbDataSource = dataSourceService.getPrivateDataSource(cubeConfig.getCubeDatabaseJdbcInfo());
    }
    return cubeDbDataSource;
  }

  private void shutdownCubeDbDataSource() {
    if (cubeDbDataSource != null) {
      // Cleared so the next getCubeDbDataSource opens a new one and a second shutdown does
      // nothing.
      dataSourceService.shutdownDataSource(cubeDbDataSource);
      cubeDbDataSource = null;
    }
  }

  private boolean isEmpty(String v) {
    // A value of only whitespace counts as empty.
    return v == null || v.trim().length() == 0;
  }
}
