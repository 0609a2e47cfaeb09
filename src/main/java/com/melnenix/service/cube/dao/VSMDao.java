/*
 * Adds or removes a VSM_ID column on a dimension's detail table, and creates or drops a temporary
 * two-column table, all with plain SQL through JdbcTemplate. The add and remove methods first ask
 * columnExists whether detail_<name> already has VSM_ID in the current schema, so repeated calls
 * leave the table as it is instead of issuing a second ALTER. The column methods look up the
 * DataSource by the data set's cube id, while the temp-table methods take one from the caller.
 */
package com.melnenix.service.cube.dao;

import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.IntegrationType;
import com.dorsavik.expensemap.model3.DataSet;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class VSMDao extends SqlMapClientDaoSupport {
	private final static Logger logger = Logger.getLogger(VSMDao.class);

	public void addDimensionForVSMID(DataSet ds,DimensionMeta dimensionMeta, IntegrationType integrationType) {
		JdbcTemplate template = new JdbcTemplate(ApplicationContextLocator.getBean(ds.getCubeMeta().getId(),DataSource.class));
		
		int count = columnExists(dimensionMeta,template);
		
		// A count of 0 means the column is absent, so ALTER runs only then.
		if (count == 0) {
			String ADD_COLUMN = "ALTER TABLE detail_" + dimensionMeta.getName()
					+ " ADD COLUMN VSM_ID varchar(50) DEFAULT NULL" ;
			template.execute(ADD_COLUMN);
		}
	}

	public int columnExists(DimensionMeta dimensionMeta,JdbcTemplate template) {
		// database() limits the search to the schema of the current connection, so the count is 1
		// when the column exists there and 0 otherwise.
		String COLUMN_EXISTS = "SELECT COUNT(1) FROM information_schema.columns WHERE TABLE_SCHEMA = database() and table_name = 'detail_" + dimensionMeta.getName() + "' and column_name = 'VSM_ID'";
		int count = template.queryForInt(COLUMN_EXISTS);
		return count;
	}

	public void removeVSMIDFromDimension(DataSet ds,DimensionMeta dimensionMeta) {
		JdbcTemplate template = new JdbcTemplate(ApplicationContextLocator.getBean(ds.getCubeMeta().getId(),DataSource.class));
		
		int count = columnExists(dimensionMeta,template);

		// The column is dropped only when the check found it.
		if (count > 0) {
			String DROP_COLUMN = "ALTER TABLE detail_" + dimensionMeta.getName()
					+ " DROP COLUMN VSM_ID";
			template.execute(DROP_COLUMN);			
		}
	}
	
	/**
	 * The table holds pairs of dimension id and VSM id; tableName goes unquoted into the DDL, so
	 * it must be a valid identifier.
	 */
	public void createTempTable(DataSource dataSource, String tableName) {
		JdbcTemplate template = new JdbcTemplate(dataSource);
		String CREATE_TABLE = new StringBuilder().append("CREATE TEMPORARY TABLE ").append(tableName).append(" ( ")
												 .append("`DIMENSION_ID` INT(11) NOT NULL, ")
												 .append("`VSM_ID` VARCHAR(20) NOT NULL")
												 .append(") ENGINE=MyISAM ").toString();
		template.execute(CREATE_TABLE);
	}
	
	public void dropTempTable(DataSource dataSource, String tableName) {
		JdbcTemplate template = new JdbcTemplate(dataSource);
		// Plain DROP TABLE with no existence check, so it fails if the table is absent.
		String DROP_TABLE = "DROP TABLE " + tableName;
		template.execute(DROP_TABLE);
	}
	
	
	
	
}
