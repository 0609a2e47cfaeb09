/*
 * Defines how DataSet records are created by name and looked up by name, cube meta id or company
 * id.
 */
package com.dorsavik.expensemap.model3;

import com.dorsavik.dao.GenericHome;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.List;

public interface DataSetHome extends GenericHome<DataSet>
{
  public DataSet create(String name);

  /**
   * The implementation returns null when no match is both loaded and enabled.
   */
  public DataSet findByName(String dataSetName)
    throws ObjectNotFoundException;

  public DataSet findByCubeMetaID(String cubeMetaID)
    throws ObjectNotFoundException;

  public List<DataSet> findByACCompanyID(String acCompanyID);
}
