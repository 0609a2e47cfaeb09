/*
 * Sends an already encoded feedback payload to a remote server over a URLConnection and turns the
 * XML reply into an SAEMResponse. execute runs dispatch, which writes the payload as the request
 * body and reads back the whole reply as one string, then parseResponse, which pulls the status
 * code and optional error details from the SAEMResponse root element. Network and URL failures
 * surface as ZPortConnectionException, and unparseable or rootless replies surface as
 * FeedbackException.
 */
package com.melnenix.viewer.feedback.remote;

import com.dorsavik.expensemap.framework.exception.FeedbackException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.util.WebUtil;
import com.dorsavik.util.XMLUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SAEMProxy {
	private static final ClassLogger logger = ClassLogger.getInstance(SAEMProxy.class);

	public SAEMProxy() {
	}

	public SAEMResponse execute(String serverURL, String encodedPayload) throws ZPortConnectionException,
			FeedbackException {
		logger.info("SAEMProxy - sending feedback request to remote SA server -  " + serverURL);

		String responseXml = dispatch(serverURL, encodedPayload);
		logger.info("SAEMProxy - response receieved - " + responseXml);

		return parseResponse(responseXml);
	}

	private String dispatch(String connectionUrl, String payload) throws ZPortConnectionException {

		String response = null;
		try {

			String charSet = WebUtil.getEncoding();
			// When WebUtil gives no encoding, UTF-8 is used. The same value goes into the
			// Content-Type header and is used to decode the response.
			String encoding = null == charSet ? "UTF-8" : charSet;
			URL url = new URL(connectionUrl);
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);

			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);

			// Write the xml
			DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());

			// DataOutputStream.writeBytes keeps only the low eight bits of each char, so the
			// payload must already be in single-byte form, for example URL-encoded.
			printout.writeBytes(payload);
			printout.flush();
			// The output stream is closed before getInputStream is called. Asking for the input
			// stream is what completes the request and fetches the reply.
			printout.close();

			// Read the response back
			BufferedReader input = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), encoding));
			StringBuffer sb = new StringBuffer();
			String line;
			// readLine strips line terminators, so a reply such as "<a>\n<b/>" is stored as
			// "<a><b/>". That is harmless for XML parsing.
			while (null != (line = input.readLine())) {
				sb.append(line);

			}
			input.close();
			response = sb.toString();
			return response;
		} catch (ConnectException ex) {
			throw new ZPortConnectionException(ex);
		} catch (MalformedURLException ex) {
			throw new ZPortConnectionException(ex);
		} catch (IOException err) {
			throw new ZPortConnectionException(err);
		}
	}

	private SAEMResponse parseResponse(String responseXml) throws FeedbackException {
		SAEMResponse response = new SAEMResponse();

		Document doc;
		try {
			doc = XMLUtil.parseDocument(responseXml);
		} catch (IOException e) {
			FeedbackException ex = new FeedbackException("errors.feedback.sat.response", e);
			logger.error("parseResponse", e.getMessage(), e);
			throw ex;
		}

		// A reply without an SAEMResponse element is rejected, and the raw reply text is logged to
		// help diagnose it.
		Node responseNode = XMLUtil.getFirstNode(doc, "SAEMResponse");
		if (responseNode == null) {
			FeedbackException ex = new FeedbackException("errors.feedback.sat.response", null);
			logger.error("parseResponse", "Response node not found. Original response - " + responseXml, ex);
			throw ex;
		}

		// get the status codes
		Node statNode = XMLUtil.getFirstNode(responseNode, "Status");
		response.setStatus(XMLUtil.getIntAtr(statNode, "Code", 0));

		// if error code, get all (code, message and stacktrace)
		Node errorNode = XMLUtil.getFirstNode(responseNode, "Error");
		// The Error block is optional. Each of its children is read from its first child node, and
		// a missing child or empty element leaves that field unset.
		if (errorNode != null) {
			// get Code
			Node codeNode = XMLUtil.getFirstNode(errorNode, "Code");
			if (codeNode != null) {
				Node codeEle = codeNode.getFirstChild();
				if (codeEle != null)
					response.setErrorCode(Integer.parseInt(codeEle.getNodeValue()));
			}

			// get Message
			Node msgNode = XMLUtil.getFirstNode(errorNode, "Message");
			if (msgNode != null) {
				Node textNode = msgNode.getFirstChild();
				if (textNode != null)
					response.setErrorMessage(textNode.getNodeValue());
			}

			// Get StackTrace
			Node stackTraceNode = XMLUtil.getFirstNode(errorNode, "StackTrace");
			if (stackTraceNode != null) {
				Node textNode = stackTraceNode.getFirstChild();
				if (textNode != null)
					response.setErrorMessage(textNode.getNodeValue());
			}
		}

		return response;
	}

}
