/*
 * Reads training rows from a TrainingDataInterface and turns each into an InstanceDataVO tagged
 * with the cube name. Those instances are written through the instance DAO in batches. The
 * constructor picks and initialises the training DAO for the target dimension, so
 * trainKnowledgeBase can run right after construction. Per-instance attributes are fetched by
 * dimension id, and when they are found they replace the row's concept id with the matched one.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseInstanceDaoInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.TrainingDataInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.TrainingDataProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.InstanceDaoAccessException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.TrainingKnowledgeBaseFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.InstanceDataVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class KnowledgeBaseTrainer {

    String trainingTableName = null;
    int batchSize;
    DataSource cubeDataSource;
    TrainingDataInterface trainingDao;
    KnowledgeBaseInstanceDaoInterface instanceDao;
    String cubeId;
    String cubeName;
    String targetDimensionName;

    /**
     * The training DAO is chosen by target dimension and initialised with the cube id here. Every
     * later call on it relies on this setup.
     */
    public KnowledgeBaseTrainer(String trainingTableName, int batchSize,
            String cubeId, String cubeName, String targetDimensionName,
            String legacyIdColumnName, DataSource cubeDataSource, KnowledgeBaseInstanceDaoInterface instanceDao) {
        super();
        this.trainingTableName = trainingTableName;
        this.instanceDao = instanceDao;
        this.batchSize = batchSize;
        this.cubeDataSource = cubeDataSource;
        this.targetDimensionName = targetDimensionName;
        this.cubeId = cubeId;
        this.cubeName = cubeName;
        trainingDao = TrainingDataProvider.getTrainingDataImpl(targetDimensionName);
        trainingDao.init(cubeId, targetDimensionName);
    }

    /**
     * Iterates the training result set once. Blank or missing attributes become empty strings. A
     * batch is flushed when the counter reaches batchSize. For example, with batchSize 100 and 250
     * rows, writes of 100, 100 and then 50 happen. A batchSize of zero or less never matches the
     * counter, which is at least 1 when compared, so everything goes in the final write. Any
     * exception is wrapped in TrainingKnowledgeBaseFailedException, and batches already written
     * stay written.
     */
    public void trainKnowledgeBase() throws InstanceDaoAccessException,
            TrainingKnowledgeBaseFailedException {        
        List<InstanceDataVO> instances = new ArrayList<InstanceDataVO>();
        long batchCounter = 0;
        boolean substituteNullValueInRecord = true;
        String substituteValue = "";
        try {
            Example trainingInstances = trainingDao.getTrainingInstanceDataSet();

            while (trainingInstances.next()) {
                String conceptId = retrieveAttributeValue(trainingInstances,
                        "conceptId", substituteNullValueInRecord, substituteValue);
                String id = retrieveAttributeValue(trainingInstances, "id",
                        substituteNullValueInRecord, substituteValue);
                String name = retrieveAttributeValue(trainingInstances, "name",
                        substituteNullValueInRecord, substituteValue);
                String dimensionId = retrieveAttributeValue(trainingInstances,
                        "dimensionId", substituteNullValueInRecord, substituteValue);
                
                InstanceDataVO instance = new InstanceDataVO();
                instance.setName(name);           
                // Filtering runs on the name just set, so it must come after setName.
                instance.filterLevelDelimiter();
                instance.setConceptId(conceptId);
               
                String instanceId = getInstanceId(id);
                instance.setId(instanceId);
                instance.setSource(cubeName);
                Map dimensionAttributesMap = trainingDao
                        .getTrainingInstanceAttributes(dimensionId);
                if (null != dimensionAttributesMap) {
                    instance.setAttributes(dimensionAttributesMap);
                    // Overrides the row's concept id with the matched one. If the map lacks that
                    // key, the concept id becomes null.
                    conceptId = (String) (dimensionAttributesMap
                            .get("matched_kb_concept_id"));
                    instance.setConceptId(conceptId);
                }
                instances.add(instance);
                batchCounter++;
                if (batchSize == batchCounter) {
                    instanceDao.createInstances(instances);
                    instances = new ArrayList<InstanceDataVO>();
                    batchCounter = 0;
                }                
            }
            // Writes the remaining instances, and is called even when the list is empty.
            instanceDao.createInstances(instances);
        } catch (Exception e) {            
            throw new TrainingKnowledgeBaseFailedException(
                    "Failed to train knowledgebase", e);
        }
    }

    /**
     * Prefixes the source id with the cube name. For example, cube "Sales" and id "42" give
     * "Sales-42", and a blank id gives "Sales-".
     */
    private String getInstanceId(String id) {
        StringBuilder instanceId = new StringBuilder(cubeName);
        instanceId.append("-").append(id);
        return instanceId.toString();
    }
    
    /**
     * Substitutes the literal text "null" for missing or blank values.
     */
    private static String retrieveAttributeValue(Example example,
            String attributeName) {
        return retrieveAttributeValue(example, attributeName, true, "null");
    }

    /**
     * Any exception from getAttribute is treated as a missing value. A null or whitespace-only
     * value becomes substituteValue when substituteNull is set, and null otherwise. Non-blank
     * values are returned untrimmed.
     */
    private static String retrieveAttributeValue(Example example,
            String attributeName, boolean substituteNull, String substituteValue) {
        String value = null;
        try {
            value = example.getAttribute(attributeName);
        } catch (Exception ignore) {
            //ignore exception
        }
        if (value == null || value.trim().equals("")) {
            value = (substituteNull) ? substituteValue : null;
        }
        return value;
    }    
}
