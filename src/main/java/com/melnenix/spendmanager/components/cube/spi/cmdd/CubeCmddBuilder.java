/*
 * Declares the three ways a CmddModel is obtained: the current or last processed model for a cube
 * configuration, or a new one that needs no configuration.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

public interface CubeCmddBuilder {

  public CmddModel getCurrentCmddModel(CubeConfiguration dataset);
  public CmddModel getLastProcessedCmddModel(CubeConfiguration dataset);
  public CmddModel createNewCmddModel();

}
