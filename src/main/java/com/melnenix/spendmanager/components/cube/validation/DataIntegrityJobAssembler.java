/*
 * Builds a Spring Batch job whose steps run data-integrity checks against the cube's fact and
 * dimension tables. Setters supply the configuration, `init` loads the current CMDD model and
 * caches the fact's detail view, and only then can `assemble` run, because it reads those cached
 * fields. For each rule entry, `assemble` looks up the dimension's table and columns and adds one
 * tasklet step per enabled check. Each `construct...` method fills a tasklet with the shared error
 * directory, `JdbcTemplate` and job id, then wraps it in a `TaskletStep` bound to the same
 * `JobRepository`.
 */
package com.melnenix.spendmanager.components.cube.validation;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobRuleInfo;
import com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager.FindMissingForegnKeyTasklet;
import com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager.FindMultiOccurencesOfDimParentIdTaskLet;
import com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager.FindNullReferenceOfFactTransactionIdTaskLet;
import com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager.FindTopNNullReferencesOfFULLNMTaskLet;
import com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager.FindTopNNullReferencesOfLegacyIdTaskLet;
import com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager.FindTopNReferencesInFactDimLegacyIdNotInDimTaskLet;
import com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager.FindTopNReferencesInFactDimesionSysIdNotInDiemnsionTaskLet;
import com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager.FindTopNReferencesInFactNotInSyncWithDiemnsion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.job.SimpleJob;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.tasklet.TaskletStep;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This class assembles a job from the data provided.
 * The job's steps perform the data integrity checks.
 */
  public class DataIntegrityJobAssembler {
  private final static Logger logger = Logger.getLogger(DataIntegrityJobAssembler.class);

  /**
   * Passed to every tasklet, which uses it to run its checks against the cube database.
   */
  private JdbcTemplate cubeJdbcTemplate;
  private JobRepository jobRepository;
  /**
   * This field and the four fact fields below are left null until `init` fills them from the
   * current CMDD model.
   */
  private CmddModel cmddModel;
  private Fact fact;
  private DetailFactDbView factDbView;
  private String errorDirectoryPath;
  private CubeConfiguration cubeConfiguration;
  /**
   * Holds one entry per dimension to check, and its flags decide which steps are added for that
   * dimension. When it is null, `assemble` adds no dimension steps.
   */
  private List<DataIntegrityJobRuleInfo> dataIntegrityRuleInfo;
  /**
   * When true, `assemble` adds one fact-level step after all dimension steps.
   */
  private boolean checkFactNullTransactionId;
  /**
   * Cached by `init` and passed to the fact-not-in-sync check for every dimension.
   */
  private String factDetailSysIdColumn;
  private String factIdColumn;
  /**
   * Copied into every tasklet when its step is built, so set it before `assemble` is called.
   */
  private Integer jobId;
  
  
  /**
   * Gets the CMDD builder from the provider and resolves the model for `cubeConfiguration`, so
   * `setCubeConfiguration` must be called first. If `init` is skipped, `assemble` dereferences a
   * null `cmddModel` or `fact` and throws `NullPointerException`.
   */
  public void init()
  {
	    CubeCmddBuilder cmddBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();
		cmddModel = cmddBuilder.getCurrentCmddModel(cubeConfiguration);
		fact =  cmddModel.getCube().getFact();
		factDbView = fact.getDetailFactDbView();
		factDetailSysIdColumn = this.factDbView.getSysIdColumnName();
		factIdColumn = this.factDbView.getIdColumnName();
  }

  /**
   * Steps run in the order they are added to the list. Each rule entry adds its checks in the
   * fixed sequence below, so every check for the first dimension comes before any check for the
   * second. The job is not restartable, and its name carries the current time in milliseconds. If
   * no flag is set and the list is null, the job is returned with no steps.
   */
  public Job assemble(){
	SimpleJob simpleJob = new SimpleJob();
	simpleJob.setJobRepository(jobRepository);
	simpleJob.setRestartable(false);
	List<Step> jobSteps = new ArrayList<Step>();
	if(dataIntegrityRuleInfo!=null)
	{
	// Each entry is processed on its own. If two entries name the same dimension, its steps are
	// added twice, under identical step names.
	for(DataIntegrityJobRuleInfo dataIntegrityJobInfo: dataIntegrityRuleInfo)
	{
	String dimensionName = dataIntegrityJobInfo.getDimensionName();
	Dimension  dimension = cmddModel.getCube().findDimensionByName(dimensionName);
	DbView dbView = dimension.getDbView();
	String dimensionTableName = dbView.getTableName();
	String dimensionLegacyIdColumnName = dbView.getIdColumnName();
	String dimensionIdColumnName = dbView.getSysIdColumnName();
	// The result of this lookup is dereferenced for every listed dimension, whatever its flags.
	// Each dimension in the rules therefore needs a column with the `PARENT_SYS_ID` role.
	String dimensionParentIdColumnName = dbView.getColumnByAttributeRole("PARENT_SYS_ID").getColumnName();
	// Stays null when the fact has no link to this dimension, or when the link's field id does not
	// resolve to a fact field name. In that case the null is still passed to the two checks that
	// take an FK column.
	String dimensionFKColumnName = null;
	DimensionLink link = fact.findDimensionLink(dimension.getDimensionId());
	if(link!=null){
	// The link stores a field id, not a column. It is first mapped to a fact field name, then to
	// that field's column in the detail fact view.
	String fkidFieldId = link.getIdFieldForLinkOwner();
	String fkIdFieldName = fact.findFieldNameById(fkidFieldId);
	if(fkIdFieldName!= null) 
	dimensionFKColumnName = factDbView.getColumnName(fkIdFieldName);
	}
	
	//Add a step to check for missing foreign key constraints
	if(dataIntegrityJobInfo.isCheckMissingFksRuleEnable())
	jobSteps.add(constructFindMissingForegnKeyTasklet(Arrays.asList(dimensionName)));
	
	//Add a tasklet to find references in fact not in sync with dimessions 
	// that is there is no record in dimesion that the fact is poiting to even after the legacyid match
	if(dataIntegrityJobInfo.isCheckFactNotInSyncWithDimensionEnable())
	jobSteps.add(constructFindTopNReferencesInFactNotInSyncWithDiemnsion(dimensionFKColumnName, dimensionIdColumnName, dimensionLegacyIdColumnName, dimensionName,				dimensionTableName,factDetailSysIdColumn, factIdColumn));
	
	//Add Find Refs in Fact Dimesion Sys Id Not in Diemnsion Tasklet
	if(dataIntegrityJobInfo.isCheckFactDimSysIdNotInDimensionEnable())
	jobSteps.add(constructFindRefsFactDimesionSysIdNotInDiemnsionTaskLet(dimensionIdColumnName,dimensionName,dimensionTableName));
	
	//Add Find Top N References in Fact Dimension Legacy Id Not In Dim TaskLet
	if(dataIntegrityJobInfo.isCheckFactDimLegacyIdNotInDimensionRuleEnable())
	jobSteps.add(constructFindTopNRefFactDimLegacyIdNotInDimTaskLet(dimensionFKColumnName,dimensionLegacyIdColumnName,dimensionName,dimensionTableName));
	
	//Add Find Top N Null References of Dimesion LegacyiD  TaskLet
	if(dataIntegrityJobInfo.isCheckNullDimensionLegacyIdRuleEnable())
	jobSteps.add(constructFindTopNNullReferencesOfLegacyIdTaskLet(dimensionName,dimensionTableName,dimensionLegacyIdColumnName,dimensionIdColumnName));
	
	//Add TopN Null References of FULL_NM TaskLet
	if(dataIntegrityJobInfo.isCheckNullFullNmRuleEnable())
	jobSteps.add(constructFindTopNNullReferencesOfFULLNMTaskLet(dimensionName,dimensionTableName,dimensionIdColumnName));
	
	//Add  Multi Occurences of DimParent_ID TaskLet
	if(dataIntegrityJobInfo.isCheckMultiOccurencesOfDimParentIdEnable())
	jobSteps.add(constructFindMultiOccurencesOfDimParentIdTaskLet(dimensionIdColumnName,dimensionName, dimensionParentIdColumnName, dimensionTableName));
	}	
	}
	// Added once, after every dimension step. It uses the fact view's id and sys-id columns, which
	// are the values `init` cached.
	if(checkFactNullTransactionId)
	jobSteps.add(constructFindNullReferenceOfFactTransactionIdTaskLet(factDbView.getIdColumnName(), factDbView.getSysIdColumnName()));
	// Replaces any step list the job had, with the list in the order it was built above.
	simpleJob.setSteps(jobSteps);
	simpleJob.setName("Data Integrity Job:"+System.currentTimeMillis());
	return simpleJob;
  
  }
  
  /**
   * Wires up the null legacy-id check for one dimension. It passes the cube database name taken
   * from `cubeConfiguration`, the dimension's table, its legacy-id and sys-id columns, and the
   * shared error directory, JDBC template and job id.
   */
  public Step constructFindTopNNullReferencesOfLegacyIdTaskLet(String dimensionName, String dimensionTableName, String dimesionLagacyId, String dimesionSysId)
  {
	FindTopNNullReferencesOfLegacyIdTaskLet findTopNNullDimLegacyIdTask = new FindTopNNullReferencesOfLegacyIdTaskLet();
	findTopNNullDimLegacyIdTask.setCubeDataBase(cubeConfiguration.getCubeDatabaseInfo().getDatabase());
	findTopNNullDimLegacyIdTask.setDimensionName(dimensionName);
	findTopNNullDimLegacyIdTask.setDimensionTableName(dimensionTableName);
	findTopNNullDimLegacyIdTask.setDimesionLagacyId(dimesionLagacyId);
	findTopNNullDimLegacyIdTask.setDimesionSysId(dimesionSysId);
	findTopNNullDimLegacyIdTask.setErrorDirectoryPath(this.errorDirectoryPath);
	findTopNNullDimLegacyIdTask.setJdbcTemplate(this.cubeJdbcTemplate);
	findTopNNullDimLegacyIdTask.setJobId(this.jobId);
	
	 TaskletStep taskletStep = new TaskletStep();
	 // The name is the dimension name plus a fixed suffix, so dimension `Supplier` gives
	 // `Supplier_NullReferencesOfLegacyId`.
	 taskletStep.setName(dimensionName+"_NullReferencesOfLegacyId");
	 taskletStep.setJobRepository(jobRepository);
	 taskletStep.setTasklet(findTopNNullDimLegacyIdTask);
	 return taskletStep;
  }
  
  /**
   * Same wiring as the legacy-id check, but the only column passed is the dimension's sys-id
   * column, which `assemble` supplies as `dimesionId`.
   */
  public Step constructFindTopNNullReferencesOfFULLNMTaskLet(String dimensionName, String dimensionTableName, String dimesionId)
  {
	 FindTopNNullReferencesOfFULLNMTaskLet findTopNNullFullNmTask = new FindTopNNullReferencesOfFULLNMTaskLet();
	 findTopNNullFullNmTask.setCubeDataBase(cubeConfiguration.getCubeDatabaseInfo().getDatabase());
	 findTopNNullFullNmTask.setDimensionName(dimensionName);
	 findTopNNullFullNmTask.setDimensionTableName(dimensionTableName);
	 findTopNNullFullNmTask.setDimesionId(dimesionId);
	 findTopNNullFullNmTask.setErrorDirectoryPath(this.errorDirectoryPath);
	 findTopNNullFullNmTask.setJdbcTemplate(this.cubeJdbcTemplate);
	 findTopNNullFullNmTask.setJobId(this.jobId);

	 TaskletStep taskletStep = new  TaskletStep();
	 taskletStep.setName(dimensionName+"_NullReferencesOfFULLNM");
	 taskletStep.setJobRepository(jobRepository);
	 taskletStep.setTasklet(findTopNNullFullNmTask);
	 return taskletStep;
  }
  
  
  
  /**
   * Configures the sys-id-not-in-dimension check with the database name, the dimension's sys-id
   * column and its table. It takes no fact column, unlike the two checks that receive the FK
   * column.
   */
  public Step constructFindRefsFactDimesionSysIdNotInDiemnsionTaskLet(String dimensionIdColumnName, String dimensionName, String dimensionTableName)
  {
	  FindTopNReferencesInFactDimesionSysIdNotInDiemnsionTaskLet findTopNRefNotInDimTasklet = new FindTopNReferencesInFactDimesionSysIdNotInDiemnsionTaskLet();
	  findTopNRefNotInDimTasklet.setCubeDataBase(cubeConfiguration.getCubeDatabaseInfo().getDatabase());
	  findTopNRefNotInDimTasklet.setDimensionIdColumnName(dimensionIdColumnName);
	  findTopNRefNotInDimTasklet.setDimensionName(dimensionName);
	  findTopNRefNotInDimTasklet.setDimensionTableName(dimensionTableName);
	  findTopNRefNotInDimTasklet.setErrorDirectoryPath(this.errorDirectoryPath);
	  findTopNRefNotInDimTasklet.setJdbcTemplate(this.cubeJdbcTemplate);
	  findTopNRefNotInDimTasklet.setJobId(this.jobId);

	  TaskletStep taskletStep = new  TaskletStep();
	  taskletStep.setName(dimensionName+"_FactDimesionSysIdNotInDiemnsion");
	  taskletStep.setJobRepository(this.jobRepository);
	  taskletStep.setTasklet(findTopNRefNotInDimTasklet);
	  return taskletStep;
	 }
  


  /**
   * The last two parameters shadow the fields of the same names. `assemble` passes the field
   * values, so the tasklet receives the columns `init` cached. The FK column may be null, as
   * described in `assemble`.
   */
  public Step constructFindTopNReferencesInFactNotInSyncWithDiemnsion(String dimensionFKColumnName,
               String dimensionIdColumnName, String dimensionLegacyIdColumnName, String dimensionName, String dimensionTableName,
               String factDetailSysIdColumn, String factIdColumn)
  {
	  FindTopNReferencesInFactNotInSyncWithDiemnsion findTopNRefFactNotInDim = new FindTopNReferencesInFactNotInSyncWithDiemnsion();
	  findTopNRefFactNotInDim.setCubeDataBase(cubeConfiguration.getCubeDatabaseInfo().getDatabase());
	  findTopNRefFactNotInDim.setDimensionFKColumnName(dimensionFKColumnName);
	  findTopNRefFactNotInDim.setDimensionIdColumnName(dimensionIdColumnName);
	  findTopNRefFactNotInDim.setDimensionLegacyIdColumnName(dimensionLegacyIdColumnName);
	  findTopNRefFactNotInDim.setDimensionName(dimensionName);
	  findTopNRefFactNotInDim.setDimensionTableName(dimensionTableName);
	  findTopNRefFactNotInDim.setErrorDirectoryPath(this.errorDirectoryPath);
	  findTopNRefFactNotInDim.setFactDetailSysIdColumn(factDetailSysIdColumn);
	  findTopNRefFactNotInDim.setFactIdColumn(factIdColumn);
	  findTopNRefFactNotInDim.setJdbcTemplate(this.cubeJdbcTemplate);
	  findTopNRefFactNotInDim.setJobId(this.jobId);//Set the job id
	  
	  TaskletStep taskletStep = new  TaskletStep();
	  taskletStep.setName(dimensionName+"_FactNotInSyncWithDiemnsion");
	  taskletStep.setJobRepository(this.jobRepository);
	  taskletStep.setTasklet(findTopNRefFactNotInDim);
	  return taskletStep;
  }
  
  /**
   * Configures the legacy-id check with the fact's FK column, which may be null, together with the
   * dimension's legacy-id column and table.
   */
  public Step constructFindTopNRefFactDimLegacyIdNotInDimTaskLet(String dimensionFKColumnName, String dimensionLegacyIdColumnName, String dimensionName, String dimensionTableName)
  {
	  FindTopNReferencesInFactDimLegacyIdNotInDimTaskLet findTopNRefFactDimLegacyIdNotInDimTaskLet = new FindTopNReferencesInFactDimLegacyIdNotInDimTaskLet();
	  findTopNRefFactDimLegacyIdNotInDimTaskLet.setCubeDataBase(cubeConfiguration.getCubeDatabaseInfo().getDatabase());
	  findTopNRefFactDimLegacyIdNotInDimTaskLet.setDimensionFKColumnName(dimensionFKColumnName);
	  findTopNRefFactDimLegacyIdNotInDimTaskLet.setDimensionLegacyIdColumnName(dimensionLegacyIdColumnName);
	  findTopNRefFactDimLegacyIdNotInDimTaskLet.setDimensionName(dimensionName);
	  findTopNRefFactDimLegacyIdNotInDimTaskLet.setDimensionTableName(dimensionTableName);
	  findTopNRefFactDimLegacyIdNotInDimTaskLet.setErrorDirectoryPath(this.errorDirectoryPath);
	  findTopNRefFactDimLegacyIdNotInDimTaskLet.setJdbcTemplate(this.cubeJdbcTemplate);
	  findTopNRefFactDimLegacyIdNotInDimTaskLet.setJobId(this.jobId);
	  
	  TaskletStep taskletStep = new  TaskletStep();
	  taskletStep.setName(dimensionName+"_DimLegacyIdNotInDimTaskLet");
	  taskletStep.setJobRepository(this.jobRepository);
	  taskletStep.setTasklet(findTopNRefFactDimLegacyIdNotInDimTaskLet);
	 return taskletStep;
  }
  
  
  
  /**
   * Unlike the other checks, this tasklet receives the whole CMDD model and a list of dimension
   * names rather than column names, and it is given no cube database name. `assemble` always
   * passes a one-element list.
   */
  public Step constructFindMissingForegnKeyTasklet(List<String> dimensionNames){
	    FindMissingForegnKeyTasklet findMissingForegnKeyTasklet = new FindMissingForegnKeyTasklet();
		findMissingForegnKeyTasklet.setCmddModel(cmddModel);
		findMissingForegnKeyTasklet.setErrorDirectoryPath(this.errorDirectoryPath);
		findMissingForegnKeyTasklet.setJdbcTemplate(this.cubeJdbcTemplate);
		findMissingForegnKeyTasklet.setDimensionNames(dimensionNames);
		findMissingForegnKeyTasklet.setJobId(this.jobId);
		
	    
		 TaskletStep taskletStep = new  TaskletStep();
		 // The name is built from the list's `toString` with the outer brackets removed. For
		 // example, `[Supplier, Region]` becomes `Supplier, Region_MissingForegnKeyTask`, and
		 // `[Supplier]` becomes `Supplier_MissingForegnKeyTask`.
		 taskletStep.setName(StringUtils.removeStart(StringUtils.removeEnd(dimensionNames.toString(), "]"), "[")+"_MissingForegnKeyTask");
		 taskletStep.setJobRepository(this.jobRepository);
		 taskletStep.setTasklet(findMissingForegnKeyTasklet);
		 return taskletStep;
	}
  
  /**
   * Configures the parent-id multi-occurrence check with the dimension's sys-id and
   * `PARENT_SYS_ID` columns and its table. No cube database name is set on this tasklet.
   */
  public Step constructFindMultiOccurencesOfDimParentIdTaskLet(String dimensionIdColumnName, String dimensionName, String dimensionParentIdColumnName, String dimensionTableName)
  {
	  FindMultiOccurencesOfDimParentIdTaskLet findMultiOccurencesOfParentIdTaskLet =  new FindMultiOccurencesOfDimParentIdTaskLet();
	  findMultiOccurencesOfParentIdTaskLet.setDimensionIdColumnName(dimensionIdColumnName);
	  findMultiOccurencesOfParentIdTaskLet.setDimensionName(dimensionName);
	  findMultiOccurencesOfParentIdTaskLet.setDimensionParentIdColumnName(dimensionParentIdColumnName);
	  findMultiOccurencesOfParentIdTaskLet.setDimensionTableName(dimensionTableName);
	  findMultiOccurencesOfParentIdTaskLet.setErrorDirectoryPath(this.errorDirectoryPath);
	  findMultiOccurencesOfParentIdTaskLet.setJdbcTemplate(this.cubeJdbcTemplate);
	  findMultiOccurencesOfParentIdTaskLet.setJobId(this.jobId);
	  
	  TaskletStep taskletStep = new  TaskletStep();
	  taskletStep.setName(dimensionName+"_MultiOccurencesOfDimParentIdTaskLet");
	  taskletStep.setJobRepository(this.jobRepository);
	  taskletStep.setTasklet(findMultiOccurencesOfParentIdTaskLet);
	  return taskletStep;
  }
  /**
   * Builds the single fact-level step, which depends on no dimension. It is only reachable from
   * `assemble`, and only when `checkFactNullTransactionId` is true.
   */
  private Step constructFindNullReferenceOfFactTransactionIdTaskLet(String factIdColumn,
			String factSysIdColumn) {
		FindNullReferenceOfFactTransactionIdTaskLet findNullReferenceOfFactTransactionIdTaskLet = new FindNullReferenceOfFactTransactionIdTaskLet();
		findNullReferenceOfFactTransactionIdTaskLet.setErrorDirectoryPath(this.errorDirectoryPath);
		findNullReferenceOfFactTransactionIdTaskLet.setFactIdColumn(factIdColumn);
		findNullReferenceOfFactTransactionIdTaskLet.setFactSysIdColumn(factSysIdColumn);
		findNullReferenceOfFactTransactionIdTaskLet.setJdbcTemplate(this.cubeJdbcTemplate);
		findNullReferenceOfFactTransactionIdTaskLet.setJobId(this.jobId);
		
		 TaskletStep taskletStep = new  TaskletStep();
		 // There is no dimension to name this step after, so the current time in milliseconds is
		 // appended instead of a dimension name.
		 taskletStep.setName("NullReferenceOfFactTransactionId:"+System.currentTimeMillis());
		 taskletStep.setJobRepository(this.jobRepository);
		 taskletStep.setTasklet(findNullReferenceOfFactTransactionIdTaskLet);
		 return taskletStep;
		
	}

  
  /**
   * `init` reads this value, so it must be set before `init` is called.
   */
  public void setCubeConfiguration(CubeConfiguration cubeConfiguration) {
	this.cubeConfiguration = cubeConfiguration;
  }

  public void setJobRepository(JobRepository jobRepository) {
	this.jobRepository = jobRepository;
  }

  public void setErrorDirectoryPath(String errorDirectoryPath) {
	this.errorDirectoryPath = errorDirectoryPath;
  }

  public void setDataIntegrityRuleInfo(List<DataIntegrityJobRuleInfo> dataIntegrityRuleInfo) {
	this.dataIntegrityRuleInfo = dataIntegrityRuleInfo;
  }

  public void setCheckFactNullTransactionId(boolean checkFactNullTransactionId) {
	this.checkFactNullTransactionId = checkFactNullTransactionId;
  }

public void setCubeJdbcTemplate(JdbcTemplate cubeJdbcTemplate) {
	this.cubeJdbcTemplate = cubeJdbcTemplate;
}

public void setJobId(Integer jobId) {
	this.jobId = jobId;
}
  
}
