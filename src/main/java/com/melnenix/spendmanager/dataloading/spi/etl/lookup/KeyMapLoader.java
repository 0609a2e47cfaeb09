/*
 * Builds a map from natural key to surrogate key by running the configured load query through the
 * JDBC template. Each row adds one entry: column 1 read as a string and column 2 as an int.
 * setJdbcTemplate and setMapName must be called before afterPropertiesSet, which checks only those
 * two. loadKeyMap also needs the load query set.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.lookup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.util.Assert;

public class KeyMapLoader
implements InitializingBean {

    private static int MAX_INMEMORY_SIZE = 200000;
    private String     mapName     = null;
    private String     loadQuery   = null;
    private String     countQuery  = null;
    JdbcOperations     jdbcTemplate = null;

    /**
     * @return the mapName
     */
    public String getMapName() {
	return mapName;
    }

    /**
     * @param mapName
     *            the mapName to set
     */
    public void setMapName(String mapName) {
	this.mapName = mapName;
    }

    /**
     * @return the loadQuery
     */
    public String getLoadQuery() {
	return loadQuery;
    }

    /**
     * @param loadQuery
     *            the loadQuery to set
     */
    public void setLoadQuery(String loadQuery) {
	this.loadQuery = loadQuery;
    }

    /**
     * @return the countQuery
     */
    public String getCountQuery() {
	return countQuery;
    }

    /**
     * @param countQuery
     *            the countQuery to set
     */
    public void setCountQuery(String countQuery) {
	this.countQuery = countQuery;
    }

    /**
     * Each call makes a new map and runs the query again. When rows repeat a natural key, the row
     * read last wins.
     */
    public Map loadKeyMap() {
	final Map<Object, Object> keyMap = new HashMap<Object, Object>();

	jdbcTemplate.query(loadQuery, new RowCallbackHandler() {
	    public void processRow(ResultSet rs) throws SQLException {
		String naturalKey = rs.getString(1);
		// getInt returns 0 for an SQL NULL, so a null surrogate key is stored as 0.
		int surrogateKey   = rs.getInt(2);
		keyMap.put(naturalKey, surrogateKey);
	    }
	});

	return keyMap;
    }

    public void setJdbcTemplate(JdbcOperations jdbcTemplate) {
	this.jdbcTemplate = jdbcTemplate;
    }

    public void afterPropertiesSet() throws Exception {
	Assert.notNull(jdbcTemplate, "KeyMapLoader requires a data source.");
	Assert
		.notNull(mapName,
			"KeyMapLoader requires a map name");
    }
}
