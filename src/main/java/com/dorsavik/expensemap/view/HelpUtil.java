/*
 * Singleton that maps page names to help file paths through a properties file read from the
 * classpath once, when the class is initialised. Each lookup builds "/skin/language/help/page"
 * from the application skin, the locale's language and the entry for the page key, and uses the
 * "default" entry when the key has no value. If loading fails the error is only logged and emHelp
 * stays null, so every later lookup throws NullPointerException.
 */
package com.dorsavik.expensemap.view;

import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.util.HelpLocaleUtil;
import com.dorsavik.util.Util;

import java.util.Locale;
import java.util.Properties;

public class HelpUtil {
	private String helpConfigFile;
	private Properties emHelp;
	private static final ClassLogger logger =ClassLogger.getInstance(HelpUtil.class);
	/**
	 * Created eagerly, so the properties are read as soon as HelpUtil is first used.
	 */
	private static HelpUtil ivInst  = new HelpUtil();

	public static  HelpUtil getHelpUtil()
	{
		return ivInst;
	}

	private HelpUtil( )
	{
		try
		{
			this.helpConfigFile ="expensemap.help.properties";
			this.emHelp=Util.getResourceProperties(this.getClass(), "/"+helpConfigFile);
		} catch (Exception e)
		{
			logger.error("getHelpUtil","Failed to init HelpUtil", e);
		}
	}

	public String getHelpURL(String pagename, Locale locale)
	{
		String originalPage = pagename;
		// "/reports/summary.jsp" has its last slash at 8 and its dot at 16, which gives the key
		// "summary". A slash only at index 0 is not greater than 0, so "/summary.jsp" keeps the
		// slash and becomes "/summary".
		int lastslash = pagename.lastIndexOf("/");
		int lastdot = pagename.lastIndexOf(".");
		String helpURL = "";
		if(lastslash > 0 && lastdot > 0)
		{//drop path and .jsp
			pagename = pagename.substring(lastslash + 1, lastdot);
		}
		else if(lastdot > 0)
		{//remove the .jsp off the pagename
			pagename = pagename.substring(0,lastdot);
		}
		String skin = ExpenseMapAppProperties.getExpensemapSkin();

		String helpPage = emHelp.getProperty(pagename);

		String language = HelpLocaleUtil.getLocaleLanguage(locale);

		String prefixUrl = "/"+skin+"/"+language+"/help";
		if(helpPage == null || helpPage.length() == 0)
		{
			helpURL = prefixUrl+"/"+emHelp.getProperty("default");
		}
		else
		{
			helpURL = prefixUrl+"/"+helpPage;
		}
		// Prints to standard output on every call, outside the class logger.
		System.out.println("helpURL :: original.["+originalPage+"].pagename.["+pagename+"].["+helpPage+"].["+helpURL);
		return helpURL;
	}

	/**
	 * Trims the page name the same way as getHelpURL. viewType must not be null; "dashboard" with
	 * surrounding spaces replaces the page key with the fixed dashboard key.
	 */
	public String getHelpURLViewType(String pagename, Locale locale, String viewType)
	{
		int lastslash = pagename.lastIndexOf("/");
		int lastdot = pagename.lastIndexOf(".");
		String helpURL = "";
		if(lastslash > 0 && lastdot > 0)
		{//drop path and .jsp
			pagename = pagename.substring(lastslash + 1, lastdot);
		}
		else if(lastdot > 0)
		{//remove the .jsp off the pagename
			pagename = pagename.substring(0,lastdot);
		}
		String skin = ExpenseMapAppProperties.getExpensemapSkin();

		if("dashboard".equals(viewType.trim())){
			pagename="views_sharing_dashboard";
		}
		String helpPage = emHelp.getProperty(pagename);

		String language = HelpLocaleUtil.getLocaleLanguage(locale);

		String prefixUrl = "/"+skin+"/"+language+"/help";
		if(helpPage == null || helpPage.length() == 0)
		{
			helpURL = prefixUrl+"/"+emHelp.getProperty("default");
		}
		else
		{
			helpURL = prefixUrl+"/"+helpPage;
		}

		return helpURL;
	}

	public String getHelpURLString(String key, Locale locale)
	{
		String helpURL = "";
		// The key is used exactly as given, with no path or extension stripping. A null locale
		// returns the raw property value, possibly null, with no prefix and no default fallback.
		String helpPage = emHelp.getProperty(key);
		String language ="";
		if (locale != null) {
			String skin = ExpenseMapAppProperties.getExpensemapSkin();
			language = HelpLocaleUtil.getLocaleLanguage(locale);

			String prefixUrl = "/"+skin+"/"+language+"/help";
			if(helpPage == null || helpPage.length() == 0)
			{
				helpURL = prefixUrl+"/"+emHelp.getProperty("default");
			}
			else
			{
				helpURL = prefixUrl+"/"+helpPage;
			}
		}else{
			helpURL=helpPage;

		}
		return helpURL;
	}
}
