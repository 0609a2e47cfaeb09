-- Cube database of the tools' tests: dimension region as the cube database builder and the publishing job
-- leave it (detail_, hier_node_, flattened_region, monthly fact). New node ids 21-23 replace the old 10-12.
create table detail_region (node_id int primary key, region_id int, FULL_NM varchar(100), LEVEL_NUM int,
  old_node_id int, CITY varchar(50));
insert into detail_region values (21, 21, 'Europe', 1, 10, null), (22, 22, 'North', 2, 11, 'Oslo'),
  (23, 23, 'South', 2, 12, 'Rome');
create table hier_node_region (node_id int primary key, FULL_NM varchar(100), LEVEL_NUM int, MANAGER varchar(50));
insert into hier_node_region values (21, 'Europe', 1, null), (22, 'North', 2, 'Kari'), (23, 'South', 2, 'Gino');
create table flattened_region (node_id int primary key, region_id int, HIER_LEVEL1_NODE_ID int, HIER_LEVEL2_NODE_ID int);
insert into flattened_region values (22, 22, 21, 22), (23, 23, 21, 23);
create table fact_spend_transaction_month (region_id int, dimtime_id int, SPEND double, QUANTITY int);
insert into fact_spend_transaction_month values (22, 1, 100, 1), (22, 2, 50, 2), (23, 1, 30, 3);
