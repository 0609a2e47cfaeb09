package com.melnenix.framework.security.antivirus;

import java.io.InputStream;

/**
 * A virus scanner.
 */
public interface AntiVirus {

	/**
	 * Scans the content read from the stream (to its end).
	 */
	public ScanResult scan(InputStream content) throws AntiVirusException;

	/**
	 * Whether the scanner answers.
	 */
	public boolean ping() throws AntiVirusException;
}
