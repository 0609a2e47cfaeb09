/*
 * Reads and writes PlinthOSNodeConfig entities through JPA. Lookups and listing run in the
 * caller's transaction if one exists, or without a transaction otherwise; save, remove and replace
 * join or start a read-write transaction.
 */
package com.melnenix.cubem.service.impl;

import com.melnenix.cubem.service.PlinthOSNodeConfigService;
import com.dorsavik.cubem.model.PlinthOSNodeConfig;
import com.dorsavik.cubem.model.impl.PlinthOSNodeConfigImpl;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class-level SUPPORTS applies to the lookup and list methods, and REQUIRED on each writer
 * overrides it.
 */
@Repository("plinthOSNodeConfigservice")
@Transactional(propagation= Propagation.SUPPORTS)
public class PlinthOSNodeConfigServiceImpl implements PlinthOSNodeConfigService {

    @PersistenceContext EntityManager em;

    /**
     * @see com.melnenix.cubem.service.PlinthOSNodeConfigService#getPlinthOSNodeConfigById(String) 
     */
    public PlinthOSNodeConfig getPlinthOSNodeConfigById(String id){
		// Returns null when no config has this id.
		return em.find(PlinthOSNodeConfigImpl.class, id);   
	}

	/**
     * @see com.melnenix.cubem.service.PlinthOSNodeConfigService#save(PlinthOSNodeConfig) 
     */
    @Transactional(propagation= Propagation.REQUIRED)
	public void save(final PlinthOSNodeConfig plinthOSNodeConfig){
		// persist expects a new entity; the id and insert are handled by the provider at flush.
		em.persist(plinthOSNodeConfig);
	}

    /**
     * @see com.melnenix.cubem.service.PlinthOSNodeConfigService#remove(PlinthOSNodeConfig)
     */
    @Transactional(propagation= Propagation.REQUIRED)
	public void remove(final PlinthOSNodeConfig plinthOSNodeConfig){
		em.remove(plinthOSNodeConfig);
	}

    /**
     * @see com.melnenix.cubem.service.PlinthOSNodeConfigService#replace(PlinthOSNodeConfig, PlinthOSNodeConfig) 
     */
    @Transactional(propagation= Propagation.REQUIRED)
    public void replace(final PlinthOSNodeConfig plinthOSNodeConfigOld, final PlinthOSNodeConfig plinthOSNodeConfigNew){
    	// Removal and insert share one transaction, so a failure in either rolls back both; the
    	// old entity must be managed for remove to accept it.
    	em.remove(plinthOSNodeConfigOld);
    	em.persist(plinthOSNodeConfigNew);
	}

    @SuppressWarnings("unchecked")
    /**
     * @see com.melnenix.cubem.service.PlinthOSNodeConfigService#list() 
     */
    public List<PlinthOSNodeConfig> list(){
        // Returns every config the named query selects; the unchecked cast from the raw result
        // list is suppressed above.
        return em.createNamedQuery("PlinthOSNodeConfig.selectAll").getResultList();
    }
}
