package com.melnenix.spendmanager.components.cube.validation;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager.MissingForeignKeyFinder;
import com.melnenix.spendmanager.framework.errorfile.ErrorFileWriter;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs the missing foreign key check directly over a connection, outside any job, and records an
 * error file for each failing dimension.
 */
public class DataIntegrityValidator {
	
	private Connection connection;
	
	private String errorDirectoryPath;
	private CmddModel cmddModel;
	private List<String> dimensionNames;
	
	private int failDimensionCount = 0;	
	
	private JdbcTemplate jdbcQuery;
	private Map<String,String> allErrorFileUrls = new HashMap<String,String>();
	

	/**
	 * Perform validation and return true on success or false on failure. If validation fails, an error log is written
	 * for each failing dimension and the file urls can be obtained by calling getAllErrorFileUrls().
	 * 
	 * @return true on success or false on failure.
	 * @throws Exception
	 */
	public boolean validate( ) throws Exception{

		boolean isValid = true;


		MissingForeignKeyFinder missingFkFinder = new MissingForeignKeyFinder(cmddModel);
		missingFkFinder.setJdbcQuery(jdbcQuery);
		// Dimensions mapped to a null or empty list count as passing.
		Map<String, List<String>> missingValuesByDimension  = missingFkFinder.findMissingForeignKeys(dimensionNames, this.connection);
		
		String tooManyErrorsMessage="";
		
		// The total is counted separately from the reported values. When it exceeds the configured
		// maximum, a message is built, but it is not written anywhere in this method.
		int totalNoOfForeignKeyErrors = missingFkFinder.getNumberOfForeignKeysErrors(dimensionNames, this.connection);
		int maxNoOfConfiguredErrors= missingFkFinder.getMaxNoOfFactErrorsTobeReported();
		
		if(totalNoOfForeignKeyErrors > maxNoOfConfiguredErrors){
			tooManyErrorsMessage = "There are "+ totalNoOfForeignKeyErrors +" foreign key missing errors. Please correct all of them.";

		}
		
		// The count is reset on each call, but error file urls are kept across calls because the
		// map is never cleared.
		this.failDimensionCount = 0;
		for(Map.Entry<String,List<String>> entry: missingValuesByDimension.entrySet()){

			String dimName = entry.getKey();
			List<String> missingValues = entry.getValue();
			if(missingValues!=null && missingValues.size()>0 ){
				ErrorFileWriter errWriter = new ErrorFileWriter(this.errorDirectoryPath, dimName, "MISSING_DIMENSION_KEY");
				isValid = false;
				this.failDimensionCount++;
				errWriter.writeMessage("Foreign Key missing for "+ dimName +" from FACT_SPEND_TRANSACTION table."+
							" Please refer 'TRANSACTION_ID' to get details."+ missingValues );
				// The map is keyed by file url and maps to the dimension name, so each failing
				// dimension adds one entry.
				this.allErrorFileUrls.put(errWriter.getErrorFileUrl(), dimName);
							
			}
			
			
			
		}

		return isValid;
	}

	/**
	 * This is the directory in which error logs will be written.
	 * 
	 * @param errorDirectoryPath
	 */
	public void setErrorDirectoryPath(String errorDirectoryPath) {
		
		this.errorDirectoryPath = errorDirectoryPath;
	}

	/**
	 * The validation needs to execute queries over the database
	 * using this connection.
	 * 
	 * @param connection
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * This is the object that contains the schema of the cube and its relationships to the tables
	 * in the database.
	 * 
	 * @param cmddModel
	 */
	public void setCmddModel(CmddModel cmddModel) {
		this.cmddModel = cmddModel;
	}

	/**
	 * This is the list of dimension names to be included in the validation.
	 * 
	 * @param dimensionNames
	 */
	public void setDimensionNames(List<String> dimensionNames) {
		this.dimensionNames = dimensionNames;
	}
	
	public int getFailDimensionCount() {
		return failDimensionCount;
	}
	
	public Map<String,String> getAllErrorFileUrls(){
		return  this.allErrorFileUrls;
	}

	public JdbcTemplate getJdbcQuery() {
		return jdbcQuery;
	}

	public void setJdbcQuery(JdbcTemplate jdbcQuery) {
		this.jdbcQuery = jdbcQuery;
	}


}
