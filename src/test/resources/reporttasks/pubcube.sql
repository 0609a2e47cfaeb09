-- A small published cube, shaped as 008's publishing job writes one (GenerateDimensionTable,
-- LoadDimensionTable, GenerateFactTable, TimeDimension, createDimensionInMemoryTable): one
-- dimension "region" (East > Boston, NYC; West > LA), the time dimension "dimtime" (2020 > Q1 >
-- Jan, 2020 > Q2 > Apr) and the measure TXN_AMT in the monthly roll-up; the flattened tables hold
-- the leaves.
DROP DATABASE IF EXISTS report_pubcube;
CREATE DATABASE report_pubcube CHARACTER SET = UTF8;
USE report_pubcube;

CREATE TABLE detail_region (REGION_ID int(11) NOT NULL, PARENT_NODE_ID int(11), FULL_NM varchar(255),
  NODE_ID int(11), LEVEL_NUM int(11), NUM_CHILDREN int(11), PRIMARY KEY (REGION_ID));
INSERT INTO detail_region VALUES (1, 0, 'East', 1, 1, 2), (2, 0, 'West', 2, 1, 1), (3, 1, 'Boston', 3, 2, 0),
  (4, 1, 'NYC', 4, 2, 0), (5, 2, 'LA', 5, 2, 0);

CREATE TABLE hier_node_region (REGION_ID int (11) NOT NULL default '0', NODE_ID int (11) default '0',
  PARENT_NODE_ID int (11) NOT NULL default '0', FULL_NM varchar(255) NOT NULL default '0',
  LEVEL_NUM int (11) NOT NULL default '0', NUM_CHILDREN int (11) NOT NULL default '0',
  UNIQUE KEY NODE_ID_INDEX (NODE_ID), KEY REGION_ID_INDEX (REGION_ID), KEY PARENT_NODE_ID_INDEX (PARENT_NODE_ID));
INSERT INTO hier_node_region VALUES (1, 1, 0, 'East', 1, 2), (2, 2, 0, 'West', 1, 1), (3, 3, 1, 'Boston', 2, 0),
  (4, 4, 1, 'NYC', 2, 0), (5, 5, 2, 'LA', 2, 0);

CREATE TABLE flattened_region (REGION_ID int (11) NOT NULL default '0', NODE_ID int (11) NOT NULL default '0',
  HIER_LEVEL1_NODE_ID int (11) default NULL, HIER_LEVEL2_NODE_ID int (11) default NULL,
  KEY REGION_ID_INDEX(REGION_ID), UNIQUE KEY NODE_ID_INDEX(NODE_ID));
INSERT INTO flattened_region VALUES (3, 3, 1, 3), (4, 4, 1, 4), (5, 5, 2, 5);

CREATE TABLE detail_dimtime (DIMTIME_ID int(11) NOT NULL, PARENT_NODE_ID int(11), FULL_NM varchar(255),
  NODE_ID int(11), LEVEL_NUM int(11), NUM_CHILDREN int(11), PRIMARY KEY (DIMTIME_ID));
INSERT INTO detail_dimtime VALUES (10, 0, '2020', 10, 1, 2), (11, 10, 'Q1', 11, 2, 1), (12, 10, 'Q2', 12, 2, 1),
  (13, 11, 'Jan', 13, 3, 0), (14, 12, 'Apr', 14, 3, 0);

CREATE TABLE hier_node_dimtime (DIMTIME_ID int (11) NOT NULL default '0', NODE_ID int (11) default '0',
  PARENT_NODE_ID int (11) NOT NULL default '0', FULL_NM varchar(255) NOT NULL default '0',
  LEVEL_NUM int (11) NOT NULL default '0', NUM_CHILDREN int (11) NOT NULL default '0',
  UNIQUE KEY NODE_ID_INDEX (NODE_ID));
INSERT INTO hier_node_dimtime VALUES (10, 10, 0, '2020', 1, 2), (11, 11, 10, 'Q1', 2, 1), (12, 12, 10, 'Q2', 2, 1),
  (13, 13, 11, 'Jan', 3, 0), (14, 14, 12, 'Apr', 3, 0);

CREATE TABLE flattened_dimtime (DIMTIME_ID int(11) NOT NULL default '0', NODE_ID int(11) NOT NULL default '0',
  HIER_LEVEL1_NODE_ID int(11) NOT NULL default '0', HIER_LEVEL2_NODE_ID int(11) default NULL,
  HIER_LEVEL3_NODE_ID int(11) default NULL, BEGIN_DATE date null, END_DATE date null,
  unique key NODE_ID_INDEX(NODE_ID));
INSERT INTO flattened_dimtime VALUES (13, 13, 10, 11, 13, '2020-01-01', '2020-01-31'),
  (14, 14, 10, 12, 14, '2020-04-01', '2020-04-30');

CREATE TABLE fact_spend_transaction_month (MEASURE_COUNT decimal(10,0) NOT NULL default '0',
  TXN_AMT double NOT NULL default '0', REGION_ID int (11) NOT NULL default '0', DIMTIME_ID int (11) NOT NULL default '0');
INSERT INTO fact_spend_transaction_month VALUES (1, 100, 3, 13), (1, 50, 4, 14), (1, 25, 5, 13);

CREATE TABLE region_IN_MEMORY ENGINE = MYISAM SELECT f.*, TXN_AMT, MEASURE_COUNT FROM flattened_region f,
  (SELECT REGION_ID, sum(TXN_AMT) TXN_AMT, sum(MEASURE_COUNT) MEASURE_COUNT FROM fact_spend_transaction_month GROUP BY REGION_ID) grp
  WHERE grp.REGION_ID = f.REGION_ID;
CREATE TABLE dimtime_IN_MEMORY ENGINE = MYISAM SELECT f.*, TXN_AMT, MEASURE_COUNT FROM flattened_dimtime f,
  (SELECT DIMTIME_ID, sum(TXN_AMT) TXN_AMT, sum(MEASURE_COUNT) MEASURE_COUNT FROM fact_spend_transaction_month GROUP BY DIMTIME_ID) grp
  WHERE grp.DIMTIME_ID = f.DIMTIME_ID;

CREATE TABLE fact_spend_transaction (TRANSACTION_ID varchar(20), SUPPLIER varchar(50), REGION_ID int(11));
INSERT INTO fact_spend_transaction VALUES ('T1', 'Acme', 3), ('T2', 'Acme', 4), ('T3', 'Bolt', 3), ('T4', 'Acme', 5);
