/*
 * A named property store for a grid job, holding serializable values by name.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.io.Serializable;

public interface GridJobContext {

    void setProperty( String name, Serializable value );

    Serializable getProperty( String name );
}
