/*
 * Publishes a registered cube to a destination database as a job. init reads the job properties
 * into a request, loads the cube configuration and parsed cube model, and fills in and saves a
 * destination database name when none is given. prepare optionally locks the cube, and cleanup
 * releases it when the request asks. execute wraps doExecute in job status updates. doExecute
 * builds the destination schema, loads the data, ensures a default conflict strategy and copies
 * the cube database, then runs an Oracle or DB2 transformation when the request names one.
 */
package com.melnenix.spendmanager.components.publishing.job;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockService;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.ConflictResolutionInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.ConflictResolutionStrategyService;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.ConflictResolutionStrategyServiceProvider;
import com.melnenix.spendmanager.components.publishing.PublisherSdmConfigUtil;
import com.melnenix.spendmanager.components.publishing.spi.CubeLoadingServiceInterface;
import com.melnenix.spendmanager.components.publishing.spi.CubeLoadingServiceProvider;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingServiceProvider;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingtServiceInterface;
import com.melnenix.spendmanager.components.publishing.spi.DestinationCubeDbNameGenerator;
import com.melnenix.spendmanager.components.publishing.spi.DestinationCubeInfo;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseCopyService;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseCopyServiceProvider;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseSpecification;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventService;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;
import com.melnenix.spendmanager.framework.database.JdbcDriverUrlTemplate;
import com.melnenix.spendmanager.framework.security.EncryptedPasswordProvider;
import com.melnenix.spendmanager.framework.security.EncryptionManager;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

/**
 * All methods except cancel read fields that only init sets (ctx, jobInfo, request, cubeConfig,
 * cubeId), so init must run before prepare, execute or cleanup, or those calls hit null fields.
 */
public class CubePublishingJobProcessor implements Job {

  private static final Logger logger = Logger.getLogger(CubePublishingJobProcessor.class);

  /**
   * Both services are looked up once per processor instance when it is constructed.
   */
  private JobEventService jobEventService = JobEventServiceProvider.getJobEventService();
  private CubeLockService cubeLockService = CubeLockServiceProvider.getCubeLockService();

  private JobExecutionContext ctx = null;
  /**
   * Taken from the job's app-level id; it is the key for the registry lookup, the cube lock and
   * the conflict strategy service.
   */
  private String cubeId = null;
  protected boolean acquireCubeLock = false;
  protected boolean releaseCubeLock = false;

  private JobData jobInfo;
  private CubePublishingRequestData request;
  private CubeConfiguration cubeConfig = null;
  /**
   * Stays null when the cube configuration has no last processed cmdd; it is then passed to both
   * service providers as null.
   */
  private Cube cube = null;

  /**
   * Matched case-insensitively against the request's destination db type; any other value, or
   * null, skips the post-copy transformation.
   */
  private static String dbOracle = "ORACLE";
  private static String db2Database = "DB2";

  /**
   * Runs the publishing job synchronously.
   */
  public void execute() {
    // Logging happens outside the try, so a null jobInfo (init not run) throws straight out of
    // execute instead of producing a FAILED status.
    logger.info(
        "Executing cube publishing job: jobId=" + jobInfo.getJobId() + ", jobType="
            + jobInfo.getJobType() + ", name=" + jobInfo.getJobName() + ", description="
            + jobInfo.getJobDescription());

    try {
      // The status is RUNNING before any work starts, so a failure at any later step leaves
      // FAILED, never RUNNING.
      ctx.updateJobStatus("RUNNING", "RUNNING");

      doExecute();

      // The name read here is the one init generated and saved when the request had none.
      String successMessage = "Published cube to " + request.getDestinationCubeDbName();
      ctx.updateJobStatus("SUCCESS", successMessage, "SUCCESS");
    }
    catch (Throwable t) {
      // Catching Throwable includes the IllegalArgumentException that Spring's Assert throws in
      // doExecute, so a missing property or name also ends as FAILED with the throwable attached.
      logger.error("Unexpected exception: ", t);
      ctx.updateJobStatus("FAILED", "FAILED", t);
    }
  }

  /**
   * Order matters: tables are generated before any load, the VDMID column and time dimension come
   * before the fact rollup, and the database copy and transformation run only after every load has
   * succeeded.
   */
  private void doExecute() throws PublishingException {

    // Throws for a null or empty properties map.
    Assert.notEmpty(jobInfo.getPropertiesMap(),
        "job should have at least on property to identify target db");

    String version = request.getCubeFormatVersion();
    String destinationCubeDbName = request.getDestinationCubeDbName();

    // Destination db name is required.
    Assert.hasText(destinationCubeDbName, "destination db name is required");
    // Every later step, including the destination copy spec, is derived from this one object built
    // from the name.
    DestinationCubeInfo destinationCubeInfo = PublisherSdmConfigUtil
        .buildDestinationCubeInfo(destinationCubeDbName);

    // Get the CubePublishingService for the destination
    CubePublishingtServiceInterface cubeManagementServiceInterface =
        CubePublishingServiceProvider.getCubeManagementServiceProvider(destinationCubeInfo, cube);

    // Each step reuses start for its elapsed-time log line, so it must be reset before every timed
    // call.
    long start = System.currentTimeMillis();
    // Clean previously published cube info.
    cubeManagementServiceInterface.cleanPublishCubeInfo();
    logger.info("Time taken to cleanPublishCubeInfo " + (System.currentTimeMillis() - start)
        + " ms.");

    // Generate facts table
    start = System.currentTimeMillis();
    // Schema generation for facts, dimensions, metadata and rule types completes before the
    // loading service is created.
    cubeManagementServiceInterface.generateFactTables();
    logger.info("Time taken to generateFactTables " + (System.currentTimeMillis() - start)
        + " ms.");
    // Generate dimension table
    start = System.currentTimeMillis();
    cubeManagementServiceInterface.generateDimensionTables();
    logger.info("Time taken to generateDimensionTables " + (System.currentTimeMillis() - start)
        + " ms.");
    // Generate metadata table
    start = System.currentTimeMillis();
    cubeManagementServiceInterface.generateMetadataTables();
    logger.info("Time taken to generateMetadataTables " + (System.currentTimeMillis() - start)
        + " ms.");
    // Generate rule types table
    start = System.currentTimeMillis();
    cubeManagementServiceInterface.generateRuleTypesTable();
    logger.info("Time taken to generateRuleTypesTable " + (System.currentTimeMillis() - start)
        + " ms.");
    logger.debug(" Expense Map Schema generated");

    // Get the Cubeloading service for appropriate db type and version
    CubeLoadingServiceInterface cubeLoadingServiceInterface =
        CubeLoadingServiceProvider.getCubeLoadingServiceProvider(destinationCubeInfo, cubeConfig,
            cube, version);

    // Create vdmid column here.
    start = System.currentTimeMillis();
    // Created before any load call runs.
    cubeLoadingServiceInterface.createVDMIDColumn();
    logger.info("Time taken to createVDMIDColumn " + (System.currentTimeMillis() - start) + " ms.");

    // Load time dimension
    start = System.currentTimeMillis();
    cubeLoadingServiceInterface.loadTimeDimension();
    logger.info("Time taken to loadTimeDimension " + (System.currentTimeMillis() - start) + " ms.");

    // Runs after the time dimension load and before the monthly rollup, using the cube id from
    // init.
    createDefaultConflictResolutionStrategy(cubeId);

    // Load the monthly fact rollup table.
    start = System.currentTimeMillis();
    logger.error("Starting monthly rollup...");
    cubeLoadingServiceInterface.loadFactMonthlyRollUpTable();
    logger.error("Finished publishing monthly rollup: "
        + (System.currentTimeMillis() - start) + "(ms)");

    start = System.currentTimeMillis();
    start = System.currentTimeMillis();
    logger.info("Starting loadDimensionTables...");
    cubeLoadingServiceInterface.loadDimensionTables();
    logger.info("Finished publishing dimension tables: "
        + (System.currentTimeMillis() - start) + "(ms)");

    start = System.currentTimeMillis();
    logger.info("Starting loadMetadataTables...");
    cubeLoadingServiceInterface.loadMetadataTables();
    logger.info("Finished publishing metadata tables: "
        + (System.currentTimeMillis() - start) + "(ms)");

    start = System.currentTimeMillis();
    logger.info("Starting loadMetadataTables...");
    cubeLoadingServiceInterface.loadRuleTypesTable();
    logger.info("Finished publishing rule types tabe: "
        + (System.currentTimeMillis() - start) + "(ms)");

    // The source spec comes from the cube's own database info and the destination from the
    // publisher configuration; both mark the password as encrypted.
    DatabaseSpecification srcDb = createDbSpec(cubeConfig.getCubeDatabaseInfo());
    DatabaseSpecification destDb = createDbSpec(destinationCubeInfo);

    DatabaseCopyService dbCopier = DatabaseCopyServiceProvider.getDatabaseCopyService();
    dbCopier.copy(srcDb, destDb);

    writeJobEvent("Destination database name: " + destinationCubeDbName + ", Host: "
        + PublisherSdmConfigUtil.getDestinationHostName());

    // The transformation reads from the cube database settings and writes to a connection built
    // from the request's destination host, port, service, user and password.
    if (dbOracle.equalsIgnoreCase(request.getDestinationDbType())) {
      OracleTransformation.transform(createMySQLJdbcInfo(), createOracleJdbcInfo());

      writeJobEvent("Destination database Userschema: " + request.getDestinationDbUser()
          + ", Host: " + request.getDestinationDbHost());
    }
    else if (db2Database.equalsIgnoreCase(request.getDestinationDbType())) {
      DB2Transformation.transform(createMySQLJdbcInfo(), createDB2JdbcInfo());

      writeJobEvent("Destination database UserName: " + request.getDestinationDbUser() + ", Host: "
          + request.getDestinationDbHost());
    }

  }

  /**
   * Release depends only on the request flag, not on whether prepare actually took the lock.
   */
  public void cleanup() {
    if (request.isReleaseCubeLock()) {
      // Release the cube lock
      cubeLockService.releaseCubeLock(cubeId, ctx.getJobDetails(), true);
    }
  }

  /**
   * Returns false and records FAILED only when a lock was requested and not obtained; with no lock
   * requested it returns true.
   */
  public boolean prepare() {
    if (request.isAcquireCubeLock()) {
      // Lock the cube
      boolean lockAcquired = cubeLockService.lockCube(cubeId, ctx.getJobDetails(), true);
      if (!lockAcquired) {
        ctx.updateJobStatus("FAILED",
            "Job can't run because it couldn't lock the cube: cubeId=" + cubeId,
            "FAILED");
        return false;
      }
    }

    return true;
  }

  // TODO: implement if needed
  public boolean cancel() {
    // Always declines cancellation.
    return false;
  }

  public void init(JobExecutionContext ctx) {
    // Save the context
    this.ctx = ctx;

    // Extract the request from the job info
    this.jobInfo = ctx.getJobDetails();
    // cubeId has to be set before the registry lookup below, which uses it.
    this.cubeId = jobInfo.getAppLevelId();
    this.request = CubePublishingRequestData.toVo(jobInfo.getPropertiesMap());

    // Retrieve cube info from the cube registry
    CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
    this.cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
    String cmdd = cubeConfig.getLastProcessedCmdd();
    // Without a processed cmdd there is no cube model, and the later service lookups receive a
    // null cube.
    if (cmdd != null) {
      CmddModel model = CubeCmddUtils.toModel(cmdd);
      this.cube = model.getCube();
    }

    // A generated name is stored as a job property so it persists, and the request is then rebuilt
    // from the refreshed properties map so request and stored job data agree.
    if (request.getDestinationCubeDbName() == null) {
      String defaultPublishedCubeDbName = generateDestinationCubeDbName();
      request.setDestinationCubeDbName(defaultPublishedCubeDbName);
      ctx.saveJobProperty(CubePublishingRequestData.DESTINATION_CUBE_DB_NAME,
          defaultPublishedCubeDbName);

      // Reload the request with the newly saved property
      this.jobInfo = ctx.getJobDetails();
      this.request = CubePublishingRequestData.toVo(jobInfo.getPropertiesMap());

    }
  }

  /**
   * Delegates to the generator with the cube configuration's name as the base for a unique
   * database name.
   */
  private String generateDestinationCubeDbName() {
    String originalCubeName = cubeConfig.getName();
    DestinationCubeDbNameGenerator dbNameGenerator = new DestinationCubeDbNameGenerator();
    return dbNameGenerator.generateUniqueDatabaseName(originalCubeName);
  }

  /**
   * Records an INFO-level event for this job id with source "JobProcessor" and the current time.
   */
  private void writeJobEvent(String message) {
    JobEvent errorMessage = new JobEvent();
    errorMessage.setJobId(jobInfo.getJobId());
    errorMessage.setEventSource("JobProcessor");
    errorMessage.setDate(new Date());
    errorMessage.setLevel("INFO");
    errorMessage.setMessage(message);
    jobEventService.addJobEvent(errorMessage);
  }

  /**
   * Only the database name is formatted for SQL; host, port, user and the still-encrypted password
   * are copied as stored.
   */
  private DatabaseSpecification createDbSpec(DatabaseInfo databaseInfo) {
    DatabaseSpecification dbSpec = new DatabaseSpecification();
    dbSpec.setDatabaseName(SqlUtils.formatDatabaseNameForSQL(databaseInfo.getDatabase()));
    dbSpec.setHost(databaseInfo.getHost());
    dbSpec.setPort(databaseInfo.getPort());
    dbSpec.setUsername(databaseInfo.getUser());
    dbSpec.setPassword(databaseInfo.getPassword());
    dbSpec.setPasswordEncrypted(true);
    return dbSpec;
  }

  /**
   * Host and port come from the publisher configuration, while credentials come from the
   * destination info's JDBC settings.
   */
  private DatabaseSpecification createDbSpec(DestinationCubeInfo destinationCubeInfo) {
    DatabaseSpecification dbSpec = new DatabaseSpecification();
    dbSpec.setDatabaseName(SqlUtils.formatDatabaseNameForSQL(destinationCubeInfo.getDatabaseName()));
    dbSpec.setHost(PublisherSdmConfigUtil.getDestinationHostName());
    dbSpec.setPort(PublisherSdmConfigUtil.getDestinationHostPort());
    dbSpec.setUsername(destinationCubeInfo.getJdbcInfo().getUser());
    dbSpec.setPassword(destinationCubeInfo.getJdbcInfo().getPassword());
    dbSpec.setPasswordEncrypted(true);
    return dbSpec;
  }

  /**
   * The URL template's host, port and sid placeholders are filled from the request's host, port
   * and service; the request password is decoded before use, unlike the copy specs.
   */
  private JdbcInfo createOracleJdbcInfo() {

    JdbcDriverUrlTemplate template =
        new JdbcDriverUrlTemplate("jdbc:oracle:thin:@//{$host}:{$port}/{$sid}");

    EncryptedPasswordProvider passwordProvider =
        EncryptionManager.getInstance().getPasswordProvider();

    JdbcInfo jdbcInfo = new JdbcInfo();
    jdbcInfo.setDriver("oracle.jdbc.driver.OracleDriver");
    jdbcInfo.setUser(request.getDestinationDbUser());
    jdbcInfo.setPassword(passwordProvider.decodePassword(request.getDestinationDbPassword()));
    jdbcInfo.setUrl(
        template.parse(request.getDestinationDbHost(), request.getDestinationDbPort(),
            request.getDestinationDbService()));

    return jdbcInfo;
  }

  /**
   * Same construction as the Oracle info, with the DB2 driver class and URL form.
   */
  private JdbcInfo createDB2JdbcInfo() {

    JdbcDriverUrlTemplate template =
        new JdbcDriverUrlTemplate("jdbc:db2://{$host}:{$port}/{$sid}");

    EncryptedPasswordProvider passwordProvider =
        EncryptionManager.getInstance().getPasswordProvider();

    JdbcInfo jdbcInfo = new JdbcInfo();
    jdbcInfo.setDriver("com.ibm.db2.jcc.DB2Driver");
    jdbcInfo.setUser(request.getDestinationDbUser());
    jdbcInfo.setPassword(passwordProvider.decodePassword(request.getDestinationDbPassword()));
    jdbcInfo.setUrl(
        template.parse(request.getDestinationDbHost(), request.getDestinationDbPort(),
            request.getDestinationDbService()));

    return jdbcInfo;
  }

  /**
   * Builds a new JdbcInfo from the cube configuration's JDBC settings with a decoded password,
   * leaving the configuration's own object as it was.
   */
  private JdbcInfo createMySQLJdbcInfo() {
    JdbcInfo jdbcInfo = new JdbcInfo();
    EncryptedPasswordProvider passwordProvider =
        EncryptionManager.getInstance().getPasswordProvider();
    JdbcInfo jdbcInfoTemp = cubeConfig.getCubeDatabaseJdbcInfo();
    jdbcInfo.setDriver(jdbcInfoTemp.getDriver());
    jdbcInfo.setUser(jdbcInfoTemp.getUser());
    jdbcInfo.setPassword(passwordProvider.decodePassword(jdbcInfoTemp.getPassword()));
    jdbcInfo.setUrl(jdbcInfoTemp.getUrl());

    return jdbcInfo;
  }

  private void createDefaultConflictResolutionStrategy(String cubeId) {
    ConflictResolutionStrategyService strategyService =
        ConflictResolutionStrategyServiceProvider
            .getConflictResolutionStrategyServiceProvider();
    // The service is bound to this cube before any strategy is queried or created.
    strategyService.init(cubeId);

    // If the list is empty the second check is skipped; either way a missing TIME_MOST_RECENT_ONLY
    // is created, and existing strategies are left unchanged.
    if (strategyService.getAllConflictResolutionStrategies().size() == 0
        || strategyService.getConflictResolutionStrategy("TIME_MOST_RECENT_ONLY") == null) {
      ConflictResolutionInfo conflictResolutionInfo = new ConflictResolutionInfo();
      conflictResolutionInfo.setName("TIME_MOST_RECENT_ONLY");
      conflictResolutionInfo.setWeight("0");
      // Time is the only factor set to "1"; every weight, specificity and node-depth setting and
      // condition is "0".
      conflictResolutionInfo.setTime("1");
      conflictResolutionInfo.setTimeCondition("0");
      conflictResolutionInfo.setSpecificity("0");
      conflictResolutionInfo.setSpecificityCondition("0");
      conflictResolutionInfo.setAddNodeDepth("0");
      conflictResolutionInfo.setAddNodeDepthCondition("0");
      strategyService.createConflictResolutionStrategy(conflictResolutionInfo);
    }
  }

}
