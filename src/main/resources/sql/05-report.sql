-- The report and grid side. The report tasks create their own tables (x_crosstab_*,
-- analytics_*); the usage tables are in 03-web.sql, the grid tables in 02-jobserver.sql.

-- The grid node to which the grid controller (037 GridTaskMonitor) sends the data enrichment tasks:
-- a stand-in PlinthOS host started on its own on port 9083 (README). No code inserts a node;
-- GridNodeMonitor pings each one and marks it ACTIVE or INACTIVE.
INSERT INTO grid_node_info (grid_node_id, url, status, node_type)
  VALUES ('1', 'http://127.0.0.1:9083/plinthos/gateway', 'INACTIVE', 'COMPUTATIONAL');
