/*
 * Checks that two IdGenerator instances sharing one id table hand out distinct ids. setUp builds
 * both generators over the same tables, clears the sequence row and re-creates it. The test then
 * draws ids from the two generators in turn and prints them.
 */
package com.melnenix.spendmanager.framework.database.idgenerator;

import com.melnenix.spendmanager.framework.DbTestUtils;

import javax.sql.DataSource;

import junit.framework.TestCase;

public class IdGeneratorTest extends TestCase
{
	public IdGeneratorTest()
	{
		DbTestUtils.initEnvironmentForUnitTests();
	}
	
	String TABLE_NAME = "inputset";
	String ID_TABLE_NAME = "inputset_ID";
	int initStartId = IdGenerator.DEFAULT_START_ID;
	/**
	 * A block size of 1 makes every getNextId call claim its own id through the database. For
	 * example, with next_id 1, generator1 returns 1 and stores 2, then generator2 returns 2.
	 */
	int initIdBlockSize = 1;
	
	IdGenerator idGenerator1;
	IdGenerator idGenerator2;

	public void setUp() throws Exception
	{
		DataSource dataSource = DbTestUtils.getTestControlDbDataSource();
		idGenerator1 = new IdGenerator(dataSource, ID_TABLE_NAME, TABLE_NAME, 
				initStartId, initIdBlockSize, "select max(id) from " + TABLE_NAME);
		
		idGenerator2 = new IdGenerator(dataSource, ID_TABLE_NAME, TABLE_NAME, 
				initStartId, initIdBlockSize, "select max(id) from " + TABLE_NAME);

		// Removing the row first makes createIdSequence start from initStartId or the table's max
		// id plus one, not from a value left by an earlier run.
		idGenerator1.deleteIdSequence();
		idGenerator2.deleteIdSequence();
		
		idGenerator1.createIdSequence();
		idGenerator2.createIdSequence();
	}

	public void test_getNextId() throws Exception 
	{
		System.out.println("Next ID(1): " + idGenerator1.getNextId());
		System.out.println("Next ID(2): " + idGenerator2.getNextId());
		System.out.println("Next ID(2): " + idGenerator2.getNextId());
		System.out.println("Next ID(1): " + idGenerator1.getNextId());
		
	}

}
