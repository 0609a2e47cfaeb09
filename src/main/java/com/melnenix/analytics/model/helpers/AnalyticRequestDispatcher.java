/*
 * Sends analytics report work to a remote service at a given URL and tracks it afterwards. A
 * request is serialized to XML and submitted, and the returned remote id is what report headers
 * carry as the eri id. Those ids are later used to fetch statuses or cancel jobs. Each call
 * creates its own ZPortServiceImpl, so no connection or state is kept between calls. A
 * ZPortException becomes an AnalyticsBusinessException with a message key, and a non-empty remote
 * queue gets a key of its own.
 */
package com.melnenix.analytics.model.helpers;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.service.zport.RemoteTaskState;
import com.melnenix.service.zport.ZPortException;
import com.melnenix.service.zport.impl.ZPortServiceImpl;
import com.dorsavik.expensemap.analytic.ReportStatus;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticRequestDispatcher {
    private static ClassLogger LOGGER = ClassLogger.getInstance(AnalyticRequestDispatcher.class);

    public String submitReportRequest(final String serviceUrl, final AnalyticsRequest analyticsRequest)
            throws AnalyticsBusinessException {
        try {
            // The request type name is the XStreamHelper alias, and the payload is the same
            // request rendered to XML by that helper; user id and priority come from the request,
            // and 1440 is passed through unchanged.
            String eriReportId = new ZPortServiceImpl().submitRequest(XStreamHelper.ANALYTICS_REQUEST, serviceUrl,
                    analyticsRequest.getUserId(), analyticsRequest.getPriority(),
                    1440,
                    XStreamHelper.getAnalyticRequestXML(analyticsRequest));
            return eriReportId;

        }
        catch (ZPortException e) {
            // A full queue is the one failure reported under its own key; every other ZPort error
            // maps to the generic connection key.
            if (e.getErrorCode() == ZPortException.QUEUE_NOT_EMPTY_ERROR) {
                LOGGER.info("submitReportRequest : Queue Not Empty! Please wait and submit analytic report"
                        + " request after some time.");
                throw new AnalyticsBusinessException("errkey.zport.queue.full.error", e);

            }
            else {
                LOGGER
                        .debug("createAnalyticReport(AnalyticsRequest analyticsRequest)",
                                "Internal Error While Creating Analytic Report ");
                throw new AnalyticsBusinessException("errkey.zportconnection.10001", e);
            }
        }
    }

    /**
     * Updates the given headers in place and returns the same array. Ids are collected in array
     * order, remote statuses are matched back by id, and each status string is turned into a
     * ReportStatus by name. Headers that share an eri id collapse to the last one put in the map,
     * so only that header gets the status.
     */
    public AnalyticReportHeaderVO[] queryStatus(final String serviceUrl, final AnalyticReportHeaderVO[] Reports)
            throws AnalyticsBusinessException {
        try {
            List<String> inputList = new ArrayList<String>(Reports.length);
            Map<String, AnalyticReportHeaderVO> reportMap = new HashMap<String, AnalyticReportHeaderVO>();
            for (AnalyticReportHeaderVO header : Reports) {
                inputList.add(header.getEriId());
                reportMap.put(header.getEriId(), header);
            }
            List<RemoteTaskState> result = new ZPortServiceImpl().getStatus(serviceUrl, inputList);
            AnalyticReportHeaderVO header = null;
            for (RemoteTaskState status : result) {
                header = reportMap.get(status.getRemoteNodeRequestId());
                header.setStatus(ReportStatus.valueOf(status.getRemoteTaskStatus()));
            }
            return Reports;

        }
        catch (ZPortException e) {
            LOGGER.info("queryStatus : Internal Error While qurying analytic report status");
            throw new AnalyticsBusinessException("error.com.melnenix.analytics.unknownError", e);
        }
    }

    /**
     * Overload that returns the raw remote task states and leaves every header object untouched.
     */
    public List<RemoteTaskState> queryStatus(final String serviceUrl, final List<String> requestIds)
            throws AnalyticsBusinessException {
        try {
            return new ZPortServiceImpl().getStatus(serviceUrl, requestIds);
        }
        catch (ZPortException e) {
            LOGGER.info("queryStatus : Internal Error While qurying analytic report status");
            throw new AnalyticsBusinessException("error.com.melnenix.analytics.unknownError", e);
        }
    }

    public void cancelLongRunningJob(final String serviceUrl, final AnalyticReportHeaderVO[] Reports)
            throws AnalyticsBusinessException {
        try {
            List<String> requestIds = new ArrayList<String>(Reports.length);
            for (AnalyticReportHeaderVO header : Reports) {
                requestIds.add(header.getEriId());
            }
            new ZPortServiceImpl().cancelRequests(serviceUrl, requestIds);
            // Reading status right after cancelling writes the post-cancel state into the same
            // headers; since this method returns nothing, that is the only way the caller sees the
            // result.
            queryStatus(serviceUrl, Reports);

        }
        catch (ZPortException e) {
            LOGGER.info("cancelLongRunningJob : Internal Error While cancelling Analytic Report ");
            throw new AnalyticsBusinessException("error.com.melnenix.analytics.unknownError", e);
        }

    }

}
