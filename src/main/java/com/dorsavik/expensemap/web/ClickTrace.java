/*
 * Writes user activity events to the EventTrackingLogger at debug level, each as an XML message
 * that AppLogUtil.formatLogToXml builds from a string map. One doTrace reads the user, session and
 * data set from a ZSession. doTraceLoginEvent logs a login from a user name and session id. The
 * other doTrace writes one message per user from a map of feedback counts. Problems go to the
 * class logger as errors.
 */
package com.dorsavik.expensemap.web;

import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.framework.util.AppLogUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

abstract public class ClickTrace {
	
	private static Logger evntLogLogger = Logger.getLogger("EventTrackingLogger");
	private static ClassLogger logger = ClassLogger.getInstance(ClickTrace.class);
	
	
	/**
	 * A null ZSession logs an error and writes no event. A session without a user logs an error
	 * but still writes the event, with an empty property map.
	 */
	public static void doTrace(String eventType, HttpServletRequest request,ZSession zs) {
		Map<String, String> props = new HashMap<String, String>();
		String ssoUserId;
		if(zs!=null) {
			String zss = zs.getPrimaryKey().toString();
			if(zs.getUser()!=null) {		
			    ssoUserId = zs.getUser().getId();
				logger.debug("doTrace", "Before UserState "+ zss+"..."+ssoUserId);
				props.put("user_id", zs.getUser().getName());
				props.put("date", String.valueOf(System.currentTimeMillis()) );
				
		         if(request!=null)
		            props.put("session_id",request.getSession().getId());
	
                // Login events skip the company and data set. For other events with no data set
                // loaded, both are recorded as Unknown.
                if( !"LOGIN_EVENT".equalsIgnoreCase(eventType)) {                    
                    props.put("company_id",
                            zs.getDataSet() == null ? "Unknown" :
                                                      zs.getDataSet().getAcCompany().getId()
                            );
                    props.put("dataset_id",
                            zs.getDataSet() == null ? "Unknown" : zs.getDataSet().getId());
    
                }				
			} else {
				logger.error("doTrace", "UserState not found for session", null);
			}
			String appXMLMessage = AppLogUtil.formatLogToXml(eventType, props);
			evntLogLogger.debug(appXMLMessage);
		}
		else {
			logger.error("doTrace", "session not valid.", null);
		}
	}
	
	
	public static void doTraceLoginEvent(String username,String sessionId) {
		Map<String, String> props = new HashMap<String, String>(3);
		
		props.put("user_id", username);
		props.put("date", String.valueOf(System.currentTimeMillis()));
		props.put("session_id",sessionId);
		
		String appXMLMessage = AppLogUtil.formatLogToXml("LOGIN_EVENT", props);
		evntLogLogger.debug(appXMLMessage);
	}
	
	
	/**
	 * Each outer key is a user id, and its inner map of counts becomes that row's fields, with the
	 * Integer values turned into text. All rows share one timestamp taken before the loop. The
	 * user_id, date and dataset_name entries are put after the counts, so they replace any count
	 * with the same key. For example, {u1:{likes:3}} logs likes=3, user_id=u1, date and
	 * dataset_name.
	 */
	public static void doTrace(String eventType, Map<String, Map<String, Integer>> feedbackDetails, 
			String dataSetName) {
		Iterator<Map.Entry<String, Map<String, Integer>>> detailsIterator = feedbackDetails.entrySet().iterator();
		Map.Entry<String, Map<String, Integer>> currentDetailEntry;
		
		Map<String, Integer> currentUserFeedbackDetails;
		
		Map <String, String> currentRowDetails;
		Iterator<Map.Entry<String, Integer>> currentDetailEntryIterator;
		Map.Entry<String, Integer> entry; 
		String currentDate = String.valueOf(System.currentTimeMillis());
		while(detailsIterator.hasNext()) {
			currentDetailEntry = detailsIterator.next();
			currentUserFeedbackDetails = currentDetailEntry.getValue();
			currentRowDetails = new HashMap<String, String>();
			
			currentDetailEntryIterator = currentUserFeedbackDetails.entrySet().iterator();
			while(currentDetailEntryIterator.hasNext()) {
				entry = currentDetailEntryIterator.next();
				currentRowDetails.put(entry.getKey(), entry.getValue().toString());
			}
			currentRowDetails.put("user_id", currentDetailEntry.getKey());
			currentRowDetails.put("date", currentDate);
			currentRowDetails.put("dataset_name", dataSetName);
			String appXMLMessage = AppLogUtil.formatLogToXml(eventType,
					currentRowDetails);
			evntLogLogger.debug(appXMLMessage);
		}
		
		
	}
}
