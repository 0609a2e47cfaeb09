-- Seed rows of the control database: the administrator account (user admin, password admin), which no
-- code creates. It is the user that the setting admin.user (expensemap.application.properties) names:
-- ACUserImpl.isSuperUser grants that user every permission, and publishing looks it up by that name.
-- Rows are shaped as ACManagerSessionImpl.ensureUser writes a user: a self role "admin.self", one
-- security object (obj_ac_object) each, ref_role_user from the user to its self role. The password is
-- ACUserImpl.cryptPassword("admin") under the key in P_ID.
-- The security objects name the classes that SecurityClassResolver would give them; these two
-- obj_class rows carry the names ACUtil.ensureACLMeta looks up, so at start it attaches their
-- permissions instead of adding them again. Everything else (the GLOBAL object, permissions, the root
-- role, the user's state, time zone and formats) is written by the code at start or at the first log-in.

insert into obj_class (CLASS_ID, CLASS_NAME) values
  ('ff808081a26aaf7501a26aaf75390000', 'com.dorsavik.acl.model.ACUser'),
  ('ff808081a26aaf7501a26aaf75390001', 'com.dorsavik.acl.model.ACRole');

insert into obj_ac_object (OBJECT_ID, ITEM_NAME, INST_CLASS_ID) values
  ('ff808081a26aaf7501a26aaf75390002', 'admin.self', 'ff808081a26aaf7501a26aaf75390001'),
  ('ff808081a26aaf7501a26aaf75390003', 'admin', 'ff808081a26aaf7501a26aaf75390000');

insert into obj_role (ROLE_ID, FNAME, FDESCRIPTION, ACOBJ_ID) values
  ('ff808081a26aaf7501a26aaf75390004', 'admin.self', 'Auto-generated self role', 'ff808081a26aaf7501a26aaf75390002');

-- ASSOCIATED_SUIT_PRODUCTS as UserSyncImpl writes it for a system user (application.name|mandatory.suite.product):
-- SessionValidationFilter refuses a user without it
insert into obj_person (PERSON_ID, USERNAME, DISPLAYNAME, DISABLED, PASSWORD, P_ID, IS_REPORT_ADMINISTRATOR,
    IS_REPORT_USER, IS_REPORT_WRITER, ACOBJ_ID, SELF_ROLE_ID, ASSOCIATED_SUIT_PRODUCTS) values
  ('ff808081a26aaf7501a26aaf75390005', 'admin', 'admin', 0, '1jga7uGMUsROD64pI4EsfQ==', 1262304000000, 0, 0, 0,
   'ff808081a26aaf7501a26aaf75390003', 'ff808081a26aaf7501a26aaf75390004', 'SPEND|');

insert into ref_role_user (USER_ID, ROLE_ID) values
  ('ff808081a26aaf7501a26aaf75390005', 'ff808081a26aaf7501a26aaf75390004');
