package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.List;
import java.util.Map;

/**
 * contract of the methods of the rollup information dao impl which contains all the methods which deals with the rollup_information table.
 *
 */
public interface RollupInformationDao {
    public void init(String cubeId,String dimensionName);
    public List getRollupInformation()  throws DaoFailedException;
    /**
     * Dirty and in-progress are independent flags, so an entry can be created with both set, with
     * either one, or with neither.
     */
    public void createRollupEntry(boolean isRollupDirty,boolean isRollupInProgress)  throws DaoFailedException ;
    public void updateRollupInProgress(boolean isRollupInProgress)  throws DaoFailedException;
    /**
     * The maximum child spend and both flags are passed in one call, so all three are stored
     * together.
     */
    public void updateRollupInformation(Double maximumSpendForChild,boolean isRollupDirty, boolean isRollupInProgress)  throws DaoFailedException;
    public void executeRollupProcess() throws DaoFailedException;
    public void updateRollupDirty(boolean isRollupDirty)  throws DaoFailedException;
    public Map getMetaDataAttributes()  throws DaoFailedException;
}
