package com.melnenix.viewer.init;

import com.melnenix.cubem.service.DatasetService;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.init.CubeInitializer;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.List;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * What StartupServlet runs in its transaction at start-up: loads the cube of every loaded dataset
 * (their data sources come first, from InitDatasourceServlet), the reverse of the unloading that
 * the context listener does on shutdown. A cube that fails to load is logged and the others still
 * load.
 */
class CubesLoadCallback extends TransactionCallbackWithoutResult {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(CubesLoadCallback.class);

    /** The servlet this runs for. */
    private final StartupServlet servlet;

    CubesLoadCallback(StartupServlet servlet) {
        this.servlet = servlet;
    }

    @Override
    protected void doInTransactionWithoutResult(TransactionStatus status) {
        // The service is looked up each time the callback runs, not when it is built.
        DatasetService datasetService = ApplicationContextLocator.getBean("datasetService", DatasetService.class);
        List<DataSet> datasets = datasetService.getLoadedDatasets();
        // An empty list loads nothing. Each dataset needs its cube meta, because the log line
        // reads its id outside the try.
        for (DataSet ds : datasets) {
            LOGGER.info(servlet.getClass().getSimpleName() + ": loading the cube of dataset " + ds.getName() + " (cube "
                    + ds.getCubeMeta().getId() + ")");
            // Only CubeException is caught here. Any other runtime exception ends the loop, skips
            // the remaining datasets and makes the transaction template roll back.
            try {
                CubeInitializer.getInstance().loadCube(ds);
            } catch (CubeException e) {
                LOGGER.error("doInTransaction", "failed to load the cube of dataset " + ds.getName(), e);
            }
        }
    }
}
