package com.dorsavik.gsksso;

import javax.security.auth.callback.Callback;

/**
 * This provides a mechanism for passing IP to authenticator implementation
 */
public class RemoteIPCallback implements Callback
{
	/**
	 * Null until setIpAddress is called; the callback only carries the value to the authenticator.
	 */
	private String _ipAddress;
	
	/**
	 * @return retrieve the user's IP address
	 */
	public String getIpAddress() {
		return _ipAddress;
	}
	/**
	 * @param ipAddress - set user's IP address
	 */
	public void setIpAddress(String ipAddress) {
		this._ipAddress = ipAddress;
	}
}
