-- what SpendRestWebService (/supplier/getSpend) reads beyond the viewer test cube (viewercube.sql and
-- viewer-registration.sql, loaded before this file): the VSM ids of the supplier dimension (detail_SUPPLIER.VSM_ID)
-- and the periods of the time dimension on its detail table (detail_DIMTIME.BEGIN_DATE, END_DATE; CubeDao), SUPPLIER
-- as the dataset's supplier dimension (integration type 2), TXN_AMT enabled for export, and the single sign-on id
-- of admin, the user that the service is asked for. A second load changes nothing.
USE viewer_20200101_000000;
ALTER TABLE detail_supplier ADD COLUMN IF NOT EXISTS VSM_ID varchar(50);
UPDATE detail_supplier SET VSM_ID = CONCAT('VSM-', SUPPLIER_ID);
ALTER TABLE detail_dimtime ADD COLUMN IF NOT EXISTS BEGIN_DATE datetime, ADD COLUMN IF NOT EXISTS END_DATE datetime;
UPDATE detail_dimtime d JOIN hier_node_dimtime h ON h.NODE_ID = d.NODE_ID SET d.BEGIN_DATE = h.BEGIN_DATE, d.END_DATE = h.END_DATE;
USE expensemap;
UPDATE dimension_meta SET INTEGRATION_TYPE = 2 WHERE DIMENSION_META_ID = 'ff808081a26ae22401a26ae231370013';
UPDATE measure_meta SET IS_EXPORT_ENABLE = 1 WHERE MEASURE_META_ID = 'ff808081a26ae22401a26ae231310007';
UPDATE obj_person SET SSO_ID = 'admin-sso' WHERE USERNAME = 'admin' AND SSO_ID IS NULL;
