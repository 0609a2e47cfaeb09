/*
 * Integration tests that load test cubes from scenario directories under the processing data
 * location. Some scenarios change a cube's structure or process actions and rerun its load task.
 * Each compares the resulting fact and dimension tables with flat XML expected datasets. setUp
 * sets CUBE_DATA_LOCATION, which every path builder reads. Every structure change follows one
 * order: start a cube structure change job, edit the model from getModel, then call
 * updateAndSaveCube with that job id. verifyEndResults parses the cube's CMDD, builds a select per
 * table with getSQLString and asserts it against the expected table. Each test removes its cube in
 * finally.
 */
package com.melnenix.spendmanager.components.test.cube;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddEntityFactory;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DataSourceLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromFileLink;
import com.melnenix.spendmanager.components.test.TestUtils;
import com.melnenix.spendmanager.framework.unittest.BasicTestUtils;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.dbunit.Assertion;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.Column;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.ITableMetaData;
import org.dbunit.dataset.xml.FlatXmlDataSet;

public class CubeProcessingJobTest extends ServerTestCase {
    /**
     * Logger
     */
    private static final Logger log = Logger.getLogger(CubeProcessingJobTest.class);
    
    /**
     * Set in setUp; paths are built as CUBE_DATA_LOCATION/scenario/data/... for feeds and
     * CUBE_DATA_LOCATION/scenario/validation/... for expected tables.
     */
    private String CUBE_DATA_LOCATION = "";
    
    private static final String SCENARIO1 = "scenario1";
    private static final String SCENARIO2 = "scenario2";
    private static final String SCENARIO3 = "scenario3";
    private static final String SCENARIO4 = "scenario4";
    /**
     * Both suffixes end in a slash, so a file or subdirectory name can be appended directly.
     */
    private static final String VALIDATION_DATA_LOCATION = "validation/";
    private static final String FEED_DATA_LOCATION = "data/";
    /**
     * A field initializer runs after the superclass constructor, so appConfig must already be set
     * when the instance is built.
     */
    private final String DDL_ROOT_DIR = appConfig.getCubeRootDir();
    
    
    public CubeProcessingJobTest(String name) {
        super(name);
    }

    @Override
    public void setUp() throws Exception {
        CUBE_DATA_LOCATION = getTestLocationPath() + "/cube/processing";
    }

    public void testProcessScenario1() throws Exception {
        TestCube testCube = null;
        
        try {
            
            // The UNSPSC feed is copied under the cube root before loadCube, so it is in place
            // when the cube loads.
            copyUNSPSCFile(SCENARIO1);            
            testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, SCENARIO1);
            verifyEndResults(testCube, SCENARIO1);
        } catch (Exception e) {
            log.error("Got an unexpected exception", e);
            fail("error in testProcessScenario 1  " + e.getMessage());
        } finally {
            if (testCube != null) {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            }
        }
    }

    public void testProcessScenario2() throws Exception {
        TestCube testCube = null;
        try {
            copyUNSPSCFile(SCENARIO2);      
            testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, SCENARIO2);
            verifyEndResults(testCube, SCENARIO2);
            // The status is checked only after the table comparison has passed.
            assertEquals("SA Job should be in PARTIALLY COMPLETE status.", "PARTIALLY_COMPLETE", testCube.getAppLevelStatus());
        } catch (Exception e) {
            log.error("Got an unexpected exception", e);
            fail("error in testProcessScenario2  " + e.getMessage());
        } finally {
            if (testCube != null) {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            }
        }
    }

    public void testProcessScenario3() throws Exception {
        TestCube testCube = null;
        
        try {
            copyUNSPSCFile(SCENARIO3);            
            testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, SCENARIO3);
            
            // The scenario3 properties give, per step, a dimension name, a data type and a field
            // name under prefixes such as "append_col_dim_".
            Properties props = new Properties();
            InputStream in =
                new BufferedInputStream(new FileInputStream(CUBE_DATA_LOCATION + "/" + SCENARIO3 + "/"+ "CubeProcess_Scenario3.properties"));
            props.load(in);
            
            final String APPEND="APPEND";
            final String MERGED="MERGE";
            final String REPLACE="REPLACE";
            String prorpertyNamePrefix = "append_col_dim_";
            String propertyDimensionName = "dimensionName";
            String propertyDataType = "datatype";
            String propertyFieldName = "fieldname";
            // The dimension id is "dimension_" plus the property value; for example, a
            // dimensionName of "X" gives "dimension_X".
            String dimensionId = "dimension_"+ props.getProperty(prorpertyNamePrefix+propertyDimensionName);
            String dataType = props.getProperty(prorpertyNamePrefix+propertyDataType);
            String fieldName = props.getProperty(prorpertyNamePrefix+propertyFieldName);
            boolean isOlapColumn = true;
            // Each step copies that step's feed subdirectory into cubeRoot/scenario3/, edits the
            // model, then reruns the load task.
            copyFile(SCENARIO3,"append_col_dim/");
            appendDimensionColumn(testCube, dimensionId, APPEND, dataType, fieldName,
                               isOlapColumn);
            // testCube is replaced by the returned cube, so later steps and the finally block work
            // on the latest state.
            testCube = TestCubeProvider.runLoadTaskOnCube(sdmRequest, testCube.getCubeId(), testCube.getName());
            
            prorpertyNamePrefix = "append_row_col_dim_";
            dimensionId = "dimension_" +props.getProperty(prorpertyNamePrefix+propertyDimensionName);
            dataType = props.getProperty(prorpertyNamePrefix+propertyDataType);
            fieldName = props.getProperty(prorpertyNamePrefix+propertyFieldName);
            copyFile(SCENARIO3,"append_row_col_dim/");
            appendDimensionColumn(testCube, dimensionId, APPEND, dataType, fieldName,
                                  isOlapColumn);
            testCube = TestCubeProvider.runLoadTaskOnCube(sdmRequest, testCube.getCubeId(), testCube.getName());
            
            // A row-only change: only the process action changes and no field is added.
            prorpertyNamePrefix = "append_row_dim_";
            dimensionId = "dimension_" +props.getProperty(prorpertyNamePrefix+propertyDimensionName);
            copyFile(SCENARIO3,"append_row_dim/");
            appendDimnsionRow(testCube, dimensionId, APPEND);
            testCube = TestCubeProvider.runLoadTaskOnCube(sdmRequest, testCube.getCubeId(), testCube.getName());
            
            prorpertyNamePrefix = "merge_row_dim_";
            dimensionId = "dimension_" +props.getProperty(prorpertyNamePrefix+propertyDimensionName);
            copyFile(SCENARIO3,"merge_row_dim/");
            // The same row-change helper is used, with the MERGE action.
            appendDimnsionRow(testCube, dimensionId, MERGED);
            testCube = TestCubeProvider.runLoadTaskOnCube(sdmRequest, testCube.getCubeId(), testCube.getName());   
            
            prorpertyNamePrefix = "append_col_fact_";
            dataType = props.getProperty(prorpertyNamePrefix+propertyDataType);
            fieldName = props.getProperty(prorpertyNamePrefix+propertyFieldName);
            copyFile(SCENARIO3,"append_col_fact/");
            // The fact gets a new column and the REPLACE action in one structure change.
            appendFactColumn(testCube, REPLACE, dataType, fieldName, isOlapColumn);
            testCube = TestCubeProvider.runLoadTaskOnCube(sdmRequest, testCube.getCubeId(), testCube.getName());
            
            copyFile(SCENARIO3,"append_row_fact/");
            appendFactRow(testCube, APPEND);
            testCube = TestCubeProvider.runLoadTaskOnCube(sdmRequest, testCube.getCubeId(), testCube.getName());
            
            copyFile(SCENARIO3,"replace_row_fact/");
            appendFactRow(testCube, REPLACE);
            testCube = TestCubeProvider.runLoadTaskOnCube(sdmRequest, testCube.getCubeId(), testCube.getName());
            
            prorpertyNamePrefix = "replace_row_dim_";
            dimensionId = "dimension_" +props.getProperty(prorpertyNamePrefix+propertyDimensionName);
            copyFile(SCENARIO3,"replace_row_dim/");
            appendDimnsionRow(testCube, dimensionId, REPLACE);
            testCube = TestCubeProvider.runLoadTaskOnCube(sdmRequest, testCube.getCubeId(), testCube.getName());   
            
            // Only the state after all eight load runs is verified; intermediate loads are not
            // compared.
            verifyEndResults(testCube, SCENARIO3);
            
        } catch (Exception e) {
            log.error("Got an unexpected exception", e);
            fail("===========   in    testProcessScenario3 method      " + e.getMessage());
        } finally {
            if (testCube != null) {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            }
        }
    }

    /**
     * Unlike the other scenarios, no UNSPSC feed is copied before loading.
     */
    public void testProcessScenario4() throws Exception {
        TestCube testCube = null;
               try {
                   testCube =
                           TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, SCENARIO4);
                   

                   verifyEndResults(testCube, SCENARIO4);
               } catch (Exception e) {
                   log.error("Got an unexpected exception", e);
                   fail("error in testProcessScenario 4  " + e.getMessage());
               } finally {
                   if (testCube != null) {
                       TestCubeProvider.removeCube(sdmRequest, testCube);
                   }
               }

    }
    
    
    
    /**
     * Copies scenario/data/<default UNSPSC file> to DDL_ROOT_DIR plus the file name. No separator
     * is added, so the root dir must end with one. An IOException is logged with the target path
     * and rethrown.
     */
    private void copyUNSPSCFile(String scenario) throws IOException {
        String destDir = null;
        try {
            final String UNSPSC_FILE = appConfig.getDefaultUnspscFeedFile() ;
            File src = new File(CUBE_DATA_LOCATION + "/" + scenario + "/" + FEED_DATA_LOCATION + UNSPSC_FILE);
            destDir = DDL_ROOT_DIR + UNSPSC_FILE ;
            File dest = new File(destDir);
            BasicTestUtils.copyDirectory(src, dest);
        } catch (IOException e) {
            log.error("error in copying a file to " + destDir, e);
            throw e;
        }
    }
    
       /**
        * Copies the data/extraPath subdirectory of the scenario into cubeRoot/scenario/, where the
        * next load task reads it.
        */
       private void copyFile(String scenario, String extraPath) throws IOException {
        String destDir = null;
        try {
            File src = new File(CUBE_DATA_LOCATION + "/" + scenario + "/" + FEED_DATA_LOCATION + extraPath);
            destDir = appConfig.getCubeRootDir() + scenario+"/" ;
            File dest = new File(destDir);
            BasicTestUtils.copyDirectory(src, dest);
        } catch (IOException e) {
            log.error("error in copying a file to " + destDir, e);
            throw e;
        }
    }
    
    /**
     * Sets the process action on both the dimension and its file link, then saves it under a new
     * structure change job. If the dimension is not file-derived, this throws before anything is
     * saved.
     */
    private void appendDimnsionRow(TestCube testCube, final String dimensionId, 
            final String processAction) throws Exception {
        Integer cubeStructureChangeJobId = 
            testCube.startCubeStructureChangeJob();

       CmddModel model = testCube.getModel();
       
       Dimension dim = model.getCube().findDimensionById(dimensionId);
       // The action is set before the type check, but it is only persisted by the save at the end.
       dim.setProcessAction(processAction);
       
       if(!dim.isDerivedFromFile()){
           throw new RuntimeException("Invalid dimension type.");
       }
              
        // The isDerivedFromFile check above guards this cast.
        DerivedFromFileLink dsLink = (DerivedFromFileLink)dim.getDataSourceLink();
        dsLink.setProcessingAction(processAction);
        testCube.updateAndSaveCube(cubeStructureChangeJobId, model);
        
    }

    /**
     * Only the fact's process action changes; unlike the dimension case, no data source link is
     * updated.
     */
    private void appendFactRow(TestCube testCube, 
                               final String processAction) 
        throws Exception {
        Integer cubeStructureChangeJobId = 
            testCube.startCubeStructureChangeJob();

        CmddModel model = testCube.getModel();
        Fact fact = model.getCube().getFact();
        fact.setProcessAction(processAction);
        testCube.updateAndSaveCube(cubeStructureChangeJobId, model);
    }
    
    
    /**
     * Adds a nullable field of size 50 to the dimension and a field with the same id, name and
     * type to its source data file. Both are saved together only when the link is a
     * DerivedFromFileLink; otherwise it throws IllegalStateException.
     */
    private void appendDimensionColumn(TestCube testCube,  final String dimensionId, 
                                         final String processAction, 
                                         final String dataType, 
                                         final String fieldName, 
                                         final boolean isOlapColumn) 
        throws Exception {
                
        Integer cubeStructureChangeJobId = 
            testCube.startCubeStructureChangeJob();
        CmddModel model = testCube.getModel();
        Dimension dim = model.getCube().findDimensionById(dimensionId);
        dim.setProcessAction(processAction);
        CmddEntityFactory factory = model.getCmddEntityFactory();        
        CubeDatasetField field = factory.createCubeDatasetField();        
        // Id and name are both set to fieldName, so the expected datasets must use that name as
        // the column name.
        field.setId(fieldName);
        field.setName(fieldName);
        field.setDataType(dataType);        
        field.setOlap(isOlapColumn);
        field.setSize(new Integer(50));
        field.setNullable(true);
        dim.addField(field);        
        DataSourceLink link = dim.getDataSourceLink();                
        
        if (link instanceof DerivedFromFileLink) {
            DerivedFromFileLink fileLink = (DerivedFromFileLink)link;
            String fileId = fileLink.getFileId();
            // The data file is found through the link's file id, so the new file field is added to
            // the very file that feeds this dimension.
            DataFile dataFile = model.findDataFileById(fileId);        
            DataFileField fileField = factory.createDataFileField();        
            fileField.setId(fieldName);
            fileField.setName(fieldName);
            fileField.setDataType(dataType);
            dataFile.addField(fileField);
            testCube.updateAndSaveCube(cubeStructureChangeJobId, model);
        } else {
            throw new IllegalStateException("Unexpected link type: " + link.getClass().getName() +
                ", expecting: " + DerivedFromFileLink.class.getName());
        }
        
    }
    
    /**
     * Works like appendDimensionColumn but targets the fact. The data file field gets only an id
     * and a name, with no data type.
     */
    public void appendFactColumn(TestCube testCube, 
                                 final String processAction, 
                                 final String dataType, 
                                 final String fieldName, 
                                 final boolean isOlapColumn) 
        throws Exception {
        
        Integer cubeStructureChangeJobId = 
            testCube.startCubeStructureChangeJob();
        CmddModel model = testCube.getModel();
        
        
        Fact fact = model.getCube().getFact();
        fact.setProcessAction(processAction);
        CmddEntityFactory factory = model.getCmddEntityFactory();
        
        
        CubeDatasetField field = factory.createCubeDatasetField();
        
        field.setId(fieldName);
        field.setName(fieldName);
        field.setDataType(dataType);
        
        field.setOlap(isOlapColumn);
        field.setSize(new Integer(50));
        field.setNullable(true);
        fact.addField(field);
        

        
        DataSourceLink link = fact.getDataSourceLink();
        
        
        if (link instanceof DerivedFromFileLink) {
            DerivedFromFileLink fileLink = (DerivedFromFileLink)link;
            String fileId = fileLink.getFileId();
            DataFile dataFile = model.findDataFileById(fileId);
            
            DataFileField fileField = factory.createDataFileField();
            
            fileField.setId(fieldName);
            fileField.setName(fieldName);
            dataFile.addField(fileField);
            testCube.updateAndSaveCube(cubeStructureChangeJobId, model);
        } else {
            throw new IllegalStateException("Unexpected link type: " + link.getClass().getName() +
                ", expecting: " + DerivedFromFileLink.class.getName());
        }
        
    }


    public static Test suite() {
        return new TestSuite(CubeProcessingJobTest.class);
    }
    
    private void verifyEndResults(TestCube testCube, String scenario) throws Exception {
        
        // The job's events are printed before any assertion, so they are in the output even when a
        // comparison fails.
        TestUtils.printJobEvents(testCube.getJobId());
        
        String cubeName = testCube.getName();
        
        // get a connection
        IDatabaseConnection connection = BasicTestUtils.getDbUnitConnection(cubeName);

        
        
        String cmdd = testCube.getCmdd();
        
        // The model is parsed from the cube's stored CMDD, so fact and dimension names reflect
        // what was saved.
        CmddModel model = CubeCmddUtils.toModel(cmdd);
        
        // Verify the Fact
        Fact fact = model.getCube().getFact();
        String factName = fact.getFactName();
        // The expected fact table is read from validation/<factName>.xml, and the table with the
        // fact's name is taken from it.
        IDataSet expectedDataSet =
            new FlatXmlDataSet(new File(CUBE_DATA_LOCATION + "/" + scenario + "/" + VALIDATION_DATA_LOCATION + factName +
                                        ".xml"));
        ITable expectedTable = expectedDataSet.getTable(factName);


        // get all the column names
        ITableMetaData meta = expectedTable.getTableMetaData();
        Column cols[] = meta.getColumns();

        // Selects only the columns present in the expected table, with no filter, ordered by the
        // fact's sys id column.
        String sSQL = getSQLString(factName, cols, false, null, BasicFactDbViewHelper.getSysIdColumnName(factName));

        ITable actualTable = connection.createQueryTable(factName, sSQL);

        Assertion.assertEquals(expectedTable, actualTable);

        
        // Verify the Dimensions
        for (Dimension d : model.getCube().getDimensions()) {
          DetailDimensionDbView dbView = d.getDetailDimensionDbView();
          DbColumn nameColumn = dbView.getNameColumn(); 
          DbColumn sysIdColumn = dbView.getSysIdColumn();
          DbColumn parentSysIdColumn= dbView.getParentSysIdColumn();
          // Dimensions derived from neither a file nor a dataset are skipped. Their db view and
          // columns are still read before the skip.
          if(!d.isDerivedFromFile() && !d.isDerivedFromDataset()){
              continue;
          }
          final String dimName = d.getDimensionName();          
          final String sysIdColumnName = dbView.getSysIdColumnName();
          expectedDataSet = new FlatXmlDataSet(new File(CUBE_DATA_LOCATION + "/" + scenario + "/" + VALIDATION_DATA_LOCATION +
                                                        dimName + ".xml"));
            expectedTable = expectedDataSet.getTable(dimName);

            // get all the column names
            meta = expectedTable.getTableMetaData();
            cols = meta.getColumns();
            // The expected XML uses field names, but the db view uses column names. Any expected
            // column matching the name, sys id or parent sys id field is therefore replaced by the
            // view's column name, keeping its data type. For example, a column equal to
            // nameColumn.getFieldName() becomes nameColumn.getColumnName(). When a column matches
            // several, the later check wins.
            List<Column> temp_list = new ArrayList<Column>();
            for(Column column : cols){
                Column temp = column;
                if(column.getColumnName().equals(nameColumn.getFieldName())){
                    temp = new Column(nameColumn.getColumnName(),column.getDataType());
                }
                if(column.getColumnName().equals(sysIdColumn.getFieldName())){
                    temp = new Column(sysIdColumn.getColumnName(),column.getDataType());

                }
                if(column.getColumnName().equals(parentSysIdColumn.getFieldName())){
                    temp =  new Column(parentSysIdColumn.getColumnName(),column.getDataType());
                }
                temp_list.add(temp);
            }
            // The list has the same length as cols, so toArray fills and returns the existing
            // array.
            cols = temp_list.toArray(cols);
          // Rows with sys id 0 or 1 are excluded. With exactly one column the query orders by that
          // column, otherwise by the sys id column.
          sSQL = getSQLString(dbView.getTableName(), cols, true, sysIdColumnName, (cols.length == 1) ? cols[0].getColumnName() : sysIdColumnName);
          actualTable = connection.createQueryTable(dimName, sSQL);

            // With no expected columns the query is "select *", so only row counts are compared.
            if(cols.length == 0 ){
                assertEquals(expectedTable.getRowCount(), actualTable.getRowCount());
                continue;
            }
          Assertion.assertEquals(expectedTable, actualTable);
        }
        
            

    }
    
    /**
     * Builds the select used for the comparisons. For cols [A,B], table T, a dimension, sys id S
     * and order S, the loop gives " select A,B," and the trailing comma is deleted, giving "
     * select A,B from T where S NOT IN (0, 1) ORDER BY S". Empty cols give " select  *  from T".
     * Column and table names go in unquoted.
     */
    private String getSQLString(String tableName, Column cols[], boolean isDimension, String sysIdColumnName, String orderByField) {
        StringBuffer sSQL = new StringBuffer(" select ");
        
        final String COMMA = ",";
        final String WHERE = " where ";
        
        for (int j = 0; j < cols.length; j++) {
            sSQL.append(cols[j].getColumnName());
            sSQL.append(COMMA);
        }
        
        if (cols.length == 0) {
            sSQL.append(" * ");
        } else {
            // Removes the comma left after the last column.
            sSQL.deleteCharAt(sSQL.length() - 1);
        }

        sSQL.append(" from ");
        sSQL.append(tableName);
        if (isDimension) {
          sSQL.append(WHERE);
          sSQL.append(sysIdColumnName);
          sSQL.append(" NOT IN (0, 1)");
        }
        // A null orderByField leaves the query unordered, so the comparison then depends on the
        // database's row order.
        if (orderByField != null) {
          sSQL.append(" ORDER BY " + orderByField);
        }
        return sSQL.toString();
    }

    /**
     * Left empty, so no superclass tearDown runs from here; each test removes its cube in its own
     * finally block.
     */
    public void tearDown() {
       
    }
}
