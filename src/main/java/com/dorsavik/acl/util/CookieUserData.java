/*
 * Holds one user's identity and settings, read from or written to a single string of key=value
 * pairs joined by '&'. A constructor takes that string, either raw or from a Cookie, and passes it
 * to fromString. When the application property flag is on, fromString first undoes a URL-safe
 * Base64 layer, and every getter URL-decodes its stored value through
 * CookieUserHelper.decodeCookieValue. Setters store values as given, with no decoding. toString
 * writes the values back out through the getters, so the output holds decoded text. The same flag
 * controls both decoding steps, so the string and the getters must agree on one encoding.
 */
package com.dorsavik.acl.util;

import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.io.Serializable;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class CookieUserData implements Serializable, AuthenticationInfo {

    /**
     * Uses the same log category as CookieUserHelper; every getter logs the stored value before
     * decoding and the result after it.
     */
    private static Logger LOGGER = Logger.getLogger("IntegrationLogger");
    
    /**
     * Splits a key from its value inside one pair; fromString and toString both use it, so the two
     * formats stay in step.
     */
    public static final String PROP_DELIMITER = "=";
    /**
     * Separates pairs in the list, e.g. "userName=jdoe&email=j%40x.org".
     */
    public static final String LIST_DELIMITER = "&";

    public static final String BU_CODE_TOKEN = "bu_code";
    
    public static final String USERNAME_TOKEN = "userName";

    public static final String FIRSTNAME_TOKEN = "firstName";
    public static final String LASTNAME_TOKEN = "lastName";

    public static final String COMPANYNAME_TOKEN = "companyName";
    public static final String CATALOGNAME_TOKEN = "catalogName";
    public static final String GROUPNAME_TOKEN = "groupName";
    public static final String DATABASENAME_TOKEN = "databaseName";
    public static final String EMAIL_TOKEN = "email";
    public static final String USERLOCALE_TOKEN = "userLocale";
    public static final String USER_FORMAT_LOCALE_TOKEN = "userFormatLocale";
    public static final String ORGNAME_TOKEN = "organizationName";
    
    /**
     * Parsing never sets this flag; only setAuthenticated changes it, and it starts false on every
     * instance, copies included.
     */
    private boolean ivAuthenticated = false;
    /**
     * These fields hold text exactly as parsed or set; decoding happens only in the getters, on
     * each call.
     */
    private String ivUserName;

    private String ivBUCode;    
    private String ivFirstName;
    private String ivLastName;
    private String ivCompanyName;
    private String ivCatalogName;
    private String ivGroupName;
    private String ivDatabaseName;
    private String ivEMail;
    private String ivUserLocale;
    private String ivUserFormatLocale;
    private String ivOrganizationName;
    
    public CookieUserData () { }
	
    /**
     * Copies each value through its getter, so with decoding on the copy stores text that is
     * already URL-decoded. The authenticated flag is not copied and stays false.
     */
    public CookieUserData (CookieUserData copy) {
        ivUserName = copy.getUsername();
        ivBUCode = copy.getBUCode();
        ivFirstName = copy.getFirstname();
        ivLastName = copy.getLastname();
        ivCompanyName = copy.getCompanyname();
        ivCatalogName = copy.getCatalogname();
        ivGroupName = copy.getGroupname();
        ivDatabaseName = copy.getDatabasename();
        ivEMail = copy.getEmail();
        ivUserLocale = copy.getUserLocale();
        ivUserFormatLocale = copy.getUserFormatLocale();
        ivOrganizationName = copy.getOrganizationName();
        
    }

    /**
     * Throws when the string holds a key outside the known token set; see fromString.
     */
    public CookieUserData (String s) throws Exception {
        fromString(s);
    }

    /**
     * Parses the cookie's value under the same rules as the String constructor.
     */
    public CookieUserData(Cookie c) throws Exception {
        fromString(c.getValue());
    }

    private void fromString(String encryptedString) throws Exception {

        LOGGER.info("CookieUserData : method : fromString() : Received encryped string");

        // A null or empty input leaves every field null and throws nothing.
        if (encryptedString == null || encryptedString.length() < 1) {
            //nothing to decode
            return; 
        }
        
        String propListStr = "";

        // This flag is read again in decodeValue, so turning it on adds both the Base64 step here
        // and URL decoding in each getter.
        if (ExpenseMapAppProperties.isDecodeEspCookieValueForBase64()) {
            // map URL-safe Base64 characters back to the standard alphabet
    		
            encryptedString = encryptedString.replaceAll("-", "+");
            encryptedString = encryptedString.replaceAll("_", "/");
        
            // The decoded bytes are turned into text with the platform default charset.
            propListStr = new String(Base64.decodeBase64(encryptedString));
        
            LOGGER.info("CookieUserData : method : fromString() : Base64 Decryped cookie value");
        } else {
            propListStr = encryptedString;
        }
        
        // parse the list
        StringTokenizer propList = new StringTokenizer(propListStr, LIST_DELIMITER);
        
        // StringTokenizer skips empty items, so "a=1&&b=2" yields two pairs, and a trailing '&'
        // adds nothing.
        while (propList.hasMoreTokens()) {                

            // parse prop     
            String propStr = propList.nextToken();
            StringTokenizer prop = new StringTokenizer(propStr, PROP_DELIMITER);
            
            // A leading '=' is skipped, so "=x" gives the key "x". An item that is only "=" has no
            // tokens, and this call throws NoSuchElementException.
            String key = prop.nextToken();
            String value = "";
            
            // Only the second token becomes the value. "email" or "email=" gives "", and "k=a=b"
            // gives "a", dropping everything after the second '='.
            if (prop.hasMoreTokens()) {   
                value = prop.nextToken();
            }
            
            // Keys must match exactly, case included. A repeated key keeps its last value.
            if (key.equals(USERNAME_TOKEN)) {
                ivUserName = value;
            } else if (key.equals(BU_CODE_TOKEN)) {
                ivBUCode = value;
            } else if (key.equals(EMAIL_TOKEN)) {
            	ivEMail = value;
            } else if (key.equals(FIRSTNAME_TOKEN)) {
                ivFirstName = value;
            } else if (key.equals(LASTNAME_TOKEN)) {
                ivLastName = value;
            } else if (key.equals(COMPANYNAME_TOKEN)) {
                ivCompanyName = value;
            } else if (key.equals(CATALOGNAME_TOKEN)) {
                ivCatalogName = value;
            } else if (key.equals(GROUPNAME_TOKEN)) {
                ivGroupName = value;
            } else if (key.equals(DATABASENAME_TOKEN)) {
                ivDatabaseName = value;
            } else if (key.equals(USERLOCALE_TOKEN)) {
                ivUserLocale = value;
            } else if (key.equals(USER_FORMAT_LOCALE_TOKEN)) {
                ivUserFormatLocale = value;
            } else if (key.equals(ORGNAME_TOKEN)) {
                ivOrganizationName = value;
            } else {
                // The loop stops at the first unknown key. Fields set earlier in the same call
                // keep their values, but the constructor throws, so the caller never gets the
                // instance.
                throw new Exception ("Unrecognized token in cookie " + key);   
            }               
        }
    }

    /**
     * Writes eleven pairs in a fixed order with no '&' after the last one. A null getter result is
     * written as the text "null", e.g. "userName=null&bu_code=...".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        
        buf.append(USERNAME_TOKEN).append(PROP_DELIMITER).append(getUsername()).append(LIST_DELIMITER);
        buf.append(BU_CODE_TOKEN).append(PROP_DELIMITER).append(getBUCode()).append(LIST_DELIMITER);
        buf.append(FIRSTNAME_TOKEN).append(PROP_DELIMITER).append(getFirstname()).append(LIST_DELIMITER);
        buf.append(LASTNAME_TOKEN).append(PROP_DELIMITER).append(getLastname()).append(LIST_DELIMITER);
        buf.append(COMPANYNAME_TOKEN).append(PROP_DELIMITER).append(getCompanyname()).append(LIST_DELIMITER);
        buf.append(CATALOGNAME_TOKEN).append(PROP_DELIMITER).append(getCatalogname()).append(LIST_DELIMITER);
        buf.append(GROUPNAME_TOKEN).append(PROP_DELIMITER).append(getGroupname()).append(LIST_DELIMITER);
        buf.append(DATABASENAME_TOKEN).append(PROP_DELIMITER).append(getDatabasename()).append(LIST_DELIMITER);
        buf.append(EMAIL_TOKEN).append(PROP_DELIMITER).append(getEmail()).append(LIST_DELIMITER);
        buf.append(USERLOCALE_TOKEN).append(PROP_DELIMITER).append(getUserLocale()).append(LIST_DELIMITER);
        buf.append(USER_FORMAT_LOCALE_TOKEN).append(PROP_DELIMITER).append(getUserFormatLocale());
        
        return buf.toString();
    }

    /**
     * @return Returns the BUCode.
     */
    public String getBUCode() {
    	    	
    	LOGGER.info("CookieUserData : method : getBUCode() : Before Decoding BU Code Value : " + ivBUCode);
    	// When the flag is on, "A%26B" comes back as "A&B". When it is off, the stored text is
    	// returned unchanged.
    	String val = decodeValue(ivBUCode);
    	LOGGER.info("CookieUserData : method : getBUCode() : After Decoding BU Code Value  : " + val);

    	return val;
    }

    /**
     * @param buCode The Member buCode to set.
     */
    public void setBUCode(String buCode) {
        ivBUCode = buCode;
    }

    

    /**
     * @return Returns the username.
     */
    public String getUsername() {

    	LOGGER.info("CookieUserData : method : getUsername() : Before Decoding User Name Value : " + ivUserName);
    	String val = decodeValue(ivUserName);
    	LOGGER.info("CookieUserData : method : getUsername() : After Decoding User Name Value  : " + val);

    	return val;

    }

    /**
     * @param username The username to set.
     */
    public void setUsername(String username) {
        ivUserName = username;
    }

    /**
     * @see com.dorsavik.acl.util.AuthenticationInfo#isAuthenticated()
     */
    public boolean isAuthenticated() {
        // Returns only what setAuthenticated last stored; no cookie parsing affects it.
        return ivAuthenticated;
    }

    /**
     * @param b The authenticated to set.
     */
    public void setAuthenticated(boolean b) {
        ivAuthenticated = b;
    }

    /**
     * @return Returns the firstname.
     */
    public String getFirstname() {
    	LOGGER.info("CookieUserData : method : getFirstname() : Before Decoding First name Value : " + ivFirstName);
    	String val = decodeValue(ivFirstName);
    	LOGGER.info("CookieUserData : method : getFirstname() : After Decoding First name Code Value  : " + val);

    	    	
    	return val;
    }

    /**
     * @param firstname The firstname to set.
     */
    public void setFirstname(String firstname) {
        ivFirstName = firstname;
    }

    /**
     * @return Returns the lastname.
     */
    public String getLastname() {
    	LOGGER.info("CookieUserData : method : getLastname() : Before Decoding Last Name Value : " + ivLastName);
    	String val = decodeValue(ivLastName);
    	LOGGER.info("CookieUserData : method : getLastname() : After Decoding Last Name Value  : " + val);


        return val;
    }

    /**
     * @param lastname The lastname to set.
     */
    public void setLastname(String lastname) {
        ivLastName = lastname;
    }

    /**
     * @return String containing first name and last name
     */
    public String getDisplayname() {

        // Joins the raw fields first and decodes only once at the end: "Ann" and "Lee" give "Ann
        // Lee", "Ann" alone gives "Ann " with a trailing space, and both null give "".
        StringBuffer ret = new StringBuffer();

        if (ivFirstName != null) {
            ret.append(ivFirstName).append(' ');
        }

        if (ivLastName != null) {
            ret.append(ivLastName);
        }

        LOGGER.info("CookieUserData : method : getDisplayname() : Before Decoding Display Name Value : " + ret.toString());
        // A '+' or "%20" in either name becomes a space here when the flag is on.
        String val = decodeValue(ret.toString());
        LOGGER.info("CookieUserData : method : getDisplayname() : After Decoding Display Name Value  : " + val);

        return val;
    }
    
    /**
     * @return Returns the companyname.
     */
    public String getCompanyname() {
    	LOGGER.info("CookieUserData : method : getCompanyname() : Before Decoding Company Name Value : " + ivCompanyName);
    	String val = decodeValue(ivCompanyName);
    	LOGGER.info("CookieUserData : method : getCompanyname() : After Decoding Company Name Value  : " + val);
    	return val;
    }

    /**
     * @param name The companyname to set.
     */
    public void setCompanyname(String name) {
        ivCompanyName = name;
    }

    /**
     * @return Returns the catalogname.
     */
    public String getCatalogname() {
    	LOGGER.info("CookieUserData : method : getCatalogname() : Before Decoding Catalog Name Value : " + ivCatalogName);
    	String val = decodeValue(ivCatalogName);
    	LOGGER.info("CookieUserData : method : getCatalogname() : After Decoding Catalog Name Value  : " + val);
        return val;
    }

    /**
     * @param name The catalogname to set.
     */
    public void setCatalogname(String name) {
        ivCatalogName = name;
    }

    /**
     * @return Returns the email.
     */
    public String getEmail() {
    	LOGGER.info("CookieUserData : method : getEmail() : Before Decoding E Mail Value : " + ivEMail);
    	String val = decodeValue(ivEMail);
    	LOGGER.info("CookieUserData : method : getEmail() : After Decoding E Mail Value  : " + val);
        return val;
    }

    /**
     * @param email The email to set.
     */
    public void setEmail(String email) {
        ivEMail = email;
    }

    /**
	 * @return Returns the groupname.
	 */
	public String getGroupname() {
	    LOGGER.info("CookieUserData : method : getGroupname() : Before Decoding Group Name Value : " + ivGroupName);
	    String val = decodeValue(ivGroupName);
	    LOGGER.info("CookieUserData : method : getGroupname() : After Decoding Group Name Value  : " + val);
	    return val;
	}

    /**
     * @param group The groupname to set.
     */
    public void setGroupname(String group) {
        ivGroupName = group;
    }

    /**
     * @return Returns the databasename.
     */
    public String getDatabasename() {
    	LOGGER.info("CookieUserData : method : getDatabasename() : Before Decoding Database Name Value : " + ivDatabaseName);
    	String val = decodeValue(ivDatabaseName);
    	LOGGER.info("CookieUserData : method : getDatabasename() : After Decoding Database Name Value  : " + val);

        return val;
    }

    /**
     * @param ivDatabaseName The databasename to set.
     */
    public void setDatabasename(String ivDatabaseName) {
        this.ivDatabaseName = ivDatabaseName;
    }
    
    /**
     * @return the user locale value
     */
    public String getUserLocale(){
    	LOGGER.info("CookieUserData : method : getUserLocale() : Before Decoding Locale Value : " + ivUserLocale);
    	String val = decodeValue(ivUserLocale);
    	LOGGER.info("CookieUserData : method : getUserLocale() : After Decoding Locale Value  : " + val);

        return val;
    }

    /**
     * @param ivUserLocale The user locale to set.
     */
    public void setUserLocale(String ivUserLocale) {
        this.ivUserLocale = ivUserLocale;
    }
    
    /**
     * @return the user format locale value, or null if it is not set
     */
    public String getUserFormatLocale(){
    	LOGGER.info("CookieUserData : method : getUserFormatLocale() : Before Decoding User Format Locale Value : " + ivUserFormatLocale);
    	// This is the only getter that skips decoding for null and returns null in both flag
    	// modes.
    	String val = null;
    	if( null != ivUserFormatLocale){
    		val = decodeValue(ivUserFormatLocale);
    	}
    	LOGGER.info("CookieUserData : method : getUserFormatLocale() : After Decoding User Format Locale Value  : " + val);

        return val;
    }

    /**
     * @param ivUserFormatLocale The User Format Locale to set.
     */
    public void setUserFormatLocale(String ivUserFormatLocale) {
        this.ivUserFormatLocale = ivUserFormatLocale;
    }
    
    public String getOrganizationName(){
    	LOGGER.info("CookieUserData : method : getOrganizationName() : Before Decoding Org Name Value : "+ ivOrganizationName );
    	String val  = decodeValue(ivOrganizationName);
    	LOGGER.info("CookieUserData : method : getOrganizationName() : After Decoding Org Name Value  : "+ val );
    	return val;
    }

    /**
     * @param ivOrganizationName The Organization Name to set.
     */
    public void setOrganizationName(String ivOrganizationName) {
        this.ivOrganizationName = ivOrganizationName;
    }

    /**
     * With the flag on, null passes through as null, and a malformed escape such as "%G1" makes
     * URLDecoder throw IllegalArgumentException, which reaches the getter's caller. With the flag
     * off, the value is returned as stored.
     */
    private String decodeValue(String value) {
        if (ExpenseMapAppProperties.isDecodeEspCookieValueForBase64()) {
            return CookieUserHelper.decodeCookieValue(value);
        } else {
            return value;
        }
    }
}
