/*
 * Contract for building usage report rows from a parsed request, either the standard or the OLF
 * variant, and for saving rows under a report id; close marks the end of using a DAO.
 */
package com.melnenix.zport.usage.dao;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.usage.UsageReportRowVO;
import com.melnenix.zport.usage.request.UsageReportRequest;

import java.util.List;

public interface UsageReportDAO {

	public List<UsageReportRowVO> getUsageReport(UsageReportRequest request)
			throws ZPortException;

	public List<UsageReportRowVO> getOLFUsageReport(UsageReportRequest request)
			throws ZPortException;
	
	public void saveReportToReportTable(int reportId, List<UsageReportRowVO> rows) 
			throws ZPortException;
	
	public void setSQLComment(String comment);
	
	public void close();
	
}
