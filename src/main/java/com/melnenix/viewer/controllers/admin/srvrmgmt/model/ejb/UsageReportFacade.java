/*
 * Declares the usage report service: listing reports, checking a report name for uniqueness,
 * fetching one report's detail, creating, deleting and cancelling long jobs, where every method
 * except the uniqueness check may fail with UsageReportBusinessException.
 */
package com.melnenix.viewer.controllers.admin.srvrmgmt.model.ejb;

import com.melnenix.viewer.admin.srvrmgmt.data.UsageReportDetailVO;
import com.melnenix.viewer.admin.srvrmgmt.data.UsageReportVO;
import com.melnenix.viewer.controllers.admin.srvrmgmt.common.exceptions.UsageReportBusinessException;

import java.util.List;

public interface UsageReportFacade
{
    
	public List<UsageReportVO> getAllUsageReports() throws UsageReportBusinessException;
	public boolean isUsageReportUnique(String reportName);
	public UsageReportDetailVO getUsageReportDetail(String reportId) throws UsageReportBusinessException;
	public boolean createUsageReport(UsageReportVO usageReportVO) throws UsageReportBusinessException;
	public void deleteUsageReport(String[] reportId) throws UsageReportBusinessException;
	public void cancelLongJobs(String[] selectedReports) throws UsageReportBusinessException;
	
}
