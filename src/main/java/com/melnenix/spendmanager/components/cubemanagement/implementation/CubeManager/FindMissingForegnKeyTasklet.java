/*
 * Runs a DataIntegrityValidator over the configured dimensions through the tasklet's JdbcTemplate,
 * then records a job event that names those dimensions, and reports FINISHED. All four setters
 * must be called before execute, because the validator setup and the event message read those
 * fields.
 */
package com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager;

import com.fendano.Framework.JobController.JobEventWriter;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.validation.DataIntegrityValidator;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.SqlUpdateTasklet;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.batch.repeat.ExitStatus;

/**
 * The TaskLet that runs the data integrity validation for missing foreign keys
 * of the given dimensions and records a job event.
 */
public class FindMissingForegnKeyTasklet  extends SqlUpdateTasklet { 
	
	
	private CmddModel cmddModel;
	private String errorDirectoryPath;
	private List<String> dimensionNames;
	private Integer jobId;
	
	/**
	 * Returns FINISHED once validation and the event write complete; an exception from either
	 * propagates instead.
	 */
	public ExitStatus execute() throws Exception {
		
		ExitStatus finalStatus = ExitStatus.FINISHED;		
		logMissingForeignKeys();
		JobEventWriter jobEventWriter = new JobEventWriter();
        // List.toString gives "[a, b]"; removing the brackets leaves "a, b" for the event message.
        jobEventWriter.writeEvent(jobId,"Performed 'Foreign Key Missing from Fact' for dimension "  + StringUtils.removeStart(StringUtils.removeEnd(dimensionNames.toString(),"]") ,"["));

		return finalStatus;
	}

	private void logMissingForeignKeys() throws Exception {
		DataIntegrityValidator diValidator = new DataIntegrityValidator();
		diValidator.setCmddModel(cmddModel);
		diValidator.setErrorDirectoryPath(errorDirectoryPath);
		diValidator.setDimensionNames(dimensionNames);
		// The validator's queries run through the JdbcTemplate inherited from SqlUpdateTasklet.
		diValidator.setJdbcQuery(getJdbcTemplate());
		diValidator.validate();
	}

	public void setCmddModel(CmddModel cmddModel) {
		this.cmddModel = cmddModel;
	}
	
	public void setErrorDirectoryPath(String errorDirectoryPath) {
		this.errorDirectoryPath = errorDirectoryPath;
	}
	
	public void setDimensionNames(List<String> dimensionNames) {
		this.dimensionNames = dimensionNames;
	}
	
	public void setJobId(Integer jobId) {
		this.jobId = jobId;		
	}
	
}
