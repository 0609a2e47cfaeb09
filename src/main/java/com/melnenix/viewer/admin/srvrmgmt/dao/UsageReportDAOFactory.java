package com.melnenix.viewer.admin.srvrmgmt.dao;

import com.melnenix.util.ApplicationContextLocator;

public class UsageReportDAOFactory
{

    /**
     * Returns the default DAO for UsageReports
     * 
     * @return the default DAO for UsageReports
     */
    public static UsageReportDAO getUsageReportDAO()
    {
        // Looks the DAO up under the bean name "usageReportsDao" instead of constructing it, so
        // the implementation is chosen by the application context.
        return ApplicationContextLocator.getBean( "usageReportsDao", UsageReportDAO.class );
    }
}
