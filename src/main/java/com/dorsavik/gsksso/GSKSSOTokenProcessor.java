package com.dorsavik.gsksso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoTokenProcessor;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.dorsavik.gsksso.crypto.DESEncrypter;
import com.dorsavik.gsksso.crypto.Encrypter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Baseline implementation of the Token Processor
 * 
 * @see com.melnenix.framework.SSO.SsoTokenProcessor
 * @see com.melnenix.framework.SSO.SsoContext
 */
public class GSKSSOTokenProcessor extends SsoTokenProcessor 
{

	private static final long serialVersionUID = 1L;

	private final static String TOKEN_END = "</SSOToken>";
	private final static String TOKEN_START = "<SSOToken>" ;
	private final static String TOKEN_START1 = "SSOToken" ;
	/**
	 * Same pattern as the parsing in SSOToken, so dates written by toXML parse back. Neither side
	 * carries a time zone, so both must use the same JVM default zone.
	 */
	private final static String TOKEN_DATE_FROMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";	
		
	private String networkId;
	private String firstName;
	private String lastName;
	private String errorURL;
	private String hookURL;
	private Date startValidTime;
	private Date endValidTime;
	private String userName;
	private String userEmail;
	private boolean xmlValid;
	private String userLocale;
	
	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	/**
	 * The getters pass through here so that an empty element and a missing one both read as null.
	 */
	private String convertEmptyToNull(String s) {
		if (s != null && s.length() == 0)
			return null;
		return s;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Date getEndValidTime() {
		return endValidTime;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEndValidTime(Date endValidTime) {
		// After parsing, the end time is never null; a missing value becomes the current time.
		if (endValidTime == null)
			endValidTime = new Date();
		this.endValidTime = endValidTime;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getErrorURL() {
		return convertEmptyToNull(errorURL);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setErrorURL(String errorURL) {
		this.errorURL = errorURL;
	}

	@Override
	public String getFirstName() {
		return convertEmptyToNull(firstName);
	}

	@Override
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Override
	public String getHookURL() {
		return convertEmptyToNull(hookURL);
	}

	@Override
	public void setHookURL(String hook) {
		this.hookURL = hook;		
	}

	@Override
	public String getLastName() {
		return convertEmptyToNull(lastName);
	}

	@Override
	public String getNetworkID() {
		return convertEmptyToNull(networkId);
	}


	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setNetworkID(String networkID) {
		this.networkId = networkID;
	}

	public Date getStartValidTime() {
		// Fills in the current time on first read and keeps it, so later calls return the same
		// instant.
		if (startValidTime == null)
			startValidTime = new Date();
		return startValidTime;
	}

	public void setStartValidTime(Date startValidTime) {
		this.startValidTime = startValidTime;
	}

	
	/**
	 * Sets the userName.
	 * @param user The userName to set
	 */
	public void setUserName(String user) {
		this.userName = user;
	}

	/**
	 * Returns the userName.
	 * @return String
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * Check if the token XML was valid
	 * @see GSKSSOTokenProcessor#parseSSOtoken(String)
	 */
	public boolean isTokenXmlValid() {
		return xmlValid;
	}
	
	public String getUserLocale() {
		return userLocale;
	}

	public void setUserLocale(String userLocale) {
		this.userLocale = userLocale;
	}

	/**
	 * Check if the token is currently outside its validity period
	 */
	public boolean isTokenExpired(int sysTimeOffset) {
		boolean ok = true;
		Date now = new Date();

		/**
		 * Subtract the configured sysTimeOffset (time is in milliseconds)
		 * from the current date before checking.
		 */
        long offset = now.getTime() - sysTimeOffset;
        now = new Date(offset);
		// Valid only if the start is before now minus the offset, the end is after it, and the
		// start is before the end. Example: with offset 1000 ms at 12:00:05.000 the check uses
		// 12:00:04.000. A token ending at 12:00:04.500 is still accepted, and one starting at
		// 12:00:04.500 is not.
		ok = ok && getStartValidTime().before(now);
		ok = ok && getEndValidTime().after(now);
		ok = ok && getStartValidTime().before(getEndValidTime());
		return !ok;
	}

	/**
	 * This constructor simply instantiates the class to process the authentication
	 * request.
	 * 
	 * @param context ssoContext instance
	 */
	public GSKSSOTokenProcessor(SsoContext context) {
		super(context);
	}

	/**
	 * This constructor decrypts and parses the given user token.
	 * 
	 * @param context ssoContext instance
	 * @param token encrypted user-token
	 * @param cryptoKey key used to decrypt the token
	 * @param cryptoIv initialization vector used to decrypt the token
	 * @throws GSKSSOTokenException
	 */
	public GSKSSOTokenProcessor(GSKSSOContext context, String token, String cryptoKey, String cryptoIv) throws GSKSSOTokenException
	{		
		super(context);

		try
		{			
			// Any failure in decryption or parsing is rethrown with the gsk.sso.token.xml.invalid
			// key and only the cause's message. This includes a GSKSSOTokenException from
			// parseSSOtoken.
			String decryptedToken = decryptSSOToken(token,cryptoKey, cryptoIv);			
			// parseSSOtoken returns false only for a null string; malformed XML throws instead.
			xmlValid = parseSSOtoken(decryptedToken);
		}
		catch(Exception e)
		{
			throw new GSKSSOTokenException("gsk.sso.token.xml.invalid",e.getMessage());
		}
	}

	/**
	 * Check if the network id is valid
	 */
	public boolean hasValidNetworkID() {
		// Trimmed so that an id of only whitespace counts as missing.
		boolean ok = getNetworkID() != null && getNetworkID().trim().length() > 0;
		return ok;
	}

	/**
	 * Parse the Token XML & place the values in the object variables
	 * 
	 * @throws GSKSSOTokenException
	 */
	protected boolean parseSSOtoken(String ssoToken) throws GSKSSOTokenException
	{
		boolean ok = false;
		
		if (ssoToken != null){
			try
			{
			    // Starts from no permitted types and allows only null, primitives, String and
			    // SSOToken. XML naming any other class fails and is reported as an invalid token.
			    XStream xStream = new XStream();
			    xStream.addPermission(NoTypePermission.NONE);
			    xStream.addPermission(NullPermission.NULL);
			    xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
			    xStream.allowTypes(new Class[] { SSOToken.class, String.class });
			    // Maps the root element to SSOToken; child elements map to its fields by exact
			    // name.
			    xStream.alias("SSOToken", SSOToken.class);
			    SSOToken token = (SSOToken)xStream.fromXML(ssoToken);
			    ok = (token != null);
			    
			    if(ok) {
				setNetworkID(token.getNetworkID());
				setFirstName(token.getFirstName());
				setLastName(token.getLastName());
				setHookURL(token.getHookUrl());
				setErrorURL(token.getErrorUrl());
				setStartValidTime(token.getStartValidTime());
				setEndValidTime(token.getEndValidTime());
				setUserName(token.getUserName());	
				setUserEmail(token.getUserEmail());	
				setUserLocale(token.getUserLocale());
			    }
			    
			}
			catch (Exception e)
			{
				ok = false;
				throw new GSKSSOTokenException("gsk.sso.token.xml.invalid",e.getMessage());
			}
		}else{
			ok = false;
		}
				
		return ok;
	}
	/**
	 * Decrypts the encrypted user token and extracts the token XML.
	 * 
	 * @throws Exception
	 */
	private String decryptSSOToken(String token, String cryptoKey, String cryptoIv) throws Exception
	{
		Encrypter crypto = new DESEncrypter(cryptoKey, cryptoIv, "NoPadding");
		if(crypto != null)
		{
			token = crypto.decryptWithDecode(token);
			int startIndex = token.indexOf(TOKEN_START);
		    int endIndex = token.indexOf(TOKEN_END) + TOKEN_END.length();

		    // If the closing tag is absent, endIndex is below TOKEN_END.length() and nothing is
		    // cut. Text with the opening tag at index 0 is also left whole, so trailing padding
		    // stays on the string given to XStream.
		    if (startIndex > 0 && endIndex > TOKEN_END.length()) {
		        token = token.substring(startIndex, endIndex);
		    }
		}
		return token;
	}

	/**
	 * Return a list of the processed instance variables as an XML
	 */
	public String toXML()
	{
		StringBuffer ret = new StringBuffer();
		// append writes a null field as the text "null". Because the getters map empty values to
		// null, empty fields come out that way too.
		ret.append("<NetworkID>").append(getNetworkID()).append("</NetworkID>");
		// org and role are always written empty; UserLocale and CategoryCode are not written.
		ret.append("<org>").append("</org>");
		ret.append("<role>").append("</role>");
		ret.append("<UserName>").append(getUserName()).append("</UserName>");
		ret.append("<FirstName>").append(getFirstName()).append("</FirstName>");
		ret.append("<LastName>").append(getLastName()).append("</LastName>");
		ret.append("<UserEmail>").append(getUserEmail()).append("</UserEmail>");
		ret.append("<ErrorUrl>").append(getErrorURL()).append("</ErrorUrl>");
		ret.append("<HookUrl>").append(getHookURL()).append("</HookUrl>");
		ret.append("<StartValidTime>")
			.append(convertDate(getStartValidTime()))
			.append("</StartValidTime>");
		ret.append("<EndValidTime>")
			.append(convertDate(getEndValidTime()))
			.append("</EndValidTime>");
		return ret.toString();
	}

	private String convertDate(Date date)
	{

		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern(TOKEN_DATE_FROMAT);
		return sdf.format(date);
	}

	
	protected void initialize() {
		//Nothing to do here
	}
}
