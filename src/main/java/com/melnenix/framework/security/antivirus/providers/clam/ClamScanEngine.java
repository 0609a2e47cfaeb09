package com.melnenix.framework.security.antivirus.providers.clam;

import com.melnenix.framework.security.antivirus.AntiVirusException;
import com.melnenix.framework.security.antivirus.ScanResult;
import com.melnenix.framework.security.antivirus.providers.AntiVirusProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Scans content with a ClamAV daemon (clamd) over TCP. Host and port are set before initialize
 * (a subclass reads them from the settings). Each call opens one connection and sends one
 * null-terminated command: PING for ping, INSTREAM for scan, where the content follows in chunks,
 * each a 4-byte big-endian length and that many bytes, ended by a chunk of length 0. The daemon
 * answers "PONG", "stream: OK", "stream: &lt;virus name&gt; FOUND" or "&lt;reason&gt; ERROR" and
 * closes the connection.
 */
public class ClamScanEngine implements AntiVirusProvider {

	private static final int DEFAULT_PORT = 3310;

	private static final int CHUNK_SIZE = 8192;
	private static final int CONNECT_TIMEOUT_MILLIS = 10000;
	/** Scanning large content can take the daemon a while. */
	private static final int READ_TIMEOUT_MILLIS = 120000;

	private static final String PING = "zPING";
	private static final String INSTREAM = "zINSTREAM";
	private static final String PONG = "PONG";
	private static final String OK = "OK";
	private static final String FOUND = "FOUND";
	private static final String ERROR = "ERROR";
	private static final String ASCII = "US-ASCII";

	private static final Logger logger = Logger.getLogger(ClamScanEngine.class);

	private String host;
	private int port = DEFAULT_PORT;
	private InetSocketAddress address;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Takes the host and port set before; the daemon itself is first contacted by ping or scan.
	 */
	public void initialize() {
		if (host == null || host.trim().length() == 0) {
			throw new IllegalStateException("The host of the ClamAV daemon is not set");
		}
		address = new InetSocketAddress(host.trim(), port);
		logger.info("Virus scans go to the ClamAV daemon at " + host.trim() + ":" + port);
	}

	public boolean ping() throws AntiVirusException {
		try {
			String reply = send(PING, null);
			return PONG.equals(reply.trim());
		} catch (IOException e) {
			logger.warn("The ClamAV daemon at " + address + " does not answer: " + e.getMessage());
			return false;
		}
	}

	public ScanResult scan(InputStream content) throws AntiVirusException {
		String reply;
		try {
			reply = send(INSTREAM, content);
		} catch (IOException e) {
			logger.error("Scan by the ClamAV daemon at " + address + " failed", e);
			return ScanResult.error();
		}

		List<String> virusNames = new ArrayList<String>();
		boolean clean = false;
		// One line per result; more than one FOUND line only when the daemon reports all matches.
		for (String line : reply.split("[\\u0000\\n]")) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			if (line.endsWith(" " + FOUND)) {
				virusNames.add(stripPrefix(line.substring(0, line.length() - FOUND.length()).trim()));
			} else if (line.endsWith(" " + ERROR)) {
				logger.error("The ClamAV daemon could not scan the content: " + line);
				return ScanResult.error();
			} else if (line.endsWith(": " + OK)) {
				clean = true;
			} else {
				logger.error("Unexpected answer from the ClamAV daemon: " + line);
				return ScanResult.error();
			}
		}
		if (!virusNames.isEmpty()) {
			return ScanResult.infected(virusNames);
		}
		if (!clean) {
			logger.error("The ClamAV daemon gave no answer to the scan");
			return ScanResult.error();
		}
		return ScanResult.clean();
	}

	/**
	 * "stream: Eicar-Test-Signature" gives "Eicar-Test-Signature".
	 */
	private String stripPrefix(String result) {
		int colon = result.indexOf(": ");
		return colon < 0 ? result : result.substring(colon + 2).trim();
	}

	/**
	 * Sends one command (and the content, for INSTREAM) on a new connection and returns the whole
	 * answer.
	 */
	private String send(String command, InputStream content) throws IOException, AntiVirusException {
		if (address == null) {
			throw new AntiVirusException("ui.error.antivirus.scanner.notavailable",
					"ClamScanEngine is not initialized", null);
		}
		Socket socket = new Socket();
		try {
			socket.connect(address, CONNECT_TIMEOUT_MILLIS);
			socket.setSoTimeout(READ_TIMEOUT_MILLIS);

			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.write(command.getBytes(ASCII));
			out.write(0);
			if (content != null) {
				writeChunks(content, out);
			}
			out.flush();

			InputStream in = socket.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int read;
			while ((read = in.read(buffer)) != -1) {
				reply.write(buffer, 0, read);
			}
			return new String(reply.toByteArray(), ASCII);
		} finally {
			try {
				socket.close();
			} catch (IOException ignore) {
				// the answer is read already
			}
		}
	}

	private void writeChunks(InputStream content, DataOutputStream out) throws IOException {
		byte[] chunk = new byte[CHUNK_SIZE];
		int read;
		while ((read = content.read(chunk)) != -1) {
			if (read > 0) {
				out.writeInt(read);
				out.write(chunk, 0, read);
			}
		}
		out.writeInt(0);
	}
}
