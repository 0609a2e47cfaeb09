package com.dorsavik.gsksso;

import javax.security.auth.callback.Callback;

/**
 * Asks the callback handler for a named value of the request (the SSO token, the user): the
 * handler looks the name up and sets the value it finds, or null.
 */
public class NameValueStringCallback implements Callback
{
	private String _paramName;
	private String _paramValue;

	/**
	 * @param paramName name of the request parameter, session attribute or cookie to read
	 */
	public NameValueStringCallback(String paramName) {
		this._paramName = paramName;
	}

	public String getParamName() {
		return _paramName;
	}

	/**
	 * Null until the handler sets it, and stays null when the handler finds nothing for the name.
	 */
	public String getParamValue() {
		return _paramValue;
	}

	public void setParamValue(String paramValue) {
		this._paramValue = paramValue;
	}
}
