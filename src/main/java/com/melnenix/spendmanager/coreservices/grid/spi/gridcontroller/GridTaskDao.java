/*
 * Stores grid task rows and their name/value properties in two tables through Spring JDBC, and
 * reads them back as TaskState objects. saveTask picks insert or update by whether the task
 * already has an id. Both paths write the task row and its properties inside one read-committed
 * transaction. Every read goes through mapRecord, which fills a TaskState from the ten selected
 * columns and then loads that task's properties with a second query. Both templates and the
 * transaction manager are built over the one data source chosen at construction.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class GridTaskDao {
  private static final Logger logger = Logger.getLogger(GridTaskDao.class);
  /**
   * Used only by insertTask and updateTask. It is bound to the same data source as both templates,
   * so JDBC calls made inside those transactions share the transaction's connection.
   */
  private PlatformTransactionManager tm = null;
  private SimpleJdbcTemplate simpleJdbcTemplate;
  private JdbcTemplate jdbcTemplate;
  private DataSource dataSource;

  /**
   * Takes its data source from GridControllerDataSourceProvider instead of having one passed in.
   */
  public GridTaskDao() {
    DataSource dataSource = GridControllerDataSourceProvider.getDataSource();
    init(dataSource);
  }

  public GridTaskDao(DataSource dataSource) {
    init(dataSource);
  }

  private void init(DataSource dataSource) { 
    this.simpleJdbcTemplate = new SimpleJdbcTemplate(dataSource);
    this.jdbcTemplate = new JdbcTemplate(dataSource);
    this.dataSource = dataSource;
    DataSourceTransactionManager tm= new DataSourceTransactionManager();
    tm.setDataSource(dataSource);
    this.tm = tm;
  }
 
  /**
   * Overwrites the changeable columns of the row matched by task id and stamps last_modified_date.
   * grid_job_id, grid_task_uuid and creation_date keep their values, and the count of updated rows
   * is ignored.
   */
  private void updateTask(final TaskState task) {
       
    final String sql = "update grid_task set grid_node_id = ?,grid_node_request_id = ?,status = ?,progress_message = ?,number_of_failures = ?, last_modified_date = ?, client_id = ?, requested_grid_node_id = ?  where grid_task_id = ?";
      // Taken once before the transaction starts, so the stamp is the time of the call rather than
      // of the commit.
      final Date ts = Calendar.getInstance().getTime();
      
      final TransactionDefinition txnDef = getTxnDefinition();
      TransactionTemplate txnTemplate = new TransactionTemplate(tm, txnDef);
      txnTemplate.execute(new TransactionCallback() {
         public Object doInTransaction(TransactionStatus txStatus) {

              // The type array lines up position by position with the argument array. The task id
              // comes last because it binds the where clause, and Integer.valueOf throws
              // NumberFormatException for a non-numeric id.
              jdbcTemplate.update(sql, new Object [] {task.getNodeId(),task.getNodeRequestId(),task.getStatus(),task.getProgressMessage(),task.getNumberOfFailures(),ts,task.getClientId(),task.getRequestedNodeId(),Integer.valueOf(task.getTaskId())},new int[] {12,12,12,12,4,Types.TIMESTAMP,12,12,4});
              // Called inside the callback so the property writes commit or roll back together
              // with the task row. An unchecked exception from either one rolls back both.
              saveTaskProperties(task);
              return null;
          }
      });
  }

  /**
   * Expects the id and UUID that saveTask has just set. Called directly with a null id, it fails
   * in Integer.valueOf.
   */
  private void insertTask(final TaskState task) {

      TransactionDefinition txnDef = getTxnDefinition();
      TransactionTemplate txnTemplate = new TransactionTemplate(tm, txnDef);
      final String sql = "insert into grid_task(grid_task_id, grid_job_id, grid_task_uuid, grid_node_id, grid_node_request_id, status, progress_message, number_of_failures, creation_date, last_modified_date, client_id, requested_grid_node_id )  values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

      // The same instant fills creation_date and last_modified_date, so a fresh row shows the two
      // as equal.
      final Date ts = Calendar.getInstance().getTime();

      txnTemplate.execute(new TransactionCallback() {
         public Object doInTransaction(TransactionStatus txStatus) {

              jdbcTemplate.update(sql,new Object [] {Integer.valueOf(task.getTaskId()),
                                                      Integer.valueOf(task.getGridJobId()),task.getTaskUUID(),
                                                      task.getNodeId(),
                                                      task.getNodeRequestId(),
                                                      task.getStatus(),
                                                      task.getProgressMessage(),
                                                      task.getNumberOfFailures(),
                                                      ts,
                                                      ts,
                                                      task.getClientId(),
                                                      task.getRequestedNodeId()},
                                                new int[] {Types.INTEGER,
                                                Types.INTEGER,
                                                Types.CHAR,
                                                12,
                                                12,
                                                12,
                                                12,
                                                4,
                                                Types.TIMESTAMP,
                                                Types.TIMESTAMP,
                                                12,
                                                12});
              saveTaskProperties(task);
              return null;

         }
      });

  }

  /**
   * Upserts each property one at a time, and a null property set writes nothing. Names stored
   * earlier but no longer in the set stay in the table, because nothing here deletes them.
   */
  private void saveTaskProperties(TaskState task) {
    
    TaskProperties props = task.getTaskProperties();
    String taskId = task.getTaskId();
    if (props != null) {
      for (Map.Entry<String,String> p : props.getAll().entrySet()) {
         saveTaskProperty(taskId,p.getKey(),p.getValue());
      }
    }
  }

  /**
   * Read-committed isolation with DefaultTransactionDefinition's default propagation, which joins
   * a transaction already in progress instead of starting a new one.
   */
  private TransactionDefinition getTxnDefinition() {
	  DefaultTransactionDefinition txnDef = new DefaultTransactionDefinition();
	  txnDef.setIsolationLevel(TransactionDefinition.ISOLATION_READ_COMMITTED);
	  return txnDef;
  }

  /**
   * Changes the caller's object in place: after an insert it carries its new id and a random UUID,
   * so a second saveTask on it takes the update path. Example: a fresh TaskState with a null id
   * gets the generator's next id, say 42, stored as the string "42", and is then inserted.
   */
  public void saveTask(TaskState task) {
    if (task.getTaskId() == null) {
       task.setTaskId(String.valueOf(GridTaskIdGenerator.getInstance(this.dataSource).getNextId()));
       task.setTaskUUID(UUID.randomUUID().toString());
       insertTask(task);
    }
    else {
       updateTask(task);
    }
  }

  /**
   * Properties are removed first so that no property rows stay keyed to a task id that no longer
   * exists. Returns true only when the task row itself was deleted.
   */
  public boolean deleteTask(TaskState task) {
    deleteTaskProperties(task);
    String sql = "delete from grid_task where grid_task_id = ?";
    int recordCount = simpleJdbcTemplate.update(sql, new Object[] {Integer.valueOf(task.getTaskId())});
    return recordCount > 0 ? true : false;
  }

  /**
   * Returns whether any property row was removed, but deleteTask ignores that result.
   */
  private boolean deleteTaskProperties(TaskState task) {
      String sql = "delete from grid_task_properties where grid_task_id = ?";
      int recordCount = simpleJdbcTemplate.update(sql, new Object[] {Integer.valueOf(task.getTaskId())});
      return recordCount > 0 ? true : false;
  }

  /**
   * Returns an empty array, not null, when no task has the status. Each matched row costs one more
   * query for its properties, through mapRecord.
   */
  public TaskState[] findTasksByStatus(final String status) { 

    final String sql = "select grid_task_id, grid_job_id, grid_task_uuid, grid_node_id, grid_node_request_id, status, progress_message, number_of_failures, client_id, requested_grid_node_id  from grid_task where status = ? ";

    ParameterizedRowMapper<TaskState> mapper = new ParameterizedRowMapper<TaskState>() {
       public TaskState mapRow(ResultSet rs, int rowNum) throws SQLException {
         return mapRecord(rs);
       }
    };
    List<TaskState> resultsList = simpleJdbcTemplate.query(sql,mapper,new Object [] { status });
    return toArray(resultsList);

  }

  /**
   * gridJobId must parse as an integer, because it is bound as a number.
   */
  public TaskState[] findTasksByGridJobId(String gridJobId) { 

    final String sql = "select grid_task_id, grid_job_id, grid_task_uuid, grid_node_id, grid_node_request_id, status, progress_message, number_of_failures, client_id, requested_grid_node_id   from grid_task where grid_job_id = ? ";

    ParameterizedRowMapper<TaskState> mapper = new ParameterizedRowMapper<TaskState>() {
       public TaskState mapRow(ResultSet rs, int rowNum) throws SQLException {
         return mapRecord(rs);
       }
    };
    List<TaskState> resultsList = simpleJdbcTemplate.query(sql,mapper,new Object [] { Integer.valueOf(gridJobId) });
    return toArray(resultsList);
  }

  /**
   * Returns null when no row matches. If several rows matched, only the first would be returned.
   */
  public TaskState getTask(String taskId) {

    TaskState result = null;
    final String sql = "select grid_task_id, grid_job_id, grid_task_uuid, grid_node_id, grid_node_request_id, status, progress_message, number_of_failures, client_id, requested_grid_node_id   from grid_task where grid_task_id = ? ";

    ParameterizedRowMapper<TaskState> mapper = new ParameterizedRowMapper<TaskState>() {
       public TaskState mapRow(ResultSet rs, int rowNum) throws SQLException {
         return mapRecord(rs);
       }
    };
    List<TaskState> resultsList = simpleJdbcTemplate.query(sql,mapper,new Object [] { Integer.valueOf(taskId) });
    if (resultsList.size() > 0) {
      result = resultsList.get(0);
    }
    return result;
  }

  /**
   * Looks up by the UUID set at insert time and returns null when no row matches.
   */
  public TaskState findTaskByUUID(String taskUUID) {

    TaskState result = null;
    final String sql = "select grid_task_id, grid_job_id, grid_task_uuid, grid_node_id, grid_node_request_id, status, progress_message, number_of_failures, client_id, requested_grid_node_id   from grid_task where grid_task_uuid = ? ";

    ParameterizedRowMapper<TaskState> mapper = new ParameterizedRowMapper<TaskState>() {
       public TaskState mapRow(ResultSet rs, int rowNum) throws SQLException {
         return mapRecord(rs);
       }
    };
    List<TaskState> resultsList = simpleJdbcTemplate.query(sql,mapper,new Object [] { taskUUID });
    if (resultsList.size() > 0) {
      result = resultsList.get(0);
    }
    return result;
  }

  private TaskState[] toArray(List<TaskState> list) {
    return list.toArray(new TaskState[list.size()]);
  }


  /**
   * Column indexes follow the select lists of the finder methods, which all name the same ten
   * columns in the same order. Changing a select list means changing these indexes. A null
   * number_of_failures reads as 0 through getInt.
   */
  private TaskState mapRecord(ResultSet rs) throws SQLException {
    TaskState r = new TaskState();
    r.setTaskId(rs.getString(1));
    r.setGridJobId(rs.getString(2));
    r.setTaskUUID(rs.getString(3));
    r.setNodeId(rs.getString(4));
    r.setNodeRequestId(rs.getString(5));
    r.setStatus(rs.getString(6));
    r.setProgressMessage(rs.getString(7));
    r.setNumberOfFailures(rs.getInt(8));
    r.setClientId(rs.getString(9));
    r.setRequestedNodeId(rs.getString(10));
    // Runs one extra query for each mapped task, while the outer result set is still being read.
    TaskProperties taskProperties = getTaskProperties(r.getTaskId());
    r.setTaskProperties(taskProperties);
    return r;
  }

  /**
   * Collects every name/value pair for the task into a new TaskProperties, so a task with no rows
   * gives an empty set, not null. Unlike the other lookups, this one binds the id as the given
   * string.
   */
  public TaskProperties getTaskProperties(String taskId) {

    final TaskProperties props = new TaskProperties();
    String sql = "select property_name, property_value from grid_task_properties  where grid_task_id = ? ";
    RowCallbackHandler rch = new RowCallbackHandler() {
      public void processRow(ResultSet rs) throws SQLException {
        String name = rs.getString(1);
        String value = rs.getString(2);
        props.put(name,value);
      }
    };
    jdbcTemplate.query(sql,new Object[] { taskId },rch);
    return props;
  }

  /**
   * Turns Spring's empty-result exception into a null return. A stored null value also comes back
   * as null, so the two cases look the same to callers.
   */
  public String getTaskProperty(String taskId, String name) {
   String sql = "select property_value from grid_task_properties  where grid_task_id = ? and property_name = ? ";
   String result = null;
   try {
     result = simpleJdbcTemplate.queryForObject(sql,String.class,new Object[] { Integer.valueOf(taskId), name });
   }
   catch (EmptyResultDataAccessException ex) {
     result = null;
   }
   return result;
  }

  /**
   * Selects the name column it matched on, so a found row gives a non-null result and true.
   */
  private boolean propertyExists(String taskId, String name) {
     String sql = "select property_name from grid_task_properties  where grid_task_id = ? and property_name = ? ";
     String result = null;
     try {
       result = simpleJdbcTemplate.queryForObject(sql,String.class,new Object[] { Integer.valueOf(taskId), name });
     }
     catch (EmptyResultDataAccessException ex) {
       result = null;
     }
     return (result != null);
  }

  /**
   * Picks update or insert through a separate existence query, so each call runs two statements.
   * saveTaskProperties calls it once per entry inside the task transaction, and it is also public
   * for single writes.
   */
  public void saveTaskProperty(String taskId, String name, String value) {
     if (propertyExists(taskId,name)) {
       updateTaskProperty(taskId,name,value);
     }
     else {
       insertTaskProperty(taskId,name,value);
     }
  }

  /**
   * Refreshes only the value and last_modified_date; creation_date keeps the value from the
   * insert.
   */
  private void updateTaskProperty(String taskId, String name, String value) {
    String sql = "update grid_task_properties set property_value = ?,last_modified_date = ?  where grid_task_id = ? and property_name = ?";
       Date ts = Calendar.getInstance().getTime();
       jdbcTemplate.update(sql,new Object [] {value, ts, String.valueOf(taskId), name },new int[] { 12, Types.TIMESTAMP, 4, 12 });
  }

  /**
   * Both date columns get the same instant when the row is created.
   */
  private void insertTaskProperty(String taskId, String name, String value) {

      String sql = "insert into grid_task_properties(grid_task_id, property_name, property_value, creation_date, last_modified_date)  values( ?, ?, ?, ?, ?)";

      final Date ts = Calendar.getInstance().getTime();
      jdbcTemplate.update(sql,new Object [] { Integer.valueOf(taskId), name, value, ts, ts },new int[] { 4, 12, 12, Types.TIMESTAMP, Types.TIMESTAMP });
  }
}
