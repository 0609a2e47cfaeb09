/*
 * Turns each row of a select into one batched insert. For each row the ColumnMapper fills the
 * insert's parameters, and if an IdGenerator was given, a fresh id overwrites parameter 1. That id
 * can also be stored in objectIdMap against the row's first column. Rows are sent in batches of
 * 100, with the remainder sent at the end. The connection comes from DataSourceUtils, so it is the
 * transaction's connection when one is bound.
 */
package com.melnenix.cubem.service.support;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;

import com.melnenix.framework.persistence.IdGenerator;

/**
 * A generic results processor for query results, that updates the result columns into an insert
 * statement.
 */
class GenericResultsProcessor implements ResultSetExtractor {

	private JdbcTemplate jdbcTemplate;
    private IdGenerator uuidGenerator;
    /**
     * Counts rows added; every hundredth row triggers a batch send.
     */
    private int counter = 0;

    private Map<String, String> objectIdMap;

	/**
	 * @param columnMapper
	 * @param jdbcTemplate
	 * @param insert
	 * @param uuidGenerator
	 * @param putIdInObjectIdMap
	 * @param objectIdMap
	 */
	protected GenericResultsProcessor(ColumnMapper columnMapper,
			JdbcTemplate jdbcTemplate, String insert, 
			IdGenerator uuidGenerator, boolean putIdInObjectIdMap, Map<String, String> objectIdMap) {
		super();
		this.columnMapper = columnMapper;
		this.jdbcTemplate = jdbcTemplate;
		this.insert = insert;
		this.uuidGenerator = uuidGenerator;
		this.putIdInObjectIdMap = putIdInObjectIdMap;
		this.objectIdMap = objectIdMap;
		
	}

	private ColumnMapper columnMapper;
	private String insert;
	private boolean putIdInObjectIdMap;
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.jdbc.core.ResultSetExtractor#extractData(java.sql.ResultSet)
	 */
	public Object extractData(ResultSet rs) throws SQLException,
			DataAccessException {
		PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = DataSourceUtils.getConnection(jdbcTemplate.getDataSource());
            ps = conn.prepareStatement(insert);
	        while (rs.next()) {
                columnMapper.mapColumns(rs, ps, objectIdMap);
                // The id is set after mapColumns, so it replaces any value the mapper put in
                // parameter 1.
                if (uuidGenerator != null) {
                    Object newId = uuidGenerator.generateId();
                    ps.setObject(1, newId);
                    if (putIdInObjectIdMap) {
                    	// Maps the source row's first column, its old id, to the newly generated
                    	// id.
                    	objectIdMap.put(rs.getString(1), newId.toString());
                    }
                }
	            ps.addBatch();
	            counter++;
	            // With 250 rows, batches go out at 100 and 200, and the last 50 go with the final
	            // executeBatch.
	            if (counter % 100 == 0) {
	            	System.out.println("executed batch..." + counter );
	            	 ps.executeBatch();
	                 
	            }
	        } 
            System.out.println("executing final batch ..." + counter );
            ps.executeBatch();
            System.out.println("executed final batch ..." + counter );
            // Returns null; the work is done entirely through the inserts.
            return null;
        }
        catch (SQLException s) {
            s.printStackTrace();
            throw s;
        } finally {
            // The statement is closed and the connection released even when a batch fails.
            JdbcUtils.closeStatement(ps);
            DataSourceUtils.releaseConnection(conn, jdbcTemplate.getDataSource());
        }
	}
}
