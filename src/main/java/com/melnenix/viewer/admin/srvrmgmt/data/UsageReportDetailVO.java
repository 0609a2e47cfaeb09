package com.melnenix.viewer.admin.srvrmgmt.data;

import java.util.List;

/**
 * This class specifies the usage report details for the VO.
 * 
 */
public class UsageReportDetailVO
{
    /**
     * Header of the report; UsageReportDAOImpl fills it together with the detail rows.
     */
    private UsageReportVO usageReportVO;

    private List<UsageReportRowVO> usageReportRows;

    public UsageReportDetailVO() {
    	super();
    }

    /**
     * Stores both references as given, without copying the list.
     */
    public UsageReportDetailVO(UsageReportVO reportVO, List<UsageReportRowVO> rows) {
        usageReportVO = reportVO;
        usageReportRows = rows;
    }

    /**
     * @return the usageReportRows
     */
    public List<UsageReportRowVO> getUsageReportRows()
    {
        return usageReportRows;
    }

    /**
     * @param usageReportRows the usageReportRows to set
     */
    public void setUsageReportRows( List<UsageReportRowVO> usageReportRows )
    {
        this.usageReportRows = usageReportRows;
    }

    /**
     * @return the usageReportVO
     */
    public UsageReportVO getUsageReportVO()
    {
        return usageReportVO;
    }

    /**
     * @param usageReportVO the usageReportVO to set
     */
    public void setUsageReportVO( UsageReportVO usageReportVO )
    {
        this.usageReportVO = usageReportVO;
    }

}
