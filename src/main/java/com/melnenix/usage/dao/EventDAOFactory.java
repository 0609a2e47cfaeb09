package com.melnenix.usage.dao;

import com.melnenix.util.ApplicationContextLocator;

/**
 * Factory to get the event DAO
 * 
 */
public class EventDAOFactory {

	/**
	 * Looked up from the application context on every call instead of being cached here.
	 */
	public static EventDAO getEventDAO() {
		return ApplicationContextLocator.getBean("eventDao", EventDAO.class);
	}

}
