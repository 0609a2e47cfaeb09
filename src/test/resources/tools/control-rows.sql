-- Rows of the tools' tests (control database, loaded after src/main/resources/sql/*.sql): a cube c1 with
-- dataset ds1 on the cube database @cube@, one dimension region; users alice (enabled, in role Analysts,
-- whose security filter keeps node 21), bob (disabled, owner of a bookmark whose filter holds the old node
-- id 11) and notify (owner of one alert); passwords encrypted with CryptoHelper under key 0.
-- (class and permission names are unique: kept where the schema's seed rows already have them)
insert into obj_class (CLASS_ID, CLASS_NAME) select 'cls-bookmark', 'com.dorsavik.cubem.model.EMBookmark' from dual
  where not exists (select 1 from obj_class where CLASS_NAME = 'com.dorsavik.cubem.model.EMBookmark');
insert into obj_permission (PERMISSION_ID, FNAME) select 'perm-viewdata', 'ViewData' from dual
  where not exists (select 1 from obj_permission where FNAME = 'ViewData');
insert into obj_role (ROLE_ID, FNAME) values ('role-alice', 'alice.self'), ('role-bob', 'bob.self'),
  ('role-notify', 'notify.self'), ('role-analysts', 'Analysts');
insert into obj_person (PERSON_ID, USERNAME, DISABLED, PASSWORD, P_ID, SELF_ROLE_ID) values
  ('p-alice', 'alice', 0, 'n/xFP5AVR5iSr5Fm4TvArA==', 0, 'role-alice'),
  ('p-bob', 'bob', 1, 'SA2AI/4BSQ7qEOFgwx9VsA==', 0, 'role-bob'),
  ('p-notify', 'notify', 0, '3n+Q4vwiJgqCMJgcSldHIw==', 0, 'role-notify');
-- the seeded administrator as a database before MigrateLoginPasswords holds it: its password under key 0
update obj_person set PASSWORD = '0XkoO5gttDbjPSG27BzBDw==', P_ID = 0 where USERNAME = 'admin';
insert into ref_role_user (USER_ID, ROLE_ID) values ('p-alice', 'role-alice'), ('p-alice', 'role-analysts'),
  ('p-bob', 'role-bob'), ('p-notify', 'role-notify');
insert into cube_meta (CUBE_ID, SDM_CUBE_ID) values ('c1', '7');
insert into dataset (DS_ID, NAME, CUBE_META_ID, JDBC_URL, STATUS, BOOKMARK_ENABLED, DATA_EXPIRY_PERIOD, IS_DEFAULT,
  ENABLED, FEEDBACK_ENABLED, FEEDBACK_WEIGHT_ENABLED, JOB_ID, MAINTENANCE_MODE_ACTIVATED,
  MAINTENANCE_MODE_NOTIFICATION_MESSAGE, MAX_CROSS_TAB_NODES, ONLINE_FEEDBACK_ENABLED, RESTRICT_INCREASE_HIER_DEPTH,
  REST_USER_ALLOW_FEEDBACK, RULETYPE_ENABLED, ANALYTICS_REPORTING_ENG_URL, DASHBOARD_PDF_REPORT_ENG_URL)
  values ('ds1', 'Spend', 'c1', 'sdm:sdm@jdbc:mysql://127.0.0.1:3307/@cube@', 'ACTIVE', 1, 0, 1, 1, 0, 0, 0, 0, '',
  0, 0, 0, 0, 0, 'http://localhost:9082/plinthos/services/PlinthosService',
  'http://localhost:9082/plinthos/services/PlinthosService');
insert into dimension_meta (DIMENSION_META_ID, NAME, DISPLAY_NAME, CUBE_META_ID, ALLOW_ADDITIONAL_FEEDBACK,
  ALLOW_HIERARCHY_EDIT_FEEDBACK, ALLOW_LEAF_NODE_AS_PARENT, ALLOW_LEAF_NODE_RENAMING, ALLOW_MAPPING_FEEDBACK,
  ALLOW_NEW_ON_FEEDBACK, ALLOW_NEW_SHORTCUT, F_EDITABLE, EM_DETAIL_LEGACYID, EM_DETAIL_NAME, GENERATED_DIM,
  INTEGRATION_TYPE, LEVELS, MAPPING_DIMENSION, MODEL_PRECEDENCE, MAPPING_RULE_DIM, SEARCH_ONLY, SPECIAL_SORT,
  TARGET_MAPPING_DIM, VIS_IN_EM)
  values ('dm-region', 'region', 'region', 'c1', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 1);
insert into obj_em_cube_prefs (EM_CUBE_PREFS_ID, ACUSERID, CUBEID, INITIAL_PAGE, IS_DEFAULT_DATASET,
  FEEDBACK_APP_NOTIFICATION, FEEDBACK_EMAIL_NOTIFICATION, REPORT_APP_NOTIFICATION, REPORT_EMAIL_NOTIFICATION)
  values ('cp-alice', 'p-alice', 'c1', 'Top Reports', 1, 0, 0, 0, 0);

-- alice's security filter on ds1: node 21 of region, through role Analysts
insert into obj_ac_object (OBJECT_ID, ITEM_NAME) values ('ac-sec', 'Europe only');
insert into obj_filter (FILTER_ID) values ('f-sec');
insert into obj_filter_member (FILTER_MEMBER_ID, DIM_ID, PARENT_FILTER_ID, FNODE, FNODE_LEVEL, memberName, FILTER_TYPE)
  values ('fm-sec', 'dm-region', 'f-sec', 21, 1, 'Europe', 1);
insert into obj_security_filter (SECURITY_FILTER_ID, SECURITY_FILTER_NAME, ACOBJ_ID, DATASET_ID, FILTER_ID)
  values ('sf-europe', 'Europe only', 'ac-sec', 'ds1', 'f-sec');
insert into ref_perm_role (PERM_ROLE_ID, PERM_ALL, ROLE_ID, OBJECT_ID) values ('pr-sec', 1, 'role-analysts', 'ac-sec');

-- bookmarks: bob's (disabled user), alice's, and notify's alert
insert into obj_ac_object (OBJECT_ID, ITEM_NAME) values ('ac-bob', 'Bob''s view'), ('ac-alice', 'Alice''s view'),
  ('ac-alert', 'REGION : North');
insert into obj_filter (FILTER_ID) values ('f-bob'), ('f-alice'), ('f-alert');
insert into obj_filter_member (FILTER_MEMBER_ID, DIM_ID, PARENT_FILTER_ID, FNODE, FNODE_LEVEL, memberName, FILTER_TYPE)
  values ('fm-bob', 'dm-region', 'f-bob', 11, 2, 'North', 2), ('fm-alert', 'dm-region', 'f-alert', 22, 2, 'North', 2);
insert into obj_em_bookmark (EM_BOOKMARK_ID, FNAME, ACOBJ_ID, ACUSER_ID, BOOKMARK_TYPE, BOOKMARK_STATUS, CUBE_META_ID,
  FILTER_ID, HAS_DROPPED_MEMBERS, LAST_ACCESSED_DATE, MAIN_VIEW_MODE) values
  ('bm-bob', 'Bob''s view', 'ac-bob', 'p-bob', 1, 1, 'c1', 'f-bob', 0, '2024-01-02', 'Table'),
  ('bm-alice', 'Alice''s view', 'ac-alice', 'p-alice', 1, 1, 'c1', 'f-alice', 0, '2024-01-02', 'Table'),
  ('bm-alert', 'REGION : North', 'ac-alert', 'p-notify', 1, 1, 'c1', 'f-alert', 0, '2024-01-02', 'Table');
insert into obj_em_window_state (EM_WINDOW_STATE_ID, EM_BOOKMARK_ID, EM_DIM_META_ID, EXPANDED, NUM_ROWS_VISBLE,
  ROW_OFFSET, ROW_OFFSET_TYPE, EXPAND_TO_LEVEL) values ('ws-bob', 'bm-bob', 'dm-region', 1, 8, 0, 0, 0),
  ('ws-alice', 'bm-alice', 'dm-region', 1, 8, 0, 0, 0), ('ws-alert', 'bm-alert', 'dm-region', 1, 8, 0, 0, 0);
insert into ref_perm_role (PERM_ROLE_ID, PERM_ALL, ROLE_ID, OBJECT_ID) values ('pr-bob', 1, 'role-bob', 'ac-bob'),
  ('pr-alice', 1, 'role-alice', 'ac-alice'), ('pr-alert', 1, 'role-notify', 'ac-alert');

-- the cube registry's row of c1
insert into inputset (id, name, status, record_version) values (7, 'c1', 0, 1);
