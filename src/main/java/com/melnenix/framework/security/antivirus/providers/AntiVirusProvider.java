package com.melnenix.framework.security.antivirus.providers;

import com.melnenix.framework.security.antivirus.AntiVirus;

/**
 * One scanner implementation. It is made by its class name (public no-argument constructor) and
 * initialized once before its first scan.
 */
public interface AntiVirusProvider extends AntiVirus {

	/**
	 * Called once before the first scan. ClamScanEngine throws IllegalStateException when its host
	 * is unset.
	 */
	public void initialize();
}
