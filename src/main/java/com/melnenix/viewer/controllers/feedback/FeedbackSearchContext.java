/*
 * Holds the criteria of a feedback search: a start and end date and time entered as strings, a
 * user, a keyword, a disposition, the chosen feedback types and a map of count labels for each
 * type. getFormDate and getToDate rebuild the range bounds as Date values from the string fields
 * on every call, so the Date fields stored by setFormDate and setToDate play no part in what those
 * getters return.
 */
package com.melnenix.viewer.controllers.feedback;

import com.melnenix.arf.support.impl.UserUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FeedbackSearchContext {

	private String startSearchDate;
	private String startSearchTime;
	private String endSearchDate;
	private String endSearchTime;
	private Date formDate;
	private Date toDate;
	private String user;
	private String  searchKeyword;
	private String disposition;
	private String[] feedbackTypeSelected;
	private Map<String,String> feedbackTypeCountMap;
	public FeedbackSearchContext(){
		// The map starts with five keys, each labelled "(0)", so a type label can be read before
		// any count has been put in.
		feedbackTypeCountMap = new HashMap<String, String> (5);
		feedbackTypeCountMap.put("Add", "(0)");
		feedbackTypeCountMap.put("Map", "(0)");
		feedbackTypeCountMap.put("Move", "(0)");
		feedbackTypeCountMap.put("Rename", "(0)");
		feedbackTypeCountMap.put("All", "(0)");
	}
	public Map<String, String> getFeedbackTypeCountMap() {
		return feedbackTypeCountMap;
	}
	public void setFeedbackTypeCountMap(Map<String, String> feedbackTypeCountMap) {
		this.feedbackTypeCountMap = feedbackTypeCountMap;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getSearchKeyword() {
		return searchKeyword;
	}
	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}
	
	public String getDisposition() {
		return disposition;
	}
	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}
	public String[] getFeedbackTypeSelected() {
		return feedbackTypeSelected;
	}
	public void setFeedbackTypeSelected(String[] feedbackTypeSelected) {
		this.feedbackTypeSelected = feedbackTypeSelected;
	}
	public String getStartSearchDate() {
		return startSearchDate;
	}
	public void setStartSearchDate(String startSearchDate) {
		this.startSearchDate = startSearchDate;
	}
	public String getStartSearchTime() {
		return startSearchTime;
	}
	public void setStartSearchTime(String startSearchTime) {
		this.startSearchTime = startSearchTime;
	}
	public String getEndSearchDate() {
		return endSearchDate;
	}
	public void setEndSearchDate(String endSearchDate) {
		this.endSearchDate = endSearchDate;
	}
	public String getEndSearchTime() {
		return endSearchTime;
	}
	public void setEndSearchTime(String endSearchTime) {
		this.endSearchTime = endSearchTime;
	}
	public Date getFormDate() {
		// Returns null unless both the start date and the start time are non-empty.
		if(StringUtils.isNotEmpty(startSearchDate) && StringUtils.isNotEmpty(startSearchTime)){
			Calendar calendar = Calendar.getInstance(UserUtils.getFormatLocale());
			// Reads the date by fixed positions: year from characters 0-3, month from 5-6 and day
			// from 8 onward, as in a YYYY-MM-DD value. A month of "04" becomes 3 because Calendar
			// months start at zero. A shorter or non-numeric string throws instead of returning
			// null.
			calendar.set(Integer.parseInt(startSearchDate.substring(0, 4)),
					Integer.parseInt(startSearchDate.substring(5, 7)) - 1, 
					Integer.parseInt(startSearchDate.substring(8)));
			// The hour sits at index 1-2 and the minute at 4-5, so one character precedes the
			// hour. Seconds and milliseconds are never set, so they keep the current moment's
			// values from Calendar.getInstance.
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startSearchTime.substring(1, 3)));
			calendar.set(Calendar.MINUTE, Integer.parseInt(startSearchTime.substring(4, 6)));
			return calendar.getTime();
		}
		return null;
	}
	public void setFormDate(Date formDate) {
		this.formDate = formDate;
	}
	public Date getToDate() {
		// Builds the end bound from the end date and time with the same positions and null rule as
		// getFormDate.
		if(StringUtils.isNotEmpty(endSearchDate) && StringUtils.isNotEmpty(endSearchTime)){
			Calendar calendar = Calendar.getInstance(UserUtils.getFormatLocale());
			calendar.set(Integer.parseInt(endSearchDate.substring(0, 4)),
					Integer.parseInt(endSearchDate.substring(5, 7)) - 1,
					Integer.parseInt(endSearchDate.substring(8)));
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endSearchTime.substring(1, 3)));
			calendar.set(Calendar.MINUTE, Integer.parseInt(endSearchTime.substring(4, 6)));
			return calendar.getTime();
		}
		return null;
	}
	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
	
}
