/*
 * Reads and writes the feedback id list stored per rule-set uid in the ONLINE_FEEDBACK table of
 * the control database. The data source is resolved once per instance from the configuration
 * service's control database info, and each call builds a fresh JdbcTemplate on it. Spring
 * data-access failures are logged and rethrown as DaoFailedException, with the uid in the message.
 */
package com.melnenix.spendmanager.publishingui.dao;

import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationService;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.framework.DataSourceUtils;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class OnlineFeedbackDao {

	private static final Logger logger = Logger.getLogger(OnlineFeedbackDao.class);
	private static final String SELECT_QUERY = "SELECT feedback_ids from ONLINE_FEEDBACK WHERE id = ?";
	private static final String INSERT_QUERY = "INSERT INTO ONLINE_FEEDBACK (id, feedback_ids) VALUES (?, ?)";
	/**
	 * Set while the object is constructed, so each new instance looks up the control database
	 * configuration and asks DataSourceUtils for a data source; the registration service creates a
	 * new instance each time it traces feedback.
	 */
	private DataSource dataSource = getControlDBDataSource();

	public String getOnlineFeedbackIds(String uid) throws DaoFailedException {

		try {

			// queryForObject expects exactly one row: no row or several rows raise a
			// DataAccessException subclass, which the catch below turns into DaoFailedException; a
			// single row yields its feedback_ids column, which may be null.
			return new JdbcTemplate(this.dataSource).queryForObject(SELECT_QUERY, new String[] { uid },
					String.class);

		} catch (DataAccessException sqlException) {
			String message = "Fetch operation failed for " + uid;
			logger.error(message, sqlException);
			// The original exception is kept as the cause, so callers see the JDBC failure behind
			// the uid-specific message.
			throw new DaoFailedException(message, sqlException);
		}

	}

	/**
	 * Stores the comma-separated feedback id list of a new online feedback rule set under its uid.
	 */
	public void saveOnlineFeedbackIds(String uid, String feedbackIds) throws DaoFailedException {
		try {
			new JdbcTemplate(this.dataSource).update(INSERT_QUERY, new Object[] { uid, feedbackIds });
		} catch (DataAccessException sqlException) {
			String message = "Insert operation failed for " + uid;
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * Takes driver, URL, user and password from the control database's JdbcInfo; only the field
	 * initializer above calls it.
	 */
	private DataSource getControlDBDataSource() {
		// Get control DB info.
		ConfigurationService configService = ConfigurationServiceProvider.getConfigurationService();
		DatabaseInfo controlDbInfo = configService.getControlDatabaseInfo();
		JdbcInfo controlDbJdbcInfo = controlDbInfo.createJdbcInfo();

		// Get datasource
		DataSource dataSource = DataSourceUtils.getDataSource(null, controlDbJdbcInfo.getDriver(),
				controlDbJdbcInfo.getUrl(), controlDbJdbcInfo.getUser(), controlDbJdbcInfo.getPassword());

		return dataSource;
	}

}
