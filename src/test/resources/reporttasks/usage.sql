-- The usage tables in a database of their own, with a few events of user alice.
-- event_records_tbl and usage_reports_detail are copies of the control database's tables as
-- src/main/resources/sql/03-web.sql creates them; keep the two alike.
DROP DATABASE IF EXISTS report_usage;
CREATE DATABASE report_usage;
USE report_usage;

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

INSERT INTO event_records_tbl (event_type, user_id, event_date, session_id, company_id, dataset_id, dataset_name) VALUES
  ('LOGIN_EVENT', 'alice', '2020-01-02', 's1', 'C1', 'D1', 'Spend'),
  ('LOGIN_EVENT', 'alice', '2020-01-03', 's2', 'C1', 'D1', 'Spend'),
  ('CROSSTAB_RUN_EVENT', 'alice', '2020-01-03', 's2', 'C1', 'D1', 'Spend'),
  ('BOOKMARK_CREATE_EVENT', 'alice', '2020-01-03', 's2', 'C1', 'D1', 'Spend');
