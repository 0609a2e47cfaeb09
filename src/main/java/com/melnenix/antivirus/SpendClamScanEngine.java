/*
 * Clam scan engine that takes its server host and port from application properties instead of
 * external setters.
 */
package com.melnenix.antivirus;

import com.melnenix.framework.security.antivirus.providers.clam.ClamScanEngine;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

public class SpendClamScanEngine extends ClamScanEngine {
	
	@Override
	public void initialize() {
		String hostName = ExpenseMapAppProperties.getAntivirusServerHost();
		int port = ExpenseMapAppProperties.getAntivirusServerPort();
		
		// Host and port must be set before super.initialize so the base engine starts with the
		// configured server.
		super.setHost(hostName);
		super.setPort(port);
		super.initialize();
	}
}
