package com.melnenix.spendmanager.framework.database.idgenerator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Database independent implementation to get unique id values. 
 */
public class IdGenerator
{
	private static final Logger logger = Logger.getLogger(IdGenerator.class);
	
	public final static int DEFAULT_ID_BLOCK_SIZE = 100;
	public final static int DEFAULT_START_ID = 1;
	public final static int  DEFAULT_STEP = 1;

	private SimpleJdbcTemplate simpleJdbcTemplate;
	private String idTableName;
	private String tableName;
	
	/**
	 * Together with idBlockLastId this marks the reserved range; the block is exhausted once
	 * current passes last.
	 */
	private int idBlockCurrentId;	// calculated next id
	private int idBlockLastId;		// last id of keys to be used by this process.

	private int initStartId;	// id's start number only used for initial creation
	private int initIdBlockSize;  // block size. only used for initial creation
	private Integer existingMaxId; // used for initial. This is max id of existing rows
								// in the TABLE for which this IdGenerator will generate id's
	

	private int step = DEFAULT_STEP;	// always 1.
	

	/**
	 * create an IdGenerator which will use the specified table to generate
	 * unique id values for the specified table.
	 * @param ds Datasource that connection come from
	 * @param idTableName table that will be used to get the next id. 
	 * if specify to initialize the idTable for the specified table, the table 
	 * must have columns with the following names:  table_name, next_id and id_block_size. 
	 * @param tableName table for which id's will be generated using this IdGenerator class 
	 * @param initStartId 
	 *        Only used if an existing id table entry for the specified table does
	 *        not yet exist. This is the start value that will be returned in the
	 *        first id block except if there are existing rows in the table, it'll
	 *        start with the max id of the existing rows plus the step or initStartId
	 *        whichever is greater.
	 * @param initIdBlockSize 
	 *        Only used if an existing id table entry for the specified table does
	 *        not exist
	 * @param findRealMaxIdSql 
	 *        This is optional.
	 *        sql used to get the real max id of existing rows in the table. It can be
	 *        null if the table for which id's will be generated has no rows
	 *
	 */
	public IdGenerator(DataSource ds, String idTableName,
	        String tableName, int initStartId, int initIdBlockSize,
			String findRealMaxIdSql)
	{
		logger.info("Creating id sequence for table '" + tableName 
		        + "' in table '" + idTableName + " ...");
		this.idTableName = idTableName;
		this.tableName = tableName;
		this.simpleJdbcTemplate = new SimpleJdbcTemplate(ds);

		// Doesn't really matter what these numbers are. They're to initialize
		// pointers and to trigger initial obtaining of next block of id values.
		this.idBlockCurrentId = 0;
		// Starting with last below current makes the first getNextId call see an exhausted block
		// and load one from the id table.
		this.idBlockLastId = this.idBlockCurrentId - 1;
		
		//these are used to create id sequence for the table if it doesn't exist
		this.initStartId = initStartId;
		this.initIdBlockSize = initIdBlockSize;
		if (findRealMaxIdSql != null)
		{
			// Run once at construction, so rows added to the table later do not affect the start
			// id of a sequence created afterwards.
			this.existingMaxId = simpleJdbcTemplate.queryForObject(
					findRealMaxIdSql, Integer.class);
		}
		else
		{
			this.existingMaxId = null;
		}
	}


	/**
	 * get the next unique id value for the table for which this IdGenerator
	 * was configured
	 * @return next unique id value.
	 */
	synchronized public int getNextId()
	{
		// Ids are handed out from memory until the reserved block is used up, so the database is
		// touched only once per block.
		if (idBlockCurrentId > idBlockLastId)
		{
			obtainNextBlockOfIds();
		}
		int nextId = idBlockCurrentId;
		
		idBlockCurrentId++;

		return nextId;
	}

	/**
	 * Get next block of id's 
	 */
	private void obtainNextBlockOfIds()
	{
		logger.debug("loading next block of ids...");
		int attempts = 0;
		int maxAttempts = 5;
		boolean isSuccess = false;
		while (attempts < maxAttempts && !isSuccess)
		{
			// get existing id block
			IdSequenceInfo idEntry = getIdSequenceInfo();
			if (idEntry == null)
			{
				// create one
				idEntry = createIdSequence();
			}
			if (idEntry != null)
			{
				this.idBlockCurrentId = idEntry.next_id;
				// Last id in the block is inclusive. Example: next_id 101, block size 100, step 1
				// gives ids 101 to 200 and writes 201 back as next_id.
				this.idBlockLastId = idBlockCurrentId + idEntry.id_block_size
						* step - step;

				// NOTE: nextId field is the next unused id and is not part of 
				// the block.
				int updatedNextId = idBlockLastId + step;
				
				// The update matches on the next_id that was read, so if another process reserved
				// the block first no row changes and this loop reads the entry again.
				isSuccess = updateNextId(idEntry.next_id, updatedNextId);
			}
			// Covers both a lost update race and a failed insert of a new entry; each failure
			// waits one second and counts as one of five attempts.
			if (!isSuccess)
			{
				// give it a little bit before try again
				final long ONE_SECOND = 1000;
				try
				{
					Thread.sleep(ONE_SECOND);
				}
				catch (InterruptedException e)
				{
				}
				attempts++;
			}
		}// while
		if (!isSuccess)
		{
			String msg = "Failed to obtain block of ids for table " 
			        + tableName + " after " + attempts + " attempts.";
			logger.error(msg);
			// After five failed attempts callers get an unchecked exception rather than an id.
			throw new RuntimeException(msg);
		}
	}

	/**
	 * Update the new nextId value
	 * @param originalNextId original next id value used for the where 
	 * criteria to prevent getting some other process's id values.
	 * @param updatedNextId update next id value
	 * @return true if a row was updated
	 */
	synchronized
	boolean updateNextId(int originalNextId, int updatedNextId)
	{
		logger.debug("updating nextId using originalNextId=" + originalNextId
				+ ", updatedNextId=" + updatedNextId);
		String updateSql = "update " + idTableName + " SET " 
		        + "next_id = ?, last_updated_dt = current_timestamp " 
		        + " where table_name = ? and next_id = ?";
		
		// Zero rows means the entry was missing or next_id had already moved on.
		int affectedRecords = this.simpleJdbcTemplate.update(updateSql,
				updatedNextId, tableName, originalNextId);
		return (affectedRecords == 0) ? false : true;
	}
    
    
    
	/**
	 * Create the id sequence entry for the given table name. 
	 * The parameters used to set next_id and id_block_size will be the values
	 * specified in the constructor.
	 * @return IdSequenceInfo for the newly created entry or null if the entry
	 * could not be created.
	 */
    synchronized
    IdSequenceInfo createIdSequence()
    {
    	logger.info("creating new id sequence in sequenceTable: "
    				+ idTableName + " for tableName: " + tableName);
    	
    	String sql = "insert into " + idTableName 
    		+ "(table_name, next_id, id_block_size) "
    		+ " values (?, ?, ?)";

		IdSequenceInfo idEntry = new IdSequenceInfo();
		idEntry.tableName = this.tableName;
		if (this.existingMaxId == null)
		{
			// existing table is empty. use specified initial start
			idEntry.next_id = this.initStartId;
		}
		else
		{
			// next id value will be the greater of the specified initial start id value
			// or the max of the existing id's in the given table plus the step value. 
			idEntry.next_id = Math.max(initStartId, existingMaxId + step); 
		}
		idEntry.id_block_size = this.initIdBlockSize;

		try
		{
			// A duplicate table_name row makes the insert fail with a data integrity violation,
			// which is turned into null so the caller can retry.
			this.simpleJdbcTemplate.update(sql, tableName, idEntry.next_id,
					idEntry.id_block_size);
		}
		catch (DataIntegrityViolationException e)
		{
			logger.info("Failed to create idSequence for idTableName: " 
			    + idTableName + ", tableName: " + tableName + "."
				+ "Will re-try again. It is possible that another instance of this"
				+ " class (running in this or some other JVM) already created it."
				, e);
			// it is possible to have problem here because there are two JVMs running and
			// both decided to generate the id table entry.
			// if that's the case, return null but outside this method, there is a retry
			idEntry = null;
		}

		return idEntry;
    }
    

    /**
     * useful for testing
     */
    synchronized
    void deleteIdSequence()
    {
    	// Removes the whole sequence entry, so the next block request recreates it from the
    	// constructor values.
    	String sql = "delete from " + idTableName + " where table_name = ?";
		this.simpleJdbcTemplate.update(sql, tableName);
    }

    /**
     * get existing id sequence info
     * @return existing IdSequenceInfo or null if it doesn't exist
     */
    synchronized
    IdSequenceInfo getIdSequenceInfo()
    {

    	String sql = "select table_name, next_id, id_block_size "
    			+ " from " + idTableName + " where table_name = ?";
    	
    	ParameterizedRowMapper<IdSequenceInfo> mapper 
    			= new ParameterizedRowMapper<IdSequenceInfo>(){
  			public IdSequenceInfo mapRow(ResultSet rs, int rowNum) 
										throws SQLException
			{
				IdSequenceInfo entry = new IdSequenceInfo();
				entry.tableName = rs.getString(1);
				entry.next_id = rs.getInt(2);
				entry.id_block_size = rs.getInt(3);
				
				return entry;
			}
    		
    	};

        List<IdSequenceInfo> results = this.simpleJdbcTemplate.query(sql, 
				mapper, tableName);
        // When several rows match, only the first is used.
        if (results.size() == 0)
        {
        	logger.info("id sequence doesn't exist. idTableName: "
        			+ idTableName + ", tableName: " + tableName);
        	return null;
        }
		return results.get(0);
    }
    

	/**
	 * Plain holder for one id table row; fields are read and written directly within the package.
	 */
	public
	class IdSequenceInfo 
	{
		String tableName;
		int next_id;
		int id_block_size;
	}
}
