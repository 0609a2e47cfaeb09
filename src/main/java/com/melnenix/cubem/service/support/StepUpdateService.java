/*
 * Contract for recording loading steps of a dataset job and updating their status, finding a job's
 * last failed or in-progress steps, and reading or removing stored change info by id.
 */
package com.melnenix.cubem.service.support;

import com.dorsavik.expensemap.model3.DatasetLoadingStep;

import java.util.List;

public interface StepUpdateService {

  public DatasetLoadingStep createStep(String datasetId, int jobId,
                                       String stepId, String stepName, String stepStatus);

  public void updateStep(DatasetLoadingStep step, String stepStatus);

  int getJobId(String id);

  DatasetChangeInfo getDatasetChangeInfo(String id);

  List<DatasetLoadingStep> getLastFailedStep(String dsId, int jobId);

  List<DatasetLoadingStep> getLastInProgressStep(String dsId, int jobId);

  void deleteDatasetChangeInfo(String id);
}
