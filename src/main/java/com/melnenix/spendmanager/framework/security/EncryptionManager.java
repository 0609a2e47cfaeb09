/*
 * Keeps one manager per class loader and, inside it, one password provider. Both are created on
 * first use behind synchronized methods, so concurrent callers get the same instances.
 */
package com.melnenix.spendmanager.framework.security;

import com.fendano.Utility.EPASSConfig;

/**
 * Hands out the password provider that the setting epass.security.password.provider names
 * (a class implementing {@link EncryptedPasswordProvider}); SecurePasswordProvider by default.
 */
public class EncryptionManager {

	public static final String PROVIDER_PARAMETER = "epass.security.password.provider";

	private static final String DEFAULT_PROVIDER = "com.melnenix.spendmanager.framework.security.SecurePasswordProvider";

	private static EncryptionManager instance = null;

	private EncryptedPasswordProvider passwordProvider = null;

	public static synchronized EncryptionManager getInstance() {
		if (instance == null) {
			instance = new EncryptionManager();
		}
		return instance;
	}

	public synchronized EncryptedPasswordProvider getPasswordProvider() {
		if (passwordProvider == null) {
			// The setting is read only until a provider has been made; later changes to it do not
			// reach this instance.
			String className = EPASSConfig.getInstance().getStringParameter(PROVIDER_PARAMETER, DEFAULT_PROVIDER);
			try {
				// The class needs a public no-argument constructor. On any failure the field stays
				// null, so the next call tries again.
				passwordProvider = (EncryptedPasswordProvider) Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create the password provider " + className, e);
			}
		}
		return passwordProvider;
	}
}
