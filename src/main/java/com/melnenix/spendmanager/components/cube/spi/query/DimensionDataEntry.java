/*
 * Marks the dimension rows returned by CubeDataQueryService.getDimensionData.
 */
package com.melnenix.spendmanager.components.cube.spi.query;

public interface DimensionDataEntry extends DataEntry {}
