/*
 * Holds one lazily created helper that scans attachment bytes with a configured antivirus provider
 * and decides, from the enable flag and scan mode, whether uploads and downloads need scanning.
 * The constructor builds the provider only when scanning is enabled. Both public scan methods go
 * through scanForVirus, which pings the scanner before each scan. Download scans mark the value
 * object as infected and return it. Upload scans throw instead. Failures carry message keys such
 * as ui.error.occured.while.scanning as the exception text.
 */
package com.melnenix.antivirus;

import com.melnenix.antivirus.model.AntivirusVO;
import com.melnenix.framework.security.antivirus.AntiVirus;
import com.melnenix.framework.security.antivirus.AntiVirusException;
import com.melnenix.framework.security.antivirus.AntiVirusFacade;
import com.melnenix.framework.security.antivirus.ScanResult;
import com.melnenix.framework.security.antivirus.providers.AntiVirusProvider;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.io.ByteArrayInputStream;

import org.apache.log4j.Logger;

public class AntiVirusHelper {

	public static final boolean VIRUS_SCAN_ENABLED = ExpenseMapAppProperties.isAntivirusEnabled();

	/**
	 * Scan mode values compared against the configured virusScanModel; any other configured value
	 * makes both requireScanning methods return false.
	 */
	private static final int SCAN_MODEL_BOTH = 0;
	private static final int SCAN_MODEL_ONLY_UPLOAD = 1;
	private static final int SCAN_MODEL_ONLY_DOWNLOAD = 2;

	private static final int virusScanModel = ExpenseMapAppProperties.getAntivirusScanMode();
	public static String EPASS_ANTIVIRUS_SERVER_NAME;
	public static int EPASS_ANTIVIRUS_SERVER_PORT;
	public static final int EPASS_DEFAULT_ANTIVIRUS_SERVER_PORT = 3310;
	private static final String className = ExpenseMapAppProperties
			.getAntivirusImplClassName();

	private static AntiVirus antiVirus;

	private static final Logger logger = Logger
			.getLogger(AntiVirusHelper.class);

	private static AntiVirusHelper instance;

	private AntiVirusHelper() {
		if (VIRUS_SCAN_ENABLED) {
			try {
				EPASS_ANTIVIRUS_SERVER_NAME = ExpenseMapAppProperties.getAntivirusServerHost();
				// Host is assigned first, so a NumberFormatException from the port read still
				// leaves the host set while the port falls back to 3310.
				EPASS_ANTIVIRUS_SERVER_PORT = ExpenseMapAppProperties.getAntivirusServerPort();
			} catch (NumberFormatException e) {
				EPASS_ANTIVIRUS_SERVER_PORT = EPASS_DEFAULT_ANTIVIRUS_SERVER_PORT;
			}
			try {
				antiVirus = getAntiVirusProvider();
			} catch (Exception exp) {
				logger.error("Error while creating anti virus provider "
						+ exp.getMessage());
				throw new EmSystemException(null,
						"Initialization of Antivirus scanner failed", exp);
			}
		}
	}

	/**
	 * Synchronized so concurrent first calls cannot build two helpers and initialise the provider
	 * twice.
	 */
	public static synchronized AntiVirusHelper getInstance() {
		if (instance == null) {
			instance = new AntiVirusHelper();
		}
		return instance;
	}

	public boolean requireScanningForDownload() {
		// For example, mode 2 gives true here and false for upload; mode 0 gives true for both;
		// with scanning disabled both are false regardless of mode.
		return VIRUS_SCAN_ENABLED
				&& (virusScanModel == SCAN_MODEL_BOTH || virusScanModel == SCAN_MODEL_ONLY_DOWNLOAD);
	}

	public boolean requireScanningForUpload() {
		return VIRUS_SCAN_ENABLED
				&& (virusScanModel == SCAN_MODEL_BOTH || virusScanModel == SCAN_MODEL_ONLY_UPLOAD);
	}

	/* FOR ATTACHMENTS BEING DOWNLOADED */
	public AntivirusVO scanForVirusWhileDownload(AntivirusVO content)
			throws Exception {
		
		ScanResult result = scanForVirus(content.getContent());
		
		// Error is checked before infection, so a scan that reports both surfaces as the generic
		// scanning exception rather than as an infected result.
		if (result.isError()) {
			logger.error("Unable to scan attachment "
					+ "(virus scanning server encountered a problem during processing)");
			throw new Exception("ui.error.occured.while.scanning");
			
		}
		if (result.isInfected()) {
			
			content.setInfected(Boolean.TRUE);
			content.setVirusInfo(result.getSimpleVirusNameString());

			logger.error("The virus scanner detected virus "
					+ result.getSimpleVirusNameString()
					+ " in the attachment, and will not allow it to be added.");

		}

		// The same object passed in is returned, now flagged with the infected state and virus
		// name when a virus was found.
		return content;
	}

	/* FOR ATTACHMENTS BEING UPLOADED */
	public void scanForVirusWhileUpload(byte[] content)
			throws AntiVirusException, Exception {

		ScanResult result = scanForVirus(content);

		// Unlike the download path, infection is checked first here, so an infected upload always
		// gets the infected-upload message key.
		if (result.isInfected()) {
			logger.error("The virus scanner detected virus "
					+ result.getSimpleVirusNameString()
					+ " in the attachment, and will not allow it to be added.");
			throw new AntiVirusException("ui.error.antivirus.attachment.infected.upload", null, null);
		}

		if (result.isError()) {
			logger.error("Unable to scan attachment (virus scanning server encountered a problem during processing)");
			throw new Exception("ui.error.occured.while.scanning");
		}
	}

	private ScanResult scanForVirus(byte[] content) throws Exception {
		
		// A failed ping aborts before any bytes are sent, reporting the scanner as unavailable
		// rather than as a scan error.
		if (!isAntiVirusDemonAvailable()) {
			logger.error("Unable to scan attachment due to unavailability of virus scanning server.");
			throw new AntiVirusException("ui.error.antivirus.scanner.notavailable", null, null);
			
		}

		ScanResult scanResult = null;
		scanResult = antiVirus.scan(new ByteArrayInputStream(content));
		return scanResult;
	}

	private boolean isAntiVirusDemonAvailable() throws Exception {
		return antiVirus.ping();
	}

	private AntiVirus getAntiVirusProvider() throws Exception {
		AntiVirusFacade av = new AntiVirusFacade();
		AntiVirusProvider antiVirusProvider = null;
		try {
			// The class name comes from configuration and must name an AntiVirusProvider with a
			// public no-argument constructor; any reflection or cast failure becomes the generic
			// scanning exception.
			antiVirusProvider = (AntiVirusProvider) Class.forName(className)
					.newInstance();
		} catch (Exception e) {
			String msg = "Failed to instantiate antivirus implementation class "
					+ className;
			logger.error(msg);
			throw new Exception("ui.error.occured.while.scanning");
		}

		if (antiVirusProvider != null) {
			// The provider is initialised before being handed to the facade, so scans through the
			// facade use the already configured provider.
			antiVirusProvider.initialize();
			av.setProvider(antiVirusProvider);
		}

		return av;
	}
}
