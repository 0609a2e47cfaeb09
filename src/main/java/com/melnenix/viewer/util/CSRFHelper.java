/*
 * Issues and checks per-session anti-forgery codes. createHMACode computes an HMAC over the
 * session id joined to an action name, keyed by one random key kept in the servlet context, and
 * stores the filtered Base64 result in the session under CSRF_TOKEN plus "_" plus the action.
 * getCsrfToken reads that value back, and validateCsrfToken compares the value stored for ACTION
 * with the request parameter named by REQUEST_CSRF_TOKEN. A code must first be created for ACTION
 * in the same session before validation can succeed.
 */
package com.melnenix.viewer.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;

public class CSRFHelper {
	
	public static final String CSRF_TOKEN = "hma_code"; 
	public static final String REQUEST_CSRF_TOKEN = "AuthCode";
	private static final String SECRET_KEY = "_secret_key";
	public static final String ACTION = "allActions";
	public static final String PRNG_ALGORITHM = "SHA1PRNG";
	public static final String HMAC_ALGORITHM = "HmacSHA1";
	
	private static String hmacAlgorithmName = HMAC_ALGORITHM;

	private static String prngAlgorithmName = PRNG_ALGORITHM;
	

	private CSRFHelper(){}

	public static String getCsrfToken(HttpServletRequest request, String action){
		// getSession(false) does not create a session, so a request without one fails with a
		// SecurityException instead of getting a fresh, empty session.
		HttpSession session = request.getSession(false);
		if(session == null){
			String err = "CSRF: Can not process request without session";
			throw new SecurityException(err);
		}
		// Yields null when no code has been created for this action in the session.
		String hmac = (String) session.getAttribute(CSRF_TOKEN + "_" + action);
		return hmac;
	}

	public static String createHMACode(HttpSession session,String action){
		String hmac = null;
		Mac hmacObject;
		try {
			SecretKey key = getSecretKeyForApplication(session);
			hmacObject = Mac.getInstance(hmacAlgorithmName);
			hmacObject.init(key);
			String token = getTokenForMAC(session,action);
			hmacObject.update(token.getBytes());			
			byte[] macode = hmacObject.doFinal();			
			hmac = Base64.encodeBase64String(macode);			
			// The session keeps the filtered string, while the method returns the unfiltered
			// Base64 value.
			session.setAttribute(CSRF_TOKEN + "_" + action, replaceSpecialCharacters(hmac));
		} catch (NoSuchAlgorithmException e) {
			String err = "CSRF: Can not process request without session";
			throw new SecurityException(err);
		} catch (InvalidKeyException e) {
			String err = "CSRF: Invalid secret key";
			throw new SecurityException(err);
		}		
		return hmac;
	}

	private static String replaceSpecialCharacters(String hmac){
		return removeChar(hmac, new char[]{')','(','!','<','>','{','}','[',']','"','\''});
	}

	private static String removeChar(String s, char[] c) {
		StringBuffer r = new StringBuffer(s.length());
		// setLength fills the buffer with NUL characters, and each skipped character leaves one
		// unwritten at the end, which trim then strips; for example "a(b" writes 'a' and 'b' and
		// returns "ab".
		r.setLength(s.length());
		int current = 0;
		
		for (int i = 0; i < s.length(); i++) {
			char cur = s.charAt(i);	
			boolean charPresent = false;
			for(int j=0;j<c.length;j++){
				if (cur == c[j]){
					charPresent = true;
				}				
			}
			if(!charPresent){
				r.setCharAt(current++, cur);
			}
		}
		return r.toString().trim();
	}

	private static SecretKey getSecretKeyForApplication(HttpSession sessionObject){
		ServletContext applicationObject =  sessionObject.getServletContext();
		// The key is made on first use from 512 random bytes and then shared by every session of
		// the application.
		SecretKey key = (SecretKey)applicationObject.getAttribute(SECRET_KEY);
		if(key == null){
			try {
				SecureRandom secureRandom = SecureRandom.getInstance(prngAlgorithmName);
				byte[] seed = new byte[512];
				secureRandom.nextBytes(seed);
				key = new SecretKeySpec( seed, hmacAlgorithmName);
				applicationObject.setAttribute(SECRET_KEY, key);
			} catch (NoSuchAlgorithmException e) {
				String err = "CSRF: SecureRandom Algorithm name incorrect ";
				throw new SecurityException(err);
			} 			
	    }
		return key;			
	}

	private static String getTokenForMAC(HttpSession sessionObject,String action){
		// For example, session id "S1" and action "allActions" give "S1allActions", so codes
		// differ per session and per action.
		return sessionObject.getId().concat(action);
	}

	public static boolean validateCsrfToken(HttpServletRequest request){
		boolean isValidHMAC = false;
		String hmac = CSRFHelper.getCsrfToken(request,ACTION);
		String requestHmac = request.getParameter(REQUEST_CSRF_TOKEN);
				
		// The null check makes a missing stored code fail even when the request parameter is also
		// absent.
		if(hmac != null && hmac.equals(requestHmac)){
			isValidHMAC = true;
		}
		return isValidHMAC;
	}
	
}
