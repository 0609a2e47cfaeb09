package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

/**
 * Interface for all entities that have a root CmddModel object in their control hierarchy.
 */
public interface CmddModelAware {

    /**
     * Returns the root model, which gives access to the entity factory and link lookups; this may
     * be null until the entity is attached.
     */
    public CmddModel getCmddModel();

    /**
     * The model is needed before building children, because utilities such as DataFileFieldUtils
     * obtain the factory through it.
     */
    public void setCmddModel(CmddModel cmddModel);

}
