/*
 * Drops the tables a published cube left behind, grouped into fact, dimension, metadata and
 * rule-type tables, through a cube-specific publishing DAO. init must run first, because it stores
 * the cube and creates and initialises the DAO that every clean method uses. Each method turns a
 * DaoFailedException into a PublishingException. It stops at the first failing drop, leaving the
 * later tables of that group in place.
 */
package com.melnenix.spendmanager.components.publishing;

import com.fendano.BusinessLogic.Helper.Publisher.PublisherConstants;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDao;
import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDaoProvider;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

public class CleanPublishCubeInfoImpl implements CleanPublishCubeInfo {

    private Cube cube;

    private CubePublishingDao dao;

    /**
     * 
     * @param cube
     *            the cube
     * @throws PublishingException
     *             in case of an exception, like DaoFailedException
     */
    public void init(Cube cube) throws PublishingException {
        // Calling a clean method before init fails with a NullPointerException on the unset cube
        // or DAO.
        this.cube = cube;
        dao = CubePublishingDaoProvider.getCubePublishingDaoImpl();
        dao.init(cube.getCubeId());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melnenix.spendmanager.components.publishing.CleanPublishCubeInfo#cleanFactTables()
     */
    public void cleanFactTables() throws PublishingException {
        try {
            // The monthly rollup fact table has a fixed name, so this drops one table whatever the
            // cube holds.
            dao.dropTable("fact_spend_transaction_month");
        } catch (DaoFailedException e) {
            throw new PublishingException(
                "Excpetion while doing fact monthly rollup table cleanup", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melnenix.spendmanager.components.publishing.CleanPublishCubeInfo#cleanDimensionTables()
     */
    public void cleanDimensionTables() throws PublishingException {
        try {
            // A time dimension uses the fixed-name static and flattened dimtime tables, so it
            // drops those and skips the per-dimension steps. For any other dimension, the detail
            // table name is first passed to cleanLevelNumAndNoOfChildren. The dimension name is
            // then derived from that table name, and its hier_node_, s_hier_node_ and flattened_
            // tables are dropped.
            for (Dimension dimension : cube.getDimensions()) {
                if (dimension.isTimeDimension()) {
                    dao.dropTable(PublisherConstants.STATIC_HIER_NODE_DIMTIME);
                    dao.dropTable(PublisherConstants.FLATTENED_DIMTIME);
                    continue;
                }
                String name = dimension.getDetailDimensionDbView().getTableName();
                dao.cleanLevelNumAndNoOfChildren(name);
                name = DetailDimensionDbViewHelper.getDimensionNameFromTableName(name);
                dao.dropTable("hier_node_" + name);
                dao.dropTable("s_hier_node_" + name);
                dao.dropTable("flattened_" + name);
            }
        } catch (DaoFailedException e) {
            throw new PublishingException(
                "Excpetion while doing dimension table cleanup", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melnenix.spendmanager.components.publishing.CleanPublishCubeInfo#cleanMetadataTables()
     */
    public void cleanMetadataTables() throws PublishingException {
        try {
            // Drops the four metadata tables in this order, and a failure on one leaves the
            // following ones untouched.
            dao.dropTable("TRANSACTION_COLUMNS");
            dao.dropTable("ctl_data_set");
            dao.dropTable("attributes");
            dao.dropTable("feedback_info");
        } catch (DaoFailedException e) {
            throw new PublishingException(
                "Excpetion while doing meta data table cleanup", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melnenix.spendmanager.components.publishing.CleanPublishCubeInfo#cleanRuleTypesTable()
     */
    public void cleanRuleTypesTable() throws PublishingException {
        try {
            dao.dropTable(" feasible_rule_types ");
        } catch (DaoFailedException e) {
            throw new PublishingException(
                "Excpetion while doing tule type table cleanup", e);
        }
    }
}
