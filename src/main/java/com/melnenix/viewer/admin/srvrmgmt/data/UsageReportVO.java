/*
 * Carries one usage report's header: ids, name, company and dataset, date range, status, and the
 * boolean options that choose which kinds of usage the report covers. UsageReportDAOImpl fills it
 * from the header queries. The DAO reads it to insert a new report, to find eriId for deleting
 * details, and to write back refreshed statuses. setReportName is the only setter that changes its
 * input, and isIncomplete interprets status.
 */
package com.melnenix.viewer.admin.srvrmgmt.data;

import com.dorsavik.expensemap.view.TableViewUtil;

import java.util.Date;
import java.util.List;

/**
 * This class designates the value object for the list of all usage reports.
 * 
 *
 */
public class UsageReportVO
{
    /**
     * Key of the header, meta and map rows; updateUsageReportStatus passes it as the reportId
     * parameter.
     */
    private String reportId;
    /**
     * isIncomplete treats SUBMITTED, RUNNING and UNKNOWN as incomplete, and createUsageReport
     * stores SUBMITTED for every new report; isIncomplete returns false for a null status.
     */
    private String status;
    /**
     * The report's second id: the DAO deletes detail rows by it and sends it to the usage engine
     * to cancel jobs. createUsageReport converts it to an Integer for the meta row, so it must be
     * numeric there.
     */
    private String eriId;
    private String userId;
    private String reportName;
    /**
     * createUsageReport sends companyName and datasetName under its companyId and datasetId
     * parameters; it does not read the separate companyId and datasetId fields.
     */
    private String companyName;
    private String datasetId;
    private Date creationDate;
    private Date startDate;
    private Date endDate;
    /**
     * The users and reportColumns lists are stored as passed in; none of the DAO methods shown
     * read them.
     */
    private List<String> users;
    private List<String> reportColumns;

    private String companyId;
    private String datasetName;

    /**
     * createUsageReport writes each of these options as 1 when true and 0 when false; all of them
     * default to false.
     */
    private boolean olfUsageReportRequest;
    private boolean login;
    private boolean click;
    private boolean bookmark;
    private boolean tabulation;
    private boolean dashboard;
    private boolean analytic;
    private boolean feedback;
    private boolean datasetAccess;

    /**
     * @return the olfUsageReportRequest
     */
    public boolean isOlfUsageReportRequest()
    {
        return olfUsageReportRequest;
    }

    /**
     * @param olfUsageReportRequest the olfUsageReportRequest to set
     */
    public void setOlfUsageReportRequest( boolean olfUsageReportRequest )
    {
        this.olfUsageReportRequest = olfUsageReportRequest;
    }

    /**
     * @return the companyName
     */
    public String getCompanyName()
    {
        return companyName;
    }

    /**
     * @param companyName the companyName to set
     */
    public void setCompanyName( String companyName )
    {
        this.companyName = companyName;
    }

    /**
     * @return the datasetId
     */
    public String getDatasetId()
    {
        return datasetId;
    }

    /**
     * @param datasetId the datasetId to set
     */
    public void setDatasetId( String datasetId )
    {
        this.datasetId = datasetId;
    }

    /**
     * @return the endDate
     */
    public Date getEndDate()
    {
        return endDate;
    }

    /**
     * @param endDate the endDate to set
     */
    public void setEndDate( Date endDate )
    {
        this.endDate = endDate;
    }

    /**
     * @return the reportName
     */
    public String getReportName()
    {
        return reportName;
    }

    /**
     * @param reportName the reportName to set
     */
    public void setReportName( String reportName )
    {
        // A non-null name is stored decoded through TableViewUtil, so getReportName returns the
        // decoded form; null is kept as null.
        if(reportName!=null){
        	this.reportName = TableViewUtil.decode(reportName);
    	}else{
    	this.reportName = reportName;
        }
    }

    /**
     * @return the startDate
     */
    public Date getStartDate()
    {
        return startDate;
    }

    /**
     * @param startDate the startDate to set
     */
    public void setStartDate( Date startDate )
    {
        this.startDate = startDate;
    }

    /**
     * @return the users
     */
    public List<String> getUsers()
    {
        return users;
    }

    /**
     * @param users the users to set
     */
    public void setUsers( List<String> users )
    {
        this.users = users;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId( String userId )
    {
        this.userId = userId;
    }

    public Date getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate( Date creationDate )
    {
        this.creationDate = creationDate;
    }

    public List<String> getReportColumns()
    {
        return reportColumns;
    }

    public void setReportColumns( List<String> columns )
    {
        this.reportColumns = columns;
    }

    public String getReportId()
    {
        return reportId;
    }

    public void setReportId( String reportid )
    {
        this.reportId = reportid;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }

    /**
     * @return the eriId
     */
    public String getEriId()
    {
        return eriId;
    }

    /**
     * @param eriId the eriId to set
     */
    public void setEriId( String eriId )
    {
        this.eriId = eriId;
    }
    
    /**
     * Check if the report was NEVER completely executed.
     * @return true if the status is submitted, running or unknown
     */
    public boolean isIncomplete() {
    	
    	//return true if the report is 
    	//submitted
    	//running
    	//unknown
		return  ( "SUBMITTED".equals( status ) || "RUNNING".equals( status ) || "UNKNOWN".equals( status ) );
	}

    public void setCompanyId( String id )
    {
        companyId = id;

    }

    public void setDatasetName( String datasetNm )
    {
        datasetName = datasetNm;
    }

    public String getCompanyId()
    {
        return companyId;
    }

    public String getDatasetName()
    {
        return datasetName;
    }

    public boolean isLogin()
    {
        return login;
    }

    public void setLogin( boolean login )
    {
        this.login = login;
    }

    public boolean isClick()
    {
        return click;
    }

    public void setClick( boolean click )
    {
        this.click = click;
    }

    public boolean isBookmark()
    {
        return bookmark;
    }

    public void setBookmark( boolean bookmark )
    {
        this.bookmark = bookmark;
    }

    public boolean isTabulation()
    {
        return tabulation;
    }

    public void setTabulation( boolean tabulation )
    {
        this.tabulation = tabulation;
    }

    public boolean isDashboard()
    {
        return dashboard;
    }

    public void setDashboard( boolean dashboard )
    {
        this.dashboard = dashboard;
    }

    public boolean isAnalytic()
    {
        return analytic;
    }

    public void setAnalytic( boolean analytic )
    {
        this.analytic = analytic;
    }

    public boolean isFeedback()
    {
        return feedback;
    }

    public void setFeedback( boolean feedback )
    {
        this.feedback = feedback;
    }

    public boolean isDatasetAccess()
    {
        return datasetAccess;
    }

    public void setDatasetAccess( boolean datasetAccess )
    {
        this.datasetAccess = datasetAccess;
    }
}
