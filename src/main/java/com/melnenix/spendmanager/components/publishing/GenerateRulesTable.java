/*
 * Creates the cube's feasible rule types table by running one iBATIS mapped statement through a
 * SqlMapClientTemplate built for the cube's id and data source, then releases the data source.
 */
package com.melnenix.spendmanager.components.publishing;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDaoHelper;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class GenerateRulesTable implements GenerateTableInterface 
{
	private static Logger logger = Logger.getLogger(GenerateRulesTable.class);
	private Cube cube;
	
	/**
	 * Only stores the cube; nothing here throws, despite the declared exception.
	 */
	public GenerateRulesTable(Cube cube) throws PublishingException {
		this.cube = cube;		
	}
	
	@Override
	public void generateTable() throws PublishingException 
	{
		logger.debug("Start of generateTable method ");
		DataSource dataSource = null;
		
		try {		
			dataSource = CubePublishingDaoHelper.getCubeDataSource(cube.getCubeId());
			SqlMapClientTemplate sqlMapClientTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cube.getCubeId(),dataSource);
			// create the feasible rule types table
			sqlMapClientTemplate.update("createFeasibleRuleTypesTable");
			

		} catch (DaoFailedException e) {
			// Only DaoFailedException is wrapped. A SQL failure from update arrives as Spring's
			// unchecked DataAccessException and is not caught here, though the finally block still
			// releases the data source.
			String msg = "EXCEPTION WHILE CREATING FEASIBLE RULE TYPES";
			logger.error(msg, e);
			throw new PublishingException(msg, e);
		}
		finally
		{
			CubePublishingDaoHelper.releaseDataSource(dataSource);
		}
		logger.debug("End of generateTable method ");
	}

	
}
