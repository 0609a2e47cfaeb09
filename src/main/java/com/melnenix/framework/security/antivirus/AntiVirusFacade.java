package com.melnenix.framework.security.antivirus;

import com.melnenix.framework.security.antivirus.providers.AntiVirusProvider;

import java.io.InputStream;

/**
 * The scanner the application calls; it hands each call to the provider set on it (the
 * implementation class named in the settings).
 */
public class AntiVirusFacade implements AntiVirus {

	private AntiVirusProvider provider;

	public void setProvider(AntiVirusProvider provider) {
		this.provider = provider;
	}

	public ScanResult scan(InputStream content) throws AntiVirusException {
		return getProvider().scan(content);
	}

	public boolean ping() throws AntiVirusException {
		return getProvider().ping();
	}

	private AntiVirusProvider getProvider() throws AntiVirusException {
		// Without a provider, scan and ping throw with the not-available key instead of a
		// NullPointerException. The setter accepts null, which leads here.
		if (provider == null) {
			throw new AntiVirusException("ui.error.antivirus.scanner.notavailable", "No antivirus provider is set", null);
		}
		return provider;
	}
}
