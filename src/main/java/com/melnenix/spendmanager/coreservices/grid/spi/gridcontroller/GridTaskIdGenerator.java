/*
 * Hands out new grid task ids from one shared IdGenerator, configured with the grid_task table,
 * its id table and a query for the highest existing task id.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.melnenix.spendmanager.framework.database.idgenerator.IdGenerator;

import javax.sql.DataSource;

class GridTaskIdGenerator {

    private static GridTaskIdGenerator instance;
    private IdGenerator idGenerator;
    private static final String TABLE = "grid_task";
    private static final String ID_TABLE = "grid_id_table";

    /**
     * Builds the single instance on first use. The data source from that first call is kept, and
     * the arguments of later calls are ignored.
     */
    public synchronized static GridTaskIdGenerator getInstance(DataSource ds) {
       if (instance == null) {
         instance = new GridTaskIdGenerator(ds);
       }
       return instance;
    }

    private GridTaskIdGenerator(DataSource dataSource) {
          idGenerator = new IdGenerator(dataSource, ID_TABLE, TABLE, 1, 10,
                "select max(grid_task_id) from " + TABLE );
    }

    /**
     * Callers in this JVM take turns on the shared generator, one id at a time.
     */
    public int getNextId() {
      synchronized(this.idGenerator) {
        return this.idGenerator.getNextId();
      }
    }


 }
