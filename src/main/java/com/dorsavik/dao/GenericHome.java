package com.dorsavik.dao;

import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.List;

/**
 * Generic interface/DAO for basic CRUD operations
 */
public interface GenericHome<T> {

    /**
     * Performs an all items select from the repository
     */
    public List<T> findAll();

    /**
     * Performs a select based on a given primary key
     */
    public T findByPrimaryKey(Object id) throws ObjectNotFoundException;

    /**
     * Removes the designated object from the repository
     */
    public void remove(T entity);
    
    /**
     * Stores the designated object in the repository
     */
    public void save(T entity);

}
