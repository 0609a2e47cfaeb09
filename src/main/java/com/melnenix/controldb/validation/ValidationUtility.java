/*
 * Finds control-database rows picked out by a set of configured queries (objects created by
 * disabled users, and tabulations, feedback, bookmarks and dimension preferences left
 * inconsistent), writes a fixed-width report of them, and writes a script of DELETE statements
 * that remove each row with the dashboard, window-state, tabulation and analytics rows hanging off
 * it. main calls validateControldb, which opens both output files under user.dir/Output, runs nine
 * checks in a fixed order on one connection and closes everything. runcleanTask then asks on the
 * console whether to run the script through runcleanup. The check methods share the two writers
 * and the primaryId, userDetails and objectName fields, so they only work while validateControldb
 * holds the writers open.
 */
package com.melnenix.controldb.validation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * main creates one instance per run; its writers and per-row fields are shared state for the check
 * methods, so the checks must run inside validateControldb and never concurrently.
 */
public class ValidationUtility extends AbstractValidationUtility
{
        private static final Logger LOGGER = Logger.getLogger(ValidationUtility.class); 
        /**
         * Receives the DELETE script; opened in validateControldb and closed in its finally block,
         * so the check methods can write to it only during that call.
         */
        private BufferedWriter deleteWriter;                            
        /**
         * Receives the readable report of each flagged row; it has the same lifetime as
         * deleteWriter.
         */
        private BufferedWriter invalidDataWriter = null;
        
        /**
         * Key of the current result row: each check method overwrites this and the two fields
         * below for every row, first with the raw column values and then with their escaped or
         * single-line forms, so a value is only meaningful inside that loop iteration.
         */
        private String primaryId;
        private String objectName;
        private String userDetails;
        
        /**
         * Five left-justified columns of widths 50, 15, 35, 40 and 30 for id, type, name, user and
         * reason; %-Ns pads shorter values with spaces but does not cut longer ones, so an
         * overlong value pushes the rest of its line to the right.
         */
        private static final String LOGGER_FORMAT= "%-50s%-15s%-35s%-40s%-30s";
        /**
         * Reason text used by the bookmark, tabulation, analytics and top-report checks; the
         * feedback check writes its own lower-case variant.
         */
        private static final String CREATEDBYDISUSER = "Created by Disabled User";                              
        /*
         * Main method to call ValidateControlDB method and runclean method.
         */
        public static void main(String args[]) throws Exception
        {
            // Pass the UserName password as VM Arguments.
            if(isEmpty(System.getProperty("userName")) || isEmpty(System.getProperty("password")))
            {
                System.out.println("The sytax of the command that you have entered is not correct.");
                System.out.println("\nThe correct syntax is \n\n>controldbValidation <userName> <password>\n");
                // Exits before any output file or connection is created.
                System.exit(0);
            }
           
            try
            {
                 // The report and script are fully written and closed before the console prompt,
                 // so both files are complete on disk even if the user declines; runcleanTask ends
                 // the JVM itself with System.exit(0).
                 ValidationUtility validationUtility = new ValidationUtility();
                 String cleanUpQueryFile=validationUtility.validateControldb();
                 System.out.println("\nInvalid Data file is been created along with deletesql .");
                 validationUtility.runcleanTask(cleanUpQueryFile);
            }
            catch (Exception e)
            {
                // Logged and rethrown, so a failure ends the JVM through the uncaught exception
                // instead of the System.exit in runcleanTask.
                LOGGER.error("Exception occured in Main() Method of <ValidationUtility> ", e);
                throw e;
            }
        }
        
        /*
         *  ValidateControlDB method will creates query files and calling corresponding methods for finding inconsistent data.
         */
        private String validateControldb() throws Exception
        {
            LOGGER.info("Validating controldb");
            // One timestamp is shared by both file names so the report and script of one run can
            // be paired; the pattern has a single d, so the day of month is not zero-padded.
            String timestampAppender = new SimpleDateFormat("yyyyMMdHHmmss").format(new Date());
            String filePath = System.getProperty("user.dir")+ File.separator + "Output";
            String fileName = "controldbdeletequery_" + timestampAppender + ".sql";
            // mkdir returns false when the directory already exists, so the exists() test is what
            // lets later runs reuse Output; the writers are opened only if one of the two holds.
            boolean success = new File(filePath).mkdir();
            if (success || new File(filePath).exists()) 
            {
                // FileWriter uses the platform default charset; runcleanup reads the script back
                // with FileReader, which uses the same default, so names round-trip when both run
                // in one JVM.
                FileWriter deleteWriterStream = new FileWriter(filePath + File.separator + fileName);
                FileWriter invalidDataWriterStream = new FileWriter(filePath + File.separator + "controldbinvalidData_" + timestampAppender + ".log");                    
                invalidDataWriter = new BufferedWriter(invalidDataWriterStream);
                deleteWriter = new BufferedWriter(deleteWriterStream);
            }
            Connection con = null; 
            try 
            {       
                // One connection serves all nine checks and is closed in finally; runcleanup later
                // opens a separate one.
                con = getcontroldbConnection();
                // The dataset id is bound to the placeholders of every check query; the
                // disabled-user queries take it twice, the others once.
                String datasetId = PropertiesConf.getProperty("datasetid");
                long startTime =  System.currentTimeMillis();
                invalidDataWriter.write("DataSet Id: "+datasetId+ "\n");
                invalidDataWriter.write("Cleanup Report as on: "+" " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "\n\n" );
                // Sections are appended to both files in this order; when the script runs, a row
                // already removed by an earlier section just makes later statements that name it
                // delete nothing.
                checkBookmarkByDisabledUser(con, datasetId);
                checkTabulationByDisabledUser(con, datasetId);
                checkAnalyticsByDisabledUser(con, datasetId);
                checkTopReportsByDisabledUser(con, datasetId);
                checkFeedbackByDisabledUser(con, datasetId);
                checkOrphanDimPreferences(con, datasetId);        
                checkIncosistentTabulation(con, datasetId);
                checkIncosistentfeedback(con, datasetId);
                checkIncosistentbookmark(con, datasetId);
                long endTime =  System.currentTimeMillis();             
                // Integer division truncates: a run of 119,999 ms reports 1 minute, and anything
                // under 60,000 ms reports 0.
                invalidDataWriter.write("\n\n\nTime Required to execute this utility is : "+ ((endTime-startTime)/60000)+ " Minutes");                
            }
            catch(SQLException se)
            {
                 LOGGER.error("Exception occured in validateControldb() Method of <ValidationUtility> ", se);
                 throw se;
            }
            finally 
            {              
                 // The connection is closed before the writers; closing each BufferedWriter
                 // flushes its buffer, so until here the files may be incomplete on disk.
                 if (con != null)
                 {
                     con.close();
                 }   
                 if(invalidDataWriter != null)
                 {
                     invalidDataWriter.close();
                 }
                 if(deleteWriter != null)
                 {
                     deleteWriter.close();
                 }
            }                
            // Only the bare file name is returned; runcleanup rebuilds the full path from user.dir
            // and Output.
            return fileName;
        }      
      
        /*
         * checkBookmarkByDisabledUser is ti cheks the bookmark creted by disabled user.
         */
        private void checkBookmarkByDisabledUser(Connection con, String dataSetId) throws Exception 
        {           
            // Column 1 is the bookmark id, used as BOOKMARK_ID and EM_BOOKMARK_ID in every
            // statement; column 2 is the user and column 3 the name. The query text is looked up
            // by key through getQuery.
            LOGGER.info("Checking Bookmarks created by disabled User.");
            PreparedStatement pstmt = con.prepareStatement(getQuery("bookmark.by.disabled.user"));
            pstmt.setString(1, dataSetId);
            pstmt.setString(2, dataSetId);
            ResultSet rs = pstmt.executeQuery();
            // The header is written once, by this first check, above every later section of the
            // report.
            invalidDataWriter.write(String.format(LOGGER_FORMAT,"ID","Type","Name","User","Reason") + "\n\n"); 
            
            while(rs.next()) 
            {
                primaryId      = rs.getString(1);
                userDetails    = rs.getString(2);
                objectName     = rs.getString(3); 

                // Escaping happens before the report line below, so in this check the report shows
                // the id with quotes doubled and line breaks written as backslash sequences, while
                // the other checks report the raw values.
                primaryId      = toSqlStringContent(primaryId);
                userDetails    = toSingleLine(userDetails);
                objectName     = toSingleLine(objectName);

                // Marker lines start with ## so runcleanup skips them; they only frame each row's
                // statements for a reader of the script.
                deleteWriter.write("##   Delete Queries for  Bookmark:  " + objectName + " created by disabled User: " + userDetails + " Start ##;" + "\n");
                invalidDataWriter.write(String.format(LOGGER_FORMAT, primaryId, "Bookmark", objectName, userDetails, CREATEDBYDISUSER) + "\n");
                
                //Query to delete Dashboard Panel measures
                deleteWriter.write("DELETE from dashboard_panel_measures where DASHBOARD_PANEL_PREF_ID IN ( " );
                // append continues the line begun by the write above; a statement ends only at the
                // trailing \n, because runcleanup executes one line as one statement.
                deleteWriter.append("SELECT DASHBOARD_PANEL_PREF_ID from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN( " ); 
                // Leaf rows go first: measures and filters are found through
                // dashboard_panel_content, so they must be deleted while those content rows still
                // exist.
                deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where BOOKMARK_ID='" + primaryId + "'));" + "\n");
                
                //Query to delete Dashboard Panel filters
                deleteWriter.write("DELETE from dashboard_panel_filters where DASHBOARD_PANEL_PREFS_ID IN(  ");
                deleteWriter.append("SELECT DASHBOARD_PANEL_PREF_ID from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN( ");
                deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where BOOKMARK_ID='" + primaryId + "'));" + "\n");

                //Query to delete Dashboard Panel preferences
                deleteWriter.write("DELETE from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN ( " );
                // Preferences follow the measures and filters whose subqueries read them. The four
                // sweeps after the content delete are not tied to this id: they remove any panel
                // without content, dashboard without panel, and PDF rows without panel content
                // anywhere, so they repeat for every flagged row.
                deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where BOOKMARK_ID='" + primaryId + "');" + "\n"); 

                //Query to delete Dashboard Panel content
                deleteWriter.write("DELETE from dashboard_panel_content where BOOKMARK_ID='" + primaryId + "';" + "\n");                
                
                //Query to delete Dashboard pannel
                deleteWriter.write("DELETE from dashboard_panel where DASHBOARD_PANEL_ID not IN (SELECT DASHBOARD_PANEL_ID from dashboard_panel_content );\n");
                
                //Query to delete Dashboard.
                deleteWriter.write("DELETE from dashboard where DASHBOARD_ID not IN(SELECT  DASHBOARD_ID from dashboard_panel group by DASHBOARD_ID  );\n");
                
                //Query to delete Dashboard pdf content.
                deleteWriter.write("DELETE from dashboard_pdf_content where  PANEL_ID not IN (SELECT DASHBOARD_PANEL_ID from dashboard_panel_content );\n");
                
                //Query to delete Dashboard pdf master .
                deleteWriter.write("DELETE from dashboard_pdf_master where file_id not IN (select FILE_ID from  dashboard_pdf_content);\n");
               
                // Window states and tabulations refer to the bookmark, so they are deleted first.
                deleteWriter.write("DELETE FROM obj_em_window_state   where `EM_BOOKMARK_ID`='" + primaryId + "';" + "\n");
                // Matched by BOOKMARK_ID, so every tabulation row pointing at this bookmark goes,
                // whatever its own REF_BK_CROSSTAB_ID.
                deleteWriter.write("DELETE FROM ref_cross_tab  where BOOKMARK_ID ='" + primaryId + "';\n");
                
                //Query to delete Bookmark
                deleteWriter.write("DELETE FROM obj_em_bookmark   where `EM_BOOKMARK_ID`='" + primaryId + "';" + "\n");
                
                // The end marker is followed by a blank line; runcleanup skips empty lines.
                deleteWriter.write("##   Delete Queries for  Bookmark:  " + objectName + " created by disabled User: " + userDetails + " End ##;" + "\n\n");
            }
            closePreparedStatement(pstmt);
            closeResultSet(rs);             
        }
        
        /*
         *  checkTabulationByDisabledUser is to checks the Cross tab/Tab opening created by disabled User 
         */
         private void checkTabulationByDisabledUser(Connection con, String dataSetId) throws Exception 
         {
              // Column 1 is used as REF_BK_CROSSTAB_ID; the related bookmarks are not selected
              // here but reached inside each DELETE through a subquery on ref_cross_tab.
              LOGGER.info("Checking Cross Tab created by disabled User.");
              PreparedStatement pstmt = con.prepareStatement(getQuery("tabulation.by.disabled.user"));
              pstmt.setString(1, dataSetId);
              pstmt.setString(2, dataSetId);
              ResultSet rs = pstmt.executeQuery();
               
              while (rs.next()) 
              {
                   primaryId      = rs.getString(1);
                   userDetails    = rs.getString(2);
                   objectName     = rs.getString(3); 

                  // The report line uses the raw values, before escaping, so names appear as
                  // stored.
                  invalidDataWriter.write(String.format(LOGGER_FORMAT, primaryId, "Tabulation", objectName, userDetails, CREATEDBYDISUSER) + "\n");
                  
                  primaryId      = toSqlStringContent(primaryId);
                  userDetails    = toSingleLine(userDetails);
                  objectName     = toSingleLine(objectName);

                  deleteWriter.write("##   Delete Queries for  Tabulation:  " + objectName + " created by disabled User: " + userDetails + " Start ##;" + "\n");
                  
                  //Query to delete Dashboard Panel measures
                  deleteWriter.write("DELETE from dashboard_panel_measures where DASHBOARD_PANEL_PREF_ID IN ( " );
                  deleteWriter.append("SELECT DASHBOARD_PANEL_PREF_ID from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN ( " ); 
                  deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where BOOKMARK_ID IN  ( " );
                  // Every dependent delete reaches its bookmarks through ref_cross_tab by this id,
                  // which is why that table's row is deleted last; removing it earlier would make
                  // the remaining subqueries match nothing.
                  deleteWriter.append("SELECT `BOOKMARK_ID` from ref_cross_tab  where `REF_BK_CROSSTAB_ID` ='" + primaryId + "')));" + "\n");
                  
                  //Query to delete Dashboard Panel filters
                  deleteWriter.write("DELETE from dashboard_panel_filters where DASHBOARD_PANEL_PREFS_ID IN (  ");
                  deleteWriter.append("SELECT DASHBOARD_PANEL_PREF_ID from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN( ");
                  deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where BOOKMARK_ID IN ( ");
                  deleteWriter.append("SELECT `BOOKMARK_ID` from ref_cross_tab  where `REF_BK_CROSSTAB_ID` ='" + primaryId + "')));" + "\n");

                  //Query to delete Dashboard Panel preferences
                  deleteWriter.write("DELETE from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN( " );
                  deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where BOOKMARK_ID IN ( ");
                  deleteWriter.append("SELECT `BOOKMARK_ID` from ref_cross_tab  where `REF_BK_CROSSTAB_ID` ='" + primaryId + "'));" + "\n"); 

                  //Query to delete Dashboard Panel content
                  deleteWriter.write("DELETE from dashboard_panel_content where BOOKMARK_ID IN ( " );
                  // Content rows go only after measures, filters and preferences, whose subqueries
                  // select through them.
                  deleteWriter.append("SELECT `BOOKMARK_ID` from ref_cross_tab  where `REF_BK_CROSSTAB_ID` ='" + primaryId + "');" + "\n");
                  
                  //Query to delete Dashboard pannel
                  deleteWriter.write("DELETE from dashboard_panel where DASHBOARD_PANEL_ID not IN (SELECT DASHBOARD_PANEL_ID from dashboard_panel_content );\n");
                
                  //Query to delete Dashboard.
                  deleteWriter.write("DELETE from dashboard where DASHBOARD_ID not IN(SELECT  DASHBOARD_ID from dashboard_panel group by DASHBOARD_ID  );\n");
                
                  //Query to delete Dashboard pdf content.
                  deleteWriter.write("DELETE from dashboard_pdf_content where  PANEL_ID not IN (SELECT DASHBOARD_PANEL_ID from dashboard_panel_content );\n");
                
                  //Query to delete Dashboard pdf master .
                  deleteWriter.write("DELETE from dashboard_pdf_master where file_id not IN (select FILE_ID from  dashboard_pdf_content);\n");
                  
                  //Query to delete ObjEmWindowstate
                  deleteWriter.write("DELETE FROM obj_em_window_state   where `EM_BOOKMARK_ID` IN ( ");
                  // Window states and then the bookmark itself follow all dashboard rows, still
                  // reached through ref_cross_tab.
                  deleteWriter.append("SELECT `BOOKMARK_ID` from ref_cross_tab where `REF_BK_CROSSTAB_ID`='" + primaryId+"');" + "\n");
                  
                  //Query to delete Bookmark;
                  deleteWriter.write("DELETE FROM obj_em_bookmark   where `EM_BOOKMARK_ID`IN (");
                  deleteWriter.append("SELECT `BOOKMARK_ID` from ref_cross_tab  where `REF_BK_CROSSTAB_ID` ='" + primaryId+"');" + "\n");
                  
                  //Query to delete tabulation.
                  deleteWriter.write("DELETE FROM ref_cross_tab  where REF_BK_CROSSTAB_ID ='" + primaryId + "';\n");
                  
                  deleteWriter.write("##   Delete Queries for  Tabulation:  " + objectName + " created by disabled User: " + userDetails + " End ##;" + "\n\n");
              }
              closePreparedStatement(pstmt);
              closeResultSet(rs);
         }
        
         /*
          * checkAnalyticsByDisabledUser is to checks the Analytics created by disabled User 
          */
         private void checkAnalyticsByDisabledUser(Connection con, String dataSetId) throws Exception
         {
              // Column 1 is used as the analytics report id in every statement; dashboard content
              // is matched by ANALYTICS_REPORT_ID here instead of BOOKMARK_ID.
              LOGGER.info("Checking Analytics created by disabled User.");
              PreparedStatement pstmt = con.prepareStatement(getQuery("analytics.by.disabled.user"));
              pstmt.setString(1, dataSetId);
              pstmt.setString(2, dataSetId);
              ResultSet rs = pstmt.executeQuery();
               
              while (rs.next()) 
              {
                  primaryId      = rs.getString(1);
                  userDetails    = rs.getString(2); 
                  objectName     = rs.getString(3); 

                  invalidDataWriter.write(String.format(LOGGER_FORMAT, primaryId, "Analytics", objectName, userDetails, CREATEDBYDISUSER) + "\n");
                  primaryId      = toSqlStringContent(primaryId);
                  userDetails    = toSingleLine(userDetails);
                  objectName     = toSingleLine(objectName);
                  deleteWriter.write("##   Delete Queries for  Analytics:  " + objectName + " created by disabled User: " + userDetails + " Start ##;" + "\n");
                  
                  //Query to delete Dashboard Panel measures
                  deleteWriter.write("DELETE from dashboard_panel_measures where DASHBOARD_PANEL_PREF_ID IN ( " );
                  deleteWriter.append("SELECT DASHBOARD_PANEL_PREF_ID from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN( " ); 
                  deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where ANALYTICS_REPORT_ID='" + primaryId + "'));" + "\n");
                 
                  //Query to delete Dashboard Panel filters
                  deleteWriter.write("DELETE from dashboard_panel_filters where DASHBOARD_PANEL_PREFS_ID IN (  ");
                  deleteWriter.append("SELECT DASHBOARD_PANEL_PREF_ID from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN ( ");
                  deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where ANALYTICS_REPORT_ID='" + primaryId + "'));" + "\n");

                  //Query to delete Dashboard Panel preferences
                  deleteWriter.write("DELETE from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN ( " );
                  deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where ANALYTICS_REPORT_ID='" + primaryId + "');" + "\n"); 

                  //Query to delete Dashboard Panel content
                  deleteWriter.write("DELETE from dashboard_panel_content where ANALYTICS_REPORT_ID='" + primaryId + "';" + "\n");
                  
                  //Query to delete Dashboard pannel
                  deleteWriter.write("DELETE from dashboard_panel where DASHBOARD_PANEL_ID not IN (SELECT DASHBOARD_PANEL_ID from dashboard_panel_content );\n");
                
                  //Query to delete Dashboard.
                  deleteWriter.write("DELETE from dashboard where DASHBOARD_ID not IN(SELECT  DASHBOARD_ID from dashboard_panel group by DASHBOARD_ID  );\n");
                
                  //Query to delete Dashboard pdf content.
                  deleteWriter.write("DELETE from dashboard_pdf_content where  PANEL_ID not IN (SELECT DASHBOARD_PANEL_ID from dashboard_panel_content );\n");
                
                  //Query to delete Dashboard pdf master.
                  deleteWriter.write("DELETE from dashboard_pdf_master where file_id not IN (select FILE_ID from  dashboard_pdf_content);\n");
                  
                  // Filter members are found through analytics_filter, so they are deleted before
                  // the filter rows they hang off.
                  deleteWriter.write("DELETE FROM analytics_filter_members WHERE filter_id IN (SELECT filter_id FROM analytics_filter WHERE report_id ='" + primaryId + "');\n");
                  deleteWriter.write("DELETE FROM analytics_filter WHERE report_id ='" + primaryId + "';\n");
                  deleteWriter.write("DELETE FROM analytics_trend_options WHERE report_id ='" + primaryId + "';\n");
                  deleteWriter.write("DELETE FROM analytics_topn_options WHERE report_id ='" + primaryId + "';\n");
                  deleteWriter.write("DELETE FROM analytics_trend_preferences WHERE report_id='" + primaryId + "';\n");
                  deleteWriter.write("DELETE FROM ref_analytics WHERE ANALYTIC_REPORT_ID ='" + primaryId + "';\n");
                  deleteWriter.write("DELETE FROM analytics_conditions WHERE report_id ='" + primaryId + "';\n");
                  // The master row goes last, after every table keyed by the same report id.
                  deleteWriter.write("DELETE FROM  analytics_report_master WHERE  report_id = '" + primaryId + "';\n");
                  deleteWriter.write("##   Delete Queries for  Analytics:  " + objectName + " created by disabled User: " + userDetails + " End ##;" + "\n\n");
              }
              closePreparedStatement(pstmt);
              closeResultSet(rs);
         }
        
        /*
         * checkTopReportsByDisabledUser is to check the top reports created by  disabled user
         */
        private void checkTopReportsByDisabledUser(Connection con, String dataSetId) throws Exception
        {
             // Column 1 is the REPORT_ID of report_metadata; a fourth column picks which kind of
             // object the report wraps and therefore which branch below writes the deletes.
             LOGGER.info("Checking top reports created by disabled user.");
             PreparedStatement pstmt = con.prepareStatement(getQuery("topreports.by.disabled.user"));
             pstmt.setString(1, dataSetId);
             pstmt.setString(2, dataSetId);
             ResultSet rs = pstmt.executeQuery();
           
             while (rs.next()) 
             {
                 primaryId      = rs.getString(1);
                 userDetails    = rs.getString(2);
                 objectName     = rs.getString(3); 
                 String type    = rs.getString(4);

                 invalidDataWriter.write(String.format(LOGGER_FORMAT, primaryId, "Top Reports", objectName, userDetails, CREATEDBYDISUSER) + "\n");
                 primaryId      = toSqlStringContent(primaryId);
                 userDetails    = toSingleLine(userDetails);
                 objectName     = toSingleLine(objectName);
                 deleteWriter.write("##   Delete Queries for  Top Reports:  " + objectName + " created by disabled User: " + userDetails + " Start ##;" + "\n");
               
                 
                 // Type "1": the report wraps a bookmark; window states, the bookmark and its
                 // tabulations are reached through report_metadata.BOOKMARK_ID, so report_metadata
                 // is deleted last.
                 if(type != null && "1".equals(type))
                 {
                     //Query to delete ObjEmWindowstate
                     deleteWriter.write("DELETE FROM obj_em_window_state   where `EM_BOOKMARK_ID` IN ( ");
                     deleteWriter.append("SELECT `BOOKMARK_ID` from report_metadata   where `REPORT_ID`='" + primaryId + "');" + "\n");
                                      
                     //Query to delete Bookmark;
                     deleteWriter.write("DELETE FROM obj_em_bookmark   where `EM_BOOKMARK_ID` IN (");
                     deleteWriter.append("select `BOOKMARK_ID` from report_metadata  where `REPORT_ID` ='" + primaryId + "');" + "\n");
                                
                     // Tabulations are matched through report_metadata rather than
                     // obj_em_bookmark, so this still works after the bookmark row above is gone.
                     deleteWriter.write("DELETE FROM ref_cross_tab  where BOOKMARK_ID IN (");
                     deleteWriter.append("SELECT BOOKMARK_ID from report_metadata  where `REPORT_ID` ='" + primaryId + "');\n");
                      
                     deleteWriter.write("DELETE  FROM report_metadata  WHERE `REPORT_ID`='" + primaryId+"';\n");
                 }
                 else if(type != null && "2".equals(type))
                 {
                   
                     // Type "2": the report wraps an analytics report; each table is matched
                     // against the ANALYTICS_ID stored in report_metadata, so that row must
                     // outlive all of these statements.
                     deleteWriter.write("DELETE FROM analytics_filter_members WHERE filter_id IN (");
                     deleteWriter.append("SELECT filter_id FROM analytics_filter WHERE report_id IN ("); 
                     deleteWriter.append("SELECT ANALYTICS_ID FROM `report_metadata`  WHERE REPORT_ID='" + primaryId+"'));\n");
                     
                     deleteWriter.write("DELETE FROM analytics_filter WHERE report_id IN (");
                     deleteWriter.append("SELECT ANALYTICS_ID FROM `report_metadata`  WHERE REPORT_ID='" + primaryId+"');\n");
                     
                     deleteWriter.write("DELETE FROM analytics_trend_options WHERE report_id IN (");
                     deleteWriter.append("SELECT ANALYTICS_ID FROM `report_metadata`  WHERE REPORT_ID='" + primaryId+"');\n");
                     
                     deleteWriter.write("DELETE FROM analytics_topn_options WHERE report_id IN (");
                     deleteWriter.append("SELECT ANALYTICS_ID FROM `report_metadata`  WHERE REPORT_ID='" + primaryId+"');\n");
                     
                     deleteWriter.write("DELETE FROM analytics_trend_preferences WHERE report_id IN ( ");
                     deleteWriter.append("SELECT ANALYTICS_ID FROM `report_metadata`  WHERE REPORT_ID='" + primaryId+"');\n");
                     
                     // These two tables are matched on their report id columns against the
                     // ANALYTICS_ID values.
                     deleteWriter.write("DELETE FROM ref_analytics WHERE ANALYTIC_REPORT_ID IN (");
                     deleteWriter.append("SELECT ANALYTICS_ID FROM `report_metadata`  WHERE REPORT_ID='" + primaryId+"');\n");
                     
                     deleteWriter.write("DELETE FROM analytics_conditions WHERE report_id IN (");
                     deleteWriter.append("SELECT ANALYTICS_ID FROM `report_metadata`  WHERE REPORT_ID='" + primaryId+"');\n");
                     
                     deleteWriter.write("DELETE FROM  analytics_report_master WHERE  report_id IN (");
                     deleteWriter.append("SELECT ANALYTICS_ID FROM `report_metadata`  WHERE REPORT_ID='" + primaryId+"');\n");
                     
                     deleteWriter.write("DELETE  FROM report_metadata  WHERE `REPORT_ID`='" + primaryId +"';\n");
                 }
                 else if(type != null && "3".equals(type))
                 {
                     //Query to delete Bookmark;
                     deleteWriter.write("DELETE FROM obj_em_bookmark   where `EM_BOOKMARK_ID`IN (");
                     // Type "3": same as type "1" except that window states are not deleted.
                     deleteWriter.append("SELECT `BOOKMARK_ID` from report_metadata  where `REPORT_ID` ='" + primaryId + "');" + "\n");
                                
                     deleteWriter.write("DELETE FROM ref_cross_tab  where BOOKMARK_ID IN (");
                     deleteWriter.append("SELECT BOOKMARK_ID from report_metadata  where `REPORT_ID` ='" + primaryId + "');\n");
                                     
                     deleteWriter.write("DELETE  FROM report_metadata  WHERE `REPORT_ID`='" + primaryId +"';\n");
                 }
                 
                 // Any other type, null included, leaves only the start and end markers with no
                 // DELETE between them.
                 deleteWriter.write("##   Delete Queries for  Top Reports:  " + objectName + " created by disabled User: " + userDetails + " End ##;" + "\n\n");
             }
             closePreparedStatement(pstmt);
             closeResultSet(rs); 
        }
        
        /*
         * Feedback created by disabled user
         */
        private void checkFeedbackByDisabledUser(Connection con,String DataSetId) throws Exception 
       {
              // Report-only check: nothing is written to the script, so flagged feedback is never
              // removed by runcleanup.
              LOGGER.info("Checking feedback by disabled user");
              PreparedStatement pstmt = con.prepareStatement(getQuery("feedback.by.disabled.user"));
              pstmt.setString(1, DataSetId);
              pstmt.setString(2, DataSetId);
              ResultSet rs = pstmt.executeQuery();
              while (rs.next()) 
              {
                  primaryId   = rs.getString(1);
                  userDetails = rs.getString(2);
                
                  // Uses its own four-column layout of widths 50, 50, 40 and 30 with no name
                  // column; values are written raw because no DELETE is generated.
                  invalidDataWriter.write(String.format("%-50s%-50s%-40s%-30s", primaryId, "Feedback", userDetails, "created by Disabled User") + "\n");
              }
              closePreparedStatement(pstmt);
              closeResultSet(rs);
      }

        /*
         * checkOrphanDimPreferences method checks for dimension present in controldb for which dimension is deleted.
         */
        private void checkOrphanDimPreferences(Connection con,String DataSetId) throws Exception 
        {
               // One placeholder only; column 1 is used as EM_DIM_PREFS_ID and column 2 is the
               // dimension name.
               LOGGER.info("Checking dimension preferences present in controldb for which dimension is deleted.");
               PreparedStatement pstmt = con.prepareStatement(getQuery("orphan.dimension.preferences"));
               pstmt.setString(1, DataSetId);
               ResultSet rs = pstmt.executeQuery();
            
               while (rs.next()) 
               {
                      primaryId  = rs.getString(1);
                      objectName = rs.getString(2);
                 
                      // Four columns with a 75-wide name column; the reason text embeds the raw
                      // name.
                      invalidDataWriter.write(String.format("%-50s%-15s%-75s%-30s", primaryId, "Dimension", objectName, " Dimension " + objectName + " is deleted.") + "\n");
                      primaryId  = toSqlStringContent(primaryId);
                      objectName = toSingleLine(objectName);
                      deleteWriter.write("##   Delete Queries for  dimension preferences present in controldb for which dimension:  " + objectName + " is deleted Start ##;" + "\n");
                      //Query to delete dimension meta of the dimension preferences
                      
                      deleteWriter.write( "DELETE  FROM   dimension_meta WHERE  `DIMENSION_META_ID`IN (");
                      // The dimension_meta row is reached through the preference row's
                      // DIM_META_ID; this is the only statement written per row.
                      deleteWriter.append("SELECT DIM_META_ID FROM obj_em_dim_prefs WHERE EM_DIM_PREFS_ID='" + primaryId + "');\n");
                     
                      deleteWriter.write("##   Delete Queries for  dimension preferences present in controldb for which dimension:  " + objectName + " is deleted End ##;" + "\n\n");
               }
               closePreparedStatement(pstmt);
               closeResultSet(rs);
        }

        /*
         * checkIncosistentTabulation method checks for Tabulation present in controldb for which bookmark is deleted.
         */
        private void checkIncosistentTabulation(Connection con,String DataSetId) throws Exception 
        {
              // Writes the same statement sequence as checkTabulationByDisabledUser for rows from
              // a different query with one placeholder; only the report reason and marker text
              // differ.
              LOGGER.info("Checking Tabulation present in controldb for which bookmark is deleted.");
              PreparedStatement pstmt = con.prepareStatement(getQuery("tabulation.with.missing.bookmark"));
              pstmt.setString(1, DataSetId);
              ResultSet rs = pstmt.executeQuery();
              
              while (rs.next()) 
              {
                  primaryId      = rs.getString(1);
                  userDetails    = rs.getString(2);
                  objectName     = rs.getString(3);
                  
                  invalidDataWriter.write(String.format("%-50s%-15s%-35s%-40s%-30s", primaryId, "Tabulation", objectName, userDetails, " Tabulation with missing bookmark") + "\n");             
                  primaryId      = toSqlStringContent(primaryId);
                  userDetails    = toSingleLine(userDetails);
                  objectName     = toSingleLine(objectName);
                  deleteWriter.write("##   Delete Queries for  Tabulation: " + objectName + " present in controldb created by: " + userDetails + "for which bookmark is deleted Start ##;" + "\n");
                  
                  //Query to delete Dashboard Panel measures
                  deleteWriter.write("DELETE from dashboard_panel_measures where DASHBOARD_PANEL_PREF_ID IN ( " );
                  deleteWriter.append("SELECT DASHBOARD_PANEL_PREF_ID from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN( " ); 
                  deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where BOOKMARK_ID IN( ");
                  // As in the disabled-user tabulation check, every dependent row is reached
                  // through ref_cross_tab by this id, so ref_cross_tab is deleted last.
                  deleteWriter.append("SELECT `BOOKMARK_ID` from ref_cross_tab  where `REF_BK_CROSSTAB_ID` ='" + primaryId + "')));" + "\n");
                  
                  //Query to delete Dashboard Panel filters
                  deleteWriter.write("DELETE from dashboard_panel_filters where DASHBOARD_PANEL_PREFS_ID IN(  ");
                  deleteWriter.append("SELECT DASHBOARD_PANEL_PREF_ID from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN( ");
                  deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where BOOKMARK_ID IN( ");
                  deleteWriter.append("SELECT `BOOKMARK_ID` from ref_cross_tab  where `REF_BK_CROSSTAB_ID` ='" + primaryId + "')));" + "\n");

                  //Query to delete Dashboard Panel preferences
                  deleteWriter.write("DELETE from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN( " );
                  deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where BOOKMARK_ID IN( ");
                  deleteWriter.append("SELECT `BOOKMARK_ID` from ref_cross_tab  where `REF_BK_CROSSTAB_ID` ='" + primaryId + "'));" + "\n"); 

                  //Query to delete Dashboard Panel content
                  deleteWriter.write("DELETE from dashboard_panel_content where BOOKMARK_ID  IN( " );
                  deleteWriter.append("SELECT `BOOKMARK_ID` from ref_cross_tab  where `REF_BK_CROSSTAB_ID` ='" + primaryId + "');" + "\n");
                  
                  //Query to delete Dashboard pannel
                  deleteWriter.write("DELETE from dashboard_panel where DASHBOARD_PANEL_ID not IN (select DASHBOARD_PANEL_ID from dashboard_panel_content );\n");
                
                  //Query to delete Dashboard.
                  deleteWriter.write("DELETE from dashboard where DASHBOARD_ID not IN(select  DASHBOARD_ID from dashboard_panel group by DASHBOARD_ID  );\n");
                
                  //Query to delete Dashboard pdf content.
                  deleteWriter.write("DELETE from dashboard_pdf_content where  PANEL_ID not IN (select DASHBOARD_PANEL_ID from dashboard_panel_content );\n");
                
                  //Query to delete Dashboard pdf master .
                  deleteWriter.write("DELETE from dashboard_pdf_master where file_id not IN (select FILE_ID from  dashboard_pdf_content);\n");
                  
                  //Query to delete ObjEmWindowstate
                  deleteWriter.write("DELETE  FROM obj_em_window_state   where `EM_BOOKMARK_ID` IN (");
                  deleteWriter.append("SELECT `BOOKMARK_ID` from ref_cross_tab   where `REF_BK_CROSSTAB_ID`='" + primaryId+"');" + "\n");

                  //Query to delete Bookmark;
                  deleteWriter.write("DELETE  FROM obj_em_bookmark   where `EM_BOOKMARK_ID` IN (");
                  // Window states come first because both they and the bookmarks are found through
                  // ref_cross_tab, which still exists at this point.
                  deleteWriter.append("SELECT `BOOKMARK_ID` from ref_cross_tab  where `REF_BK_CROSSTAB_ID` ='" + primaryId+"');" + "\n");
                  
                  //Query to delete tabulation.
                  deleteWriter.write("DELETE  FROM ref_cross_tab  where REF_BK_CROSSTAB_ID ='" + primaryId + "';\n");
                      
                  deleteWriter.write("##   Delete Queries for  Tabulation: " + objectName + " present in controldb created by: " + userDetails + "for which bookmark is deleted End ##;" + "\n\n");
              }
              closePreparedStatement(pstmt);
              closeResultSet(rs);
      }

      /*
       *   checkIncosistentfeedback method checks for feedback present in controldb for which bookmark is deleted.
       */
      private void checkIncosistentfeedback(Connection con,String DataSetId) throws Exception 
     {
           // Report-only, like checkFeedbackByDisabledUser: rows are listed but get no DELETE.
           LOGGER.info("Checking feedback present in controldb for which bookmark is deleted.");
           PreparedStatement pstmt = con.prepareStatement(getQuery("feedback.with.missing.bookmark"));
           pstmt.setString(1, DataSetId);
           ResultSet rs = pstmt.executeQuery();
           while (rs.next()) 
           {
                 primaryId   = rs.getString(1);
                 userDetails = rs.getString(2);
                 
                 invalidDataWriter.write(String.format("%-50s%-50s%-40s%-30s", primaryId, "Feedback", userDetails, " Feedback with missing bookmark") + "\n");
           }
           closePreparedStatement(pstmt);
           closeResultSet(rs);
    }

    /*
     * checkIncosistentbookmark method checks for  invalid  bookmark present in controldb.
     */     
    private void checkIncosistentbookmark(Connection con,String DataSetId) throws Exception 
    {
            // Same dashboard sequence as checkBookmarkByDisabledUser but without the window-state
            // delete; bookmark and tabulation rows are matched directly by the literal id.
            LOGGER.info("Checking invalid  bookmark present in controldb.");       
            PreparedStatement pstmt = con.prepareStatement(getQuery("bookmark.with.incosistent.state"));
            pstmt.setString(1, DataSetId);
            ResultSet rs = pstmt.executeQuery();
            
            while (rs.next()) 
            {
                 primaryId      = rs.getString(1);
                 userDetails    = rs.getString(2);
                 objectName     = rs.getString(3);
               
                 invalidDataWriter.write(String.format(LOGGER_FORMAT, primaryId, "Bookmark", objectName, userDetails, " Invalid Bookmark") + "\n");
                 primaryId      = toSqlStringContent(primaryId);
                 userDetails    = toSingleLine(userDetails);
                 objectName     = toSingleLine(objectName);
                 deleteWriter.write("##   Delete Queries for invalid Bookmark: " + objectName + " present in controldb created by: " + userDetails + " Start ##;" + "\n");
                 
                 //Query to delete Dashboard Panel measures
                  deleteWriter.write("DELETE from dashboard_panel_measures where DASHBOARD_PANEL_PREF_ID IN ( " );
                  deleteWriter.append("SELECT DASHBOARD_PANEL_PREF_ID from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN ( " ); 
                  deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where  BOOKMARK_ID='" + primaryId + "'));" + "\n");
                  
                  //Query to delete Dashboard Panel filters
                  deleteWriter.write("DELETE from dashboard_panel_filters where DASHBOARD_PANEL_PREFS_ID IN (  ");
                  deleteWriter.append("SELECT DASHBOARD_PANEL_PREF_ID from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN( ");
                  deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where BOOKMARK_ID='" + primaryId + "'));" + "\n");

                  //Query to delete Dashboard Panel preferences
                  deleteWriter.write("DELETE from dashboard_panel_preferences where DASHBOARD_PANEL_CONTENT_ID IN( " );
                  deleteWriter.append("SELECT  DASHBOARD_PANEL_CONTENT_ID from dashboard_panel_content where BOOKMARK_ID='" + primaryId + "');" + "\n"); 

                  //Query to delete Dashboard Panel content
                  deleteWriter.write("DELETE from dashboard_panel_content where BOOKMARK_ID='" + primaryId + "';" + "\n");
                  
                  //Query to delete Dashboard pannel
                  deleteWriter.write("DELETE from dashboard_panel where DASHBOARD_PANEL_ID not IN (SELECT DASHBOARD_PANEL_ID from dashboard_panel_content );\n");
                
                  //Query to delete Dashboard.
                  deleteWriter.write("DELETE from dashboard where DASHBOARD_ID not IN(select  DASHBOARD_ID from dashboard_panel group by DASHBOARD_ID  );\n");
                
                  //Query to delete Dashboard pdf content.
                  deleteWriter.write("DELETE from dashboard_pdf_content where  PANEL_ID not IN (SELECT DASHBOARD_PANEL_ID from dashboard_panel_content );\n");
                
                  //Query to delete Dashboard pdf master .
                  deleteWriter.write("DELETE from dashboard_pdf_master where file_id not IN (select FILE_ID from  dashboard_pdf_content);\n");
                  
                  //Query to delete Bookmark;
                  deleteWriter.write("DELETE FROM obj_em_bookmark   where `EM_BOOKMARK_ID`='" + primaryId + "';" + "\n");
               
                  // This matches BOOKMARK_ID by the literal id rather than through
                  // obj_em_bookmark, so it still works after the bookmark row above is gone.
                  deleteWriter.write("DELETE FROM ref_cross_tab  where BOOKMARK_ID ='" + primaryId + "';\n");
                  
                  deleteWriter.write("##   Delete Queries for invalid Bookmark: " + objectName + " present in controldb created by: " + userDetails + " End ##;" + "\n\n");
            }
            closePreparedStatement(pstmt);
            closeResultSet(rs);
    }
    
    /*
     *  Runcleanup Task calling the method to give option to user to execute the Delete sql or not.
     */
    private void runcleanTask(String queryFileName) throws Exception
    {
             LOGGER.info("in runcleanTask");       
             // Reads console lines; the reader needs no closing because this method ends the JVM.
             BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
             String userinput;
             
             do 
             {
                 System.out.println("\nInvalid Data file is been created along with deletesql .\nDo you want execute delete file?");
                 System.out.println("------------------------------------------------------------------");
                 System.out.println("\nPlease, Enter Your Choice : YES / NO ");
                 // trim lets " yes " count, and the comparisons ignore case, so YES, yes and Yes
                 // all run the script.
                 userinput = in.readLine().trim();                   
                 // Only yes and no end the loop: any other answer, an empty line included, prints
                 // the prompt again.
                 if("Yes".equalsIgnoreCase(userinput))
                 {
                       // If runcleanup throws, the exception leaves this method before
                       // System.exit, so main logs and rethrows it.
                       runcleanup(queryFileName);
                       break;
                 }              
             }
             while(!"No".equalsIgnoreCase(userinput));            
             System.out.println("\nProgram Terminated . . . . !\n");              
             // Ends the JVM with status 0 whether or not the script was run.
             System.exit(0);         
     }
        
     /*
      *  Runcleanup method will executes the deletesql.
      */
     private void runcleanup(String queryFileName) throws Exception
     {
         LOGGER.info(" in runcleanup,to execute delete queries");
         Connection con = null;
         Scanner scanner = null;
         try
         {
                // A fresh connection is opened because validateControldb closed its own; one
                // Statement is reused for every line.
                con = getcontroldbConnection();
                Statement stmt = con.createStatement();
               
               // The path is built the same way validateControldb built it, so both must see the
               // same user.dir; FileReader uses the platform default charset, matching the
               // FileWriter that wrote the file.
               scanner = new Scanner(new FileReader(new File(System.getProperty("user.dir")+ File.separator + "Output" + File.separator + queryFileName)));
               
               while(scanner.hasNextLine())
               {
                    String query = scanner.nextLine();
                    // Empty lines and ## marker lines are skipped; any other line is sent as it
                    // stands, trailing semicolon included, so each line must hold exactly one
                    // statement. Scanner.nextLine splits on \n, \r and the Unicode separators that
                    // the two escaping helpers remove.
                    if(null != query && query.length() != 0 && !query.startsWith("##"))
                    {
                       LOGGER.info("executing SQL : "+query);
                       // Lines run one at a time in file order, the dependency order the check
                       // methods wrote them in; the first failure throws out of the loop and the
                       // lines after it are not executed.
                       int  rowsaffected = stmt.executeUpdate(query);                       
                       LOGGER.info(" rows deleted :"+rowsaffected);
                    }
               }               
               closeStatement(stmt);
         }
         catch(Exception e)
         {
             // Logged and rethrown; the finally block still closes the connection and the scanner.
             LOGGER.error("Exception occured in <runcleanup> Method of <ValidationUtility> ", e);
             throw e;
         }
         finally 
         {         
             if (con != null)
             {
                 con.close();
             }  
             if (scanner != null)
             {
                 scanner.close();
             }
         }
     }

     /*
      *  Escapes a value for use inside a single quoted SQL string literal on one line of the delete file.
      */
     private static String toSqlStringContent(String value)
     {
         // Null passes through; concatenated into a statement it becomes the text null between the
         // quotes.
         if (value == null)
         {
             return null;
         }
         // Backslashes are doubled first so those added by the later replacements are not doubled
         // again. Quotes are doubled for the SQL literal, CR and LF become the two-character
         // sequences backslash-r and backslash-n, and U+2028, U+2029 and U+0085, which
         // Scanner.nextLine also treats as line breaks, become spaces. Example: a'b, a newline,
         // then c becomes a''b\nc on one line.
         return value.replace("\\", "\\\\").replace("'", "''").replace("\r", "\\r").replace("\n", "\\n")
                     .replaceAll("[\\u2028\\u2029\\u0085]", " ");
     }

     /*
      *  Keeps a value on a single line of the delete file.
      */
     private static String toSingleLine(String value)
     {
         if (value == null)
         {
             // Null passes through and prints as the text null in markers and report lines.
             return null;
         }
         // Each line break character that Scanner.nextLine splits on becomes a space, so a name
         // cannot start a new script line; no quoting is done because these values appear only in
         // ## markers and the report. Example: Q1, CR, LF, Sales becomes "Q1  Sales" with two
         // spaces.
         return value.replaceAll("[\\r\\n\\u2028\\u2029\\u0085]", " ");
     }
}
