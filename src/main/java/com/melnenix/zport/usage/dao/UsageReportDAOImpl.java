/*
 * Builds per-user usage reports from the event_records_tbl event table over one JDBC connection,
 * and writes finished rows to usage_reports_detail. getUsageReport turns the request's millisecond
 * strings into a start date and an end timestamp. It then runs one grouped count query for each
 * filter that is switched on, merging every query's per-user numbers into one map keyed by user
 * id. That map becomes rows in the request's user order. getOLFUsageReport instead reads
 * per-record feedback counts for a single event type, and saveReportToReportTable inserts a list
 * of rows under a report id. Every statement begins with the text set through setSQLComment and
 * runs on the connection given to the constructor, which close() releases.
 */
package com.melnenix.zport.usage.dao;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortDBUtil;
import com.melnenix.zport.common.util.ZPortErrorCodes;
import com.melnenix.zport.usage.UsageReportRowVO;
import com.melnenix.zport.usage.request.UsageReportRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Implements UsageReportDAO methods.
 * 
 */
public class UsageReportDAOImpl implements UsageReportDAO {
    private static final Logger logger = Logger.getLogger(UsageReportDAOImpl.class);
    /**
     * Connection supplied by the caller and used by every query and insert in this class; nothing
     * here opens another one, and close() hands it to ZPortDBUtil, after which JDBC calls on it
     * fail.
     */
    private Connection conn;
    /**
     * Prefix concatenated in front of each SQL string; it is only assigned in setSQLComment, so
     * that call must come before any query method, since string concatenation of an unassigned
     * field puts the text null at the start of the statement.
     */
    private String sqlComment;

    /**
     * Only stores the connection; no query runs until a report method is called.
     */
    public UsageReportDAOImpl(Connection connection) {
        this.conn = connection;
    }

    /**
     * Returns one row per stored OLF_FEEDBACK_APPLIED_EVENT record whose event_date lies between
     * the request's start and end. The user id, dataset name, date and the four
     * add/move/map/rename counts are copied straight from the columns with no grouping, and the
     * request's company, dataset and user fields play no part.
     */
    @Override
    public List<UsageReportRowVO> getOLFUsageReport(UsageReportRequest usageRequest) throws ZPortException {

        // Aliases are quoted so the result set labels keep their exact case, for example
        // datasetName, and the loop below reads the columns back by those labels; renaming an
        // alias means changing both places.
        String olfUsageReportSQL = getSqlComment() + "SELECT (event_records_tbl.user_id) \"userid\", (event_records_tbl.event_date) \"feedbackapplieddate\", "
                + "(event_records_tbl.dataset_name) \"datasetName\", "
                + "(event_records_tbl.add_feedback_count) \"add\", " + "(event_records_tbl.move_feedback_count) \"move\" ,"
                + "(event_records_tbl.map_feedback_count) \"map\", " + "(event_records_tbl.rename_feedback_count) \"rename\" "
                + "FROM event_records_tbl " + "WHERE event_records_tbl.event_type = ? " + "AND event_records_tbl.event_date >= ? "
                + "AND event_records_tbl.event_date <= ?";

        List<UsageReportRowVO> olfFeedbackUsgaeReportList = new ArrayList<UsageReportRowVO>();
        PreparedStatement pstmt;
        ResultSet rs;
        // Start and end arrive as strings of epoch milliseconds, so 86400000 means one day after
        // the epoch. parseLong runs outside the try, so a non-numeric value escapes as
        // NumberFormatException instead of ZPortException. The start is sent as a java.sql.Date,
        // while the end stays a full Timestamp, so events up to that exact millisecond still
        // match.
        java.sql.Date startDate = new java.sql.Date(Long.parseLong(usageRequest.getStartdate()));
        Timestamp endDate = new Timestamp(Long.parseLong(usageRequest.getEndDate()));
        logger.info("Satrt Date : " + startDate.toString());
        logger.info("End Date : " + endDate.toString());
        try {
            pstmt = conn.prepareStatement(olfUsageReportSQL);

            // Bind order follows the placeholders: event type, then the inclusive lower and upper
            // event_date bounds.
            pstmt.setString(1, "OLF_FEEDBACK_APPLIED_EVENT");
            pstmt.setDate(2, startDate);
            pstmt.setTimestamp(3, endDate);

            rs = pstmt.executeQuery();
            // With no matching records the loop never runs and an empty list is returned, not
            // null.
            while (rs.next()) {
                UsageReportRowVO olfReportRow = new UsageReportRowVO();
                olfReportRow.setUserName(rs.getString("userid"));
                olfReportRow.setDataSetName(rs.getString("datasetName"));
                olfReportRow.setFeedBackAppliedDate(rs.getDate("feedbackapplieddate"));
                olfReportRow.setAddFeedBackCount(rs.getInt("add"));
                olfReportRow.setMoveFeedBackCount(rs.getInt("move"));
                olfReportRow.setMapFeedBackCount(rs.getInt("map"));
                olfReportRow.setRenameFeedBackCount(rs.getInt("rename"));
                logger.info("  user_id " + olfReportRow.getUserName() + "  feedbackapplieddate : " + olfReportRow.getFeedBackAppliedDate() + "  Data set Name : "
                        + olfReportRow.getDataSetName() + "  add : " + olfReportRow.getAddFeedBackCount() + "  move : " + olfReportRow.getMoveFeedBackCount() + "  map :"
                        + olfReportRow.getMapFeedBackCount() + "  rename :" + olfReportRow.getRenameFeedBackCount());
                olfFeedbackUsgaeReportList.add(olfReportRow);
            }
            return olfFeedbackUsgaeReportList;
        } catch (SQLException sqlException) {
            // Failures are logged and rethrown as ZPortException with SQL_EXCEPTION and the
            // original exception as cause.
            sqlException.printStackTrace();
            logger.error(sqlException.getMessage());
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, sqlException);

        }
    }

    /**
     * A null request yields an empty list. Otherwise only the metrics named in the request's
     * additional filters are queried, and each helper adds its numbers for the requested users
     * into usageDetails. The final loop then emits one row per requested user in request order,
     * including users with no matching events.
     */
    @Override
    public List<UsageReportRowVO> getUsageReport(UsageReportRequest usageRequest) throws ZPortException {
        List<UsageReportRowVO> usageReportRowsList = new ArrayList<UsageReportRowVO>();
        if (null != usageRequest) {

            java.sql.Date startDate = new java.sql.Date(Long.parseLong(usageRequest.getStartdate()));
            Timestamp endDate = new Timestamp(Long.parseLong(usageRequest.getEndDate()));
            // Shared accumulator for all helpers. The key is the user_id returned by the queries,
            // and the value maps a metric name such as total clicks or bookMarks to its Integer or
            // Date. Each helper creates the inner map when the user is absent, or adds its own key
            // to the existing map.
            Map<String, Map<String, Object>> usageDetails = new HashMap<String, Map<String, Object>>();

            logger.info("Satrt Date : " + startDate.toString());
            logger.info("End Date : " + endDate.toString());

            String companyId = usageRequest.getCompanyId();
            String datasetId = usageRequest.getDatasetId();
            // Filter names match ignoring case, so Login and login both switch the login query on;
            // a name outside these eight is ignored.
            boolean isLogin = checkFilter("Login", usageRequest);
            boolean isClick = checkFilter("Clicks", usageRequest);
            boolean isBookMark = checkFilter("BookMark", usageRequest);
            boolean isCrossTab = checkFilter("CrossTab", usageRequest);
            boolean isDashboard = checkFilter("Dashboards", usageRequest);
            boolean isAnalytics = checkFilter("Analytics", usageRequest);
            boolean isFeedback = checkFilter("Feedbacks", usageRequest);
            boolean isDatasetViewed = checkFilter("Dataset", usageRequest);

            // Taken before the queries run but only walked after all of them finish, yielding
            // users in the order getUsers returns them.
            Iterator<String> usersListItr = usageRequest.getUsers().iterator();
            // One-based position of the current user, used below to place each row.
            int i = 0;

            try {
                // Placeholder list such as ?,?,? for three users, built once and spliced into
                // every query's IN clause; each helper then fills those slots with the same users
                // through setUsers.
                String userNames = this.getUserList(usageRequest);
                // Login must run first. getLoginInfo only adds users missing from usageDetails and
                // never updates an existing entry. Here the map is still empty, so every returned
                // user gets its login fields; if this call ran after another count, those users'
                // login figures would be skipped.
                if (isLogin)
                    this.getLoginInfo(userNames, usageRequest.getUsers(), startDate, endDate, usageDetails);

                if (isClick)
                    this.getClicksCount(userNames, usageRequest.getUsers(), companyId, datasetId, startDate, endDate, usageDetails);
                
                // Dataset views are filtered by dataset only, so the company id is not passed.
                if(isDatasetViewed)
                    this.getDatasetViewedCount(userNames, usageRequest.getUsers(), datasetId, startDate, endDate, usageDetails);

                if (isBookMark)
                    this.getBookmarksCount(userNames, usageRequest.getUsers(), companyId, datasetId, startDate, endDate, usageDetails);

                if (isCrossTab)
                    this.getCrosstabCount(userNames, usageRequest.getUsers(), companyId, datasetId, startDate, endDate, usageDetails);

                if (isDashboard)
                    this.getDashboardsCount(userNames, usageRequest.getUsers(), companyId, datasetId, startDate, endDate, usageDetails);

                if (isAnalytics)
                    this.getAnalyticsCount(userNames, usageRequest.getUsers(), companyId, datasetId, startDate, endDate, usageDetails);

                if (isFeedback)
                    this.getFeedbacksCount(userNames, usageRequest.getUsers(), companyId, datasetId, startDate, endDate, usageDetails);

            } catch (SQLException sqlException) {
                // A SQL failure in any helper ends the report, and nothing gathered so far is
                // returned.
                logger.info(sqlException.getMessage());
                throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, sqlException);
            } catch (Exception e) {
                // Other failures, including the UnsupportedEncodingException declared by
                // getUserList, are rethrown with GENERIC_EXCEPTION.
                logger.info(e.getMessage());
                throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
            }

            // Builds rows in request order. Because i is incremented before use, the index i - 1
            // always equals the current list size, so add appends: for users a, b, c the third
            // pass has i = 3 and index 2.
            while (usersListItr.hasNext()) {
                i++;
                try {
                    // Request names are URL-decoded as UTF-8, with plus turning into a space,
                    // before the lookup, so the usageDetails key must equal the decoded form; the
                    // queries were bound with the names exactly as received.
                    String userName = URLDecoder.decode(usersListItr.next(), "UTF-8");
                    // Null means no enabled query returned a row for this user.
                    Map<String, Object> usageDetail = usageDetails.get(userName);
                    UsageReportRowVO usageReportRow = null;
                    if (usageDetail != null) {
                        usageReportRow = new UsageReportRowVO();

                        // A metric missing from the inner map, because its filter was off or the
                        // user had no such events, becomes 0, or null for the two login dates. The
                        // helpers stored values from getInt and getDate, so these casts match what
                        // is in the map.
                        usageReportRow.setTotalLogins(usageDetail.get("total login") == null ? 0 : (Integer) usageDetail.get("total login"));
                        usageReportRow.setFirstLoginDate(usageDetail.get("first login") == null ? null : (Date) usageDetail.get("first login"));
                        usageReportRow.setLastLoginDate(usageDetail.get("last login") == null ? null : (Date) usageDetail.get("last login"));
                        usageReportRow.setTotalDays(usageDetail.get("days") == null ? 0 : (Integer) usageDetail.get("days"));
                        usageReportRow.setTotalClicks(usageDetail.get("total clicks") == null ? 0 : (Integer) usageDetail.get("total clicks"));
                        usageReportRow.setDatasetViewedCount(usageDetail.get("dataset_viewed") == null ? 0 : (Integer) usageDetail.get("dataset_viewed"));
                        usageReportRow.setFeedbacksSubmitted(usageDetail.get("feedbacks") == null ? 0 : (Integer) usageDetail.get("feedbacks"));
                        usageReportRow.setAnalyticsViewed(usageDetail.get("analytics") == null ? 0 : (Integer) usageDetail.get("analytics"));
                        usageReportRow.setDashboardsViewed(usageDetail.get("dashboards") == null ? 0 : (Integer) usageDetail.get("dashboards"));
                        usageReportRow.setCrosstabsRun(usageDetail.get("crossTabs") == null ? 0 : (Integer) usageDetail.get("crossTabs"));
                        usageReportRow.setBookmarksCreated(usageDetail.get("bookMarks") == null ? 0 : (Integer) usageDetail.get("bookMarks"));
                        usageReportRow.setDatasetViewedCount(usageDetail.get("dataset_viewed") == null ? 0 : (Integer) usageDetail.get("dataset_viewed"));
                        // HTML entities left in the decoded name, such as &lt;, are turned back
                        // into characters for display.
                        usageReportRow.setUserName(UsageReportDAOImpl.decode(userName));

                    } else {
                        // A user with no data still gets a row that holds only the name, so the
                        // output has one row per requested user.
                        usageReportRow = new UsageReportRowVO();
                        usageReportRow.setUserName(UsageReportDAOImpl.decode(userName));

                    }

                    usageReportRowsList.add(i - 1, usageReportRow);
                    logger.info("+++++++++++ Row added");
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run. If it does run, the request fails with an unchecked exception rather
                    // than ZPortException.
                    logger.error("User Name or Company ID or DatasetId not UTF-8 supported : ", e);
                    throw new RuntimeException(e.getMessage());
                }

            }

        }
        return usageReportRowsList;
    }

    // Builds one bind placeholder per requested user for the IN clause.
    private String getUserList(UsageReportRequest usageRequest) throws UnsupportedEncodingException {
        // Only the number of users matters here; the names go into the statement later through
        // setUsers. An empty user list gives an empty string, leaving the IN clause with no
        // placeholders.
        StringBuilder builder = new StringBuilder();
        for (String userName: usageRequest.getUsers()) {
            builder.append("?").append(",");
        }
        // removeEnd strips only the trailing comma, so three users give ?,?,? and one user gives
        // ?.
        return StringUtils.removeEnd(builder.toString(), ",");
    }

    // Binds the user names to the leading IN clause placeholders and returns how many were bound.
    private int setUsers(PreparedStatement pstmt, Iterable<String> users) throws SQLException {
        // JDBC parameter indexes start at 1, so ++count binds the first user to slot 1. The return
        // value is the index of the last user slot, and callers add 1, 2 and so on to it for their
        // remaining placeholders, which all follow the IN list.
        int count = 0;
        // Users are bound in iteration order; getUserList walked the same getUsers result, so the
        // number of placeholders equals the number of values bound.
        for (String user : users) {
            pstmt.setString(++count, user);
        }
        return count;
    }

    /**
     * Counts each user's events of the four feedback types (add, map, move and rename) within the
     * company, dataset and date range, storing the total under feedbacks. The userName argument
     * carries the placeholder list from getUserList, not a user name.
     */
    private void getFeedbacksCount(String userName, Iterable<String> users, String companyName, String datasetId, java.sql.Date startDate, Timestamp endDate,
            Map<String, Map<String, Object>> usageDetails) throws SQLException {
        logger.info("FeedbacksCount For User " + userName + " for company " + companyName + " for dataset " + datasetId + " from " + startDate
                + " enddate " + endDate);

        // The IN list is spliced in as text, but it holds only question marks, so every user value
        // still goes through parameter binding.
        String feedbackSql = getSqlComment() + "SELECT event_records_tbl.user_id \"user name\",COUNT(event_records_tbl.id) \"feedbacks\" "
                + "FROM event_records_tbl " + "WHERE event_records_tbl.user_id IN (" + userName + ") "
                + "AND ( event_records_tbl.event_type = ? OR event_records_tbl.event_type = ? OR event_records_tbl.event_type = ? OR event_records_tbl.event_type = ? ) "
                + "AND event_records_tbl.company_id= ? " + "AND event_records_tbl.dataset_id= ? " + "AND event_records_tbl.event_date >= ? "
                + "AND event_records_tbl.event_date <= ? group by event_records_tbl.user_id";

        logger.info(feedbackSql);
        PreparedStatement pstmt = conn.prepareStatement(feedbackSql);
        // With two users offset is 2, so the event types take slots 3 to 6, the company 7, the
        // dataset 8, the start 9 and the end 10, matching the order of placeholders in the SQL.
        int offset = setUsers(pstmt, users);
        pstmt.setString(offset + 1, "FEEDBACK_ADD_EVENT");
        pstmt.setString(offset + 2, "FEEDBACK_MAP_EVENT");
        pstmt.setString(offset + 3, "FEEDBACK_MOVE_EVENT");
        pstmt.setString(offset + 4, "FEEDBACK_RENAME_EVENT");
        pstmt.setString(offset + 5, companyName);
        pstmt.setString(offset + 6, datasetId);
        pstmt.setDate(offset + 7, startDate);
        pstmt.setTimestamp(offset + 8, endDate);
        ResultSet rs = pstmt.executeQuery();
        // GROUP BY returns only users with at least one matching event; users with none get no
        // feedbacks key and later read as 0.
        while (rs.next()) {
            // Merge step repeated in each count helper: create the user's inner map if absent,
            // otherwise add this metric to the map an earlier query created.
            if (!usageDetails.containsKey(rs.getString("user name"))) {
                Map<String, Object> details = new HashMap<String, Object>();
                details.put("feedbacks", rs.getInt("feedbacks"));
                usageDetails.put(rs.getString("user name"), details);
            } else
                usageDetails.get(rs.getString("user name")).put("feedbacks", rs.getInt("feedbacks"));
        }
    }

    /**
     * Counts ANALYTICS_VIEW_EVENT records per user within the company, dataset and date range,
     * stored under analytics.
     */
    private void getAnalyticsCount(String userName, Iterable<String> users, String companyName, String datasetId, java.sql.Date startDate, Timestamp endDate,
            Map<String, Map<String, Object>> usageDetails) throws SQLException {
        logger.info("AnalyticsCount For User " + userName + " for company " + companyName + " for dataset " + datasetId + " from " + startDate
                + " enddate " + endDate);

        String analyticsSql = getSqlComment() + "SELECT event_records_tbl.user_id \"user name\",COUNT(event_records_tbl.id) \"analytics\" "
                + "FROM event_records_tbl " + "WHERE event_records_tbl.user_id IN (" + userName + ") " + "AND event_records_tbl.event_type = ? "
                + "AND event_records_tbl.company_id= ? " + "AND event_records_tbl.dataset_id= ? " + "AND event_records_tbl.event_date >= ? "
                + "AND event_records_tbl.event_date <= ? group by event_records_tbl.user_id";

        logger.info(analyticsSql);
        PreparedStatement pstmt = conn.prepareStatement(analyticsSql);
        // Slots after the users hold event type, company, dataset, start and end; with one user
        // they are 2 to 6.
        int offset = setUsers(pstmt, users);
        pstmt.setString(offset + 1, "ANALYTICS_VIEW_EVENT");
        pstmt.setString(offset + 2, companyName);
        pstmt.setString(offset + 3, datasetId);
        pstmt.setDate(offset + 4, startDate);
        pstmt.setTimestamp(offset + 5, endDate);
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            if (!usageDetails.containsKey(rs.getString("user name"))) {
                Map<String, Object> details = new HashMap<String, Object>();
                details.put("analytics", rs.getInt("analytics"));
                usageDetails.put(rs.getString("user name"), details);
            } else
                usageDetails.get(rs.getString("user name")).put("analytics", rs.getInt("analytics"));
        }
    }

    /**
     * Counts DASHBOARD_DISPLAY_EVENT records per user within the company, dataset and date range,
     * stored under dashboards and merged in the same way as the other counts.
     */
    private void getDashboardsCount(String userName, Iterable<String> users, String companyName, String datasetId, java.sql.Date startDate, Timestamp endDate,
            Map<String, Map<String, Object>> usageDetails) throws SQLException {
        logger.info("DashboardsCount For User " + userName + " for company " + companyName + " for dataset " + datasetId + " from " + startDate
                + " enddate " + endDate);

        String dashboardSql1 = getSqlComment() + "SELECT event_records_tbl.user_id \"user name\",COUNT(event_records_tbl.id) \"dashboards\" "
                + "FROM event_records_tbl " + "WHERE event_records_tbl.user_id IN (" + userName + ") " + "AND event_records_tbl.event_type = ? "
                + "AND event_records_tbl.company_id= ? " + "AND event_records_tbl.dataset_id= ? " + "AND event_records_tbl.event_date >= ? "
                + "AND event_records_tbl.event_date <= ? group by event_records_tbl.user_id";

        logger.info(dashboardSql1);
        PreparedStatement pstmt = conn.prepareStatement(dashboardSql1);
        int offset = setUsers(pstmt, users);
        pstmt.setString(offset + 1, "DASHBOARD_DISPLAY_EVENT");
        pstmt.setString(offset + 2, companyName);
        pstmt.setString(offset + 3, datasetId);
        pstmt.setDate(offset + 4, startDate);
        pstmt.setTimestamp(offset + 5, endDate);
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            if (!usageDetails.containsKey(rs.getString("user name"))) {
                Map<String, Object> details = new HashMap<String, Object>();
                details.put("dashboards", rs.getInt("dashboards"));
                usageDetails.put(rs.getString("user name"), details);
            } else
                usageDetails.get(rs.getString("user name")).put("dashboards", rs.getInt("dashboards"));
        }
    }

    /**
     * Counts CROSSTAB_RUN_EVENT records per user within the company, dataset and date range,
     * stored under crossTabs.
     */
    private void getCrosstabCount(String userName, Iterable<String> users, String companyName, String datasetId, java.sql.Date startDate, Timestamp endDate,
            Map<String, Map<String, Object>> usageDetails) throws SQLException {
        logger.info("CrosstabCount For User " + userName + " for company " + companyName + " for dataset " + datasetId + " from " + startDate
                + " enddate " + endDate);

        String crossTabSql1 = getSqlComment() + "SELECT event_records_tbl.user_id \"user name\",COUNT(event_records_tbl.id) \"crossTabs\" "
                + "FROM event_records_tbl " + "WHERE event_records_tbl.user_id IN (" + userName + ") " + "AND event_records_tbl.event_type = ? "
                + "AND event_records_tbl.company_id= ? " + "AND event_records_tbl.dataset_id= ? " + "AND event_records_tbl.event_date >= ? "
                + "AND event_records_tbl.event_date <= ? group by event_records_tbl.user_id";
        logger.info(crossTabSql1);
        PreparedStatement pstmt = conn.prepareStatement(crossTabSql1);
        int offset = setUsers(pstmt, users);
        pstmt.setString(offset + 1, "CROSSTAB_RUN_EVENT");
        pstmt.setString(offset + 2, companyName);
        pstmt.setString(offset + 3, datasetId);
        pstmt.setDate(offset + 4, startDate);
        pstmt.setTimestamp(offset + 5, endDate);
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            if (!usageDetails.containsKey(rs.getString("user name"))) {
                Map<String, Object> details = new HashMap<String, Object>();
                details.put("crossTabs", rs.getInt("crossTabs"));
                usageDetails.put(rs.getString("user name"), details);
            } else
                usageDetails.get(rs.getString("user name")).put("crossTabs", rs.getInt("crossTabs"));
        }
    }

    /**
     * Counts every event whose type is not bookmark create, crosstab run or login, within the
     * company, dataset and date range. Dashboard, analytics, dataset view and feedback events are
     * therefore counted here as clicks as well as in their own metrics.
     */
    private void getClicksCount(String userName, Iterable<String> users, String companyName, String datasetId, java.sql.Date startDate, Timestamp endDate,
            Map<String, Map<String, Object>> usageDetails) throws SQLException {
        logger.info("ClicksCount For User " + userName + " for company " + companyName + " for dataset " + datasetId + " from " + startDate
                + " enddate " + endDate);

        String clicksSql = getSqlComment() + "SELECT event_records_tbl.user_id \"user name\",COUNT(event_records_tbl.id) \"total clicks\" "
                + "FROM event_records_tbl " + "WHERE event_records_tbl.user_id IN (" + userName + ") " + "AND event_records_tbl.company_id= ? "
                + "AND event_records_tbl.dataset_id= ? " + "AND event_records_tbl.event_date >= ? " + "AND event_records_tbl.event_date <= ? "
                + "AND event_records_tbl.event_type NOT IN ( ?, ?, ? ) group by event_records_tbl.user_id";

        logger.info(clicksSql);
        PreparedStatement pstmt = conn.prepareStatement(clicksSql);
        // Here the fixed values come before the excluded types, because the SQL puts company,
        // dataset and dates ahead of NOT IN. With three users the company is slot 4, the dataset
        // 5, the start 6, the end 7 and the three types 8 to 10.
        int offset = setUsers(pstmt, users);
        pstmt.setString(offset + 1, companyName);
        pstmt.setString(offset + 2, datasetId);
        pstmt.setDate(offset + 3, startDate);
        pstmt.setTimestamp(offset + 4, endDate);
        pstmt.setString(offset + 5, "BOOKMARK_CREATE_EVENT");
        pstmt.setString(offset + 6, "CROSSTAB_RUN_EVENT");
        pstmt.setString(offset + 7, "LOGIN_EVENT");
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            if (!usageDetails.containsKey(rs.getString("user name"))) {
                Map<String, Object> details = new HashMap<String, Object>();
                details.put("total clicks", rs.getInt("total clicks"));
                usageDetails.put(rs.getString("user name"), details);
            } else
                usageDetails.get(rs.getString("user name")).put("total clicks", rs.getInt("total clicks"));
        }
    }

    /**
     * Counts BOOKMARK_CREATE_EVENT records per user within the company, dataset and date range,
     * stored under bookMarks.
     */
    private void getBookmarksCount(String userName, Iterable<String> users, String companyName, String datasetId, java.sql.Date startDate, Timestamp endDate,
            Map<String, Map<String, Object>> usageDetails) throws SQLException {
        logger.info("BookmarksCount For User " + userName + " for company " + companyName + " for dataset " + datasetId + " from " + startDate
                + " enddate " + endDate);

        String bookmarkSql = getSqlComment() + "SELECT event_records_tbl.user_id \"user name\",COUNT(event_records_tbl.id) \"bookMarks\" "
                + "FROM event_records_tbl " + "WHERE event_records_tbl.user_id IN (" + userName + ") " + "AND event_records_tbl.event_type = ? "
                + "AND event_records_tbl.company_id= ? " + "AND event_records_tbl.dataset_id= ? " + "AND event_records_tbl.event_date >= ? "
                + "AND event_records_tbl.event_date <= ?  group by event_records_tbl.user_id";
        logger.info(bookmarkSql);
        PreparedStatement pstmt = conn.prepareStatement(bookmarkSql);
        int offset = setUsers(pstmt, users);
        pstmt.setString(offset + 1, "BOOKMARK_CREATE_EVENT");
        pstmt.setString(offset + 2, companyName);
        pstmt.setString(offset + 3, datasetId);
        pstmt.setDate(offset + 4, startDate);
        pstmt.setTimestamp(offset + 5, endDate);
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            if (!usageDetails.containsKey(rs.getString("user name"))) {
                Map<String, Object> details = new HashMap<String, Object>();
                details.put("bookMarks", rs.getInt("bookMarks"));
                usageDetails.put(rs.getString("user name"), details);
            } else
                usageDetails.get(rs.getString("user name")).put("bookMarks", rs.getInt("bookMarks"));
        }
    }

    /**
     * Counts DATASET_VIEW_EVENT records per user for the dataset and date range with no company
     * condition, so it binds one value fewer after the users than the other single-type counts.
     */
    private void getDatasetViewedCount(String userName, Iterable<String> users, String datasetId, java.sql.Date startDate, Timestamp endDate,
            Map<String, Map<String, Object>> usageDetails) throws SQLException {
        logger.info("DatasetViewedCount For User " + userName + " for dataset " + datasetId + " from " + startDate
                + " enddate " + endDate);

        // Unlike the other aliases, dataset_viewed is unquoted; JDBC matches column labels without
        // regard to case, so reading it back by this name works even if the database changes its
        // case.
        String datasetCountSql = getSqlComment() + "SELECT event_records_tbl.user_id \"user name\",COUNT(event_records_tbl.id) dataset_viewed "
                + " FROM event_records_tbl " + " WHERE event_records_tbl.user_id IN (" + userName + ") AND event_records_tbl.event_type = ? "
                + " AND event_records_tbl.dataset_id= ? AND event_records_tbl.event_date >= ? "
                + " AND event_records_tbl.event_date <= ? group by event_records_tbl.user_id";
        logger.info(datasetCountSql);
        PreparedStatement pstmt = conn.prepareStatement(datasetCountSql);
        int offset = setUsers(pstmt, users);
        pstmt.setString(offset + 1, "DATASET_VIEW_EVENT");
        pstmt.setString(offset + 2, datasetId);
        pstmt.setDate(offset + 3, startDate);
        pstmt.setTimestamp(offset + 4, endDate);
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            if (!usageDetails.containsKey(rs.getString("user name"))) {
                Map<String, Object> details = new HashMap<String, Object>();
                details.put("dataset_viewed", rs.getInt("dataset_viewed"));
                usageDetails.put(rs.getString("user name"), details);
            } else
                usageDetails.get(rs.getString("user name")).put("dataset_viewed", rs.getInt("dataset_viewed"));
        }
    }

    /**
     * Collects login statistics per user: the number of LOGIN_EVENT records, the earliest and
     * latest event_date, and the count of distinct event_date values, stored as days. It adds only
     * users not already in usageDetails and leaves existing entries untouched.
     */
    private void getLoginInfo(String userNames, Iterable<String> users, java.sql.Date startDate, Timestamp endDate, Map<String, Map<String, Object>> usageDetails)
            throws SQLException {
        logger.info("LoginInfo For Users : " + userNames + " Login from " + startDate + " to " + endDate);
        // There is no company or dataset condition, so login figures cover all of a user's logins
        // in the date range.
        String loginSql = getSqlComment() + "SELECT event_records_tbl.user_id \"user name\",COUNT(event_records_tbl.id) \"total login\", "
                + "MIN(event_records_tbl.event_date) \"first login\", " + "MAX(event_records_tbl.event_date) \"last login\", "
                + "COUNT(DISTINCT event_records_tbl.event_date) \"days\" " + "FROM event_records_tbl " + "WHERE event_records_tbl.user_id IN ("
                + userNames + ") " + "AND " + "event_records_tbl.event_type = ? " + "AND event_records_tbl.event_date >= ? "
                + "AND event_records_tbl.event_date <= ? group by event_records_tbl.user_id";

        logger.info(loginSql);
        PreparedStatement pstmt = conn.prepareStatement(loginSql);
        int offset = setUsers(pstmt, users);
        pstmt.setString(offset + 1, "LOGIN_EVENT");
        pstmt.setDate(offset + 2, startDate);
        pstmt.setTimestamp(offset + 3, endDate);
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            if (!usageDetails.containsKey(rs.getString("user name"))) {
                Map<String, Object> details = new HashMap<String, Object>();
                // The user id is also kept inside the inner map under user name, next to its use
                // as the outer key.
                details.put("user name", rs.getString("user name"));
                details.put("total login", rs.getInt("total login"));
                // MIN and MAX are read with getDate, so java.sql.Date values are stored, which is
                // what getUsageReport casts back to Date.
                details.put("first login", rs.getDate("first login"));
                details.put("last login", rs.getDate("last login"));
                details.put("days", rs.getInt("days"));
                usageDetails.put(rs.getString("user name"), details);
            }
        }
    }

    /**
     * Scans the request's additional filters and returns on the first case-insensitive match. An
     * empty filter list turns every metric off, and the report then holds name-only rows.
     */
    private boolean checkFilter(String filter, UsageReportRequest usageRequest) {
        Iterator<String> filterItr = usageRequest.getAdditionalFilters().iterator();
        while (filterItr.hasNext()) {
            if (filter.equalsIgnoreCase(filterItr.next()))
                return true;
        }
        return false;
    }

    /**
     * Inserts each row as its own usage_reports_detail record tagged with eriId, reusing one
     * prepared statement; an empty list inserts nothing.
     */
    public void saveReportToReportTable(int eriId, List<UsageReportRowVO> usageReportRowList) throws ZPortException {

        
        // The nineteen placeholders follow the column list, and the set calls below use indexes 1
        // to 19 in that same order, so adding a column means renumbering the later indexes.
        String createReportQuery = getSqlComment() + "INSERT INTO usage_reports_detail " + "(eri_id, user_name, total_logins, total_days, "
                + "first_login_date, last_login_date, total_clicks, bookmarks_created, crosstab_runs, dashboards_viewed, analytics_viewed, feedbacks_submitted, "
                + "dataset_name, add_feedback_count, map_feedback_count, move_feedback_count, rename_feedback_count, feedback_applied_date, dataset_viewed)"
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        

        // Running sum of executeUpdate results, which is only written to the log.
        int noOfRows = 0;

        PreparedStatement pstmt1;

        try {

            pstmt1 = conn.prepareStatement(createReportQuery);

            logger.info("No of Report Rows : " + usageReportRowList.size());
            logger.info(createReportQuery);
            for (UsageReportRowVO UsageRow : usageReportRowList) {


                
                // All 19 parameters are set again for every row, so no value from a previous row
                // carries over on the reused statement.
                pstmt1.setInt(1, eriId);
                pstmt1.setString(2, UsageRow.getUserName());
                pstmt1.setInt(3, UsageRow.getTotalLogins());
                pstmt1.setInt(4, UsageRow.getTotalDays());
                // The three date fields are turned into a Timestamp through getTime(), and a
                // missing date is written as SQL NULL.
                if (UsageRow.getFirstLoginDate() != null)
                    pstmt1.setTimestamp(5, new Timestamp(UsageRow.getFirstLoginDate().getTime()));
                else
                    pstmt1.setTimestamp(5, null);
                if (UsageRow.getLastLoginDate() != null)
                    pstmt1.setTimestamp(6, new Timestamp(UsageRow.getLastLoginDate().getTime()));
                else
                    pstmt1.setTimestamp(6, null);
                pstmt1.setInt(7, UsageRow.getTotalClicks());
                pstmt1.setInt(8, UsageRow.getBookmarksCreated());
                pstmt1.setInt(9, UsageRow.getCrosstabsRun());
                pstmt1.setInt(10, UsageRow.getDashboardsViewed());
                pstmt1.setInt(11, UsageRow.getAnalyticsViewed());
                pstmt1.setInt(12, UsageRow.getFeedbacksSubmitted());
                pstmt1.setString(13, UsageRow.getDataSetName());

                pstmt1.setInt(14, UsageRow.getAddFeedBackCount());
                pstmt1.setInt(15, UsageRow.getMapFeedBackCount());
                pstmt1.setInt(16, UsageRow.getMoveFeedBackCount());
                pstmt1.setInt(17, UsageRow.getRenameFeedBackCount());
                if (UsageRow.getFeedBackAppliedDate() != null)
                    pstmt1.setTimestamp(18, new Timestamp(UsageRow.getFeedBackAppliedDate().getTime()));
                else
                    pstmt1.setTimestamp(18, null);
                pstmt1.setInt(19, UsageRow.getDatasetViewedCount());
                logInfo(eriId, UsageRow);

                // Each row is executed at once rather than batched, so rows before a failing one
                // have already been sent to the database when the exception is raised.
                noOfRows = noOfRows + pstmt1.executeUpdate();
                logger.info("No of Rows updated @@@@@ : " + noOfRows);

            }

        } catch (SQLException sqlException) {
            // A SQLException is wrapped with SQL_EXCEPTION; any other failure, such as a null list
            // reaching size(), is wrapped with GENERIC_EXCEPTION.
            logger.info(sqlException.getMessage());
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, sqlException);
        } catch (Exception e) {
            logger.info(e.getMessage());
            throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
        }
    }

    /**
     * Writes the fields of the row about to be inserted at info level, one line per field.
     */
    private void logInfo(int eriId, UsageReportRowVO UsageRow) {
        logger.info("Report Id : " + eriId);
        logger.info("Report UserName : " + UsageRow.getUserName());
        logger.info("Total Logins : " + UsageRow.getTotalLogins());
        logger.info("Total days : " + UsageRow.getTotalDays());
        logger.info("First Login : " + UsageRow.getFirstLoginDate());
        logger.info("Last Login : " + UsageRow.getLastLoginDate());
        logger.info("Total Clicks : " + UsageRow.getTotalClicks());
        logger.info("Bookmarks : " + UsageRow.getBookmarksCreated());
        logger.info("Crosstabs : " + UsageRow.getCrosstabsRun());
        logger.info("Dashboards : " + UsageRow.getDashboardsViewed());
        logger.info("Analytics : " + UsageRow.getAnalyticsViewed());
        logger.info("Feedbacks : " + UsageRow.getFeedbacksSubmitted());
        logger.info("Dataset Name : " + UsageRow.getDataSetName());
        logger.info("Add feedBack count : " + UsageRow.getAddFeedBackCount());
        logger.info("Map feedBack count : " + UsageRow.getMapFeedBackCount());
        logger.info("Move feedBack count : " + UsageRow.getMoveFeedBackCount());
        logger.info("Rename feedBack count : " + UsageRow.getRenameFeedBackCount());
        logger.info("feedBack applied date : " + UsageRow.getFeedBackAppliedDate());

    }

    /**
     * Sets the comment that is placed in front of every SQL statement issued
     * by this DAO, so the statements can be identified in the database.
     */

    @Override
    public void setSQLComment(String comment) {
        this.sqlComment = comment;
    }

    /**
     * @return the sqlComment
     */
    public String getSqlComment() {
        // Returns null until setSQLComment has been called.
        return sqlComment;
    }

    @Override
    public void close() {
        logger.info("[UsageReportDAOImpl] -> Closing Connection !!!!!");
        // Closing is done by ZPortDBUtil, so how a null or failing connection is handled depends
        // on that helper.
        ZPortDBUtil.closeConnection(conn);

    }
    
    
    /**
     * Turns the listed HTML entities back into their characters; null and empty input are returned
     * as they are. Each pattern is applied once in this fixed order, so text such as "&amp;lt;" is
     * not reduced to "<".
     */
    public static String decode(String value) {
        // Null and empty values are returned before any replacement runs.
        if(value==null || value.length() == 0)
            return value;

        // replaceAll takes a regular expression, but these patterns hold only letters, digits, &,
        // # and ;, so each matches its literal text, and the replacement strings contain no $ or
        // backslash.
        value = value.replaceAll("&lt;", "<");
        value = value.replaceAll("&gt;", ">");
        value = value.replaceAll("&quot;", "\"");
        value = value.replaceAll("&#39;", "'");
        value = value.replaceAll("&#33;", "!");
        value = value.replaceAll("&#40;", "(");
        value = value.replaceAll("&#41;", ")");
        value = value.replaceAll("&#91;", "[");
        value = value.replaceAll("&#93;", "]");
        value = value.replaceAll("&#123;", "{");
        value = value.replaceAll("&#125;", "}");

        return value;
    }

}
