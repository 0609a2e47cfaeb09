/*
 * Sends PDF export requests to a remote report engine and reads back their task states, creating a
 * new ZPortServiceImpl for each call. submitReportRequest returns the status string the service
 * gives for one submission. queryStatus asks for the states of many stored reports in one call and
 * writes each state onto the matching report. ZPortException failures are rethrown as
 * DashboardBusinessException, with a separate error key when the queue is full.
 */
package com.melnenix.viewer.dashboards.model.helper;

import com.melnenix.service.zport.RemoteTaskState;
import com.melnenix.service.zport.ZPortException;
import com.melnenix.service.zport.impl.ZPortServiceImpl;
import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.dashboards.common.valueobjects.DashboardExportRequest;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfMaster;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DashboardRequestDispatcher {
    
    private static ClassLogger LOGGER = ClassLogger.getInstance(DashboardRequestDispatcher.class);
    
    public String submitReportRequest(DashboardExportRequest request, String requestString) throws DashboardBusinessException {
        String status = null;
        try{
        	ZPortServiceImpl service = new ZPortServiceImpl();
			// The request type is fixed as ExportPDFRequest, and the caller's request string is
			// passed through unchanged.
			status = service.submitRequest("ExportPDFRequest", request.getPdfReportEngineUrl(),request.getUserId() ,request.getPriority(),24*60,requestString);
        } catch(ZPortException e){
        	// Only the queue-not-empty code gets the queue-full key; every other error code gets
        	// the generic connection key.
        	if(e.getErrorCode() == ZPortException.QUEUE_NOT_EMPTY_ERROR){
        		LOGGER.info("DashboardRequestDispatcher : submitReportRequest : Queue Not Empty! Please wait and submit analytic report request after some time.");
        		throw new DashboardBusinessException("errkey.zport.queue.full.error", e);
        	}else{
        		LOGGER.debug("DashboardRequestDispatcher", "Internal Error While Creating PDF");
        		throw new DashboardBusinessException("errkey.zportconnection.10001", e);
        	}
        }
       return status;
    }
    
	public void queryStatus(List<DashboardPdfMaster> reports, String pdfReportEngineUrl) throws DashboardBusinessException {
		try {
			List<String> inputList = new ArrayList<String>();
			// Reports with a blank eriId are left out of the query, so they keep whatever status
			// they already had.
			for (DashboardPdfMaster report : reports) {
				if (StringUtils.isNotBlank(report.getEriId())) {
					inputList.add(report.getEriId());
				}
			}
			ZPortServiceImpl service = new ZPortServiceImpl();
			List<RemoteTaskState> result = service.getStatus(pdfReportEngineUrl, inputList);
			// Each returned state is matched against every report, ignoring case. If two reports
			// share an eriId, both get the same status, and a report with no matching state is
			// left unchanged.
			for (RemoteTaskState status : result) {
				for (DashboardPdfMaster report : reports) {
					if (status.getRemoteNodeRequestId().equalsIgnoreCase(report.getEriId())) {
						report.setStatus(status.getRemoteTaskStatus().toString());
					}
				}
			}
		} catch (ZPortException e) {
			LOGGER.info("queryStatus : Internal Error While checking status of PDF reports ");
			throw new DashboardBusinessException("error.com.melnenix.analytics.unknownError", e);
		}
		
	}
}
