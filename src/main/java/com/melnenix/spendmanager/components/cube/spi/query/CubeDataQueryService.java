package com.melnenix.spendmanager.components.cube.spi.query;

import java.util.List;

import javax.sql.DataSource;

/**
 * define signatures of Cube data query service operations
 *
 *
 */
public interface CubeDataQueryService
{
    /**
     * Return Cube dimension list. For Grid tree structure.
     *
     * @param cubeName
     * @param dimensionSetName
     * @param userName
     * @param connection
     * @param sortColumn
     * @param ascending
     * @param filter
     * @param searchText
     * @param pageSize
     * @param startRow
     * @param includeSystemNodes
     * @return
     */
    List<DimensionDataEntry> getDimensionData(String cubeName, String dimensionSetName, String userName, DataSource connection, String sortColumn, boolean ascending, String filter, String searchText, int pageSize, int startRow, boolean includeSystemNodes);

    /**
     * Return Cube Fact list.
     *
     * @param cubeName
     * @param userName
     * @param connection
     * @param sortColumn
     * @param filter
     * @param startRow
     * @param pageSize
     * @return
     */
    List<FactDataEntry> getFactData(String cubeName, String userName, DataSource connection, String sortColumn, String filter, int startRow, int pageSize);

}
