/*
 * Contract for building a Dimension from a DataFile; each implementation decides which fields and
 * settings the new dimension receives.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.defaultbuilders;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;

public interface DefaultDefinitionBuilder {
    
    public Dimension createDimension(DataFile file);

}
