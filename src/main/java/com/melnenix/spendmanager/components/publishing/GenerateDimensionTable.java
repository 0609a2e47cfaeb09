/*
 * Generates one hier_node_ table per publishable dimension of a cube by assembling CREATE TABLE
 * statements as text. generateTable borrows the cube's data source, passes it to
 * createHierNodeTables and releases it in a finally block even when creation fails. Each statement
 * has fixed id, node, parent, name, level and child-count columns and three keys. After these
 * comes one column per remaining OLAP field of the dimension, typed from the field's mapped SQL
 * type, size and nullability.
 */
package com.melnenix.spendmanager.components.publishing;

import com.fendano.BusinessLogic.Helper.Publisher.PublisherUtil;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDaoHelper;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * 
 *         This class is responsible for dimension table creation for a given
 *         publishing cube. Each dimension table of the cube is associated to
 *         publishing cube. Hier_node_dimension_name is the dimension table
 *         name.
 * 
 *         hier_node tables are created for all the dimension of this publishing
 *         cube.
 */
public class GenerateDimensionTable implements GenerateTableInterface {

    private static Logger logger = Logger.getLogger(GenerateDimensionTable.class);

    private Cube cube;

    /**
     * This constructor sets the cube
     * 
     * @param sourceCube
     *            as cube
     * @throws PublishingException
     */
    public GenerateDimensionTable(Cube sourceCube) throws PublishingException {
        // Only stores the cube, and no database work happens until generateTable.
        cube = sourceCube;
    }

    /**
     * This method is responsible for initializing the hier_node dimension
     * tables for a given cube.
     * 
     * @throws PublishingException
     *             in case of an exception, like DaoFailedException
     */
    public void generateTable() throws PublishingException {
        DataSource dataSource = null;
        try {
            // A DaoFailedException from obtaining the data source is logged and rethrown as
            // PublishingException. A PublishingException from createHierNodeTables passes through
            // unchanged.
            dataSource = CubePublishingDaoHelper.getCubeDataSource(cube.getCubeId());

            this.createHierNodeTables(dataSource);
        } catch (DaoFailedException e) {
            logger.error("EXCEPTION WHILE CREATING DIMENSION TABLES", e);
            throw new PublishingException("EXCEPTION WHILE CREATING DIMENSION TABLES", e);
        }finally{
		    // Runs on every path, so the borrowed data source is handed back after a failure too.
		    CubePublishingDaoHelper.releaseDataSource(dataSource);
		}

        logger.debug("end of generateTable method ");
    }

    private void createHierNodeTables(DataSource dataSource) throws PublishingException {

        final String space = " ";
        final String comma = ",";
        final String NOT_NULL = " NOT NULL";
        final String DEFAULT = " default ";
        // Every fixed integer column defaults to '0', and NODE_ID is the only one of them without
        // NOT NULL.
        final String defaultValue = " default '0'";

        final String nodeIdIndex = "NODE_ID_INDEX ";

        final String openBrace = "(";

        final String closeBrace = ")";

        final String parentNodeIndex = "PARENT_NODE_ID_INDEX";

        final String index = "_INDEX";

        logger.debug("Start of createHierNodeTables method");
        List<Dimension> dimensions = cube.getDimensions();
        //	Create hier_node_ tables for each dimension
        for (Dimension dim : dimensions) {
            // generate the SQL statement to create hier_node_<dimension_name> table
            //Check Eligibility
            if(!PublisherUtil.isEligibleForPublishing(dim)){
                // Dimensions that PublisherUtil does not accept for publishing get no table.
                continue;
            }
            String dimensionName = dim.getDimensionName();
            StringBuilder hierNodeTable = new StringBuilder();
            // The formatted name is used in the table name, in the <name>_ID column and in that
            // column's index name.
            dimensionName = SqlUtils.formatEntityForSQL(dimensionName);
            hierNodeTable.append("CREATE TABLE "); //CREATE TABLE
            hierNodeTable.append("hier_node_");//hier_node_
            hierNodeTable.append(dimensionName);
            StringBuilder hierNodeColumns = new StringBuilder();
            hierNodeColumns.append(openBrace);//(

              // Example, extra spaces aside: for a formatted name Region the statement begins
              // CREATE TABLE hier_node_Region(Region_ID int (11) NOT NULL default '0',NODE_ID int
              // (11) default '0',PARENT_NODE_ID int (11) NOT NULL default '0',
              hierNodeColumns.append(dimensionName).append("_ID").append(space)  //<dimension_name>_ID
                    .append(" int (11) ").append(NOT_NULL)
                    .append(defaultValue).append(comma);
            hierNodeColumns.append("NODE_ID") //NODE_ID
                    .append(" int (11) ")
                    .append(defaultValue).append(comma); //default '0',
            hierNodeColumns.append("PARENT_NODE_ID") //PARENT_NODE_ID
                    .append(" int (11) ")
                    .append(NOT_NULL).append(defaultValue).append(comma);
           //not null default '0',

            List<CubeDatasetField> dimensionFields = dim.getDataFields();
           
            // FULL_NM column, typed from the dimension's name field
              String nameCol=null; 
              String dataType=" varchar(255)";
              // The basic view's name column is kept so that the same field is not added again as
              // an extra column below.
              nameCol= dim.getBasicDimensionDbView().getNameColumnName();
             // FULL_NM takes its type from the dimension's field with role name, and that field
             // must exist because its type is read without a null check. When the mapped type is
             // VARCHAR and the size exceeds 255, the column becomes TEXT with no default. In every
             // other case, whatever the mapped type, it is varchar(255) NOT NULL default '0'.
             CubeDatasetField nameField = dim.findFieldByRole("name");
             dataType=PublisherUtil.getSQLDataType(nameField.getDataType());
            if (dataType.equalsIgnoreCase("VARCHAR")&& nameField.getSize()>255)
            dataType="TEXT"; 
            else
               dataType=" varchar(255)"+NOT_NULL+defaultValue;

            hierNodeColumns.append("FULL_NM") //FULL_NM
                   .append(" ").append(dataType).append(",");
            hierNodeColumns.
                    append("LEVEL_NUM").append(" int (11) ").append(NOT_NULL).append(defaultValue).append(comma);//LEVEL_NUM

            hierNodeColumns.
                    append("NUM_CHILDREN").append(" int (11) ").append(NOT_NULL).//NUM_CHILDREN
                        append(defaultValue).append(comma);
            // Adds a unique key on NODE_ID and plain keys on <name>_ID and PARENT_NODE_ID. Each
            // clause ends with a comma so that extra columns can follow.
            hierNodeColumns.append(" UNIQUE ").append(" KEY ").append(nodeIdIndex) //NODE_ID_INDEX
                    .append(openBrace).append("NODE_ID").append(closeBrace).append(comma);
            hierNodeColumns.append(" KEY ")
                    .append(dimensionName).append("_ID").append(index)
                    .append(openBrace).append(dimensionName)
                    .append("_ID").append(closeBrace).append(comma);
            hierNodeColumns.append(" KEY ")
                    .append(parentNodeIndex).append(openBrace)
                    .append("PARENT_NODE_ID")
                    .append(closeBrace).append(comma);

            //Adding  extra fields (if any) to hier_node_ table
            String name=null;
            // A field is skipped when its formatted name equals the name column, ignoring case, or
            // when it is not an OLAP field.
            for (CubeDatasetField field : dimensionFields) {
                name= PublisherUtil.formatFieldForSQL(field.getName());
                if(nameCol.equalsIgnoreCase(name)||!field.isOlap()) continue;//which is same as FULL_NM already added above
                    //getting datatype from field as standard it along with optional size and nullability
                    dataType=field.getDataType();
                    dataType=PublisherUtil.getSQLDataType(dataType);
                    final int size=field.getSize();
                    // A mapped VARCHAR longer than 255 becomes TEXT. The size is still kept for
                    // the length suffix that other types use.
                    if (dataType.equalsIgnoreCase("VARCHAR")&&size>255)
                    dataType="TEXT";
                    final boolean nullable=field.isNullable();

                    // Length suffix, for example (50) for size 50. It is left off for TEXT, DATE
                    // and double columns.
                    final String sizeSpec=openBrace+size+closeBrace;
                    // Nullable fields get neither NOT NULL nor a default.
                    if(nullable){
                          // Names ending in ID or id get a LEGACY_ prefix. Example: a nullable
                          // field VENDOR_ID mapped to VARCHAR with size 50 becomes
                          // LEGACY_VENDOR_ID VARCHAR(50).
                          if(name.endsWith("ID")||name.endsWith("id")){
                                  hierNodeColumns.append("LEGACY_");
                                  if(dataType.equalsIgnoreCase("TEXT")||dataType.equalsIgnoreCase("DATE")||dataType.equalsIgnoreCase("double"))
                                      hierNodeColumns.append(name).append(space).append(dataType).append(comma);
                                  else
                                      hierNodeColumns.append(name).append(space).append(dataType).append(sizeSpec).append(comma);
                          }
                          else if(dataType.equalsIgnoreCase("TEXT"))
                              hierNodeColumns.append(name).append(space).append(dataType).append(comma);
                          else if (dataType.equalsIgnoreCase("DATE")||dataType.equalsIgnoreCase("double"))
                        	  hierNodeColumns.append(name).append(space).append(dataType).append(comma);  
                     else
                          hierNodeColumns.append(name).append(space).append(dataType).append(sizeSpec).append(comma); 
                      
                    }
                    else{
                          // A not-null column defaults to the field's own default value, or to the
                          // data type's default when that is null, quoted as text, for example
                          // default '0'. TEXT columns get neither NOT NULL nor this default.
                          final String fieldDefaultValue=DEFAULT+"'"+(field.getDefaultValue()==null?field.getDataTypeDefaultValue():field.getDefaultValue())+"'";
                 		if(name.endsWith("ID") ||name.endsWith("id"))
                 			hierNodeColumns.append("LEGACY_");
	                       	if(dataType.equalsIgnoreCase("TEXT"))
	                      	   hierNodeColumns.append(name).append(space).append(dataType).append(comma);
                       	else if (dataType.equalsIgnoreCase("DATE")||dataType.equalsIgnoreCase("double"))
                       		hierNodeColumns.append(name).append(space).append(dataType).append(space).append(NOT_NULL).append(fieldDefaultValue).append(comma);
                       	else
                       		hierNodeColumns.append(name).append(space).append(dataType).append(sizeSpec).append(space).append(NOT_NULL).append(fieldDefaultValue).append(comma);
                    }
            }
            //removing comma from last append
            hierNodeColumns.deleteCharAt(hierNodeColumns.length() - 1);
            // Removes the comma after the last clause. There is always one, because the
            // PARENT_NODE_ID key clause ends with a comma even when no extra fields follow.
            hierNodeColumns.
            append(closeBrace);

            String hierTableString = hierNodeTable.toString() + hierNodeColumns.toString();
            // The complete statement runs on the data source borrowed in generateTable.
            PublisherUtil.createTable(dataSource, hierTableString,"EXCEPTION WHILE CREATING DIMENSION TABLES");

            logger.debug("hier_node_<dimension_name> table created" + dimensionName);
        }
    }

}
