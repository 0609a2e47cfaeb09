/*
 * Static helpers for the single-sign-on cookie. They find it in a request, build a new one, turn
 * its value into a CookieUserData, and URL-decode single values for the getters of that class. A
 * second group encrypts and decrypts text with DES in ECB mode and PKCS5 padding, carrying the
 * ciphertext as uppercase hex through binToHex and hexToBin. The key is deserialized from an
 * embedded byte array on first use and kept in a static field.
 */
package com.dorsavik.acl.util;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class CookieUserHelper {

    private static Logger LOGGER = Logger.getLogger("IntegrationLogger");

    /**
     * The default name used by getCookie, makeCookie(String) and getCookieUser.
     */
    private static final String COOKIE_NAME = "emp_sso";

    /**
     * Set on the first call to getKey and reused by every later encode and decode.
     */
    private static SecretKey desKey = null;
    
    // serialized DES SecretKey; supply the real key bytes here
    private static final byte[] bKeyArray = {};    
    
    public CookieUserHelper() { }
    
    /**
     * Returns null for null input. The text becomes bytes in the platform default charset, and DES
     * works on 8-byte blocks, so the hex output length is always a multiple of 16.
     */
    public static String encode(String clearText) throws Exception {
              
        if (clearText == null) return null;

        Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        desCipher.init(Cipher.ENCRYPT_MODE, getKey());
        return binToHex(desCipher.doFinal(clearText.getBytes()));
    }

    /**
     * Undoes encode: hex to bytes, then decryption with the same cached key. A wrong key or
     * damaged input throws from doFinal.
     */
    public static String decode(String encodedString) throws Exception {

        if (encodedString == null) return null;

        byte[] encryptedByteArray = hexToBin(encodedString);
        Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        desCipher.init(Cipher.DECRYPT_MODE, getKey());
        return new String(desCipher.doFinal(encryptedByteArray));
    }   

    /**
     * Reads a serialized SecretKey object from bKeyArray. A read or cast failure throws to the
     * caller, and the key stays unset for the next try.
     */
    private static SecretKey getKey() throws Exception {

        if (desKey == null) {

            ByteArrayInputStream bis = new ByteArrayInputStream(bKeyArray);
            ObjectInputStream ois = new ObjectInputStream(bis);
            desKey = (SecretKey) ois.readObject();
        }
        return desKey;
    }

    public static String binToHex(byte[] bin) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bin.length; ++i) {
            byte b = bin[i];
            // The mask is needed because a negative byte sign-extends before the shift. 0xAF (-81)
            // becomes 0xFFFFFFAF, >>>4 gives 0x0FFFFFFA, and &0x0f leaves 10, written as 'A'.
            char hi = (char) ((b >>> 4) & 0x0f);
            if (hi > 9) {
                hi = (char) (hi - 10 + 'A');
            } else {
                hi += '0';
            }
            buf.append(hi);
            char lo = (char) (b & 0x0f);
            if (lo > 9) {
                lo = (char) (lo - 10 + 'A');
            } else {
                lo += '0';
            }
            buf.append(lo);
        }
        return buf.toString();
    }

    /**
     * Expects uppercase A–F, as binToHex writes them: any char at or above 'A' is treated as a
     * letter digit. "AF" gives hi 10, then 0xA0; lo 15; OR-ed together, 0xAF.
     */
    public static byte[] hexToBin(String hex) throws Exception {
        char[] buf = hex.toCharArray();
        if ((buf.length % 2) != 0) {
            throw new Exception("hexToBin: input string must be even length");
        }

        byte[] out = new byte[buf.length / 2];
        int j = 0;
        for (int i = 0; i < buf.length; i += 2) {
            char hi = buf[i];
            char lo = buf[i + 1];
            byte b = 0;
            if (hi >= 'A') {
                hi = (char) (hi - 'A' + 10);
            } else {
                hi -= '0';
            }
            b = (byte) (hi << 4);
            if (lo >= 'A') {
                lo = (char) (lo - 'A' + 10);
            } else {
                lo -= '0';
            }
            b |= lo;
            out[j++] = b;
        }
        return out;
    }

    /**
     * When the flag is true, returns the first cookie named emp_sso with a non-null value. When it
     * is false, returns the first cookie with any non-null value. Returns null when the request
     * has no cookies or none match.
     */
    public static Cookie getCookie(HttpServletRequest request, boolean checkCookieName) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                Cookie c = cookies[i];
                if (checkCookieName) {
                    if (c.getName().equals(COOKIE_NAME) &&
                        c.getValue() != null) {
                        
                        LOGGER.info("CookieUserHelper : getCookie() : found cookie : " + COOKIE_NAME);
                        return c;       
                    }
                } else {
                    if (c.getValue() != null) {
                        return c;       
                    }
                }
            }
        }
        return null;
    }
    
    public static Cookie makeCookie(String value) throws Exception {
        return makeCookie(value, COOKIE_NAME);
    }

    public static Cookie makeCookie(String value, String cookieName) throws Exception {

        // A null value gives a null cookie rather than throwing.
        if (value == null) return null;

        Cookie c = new Cookie(cookieName, value);
        // 1800 seconds is 30 minutes. Path "/" makes the browser send the cookie for every path on
        // the host.
        c.setMaxAge(1800);
        c.setPath("/");
        return c;
    }
    
    /**
     * Returns null when the header has no emp_sso entry, or when parsing throws. Exceptions are
     * printed and not rethrown.
     */
    public static CookieUserData getCookieUser(HttpServletRequest request) {
        CookieUserData d = null;
        try {
        	
        	String cookieValue = getCookieValueFromRequestHeader(request, COOKIE_NAME);
			  if (cookieValue != null) {
				  LOGGER.info("CookieUserHelper : getCookieUser :  found Cookie Value");
                d = new CookieUserData(cookieValue);
		        } else {
		        	LOGGER.info("CookieUserHelper : getCookieUser : Cookie not found");
		        }             
            
        } catch (Exception e) {
        	e.printStackTrace();       
        }
        return d;
    }
    
    /**
     * Reads the raw Cookie header instead of request.getCookies. For "a=1; emp_sso=xyz" it splits
     * on ';', trims " emp_sso=xyz", matches the prefix "emp_sso=", and returns "xyz". The first
     * match wins, "emp_sso2=" does not match, and "emp_sso=" returns "".
     */
    public static String getCookieValueFromRequestHeader(HttpServletRequest request, String cookieName) {
		String headerValue = request.getHeader("Cookie");
		if (headerValue == null) {
			return null;
		}
		StringTokenizer token = new StringTokenizer(headerValue, ";");
		String valExpected = null;
		String cookieValue = null;
		while (token.hasMoreTokens()) {
			valExpected = token.nextToken();
			valExpected = valExpected.trim();
			String value = cookieName + "=";
			if (valExpected.startsWith(value)) {
				cookieValue = valExpected.substring(value.length(), valExpected.length());
				break;
			} 
		}
		return cookieValue;
	}
    
    /**
     * Decodes as UTF-8, so "J%C3%B6rg+L" becomes "Jörg L". Returns null for null, and the input
     * unchanged if the charset is not supported.
     */
    public static String decodeCookieValue(String cookieValue){
    	if (cookieValue == null) {
    		return null;
    	}
    	try
    	{
    		return URLDecoder.decode(cookieValue, "UTF-8");
    	}catch (UnsupportedEncodingException e) {
    		return cookieValue;
		}
    	
    }
    
}
