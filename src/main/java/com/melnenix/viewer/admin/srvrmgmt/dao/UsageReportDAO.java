package com.melnenix.viewer.admin.srvrmgmt.dao;

import com.melnenix.viewer.admin.srvrmgmt.data.UsageReportDetailVO;
import com.melnenix.viewer.admin.srvrmgmt.data.UsageReportVO;
import com.melnenix.viewer.controllers.admin.srvrmgmt.common.exceptions.UsageReportBusinessException;

import java.util.List;

/**
 * Data access for usage reports: the report header rows, their meta rows and the per-user detail
 * rows, plus the status and cancellation flow shared with the usage engine.
 */
public interface UsageReportDAO
{

    /**
     *  Fetch all persisted usage reports.
     * @return all usage reports
     * @throws UsageReportBusinessException
     */
    public List<UsageReportVO> getAllUsageReports() throws UsageReportBusinessException;

    /**
    * Checks whether the created usage report name is Unique. 
    *  
    * @param reportName
    * @return true if no usage report with this name exists
    */
    public boolean isUsageReportUnique(String reportName);

    /**
     * To delete the given usage reports.
     * 
     * @param satisfiedReports
     * @throws UsageReportBusinessException
     */
    public void deleteUsageReport(String[] satisfiedReports) throws UsageReportBusinessException;

    /**
    * Fetches the header and the detail rows of a usage report.
    * 
    * @param reportID
    * @return the usage report details
    * @throws UsageReportBusinessException
    */
    public UsageReportDetailVO getUsageReportDetail(String reportID) throws UsageReportBusinessException;

    /**
     * Persist usage report and meta data.
     * 
     * @param usageReportVO
     * @return true if the report was persisted
     */
    public boolean createUsageReport(UsageReportVO usageReportVO) throws UsageReportBusinessException;

    /**
     * This method updates the status for the list of objects passed to it. If
     * any of the job was prematurely cancelled by the user then, it finds it's
     * job id in the usage engine and cancels it there too.
     * 
     * @param reportIDs
     * @throws UsageReportBusinessException
     */
    public void cancelLongJobs(String[] reportIDs) throws UsageReportBusinessException;

    /**
     * Writes the status held by each VO in the list back to its report, one update per element; an
     * empty list writes nothing.
     */
    public void updateUsageReportStatus(List<UsageReportVO> reportList) throws UsageReportBusinessException;
   

} // UsageReportDAO
