package com.melnenix.cubem.service.support;

import com.dorsavik.expensemap.model3.DatasetLoadingStep;

import java.util.List;

/**
 * Records the progress of dataset-loading jobs step by step and stores the change info for each
 * job.
 */
public interface StepUpdateService {

  public DatasetLoadingStep createStep(String jobId, int stepNumber,
                                       String stepName, String status, String message);

  public void updateStep(DatasetLoadingStep step, String message);

  int getJobId(String id);

  DatasetChangeInfo getDatasetChangeInfo(String id);

  /**
   * The last failed or in-progress step is returned as a list, so callers need to handle an empty
   * result.
   */
  List<DatasetLoadingStep> getLastFailedStep(String jobId, int stepNumber);

  List<DatasetLoadingStep> getLastInProgressStep(String jobId, int stepNumber);

  void deleteDatasetChangeInfo(String id);
}
