/*
 * Backs the job context with a HashMap, so setting an existing name replaces its value and getting
 * a name never set returns null. GridJobFactory creates one for each job.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class GridJobContextImpl implements GridJobContext {

    private Map<String,Serializable> properties = new HashMap<String,Serializable>();

    public GridJobContextImpl () {
    }

    public java.io.Serializable getProperty( String name ) {
        return properties.get( name );
    }

    public void setProperty( String name, java.io.Serializable value ) {
        properties.put( name,  value );
    }
}
