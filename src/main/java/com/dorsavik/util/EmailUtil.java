/*
 * Builds and sends HTML email through an SMTP host using JavaMail. Each send method writes the
 * host into the system properties and obtains the default Session. It then adds recipients and an
 * optional From address and sets the subject and body with a charset from WebUtil.getEncoding,
 * using UTF-8 when that is null. Finally it sets the Sender header through setSenderHeader and
 * calls Transport.send. The sendMail wrappers delegate to the single-string sendEmail and only
 * print any error, while the sendEmail variants pass errors on to the caller.
 */
package com.dorsavik.util;

import java.io.IOException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang.StringUtils;

public class EmailUtil {
	
	/**
	 * Sends with no CC address.
	 */
	public static void sendMail(String host, String fromEmail, String toEmail,
			String messageText, String subject, String onBehalfOfAddress) {
		sendMail(host, fromEmail, toEmail, null, messageText, subject,
				onBehalfOfAddress);
	}
	
	/**
	 * Errors are printed to standard error and not rethrown, so the caller cannot tell whether
	 * sending failed.
	 */
	public static void sendMail(String host, String fromEmail, String toEmail,
			String ccEmail, String messageText, String subject,
			String onBehalfOfAddress) {
		try {
			sendEmail(host, fromEmail, toEmail, ccEmail, messageText, subject,
					onBehalfOfAddress);
		} catch (AddressException e) {
			e.printStackTrace();
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}
	
	public static void sendEmail(String host, String fromEmail, String toEmail,
			String ccEmail, String messageText, String subject,
			String onBehalfOfAddress) throws AddressException,
			MessagingException {
		String from = fromEmail;
		String to = toEmail;
		String cc = ccEmail;
		
		// Get system properties
		Properties props = System.getProperties();
		
		// Setup mail server
		props.put("mail.smtp.host", host);
		
		// The properties used here are the JVM-wide system properties, so the mail.smtp.host value
		// written just above stays set for the rest of the process.
		Session session = Session.getDefaultInstance(props, null);
		
		// Create a new message
		MimeMessage message = new MimeMessage(session);
		// addRecipients with a String parses it as an address list, so toEmail may hold several
		// comma-separated addresses.
		message.addRecipients(Message.RecipientType.TO, to);
		
		// When from is null, no From header is set here.
		if (from != null) {
			// Set the from address
			message.setFrom(new InternetAddress(from));
		}
		
		if (cc != null) {
			// Set the CC address
			message.addRecipients(Message.RecipientType.CC, cc);
		}
		
		// The same encoding is used for the subject and for the charset parameter of the text/html
		// content.
		String encoding = WebUtil.getEncoding();
		if (encoding == null) encoding = "UTF-8";
		
		message.setSubject(subject, encoding);
		message.setContent(messageText, "text/html; charset=" + encoding);
		setSenderHeader(message, onBehalfOfAddress);
		
		// Send the message
		Transport.send(message);
	}
	
	/**
	 * Each array element is parsed into its own InternetAddress, so one malformed element aborts
	 * the send with AddressException. A null or empty array adds no recipients of that type.
	 */
	public static void sendEmail(String host, String fromEmail,
			String[] toEmail, String[] ccEmail, String messageText,
			String subject, String onBehalfOfAddress) throws AddressException,
			MessagingException {
		String from = fromEmail;
		
		// Get system properties
		Properties props = System.getProperties();
		
		// Setup mail server
		props.put("mail.smtp.host", host);
		
		Session session = Session.getDefaultInstance(props, null);
		
		// Create a new message
		MimeMessage message = new MimeMessage(session);
		
		if (toEmail != null && toEmail.length > 0) {
			// Set the to address
			for (String currentToEmailId : toEmail) {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(
						currentToEmailId));
			}
		}
		
		if (ccEmail != null && ccEmail.length > 0) {
			// Set the CC address
			for (String currentCCEmailID : ccEmail) {
				message.addRecipient(Message.RecipientType.CC, new InternetAddress(
						currentCCEmailID));
			}
		}
		
		if (from != null) {
			// Set the from address
			message.setFrom(new InternetAddress(from));
		}
		
		String encoding = WebUtil.getEncoding();
		if (encoding == null) encoding = "UTF-8";
		
		message.setSubject(subject, encoding);
		message.setContent(messageText, "text/html; charset=" + encoding);
		setSenderHeader(message, onBehalfOfAddress);
		
		// Send the message
		Transport.send(message);
	}
	
	/**
	 * The body becomes a multipart message with two parts: an HTML part holding messageText, and a
	 * text/plain part built from the attachment string. Recipients, From, subject and Sender are
	 * handled as in the array-based sendEmail.
	 */
	public static void sendEmailWithAttachment(String host, String fromEmail,
			String[] toEmail, String[] ccEmail, String messageText,
			String subject, String attachment, String onBehalfOfAddress)
			throws MessagingException, IOException {
		String from = fromEmail;
		
		// Get system properties
		Properties props = System.getProperties();
		
		// Setup mail server
		props.put("mail.smtp.host", host);
		
		Session session = Session.getDefaultInstance(props, null);
		
		// Create a new message
		MimeMessage message = new MimeMessage(session);
		
		// Create message data field
		Multipart multipart = new MimeMultipart();
		MimeBodyPart messageBodyPartForData = new MimeBodyPart();
		// The body part is given the same charset as the single-part methods, defaulting to UTF-8.
		messageBodyPartForData.setContent(messageText, "text/html; charset="
				+ (WebUtil.getEncoding() != null ? WebUtil.getEncoding() : "UTF-8"));
		multipart.addBodyPart(messageBodyPartForData);
		
		// Create attachment part
		DataSource ds = new ByteArrayDataSource(attachment, "text/plain");
		MimeBodyPart messageBodyPartForAttachment = new MimeBodyPart();
		messageBodyPartForAttachment.setDataHandler(new DataHandler(ds));
		// Every attachment gets this same file name, whatever its content.
		messageBodyPartForAttachment.setFileName("error_logs.txt");
		messageBodyPartForAttachment.setDisposition("attachment");
		multipart.addBodyPart(messageBodyPartForAttachment);
		
		if (toEmail != null && toEmail.length > 0) {
			// Set the to address
			for (String currentToEmailId : toEmail) {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(
						currentToEmailId));
			}
		}
		
		if (ccEmail != null && ccEmail.length > 0) {
			// Set the CC address
			for (String currentCCEmailID : ccEmail) {
				message.addRecipient(Message.RecipientType.CC, new InternetAddress(
						currentCCEmailID));
			}
		}
		
		if (from != null) {
			// Set the from address
			message.setFrom(new InternetAddress(from));
		}
		
		String encoding = WebUtil.getEncoding();
		if (encoding == null) encoding = "UTF-8";
		
		message.setSubject(subject, encoding);
		
		// The multipart replaces any single-part content, so the body charset comes from the HTML
		// part set above, and this encoding is used only for the subject.
		message.setContent(multipart);
		setSenderHeader(message, onBehalfOfAddress);
		
		// Send the message
		Transport.send(message);
	}
	
	/**
	 * Sets the Sender header only when onBehalfOfAddress is neither null nor empty; otherwise the
	 * message is left unchanged.
	 */
	public static void setSenderHeader(MimeMessage message,
			String onBehalfOfAddress) throws AddressException,
			MessagingException {
		boolean isEmpty = StringUtils.isEmpty(onBehalfOfAddress);
		if (!isEmpty) {
			message.setSender(new InternetAddress(onBehalfOfAddress));
		}
	}
}
