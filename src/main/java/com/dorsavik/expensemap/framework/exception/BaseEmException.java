/*
 * Contract shared by EM exceptions: correlation id, message key, logged flag, root flag and
 * wrapped cause.
 */
package com.dorsavik.expensemap.framework.exception;

public interface BaseEmException {
	public boolean isRoot();
	public String getId();
	public String getIl8nKey();
	public boolean isLogged();
	public void setLogged();
	public Throwable getParentException();
}
