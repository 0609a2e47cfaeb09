/*
 * Implements the usage report facade as a Spring bean that gets a data access object from the
 * factory on each call. Listing refreshes unfinished reports from the remote usage engine through
 * the request dispatcher and writes their new status back. Creation submits to the engine first
 * and stores the report with the returned request id. The other methods pass straight through to
 * the data access object.
 */
package com.melnenix.viewer.controllers.admin.srvrmgmt.model.ejb;

import com.melnenix.viewer.admin.srvrmgmt.dao.UsageReportDAO;
import com.melnenix.viewer.admin.srvrmgmt.dao.UsageReportDAOFactory;
import com.melnenix.viewer.admin.srvrmgmt.data.UsageReportDetailVO;
import com.melnenix.viewer.admin.srvrmgmt.data.UsageReportVO;
import com.melnenix.viewer.controllers.admin.srvrmgmt.common.exceptions.UsageReportBusinessException;
import com.melnenix.viewer.controllers.admin.srvrmgmt.util.UsageReportRequestDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * SUPPORTS lets the read methods join a caller's transaction without starting one; the two write
 * methods override it with REQUIRED and name the business exception for rollback, because Spring
 * does not roll back on checked exceptions by default.
 */
@Repository
@Transactional(propagation = Propagation.SUPPORTS)
public class UsageReportFacadeSB implements UsageReportFacade
{
	
	public List<UsageReportVO> getAllUsageReports() throws UsageReportBusinessException 
	{
		UsageReportDAO dao = UsageReportDAOFactory.getUsageReportDAO();
		List<UsageReportVO> allReports = dao.getAllUsageReports();
		List<UsageReportVO> incompleteReports = new ArrayList<UsageReportVO>();
		for(UsageReportVO report : allReports)
		{
			if(report.isIncomplete())
			{
				incompleteReports.add(report);
			}
		}
		if (!incompleteReports.isEmpty())
		{
		    // queryStatus sets the new status on the same objects held in allReports, so the
		    // returned list shows the refreshed state and the update below writes that state back.
		    new UsageReportRequestDispatcher().queryStatus( incompleteReports );
            
		    dao.updateUsageReportStatus(incompleteReports);
		}
		return allReports;
	}

	public boolean isUsageReportUnique(String reportName) 
	{
		UsageReportDAO dao = UsageReportDAOFactory.getUsageReportDAO();
		return dao.isUsageReportUnique(reportName);
		
	}
	
	public UsageReportDetailVO getUsageReportDetail(String reportId) throws UsageReportBusinessException 
	{
		UsageReportDAO dao = UsageReportDAOFactory.getUsageReportDAO();
		return dao.getUsageReportDetail(reportId);
	}
	
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = UsageReportBusinessException.class)
	public boolean createUsageReport(UsageReportVO usageReportVO) throws UsageReportBusinessException 
	{
		UsageReportDAO dao = UsageReportDAOFactory.getUsageReportDAO();
		
		UsageReportRequestDispatcher requestDispatcher = new UsageReportRequestDispatcher();
        
        // The engine is called before the insert, so a refused submission, such as a full queue,
        // leaves no database row for the report.
        String eriId = requestDispatcher.submitReportRequest(usageReportVO);
        usageReportVO.setEriId( eriId );
        
        dao = UsageReportDAOFactory.getUsageReportDAO();
		
		dao.createUsageReport(usageReportVO);
		
		return true;
	}
	
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = UsageReportBusinessException.class)
	public void deleteUsageReport(String[] reportId) throws UsageReportBusinessException 
	{
		UsageReportDAO dao = UsageReportDAOFactory.getUsageReportDAO();
		dao.deleteUsageReport(reportId);
	}

    public void cancelLongJobs(String[] selectedReports) throws UsageReportBusinessException
    {
        UsageReportDAO dao = UsageReportDAOFactory.getUsageReportDAO();
        dao.cancelLongJobs(selectedReports);
        
    }
}
