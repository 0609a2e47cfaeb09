-- The job server's tables in the control database (epass.sa.ddl.cube.controldb): jobs, their
-- properties, events and locks (033 JobDao, JobEventDao, JobLockDao through the SQL maps under
-- com/melnenix/spendmanager/coreservices/jobs/sql), the cube registry (006 InputsetDao), the grid
-- (037 GridJobDao, GridTaskDao, GridNodeInfoDao) and Spring Batch's job repository (040).

-- One row a job; ids come from JobIdGenerator (id table JOB_ID).
CREATE TABLE job (
  id INT NOT NULL PRIMARY KEY,
  job_type VARCHAR(50) NOT NULL,
  job_name VARCHAR(255),
  job_description TEXT,
  parent_job_id INT,
  sequence_within_parent INT,
  submit_date DATETIME,
  start_date DATETIME,
  end_date DATETIME,
  expiration_date DATETIME,
  scheduled_start_date DATETIME,
  cancel_request_date DATETIME,
  job_status VARCHAR(30) NOT NULL,
  job_status_message TEXT,
  app_level_status VARCHAR(50),
  app_level_id VARCHAR(100),
  user_id VARCHAR(100),
  composite_job TINYINT(1) NOT NULL DEFAULT 0,
  externally_managed TINYINT(1) NOT NULL DEFAULT 0,
  KEY job_parent_job_id (parent_job_id),
  KEY job_job_status (job_status)
) ENGINE=InnoDB;

CREATE TABLE job_property (
  job_id INT NOT NULL,
  property_name VARCHAR(255) NOT NULL,
  property_value LONGTEXT,
  PRIMARY KEY (job_id, property_name)
) ENGINE=InnoDB;

-- The event id is the auto-increment column (job-event-sql-map_mysql.xml).
CREATE TABLE job_event (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  job_id INT NOT NULL,
  event_date DATETIME,
  event_source VARCHAR(50),
  event_level VARCHAR(20),
  message TEXT,
  resource_link VARCHAR(1000),
  resource_link_type VARCHAR(20),
  KEY job_event_job_id (job_id)
) ENGINE=InnoDB;

-- A second lock on the same resource is a data integrity violation (JobLockDao.insertLock).
CREATE TABLE job_lock (
  job_id INT NOT NULL,
  domain_type VARCHAR(100),
  domain_id VARCHAR(100),
  entity_type VARCHAR(100),
  entity_id VARCHAR(100),
  UNIQUE KEY job_lock_resource (domain_type, domain_id, entity_type, entity_id),
  KEY job_lock_job_id (job_id)
) ENGINE=InnoDB;

-- Id tables of 005's IdGenerator: one row a table, inserted by the generator on first use; a
-- second insert for the same table_name must fail.
CREATE TABLE JOB_ID (
  table_name VARCHAR(100) NOT NULL PRIMARY KEY,
  next_id INT NOT NULL,
  id_block_size INT NOT NULL,
  last_updated_dt TIMESTAMP NULL
) ENGINE=InnoDB;

-- The cube registry: one row a cube (input set), columns in the order InputsetDao.mapRecord reads.
CREATE TABLE inputset (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  description TEXT,
  status INT,
  cmdd LONGTEXT,
  last_processed_cmdd LONGTEXT,
  last_cmdd_change_date DATETIME,
  feed_directory VARCHAR(1000),
  is_cmdd_modified TINYINT(1),
  creation_date DATETIME,
  cube_family_guid VARCHAR(100),
  cube_guid VARCHAR(100),
  cube_revision BIGINT,
  last_modified_date DATETIME,
  last_modified_by INT,
  record_version INT DEFAULT 1,
  user_id VARCHAR(100),
  acobj_id VARCHAR(100),
  company_id VARCHAR(100)
) ENGINE=InnoDB;

CREATE TABLE inputset_ID (
  table_name VARCHAR(100) NOT NULL PRIMARY KEY,
  next_id INT NOT NULL,
  id_block_size INT NOT NULL,
  last_updated_dt TIMESTAMP NULL
) ENGINE=InnoDB;

-- Grid nodes are registered by hand: status ACTIVE/INACTIVE (set by GridNodeMonitor's pings),
-- node_type e.g. COMPUTATIONAL.
CREATE TABLE grid_node_info (
  grid_node_id VARCHAR(64) NOT NULL PRIMARY KEY,
  url VARCHAR(1000) NOT NULL,
  status VARCHAR(20),
  node_type VARCHAR(50),
  last_modified_date DATETIME
) ENGINE=InnoDB;

CREATE TABLE grid_job (
  grid_job_id INT NOT NULL PRIMARY KEY,
  grid_job_type VARCHAR(100),
  client_id VARCHAR(100),
  creation_date DATETIME,
  last_modified_date DATETIME,
  cancel_request_date DATETIME
) ENGINE=InnoDB;

CREATE TABLE grid_task (
  grid_task_id INT NOT NULL PRIMARY KEY,
  grid_job_id INT NOT NULL,
  grid_task_uuid VARCHAR(64),
  grid_node_id VARCHAR(64),
  grid_node_request_id VARCHAR(100),
  status VARCHAR(20),
  progress_message TEXT,
  number_of_failures INT,
  creation_date DATETIME,
  last_modified_date DATETIME,
  client_id VARCHAR(100),
  requested_grid_node_id VARCHAR(64),
  KEY grid_task_grid_job_id (grid_job_id),
  KEY grid_task_uuid (grid_task_uuid)
) ENGINE=InnoDB;

CREATE TABLE grid_task_properties (
  grid_task_id INT NOT NULL,
  property_name VARCHAR(255) NOT NULL,
  property_value LONGTEXT,
  creation_date DATETIME,
  last_modified_date DATETIME,
  PRIMARY KEY (grid_task_id, property_name)
) ENGINE=InnoDB;

CREATE TABLE grid_id_table (
  table_name VARCHAR(100) NOT NULL PRIMARY KEY,
  next_id INT NOT NULL,
  id_block_size INT NOT NULL,
  last_updated_dt TIMESTAMP NULL
) ENGINE=InnoDB;

-- Spring Batch 1.1.4's schema-mysql.sql (spring-batch-core-1.1.4.RELEASE.jar), with its table
-- option type= written ENGINE=, which MariaDB requires.

DROP TABLE IF EXISTS BATCH_EXECUTION_CONTEXT ;
DROP TABLE IF EXISTS BATCH_STEP_EXECUTION ;
DROP TABLE IF EXISTS BATCH_JOB_EXECUTION ;
DROP TABLE IF EXISTS BATCH_JOB_PARAMS ;
DROP TABLE IF EXISTS BATCH_JOB_INSTANCE ;

DROP TABLE IF EXISTS BATCH_STEP_EXECUTION_SEQ ;
DROP TABLE IF EXISTS BATCH_JOB_EXECUTION_SEQ ;
DROP TABLE IF EXISTS BATCH_JOB_SEQ ;

CREATE TABLE BATCH_JOB_INSTANCE  (
	JOB_INSTANCE_ID BIGINT  NOT NULL PRIMARY KEY ,  
	VERSION BIGINT ,  
	JOB_NAME VARCHAR(100) NOT NULL, 
	JOB_KEY VARCHAR(2500) 
) ENGINE=InnoDB;

CREATE TABLE BATCH_JOB_EXECUTION  (
	JOB_EXECUTION_ID BIGINT  NOT NULL PRIMARY KEY ,
	VERSION BIGINT  ,  
	JOB_INSTANCE_ID BIGINT NOT NULL,
	CREATE_TIME DATETIME NOT NULL,
	START_TIME DATETIME DEFAULT NULL , 
	END_TIME DATETIME DEFAULT NULL ,
	STATUS VARCHAR(10) ,
	CONTINUABLE CHAR(1) ,
	EXIT_CODE VARCHAR(20) ,
	EXIT_MESSAGE VARCHAR(2500) ,
	constraint JOB_INST_EXEC_FK foreign key (JOB_INSTANCE_ID)
	references BATCH_JOB_INSTANCE(JOB_INSTANCE_ID)
) ENGINE=InnoDB;
	
CREATE TABLE BATCH_JOB_PARAMS  (
	JOB_INSTANCE_ID BIGINT NOT NULL ,
	TYPE_CD VARCHAR(6) NOT NULL ,
	KEY_NAME VARCHAR(100) NOT NULL , 
	STRING_VAL VARCHAR(250) , 
	DATE_VAL DATETIME DEFAULT NULL ,
	LONG_VAL BIGINT ,
	DOUBLE_VAL DOUBLE PRECISION ,
	constraint JOB_INST_PARAMS_FK foreign key (JOB_INSTANCE_ID)
	references BATCH_JOB_INSTANCE(JOB_INSTANCE_ID)
) ENGINE=InnoDB;
	
CREATE TABLE BATCH_STEP_EXECUTION  (
	STEP_EXECUTION_ID BIGINT  NOT NULL PRIMARY KEY ,
	VERSION BIGINT NOT NULL,  
	STEP_NAME VARCHAR(100) NOT NULL,
	JOB_EXECUTION_ID BIGINT NOT NULL,
	START_TIME DATETIME NOT NULL , 
	END_TIME DATETIME DEFAULT NULL ,  
	STATUS VARCHAR(10) ,
	COMMIT_COUNT BIGINT , 
	ITEM_COUNT BIGINT ,
	READ_SKIP_COUNT BIGINT ,
	WRITE_SKIP_COUNT BIGINT ,
	ROLLBACK_COUNT BIGINT , 
	CONTINUABLE CHAR(1) ,
	EXIT_CODE VARCHAR(20) ,
	EXIT_MESSAGE VARCHAR(2500) ,
	constraint JOB_EXEC_STEP_FK foreign key (JOB_EXECUTION_ID)
	references BATCH_JOB_EXECUTION(JOB_EXECUTION_ID)
) ENGINE=InnoDB;

CREATE TABLE BATCH_EXECUTION_CONTEXT  (
	EXECUTION_ID BIGINT NOT NULL,
	DISCRIMINATOR VARCHAR(1) NOT NULL,
	TYPE_CD VARCHAR(6) NOT NULL,
	KEY_NAME VARCHAR(1000) NOT NULL, 
	STRING_VAL VARCHAR(1000) , 
	DATE_VAL DATETIME DEFAULT NULL ,
	LONG_VAL BIGINT ,
	DOUBLE_VAL DOUBLE PRECISION ,
	OBJECT_VAL BLOB 
) ENGINE=InnoDB;

CREATE TABLE BATCH_STEP_EXECUTION_SEQ (ID BIGINT NOT NULL) ENGINE=MYISAM;
INSERT INTO BATCH_STEP_EXECUTION_SEQ values(0);
CREATE TABLE BATCH_JOB_EXECUTION_SEQ (ID BIGINT NOT NULL) ENGINE=MYISAM;
INSERT INTO BATCH_JOB_EXECUTION_SEQ values(0);
CREATE TABLE BATCH_JOB_SEQ (ID BIGINT NOT NULL) ENGINE=MYISAM;
INSERT INTO BATCH_JOB_SEQ values(0);
