/*
 * Creates the cube's metadata tables by running four iBATIS mapped statements, identified by id,
 * against the cube's data source through a SqlMapClientTemplate bound to that cube.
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

public class GenerateMetaDataTable implements GenerateTableInterface {
	private static final Logger logger = Logger
			.getLogger(GenerateMetaDataTable.class);
	private Cube cube;

	public GenerateMetaDataTable(Cube cube) {
		this.cube = cube;
	}

	@Override
	public void generateTable() throws PublishingException {
		logger.debug("Start of the generateTable method");
		DataSource dataSource = null;
		try {

			// The finally block releases this data source whether or not the statements succeed.
			dataSource = CubePublishingDaoHelper.getCubeDataSource(cube

			.getCubeId());

			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer

			.createSqlMapClientTemplate(cube.getCubeId(), dataSource);

			// Statements run in this fixed order. If one fails, the rest are skipped, and this
			// method does nothing to undo those already run.
			sqlMapTemplate.update("createTransactionColumnsTable");

			sqlMapTemplate.update("createCtlDataSetTable");

			sqlMapTemplate.update("createAttributesTable");

			sqlMapTemplate.update("createFeedbackInfoTable");

		}

		catch (DaoFailedException e) {

			// Only DaoFailedException is wrapped here. SqlMapClientTemplate reports SQL failures
			// as Spring's unchecked DataAccessException, which passes through unwrapped.
			String msg = "EXCEPION IN CREATING META DATA TABLES";

			logger.error(msg, e);

			throw new PublishingException(msg, e);

		}

		finally {

			CubePublishingDaoHelper.releaseDataSource(dataSource);

		}
		logger.debug("End of the generateTable method");
	}
}
