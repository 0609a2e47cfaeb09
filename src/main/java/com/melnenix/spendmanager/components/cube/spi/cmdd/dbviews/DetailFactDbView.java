/*
 * Detail fact view that also lists the cube dataset fields it exposes.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;

import java.util.List;

public interface DetailFactDbView extends DbView {

  public List<CubeDatasetField> getFields();

}
