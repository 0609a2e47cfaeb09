/*
 * Serializable request contract for the test framework, giving request, user and session ids, a
 * settable session and the host URL.
 */
package com.melnenix.spendmanager.framework.unittest;

import com.fendano.ApplicationServices.SessionService;

import java.io.Serializable;

public interface SdmRequest extends Serializable{
	public String getId();
	public String getUserId();
	public String getSessionId();
	public void setSession(SessionService session);
	public SessionService getSession();
	public String getHostURL();
}
