package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

/**
 * Interface for transformation elements managing state 
 * 
 */
public interface StatefulTransformer {

    /**
     * Commits the state.
     */
    void commit();

    /**
     * Rolls back the state.
     */
    void rollback();

}
