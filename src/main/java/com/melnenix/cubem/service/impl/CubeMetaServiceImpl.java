/*
 * Looks up cube and column metadata entities in JPA storage by primary key, and looks up a cube by
 * its bookmark id through a named query. Every method runs in a read-only transaction.
 */
package com.melnenix.cubem.service.impl;

import com.melnenix.cubem.service.CubeMetaService;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.impl.ColumnMetaImpl;
import com.dorsavik.cubem.model.impl.CubeMetaImpl;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * This is the cube meta model service implementation. 
 */
@Repository("cubeMetaService")
@Transactional(readOnly = true)
public class CubeMetaServiceImpl implements CubeMetaService {

    /**
     * Container-injected JPA context shared by all three lookups.
     */
    @PersistenceContext
    private EntityManager em;

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public CubeMeta getCubeMetaById(String id) {
        // Returns null when no cube row has this id.
        return em.find(CubeMetaImpl.class, id);
    }
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public ColumnMeta getColumnMetaById(String id) {
        return em.find(ColumnMetaImpl.class, id);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public CubeMeta getCubeMetaByEMBookmarkId(
            String EMBookmarkId) {

        try {
            // The named query binds the bookmark id as positional parameter 1. More than one match
            // throws NonUniqueResultException, which is not caught here.
            return (CubeMeta)em.createNamedQuery("CubeMeta.byEMBookmarkId")
                                .setParameter(1, EMBookmarkId).getSingleResult();
        }
        catch(NoResultException ignore) {
            // No match is reported as null, not as an exception.
            return null;
        }
    }

}
