/*
 * Returns paged, sorted and filtered dimension members and transactions of a cube, read through
 * the given DataSource, for a grid tree view.
 */
package com.melnenix.spendmanager.components.cubemanagement.spi;

import java.util.Collection;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;

/**
 * provides communication over the Cube hierarchy using the Grid tree renderer
 *
 *
 */
public interface CubeManagementGridService
{

    public Collection getDimensionList(  String cubname, String dimname,  String userName, DataSource connection, String sortColumn, boolean ascending, String filter, String searchText, int pageSize, int startrow, boolean includesystemnodes ) throws DataAccessException;

    /**
     * Here pageSize comes before startRow, the reverse of CubeDataQueryService.getFactData.
     */
    public Collection getTransactionList(  String cubname, String userName, DataSource connection, String sortColumn, String filter, int pageSize, int startRow ) throws DataAccessException;

}
