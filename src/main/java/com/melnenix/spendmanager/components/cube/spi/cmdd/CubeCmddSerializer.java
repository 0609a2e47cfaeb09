/*
 * Converts a CmddModel to an XML string, and parses such a string back into a model.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;

public interface CubeCmddSerializer {

  public String toXML(CmddModel cmddModel);

  public CmddModel fromXML(String cmddXml);

}
