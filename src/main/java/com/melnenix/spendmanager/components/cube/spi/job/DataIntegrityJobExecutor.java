/*
 * Contract for running a data integrity check from cube configuration, request data, job name and
 * job id.
 */
package com.melnenix.spendmanager.components.cube.spi.job;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

public interface DataIntegrityJobExecutor {

    public void execute(CubeConfiguration cubeConfig,
            DataIntegrityCheckJobRequestData data, String jobName, Integer jobId) throws Exception;
}
