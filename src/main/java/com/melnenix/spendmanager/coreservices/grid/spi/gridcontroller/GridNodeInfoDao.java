package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Provides operations to read from and write to the grid_node_info table.
 */
public class GridNodeInfoDao {
  private DataSource dataSource;

  /**
   * Constructor uses a static method (provided by gridcontroller package) to request
   * a datasource.
   */
  public GridNodeInfoDao() {
    // Gets a new data source from configuration every time this constructor runs.
    this.dataSource = GridControllerDataSourceProvider.getDataSource();
  }

  /**
   * Constructor takes a data source instance.
   */
  public GridNodeInfoDao(DataSource ds) {
    this.dataSource = ds;
  }
  
  /**
   * Updates a grid node status field in the grid_node_info table. 
   * Typically done after pinging the grid node.
   */
  public void updateNodeStatus(GridNodeInfo nodeInfo) {
    String sql = "update grid_node_info set status = ?, last_modified_date = ?" +
                        "  where grid_node_id = ?";
    java.util.Date ts = Calendar.getInstance().getTime();
    JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
    // Explicit SQL types are given so that a null status is still bound as VARCHAR.
    jdbcTemplate.update(sql, 
            new Object[]{nodeInfo.getStatus(), ts, nodeInfo.getNodeId()}, 
            new int[]{Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR});
  }

  /**
   * Returns all grid nodes in the grid_node_info table.
   */
  public GridNodeInfo[] findAllNodes() {
    String sql = "select grid_node_id, url, status, node_type from grid_node_info";
    SimpleJdbcTemplate simpleJdbcTemplate = new SimpleJdbcTemplate(dataSource);

    ParameterizedRowMapper<GridNodeInfo> mapper = 
      new ParameterizedRowMapper<GridNodeInfo>() {
        public GridNodeInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
          return mapRecord(rs);
        }
      };

    List<GridNodeInfo> resultsList = 
    	simpleJdbcTemplate.query(sql, mapper, new Object[]{});

    return toArray(resultsList);
  }

  /**
   * Returns the grid nodes in the grid_node_info table that 
   * match the given status flag.
   */
  public GridNodeInfo[] findNodesByStatus(String status) {
    String sql = "select grid_node_id, url, status, node_type from grid_node_info where status = ?";
    SimpleJdbcTemplate simpleJdbcTemplate = new SimpleJdbcTemplate(dataSource);

    ParameterizedRowMapper<GridNodeInfo> mapper = 
	    new ParameterizedRowMapper<GridNodeInfo>() {
		public GridNodeInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
		    return mapRecord(rs);
	    }
    };

    List<GridNodeInfo> resultsList = 
    	simpleJdbcTemplate.query(sql, mapper, new Object[] {status});

    return toArray(resultsList);
  }
  
  /**
   * Returns grid node in the grid_node_info table that 
   * match the given id.
   */
  public GridNodeInfo getNode(String nodeId) {
	  String sql = "select grid_node_id, url, status, node_type from grid_node_info where grid_node_id = ?";
	  SimpleJdbcTemplate simpleJdbcTemplate = new SimpleJdbcTemplate(dataSource);
	  
	  ParameterizedRowMapper<GridNodeInfo> mapper = 
		  new ParameterizedRowMapper<GridNodeInfo>() {
		  public GridNodeInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
			  return mapRecord(rs);
		  }
	  };
	  
	  GridNodeInfo result = null;
	  try {
	   result = simpleJdbcTemplate.queryForObject(sql, mapper, new Object[] {nodeId});
	  }
	  catch(EmptyResultDataAccessException e) {
	      result = null;
	  }
	  return result;
  }

  private GridNodeInfo[] toArray(List<GridNodeInfo> list) {
    return list.toArray(new GridNodeInfo[list.size()]);
  }

  /**
   * Column order must match the select lists above: id, url, status, type.
   */
  private GridNodeInfo mapRecord(ResultSet rs) throws SQLException {
    GridNodeInfo r = new GridNodeInfo();
    r.setNodeId(rs.getString(1));
    r.setUrl(rs.getString(2));
    r.setStatus(rs.getString(3));
    r.setType(rs.getString(4));
    return r;
  }
}
