/*
 * Holds a process-wide registry that maps grid job type keys to definitions naming the node type
 * and the job class to instantiate. The eager static instance calls the private constructor, which
 * fills the map, and lookups afterwards only read it. GridJobFactory looks up a type here and
 * loads the named class by reflection.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.melnenix.spendmanager.constants.jobs.GridJobType;

import java.util.HashMap;
import java.util.Map;

public class GridControllerConfiguration {

    /**
     * Created during class initialization, so the map is filled before any caller can reach
     * getInstance.
     */
    private static GridControllerConfiguration instance = new GridControllerConfiguration();

    private Map<String,GridJobDefinition> availableJobs = new HashMap<String,GridJobDefinition>();

    private GridControllerConfiguration () {
        loadGridJobDefinitions();
    }

    public static GridControllerConfiguration getInstance() {
        return instance;
    }

    /**
     * Returns null for an unregistered type, so callers must handle that case; GridJobFactory does
     * so by throwing GridException.
     */
    public GridJobDefinition findGridJobDefinition( String type ) {
        return availableJobs.get( type );
    }

    /**
     * Each key repeats the type stored in its definition. A duplicate key would silently replace
     * the earlier entry, because HashMap.put overwrites.
     */
    private void loadGridJobDefinitions() {
        availableJobs.put( GridJobType.DIMENSION_CLASSIFICATION_WRT_KNOWLEDGEBASE
                         , createJobDefinition( GridJobType.DIMENSION_CLASSIFICATION_WRT_KNOWLEDGEBASE, GridNodeType.COMPUTATIONAL, "com.fendano.Framework.JobController.ZPortClassificationWRTKBGridJob" ) );

        availableJobs.put( GridJobType.DIMENSION_CLASSIFICATION_WRT_DIMENSION
                       , createJobDefinition( GridJobType.DIMENSION_CLASSIFICATION_WRT_DIMENSION, GridNodeType.COMPUTATIONAL, "com.fendano.Framework.JobController.ZPortClassificationWRTEDGridJob" ) );

        availableJobs.put( GridJobType.DIMENSION_CLUSTERING
                       , createJobDefinition( GridJobType.DIMENSION_CLUSTERING, GridNodeType.COMPUTATIONAL, "com.fendano.Framework.JobController.ZPortClusteringGridJob" ) );

        availableJobs.put( GridJobType.TRANSACTION_CLASSIFICATION
                       , createJobDefinition( GridJobType.TRANSACTION_CLASSIFICATION, GridNodeType.COMPUTATIONAL, "com.fendano.Framework.JobController.ZPortTransactionClassificationGridJob" ) );

        availableJobs.put( GridJobType.RULE_APPLICATION
                       , createJobDefinition( GridJobType.RULE_APPLICATION, GridNodeType.COMPUTATIONAL, "com.fendano.Framework.JobController.ZPortApplyRulesGridJob" ) );

        // The database copy job is the only entry registered with the UNKNOWN node type rather
        // than COMPUTATIONAL.
        availableJobs.put( GridJobType.DATABASE_COPY
                       , createJobDefinition( GridJobType.DATABASE_COPY, GridNodeType.UNKNOWN, "com.melnenix.spendmanager.coreservices.dbcopy.mysql.DatabaseCopyGridJob" ) );
    }

    private GridJobDefinition createJobDefinition( String jobType, String nodeType, String impl ) {
        GridJobDefinition jobDef = new GridJobDefinition();
        jobDef.setType( jobType );
        jobDef.setGridNodeType( nodeType );
        jobDef.setJobImplClass( impl );
        return jobDef;
    }
}
