package com.melnenix.viewer.init;

import com.melnenix.analytics.model.helpers.AnalyticsDataSourceInitialzer;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.service.cube.init.DataSourceInitialzer;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.List;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * What InitDatasourceServlet runs in its transaction at start-up: creates the data sources of
 * every loaded dataset again (the cube's own, one per OLAP agent and the analytics one), as
 * publishing a cube does, so the cubes can be read after a restart.
 */
class DataSourcesLoadCallback extends TransactionCallbackWithoutResult {

    /** The servlet this runs for. */
    private final InitDatasourceServlet servlet;

    DataSourcesLoadCallback(InitDatasourceServlet servlet) {
        this.servlet = servlet;
    }

    @Override
    protected void doInTransactionWithoutResult(TransactionStatus status) {
        // Logs through InitDatasourceServlet's logger, so these lines appear under that servlet's
        // class.
        ClassLogger logger = InitDatasourceServlet.getLogger();
        DatasetService datasetService = ApplicationContextLocator.getBean("datasetService", DatasetService.class);
        List<DataSet> datasets = datasetService.getLoadedDatasets();
        for (DataSet ds : datasets) {
            // A dataset without cube meta throws here, before any of its data sources are created.
            // That runtime exception ends the loop, and the template rolls the transaction back.
            logger.info(servlet.getClass().getSimpleName() + ": creating the data sources of dataset " + ds.getName() + " (cube "
                    + ds.getCubeMeta().getId() + ")");
            // Both initialisers log their own failures, so one dataset's failure leaves the others loading.
            DataSourceInitialzer.loadDataSources(ds);
            // For each dataset, this runs after the dataset's own data sources are created.
            AnalyticsDataSourceInitialzer.loadDataSource(ds);
        }
    }
}
