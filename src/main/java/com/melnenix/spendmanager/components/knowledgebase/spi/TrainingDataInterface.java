package com.melnenix.spendmanager.components.knowledgebase.spi;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.Map;

/**
 * An Interface that is used to return Example objects that can be used in training/classification operations.
 */
public interface TrainingDataInterface
{
    /**
     * Key names used in the training data maps and queries.
     */
    public static final String CONCEPT_ID = "conceptId";
    public static final String ID = "id";
    public static final String INSTANCE_NAME = "name";
    public static final String DIMENSION_ID = "dimensionId";

    /**
     * A method to set the kborCatalog and the dimensionId.
     */
    public void init(String kborCatalog, String dimensionId);

    /**
     * A method to return the training instances read from the underlying data source as an Example object.
     *
     * @return the training instances
     * @throws DaoFailedException
     */
    public Example getTrainingInstanceDataSet() throws DaoFailedException;

    /**
     * Marks the training instances as trained.
     *
     * @throws DaoFailedException
     */
    public void markInstancesAsTrained() throws DaoFailedException;

    /**
     * Returns the attributes of the training instance with the given id.
     *
     * @throws DaoFailedException
     */
    public Map getTrainingInstanceAttributes(String id) throws DaoFailedException;
}
