/*
 * Builds a non-restartable Spring Batch job of tasklet steps that synchronize ids in a cube
 * database. After the setters, init must run first: it loads the current model for the configured
 * cube and wraps the cube data source in a JDBC template that every step shares. assemble then
 * walks the rules in order and, per rule, adds a parent id step for the named dimension and a fact
 * legacy id step when the fact's link to that dimension yields an FK column. Steps therefore run
 * in rule order, with a dimension's parent step ahead of its legacy step.
 */
package com.melnenix.spendmanager.components.cubemanagement.implementation.idsynchronization;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.job.IdSyncRuleInfo;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.job.SimpleJob;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.tasklet.TaskletStep;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

/**
 * Assemble job Id Sync Job
 * 
 *
 */
public class IdSyncJobAssembler {

	private static final Logger logger = Logger.getLogger(IdSyncJobAssembler.class);

	private DataSource cubeDataSource;
	/**
	 * Replaced in init by a template over cubeDataSource, so a value given through the setter is
	 * overwritten when init runs.
	 */
	private JdbcTemplate cubeJdbcTemplate;

	private JobRepository jobRepository;

	/**
	 * Loaded in init; assemble reads the cube, fact and dimensions from it, so assemble must not
	 * be called before init.
	 */
	private CmddModel cmddModel;
	private CubeConfiguration cubeConfiguration;
	/**
	 * One entry per dimension to synchronize; null yields a job with no steps.
	 */
	private List<IdSyncRuleInfo> idSyncRuleInfos;

	/**
	 * Init method is called after property initialization
	 */
	public void init() {

		CubeCmddBuilder cmddBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();
		cmddModel = cmddBuilder.getCurrentCmddModel(cubeConfiguration);

		// Check if datasource is set
		Assert.notNull(cubeDataSource, "cubeDataSource should be initialized");

		// Each tasklet built later receives this same template, so all steps share the cube data
		// source; the executor passes a single-connection source, hence one connection.
		cubeJdbcTemplate = new JdbcTemplate(cubeDataSource);

		logger.info("IdSyncJobAssembler : Initialization done.");
	}

	/**
	 * assembles the job using the configured rules
	 * 
	 * @return job object that can be launched.
	 */

	public Job assemble() {

		Fact fact = cmddModel.getCube().getFact();
		DetailFactDbView factDbView = fact.getDetailFactDbView();
		SimpleJob simpleJob = new SimpleJob();
		simpleJob.setJobRepository(jobRepository);
		// Marked non-restartable, so Spring Batch refuses to restart a failed execution of this
		// job instance.
		simpleJob.setRestartable(false);

		List<Step> jobSteps = new ArrayList<Step>();

		// now get steps
		if (idSyncRuleInfos != null) {

			for (IdSyncRuleInfo idSyncRuleInfo : idSyncRuleInfos) {

				String dimensionName = idSyncRuleInfo.getDimensionName();

				// Get dimension for which the step is going to be added
				Dimension dimension = cmddModel.getCube().findDimensionByName(dimensionName);

				// Reset per rule so an FK column found for one dimension never carries into the
				// next.
				String dimensionFKColumnName = null;

				// The parent step is added before the legacy step for the same dimension, and
				// steps run in list order.
				if (idSyncRuleInfo.isRuleEnabledForDimParentIdSync()) {
					jobSteps.add(dimParentIdSyncTasklet(dimension));
				}

				if (idSyncRuleInfo.isRuleEnabledForFactLegacyIdSync()) {

					// Get fk in fact to dimension id mapping
					DimensionLink link = fact.findDimensionLink(dimension.getDimensionId());
					if (link != null) {
						// The link gives the id of the fact field holding the FK; that id becomes
						// a field name, and the detail fact view maps the name to its physical
						// column.
						String fkIdFieldId = link.getIdFieldForLinkOwner();
						String fkIdFieldName = fact.findFieldNameById(fkIdFieldId);
						if (fkIdFieldName != null) {
							dimensionFKColumnName = factDbView.getColumnName(fkIdFieldName);
						}
					}
					// The step is skipped when no link or FK field was found, in which case
					// dimensionFKColumnName stays null.
					if (dimensionFKColumnName != null) {
						// The detail fact view's sys id column is passed as the join column
						// between the fact and fact detail tables.
						jobSteps.add(legacyIdSyncTasklet(dimension, dimensionFKColumnName, factDbView.getSysIdColumnName()));
					} else {
						logger.warn("IdSyncJobAssembler : No fact FK column found for dimension " + dimensionName
								+ ", legacy id sync step skipped.");
					}
				}
			}
		}
		simpleJob.setSteps(jobSteps);
		// Appending the current time in milliseconds gives each assembled job its own name, so
		// with empty job parameters each launch counts as a new job instance rather than an
		// already completed one.
		simpleJob.setName("ID Synchronization Job:" + System.currentTimeMillis());
		return simpleJob;
	}

	/**
	 * Wraps a parent id tasklet in a step named after the dimension, e.g. dimension Location gives
	 * Location_DimensionParentIdSynchronizationTask; the step records its state in the job
	 * repository.
	 */
	public Step dimParentIdSyncTasklet(Dimension dimension) {
		DimensionParentIdSynchronizationTask taskLet = new DimensionParentIdSynchronizationTask();

		taskLet.setDimension(dimension);
		taskLet.setJdbcTemplate(cubeJdbcTemplate);

		TaskletStep taskletStep = new TaskletStep();
		taskletStep.setName(dimension.getDimensionName() + "_DimensionParentIdSynchronizationTask");
		taskletStep.setJobRepository(jobRepository);
		taskletStep.setTasklet(taskLet);
		return taskletStep;
	}

	/**
	 * Same as dimParentIdSyncTasklet but for the fact legacy id tasklet, which also needs the fact
	 * FK column and the fact detail sys id column.
	 */
	public Step legacyIdSyncTasklet(Dimension dimension, String dimensionFKColumnName, String factDetailSysIdColumn) {

		FactLegacyDimIdSynchronizationTask taskLet = new FactLegacyDimIdSynchronizationTask();

		taskLet.setDimension(dimension);
		taskLet.setDimensionFKColumnName(dimensionFKColumnName);
		taskLet.setFactDetailSysIdColumn(factDetailSysIdColumn);
		taskLet.setJdbcTemplate(cubeJdbcTemplate);

		TaskletStep taskletStep = new TaskletStep();
		taskletStep.setName(dimension.getDimensionName() + "_LegacyIdSynchronizationTask");
		taskletStep.setJobRepository(jobRepository);
		taskletStep.setTasklet(taskLet);
		return taskletStep;
	}

	public void setCubeDataSource(DataSource cubeDataSource) {
		this.cubeDataSource = cubeDataSource;
	}

	public void setCubeJdbcTemplate(JdbcTemplate cubeJdbcTemplate) {
		this.cubeJdbcTemplate = cubeJdbcTemplate;
	}

	public void setJobRepository(JobRepository jobRepository) {
		this.jobRepository = jobRepository;
	}

	public void setCubeConfiguration(CubeConfiguration cubeConfiguration) {
		this.cubeConfiguration = cubeConfiguration;
	}

	public void setIdSyncRuleInfos(List<IdSyncRuleInfo> idSyncRuleInfos) {
		this.idSyncRuleInfos = idSyncRuleInfos;
	}
}
