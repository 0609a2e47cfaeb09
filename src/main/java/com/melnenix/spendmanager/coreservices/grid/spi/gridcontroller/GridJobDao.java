/*
 * Reads and writes grid_job rows through Spring JDBC templates built on the DataSource passed to
 * the constructor. saveGridJob is the public write path. A job without an id gets one from
 * GridJobIdGenerator and is inserted; otherwise its row is updated. Lookups by job id or client id
 * map the first matching row and return null when nothing matches. findIncompleteGridJobs lists
 * jobs that still have unfinished tasks. The creation and modification timestamps come from the
 * current clock, not from the GridJobInfo.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Dao to access the grid_job table.
 */
public class GridJobDao {

  /**
   * Shared by the update, insert, lookup and delete statements.
   */
  private SimpleJdbcTemplate simpleJdbcTemplate;
  /**
   * Kept for the plain JdbcTemplate that needs a row limit and for the id generator.
   */
  private DataSource dataSource;

  public GridJobDao(DataSource dataSource) {
    init(dataSource);
  }

  private void init(DataSource ds) {
    dataSource = ds;
    this.simpleJdbcTemplate = new SimpleJdbcTemplate(ds);
  }

  /**
   * Saves modifications made on the grid job.
   */
  private void updateGridJob(GridJobInfo gridJobInfo) {
    // Writes only type, client id, cancel request date and a fresh last_modified_date, so
    // creation_date keeps its inserted value; an id with no row updates nothing, and the ignored
    // row count means no error is raised.
    String sql = "update grid_job set " + " grid_job_type = ?, client_id = ?," +
                        " last_modified_date = ?, cancel_request_date = ? " +
                        " where grid_job_id = ?";
    java.util.Date ts = Calendar.getInstance().getTime();
    simpleJdbcTemplate.update(sql, new Object[]{gridJobInfo.getType(), gridJobInfo.getClientId(), ts, gridJobInfo.getCancelRequestDate(), gridJobInfo.getGridJobId()});
  }

  /**
   * Saves grid job info into database.
   */
  private void createGridJob(GridJobInfo gridJobInfo) {
    String sql = "insert into grid_job(grid_job_id, grid_job_type, client_id, creation_date, last_modified_date, cancel_request_date ) " +
        " values (?, ?, ?, ?, ?, ?)";
    // The same timestamp is used for both creation_date and last_modified_date, so a new row
    // starts with them equal.
    java.util.Date ts = Calendar.getInstance().getTime();
    simpleJdbcTemplate.update(sql, new Object[]{gridJobInfo.getGridJobId(), gridJobInfo.getType(), gridJobInfo.getClientId(), ts, ts, gridJobInfo.getCancelRequestDate()});
  }

  /**
   * Find incomplete grid jobs.
   */
  public GridJobInfo[] findIncompleteGridJobs() {
    // With setMaxRows at most 100 jobs come back per call, and any further incomplete jobs are
    // left for a later call.
    final int MAX_ROWS = 100;
    // The join yields one row per matching task, so without distinct a job with three RUNNING
    // tasks would appear three times; tasks with a null status also count as unfinished.
    String sql = "select distinct j.grid_job_id, j.grid_job_type, j.client_id, j.cancel_request_date" +
                        " from grid_job j join grid_task t on (j.grid_job_id = t.grid_job_id) " +
                        " where t.status is null" +
                        " or t.status = 'SUBMITTED'" + 
                        " or t.status = 'RUNNING'" + " "; 

    ParameterizedRowMapper<GridJobInfo> mapper = new ParameterizedRowMapper<GridJobInfo>() {
      public GridJobInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
        GridJobInfo entry = new GridJobInfo();
        // The id is read as an int and turned into a string, so a stored 4001 becomes "4001", the
        // same form saveGridJob gives generated ids.
        entry.setGridJobId(String.valueOf(rs.getInt(1)));
        entry.setType(rs.getString(2));
        entry.setClientId(rs.getString(3));
        entry.setCancelRequestDate(rs.getDate(4));
        return entry;
      }
    };

    JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
    jdbcTemplate.setMaxRows(MAX_ROWS);
    List<GridJobInfo> incompleteJobsList = jdbcTemplate.query(sql, mapper);
    return incompleteJobsList.toArray(new GridJobInfo[incompleteJobsList.size()]);
  }

  public GridJobInfo getGridJobInfo(String gridJobId) {
    GridJobInfo result = null;
    // creation_date and last_modified_date are selected, but the mapper reads only the first four
    // columns.
    String sql = "select grid_job_id, grid_job_type, client_id, cancel_request_date, creation_date, last_modified_date " +
            " from grid_job where grid_job_id = ? ";
    ParameterizedRowMapper<GridJobInfo> mapper = new ParameterizedRowMapper<GridJobInfo>() {
      public GridJobInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
        GridJobInfo entry = new GridJobInfo();
        entry.setGridJobId(String.valueOf(rs.getInt(1)));
        entry.setType(rs.getString(2));
        entry.setClientId(rs.getString(3));
        entry.setCancelRequestDate(rs.getDate(4));
        return entry;
      }
    };

    List<GridJobInfo> resultsList = simpleJdbcTemplate.query(sql, mapper, new Object[]{gridJobId});
    // At most one row is expected for an id; the first is kept and null is returned when none
    // match.
    if (resultsList.size() > 0) {
      result = resultsList.get(0);
    }
    return result;
  }

  /**
   * Persist grid job info into database
   */
  public void saveGridJob(GridJobInfo gridJobInfo) {
    // A null id marks a new job; the generated id is set on the passed object before the insert,
    // which is how GridImpl.submitJob later reads the job id.
    if (gridJobInfo.getGridJobId() == null) {
      int id = GridJobIdGenerator.getInstance(dataSource).getNextId();
      gridJobInfo.setGridJobId(String.valueOf(id));
      createGridJob(gridJobInfo);
    } else {
      updateGridJob(gridJobInfo);
    }
  }
  
  public boolean deleteGridJob(String gridJobId) {
	  String sql = "delete from grid_job where grid_job_id = ?";
	  // Returns true when at least one row was deleted; grid_task rows are not touched by this
	  // statement.
	  int recordCount = simpleJdbcTemplate.update(sql, new Object[] { gridJobId });
	  return recordCount > 0;
  }
  
  public boolean deleteGridJob(GridJobInfo gridJobInfo) {
	  return deleteGridJob(gridJobInfo.getGridJobId());
  }

  public GridJobInfo findGridJobInfoByClientId(String clientId) {
    GridJobInfo result = null;
    String sql = "select grid_job_id, grid_job_type, client_id, cancel_request_date, creation_date, last_modified_date " +
            " from grid_job where client_id = ? order by creation_date desc";
    ParameterizedRowMapper<GridJobInfo> mapper = new ParameterizedRowMapper<GridJobInfo>() {
      public GridJobInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
        GridJobInfo entry = new GridJobInfo();
        entry.setGridJobId(String.valueOf(rs.getInt(1)));
        entry.setType(rs.getString(2));
        entry.setClientId(rs.getString(3));
        entry.setCancelRequestDate(rs.getDate(4));
        return entry;
      }
    };

    List<GridJobInfo> resultsList = simpleJdbcTemplate.query(sql, mapper, new Object[]{clientId});
    if (resultsList.size() > 0) {
      result = resultsList.get(0);
    }
    return result;
  }

}
