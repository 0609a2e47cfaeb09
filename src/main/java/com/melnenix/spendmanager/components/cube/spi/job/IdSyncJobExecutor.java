/*
 * Contract for applying a list of id sync rules to a cube, possibly failing with any Exception.
 */
package com.melnenix.spendmanager.components.cube.spi.job;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

import java.util.List;

public interface IdSyncJobExecutor {

    public void execute(CubeConfiguration cubeConfig, List<IdSyncRuleInfo> rules) throws Exception;
}
