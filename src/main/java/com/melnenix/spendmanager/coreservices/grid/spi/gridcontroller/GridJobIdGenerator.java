package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.melnenix.spendmanager.framework.database.idgenerator.IdGenerator;

import javax.sql.DataSource;

/**
 * Generates sequential ids of type <code>int</code> for the grid_job table.  
 */
class GridJobIdGenerator {

  /**
   * A single instance is shared per process. The data source passed on the first call is the one
   * used for every later call.
   */
  private static GridJobIdGenerator instance = null;
  private IdGenerator idGenerator;
  private static final String TABLE = "grid_job";
  private static final String ID_TABLE = "grid_id_table";

  public static synchronized GridJobIdGenerator getInstance(DataSource ds) {
    if (instance == null) {
      instance = new GridJobIdGenerator(ds);
    }
    return instance;
  }

  /**
   * Creates the underlying id generator backed by the id table.
   */
  private GridJobIdGenerator(DataSource dataSource) {
    // Ids are drawn from the grid_id_table entry for grid_job. The existing maximum grid_job_id is
    // the starting point.
    idGenerator =
            new IdGenerator(dataSource, ID_TABLE, TABLE, 1, 10, "select max(grid_job_id) from grid_job");
  }

  /**
   * Returns the next id.
   */
  public int getNextId() {
    int nextId;
    // Calls are serialised on the shared generator, so concurrent saves within one process don't
    // get the same id.
    synchronized (idGenerator) {
      nextId = idGenerator.getNextId();
    }
    return nextId;
  }
}
