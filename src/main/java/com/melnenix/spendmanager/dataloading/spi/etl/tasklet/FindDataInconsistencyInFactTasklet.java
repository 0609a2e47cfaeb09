/*
 * Fails a step when two tables hold different numbers of rows, without changing any data. execute
 * times a single check that runs count(*) on each table through the inherited JdbcTemplate and
 * throws a RuntimeException naming both counts on a mismatch. The timing log and the FINISHED
 * status are therefore reached only when the counts agree. name and both table names must be set.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.tasklet;

import org.apache.log4j.Logger;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.util.Assert;

public class FindDataInconsistencyInFactTasklet extends SqlUpdateTasklet {
	private static Logger logger = Logger.getLogger(FindDataInconsistencyInFactTasklet.class);
	private String name;
	private String relationFactTableName;
	private String detailFactTableName;
	
	public void afterPropertiesSet() throws Exception {		
		Assert.notNull(this.name, "name must be set");
		Assert.notNull(this.relationFactTableName, "relationFactTableName must be set");
		Assert.notNull(this.detailFactTableName, "detailFactTableName must be set");
	}
	
	public ExitStatus execute() throws Exception {
		long time = System.currentTimeMillis(); 
		
		logInconsistencyIfPresent();
	
		logger.info("Time taken to complet FindDataInconsistencyInFactTasklet  " + (System.currentTimeMillis() - time ) + "ms.");
        return ExitStatus.FINISHED;
    }
	
	private void logInconsistencyIfPresent() {
        // Both counts are taken as separate queries, so rows written between them can make the
        // counts differ.
        long relationFactCount = this.getJdbcTemplate().queryForLong(this.getCountQUery(relationFactTableName));
        long detailFactCount = this.getJdbcTemplate().queryForLong(this.getCountQUery(detailFactTableName));
        // Example: 1000 relation rows against 998 detail rows throws, which ends execute before
        // anything is logged.
        if(relationFactCount != detailFactCount){
        	throw new RuntimeException("There is inconsistency in fact data:- " + relationFactTableName
        				+ " contain " + relationFactCount + " records " + "while " + detailFactTableName
        				+ " contain " + detailFactCount + " records.");
        } 
	}
	
	private String getCountQUery(String tableName){		
		return " select count(*) from " + tableName;	
	}
	
	public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
	public void setRelationFactTableName(String relationFactTableName) {
		this.relationFactTableName = relationFactTableName;
	}
	
	public void setDetailFactTableName(String detailFactTableName) {
		this.detailFactTableName = detailFactTableName;
	}
}
