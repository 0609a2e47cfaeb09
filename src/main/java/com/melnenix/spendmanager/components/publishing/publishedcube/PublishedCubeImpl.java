/*
 * Exposes a published cube's destination database. The connection details, host and port are read
 * once from the publisher configuration when the object is built, and getters return those stored
 * values. Each attribute lookup opens a new private data source from the stored connection
 * details, queries the attributes table, and shuts the data source down again.
 */
package com.melnenix.spendmanager.components.publishing.publishedcube;

import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.publishing.PublisherSdmConfigUtil;
import com.melnenix.spendmanager.components.publishing.spi.publishedcube.PublishedCube;
import com.melnenix.spendmanager.framework.database.SpendDataSourceManager;

import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class PublishedCubeImpl implements PublishedCube {

	private SpendDataSourceManager dsManager = SpendDataSourceManager.getInstance();
	private JdbcInfo jdbcInfo = null;
	private String host = null;
	private String port = null;

	public PublishedCubeImpl(String dbName) {
		jdbcInfo = PublisherSdmConfigUtil.getDestinationJDBCInfo(dbName);
		host = PublisherSdmConfigUtil.getDestinationHostName();
		port = PublisherSdmConfigUtil.getDestinationHostPort();
	}

	@Override
	public JdbcInfo getJdbcInfo() {
		return jdbcInfo;
	}

	@Override
	public String getAttributeValue(String attributeName) {
		final boolean decryptPassword = true;
		DataSource ds = null;
		String attributeValue = null;
		try {
			ds = dsManager.getPrivateDataSource(jdbcInfo.getDriver(), jdbcInfo.getUrl(), jdbcInfo.getUser(),
					jdbcInfo.getPassword(), decryptPassword);
			JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
			String tableName = "attributes";
			// The attribute name is bound as a parameter, and the table name is a fixed literal,
			// so the concatenation adds no text from the caller.
			String querySql = "SELECT value FROM " + tableName + " WHERE name = ? ";
			try {
				attributeValue = jdbcTemplate.queryForObject(querySql, new Object[] { attributeName },
						String.class);
			} catch (EmptyResultDataAccessException e) {
				attributeValue = null;
			}
		} finally {
			// This runs on success and on failure, so the data source opened for this call is
			// released each time; ds is still null here if creating it threw.
			dsManager.shutdownDataSource(ds);
		}

		return attributeValue;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public String getPort() {
		return port;
	}

}
