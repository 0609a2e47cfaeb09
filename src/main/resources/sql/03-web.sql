-- Control tables of the web application that are no JPA entity: the tables behind the SQL maps of
-- src/main/resources/sqlmap (sqlMapClient) and the plain SQL of the same side. Loaded into
-- expensemap after 01-controldb.sql (the JPA tables) by scripts/db.sh.

-- Cached default dimension views, one row a user, cube, dimension and locale
-- (DefaultDimViewCacheServiceImpl). DBUpdateLogic creates it with the same statement when missing.
CREATE TABLE cube_dimension_view (
  CUBE_DIMENSION_VIEW_ID int NOT NULL AUTO_INCREMENT,
  USER_ID varchar(255) NOT NULL,
  CUBE_META_ID varchar(50) NOT NULL,
  DIMENSION_NAME varchar(100) NOT NULL,
  LOCALE varchar(50) NOT NULL,
  DIMENSION_VIEW longtext,
  TOTAL_NO_OF_TOP_LEVEL_NODES int NOT NULL DEFAULT 0,
  PRIMARY KEY (CUBE_DIMENSION_VIEW_ID)
) ENGINE=InnoDB;

-- Analytics reports shared with users; DBUpdateLogic creates it with the same statement when
-- missing.
CREATE TABLE analytics_report_share (
  ID int NOT NULL AUTO_INCREMENT,
  REPORT_ID int NOT NULL,
  ACUSER_ID varchar(255) NOT NULL,
  PRIMARY KEY (ID)
) ENGINE=InnoDB;

-- Top report categories (TopReportsDao). DISPLAY_NAME_<country of the user's locale> holds the
-- category's name for that locale; when it is empty the label comes from the message bundle key
-- ui.label.<display name, lower case, blanks as dots>.
CREATE TABLE top_report_category (
  CATEGORY_ID int NOT NULL AUTO_INCREMENT,
  NAME varchar(100) NOT NULL,
  DISPLAY_NAME varchar(255) NOT NULL,
  DISPLAY_NAME_US varchar(255),
  DISPLAY_NAME_CA varchar(255),
  DISPLAY_NAME_FR varchar(255),
  DISPLAY_NAME_DE varchar(255),
  PRIMARY KEY (CATEGORY_ID)
) ENGINE=InnoDB;

-- The categories ManageTopnReportAction has images for; no code writes categories.
INSERT INTO top_report_category (NAME, DISPLAY_NAME) VALUES
  ('BusinessUnit', 'Business Unit'), ('Buyer', 'Buyer'), ('Commodity', 'Commodity'),
  ('CostCenter', 'Cost Center'), ('Region', 'Region'), ('Supplier', 'Supplier'), ('Other', 'Other');

-- Top reports (TopReportsDao; DatasetCloneSupportImpl copies them with JDBC). REPORT_TYPE_ID is a
-- ReportMeta.TOP_N_* value, STATUS_ID a ReportMeta.STATUS_* value, IS_PRIVATE 1 or 0.
CREATE TABLE report_metadata (
  REPORT_ID int NOT NULL AUTO_INCREMENT,
  REPORT_TYPE_ID int NOT NULL,
  CATEGORY_ID int NOT NULL,
  CREATOR_ID varchar(255),
  BOOKMARK_ID varchar(50),
  DASHBOARD_ID varchar(50),
  ANALYTICS_ID int,
  DATASET_ID varchar(50),
  REMOTE_ID int,
  NAME varchar(255),
  STATUS_ID int NOT NULL DEFAULT 0,
  CREATED_DATE datetime,
  LAST_UPDATED_DATE datetime,
  IS_PRIVATE int NOT NULL DEFAULT 0,
  PRIMARY KEY (REPORT_ID)
) ENGINE=InnoDB;

-- Usage report headers (UsageReportDAOImpl); REPORT_ID comes from USAGE_REPORTS_META_ID through
-- UsageIdGenerator. COMPANY_ID and DATASET_ID hold the company and dataset names.
CREATE TABLE USAGE_REPORTS_META (
  REPORT_ID int NOT NULL,
  COMPANY_ID varchar(255),
  DATASET_ID varchar(255),
  REPORT_NAME varchar(255) NOT NULL,
  CREATION_DATE datetime,
  START_DATE datetime,
  END_DATE datetime,
  STATUS varchar(50),
  OLF_USAGE_REPORT int NOT NULL DEFAULT 0,
  LOGIN int NOT NULL DEFAULT 0,
  CLICK int NOT NULL DEFAULT 0,
  BOOKMARK int NOT NULL DEFAULT 0,
  TABULATION int NOT NULL DEFAULT 0,
  DASHBOARD int NOT NULL DEFAULT 0,
  ANALYTIC int NOT NULL DEFAULT 0,
  FEEDBACK int NOT NULL DEFAULT 0,
  DATASET_ACCESS int NOT NULL DEFAULT 0,
  PRIMARY KEY (REPORT_ID)
) ENGINE=InnoDB;

-- Id blocks of IdGenerator for USAGE_REPORTS_META.
CREATE TABLE USAGE_REPORTS_META_ID (
  table_name varchar(100) NOT NULL,
  next_id int NOT NULL,
  id_block_size int NOT NULL,
  last_updated_dt timestamp NULL DEFAULT NULL,
  PRIMARY KEY (table_name)
) ENGINE=InnoDB;

-- The request a usage report was given by the usage engine (eri id), one row a report.
CREATE TABLE usage_reports_zport_map (
  REPORT_ID int NOT NULL,
  ERI_ID int NOT NULL,
  PRIMARY KEY (REPORT_ID)
) ENGINE=InnoDB;

-- Rows of a usage report, written by the usage engine (055 UsageReportDAOImpl) under the eri id.
CREATE TABLE usage_reports_detail (
  id int NOT NULL AUTO_INCREMENT,
  eri_id int NOT NULL,
  user_name varchar(255),
  total_logins int NOT NULL DEFAULT 0,
  total_days int NOT NULL DEFAULT 0,
  first_login_date datetime,
  last_login_date datetime,
  total_clicks int NOT NULL DEFAULT 0,
  bookmarks_created int NOT NULL DEFAULT 0,
  crosstab_runs int NOT NULL DEFAULT 0,
  dashboards_viewed int NOT NULL DEFAULT 0,
  analytics_viewed int NOT NULL DEFAULT 0,
  feedbacks_submitted int NOT NULL DEFAULT 0,
  dataset_name varchar(255),
  add_feedback_count int NOT NULL DEFAULT 0,
  map_feedback_count int NOT NULL DEFAULT 0,
  move_feedback_count int NOT NULL DEFAULT 0,
  rename_feedback_count int NOT NULL DEFAULT 0,
  feedback_applied_date datetime,
  dataset_viewed int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB;

-- Usage events (014 EventDAOImpl; read by the usage engine, 055). The usage report counts the
-- distinct event dates of a user as the days logged in, so event_date is a date.
CREATE TABLE event_records_tbl (
  id int NOT NULL AUTO_INCREMENT,
  event_type varchar(50) NOT NULL,
  user_id varchar(255),
  event_date date NOT NULL,
  session_id varchar(255),
  company_id varchar(255),
  dataset_id varchar(255),
  dataset_name varchar(255),
  add_feedback_count int NOT NULL DEFAULT 0,
  move_feedback_count int NOT NULL DEFAULT 0,
  map_feedback_count int NOT NULL DEFAULT 0,
  rename_feedback_count int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB;

-- Nodes of the path under which a feedback's new node goes (EMFeedbackDaoImpl,
-- FeedbackCloneSupportImpl).
CREATE TABLE feedback_member_anchor (
  ID int NOT NULL AUTO_INCREMENT,
  FEEDBACK_MEMBER_ID varchar(50) NOT NULL,
  ANCHOR_ID int NOT NULL,
  NODE_LEVEL int NOT NULL,
  NODE_NAME varchar(255),
  PRIMARY KEY (ID)
) ENGINE=InnoDB;

-- Feedback ids (comma list) of an online feedback rule set (OnlineFeedbackDao).
CREATE TABLE ONLINE_FEEDBACK (
  id varchar(50) NOT NULL,
  feedback_ids longtext,
  PRIMARY KEY (id)
) ENGINE=InnoDB;
