/*
 * Prepares and finishes a classification job that works on a working dimension and a target
 * dimension, both named in the job properties, and otherwise reuses
 * ClassificationWRTKBJobProcessor. doPreProcess creates the match table for the working dimension
 * and drops its index. It then creates the training table for the target, rolls up both
 * dimensions, and saves derived values as job properties: the target name column, the default
 * UNSPSC flag, and paired source and target attributes. doPostProcess creates the match table
 * index again. Pre-process failures are wrapped in EPASSApplicationException, while post-process
 * failures are only logged.
 */
package com.fendano.Framework.JobController;

import com.fendano.Framework.Grid.dataenrichment.dataaccess.DEClassificationDBHelper;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

class ClassificationWRTEDJobProcessor extends ClassificationWRTKBJobProcessor {
    private static final Logger log = Logger.getLogger(ClassificationWRTKBJobProcessor.class);
    

    public ClassificationWRTEDJobProcessor() {
        super();
    }

    /**
     * Steps run in a fixed order. The match table index is dropped here, before the rollups, and
     * is created again in doPostProcess.
     */
    @Override
    public void doPreProcess() throws EPASSApplicationException
    {
        try
        {
            log.debug("In doPreProcess method of ClassificationWRTEDJobProcessor... start");
            JobData jobInfo = this.getJobInfo();
            log.debug("Job Attributes Info"+jobInfo.getPropertiesMap());
            String workingTable = DEJobParameterUtils.getWorkingTable(jobInfo.getPropertiesMap());
            // The working and target table names are formatted for SQL before being used as
            // dimension names in the DAO and helper calls.
            String dimensionName = SqlUtils.formatEntityForSQL(workingTable);
            String cubeId = jobInfo.getAppLevelId();
            String inputSchema = DataEnrichmentDaoHelper.getFactTableName(cubeId);
            log.debug("Fact table name :: " + inputSchema);
            
            Map<String, String> jobInfoMap = jobInfo.getPropertiesMap();
            // The flag stays false unless the property is present and parses as true. When it is
            // true, the method throws after the match and training tables have already been
            // created and before the rollups run, and the catch below wraps that exception.
            boolean classifyNodesWRTKB = Boolean.FALSE;
            String classifyUnClassifiedNodesWRTKB = jobInfoMap.get("classifyUnclassifiedNodesWRTKB");
            log.debug("classifyUnClassifiedNodesWRTKB = " + classifyUnClassifiedNodesWRTKB);
            if(classifyUnClassifiedNodesWRTKB != null) {
                classifyNodesWRTKB = Boolean.valueOf(classifyUnClassifiedNodesWRTKB).booleanValue();
            }
            log.debug("classifyNodesWRTKB = " + classifyNodesWRTKB);
            String targetTable = DEJobParameterUtils.getTargetTable(jobInfo.getPropertiesMap());

            String targetDimensionName = SqlUtils.formatEntityForSQL(targetTable);
            log.debug("targetDimensionName " + targetDimensionName );

            DimensionAuxDaoInterface readMatchTableDAO = DataEnrichmentDaoProvider.getDimensionMatchDaoImpl();

            readMatchTableDAO.init(cubeId, dimensionName);
            readMatchTableDAO.createMatchTable();
            readMatchTableDAO.dropIndexOnMatchTable();
            String trainingSetTableName = DataEnrichmentDaoHelper.getTrainingSetTableName(targetDimensionName);
            readMatchTableDAO.createTrainingTable(trainingSetTableName);
            
            if(classifyNodesWRTKB)
            {
                throw new UnsupportedOperationException("This code should not be used.");
            }
            Map<String, String> dimensionTabColumns = DataEnrichmentDaoHelper.getDimensionTableColumns(cubeId, dimensionName);
            log.debug("dimensionNameColumnName in doPreProcess = " + dimensionTabColumns.get("dimensionNameColumnName"));

            DEClassificationDBHelper deClassificationDBHelper = new DEClassificationDBHelper();
            deClassificationDBHelper.rollup(Integer.valueOf(jobInfo.getAppLevelId()), dimensionName);

            String knownAttributes = jobInfoMap.get("knownAttributes");

            log.debug("knownAttributes " + knownAttributes);

            Map<String, String> targetDimTabColumns = DataEnrichmentDaoHelper.getDimensionTableColumns(cubeId,targetDimensionName);
            // modifyJobProperties adds the property to the in-memory job and also saves it, so
            // later stages read the target dimension's name column and the UNSPSC flag from the
            // job.
            this.modifyJobProperties(jobInfo,"targetDimensionNameColumnName",targetDimTabColumns.get("dimensionNameColumnName"));

            boolean isDefaultUnspscDimension = DataEnrichmentDaoHelper.isDefaultUnspscDimension(cubeId,targetDimensionName);
            this.modifyJobProperties(jobInfo,"isDefaultUNSPSCDimension",Boolean.toString(isDefaultUnspscDimension));
            deClassificationDBHelper.rollup(Integer.valueOf(jobInfo.getAppLevelId()), targetDimensionName);

            // When there are no known attributes, or the dimension has no reference-capable
            // fields, the sourceAttributes and targetAttributes properties are not written.
            if(knownAttributes!=null){
                // Source attributes are paired by position with the working dimension's
                // reference-capable fields, which are looked up from the cube's current model.
                Cube cube = getCube(cubeId);
                Dimension dimension = cube.findDimensionByName(dimensionName);
                List<String> targetColumns = dimension.getFieldNamesThatCanBeReferences();

                StringBuffer sourceAttributes = new StringBuffer();
                StringBuffer targetAttributes = new StringBuffer();
                StringTokenizer st;
                String tempSourceColumnName;
                int iCounter = 0;
                
                // Each comma-separated token uses up one target column, in order, and an "EMPTY"
                // token skips its column without output. For example, tokens "a,EMPTY,b" with
                // columns [X, Y, Z] give the source "a,b," and the target "X,Z,", each with a
                // trailing comma. More tokens than columns makes get throw, and the catch below
                // wraps that exception.
                if (targetColumns != null && targetColumns.size() > 0){
                    st = new StringTokenizer(knownAttributes,",");
                    iCounter = 0;
                    tempSourceColumnName = null;

                    while(st.hasMoreElements()){
                        tempSourceColumnName = st.nextToken();
                        if (!tempSourceColumnName.equals("EMPTY")){
                            targetAttributes.append(targetColumns.get(iCounter++));
                            targetAttributes.append(",");
                            
                            sourceAttributes.append(tempSourceColumnName);
                            sourceAttributes.append(",");
                        }
                        else{ 
                            iCounter++;
                        }

                    }
                    log.debug("sourceAttributes = " + sourceAttributes.toString());
                    log.debug("targetAttributes = " + targetAttributes.toString());

                    this.modifyJobProperties(jobInfo, "sourceAttributes", sourceAttributes.toString());
                    this.modifyJobProperties(jobInfo, "targetAttributes", targetAttributes.toString());
                }
            }
        }
        catch(Exception doPreProcessException)
        {
           // Every failure, including the UnsupportedOperationException above, is logged and
           // rethrown under the preprocess failure key.
           log.error("err.dataenrich.job.preprocess.failed ", doPreProcessException);
           throw new EPASSApplicationException("err.dataenrich.job.preprocess.failed ",null,doPreProcessException);          
        }
        log.debug("In doPreProcess method of ClassificationWRTEDJobProcessor... end");
    }
    
        /**
         * Looks up the cube's configuration in the registry and builds its current model to reach
         * the cube and its dimensions.
         */
        private Cube getCube(String scenarioId)
        {
            CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
            CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(scenarioId);
            CubeCmddBuilder cmddBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();
            CmddModel cmddModel = cmddBuilder.getCurrentCmddModel(cubeConfig);
            Cube cube = cmddModel.getCube();
            return cube;
        }
    @Override
    public void doPostProcess() throws EPASSApplicationException {
        try
        {

            JobData jobInfo = this.getJobInfo();
            String workingTable = DEJobParameterUtils.getWorkingTable(jobInfo.getPropertiesMap());
            String mappedMatchTableName = SqlUtils.formatEntityForSQL(workingTable);

            String inputsetId = jobInfo.getAppLevelId();

            DimensionAuxDaoInterface readMatchTableDAO = DataEnrichmentDaoProvider.getDimensionMatchDaoImpl();
            // Targets the same match table that doPreProcess created, since the name comes from
            // the same working table property.
            readMatchTableDAO.init(inputsetId.toString(), mappedMatchTableName);
            readMatchTableDAO.createIndexOnMatchTable();
        }
        catch (Exception ignore)  {
            log.error("Could not refresh cache for hierarchy edits", ignore);
        }
        catch(Throwable ignore)
        {
            log.error("Could not refresh cache for hierarchy edits: could not get corresponding class in the context", ignore);
        }

}
}
