-- The viewer screens' test cube, loaded before the build's Jetty starts (pom, exec
-- "viewer-fixture"): the published database viewer_20200101_000000 as 008's publishing job writes it
-- (detail_/hier_node_/flattened_ tables of two dimensions REGION: East > Boston, NYC; West > LA and
-- SUPPLIER: Acme, Globex; the time dimension DIMTIME: 2020 > Q1 > Jan, Q2 > Apr; fact_spend_transaction
-- with its detail table, the monthly roll-up, the <DIM>_IN_MEMORY tables; attributes with XML_META and
-- CUBE.INPUTSET; TRANSACTION_COLUMNS, ctl_data_set, feedback_info), then viewer-registration.sql adds
-- its registration rows in expensemap (dataset "viewer", loaded, visible to admin).
DROP DATABASE IF EXISTS viewer_20200101_000000;
CREATE DATABASE viewer_20200101_000000 CHARACTER SET = UTF8;
USE viewer_20200101_000000;

CREATE TABLE detail_region (REGION_ID int(11) NOT NULL, PARENT_NODE_ID int(11), FULL_NM varchar(255),
  NODE_ID int(11), LEVEL_NUM int(11), NUM_CHILDREN int(11), PRIMARY KEY (REGION_ID)) ENGINE = MYISAM;
INSERT INTO detail_region VALUES (1, 0, 'East', 1, 1, 2), (2, 0, 'West', 2, 1, 1), (3, 1, 'Boston', 3, 2, 0),
  (4, 1, 'NYC', 4, 2, 0), (5, 2, 'LA', 5, 2, 0);
CREATE TABLE hier_node_region (REGION_ID int(11) NOT NULL default '0', NODE_ID int(11) default '0',
  PARENT_NODE_ID int(11) NOT NULL default '0', FULL_NM varchar(255) NOT NULL default '0',
  LEVEL_NUM int(11) NOT NULL default '0', NUM_CHILDREN int(11) NOT NULL default '0',
  UNIQUE KEY NODE_ID_INDEX (NODE_ID), KEY REGION_ID_INDEX (REGION_ID), KEY PARENT_NODE_ID_INDEX (PARENT_NODE_ID)) ENGINE = MYISAM;
INSERT INTO hier_node_region SELECT REGION_ID, NODE_ID, PARENT_NODE_ID, FULL_NM, LEVEL_NUM, NUM_CHILDREN FROM detail_region;
CREATE TABLE flattened_region (REGION_ID int(11) NOT NULL default '0', NODE_ID int(11) NOT NULL default '0',
  HIER_LEVEL1_NODE_ID int(11) default NULL, HIER_LEVEL2_NODE_ID int(11) default NULL,
  KEY REGION_ID_INDEX(REGION_ID), UNIQUE KEY NODE_ID_INDEX(NODE_ID)) ENGINE = MYISAM;
INSERT INTO flattened_region VALUES (3, 3, 1, 3), (4, 4, 1, 4), (5, 5, 2, 5);

CREATE TABLE detail_supplier (SUPPLIER_ID int(11) NOT NULL, PARENT_NODE_ID int(11), FULL_NM varchar(255),
  NODE_ID int(11), LEVEL_NUM int(11), NUM_CHILDREN int(11), PRIMARY KEY (SUPPLIER_ID)) ENGINE = MYISAM;
INSERT INTO detail_supplier VALUES (21, 0, 'Acme', 21, 1, 0), (22, 0, 'Globex', 22, 1, 0);
CREATE TABLE hier_node_supplier (SUPPLIER_ID int(11) NOT NULL default '0', NODE_ID int(11) default '0',
  PARENT_NODE_ID int(11) NOT NULL default '0', FULL_NM varchar(255) NOT NULL default '0',
  LEVEL_NUM int(11) NOT NULL default '0', NUM_CHILDREN int(11) NOT NULL default '0',
  UNIQUE KEY NODE_ID_INDEX (NODE_ID), KEY SUPPLIER_ID_INDEX (SUPPLIER_ID), KEY PARENT_NODE_ID_INDEX (PARENT_NODE_ID)) ENGINE = MYISAM;
INSERT INTO hier_node_supplier SELECT SUPPLIER_ID, NODE_ID, PARENT_NODE_ID, FULL_NM, LEVEL_NUM, NUM_CHILDREN FROM detail_supplier;
CREATE TABLE flattened_supplier (SUPPLIER_ID int(11) NOT NULL default '0', NODE_ID int(11) NOT NULL default '0',
  HIER_LEVEL1_NODE_ID int(11) default NULL, KEY SUPPLIER_ID_INDEX(SUPPLIER_ID), UNIQUE KEY NODE_ID_INDEX(NODE_ID)) ENGINE = MYISAM;
INSERT INTO flattened_supplier VALUES (21, 21, 21), (22, 22, 22);

CREATE TABLE detail_dimtime (DIMTIME_ID int(11) NOT NULL, NODE_ID int(11) NOT NULL, PARENT_NODE_ID int(11) NOT NULL DEFAULT 0,
  FULL_NM varchar(50) NULL, BEGIN_DATE datetime NULL, END_DATE datetime NULL, SORT_BY varchar(11) NULL, PRIMARY KEY (DIMTIME_ID)) ENGINE = MYISAM;
INSERT INTO detail_dimtime VALUES (10, 10, 0, '2020', '2020-01-01', '2020-12-31', '2020'),
  (11, 11, 10, 'Q1', '2020-01-01', '2020-03-31', '2020Q1'), (12, 12, 10, 'Q2', '2020-04-01', '2020-06-30', '2020Q2'),
  (13, 13, 11, 'Jan', '2020-01-01', '2020-01-31', '202001'), (14, 14, 12, 'Apr', '2020-04-01', '2020-04-30', '202004');
CREATE TABLE hier_node_dimtime (DIMTIME_ID int(11) NOT NULL, NODE_ID int(11) NOT NULL, PARENT_NODE_ID int(11) NOT NULL DEFAULT 0,
  FULL_NM varchar(50) NULL, LEVEL_NUM int(11) NOT NULL DEFAULT 0, NUM_CHILDREN int(11) NOT NULL DEFAULT 0,
  BEGIN_DATE datetime NULL, END_DATE datetime NULL, SORT_BY varchar(11) NULL, PRIMARY KEY (NODE_ID)) ENGINE = MYISAM;
INSERT INTO hier_node_dimtime VALUES (10, 10, 0, '2020', 1, 2, '2020-01-01', '2020-12-31', '2020'),
  (11, 11, 10, 'Q1', 2, 1, '2020-01-01', '2020-03-31', '2020Q1'), (12, 12, 10, 'Q2', 2, 1, '2020-04-01', '2020-06-30', '2020Q2'),
  (13, 13, 11, 'Jan', 3, 0, '2020-01-01', '2020-01-31', '202001'), (14, 14, 12, 'Apr', 3, 0, '2020-04-01', '2020-04-30', '202004');
CREATE TABLE flattened_dimtime (DIMTIME_ID int(11) NOT NULL default '0', NODE_ID int(11) NOT NULL default '0',
  HIER_LEVEL1_NODE_ID int(11) NOT NULL default '0', HIER_LEVEL2_NODE_ID int(11) default NULL,
  HIER_LEVEL3_NODE_ID int(11) default NULL, BEGIN_DATE date null, END_DATE date null,
  unique key NODE_ID_INDEX(NODE_ID)) ENGINE = MYISAM;
INSERT INTO flattened_dimtime VALUES (13, 13, 10, 11, 13, '2020-01-01', '2020-01-31'), (14, 14, 10, 12, 14, '2020-04-01', '2020-04-30');

CREATE TABLE fact_spend_transaction (ID int(11) NOT NULL, TRANSACTION_ID varchar(50) NOT NULL, REGION_ID int(11) NOT NULL,
  SUPPLIER_ID int(11) NOT NULL, DIMTIME_ID int(11) NOT NULL, MEASURE_TXN_AMT double NOT NULL default '0',
  PRIMARY KEY (ID)) ENGINE = MYISAM;
INSERT INTO fact_spend_transaction VALUES (1, 'T1', 3, 21, 13, 100), (2, 'T2', 4, 22, 14, 50), (3, 'T3', 5, 21, 13, 25),
  (4, 'T4', 3, 22, 14, 10);
CREATE TABLE fact_spend_transaction_detail (ID int(11) NOT NULL, TRANSACTION_ID varchar(50) NOT NULL, TXN_DATE date,
  DESCRIPTION varchar(255), MEASURE_TXN_AMT double NOT NULL default '0', PRIMARY KEY (ID)) ENGINE = MYISAM;
INSERT INTO fact_spend_transaction_detail VALUES (1, 'T1', '2020-01-10', 'Paper', 100), (2, 'T2', '2020-04-02', 'Toner', 50),
  (3, 'T3', '2020-01-20', 'Pens', 25), (4, 'T4', '2020-04-15', 'Desks', 10);
CREATE TABLE fact_spend_transaction_month (MEASURE_COUNT decimal(10,0) NOT NULL default '0',
  MEASURE_TXN_AMT double NOT NULL default '0', REGION_ID int(11) NOT NULL default '0',
  SUPPLIER_ID int(11) NOT NULL default '0', DIMTIME_ID int(11) NOT NULL default '0') ENGINE = MYISAM;
INSERT INTO fact_spend_transaction_month SELECT count(*), sum(MEASURE_TXN_AMT), REGION_ID, SUPPLIER_ID, DIMTIME_ID
  FROM fact_spend_transaction GROUP BY REGION_ID, SUPPLIER_ID, DIMTIME_ID;

CREATE TABLE region_IN_MEMORY ENGINE = MYISAM SELECT f.*, MEASURE_TXN_AMT, MEASURE_COUNT FROM flattened_region f,
  (SELECT REGION_ID, sum(MEASURE_TXN_AMT) MEASURE_TXN_AMT, sum(MEASURE_COUNT) MEASURE_COUNT FROM fact_spend_transaction_month GROUP BY REGION_ID) grp
  WHERE grp.REGION_ID = f.REGION_ID;
CREATE TABLE supplier_IN_MEMORY ENGINE = MYISAM SELECT f.*, MEASURE_TXN_AMT, MEASURE_COUNT FROM flattened_supplier f,
  (SELECT SUPPLIER_ID, sum(MEASURE_TXN_AMT) MEASURE_TXN_AMT, sum(MEASURE_COUNT) MEASURE_COUNT FROM fact_spend_transaction_month GROUP BY SUPPLIER_ID) grp
  WHERE grp.SUPPLIER_ID = f.SUPPLIER_ID;
CREATE TABLE dimtime_IN_MEMORY ENGINE = MYISAM SELECT f.*, MEASURE_TXN_AMT, MEASURE_COUNT FROM flattened_dimtime f,
  (SELECT DIMTIME_ID, sum(MEASURE_TXN_AMT) MEASURE_TXN_AMT, sum(MEASURE_COUNT) MEASURE_COUNT FROM fact_spend_transaction_month GROUP BY DIMTIME_ID) grp
  WHERE grp.DIMTIME_ID = f.DIMTIME_ID;

CREATE TABLE TRANSACTION_COLUMNS (TRANSACTIONCOLUMNID varchar(255) NOT NULL, TABLENAME varchar(255) NULL,
  TABLEALIAS varchar(255) NULL, TABLEKEY varchar(255) NULL, COLUMNNAME varchar(255) NULL, DISPLAYNAME varchar(255) NULL,
  DATATYPE varchar(50) NULL, DISPLAYFORMAT varchar(255) NULL, KEY TRANSACTIONCOLUMNID_INDEX (TRANSACTIONCOLUMNID)) ENGINE = MYISAM;
INSERT INTO TRANSACTION_COLUMNS VALUES ('detail_REGIONFULL_NM', 'detail_REGION', 'detail_REGION_ALS', 'REGION_ID', 'FULL_NM', 'REGIONFULL_NM', 'VARCHAR', ''),
  ('detail_SUPPLIERFULL_NM', 'detail_SUPPLIER', 'detail_SUPPLIER_ALS', 'SUPPLIER_ID', 'FULL_NM', 'SUPPLIERFULL_NM', 'VARCHAR', ''),
  ('fact_spend_transaction_detailDESCRIPTION', 'fact_spend_transaction_detail', 'FACT_DETAIL', 'ID', 'DESCRIPTION', 'DESCRIPTION', 'VARCHAR', '');
CREATE TABLE ctl_data_set (DATA_SET_ID varchar(50) NULL, DATA_SET_NM varchar(255) NULL, PUBLISH_DT varchar(30) NULL,
  BEGIN_DT varchar(10) NULL, END_DT varchar(10) NULL) ENGINE = MYISAM;
INSERT INTO ctl_data_set VALUES ('NA', 'viewer', '01/01/2020 00:00:00', '2020/01/01', '2020/01/01');
CREATE TABLE feedback_info (feedback_id varchar(100) NOT NULL, status tinyint(1) NULL, rule_executed tinyint(1) NULL) ENGINE = MYISAM;

CREATE TABLE attributes (NAME varchar(100) NOT NULL, VALUE longtext NULL, KEY NAME_INDEX (NAME)) ENGINE = MYISAM;
INSERT INTO attributes VALUES ('XML_META', CONCAT('<CubeMeta>',
  '<DimensionMeta id="0" tabletoken="REGION" name="REGION" displayname="REGION" levels="2" trim="true" searchonly="false">',
  '<DetailColumn tablename="hier_node_REGION" name="FULL_NM" type="varchar" displayname="" />',
  '<DetailColumn tablename="hier_node_REGION" name="NODE_ID" type="int" displayname="" />',
  '<DetailColumn tablename="hier_node_REGION" name="PARENT_NODE_ID" type="int" displayname="" />',
  '<DetailColumn tablename="hier_node_REGION" name="LEVEL_NUM" type="int" displayname="" />',
  '<DetailColumn tablename="hier_node_REGION" name="NUM_CHILDREN" type="int" displayname="" />',
  '<DetailColumn tablename="detail_REGION" name="VSM_ID" type="varchar" displayname="" />',
  '<DetailColumn tablename="detail_REGION" name="FULL_NM" type="varchar" displayname="" />',
  '</DimensionMeta>',
  '<DimensionMeta id="0" tabletoken="SUPPLIER" name="SUPPLIER" displayname="SUPPLIER" levels="1" trim="true" searchonly="false">',
  '<DetailColumn tablename="hier_node_SUPPLIER" name="FULL_NM" type="varchar" displayname="" />',
  '<DetailColumn tablename="hier_node_SUPPLIER" name="NODE_ID" type="int" displayname="" />',
  '<DetailColumn tablename="hier_node_SUPPLIER" name="PARENT_NODE_ID" type="int" displayname="" />',
  '<DetailColumn tablename="hier_node_SUPPLIER" name="LEVEL_NUM" type="int" displayname="" />',
  '<DetailColumn tablename="hier_node_SUPPLIER" name="NUM_CHILDREN" type="int" displayname="" />',
  '<DetailColumn tablename="detail_SUPPLIER" name="VSM_ID" type="varchar" displayname="" />',
  '<DetailColumn tablename="detail_SUPPLIER" name="FULL_NM" type="varchar" displayname="" />',
  '</DimensionMeta>',
  '<DimensionMeta id="0" tabletoken="DIMTIME" name="DIMTIME" displayname="DIMTIME" levels="3" trim="true" searchonly="false">',
  '<DetailColumn tablename="hier_node_DIMTIME" name="BEGIN_DATE" type="date" displayname="" />',
  '<DetailColumn tablename="hier_node_DIMTIME" name="END_DATE" type="date" displayname="" />',
  '<DetailColumn tablename="hier_node_DIMTIME" name="FULL_NM" type="varchar" displayname="" />',
  '<DetailColumn tablename="hier_node_DIMTIME" name="SORT_BY" type="varchar" displayname="" />',
  '</DimensionMeta>',
  '<MeasureMeta columnname="MEASURE_COUNT" displayformat="###,##0" displayname="Count" class="DATA" type="COUNT" name="Measure_Count" />',
  '<MeasureMeta columnname="MEASURE_TXN_AMT" displayformat="$###,##0" displayname="TXN_AMT" class="DATA" type="SPEND" name="TXN_AMT" />',
  '<FactDetailColumn name="TRANSACTION_ID" type="VARCHAR" displayName="ID" id="FACT_SPEND_TRANSACTION_detailTRANSACTION_ID" tablealias="T" tablekey="null" tablename="fact_spend_transaction"/>',
  '<FactDetailColumn name="TXN_DATE" type="DATE" displayName="TXN_DATE" id="fact_spend_transaction_detailTXN_DATE" tablealias="FACT_DETAIL" tablekey="ID" tablename="fact_spend_transaction_detail"/>',
  '<FactDetailColumn name="DESCRIPTION" type="VARCHAR" displayname="DESCRIPTION" id="fact_spend_transaction_detailDESCRIPTION" tablealias="FACT_DETAIL" tablekey="ID" tablename="fact_spend_transaction_detail"/>',
  '<FactDetailColumn name="MEASURE_TXN_AMT" type="DOUBLE" displayname="TXN_AMT" id="fact_spend_transaction_detailTXN_AMT" tablealias="FACT_DETAIL" tablekey="ID" tablename="fact_spend_transaction_detail"/>',
  '</CubeMeta>')),
  ('CUBE.PUBLISHDATE', '01/01/2020 00:00:00'), ('CUBE.MEASURES', 'Count:MEASURE_COUNT:COUNT:###,##0^TXN_AMT:MEASURE_TXN_AMT:SPEND:$###,##0'),
  ('CUBE.NAME', 'viewer'), ('CUBE.INPUTSET', 'VIEWERFAM.1.1'), ('SDM.BUILD', 'TRUE');
