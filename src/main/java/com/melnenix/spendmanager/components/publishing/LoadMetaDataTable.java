/*
 * Builds an XML description of a cube's dimensions, time dimension, measures and fact detail
 * columns, and writes it with other cube facts into the target cube database. `loadTable` first
 * runs the attributes load: it assembles the `<CubeMeta>` document and the caret-separated measure
 * list, inserts them with publish date, name, version, build flag and metadata rows, adds a
 * `ctl_data_set` row and copies feedback rows from `rule_info` into `feedback_info`. It then fills
 * `TRANSACTION_COLUMNS` with one row per dimension field, fact field and measure. All reads and
 * writes go through the one data source made in the constructor, and `DataAccessException`s come
 * back as `PublishingException`.
 */
package com.melnenix.spendmanager.components.publishing;

import com.fendano.BusinessLogic.Helper.Publisher.PublisherUtil;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeVersion;
import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDaoProvider;
import com.melnenix.spendmanager.components.publishing.dao.TargetPublishedCubeDao;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.MappingSqlQuery;

/*This class is used for generating and loading metdata information like attribute columns.
 */
public class LoadMetaDataTable implements LoadTableInterface{

    /**
     * Source of the cube GUIDs, revision, metadata text and JDBC info written by the attributes
     * load.
     */
    private CubeConfiguration cubeConfig;
    /**
     * Cube definition whose dimensions, fact fields and measures drive every row and XML element
     * produced here.
     */
    private Cube cube;
    // version of SA
    private String version;
    //Logger object. Please refer to log4j on how to configure this.
    private static Logger logger = Logger.getLogger(LoadMetaDataTable.class);
    //datasource of the target cube.
    private DataSource cubeDataSource;

    /**
     * Constructor for the class
     * @param cubeConfig Target CubeConfiguration
     * @param pluginCube CubeDefinition
     * @param version Version of SA
     * @throws PublishingException
     */
    public LoadMetaDataTable(CubeConfiguration cubeConfig, Cube pluginCube,String version) throws PublishingException {
        this.cube = pluginCube;
        this.version = version;
        this.cubeConfig = cubeConfig;
        // The data source is resolved once here, and every load method and the depth lookup reuse
        // it.
        this.cubeDataSource = PublisherUtil.getDataSource(cubeConfig.getCubeDatabaseJdbcInfo());
    }

    /**
     * Invoke method to invoke attribute table load.
     * @throws PublishingException
     */
    public void loadTable() throws PublishingException {
        // The attributes load runs first; if it throws, the transaction columns are not loaded.
        // Nothing in this class wraps the inserts in a transaction.
        loadAttributeTable();
        loadTransactionAttributeTable();
    }

    /**
     * method to load attributes table
     * @throws PublishingException - this includes any data access exception  or exception thrown while dependent call backs were called from this method.
     */
    private void loadAttributeTable() throws PublishingException {
        // Any `DataAccessException` from the inserts or from `loadFeedBackInfo` is logged and
        // rethrown as `PublishingException`.
        try{
            StringBuffer cubeMeta=new StringBuffer();
            cubeMeta.append("<CubeMeta>");
            int counter=0;
            // One template serves every insert of this method.
            JdbcTemplate jdbcTemplate = new JdbcTemplate(cubeDataSource);
            for(Dimension dim: cube.getDimensions()) 
            {  
                // Dimensions not eligible for publishing get no `DimensionMeta` element at all.
                if(PublisherUtil.isEligibleForPublishing(dim)){
                    BasicDimensionDbView dbView = dim.getBasicDimensionDbView();
                    // The dimension name used for the `hier_node_` and `tabletoken` values comes
                    // from the view's table name, not from `dim.getDimensionName()`.
                    String dimensionName = DetailDimensionDbViewHelper.getDimensionNameFromTableName(dbView.getTableName());
                    // get max depth of hierarchy
                    int dimensionDepth = getDimensionDepth(cubeDataSource, dimensionName);
                    // The `levels` attribute carries the depth read from the dimension's
                    // `hier_node_` table; name, token and display name are all the same derived
                    // name.
                    cubeMeta.append("<DimensionMeta id=\"").append(counter).append("\" tabletoken=\"").append(dimensionName ).append("\" name=\"").append(dimensionName).append("\" displayname=\"").append(dimensionName).append("\" levels=\"").append(dimensionDepth).append("\" trim=\"true\" searchonly=\"false\">");
                    String nameCol = null;
                    // Default type for `FULL_NM` when no field maps to the view's name column.
                    String dataType = "varchar";
                    nameCol = dbView.getNameColumnName();

                    List<CubeDatasetField> fields = dim.getFields();
                    // Only the field whose column matches the name column, compared
                    // case-insensitively, decides the `FULL_NM` type; the loop stops at the first
                    // match.
                    for(CubeDatasetField field : fields){
                        String columnName = dbView.getColumnName(field.getName());
                        if(!nameCol.equalsIgnoreCase(columnName))
                            continue;
                        dataType = field.getDataType();
                        dataType = PublisherUtil.getSQLDataType(dataType);
                        // `FULL_NM` becomes `TEXT` only for a VARCHAR field longer than 255. For
                        // example, a VARCHAR of size 300 gives `TEXT`, while size 100 or any
                        // non-VARCHAR type gives `varchar`.
                        if(dataType.equalsIgnoreCase("VARCHAR") && field.getSize()>255)
                        {
                            dataType = "TEXT";
                        }
                        else
                        {
                            dataType = "varchar";
                        }
                        break;
                    }

                    // Five fixed columns of the `hier_node_` table and the `VSM_ID` column of the
                    // `detail_` table are listed for every published dimension, before its own
                    // fields.
                    cubeMeta.append("<DetailColumn tablename=\"hier_node_").append(dimensionName).append("\"").append(" name=\"FULL_NM\" type=\"" + dataType +"\" displayname=\"\" />");
                    cubeMeta.append("<DetailColumn tablename=\"hier_node_").append(dimensionName).append("\"").append(" name=\"NODE_ID\" type=\"int\" displayname=\"\" />");
                    cubeMeta.append("<DetailColumn tablename=\"hier_node_").append(dimensionName).append("\"").append(" name=\"PARENT_NODE_ID\" type=\"int\" displayname=\"\" />");
                    cubeMeta.append("<DetailColumn tablename=\"hier_node_").append(dimensionName).append("\"").append(" name=\"LEVEL_NUM\" type=\"int\" displayname=\"\" />");
                    cubeMeta.append("<DetailColumn tablename=\"hier_node_").append(dimensionName).append("\"").append(" name=\"NUM_CHILDREN\" type=\"int\" displayname=\"\" />");
                    cubeMeta.append("<DetailColumn tablename=\"detail_").append(dimensionName).append("\"").append(" name=\"VSM_ID\" type=\"varchar\" displayname=\"\" />");

                    // Each OLAP field of the dimension becomes a detail column; the type is
                    // computed before the OLAP check, so non-OLAP fields are skipped after that
                    // work.
                    for(CubeDatasetField field : fields){
                        String columnName = dbView.getColumnName(field.getName());
                        String fieldType = PublisherUtil.getSQLDataType(field.getDataType());
                        if(fieldType.equalsIgnoreCase("VARCHAR") && field.getSize()>255)
                        {
                            fieldType = "TEXT";
                        }
                        if(!field.isOlap()) continue;
                        // This `tablename` uses `dim.getDimensionName()`, whereas the `hier_node_`
                        // columns above use the name derived from the view's table name.
                        cubeMeta.append("<DetailColumn tablename=\"detail_").append(dim.getDimensionName()).append("\" name=\"").append(columnName).append("\" type=\"").append(fieldType).append("\" displayname=\"\" />");
                    }

                    cubeMeta.append("</DimensionMeta>");
                }
            }
            // The time dimension is not taken from the cube; it is always emitted with fixed
            // columns.
            String timeDimensionColumnDataType =  "date";

            // `DIMTIME` is written with three levels and four `hier_node_DIMTIME` columns: two
            // dates and two varchar columns.
            cubeMeta.append("<DimensionMeta id=\"").append(counter).append("\" tabletoken=\"").append("DIMTIME"  ).append("\" name=\"").append("DIMTIME").append("\" displayname=\"").append("DIMTIME").append("\" levels=\"").append("3\"").append(" trim=\"true\" searchonly=\"false\">");
            getDimTimeColumnMeta(cubeMeta, "BEGIN_DATE", timeDimensionColumnDataType);
            getDimTimeColumnMeta(cubeMeta, "END_DATE", timeDimensionColumnDataType);
            getDimTimeColumnMeta(cubeMeta, "FULL_NM", "varchar");
            getDimTimeColumnMeta(cubeMeta, "SORT_BY", "varchar");
            cubeMeta.append("</DimensionMeta>");

            // Parallel to the XML measures, this builds `name:column:type:format` entries joined
            // by carets for the `CUBE.MEASURES` row.
            StringBuffer cubeMeasures = new StringBuffer();

            // A count measure is always listed first, so `cubeMeasures` is never empty by the time
            // the trailing caret is trimmed.
            cubeMeta.append("<MeasureMeta columnname=\"").append("MEASURE_COUNT").append("\" displayformat=\"").append("###,##0").append("\"").append(" displayname=\"").append("Count").append("\" class=\"DATA\" type=\"").append("COUNT").append("\" name=\"").append("Measure_Count").append("\" />");
            cubeMeasures.append("Count").append(":").append("MEASURE_COUNT").append(":").append("COUNT").append(":").append("###,##0").append("^");

            for(Measure m : cube.getMeasures())
            {
                String name = PublisherUtil.formatFieldForSQL(m.getMeasureName());
                // A measure without a type is published as `SPEND`. For example, a measure whose
                // formatted name is `Amount` with a null type yields
                // `Amount:MEASURE_Amount:SPEND:$###,##0^`.
                String type = m.getType() == null ? "SPEND" : m.getType();
                String columnName = name;

                cubeMeta.append("<MeasureMeta columnname=\"").append("MEASURE_").append(name).append("\" displayformat=\"").append("$###,##0").append("\"").append(" displayname=\"").append(columnName).append("\" class=\"DATA\" type=\"").append(type).append("\" name=\"").append(name).append("\" />");
                cubeMeasures.append(name).append(":").append("MEASURE_").append(name).append(":").append(type).append(":").append("$###,##0").append("^");
            }

            // Fact fields whose formatted names match these foreign key columns are left out of
            // the fact detail columns below.
            String [] dimensionFKColumns = PublisherUtil.getForeignKeyColums(cube);
            String pkColumnName = PublisherUtil.getTransactionColumnName(cube);
            // The transaction key column is listed first with display name `ID` against the
            // `fact_spend_transaction` table.
            cubeMeta.append("<FactDetailColumn name=\"").append(pkColumnName).append("\" type=\"VARCHAR\" displayName=\"").append("ID").append("\" id=\"");
            cubeMeta.append("FACT_SPEND_TRANSACTION_detail").append("TRANSACTION_ID\" tablealias=\"T\" tablekey=\"null\" tablename=\"").append("fact_spend_transaction").append("\"/>");

            String transactionDateColName = PublisherUtil.getTimeDimensionColumn(cube);
            // The transaction date column follows, typed `DATE` and keyed on `ID` in
            // `fact_spend_transaction_detail`.
            cubeMeta.append("<FactDetailColumn name=\"").append(transactionDateColName).append("\" type=\"DATE\" displayName=\"").append(transactionDateColName).append("\" id=\"").append("fact_spend_transaction_detail").append(transactionDateColName).append("\"").append(" tablealias=\"FACT_DETAIL\" tablekey=\"").append("ID").append("\"").append(" tablename=\"").append("fact_spend_transaction_detail").append("\"/>");

            for(CubeDatasetField field : cube.getFact().getFields()){
                String fieldName = PublisherUtil.formatFieldForSQL(field.getName());
                // Fields with role `PK` are skipped because the key column was already written
                // above.
                if("PK".equals(field.getRole()))
                    continue;
                boolean skip=false;
                // The comparison ignores case, and one match is enough to skip the field.
                for(int i=0;i<dimensionFKColumns.length;i++){
                    if(fieldName.equalsIgnoreCase(dimensionFKColumns[i])){

                        skip=true;
                    }
                }
                if(skip) continue;

                // Only OLAP fact fields reach the XML; the same 255-character VARCHAR rule as
                // above chooses `TEXT`.
                if(!field.isOlap()) continue;
                String fieldType = PublisherUtil.getSQLDataType(field.getDataType());
                if(fieldType.equalsIgnoreCase("VARCHAR") && field.getSize()>255)
                {
                    fieldType = "TEXT";
                }
                cubeMeta.append("<FactDetailColumn name=\"").append(fieldName).append("\" type=\"" + fieldType + "\"").append(" displayname=\"").append(fieldName).append("\" id=\"").append("fact_spend_transaction_detail").append(fieldName).append("\"").append(" tablealias=\"FACT_DETAIL\" tablekey=\"").append("ID").append("\"").append(" tablename=\"").append("fact_spend_transaction_detail").append("\"/>");
            }
            Fact fact = cube.getFact();

            // Measure fields of the fact are also listed as fact detail columns.
            for(Measure m: cube.getMeasures())
            {
                // Each measure is looked up by its raw measure name among the fact fields to get
                // its data type and size.
                CubeDatasetField field = fact.findFieldByName(m.getMeasureName());
                String fieldName = PublisherUtil.formatFieldForSQL(field.getName());
                String fieldType = PublisherUtil.getSQLDataType(field.getDataType());
                if(fieldType.equalsIgnoreCase("VARCHAR") && field.getSize()>255)
                {
                    fieldType = "TEXT";
                }
                // The column name goes through `toSAMeasureName`, while the display name and `id`
                // use the plain formatted field name.
                cubeMeta.append("<FactDetailColumn name=\"").append(PublisherUtil.toSAMeasureName(fieldName)).append("\" type=\"" + fieldType + "\"").append(" displayname=\"").append(fieldName).append("\" id=\"").append("fact_spend_transaction_detail").append(fieldName).append("\"").append(" tablealias=\"FACT_DETAIL\" tablekey=\"").append("ID").append("\"").append(" tablename=\"").append("fact_spend_transaction_detail").append("\"/>");
            }
            // Removes the caret left after the last entry, so `CUBE.MEASURES` ends with a format,
            // not a separator.
            if(cubeMeasures.length()>0)
                cubeMeasures.deleteCharAt(cubeMeasures.length()-1);
            // The closing tag is added only here, after every dimension, measure and fact column
            // has been appended.
            String cubeMetaData = cubeMeta.toString() + "</CubeMeta>";
            StringBuffer insertAttrQuery = new StringBuffer();
            // One parameterized name/value insert into `attributes` is reused for each of the
            // seven rows below, starting with `XML_META`.
            insertAttrQuery.append(" insert into ").append("attributes").append("(name,value) values (?,?)");
            Object[] params = {"XML_META",cubeMetaData.toString()};
            jdbcTemplate.update(insertAttrQuery.toString(),params);

            // Both strings come from the same `Date`: the `MM/dd/yyyy HH:mm:ss` form feeds
            // `CUBE.PUBLISHDATE` and the third `ctl_data_set` value, and the `yyyy/MM/dd` form
            // fills the last two.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            String dateString = formatter.format(date);
            String YYYYMMDDFormat = dateFormater.format(date);
            params = new Object[]{"CUBE.PUBLISHDATE",dateString};
            jdbcTemplate.update(insertAttrQuery.toString(),params);
            params = new Object[]{"CUBE.MEASURES",cubeMeasures.toString()};
            jdbcTemplate.update(insertAttrQuery.toString(),params);
            params = new Object[]{"CUBE.NAME",cube.getName()};
            jdbcTemplate.update(insertAttrQuery.toString(),params);
            // The version entry combines the configuration's family GUID, cube GUID and revision,
            // and stores their external form under `CUBE.INPUTSET`.
            CubeVersion cubeVersion = new CubeVersion();
                    cubeVersion.setCubeFamilyGUID(cubeConfig.getCubeFamilyGUID());
                    cubeVersion.setCubeGUID(cubeConfig.getCubeGUID());
                    cubeVersion.setCubeRevision(cubeConfig.getCubeRevision());
            params = new Object[]{"CUBE.INPUTSET",cubeVersion.toExternalForm()};
            jdbcTemplate.update(insertAttrQuery.toString(),params);
            params = new Object[]{"SDM.BUILD","TRUE"};
            jdbcTemplate.update(insertAttrQuery.toString(),params);
            params = new Object[]{"CUBE.META",cubeConfig.getCmdd()};
            jdbcTemplate.update(insertAttrQuery.toString(),params);
            StringBuffer  ctrlDataSet = new StringBuffer();
            // The insert has no column list, so it depends on `ctl_data_set` having exactly five
            // columns in this order.
            ctrlDataSet.append(" insert into ").append("ctl_data_set").append(" values (")
                            .append("?,?,?,?,?)");
            params = new Object[]{"NA",cube.getName(),dateString,YYYYMMDDFormat,YYYYMMDDFormat};
            jdbcTemplate.update(ctrlDataSet.toString(),params);

            // This runs inside the try block, so feedback failures surface with the attribute
            // metadata message.
            loadFeedBackInfo(cubeDataSource);
        }catch (DataAccessException ex) {
            logger.error("EXCEPTION IN LOADING ATTRIBUTE META DATA",ex);
            throw new PublishingException("EXCEPTION IN LOADING ATTRIBUTE META DATA",ex);
        }
    }

    /**
     * Appends one `hier_node_DIMTIME` detail column with the given name and type, with an empty
     * display name.
     */
    private void getDimTimeColumnMeta(StringBuffer cubeMeta, String fieldName, String timeDimensionColumnDataType) {
        cubeMeta.append("<DetailColumn tablename=\"hier_node_").append("DIMTIME").append("\"").append(" name=\"").append(fieldName).append("\" type=\"").append(timeDimensionColumnDataType).append("\" displayname=\"\" />");
    }

    /**
     * method to load transaction attributes table
     * @throws PublishingException - this includes any data access exception  or exception thrown while dependent call backs were called from this method.
     */
    private void loadTransactionAttributeTable() throws PublishingException {
        // Prefix shared by the table name, alias and id of each dimension row.
        String detail = "detail_";
        try{

            JdbcTemplate jdbcTemplate = new JdbcTemplate(cubeDataSource);
            StringBuffer insertQuery = new StringBuffer();
            // One eight-value insert into `TRANSACTION_COLUMNS` serves every dimension, fact and
            // measure row below.
            insertQuery.append(" insert into ").append("TRANSACTION_COLUMNS").
                append("(").append("TRANSACTIONCOLUMNID,TABLENAME,TABLEALIAS,TABLEKEY,COLUMNNAME,DISPLAYNAME,DATATYPE,DISPLAYFORMAT")
            .append(" ) values ( ").append("?,?,?,?,?,?,?,?)");

            for(Dimension dim : cube.getDimensions())
            {
                // As in the XML load, only dimensions eligible for publishing contribute rows.
                if(PublisherUtil.isEligibleForPublishing(dim)){

                    String dimensionName = PublisherUtil.formatFieldForSQL(dim.getDimensionName());
                    dim.getBasicDimensionDbView();

                    StringBuffer query = null;

                    List<CubeDatasetField> fields = dim.getFields();
                    for(CubeDatasetField field: fields){
                        String fieldName = field.getName();
                        String columnName = PublisherUtil.formatFieldForSQL(fieldName);
                        field.getDataType();
                        
                        query = new StringBuffer();
                        query.append(insertQuery);
                        // Hierarchy keys, legacy fields and a field named exactly `Name` are
                        // skipped. The checks are case-sensitive, so `name` or `legacyId` would
                        // still be inserted.
                        if("NODE_ID".equals(fieldName) || "PARENT_NODE_ID".equals(fieldName) ||
                            fieldName.startsWith("LEGACY") || fieldName.startsWith("PARENT_LEGACY") || "Name".equals(fieldName))
                            continue;
                        // If the formatted dimension is `Supplier` and the column is `City`, the
                        // row is `detail_SupplierCity`, `detail_Supplier`, `detail_Supplier_ALS`,
                        // `Supplier_ID`, `City`, `SupplierCity`, `VARCHAR` and an empty format.
                        Object []params = {detail + dimensionName + columnName,
                                   detail + dimensionName ,
                                   detail + dimensionName + "_ALS",
                                   dimensionName + "_ID",
                                   columnName,
                                   dimensionName + columnName,
                                   "VARCHAR",
                                   ""
                                };
                        jdbcTemplate.update(insertQuery.toString(),params);
                    }
                }
            }
            Fact fact = cube.getFact();
            StringBuffer factTableDetails = new StringBuffer();
            String factTable = "FACT_SPEND_TRANSACTION_";
            // Every fact field gets a row here, including key, foreign key and non-OLAP fields,
            // and all are typed `VARCHAR`.
            for(CubeDatasetField field : fact.getFields())
            {
                String fieldName = PublisherUtil.formatFieldForSQL(field.getName());
                factTableDetails = new StringBuffer();
                factTableDetails.append(insertQuery);
                Object []params = {factTable + fieldName,
                                   "fact_spend_transaction_detail",
                                   "FACT_DETAIL",
                                   "ID",
                                   fieldName,
                                   fieldName,
                                   "VARCHAR",
                                   ""
                                };
                jdbcTemplate.update(insertQuery.toString(),params);
            }
            // Measures are added afterwards with the data type of their fact field, found by the
            // formatted measure name.
            for(Measure m : cube.getMeasures())
            {
                String fieldName = PublisherUtil.formatFieldForSQL(m.getMeasureName());
                CubeDatasetField measureField = fact.findFieldByName(fieldName);
                String fieldType = measureField.getDataType();
                factTableDetails = new StringBuffer();
                factTableDetails.append(insertQuery);
                Object []params = {factTable + fieldName,
                                   "fact_spend_transaction_detail",
                                   "FACT_DETAIL",
                                   "ID",
                                   fieldName,
                                   fieldName,
                                   fieldType,
                                   ""
                                };
                jdbcTemplate.update(insertQuery.toString(),params);
            }
        }catch (DataAccessException ex) {
            logger.error("EXCEPTION IN LOADING TRASCATION ATTRIBUTE COLUMNS",ex);
            throw new PublishingException("EXCEPTION IN LOADING TRASCATION ATTRIBUTE COLUMNS",ex);
        }
    }

    /**
     * This method determines the hierarchy for a given dimension and returns the maximum level.
     * @param dataSource the target cube datasource.
     * @param dimensionName dimension whose hierarchy depth is required.
     * @return the hierarchy depth for a dimension.
     * @exception PublishingException on any data access exceptions.
     */
    private int getDimensionDepth(DataSource dataSource, String dimensionName) throws PublishingException {
        // The DAO is bound to the given data source before use.
        TargetPublishedCubeDao targetPublishedCubeDao = CubePublishingDaoProvider.getTargetPublishedCubeDaoImpl();
        targetPublishedCubeDao.init(dataSource);
        Integer max = 0;
        try {
            // The depth is the maximum level found in the dimension's `hier_node_` table, so it
            // reflects whatever that table holds when this runs.
            max = targetPublishedCubeDao.getMaxLevelForDimensionHierarchy("hier_node_"+dimensionName);
        } catch (DaoFailedException e) {
            // DAO failures are turned into `PublishingException`, which `loadAttributeTable`
            // passes on unchanged since it catches only `DataAccessException`.
            throw new PublishingException("Failed to get max level for dimension hierarchy", e);
        }
        return max;
    }
    /**
     * This method loads the feedback into the database.
     * The feedback ids without a ':' are read from rule_info, grouped by feedback id,
     * together with the maximum rule_executed and status, and inserted into feedback_info.
     * For version SA_6_1 the order of the status and rule_executed values for the
     * prepared statement is swapped.
     * @param dataSource the target cube datasource.
     * @exception DataAccessException on any data access exceptions.
     */
    private void loadFeedBackInfo(DataSource dataSource)throws DataAccessException,
                                                               PublishingException {
        // This template performs the per-row inserts made while the query's result set is being
        // read.
        final JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        MappingSqlQuery mappingSqlQuery = new MappingSqlQuery(cubeDataSource,
                                             "select feedback_id, max(rule_executed) as rule_executed , max(status) as status from rule_info where feedback_id not like '%:%' group by feedback_id") {

          {
                // The instance initializer compiles the query as the anonymous subclass is
                // created, so it is ready when `execute` runs.
                compile();
            }
            // Each result row is written straight to `feedback_info`, and the `null` return means
            // `execute` yields a list of nulls that is ignored.
            protected Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                String feedbackId = rs.getString("feedback_id");
                Object[] params = null;
                if(feedbackId != null)
                {
                    if("SA_6_1".equals(version))
                        params = new Object[]{feedbackId,
                                              new Integer(rs.getInt("status")),
                                              new Integer(rs.getInt("rule_executed"))};
                    else
                        params = new Object[]{feedbackId,
                                                                    new Integer(rs.getInt("rule_executed")),
                                                                    new Integer(rs.getInt("status"))
                            };

                }
                jdbcTemplate.update("insert into feedback_info(feedback_id, rule_executed, status) " +
                        " values (?,?,?)", params);
                return null;
            }
        };
        // Runs the grouped `rule_info` query with no parameters; the inserts happen as a side
        // effect of mapping its rows.
        mappingSqlQuery.execute();
        return;
    }
}
