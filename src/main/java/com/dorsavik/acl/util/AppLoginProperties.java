/*
 * Wraps the properties loaded from AppLogin.properties at the classpath root, with a getter and
 * setter pair for each login and locale key. The file is read once, in the constructor, which
 * throws if loading fails.
 */
package com.dorsavik.acl.util;

import com.dorsavik.util.Util;

import java.util.Properties;

public class AppLoginProperties
{
	private Properties appLoginProperties = null;
	private String appLoginPropertiesFile = null;

	public AppLoginProperties()throws Exception
	{
		appLoginPropertiesFile = "AppLogin.properties";
		// The leading "/" makes the resource lookup absolute rather than relative to this class's
		// package.
		appLoginProperties = Util.getResourceProperties(getClass(), "/"+appLoginPropertiesFile);
	}

	/**
	 * Returns the live Properties object, so changes made through it are seen by the getters
	 * below, and setter changes are seen through it.
	 */
	public Properties getAppLoginProperties()
	{
		return appLoginProperties;
	}

	//getting and setting the application name for login
	public String getDorsavikLoginApplication()
	{
		return appLoginProperties.getProperty("dorsavik.login.application");
	}

	/**
	 * Setters change only the in-memory Properties. No method here writes them back to the file.
	 */
	public void setDorsavikLoginApplication(String application)
	{
		appLoginProperties.setProperty("dorsavik.login.application",application);
	}

    public String getDorsavikLoginRedirectPage()
	{
		return appLoginProperties.getProperty("dorsavik.login.redirectpage");
	}

	public void setDorsavikLoginRedirectPage(String redirectPage)
	{
		appLoginProperties.setProperty("dorsavik.login.redirectpage",redirectPage);
	}

	public String getDorsavikLocaleSupport()
	{
		return appLoginProperties.getProperty("dorsavik.locale.support");

	}

	public void setDorsavikLocaleSupport(String localeSupport)
	{
		 appLoginProperties.setProperty("dorsavik.locale.support",localeSupport);
	}

	public String getDorsavikLoginHeader()
	{
		return appLoginProperties.getProperty("dorsavik.login.header");
	}

	public void setDorsavikLoginHeader(String emHeader)
	{
		appLoginProperties.setProperty("dorsavik.login.header",emHeader);
	}

	public String getDorsavikLoginFooter()
	{
		return appLoginProperties.getProperty("dorsavik.login.footer");
	}

	public void setDorsavikLoginFooter(String emFooter)
	{
		appLoginProperties.setProperty("dorsavik.login.footer",emFooter);
	}


	public String getSupportedLocale()
	{
		return appLoginProperties.getProperty("supported.locales");
	}

	public void setSupportedLocale(String locale)
	{
		appLoginProperties.setProperty("supported.locales",locale);
	}

	public void setExtraFormattingLocale(String locale)
	{
		appLoginProperties.setProperty("extra.locale.for.formatting",locale);
	}

	public String getExtraFormattingLocale()
	{
		return appLoginProperties.getProperty("extra.locale.for.formatting");
	}

	public String getHelpLocaleSupported()
	{
		return appLoginProperties.getProperty("supported.locales.for.help");
	}

	public void setHelpLocaleSupported (String locale)
	{
		appLoginProperties.setProperty("supported.locales.for.help",locale);
	}
}
