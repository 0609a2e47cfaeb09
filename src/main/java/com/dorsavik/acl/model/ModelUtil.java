/*
 * Gives static access to the shared session home and to the manager session bean.
 */
package com.dorsavik.acl.model;

import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.impl.ACSessionImpl;

public class ModelUtil {

	/**
	 * Created once at class load and shared by all callers of getACSessionHome.
	 */
	private static ACSessionImpl ivACSessionImpl = new ACSessionImpl();

	public static ACSessionHome getACSessionHome() {
		return ivACSessionImpl;
	}

	public static ACManagerSession getACManagerSession() {
		// Looks the bean up on every call rather than caching it.
		return ApplicationContextLocator.getBean("acManagerSession", com.dorsavik.acl.model.ACManagerSession.class);
	}
}
