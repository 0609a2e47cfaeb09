/*
 * Holds package-private job type ids and display names for cube jobs. Each type id is boxed from
 * an AppJobType code, and the names become job names and descriptions when jobs are submitted.
 */
package com.melnenix.spendmanager.components.cube.job;

import com.melnenix.spendmanager.constants.jobs.AppJobType;

public class CubeJobConstants {
    
     /**
      * Type of the combined process-and-validate job. It has no name constant here; its job name
      * comes from the cube name.
      */
     static final Integer JOB_TYPE_PROCESS_AND_VALIDATE_CUBE = Integer.valueOf(AppJobType.JT_CompositeProcessAndValidateCubeJob);

     static final Integer JOB_TYPE_PROCESS_CUBE = Integer.valueOf(AppJobType.JT_CubeProcessingJob);

     static final Integer JOB_TYPE_DATA_INTEGRITY_CHECK = Integer.valueOf(AppJobType.JT_DataIntegityCheck);

     static final String JOB_NAME_DATA_INTEGRITY_CHECK = "Data Integrity Check";

     static final Integer JOB_TYPE_EXECUTE_CUSTOM_SQL = Integer.valueOf(AppJobType.JT_ExecuteCustomSqlJob);

     static final String JOB_NAME_EXECUTE_CUSTOM_SQL = "Execute Custom SQL";

     static final Integer JOB_TYPE_ID_SYNCHRONIZATION = Integer.valueOf(AppJobType.JT_IdSynchronizationJob);

     static final String JOB_NAME_ID_SYNCHRONIZATION = "Id Synchronization";
     
     static final Integer JOB_TYPE_CYCLIC_REFERENCE_CHECK = Integer.valueOf(AppJobType.JT_CyclicReferenceCheck);
     
     static final String JOB_NAME_CYCLIC_REFERENCE_CHECK = "Cyclic Reference Check";
     
     /**
      * Type of the structure-change job, which is submitted with an empty parameter map.
      */
     static final Integer JOB_TYPE_CUBE_STRUCTURE_CHANGE = Integer.valueOf(AppJobType.JT_ManualCubeStructureChange);
     
     static final String JOB_NAME_CUBE_STRUCTURE_CHANGE = "Cube Structure Change";

}
