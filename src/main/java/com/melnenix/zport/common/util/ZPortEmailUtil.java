package com.melnenix.zport.common.util;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class ZPortEmailUtil {
	private static final Logger log = Logger.getLogger( ZPortEmailUtil.class );
	
	/***
	 * This method is used to send email message to the user
	 * 
	 * @param objMail Map of mail related values
	 * @throws Exception if any exception occurs during sending email
	 */
	public static void sendMail(Map<String, String> objMail) throws Exception {
		// Recipient, subject and body are read from the keys ToAddress, Subject and Message.
		try {
			Session objMailSession = getMailSession();
			MimeMessage objMimeMessage = new MimeMessage(objMailSession);
			objMimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(objMail.get("ToAddress")));
			objMimeMessage.setSubject(objMail.get("Subject"));
			objMimeMessage.setSentDate(new Date(System.currentTimeMillis()));
			// A missing message body is sent as empty text rather than failing.
			if(null != objMail.get("Message")) {
				objMimeMessage.setContent(objMail.get("Message"), "text/plain");
			} else {
				objMimeMessage.setContent("", "text/plain");
			}
			
			Transport.send(objMimeMessage);
		} catch (MessagingException objExp) {
			log.error("Error while sending mail", objExp);
			throw objExp;
		} catch (Exception objException) {
			log.error("Generic Exception  while sending mail", objException);
			throw objException;
		}
		
	}	
	
	/***
	 * This method is used to get the session object
	 * 
	 * @return Session object
	 * @throws Exception if any exception occurs while getting session object
	 */
	private static Session getMailSession() throws Exception 
	{ 
		
		SystemPropertiesReader propertyReader = SystemPropertiesReader.getInstance();
		// Every value is read from system_configuration.properties on each call; Properties
		// rejects null values, so each of these keys must be present.
		Properties properties = new java.util.Properties();
		properties.put("mail.transport.protocol", propertyReader.getProperty("mail.transport.protocol"));
		properties.put("mail.smtp.host", propertyReader.getProperty("mail.smtp.host"));
		properties.put("mail.smtp.port", propertyReader.getProperty("mail.smtp.port"));
		properties.put("SUPPORT_EMAIL",propertyReader.getProperty("SUPPORT_EMAIL"));		
		properties.put("mail.from", propertyReader.getProperty("mail.from"));
		properties.put("mail.debug", propertyReader.getProperty("mail.debug"));
		// getInstance builds a new session every time instead of sharing the default one.
		Session session = Session.getInstance(properties);
		return session;
	}	
}
