package com.dorsavik.cubem.model;

import com.dorsavik.dao.GenericHome;

/**
 * Interface for handling crud operations for CubeMeta objects.
 */
public interface CubeMetaHome extends GenericHome<CubeMeta> {

    /**
     * Create a Cube object with the given name.
     * 
     * @param name the name of the cube
     * @return A CubeMeta object with the given name
     */
    public CubeMeta create(String name);
}
