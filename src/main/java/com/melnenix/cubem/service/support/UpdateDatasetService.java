/*
 * Contract for dataset refresh work: deriving a DatasetChangeInfo from a refreshed cube and the
 * current fact meta, saving a dataset and its status, and removing dropped dimensions and
 * measures. It also covers maintaining the default security filter, feedback measures and
 * cross-tab top reports. Only methods that save or derive dataset changes declare
 * DatasetSaveException.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.service.cube.data.Cube;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.List;

public interface UpdateDatasetService {


  DatasetChangeInfo updateCubeMetaForChangedMembers(Cube cube, DataSet currentDataset,
                                                    FactMeta currentFactMeta)
          throws DatasetSaveException;

  DataSet updateDataset(DataSet ds) throws DatasetSaveException;

  public void removeDimensionMeasure(DatasetChangeInfo changeInfo, String dsId)
          throws DatasetSaveException;


  DataSet ensureDefaultSecurityFilter(DataSet dataset, Cube cube, ACUser admin);

  void updateFeedbackMeasures(Cube cube, DataSet dataSet, List<EMFeedback> feedbacks);

  public void regenerateCrossTabTopReports(DataSet dataset);
  
  void updateDatasetStatus(String dataSetId, boolean isLoaded);

  public DataSet updateDatasetStatus(DataSet dataset, String status);


}
