/*
 * Implements the usage report DAO on Spring's iBatis template, turning each operation into named
 * SQL map statements that take HashMap parameters. A report's header, meta and map rows are keyed
 * by the report id, while its detail rows are keyed by a second id, eriId, that the header
 * carries. Creation writes the header and then the meta row. Deletion reads the header first to
 * learn eriId. Cancellation asks the usage engine to stop jobs by eriId, then re-reads the headers
 * and stores refreshed statuses. Detail retrieval formats each row with ACL user lookups before
 * pairing the rows with their header.
 */
package com.melnenix.viewer.admin.srvrmgmt.dao;

import com.melnenix.viewer.admin.srvrmgmt.data.UsageReportDetailVO;
import com.melnenix.viewer.admin.srvrmgmt.data.UsageReportRowVO;
import com.melnenix.viewer.admin.srvrmgmt.data.UsageReportVO;
import com.melnenix.viewer.admin.sysmgmt.util.UsageIdGenerator;
import com.melnenix.viewer.controllers.admin.srvrmgmt.common.exceptions.UsageReportBusinessException;
import com.melnenix.viewer.controllers.admin.srvrmgmt.util.UsageReportRequestDispatcher;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.util.EncodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * getSqlMapClientTemplate() and getDataSource() come from the SqlMapClientDaoSupport base, so an
 * instance needs its SqlMapClient configured before any of these methods runs.
 */
public class UsageReportDAOImpl extends SqlMapClientDaoSupport implements UsageReportDAO
{
    private static final ClassLogger LOGGER = ClassLogger.getInstance( UsageReportDAOImpl.class );

    /* (non-Javadoc)
    * @see com.melnenix.viewer.admin.srvrmgmt.dao.UsageReportDAO#getAllUsageReports()
    */
    public List<UsageReportVO> getAllUsageReports()
    {
        // The statement's rows are returned as they come; the UsageReportVO element type rests on
        // an unchecked conversion of the raw list.
        return getSqlMapClientTemplate().queryForList( "getAllUsageReports" );
    }

    /* (non-Javadoc)
     * @see com.melnenix.viewer.admin.srvrmgmt.dao.UsageReportDAO#isUsageReportUnique(java.lang.String)
     */
    public boolean isUsageReportUnique( String reportName )
    {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put( "reportName", reportName );

        // The count statement yields an Integer that is unboxed here; a count of 0 means the name
        // is free, and any higher count (e.g. 1 for an existing report of that name) means it is
        // taken.
        int usageReportsCount = (Integer) getSqlMapClientTemplate().queryForObject( "getUsageReportsCountByName",
                                                                                    parameterMap );

        //if the usageReportsCount is zero it means this usage report name is unique.
        return usageReportsCount == 0;
    }

    /* (non-Javadoc)
     * @see com.melnenix.viewer.admin.srvrmgmt.dao.UsageReportDAO#deleteUsageReport(java.lang.String[])
     */
    public void deleteUsageReport( String[] deleteReportID ) throws UsageReportBusinessException
    {
        Map<String, Object> parameterMap = null;
        UsageReportVO reportVO = null;
        // Each id is handled on its own; an empty array deletes nothing.
        for ( String reportId : deleteReportID )
        {
            // The header is read before any delete so that its eriId is at hand for the details
            // delete below.
            reportVO = getUsageReportHeaderDetails( reportId );
            parameterMap = new HashMap<String, Object>();
            parameterMap.put( "reportId", reportId );
            getSqlMapClientTemplate().delete( "deleteUsageReportMeta", parameterMap );
            getSqlMapClientTemplate().delete( "deleteZportMap", parameterMap );
            // A fresh map under the same "reportId" key now carries eriId, so detail rows match on
            // eriId; e.g. report 42 with eriId 7 loses its meta and map rows for 42 and its detail
            // rows for 7.
            parameterMap = new HashMap<String, Object>();
            parameterMap.put( "reportId", reportVO.getEriId() );
            getSqlMapClientTemplate().delete( "deleteUsageDetails", parameterMap );
        }
    }

    /* (non-Javadoc)
     * @see com.melnenix.viewer.admin.srvrmgmt.dao.UsageReportDAO#getUsageReportDetail(java.lang.String)
     */
    public UsageReportDetailVO getUsageReportDetail( String reportID ) throws UsageReportBusinessException
    {
        // Rows are fetched and formatted first; the header is read only once a row list exists.
        UsageReportDetailVO usageReportDetailVo = new UsageReportDetailVO();

        // Get the report details from sql map
        List<UsageReportRowVO> detailReportList = getUsageReportRowDetails( reportID );
        // getUsageReportRowDetails returns null only for a null reportID (a failed query throws
        // instead), so this branch turns a null id into a business exception.
        if ( detailReportList != null )
        {
            // Set both details in UsageReportDetailsVO and return to controller
            usageReportDetailVo.setUsageReportRows( detailReportList );
            usageReportDetailVo.setUsageReportVO( getUsageReportHeaderDetails( reportID ) );
        }
        else
        {
            if ( LOGGER.isDebugEnabled() )
            {
                LOGGER.debug( "getUsageReportDetail", " detailReportList is NULL" );
            }
            throw new UsageReportBusinessException( "detailReportList is NULL", null );
        }

        return usageReportDetailVo;
    }

    /**
     * Fetch the detail rows of a report and format each of them.
     * 
     * @param reportID
     * @return the formatted rows, or null if reportID is null
     * @throws UsageReportBusinessException
     */
    private List<UsageReportRowVO> getUsageReportRowDetails( String reportID ) throws UsageReportBusinessException
    {

        List<UsageReportRowVO> detailReportList = null;

        try
        {
            // A null id skips the query and leaves the list null, which getUsageReportDetail
            // treats as an error.
            if ( reportID != null )
            {
                Map<String, Object> parameterMap = new HashMap<String, Object>();
                parameterMap.put( "reportId", reportID );

                detailReportList = getSqlMapClientTemplate().queryForList( "getUsageRowDetails", parameterMap );

                // Each row is changed in place, so the returned list carries decoded names,
                // display names and feedback totals.
                for ( UsageReportRowVO detailRowVO : detailReportList )
                {
                    formatDetailRow( detailRowVO );
                }
            }
        }
        catch ( Exception e )
        {
            // Any failure here, including one from the user lookups during formatting, is logged
            // and rethrown wrapped, so callers only see UsageReportBusinessException.
            LOGGER.error( "Exception while fetching usage details..", "getUsageReportRowDetails", e );
            throw new UsageReportBusinessException( "getUsageReportRowDetails", e );
        }

        return detailReportList;
    }

    /**
     * Decodes the user name, sets the display name and sums up the feedback counts of a row.
     * 
     * @param detailRowVO
     */
    private void formatDetailRow( UsageReportRowVO detailRowVO )
    {
        // The stored name is kept in a local because the row's own name is overwritten with the
        // decoded form next, while the user lookups use the stored value.
        String userName = detailRowVO.getUserName();

        detailRowVO.setUserName( TableViewUtil.decode( userName ) );

        // The encoded form of the stored name is tried first, and the name as stored is the
        // fallback.
        ACUser user = ModelUtil.getACManagerSession().getUserByName( EncodeUtil.encodeInput( userName ) );

        if ( user == null )
        {
            // No user with the encoded name, try the raw name.
            user = ModelUtil.getACManagerSession().getUserByName( userName );
        }

        if ( user != null )
        {
            // The display name is decoded the same way as the user name; when no user matches, the
            // row gets an empty string rather than null.
            detailRowVO.setDisplayName( TableViewUtil.decode( user.getDisplayName() ) );
        }
        else
        {
            // OK.. So there is no such user..
            detailRowVO.setDisplayName( "" );
        }

        // The total is the sum of the four feedback kinds; e.g. 2 add, 1 map, 0 rename and 3 move
        // give 6. feedbacksSubmitted is not part of this sum.
        int totalFeedBackCount = detailRowVO.getAddFeedBackCount() + detailRowVO.getMapFeedBackCount()
                                        + detailRowVO.getRenameFeedBackCount() + detailRowVO.getMoveFeedBackCount();

        detailRowVO.setTotalFeedBackCount( totalFeedBackCount );
    }

    /**
     * Fetch the report header record from the database.
     * 
     * @param reportID
     * @return the usage report head VO.
     * @throws UsageReportBusinessException 
     */
    private UsageReportVO getUsageReportHeaderDetails( String reportID ) throws UsageReportBusinessException
    {
        //get the Usage Report Details for a report and write it in the UsageReportVO
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put( "reportId", reportID );

        // Returns the single object the statement yields; callers use it for eriId when deleting
        // and for status when cancelling.
        UsageReportVO usageReportVO = (UsageReportVO) getSqlMapClientTemplate().queryForObject( "getUsageReportHeaderDetails",
                                                                                                parameterMap );
        return usageReportVO;
    }

    /* (non-Javadoc)
     * @see com.melnenix.viewer.admin.srvrmgmt.dao.UsageReportDAO#createUsageReport(com.melnenix.viewer.admin.srvrmgmt.data.UsageReportVO)
     */
    public boolean createUsageReport( UsageReportVO usageReportVO ) throws UsageReportBusinessException
    {
        // Stays false when the VO is null, so a null request returns false without touching the
        // database.
        boolean done = false;
        try
        {
            if ( usageReportVO != null )
            {

                // The new report id comes from a generator bound to this DAO's data source, not
                // from the insert.
                UsageIdGenerator usageIdGenerator = UsageIdGenerator.getInstance( getDataSource() );

                int reportId = usageIdGenerator.getNextId();
                Map<String, Object> parameterMap = new HashMap<String, Object>();

                parameterMap.put( "reportId", new Integer( reportId ) );
                // The companyId and datasetId parameters are filled from the VO's companyName and
                // datasetName values.
                parameterMap.put( "companyId", usageReportVO.getCompanyName() );
                parameterMap.put( "datasetId", usageReportVO.getDatasetName() );
                parameterMap.put( "reportName", usageReportVO.getReportName() );
                parameterMap.put( "creationDate", usageReportVO.getCreationDate() );
                parameterMap.put( "startDate", usageReportVO.getStartDate() );
                parameterMap.put( "endDate", usageReportVO.getEndDate() );
                // Every new report starts as SUBMITTED, which UsageReportVO.isIncomplete counts as
                // incomplete until a status update replaces it.
                parameterMap.put( "status", "SUBMITTED" );

                // Each boolean option is stored as 1 when true and 0 when false.
                parameterMap.put( "olfUsageReport", ( usageReportVO.isOlfUsageReportRequest() ) ? 1 : 0 );
                parameterMap.put( "login", ( usageReportVO.isLogin() ) ? 1 : 0 );
                parameterMap.put( "click", ( usageReportVO.isClick() ) ? 1 : 0 );
                parameterMap.put( "bookmark", ( usageReportVO.isBookmark() ) ? 1 : 0 );
                parameterMap.put( "tabulation", ( usageReportVO.isTabulation() ) ? 1 : 0 );
                parameterMap.put( "dashboard", ( usageReportVO.isDashboard() ) ? 1 : 0 );
                parameterMap.put( "analytic", ( usageReportVO.isAnalytic() ) ? 1 : 0 );
                parameterMap.put( "feedback", ( usageReportVO.isFeedback() ) ? 1 : 0 );
                parameterMap.put( "datasetaccess", ( usageReportVO.isDatasetAccess() ) ? 1 : 0 );

                //report details
                getSqlMapClientTemplate().insert( "createUsageReport", parameterMap );

                //report meta details
                parameterMap = new HashMap<String, Object>();
                // The meta row links the new report id, passed here as a String, to the VO's eriId
                // converted to Integer; a non-numeric eriId throws NumberFormatException, which
                // the catch wraps.
                parameterMap.put( "reportId", String.valueOf( reportId ) );
                parameterMap.put( "eriId", new Integer( usageReportVO.getEriId() ) );

                getSqlMapClientTemplate().insert( "createUsageReportMeta", parameterMap );

                done = true;
            }
        }
        catch ( Exception ex )
        {
            done = false;
            // Failures from the generator or either insert all surface as
            // UsageReportBusinessException, so false is returned only for a null VO.
            throw new UsageReportBusinessException( "createUsageReport", ex );
        }

        return done;
    }

    /* (non-Javadoc)
     * @see com.melnenix.viewer.admin.srvrmgmt.dao.UsageReportDAO#cancelLongJobs(java.lang.String[])
     */
    public void cancelLongJobs( String[] reportIds ) throws UsageReportBusinessException
    {
        // A null array does nothing; an empty one still runs the lookup and an empty status
        // update.
        if ( reportIds == null )
        {
            return;
        }
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put( "reportIds", reportIds );

        // One query maps all the given report ids to the eriIds the statement selects for them.
        List<String> eriIds = getSqlMapClientTemplate().queryForList( "getEriIdForCancel", parameterMap );

        // The usage engine is contacted only when there is at least one eriId to cancel.
        if ( !eriIds.isEmpty() )
        {
            new UsageReportRequestDispatcher().cancelLongRunningJob( ExpenseMapAppProperties.getUsageEngineUrl(),
                                                                        eriIds );
        }

        // Headers are read after the cancel request, so the status check below sees the engine's
        // state after cancellation.
        List<UsageReportVO> reportList = new ArrayList<UsageReportVO>();
        for ( String reportId : reportIds )
        {
            reportList.add( getUsageReportHeaderDetails( reportId ) );
        }

        //we need to check again with usage engine for the status what is the real status for the cancelled
        //jobs rather than simply setting them incomplete.For example for those jobs which have already been completed
        //should be marked as completed only
        new UsageReportRequestDispatcher().queryStatus( reportList );

        //update again the report list with the modified status.
        updateUsageReportStatus( reportList );

    }

    /* (non-Javadoc)
    * @see com.melnenix.viewer.admin.srvrmgmt.dao.UsageReportDAO#updateUsageReportStatus(java.util.List)
    */
    public void updateUsageReportStatus( List<UsageReportVO> reports ) throws UsageReportBusinessException
    {

        Map<String, Object> parameterMap = null;
        for ( UsageReportVO report : reports )
        {

            parameterMap = new HashMap<String, Object>();
            parameterMap.put( "status", report.getStatus() );
            parameterMap.put( "reportId", report.getReportId() );

            // There is one update per report, written in list order; an empty list changes
            // nothing.
            getSqlMapClientTemplate().update( "updateUsageReportStatus", parameterMap );
        }
    }
}
