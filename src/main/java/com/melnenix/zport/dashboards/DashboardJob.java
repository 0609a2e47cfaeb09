package com.melnenix.zport.dashboards;

import com.melnenix.zport.common.CancelableTask;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.dashboards.helper.PDFGenerator;
import com.melnenix.zport.dashboards.request.DashboardExportRequest;

import org.apache.log4j.Logger;

/**
 * Utility class to handle long running job of dashboard
 */
public class DashboardJob implements CancelableTask {
    private static final Logger log = Logger.getLogger(DashboardJob.class);
    private DashboardExportRequest request = null;
    private boolean forceTerminate = false;
    private PDFGenerator pdfGenerator;

    /**
     * Constructs a <code>DashboardJob</code> object
     *
     * @param request {@link DashboardExportRequest}
     * @throws ZPortException
     */
    public DashboardJob(DashboardExportRequest request) throws ZPortException {
        this.request = request;
    }

    /**
     * Returns force terminate flag
     *
     * @return force terminate flag
     */
    public boolean isForceTerminate() {
        return forceTerminate;
    }

    /**
     * Sets force terminate flag
     *
     * @param forceTerminate flag
     */
    public void setForceTerminate(boolean forceTerminate) {
        this.forceTerminate = forceTerminate;
    }

    /**
     * {@inheritDoc}
     *
     * @throws ZPortException if an error occurs while processing.
     * @see CancelableTask#execute()
     */
    public void execute() throws ZPortException {
        // The generator is only created here, so cancel() before execute() has no generator to
        // call.
        pdfGenerator = new PDFGenerator(request);
        pdfGenerator.generatePDf();
    }

    /**
     * {@inheritDoc}
     *
     * @see CancelableTask#cancel()
     */
    @SuppressWarnings("PMD.AccessorClassGeneration")
    public void cancel() {
        // The flag is set before the generator is told to stop, so anything checking it sees the
        // cancel first.
        forceTerminate = true;
        log.info("Trying to kill pdf process: " + request.getRequestId());
        // If execute() has not yet run, pdfGenerator is still null and only the flag is set.
        if (pdfGenerator != null) {
            pdfGenerator.cancelPDFJob();
        }
    }

    /**
     * Only logs; the minutes argument is not used.
     */
    public void notifyCanceledJob(final int runningSinceMinutes) {
        log.info("Cancelling job with id " + request.getRequestId());
    }

    /**
     * Only logs; the running and remaining minutes are not used.
     */
    public void notifyLongRunningJob(final int runningSinceMinutes, final int minutesLeft) {
        log.info("Long running job with id " + request.getRequestId());
    }
}
