-- Publishing and registering cubes. The company that a registered cube's viewer dataset
-- belongs to: the registration (PublishedCubeRegistrationServiceImpl.findComapyForCube) takes the
-- cube's company or else the first company, and only creates one, named by publish.default.company,
-- where none exists; that one has no DSF_CODE, which obj_company requires, so it can't be saved. No
-- code but the organization sync writes a company: this is the default one, with its name as code,
-- and its security object as 09-seed.sql shapes one (the obj_class row carries the name that
-- ACUtil.ensureACLMeta looks up at start).
insert into obj_class (CLASS_ID, CLASS_NAME) values
  ('ff808081a26aaf7501a26aaf75390011', 'com.dorsavik.acl.model.ACCompany');

insert into obj_ac_object (OBJECT_ID, ITEM_NAME, INST_CLASS_ID) values
  ('ff808081a26aaf7501a26aaf75390012', 'Default', 'ff808081a26aaf7501a26aaf75390011');

insert into obj_company (COMPANY_ID, DSF_CODE, FNAME, ACOBJ_ID) values
  ('ff808081a26aaf7501a26aaf75390010', 'Default', 'Default', 'ff808081a26aaf7501a26aaf75390012');
