/*
 * Fills feasible_rule_types with one row for each allowed rule configuration of each dimension of
 * the cube. The constructor looks up the cube database from the configuration's JDBC info.
 * loadTable then opens one connection and wraps it so every insert goes through it. It issues one
 * parameterised insert per rule configuration. Any failure is logged and rethrown as a
 * PublishingException, and the connection is closed in finally.
 */
package com.melnenix.spendmanager.components.publishing;

import com.fendano.BusinessLogic.Helper.Publisher.PublisherUtil;
import com.fendano.Utility.DefaultStringKeyGenerator;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.RuleConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;

import java.sql.Connection;
import java.sql.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class LoadRulesTable implements LoadTableInterface {
    private Cube cube;
    private DataSource cubeDataSource;

    private static Logger logger = Logger.getLogger(LoadRulesTable.class);

    /**
     * The data source is resolved here, so an error from PublisherUtil.getDataSource appears when
     * the object is built, before loadTable runs.
     */
    public LoadRulesTable(CubeConfiguration cubeConfig, Cube cube) throws PublishingException {
        this.cube = cube;
        cubeDataSource = PublisherUtil.getDataSource(cubeConfig.getCubeDatabaseJdbcInfo());
    }

    public void loadTable() throws PublishingException {
        loadFeasibleRuleTypesTable();
    }

    private void loadFeasibleRuleTypesTable() throws PublishingException
    {
        int ruleTypeId = 0;
        // this is the initial portion of the sql query do not change it...
        StringBuffer insertQuery = new StringBuffer();  

        // Lists seven columns. Their order must match the seven placeholders and the seven-element
        // argument array built in the loop.
        insertQuery.append(" insert into ")  
        .append(" feasible_rule_types ")  
        .append("(")  
        .append(" Ruletype_id ")  
        .append(",")  
        .append(" Comments ")  
        .append(",")  
        .append(" Create_dt ")  
        .append(",")  
        .append(" Last_update_dt ")  
        .append(",")  
        .append("CONSEQUENCE")  
        .append(",")    
        .append("CONDITIONS")
        .append(",")  
        .append(" default_weight ")  
        .append(" ) values ( ");  

        Connection emConnection = null;
        try {
            emConnection = cubeDataSource.getConnection();
            // With suppressClose set to true, JdbcTemplate's close calls do not close the real
            // connection, so every update runs on it. The finally block closes it explicitly.
            SingleConnectionDataSource emDataSource = new SingleConnectionDataSource (emConnection, true);
            JdbcTemplate jdbcTemplate = new JdbcTemplate(emDataSource);
            DefaultStringKeyGenerator uuidGen = new DefaultStringKeyGenerator();
            /*
             * Iterate through all the dimension to get the List of Rule configuration 
             * for each dimension. For each List of rule configuration again iterate through
             * each rule configuration to insert the values 
             */ 
            for (Dimension dim: cube.getDimensions())
            {
                List<RuleConfiguration> allowedRuleTypes = dim.getAllowedRuleConfigurations();
                for (RuleConfiguration allowedRuleType : allowedRuleTypes)
                {
                    StringBuffer insertQuery_values = new StringBuffer("");
                    ruleTypeId++;
                    /*
                     * We need values for following field: 
                     * RULETYPE_ID
                     * COMMENTS
                     * CREATE_DT
                     * LAST_UPDATE_DT
                     * CONSEQUENCE
                     * CONDITIONS
                     * DEFAULT_WEIGHT
                     */
                    Date now = new Date(System.currentTimeMillis());
                    
                    // A newly generated key per row. It is bound as Ruletype_id, so the row
                    // identifier is this key.
                    String uuid = uuidGen.genKey("");
                    // Appends the seven placeholders and the closing parenthesis that ends the
                    // values list.
                    insertQuery_values.append("?").append( "," )
                    .append("?").append( "," )
                    .append("?").append( "," )  
                    .append("?").append( "," ) 
                    .append("?").append( "," ) 
                    .append("?").append( "," )
                    .append("?").append( ")" );

                    String sqlForFeasibleRuleData = insertQuery.toString() + insertQuery_values.toString();                    
                    // Argument order is key as Ruletype_id, empty Comments, the same timestamp for
                    // the create and update dates, the dimension name as CONSEQUENCE, the
                    // associated dimensions as text in CONDITIONS, and the default weight.
                    jdbcTemplate.update(sqlForFeasibleRuleData.toString(), new Object[] { uuid, "", now, now,
                            dim.getDimensionName(), String.valueOf(allowedRuleType.getAssociatedDimensions()),
                            allowedRuleType.getDefaultWeight() });
                }
            }

        }
        catch (Exception ex) {
            // Any exception, including a failed insert part way through the loop, stops the load.
            // Rows already inserted are not removed here.
            logger.error("Exception while loading the feasible rule types data", ex);
            throw new PublishingException("Exception while loading the feasible rule types data", ex);
        }
        finally {
            try {
                // An error while closing is only logged, so it does not replace an exception
                // already thrown from the try block.
                if (emConnection != null && !emConnection.isClosed()) {
                    emConnection.close();
                }
            }
            catch (Exception e) {
                logger.error("Error while closing connection.", e);
            }

        }
    }
}
