package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Named string values of one grid task: what the job hands the grid node (stored in
 * grid_task_properties) and what the node reports back.
 */
public class TaskProperties implements Serializable {

    private static final long serialVersionUID = 4154470133416432911L;

    /**
     * Starts empty and is never reassigned, so getAll never returns null.
     */
    private Map<String,String> properties = new HashMap<String,String>();

    public TaskProperties() {
    }

    /**
     * Copies the given values; later changes to the map do not reach these properties.
     */
    public TaskProperties( Map<String,String> properties ) {
        this.properties.putAll( properties );
    }

    public void put( String name, String value ) {
        // A repeated name replaces its earlier value; HashMap also accepts null names and values.
        properties.put( name, value );
    }

    /**
     * The live map of all values by name.
     */
    public Map<String,String> getAll() {
        return properties;
    }
}
