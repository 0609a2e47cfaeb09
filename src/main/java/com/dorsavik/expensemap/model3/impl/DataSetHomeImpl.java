/*
 * A Spring repository bean named "dataSetHome" that creates and finds DataSetImpl records with
 * named queries through the generic home base. With SUPPORTS propagation, methods join a caller's
 * transaction when one exists. Model3Util.getDataSetHome fetches this bean by name.
 */
package com.dorsavik.expensemap.model3.impl;

import com.dorsavik.dao.impl.AbstractGenericHomeImpl;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.DataSetHome;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("dataSetHome")
@Transactional(propagation=Propagation.SUPPORTS)
public class DataSetHomeImpl extends AbstractGenericHomeImpl<DataSet> 
implements DataSetHome
{
  public DataSetHomeImpl()
  {
    super(DataSetImpl.class);
  }

  public DataSet create(String datasetName)
  {
    // Only the name is set before the dataset is saved right away.
    DataSet dataset = new DataSetImpl();
    dataset.setName(datasetName);
    save(dataset);
    return dataset;
  }

  public List<DataSet> findByACCompanyID(String acCompanyID)
  {
    return 
      executeQuery("DataSet.byACCompanyID", new Object[] { acCompanyID });
  }

  public DataSet findByCubeMetaID(String cubeMetaID)
    throws ObjectNotFoundException
  {
    // When several datasets share the cube meta id, the first row is returned.
    return 
      executeQuery("DataSet.byCubeMetaID", 
      true, new Object[] { cubeMetaID }).get(0);
  }

  /**
   * Walks the matches in query order and returns the first one whose status equals "LOADED",
   * ignoring case, and that is enabled. It returns null when none qualify, even though it declares
   * ObjectNotFoundException. For example, if the first match has status "loading" and the second
   * is "Loaded" and enabled, the second is returned. Each status checked must be non-null, since
   * equalsIgnoreCase is called on it.
   */
  public DataSet findByName(String dataSetName) throws ObjectNotFoundException
  {
    DataSet enabledDatset = null;
    List<DataSet> dataSets = 
      executeQuery("DataSet.byName", 
      true, new Object[] { dataSetName });
    for (DataSet dataset : dataSets)
    {
      if ((dataset.getStatus().equalsIgnoreCase("LOADED")) && 
        (dataset.isEnabled())) {
        enabledDatset = dataset;
        break;
      }
    }
    
    return enabledDatset;
  }

  /**
   * The removal hook is empty, so removing a dataset does nothing extra beforehand.
   */
  @Override
  public void preRemove(DataSet dataSet)
  {
  }
}
