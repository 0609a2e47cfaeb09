/*
 * Lifecycle contract for a service that can be started, stopped, given parameters and polled.
 */
package com.fendano.Utility.startup;

import java.util.Hashtable;

public interface Startable {
	public void start() throws Exception;
	public void stop() throws Exception;
	
	public void setParams(Hashtable params);
	
	public boolean isRunning();
}
