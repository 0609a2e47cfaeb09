package com.dorsavik.cubem.model;

import com.dorsavik.dao.GenericHome;

/**
 * Home interface for managing crud operations for Filter objects
 */
public interface FilterHome extends GenericHome<Filter> {

    /**
     * Creates a filter with the given name; whether it is persisted is left to the implementation.
     */
    public Filter create(String name);

}
