/*
 * Reads and saves dimension metadata through JPA. Saving chooses between insert and merge by
 * whether an id is set, then flushes at once.
 */
package com.melnenix.cubem.service.impl;

import com.melnenix.cubem.service.DimensionMetaService;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.impl.DimensionMetaImpl;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This is the dimension meta model service implementation.
 */
@Repository("dimensionMetaService")
@Transactional(readOnly = true)
public class DimensionMetaServiceImpl implements DimensionMetaService {

    /**
     * Container-injected JPA context.
     */
    @PersistenceContext
    private EntityManager em;

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public DimensionMeta getDimensionMetaById(String id) {
        return em.find(DimensionMetaImpl.class, id);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void saveDimensionMeta(DimensionMeta dimensionMeta){
        // A null id means a new entity, which persist inserts. A set id means a detached entity,
        // which merge copies onto a managed one.
        if (dimensionMeta.getId() == null)
           em.persist(dimensionMeta);
        else
           em.merge(dimensionMeta);
        // Flushing here makes constraint or SQL errors surface inside this call rather than at
        // commit.
        em.flush();
    }
}
