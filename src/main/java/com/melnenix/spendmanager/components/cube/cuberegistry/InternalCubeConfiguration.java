package com.melnenix.spendmanager.components.cube.cuberegistry;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

/**
 * Class used internally by Cube Registry Service
 * only to contain optimistic locking data.
 */
public class InternalCubeConfiguration extends CubeConfiguration {

    /**
     * Starts at 1, which matches the version a new InputsetVo starts with.
     */
    private Integer recordVersion = 1;

    public Integer getRecordVersion() {
        return recordVersion;
    }

    public void setRecordVersion( final Integer version ) {
        this.recordVersion = version;
    }
}
