/*
 * Encrypts outgoing single sign-on tokens and turns incoming encrypted tokens into validated token
 * processors. The static initializer reads the provider, key and initialization vector from the
 * ACL configuration once, when the class loads. These static fields are shared by every caller,
 * and both getSSOTokenProcessor and encryptToken read them on each call. A processor built from a
 * token whose validity window does not contain the current time is rejected with an exception.
 * getSSOTokenXML wraps a processor's XML in the same SSOToken tags that the decryption step
 * searches for.
 */
package com.dorsavik.gsksso;

import com.dorsavik.gsksso.crypto.DESEncrypter;
import com.dorsavik.gsksso.crypto.Encrypter;
import com.dorsavik.gsksso.crypto.EncrypterUtil;
import com.dorsavik.sso.EmSsoUtil;

import java.util.Date;

import org.apache.log4j.Logger;

public class GSKSSOTokenManager {

	private static final String TOKEN_END = "</SSOToken>";
	private static final String TOKEN_START = "<SSOToken>";
	private static String cryptoProducer = null;
	private static String cryptoKey = null;
	private static String cryptoInitVector = null;
	/**
	 * Seconds of clock tolerance, multiplied by 1000 before use, so the expiry check runs against
	 * a clock one second behind the real time.
	 */
	private static int sysTimeOffset = 1;
	public static String ERRORPAGE = null;

	protected static final String TOKEN_ATTR = "SSOTOKEN";
	public static final String NETWORK_ID = "_NetworkId";	
	public static final String EPASS_GSK_CRYPTOKEY = "epass.gsk.cryptoKey";
	public static final String EPASS_GSK_CRYPTOPROVIDER = "epass.gsk.cryptoProvider";
	public static final String EPASS_GSK_CRYTOIV = "epass.gsk.cryptoIV";

	static {
		cryptoProducer = GSKSSOTokenManager
				.getProperty(EPASS_GSK_CRYPTOPROVIDER);
		cryptoKey = GSKSSOTokenManager.getProperty(EPASS_GSK_CRYPTOKEY);
		cryptoInitVector = GSKSSOTokenManager.getProperty(EPASS_GSK_CRYTOIV);
	}

	/**
	 * Delegates to EmSsoUtil.getAclConfiguration; the static initializer above calls it, so all
	 * three lookups happen at class load.
	 */
	protected static String getProperty(String name) {
		String value = EmSsoUtil.getAclConfiguration(name);
		return value;
	}

	private static Logger logger = Logger.getLogger(GSKSSOTokenManager.class);
	/**
	 * Created eagerly; the constructor is protected, so subclasses can still be instantiated.
	 */
	private static GSKSSOTokenManager _instance = new GSKSSOTokenManager();
	protected GSKSSOTokenManager() {
	};
   
	public static GSKSSOTokenManager getInstance()
    {
        return _instance;
    }
	/**
	 * @return the cryptoInitVector
	 */
	public static String getCryptoInitVector() {
		return cryptoInitVector;
	}

	/**
	 * @param cryptoIv
	 *            the cryptoInitVector to set
	 */
	public static void setCryptoInitVector(String cryptoIv) {
		// Replaces the value for all callers; it takes effect on the next getSSOTokenProcessor or
		// encryptToken call.
		GSKSSOTokenManager.cryptoInitVector = cryptoIv;
	}

	/**
	 * @return the cryptoKey
	 */
	public static String getCryptoKey() {
		return cryptoKey;
	}

	/**
	 * @param cryptoKey
	 *            the cryptoKey to set
	 */
	public static void setCryptoKey(String cryptoKey) {
		// Shared by decryption and encryption, so changing it here also changes which tokens can
		// be read.
		GSKSSOTokenManager.cryptoKey = cryptoKey;
	}

	/**
	 * @return the cryptoProducer
	 */
	public static String getCryptoProducer() {
		return cryptoProducer;
	}

	/**
	 * @param cryptoProducer
	 *            the cryptoProducer to set
	 */
	public static void setCryptoProducer(String cryptoProducer) {
		GSKSSOTokenManager.cryptoProducer = cryptoProducer;
	}

	/**
	 * Create a Token Processor for the encrypted token and reject it if it
	 * has expired
	 * 
	 * @throws GSKSSOTokenException
	 */
	public GSKSSOTokenProcessor getSSOTokenProcessor(String token,
			GSKSSOContext context) throws GSKSSOTokenException {
		GSKSSOTokenProcessor tokenProcessor = new GSKSSOTokenProcessor(
				context, token, cryptoKey, cryptoInitVector);
		// The processor subtracts the given milliseconds from now. With an offset of 1, the
		// current time 12:00:00.000 is checked as 11:59:59.000; the start must come before that
		// moment and the end after it.
		if (tokenProcessor.isTokenExpired(sysTimeOffset * 1000)) {
			logger.error("SSO Token Expiration: start-time: "
					+ tokenProcessor.getStartValidTime() + ", end-time: "
					+ tokenProcessor.getEndValidTime() + ", current-time: "
					+ new java.util.Date());
			throw new GSKSSOTokenException("epass.sso.user.token.expired");
		}
		return tokenProcessor;
	}

	public String encryptToken(String token) {
		logger.debug("Encrypting SSO TOKEN");
		// The encrypter is built with NoPadding, so padding has to be added to the plain text
		// here.
		String paddedToken = EncrypterUtil.addSpacePadding(token);
		Encrypter encryptor = new DESEncrypter(cryptoKey, cryptoInitVector,
				"NoPadding");
		String encryptedToken = encryptor.encryptAndEncode(paddedToken);
		return encryptedToken;
	}

	/**
	 * Convert the token object into an XML token and return it
	 */
	public String getSSOTokenXML(GSKSSOTokenProcessor token) {
		// These are the same tags that GSKSSOTokenProcessor searches for when it extracts the XML
		// after decryption.
		return TOKEN_START + token.toXML() + TOKEN_END;
	}
}
