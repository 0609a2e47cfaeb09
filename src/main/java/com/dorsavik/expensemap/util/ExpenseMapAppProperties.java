/*
 * Gives static, named access to the settings in one property file. Each getter asks
 * DefaultPropertyFactory.getFactory() for the factory, opens the file named by FILE_NAME with
 * getPropertyFile and reads one fixed key. The reader it uses matches its return type:
 * getStringValue, getIntegerValue, getLongValue or getBooleanValue. Each setter writes its
 * getter's key back through setStringValue, so even numeric and boolean settings are written as
 * text and turned back into typed values only on the next read. A static initializer registers the
 * /properties.xml resource with the factory once, when the class is first initialized. The class
 * keeps no copies of values, so every call goes back to the factory.
 */
package com.dorsavik.expensemap.util;

import com.dorsavik.properties.DefaultPropertyFactory;

/**
 * All members are static and the only field is the FILE_NAME constant, so callers never need an
 * instance. No accessor keeps a reference to the property-file object between calls; each one
 * fetches the factory and the file again. A change made through any route that alters what
 * getPropertyFile hands back is therefore picked up on the next call without any reset here.
 */
public class ExpenseMapAppProperties {
    /**
     * This name is passed to getPropertyFile by every accessor, which ties them all to the same
     * file. It is a static final String initialized from a literal, so Java treats it as a
     * compile-time constant. Code in other classes that reads FILE_NAME gets the value inlined at
     * compile time and does not cause the static block below to run; only calling one of the
     * methods starts class initialization.
     */
    public static final String FILE_NAME = "expensemap.application.properties";

	static {
		// The JVM runs this block once, during class initialization, which happens before the
		// first accessor body executes. That order means the XML resource is registered before any
		// getPropertyFile lookup. The accessors rely on getFactory() returning the same factory
		// this line registers with. If addXMLResource throws an unchecked exception,
		// initialization fails with ExceptionInInitializerError, and later uses of the class fail
		// with NoClassDefFoundError rather than retrying the registration.
		DefaultPropertyFactory.getFactory().addXMLResource("/properties.xml");
	}
	/**
	 * The primitive boolean comes straight from getBooleanValue on this key. This class adds no
	 * default, so how an absent entry or text that is not a boolean is turned into true or false
	 * is decided by the property-file object.
	 */
	public static boolean isEnableMemcached () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("enable.memcached");
	}

	/**
	 * Like every setter here, this takes a String although the getter returns a boolean. The
	 * caller must pass text that getBooleanValue can interpret, because it writes to the same key
	 * that isEnableMemcached reads and nothing checks the text on the way in.
	 */
	public static void setEnableMemcached (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("enable.memcached", val);
	}
	/**
	 * String getters hand back whatever getStringValue yields for the key. There is no trimming,
	 * null check or default here, so a caller that needs a non-empty host value must check it
	 * itself.
	 */
	public static String getMemcachedServer () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("memcached.server");
	}

	public static void setMemcachedServer (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("memcached.server", val);
	}
	/**
	 * This value is read with getIntegerValue and returned as an int. Because the matching setter
	 * stores text, a caller that wants a limit of 500 passes "500". The number is produced again
	 * only when this getter next reads the key.
	 */
	public static int getMaxDisplayTransaction () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("max.display.transaction");
	}

	/**
	 * The text is stored without being parsed, so a value that getIntegerValue cannot read is
	 * accepted here. It only causes trouble on a later call to getMaxDisplayTransaction, in
	 * whatever way that reader handles it.
	 */
	public static void setMaxDisplayTransaction (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("max.display.transaction", val);
	}
	/**
	 * The unit appears only in the key, which ends in in.seconds. The method returns the raw int
	 * and does no conversion, so a caller that needs milliseconds must multiply, for example 30
	 * becomes 30000.
	 */
	public static int getTransactionQueryTimeoutInSeconds () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("transaction.query.timeout.in.seconds");
	}

	public static void setTransactionQueryTimeoutInSeconds (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("transaction.query.timeout.in.seconds", val);
	}
	/**
	 * The skin value is returned as plain text. This class does not check it against any list of
	 * known skins.
	 */
	public static String getExpensemapSkin () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("expensemap.skin");
	}

	public static void setExpensemapSkin (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("expensemap.skin", val);
	}
	/**
	 * The key keeps an upper-case D in DisclaimerKey while most other keys are lower case. The
	 * string is passed exactly as written, so the entry in the property file has to match this
	 * spelling.
	 */
	public static String getExpensemapDisclaimerKey () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("expensemap.DisclaimerKey");
	}

	public static void setExpensemapDisclaimerKey (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("expensemap.DisclaimerKey", val);
	}
	/**
	 * The language value is returned as raw text. It is not parsed into a Locale or checked
	 * against the languages the help pages offer.
	 */
	public static String getHelpLanguage () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("help.language");
	}

	public static void setHelpLanguage (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("help.language", val);
	}
	/**
	 * The default logo and the blank logo below are separate keys that are read independently. If
	 * this entry is empty, nothing here falls back to the blank one, and the reverse is also true.
	 */
	public static String getExpensemapCompanyLogoDefault () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("expensemap.company.logo.default");
	}

	public static void setExpensemapCompanyLogoDefault (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("expensemap.company.logo.default", val);
	}
	/**
	 * This reads only the key ending in logo.blank. Choosing between it and the default logo above
	 * is left to the caller.
	 */
	public static String getExpensemapCompanyLogoBlank () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("expensemap.company.logo.blank");
	}

	public static void setExpensemapCompanyLogoBlank (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("expensemap.company.logo.blank", val);
	}
	/**
	 * From here through the footer and header image keys, the part after the dot is written in
	 * camel case, such as topLeftLogoSrc. Renaming a key must keep that exact mixed-case string.
	 */
	public static String getHeaderTopLeftLogoSrc () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("header.topLeftLogoSrc");
	}

	public static void setHeaderTopLeftLogoSrc (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("header.topLeftLogoSrc", val);
	}
	/**
	 * The bottom-left and bottom-right footer sources are two independent entries. Each getter and
	 * setter pair touches only its own key.
	 */
	public static String getFooterBottomLeftSrc () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("footer.bottomLeftSrc");
	}

	public static void setFooterBottomLeftSrc (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("footer.bottomLeftSrc", val);
	}
	public static String getFooterBottomRightSrc () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("footer.bottomRightSrc");
	}

	public static void setFooterBottomRightSrc (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("footer.bottomRightSrc", val);
	}
	/**
	 * The top and bottom logos in the header's bottom-right area are stored under two different
	 * keys. Changing one has no effect on the other.
	 */
	public static String getHeaderBottomRightLogoTopSrc () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("header.bottomRightLogoTopSrc");
	}

	public static void setHeaderBottomRightLogoTopSrc (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("header.bottomRightLogoTopSrc", val);
	}
	public static String getHeaderBottomRightLogoBottomSrc () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("header.bottomRightLogoBottomSrc");
	}

	public static void setHeaderBottomRightLogoBottomSrc (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("header.bottomRightLogoBottomSrc", val);
	}
	/**
	 * This key is header.bottomRightLogoBottomSrc with .blank added to the end, which makes it a
	 * distinct entry. Its getter and setter never read or write the key without the suffix.
	 */
	public static String getHeaderBottomRightLogoBottomSrcBlank () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("header.bottomRightLogoBottomSrc.blank");
	}

	public static void setHeaderBottomRightLogoBottomSrcBlank (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("header.bottomRightLogoBottomSrc.blank", val);
	}
	/**
	 * The link target is read here. The text shown for that link lives under a separate key,
	 * header.contactlink.text, which getHeaderContactlinkText reads with a lower-case l.
	 */
	public static String getHeaderContactLink () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("header.contactLink");
	}

	public static void setHeaderContactLink (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("header.contactLink", val);
	}
	public static String getHeaderLogoutPage () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("header.logoutPage");
	}

	public static void setHeaderLogoutPage (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("header.logoutPage", val);
	}
	/**
	 * The two login message lines are separate keys. Each is returned as is, and this class does
	 * not join them.
	 */
	public static String getLoginMessageFirstLine () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("login.messageFirstLine");
	}

	public static void setLoginMessageFirstLine (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("login.messageFirstLine", val);
	}
	public static String getLoginMessageSecondLine () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("login.messageSecondLine");
	}

	public static void setLoginMessageSecondLine (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("login.messageSecondLine", val);
	}
	/**
	 * The login footer image key is read as raw text, in the same way as the header and footer
	 * image keys above.
	 */
	public static String getLoginFooterLogoSrc () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("login.footerLogoSrc");
	}

	public static void setLoginFooterLogoSrc (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("login.footerLogoSrc", val);
	}
	/**
	 * The cubeselect.* group stores links, a product name and an image path as independent
	 * strings. No URL format or reachability is checked here.
	 */
	public static String getCubeselectHelpLink () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("cubeselect.helpLink");
	}

	public static void setCubeselectHelpLink (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("cubeselect.helpLink", val);
	}
	public static String getCubeselectCorporateLink () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("cubeselect.corporateLink");
	}

	public static void setCubeselectCorporateLink (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("cubeselect.corporateLink", val);
	}
	/**
	 * The product name is returned as stored. Nothing here supplies a default when the entry is
	 * missing.
	 */
	public static String getCubeselectProductName () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("cubeselect.productName");
	}

	public static void setCubeselectProductName (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("cubeselect.productName", val);
	}
	public static String getCubeselectPrivacyLink () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("cubeselect.privacyLink");
	}

	public static void setCubeselectPrivacyLink (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("cubeselect.privacyLink", val);
	}
	public static String getCubeselectLegalLink () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("cubeselect.legalLink");
	}

	public static void setCubeselectLegalLink (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("cubeselect.legalLink", val);
	}
	/**
	 * The image source for cubeselect.preparedForImage is text like the other cubeselect entries.
	 * The key mixes camel case after the dot, and that case must be kept.
	 */
	public static String getCubeselectPreparedForImage () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("cubeselect.preparedForImage");
	}

	public static void setCubeselectPreparedForImage (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("cubeselect.preparedForImage", val);
	}
	/**
	 * The key is long and fully dotted. The getter and setter must both keep it exactly, because
	 * no shared constant holds key names in this class.
	 */
	public static String getDorsavikExpensemapReportMdbstorageLocal () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dorsavik.expensemap.report.mdbstorage.local");
	}

	public static void setDorsavikExpensemapReportMdbstorageLocal (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dorsavik.expensemap.report.mdbstorage.local", val);
	}
	/**
	 * The mail server name is returned as text. Any port number or protocol that is part of the
	 * value is not split out here.
	 */
	public static String getExpensemapMailServer () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("expensemap.mail.server");
	}

	public static void setExpensemapMailServer (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("expensemap.mail.server", val);
	}
	/**
	 * The default sender value comes back as stored. This class does not check its format before
	 * returning it.
	 */
	public static String getExpensemapMailDefaultFrom () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("expensemap.mail.default.from");
	}

	public static void setExpensemapMailDefaultFrom (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("expensemap.mail.default.from", val);
	}
	/**
	 * Only getters are declared for this key and for on.behalf.of.address.property below. No
	 * method in the class writes either of them.
	 */
	public static String getSendMailAsProperty () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("send.mail.as.property");
	}
	public static String getOnBehalfOfAddressProperty () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("on.behalf.of.address.property");
	}
	/**
	 * The connection type comes back as free text. The class does not limit it to a fixed set of
	 * values.
	 */
	public static String getDorsavikConnectionType () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dorsavik.connection.type");
	}

	public static void setDorsavikConnectionType (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dorsavik.connection.type", val);
	}
	/**
	 * The login type is likewise free text. Any comparison against expected values happens in the
	 * caller.
	 */
	public static String getDorsavikLoginType () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dorsavik.login.type");
	}

	public static void setDorsavikLoginType (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dorsavik.login.type", val);
	}
	/**
	 * The directory path is returned as is. It is not checked for existence or normalized.
	 */
	public static String getDorsavikSystemDirectory () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dorsavik.system.directory");
	}

	public static void setDorsavikSystemDirectory (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dorsavik.system.directory", val);
	}
	/**
	 * The message-file path and the unavailable message-file path below are two keys. Neither
	 * falls back to the other.
	 */
	public static String getDorsavikSystemMessagefile () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dorsavik.system.messagefile");
	}

	public static void setDorsavikSystemMessagefile (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dorsavik.system.messagefile", val);
	}
	public static String getDorsavikSystemUnavailableMessagefile () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dorsavik.system.unavailable.messagefile");
	}

	public static void setDorsavikSystemUnavailableMessagefile (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dorsavik.system.unavailable.messagefile", val);
	}
	/**
	 * The status-file path is read as text. This class does not open the file or test that it
	 * exists.
	 */
	public static String getExpensemapSystemStatusfile () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("expensemap.system.statusfile");
	}

	public static void setExpensemapSystemStatusfile (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("expensemap.system.statusfile", val);
	}
	/**
	 * This is returned as a String even though the key reads like a yes/no switch. Callers get the
	 * raw text and must interpret it themselves, unlike the is* methods, which use
	 * getBooleanValue.
	 */
	public static String getDorsavikExpensemapShowBothCubeTotals () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dorsavik.expensemap.showBothCubeTotals");
	}

	public static void setDorsavikExpensemapShowBothCubeTotals (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dorsavik.expensemap.showBothCubeTotals", val);
	}
	/**
	 * The administrator value for this key is plain text, and no lookup or validation is done.
	 */
	public static String getDorsavikCustomerAdmin () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dorsavik.customer.admin");
	}

	public static void setDorsavikCustomerAdmin (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dorsavik.customer.admin", val);
	}
	/**
	 * The page title and the banner title below are independent strings. Setting one leaves the
	 * other unchanged.
	 */
	public static String getExpensemapTitle () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("expensemap.title");
	}

	public static void setExpensemapTitle (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("expensemap.title", val);
	}
	public static String getExpensemapBannerTitle () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("expensemap.banner.title");
	}

	public static void setExpensemapBannerTitle (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("expensemap.banner.title", val);
	}
	/**
	 * The key is logout.gif, and its value is returned as text. This class does not check that it
	 * names an existing image.
	 */
	public static String getLogoutGif () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("logout.gif");
	}

	public static void setLogoutGif (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("logout.gif", val);
	}
	/**
	 * The timeout is an int with no unit in its key, unlike the seconds and minutes keys around
	 * it. Callers must know the unit they expect.
	 */
	public static int getCrosstabTimeout () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("crosstab.timeout");
	}

	public static void setCrosstabTimeout (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("crosstab.timeout", val);
	}
	/**
	 * The minutes unit is in the key only. The raw int is returned, so 15 here means 15 and is not
	 * converted to seconds.
	 */
	public static int getCrosstabExpiryMinutes () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("crosstab.expiry.minutes");
	}

	public static void setCrosstabExpiryMinutes (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("crosstab.expiry.minutes", val);
	}
	/**
	 * The key ends in in.second, in the singular. It must be kept exactly when it is edited here
	 * or in the property file.
	 */
	public static int getCrosstabWaitStateIntervalInSecond () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("crosstab.wait.state.interval.in.second");
	}

	public static void setCrosstabWaitStateIntervalInSecond (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("crosstab.wait.state.interval.in.second", val);
	}
	/**
	 * The skip count is read as an int. Zero or negative values are passed through without any
	 * check in this method.
	 */
	public static int getCrosstabSkipCount () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("crosstab.skip.count");
	}

	public static void setCrosstabSkipCount (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("crosstab.skip.count", val);
	}
	/**
	 * Searches are limited to this row count, read as an int with no upper or lower bound enforced
	 * here.
	 */
	public static int getMaxSearchRows () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("max.search.rows");
	}

	public static void setMaxSearchRows (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("max.search.rows", val);
	}
	public static String getDimensionAttributePopupimage () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dimension.attribute.popupimage");
	}

	public static void setDimensionAttributePopupimage (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dimension.attribute.popupimage", val);
	}
	/**
	 * The dashboard panel limit comes back as an int, with no check that it is positive.
	 */
	public static int getMaxDashboardPanelsLimit () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("max.dashboard.panels.limit");
	}

	public static void setMaxDashboardPanelsLimit (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("max.dashboard.panels.limit", val);
	}
	/**
	 * The key contains multiplekeep.only.tooltip, and the getter returns its int value unchanged.
	 */
	public static int getBreadcrumbsMultiplekeepOnlyTooltipMaxsize () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("breadcrumbs.multiplekeep.only.tooltip.maxsize");
	}

	public static void setBreadcrumbsMultiplekeepOnlyTooltipMaxsize (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("breadcrumbs.multiplekeep.only.tooltip.maxsize", val);
	}
	/**
	 * The URL is returned as a String, not as a parsed URI object, so a malformed address is not
	 * caught here.
	 */
	public static String getIntegrationFrameworkUrl () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("integration.framework.url");
	}

	public static void setIntegrationFrameworkUrl (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("integration.framework.url", val);
	}
	/**
	 * The time zone identifier is returned as text. It is not turned into a TimeZone or ZoneId, so
	 * an unknown ID is not rejected by this class.
	 */
	public static String getIntegrationFrameworkTimezone () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("integration.framework.timezone");
	}

	public static void setIntegrationFrameworkTimezone (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("integration.framework.timezone", val);
	}
	/**
	 * The crosstab engine address is a separate key from integration.framework.url. The two are
	 * read independently.
	 */
	public static String getCrosstabEngineUrl () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("crosstab.engine.url");
	}

	public static void setCrosstabEngineUrl (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("crosstab.engine.url", val);
	}
	/**
	 * This is the display text for the contact link. Its key uses lower-case contactlink, while
	 * header.contactLink above uses an upper-case L.
	 */
	public static String getHeaderContactlinkText () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("header.contactlink.text");
	}

	public static void setHeaderContactlinkText (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("header.contactlink.text", val);
	}
	/**
	 * This key starts with lower-case cubeselect, like the link keys earlier in the file.
	 */
	public static String getCubeselectFooterCorporatelinkText () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("cubeselect.footer.corporatelink.text");
	}

	public static void setCubeselectFooterCorporatelinkText (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("cubeselect.footer.corporatelink.text", val);
	}
	/**
	 * This key and the next two start with upper-case Cubeselect, while the corporate link text
	 * just above uses lower case. Each accessor passes its own string exactly, so the entries in
	 * the property file must follow the same mixed case.
	 */
	public static String getCubeselectFooterPrivacylinkText () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("Cubeselect.footer.privacylink.text");
	}

	public static void setCubeselectFooterPrivacylinkText (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("Cubeselect.footer.privacylink.text", val);
	}
	public static String getCubeselectFooterLegalnoticeText () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("Cubeselect.footer.legalnotice.text");
	}

	public static void setCubeselectFooterLegalnoticeText (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("Cubeselect.footer.legalnotice.text", val);
	}
	/**
	 * The footer bottom-right text also uses the upper-case Cubeselect prefix. It is independent
	 * of the footer.bottomRightSrc image key.
	 */
	public static String getCubeselectFooterBottomrightText () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("Cubeselect.footer.bottomright.text");
	}

	public static void setCubeselectFooterBottomrightText (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("Cubeselect.footer.bottomright.text", val);
	}
	/**
	 * em.app.encoding and the plain encoding key below are two different settings. Neither reads
	 * the other as a fallback.
	 */
	public static String getEmAppEncoding () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.app.encoding");
	}

	public static void setEmAppEncoding (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.encoding", val);
	}
	/**
	 * The key is the single word encoding, with no prefix. The value is returned as text and not
	 * checked against the charsets Java supports.
	 */
	public static String getEncoding () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("encoding");
	}

	public static void setEncoding (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("encoding", val);
	}
	/**
	 * The cell maximum is an int. Its value is not compared with the row and column limits read by
	 * the crosstab.maxno* getters further down.
	 */
	public static int getCrosstabHtmlCellsMax () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("crosstab.html.cells.max");
	}

	public static void setCrosstabHtmlCellsMax (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("crosstab.html.cells.max", val);
	}
	/**
	 * From here, several is* methods read feature flags with getBooleanValue. Each one depends
	 * only on its own key.
	 */
	public static boolean isEmsaIntegrationEnable () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("emsa.integration.enable");
	}

	public static void setEmsaIntegrationEnable (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("emsa.integration.enable", val);
	}
	public static boolean isEmspPortalCacheEnabled () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("emsp.portal.cache.enabled");
	}

	public static void setEmspPortalCacheEnabled (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("emsp.portal.cache.enabled", val);
	}
	/**
	 * This flag only reports what the property file holds for allow.change.password. It does not
	 * enforce anything.
	 */
	public static boolean isAllowChangePassword () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("allow.change.password");
	}

	public static void setAllowChangePassword (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("allow.change.password", val);
	}
	/**
	 * The top-n report flag and the chart size below are separate keys. The size is read whether
	 * or not the flag is on.
	 */
	public static boolean isEnableTopnReports () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("enable.topn.reports");
	}

	public static void setEnableTopnReports (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("enable.topn.reports", val);
	}
	/**
	 * The chart size is returned as a String rather than a number, so callers split or parse it
	 * themselves.
	 */
	public static String getTopnReportsChartSize () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("topn.reports.chart.size");
	}

	public static void setTopnReportsChartSize (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("topn.reports.chart.size", val);
	}
	/**
	 * This boolean setting for hiding the owner marker is read with getBooleanValue.
	 */
	public static boolean isTopnReportsHideOwnerMarker () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("topn.reports.hide.owner.marker");
	}

	public static void setTopnReportsHideOwnerMarker (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("topn.reports.hide.owner.marker", val);
	}
	/**
	 * There are three driver-class keys, one for each database family named in its key. The class
	 * does not choose among them; the caller picks the one that matches the database in use.
	 */
	public static String getEmAppDsMysqlDriver () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.app.ds.mysql.driver");
	}

	public static void setEmAppDsMysqlDriver (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.ds.mysql.driver", val);
	}
	public static String getEmAppDsOracleDriver () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.app.ds.oracle.driver");
	}

	public static void setEmAppDsOracleDriver (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.ds.oracle.driver", val);
	}
	public static String getEmAppDsDb2Driver () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.app.ds.db2.driver");
	}

	public static void setEmAppDsDb2Driver (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.ds.db2.driver", val);
	}
	/**
	 * The minimum pool size here and the maximum below are read by separate calls. No code here
	 * ensures that minsize is not greater than maxsize.
	 */
	public static int getEmAppDsMinsize () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.ds.minsize");
	}

	public static void setEmAppDsMinsize (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.ds.minsize", val);
	}
	public static int getEmAppDsMaxsize () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.ds.maxsize");
	}

	public static void setEmAppDsMaxsize (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.ds.maxsize", val);
	}
	/**
	 * This is the only accessor that calls getLongValue, so it returns a long and can hold values
	 * beyond the int range. Its setter still takes text, for example "30000".
	 */
	public static long getEmAppDsBlocktimeout () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getLongValue("em.app.ds.blocktimeout");
	}

	public static void setEmAppDsBlocktimeout (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.ds.blocktimeout", val);
	}
	/**
	 * The idle timeout is an int, and its unit is not in the key. The value is returned without
	 * any conversion.
	 */
	public static int getEmAppDsIdletimeout () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.ds.idletimeout");
	}

	public static void setEmAppDsIdletimeout (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.ds.idletimeout", val);
	}
	/**
	 * The test period for idle connections is an int. It is not compared with
	 * em.app.ds.idletimeout above.
	 */
	public static int getEmAppDsIdleConnectionTestPeriod () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.ds.idle.connection.test.period");
	}

	public static void setEmAppDsIdleConnectionTestPeriod (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.ds.idle.connection.test.period", val);
	}
	/**
	 * There are three validation-query keys, one for each database family. Each returns raw SQL
	 * text, which this class neither runs nor parses.
	 */
	public static String getEmAppDsCheckValidConnectionSqlForMysql () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.app.ds.check.valid.connection.sql.for.mysql");
	}

	public static void setEmAppDsCheckValidConnectionSqlForMysql (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.ds.check.valid.connection.sql.for.mysql", val);
	}
	public static String getEmAppDsCheckValidConnectionSqlForOracle () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.app.ds.check.valid.connection.sql.for.oracle");
	}

	public static void setEmAppDsCheckValidConnectionSqlForOracle (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.ds.check.valid.connection.sql.for.oracle", val);
	}
	public static String getEmAppDsCheckValidConnectionSqlForDb2 () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.app.ds.check.valid.connection.sql.for.db2");
	}

	public static void setEmAppDsCheckValidConnectionSqlForDb2 (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.ds.check.valid.connection.sql.for.db2", val);
	}
	/**
	 * The maximum description length is an int. Callers apply it; this method does not cut any
	 * text.
	 */
	public static int getEmAppAnalyticsDescriptionMaxLength () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.analytics.description.max.length");
	}

	public static void setEmAppAnalyticsDescriptionMaxLength (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.analytics.description.max.length", val);
	}
	/**
	 * The size of the dimension node cache is read as an int, with no bound checked here.
	 */
	public static int getEmAppDimNodeCacheSize () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.dim.node.cache.size");
	}

	public static void setEmAppDimNodeCacheSize (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.dim.node.cache.size", val);
	}
	/**
	 * The threshold and the threshold minimum below are read by independent calls. Any order
	 * between them depends on the property-file content.
	 */
	public static int getEmAppLeafCountThreshold () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.leaf.count.threshold");
	}

	public static void setEmAppLeafCountThreshold (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.leaf.count.threshold", val);
	}
	public static int getEmAppLeafCountThresholdMinimum () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.leaf.count.threshold.minimum");
	}

	public static void setEmAppLeafCountThresholdMinimum (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.leaf.count.threshold.minimum", val);
	}
	/**
	 * The number of concurrent workers is returned as an int. A value of zero or less passes
	 * through unchecked.
	 */
	public static int getEmAppConcurrentWorker () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.concurrent.worker");
	}

	public static void setEmAppConcurrentWorker (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.concurrent.worker", val);
	}
	/**
	 * This key contains lmyra.index.threshold. Its int value is returned as is.
	 */
	public static int getEmAppLmyraIndexThreshold () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.lmyra.index.threshold");
	}

	public static void setEmAppLmyraIndexThreshold (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.lmyra.index.threshold", val);
	}
	/**
	 * The filter cache size and its cleanup time below are separate ints. The unit of the cleanup
	 * time is not given in the key.
	 */
	public static int getEmAppDimFilterCache () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.dim.filter.cache");
	}

	public static void setEmAppDimFilterCache (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.dim.filter.cache", val);
	}
	public static int getEmAppDimFilterCacheCleanupTime () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.dim.filter.cache.cleanup.time");
	}

	public static void setEmAppDimFilterCacheCleanupTime (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.dim.filter.cache.cleanup.time", val);
	}
	/**
	 * The UI-block flag for the lmyra group is read with getBooleanValue, independently of the
	 * index threshold above.
	 */
	public static boolean isEmAppLmyraUiBlock () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.app.lmyra.ui.block");
	}

	public static void setEmAppLmyraUiBlock (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.lmyra.ui.block", val);
	}
	/**
	 * The minimum delay between consecutive calls is in seconds according to the key. The raw int
	 * is returned, so 2 means two seconds to a caller that follows the key's unit.
	 */
	public static int getEmAppMinDelayInSecondsBetweenConsecutiveAjaxCalls () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.min.delay.in.seconds.between.consecutive.ajax.calls");
	}

	public static void setEmAppMinDelayInSecondsBetweenConsecutiveAjaxCalls (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.min.delay.in.seconds.between.consecutive.ajax.calls", val);
	}
	/**
	 * The rollup table type is free text. This class does not restrict it to particular values.
	 */
	public static String getEmAppLmyraRollupTableType () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.app.lmyra.rollup.table.type");
	}

	public static void setEmAppLmyraRollupTableType (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.lmyra.rollup.table.type", val);
	}
	/**
	 * Showing the progress bar and showing it with a percentage are two independent flags. Turning
	 * the second on does not turn on the first.
	 */
	public static boolean isEmAppShowProgressBar () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.app.show.progress.bar");
	}

	public static void setEmAppShowProgressBar (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.show.progress.bar", val);
	}
	public static boolean isEmAppShowProgressBarWithPercentage () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.app.show.progress.bar.with.percentage");
	}

	public static void setEmAppShowProgressBarWithPercentage (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.show.progress.bar.with.percentage", val);
	}
	/**
	 * This flag, em.app.show.feedback.spend, is read as a boolean.
	 */
	public static boolean isEmAppShowFeedbackSpend () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.app.show.feedback.spend");
	}

	public static void setEmAppShowFeedbackSpend (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.show.feedback.spend", val);
	}
	/**
	 * The viewer-link flag for this integration is a boolean. Its key is written entirely in lower
	 * case with dots.
	 */
	public static boolean isEspSavIntgViewerLinkShow () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("esp.sav.intg.viewer.link.show");
	}

	public static void setEspSavIntgViewerLinkShow (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("esp.sav.intg.viewer.link.show", val);
	}
	/**
	 * The key spells the word as dimenstion. The accessor and the property entry must keep that
	 * spelling, or the lookup will not find the value.
	 */
	public static int getMaxNoOfDimenstionInDimensionPageToView () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("max.no.of.dimenstion.in.dimension.page.to.view");
	}

	public static void setMaxNoOfDimenstionInDimensionPageToView (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("max.no.of.dimenstion.in.dimension.page.to.view", val);
	}
	/**
	 * This upper limit on rows a user can set is an int. The class does not compare it with
	 * maxRecordsPerPage or with other row limits.
	 */
	public static int getMaxNoOfRowsTheUserCanSetToView () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("max.no.of.rows.the.user.can.set.to.view");
	}

	public static void setMaxNoOfRowsTheUserCanSetToView (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("max.no.of.rows.the.user.can.set.to.view", val);
	}
	/**
	 * The row margin for memory tables is returned as an int and is not applied to anything here.
	 */
	public static int getEmAppMemoryTablesMaxRowsMargin () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.memory.tables.max.rows.margin");
	}

	public static void setEmAppMemoryTablesMaxRowsMargin (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.memory.tables.max.rows.margin", val);
	}
	/**
	 * The label name for additional feedback is text. It is independent of the
	 * enable.custom.feedbackname flag further down.
	 */
	public static String getAdditionalFeedbackLabelName () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("additional.feedback.label.name");
	}

	public static void setAdditionalFeedbackLabelName (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("additional.feedback.label.name", val);
	}
	/**
	 * The label for the top-menu attachment is returned as stored.
	 */
	public static String getTopMenuAttachmentLabel () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("top.menu.attachment.label");
	}

	public static void setTopMenuAttachmentLabel (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("top.menu.attachment.label", val);
	}
	/**
	 * The node count that separates a smaller dimension is an int threshold, returned unchanged.
	 */
	public static int getMaxNoOfNodesForSmallerDimension () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("max.no.of.nodes.for.smaller.dimension");
	}

	public static void setMaxNoOfNodesForSmallerDimension (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("max.no.of.nodes.for.smaller.dimension", val);
	}
	/**
	 * This flag decides, by its key, whether the filter changes on additional feedback. It is read
	 * only here.
	 */
	public static boolean isEmAppAlterFilterOnAdditionalFeedback () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.app.alter.filter.on.additional.feedback");
	}

	public static void setEmAppAlterFilterOnAdditionalFeedback (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.alter.filter.on.additional.feedback", val);
	}
	/**
	 * The warning flag for the preferences page is read with getBooleanValue.
	 */
	public static boolean isEmAppWarnOnPreferencesPage () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.app.warn.on.preferences.page");
	}

	public static void setEmAppWarnOnPreferencesPage (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.warn.on.preferences.page", val);
	}
	/**
	 * The header size is read as an int, but the header.index.* keys below come back as String.
	 * Callers that use those values as positions must convert them.
	 */
	public static int getEmWebserviceHeaderSize () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.webservice.header.size");
	}

	public static void setEmWebserviceHeaderSize (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.header.size", val);
	}
	/**
	 * Each header.index key returns text. A caller that needs the number 3 receives "3" and parses
	 * it.
	 */
	public static String getEmWebserviceHeaderIndexAppid () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.header.index.appid");
	}

	public static void setEmWebserviceHeaderIndexAppid (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.header.index.appid", val);
	}
	public static String getEmWebserviceHeaderIndexUserid () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.header.index.userid");
	}

	public static void setEmWebserviceHeaderIndexUserid (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.header.index.userid", val);
	}
	public static String getEmWebserviceHeaderIndexDataset () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.header.index.dataset");
	}

	public static void setEmWebserviceHeaderIndexDataset (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.header.index.dataset", val);
	}
	public static String getEmWebserviceHeaderIndexDomain () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.header.index.domain");
	}

	public static void setEmWebserviceHeaderIndexDomain (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.header.index.domain", val);
	}
	public static String getEmWebserviceHeaderIndexDocheck () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.header.index.docheck");
	}

	public static void setEmWebserviceHeaderIndexDocheck (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.header.index.docheck", val);
	}
	public static String getEmWebserviceHeaderIndexLocale () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.header.index.locale");
	}

	public static void setEmWebserviceHeaderIndexLocale (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.header.index.locale", val);
	}
	/**
	 * The enabled flag and the em.webservice.error.* messages are unrelated keys. The class does
	 * not choose a message based on this flag.
	 */
	public static boolean isEmWebserviceEnabled () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.webservice.enabled");
	}

	public static void setEmWebserviceEnabled (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.enabled", val);
	}
	/**
	 * Each em.webservice.error.* accessor reads one text entry. The keys differ only in the last
	 * segment, for example invalidxml compared with invaliddomain, so that segment decides which
	 * message is returned.
	 */
	public static String getEmWebserviceErrorDisabled () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.error.disabled");
	}

	public static void setEmWebserviceErrorDisabled (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.error.disabled", val);
	}
	public static String getEmWebserviceErrorInvalidxml () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.error.invalidxml");
	}

	public static void setEmWebserviceErrorInvalidxml (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.error.invalidxml", val);
	}
	public static String getEmWebserviceErrorInvaliddomain () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.error.invaliddomain");
	}

	public static void setEmWebserviceErrorInvaliddomain (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.error.invaliddomain", val);
	}
	public static String getEmWebserviceErrorInvaliduser () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.error.invaliduser");
	}

	public static void setEmWebserviceErrorInvaliduser (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.error.invaliduser", val);
	}
	public static String getEmWebserviceErrorInvaliddimid () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.error.invaliddimid");
	}

	public static void setEmWebserviceErrorInvaliddimid (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.error.invaliddimid", val);
	}
	public static String getEmWebserviceErrorInvalidappid () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.error.invalidappid");
	}

	public static void setEmWebserviceErrorInvalidappid (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.error.invalidappid", val);
	}
	public static String getEmWebserviceErrorInvaliddataset () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.error.invaliddataset");
	}

	public static void setEmWebserviceErrorInvaliddataset (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.error.invaliddataset", val);
	}
	public static String getEmWebserviceErrorInvalidviewtype () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.error.invalidviewtype");
	}

	public static void setEmWebserviceErrorInvalidviewtype (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.error.invalidviewtype", val);
	}
	public static String getEmWebserviceErrorInvalidvirtualcurrency () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.error.invalidvirtualcurrency");
	}

	public static void setEmWebserviceErrorInvalidvirtualcurrency (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.error.invalidvirtualcurrency", val);
	}
	/**
	 * The status code is stored and returned as a String, not as an int.
	 */
	public static String getEmWebserviceStatuscode () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.statuscode");
	}

	public static void setEmWebserviceStatuscode (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.statuscode", val);
	}
	/**
	 * The view web context here and the view URL below are separate strings. The class does not
	 * combine them into one address.
	 */
	public static String getEmWebserviceViewSavwebcontext () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.view.savwebcontext");
	}

	public static void setEmWebserviceViewSavwebcontext (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.view.savwebcontext", val);
	}
	public static String getEmWebserviceViewSavurl () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.view.savurl");
	}

	public static void setEmWebserviceViewSavurl (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.view.savurl", val);
	}
	/**
	 * The flag that enables custom feedback names is read as a boolean.
	 */
	public static boolean isEnableCustomFeedbackname () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("enable.custom.feedbackname");
	}

	public static void setEnableCustomFeedbackname (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("enable.custom.feedbackname", val);
	}
	/**
	 * The four feedback type keys for move, map, add and rename each return their own text value.
	 * Nothing here checks that they are distinct.
	 */
	public static String getFeedbackTypeMove () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("feedback.type.move");
	}

	public static void setFeedbackTypeMove (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("feedback.type.move", val);
	}
	public static String getFeedbackTypeMap () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("feedback.type.map");
	}

	public static void setFeedbackTypeMap (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("feedback.type.map", val);
	}
	public static String getFeedbackTypeAdd () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("feedback.type.add");
	}

	public static void setFeedbackTypeAdd (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("feedback.type.add", val);
	}
	public static String getFeedbackTypeRename () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("feedback.type.rename");
	}

	public static void setFeedbackTypeRename (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("feedback.type.rename", val);
	}
	/**
	 * The extended feedback request setting is returned as raw text.
	 */
	public static String getExtendedFeedbackRequest () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("extended.feedback.request");
	}

	public static void setExtendedFeedbackRequest (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("extended.feedback.request", val);
	}
	/**
	 * Whether security filters go into the feedback XML is controlled by this boolean key.
	 */
	public static boolean isIncludeSecurityFiltersInFeedbackXml () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("include.security.filters.in.feedback.xml");
	}

	public static void setIncludeSecurityFiltersInFeedbackXml (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("include.security.filters.in.feedback.xml", val);
	}
	/**
	 * The flag for details customization, support.dtls.customization, is a boolean read on demand.
	 */
	public static boolean isSupportDtlsCustomization () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("support.dtls.customization");
	}

	public static void setSupportDtlsCustomization (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("support.dtls.customization", val);
	}
	/**
	 * The support contact values from here to the web site ID are plain strings. This class does
	 * not format or validate them.
	 */
	public static String getTollFreeInUscanada () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("toll.free.in.uscanada");
	}

	public static void setTollFreeInUscanada (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("toll.free.in.uscanada", val);
	}
	public static String getTollFreeInUk () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("toll.free.in.uk");
	}

	public static void setTollFreeInUk (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("toll.free.in.uk", val);
	}
	public static String getInternationalAccessNumber () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("international.access.number");
	}

	public static void setInternationalAccessNumber (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("international.access.number", val);
	}
	public static String getSupportEmail () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("support.email");
	}

	public static void setSupportEmail (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("support.email", val);
	}
	public static String getSupportOnlineWebSiteId () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("support.online.web.site.id");
	}

	public static void setSupportOnlineWebSiteId (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("support.online.web.site.id", val);
	}
	/**
	 * This key and the next two have no dots; they are single camel-case names such as
	 * enableNewDashboards. They live in the same file and are looked up by that exact string.
	 */
	public static boolean isEnableNewDashboards () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("enableNewDashboards");
	}

	public static void setEnableNewDashboards (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("enableNewDashboards", val);
	}
	/**
	 * The maximum number of results shown in a dashboard is an int read from a camel-case key.
	 */
	public static int getMaxResultsDisplayedInDashboard () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("maxResultsDisplayedInDashboard");
	}

	public static void setMaxResultsDisplayedInDashboard (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("maxResultsDisplayedInDashboard", val);
	}
	/**
	 * The PDF output directory is returned as text. This class does not create it or check it.
	 */
	public static String getDashboardPdfDirectory () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dashboardPdfDirectory");
	}

	public static void setDashboardPdfDirectory (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dashboardPdfDirectory", val);
	}
	/**
	 * The apply limit here and the warning level below are read separately, so any rule that the
	 * warning comes before the limit is not enforced here.
	 */
	public static int getEmMaxNodeApplyLimit () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.max.node.apply.limit");
	}

	public static void setEmMaxNodeApplyLimit (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.max.node.apply.limit", val);
	}
	public static int getEmMaxNodeApplyLimitWarning () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.max.node.apply.limit.warning");
	}

	public static void setEmMaxNodeApplyLimitWarning (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.max.node.apply.limit.warning", val);
	}
	/**
	 * The maximum tooltip size for dashboard panels is an int. It is independent of the
	 * breadcrumbs tooltip maxsize key.
	 */
	public static int getDashboardPanelTooltipMaxsize () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("dashboard.panel.tooltip.maxsize");
	}

	public static void setDashboardPanelTooltipMaxsize (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dashboard.panel.tooltip.maxsize", val);
	}
	/**
	 * The recommended column count for PDF export is an int and is read on each call.
	 */
	public static int getDashboardPdfExportRecommendedColumnCount () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("dashboard.pdf.export.recommended.column.count");
	}

	public static void setDashboardPdfExportRecommendedColumnCount (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dashboard.pdf.export.recommended.column.count", val);
	}
	/**
	 * The key spells height as hight. It must stay that way in both the code and the property file
	 * for the lookup to match.
	 */
	public static int getDashboardPdfExportRecommendedImageHight () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("dashboard.pdf.export.recommended.image.hight");
	}

	public static void setDashboardPdfExportRecommendedImageHight (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dashboard.pdf.export.recommended.image.hight", val);
	}
	/**
	 * Image width is an int read separately from the height key above, so no aspect ratio is kept
	 * here.
	 */
	public static int getDashboardPdfExportRecommendedImageWidth () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("dashboard.pdf.export.recommended.image.width");
	}

	public static void setDashboardPdfExportRecommendedImageWidth (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dashboard.pdf.export.recommended.image.width", val);
	}
	/**
	 * The pivot-table row maximum and the plain row and column maximums below are three
	 * independent ints.
	 */
	public static int getCrosstabMaxPivotTableRows () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("crosstab.maxPivotTableRows");
	}

	public static void setCrosstabMaxPivotTableRows (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("crosstab.maxPivotTableRows", val);
	}
	public static int getCrosstabMaxnoOfRows () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("crosstab.maxnoOfRows");
	}

	public static void setCrosstabMaxnoOfRows (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("crosstab.maxnoOfRows", val);
	}
	public static int getCrosstabMaxnoOfColumns () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("crosstab.maxnoOfColumns");
	}

	public static void setCrosstabMaxnoOfColumns (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("crosstab.maxnoOfColumns", val);
	}
	/**
	 * The cell limit for display in the viewer and the cell limit for export to xlsx below are
	 * separate values. The two are not compared.
	 */
	public static int getMaxCellLimitToDisplayTabulationInViewer () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("max.cell.limit.to.display.tabulation.in.viewer");
	}

	public static void setMaxCellLimitToDisplayTabulationInViewer (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("max.cell.limit.to.display.tabulation.in.viewer", val);
	}
	public static int getMaxCellLimitToExportTabulationInXlsx () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("max.cell.limit.to.export.tabulation.in.xlsx");
	}

	public static void setMaxCellLimitToExportTabulationInXlsx (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("max.cell.limit.to.export.tabulation.in.xlsx", val);
	}
	/**
	 * The key is camel case and spells export as Expot. The exact spelling is required for the
	 * lookup.
	 */
	public static int getMaxDimensionPreferenceRowForExpotToExcel () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("maxDimensionPreferenceRowForExpotToExcel");
	}

	public static void setMaxDimensionPreferenceRowForExpotToExcel (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("maxDimensionPreferenceRowForExpotToExcel", val);
	}
	/**
	 * The per-page record limits for pages and list pages, and the export limit below, are three
	 * separate camel-case keys read as ints.
	 */
	public static int getMaxRecordsPerPage () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("maxRecordsPerPage");
	}

	public static void setMaxRecordsPerPage (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("maxRecordsPerPage", val);
	}
	public static int getMaxRecordsPerListPage () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("maxRecordsPerListPage");
	}

	public static void setMaxRecordsPerListPage (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("maxRecordsPerListPage", val);
	}
	public static int getMaxRecordsForExcel () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("maxRecordsForExcel");
	}

	public static void setMaxRecordsForExcel (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("maxRecordsForExcel", val);
	}
	/**
	 * The usage engine address is returned as text, independent of the other engine URLs.
	 */
	public static String getUsageEngineUrl () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("usage.engine.url");
	}

	public static void setUsageEngineUrl (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("usage.engine.url", val);
	}
	/**
	 * The delay and interval keys spell scheduler as schedular. Both are ints, and neither key
	 * states a unit.
	 */
	public static int getUsageSchedularDelay () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("usage.schedular.delay");
	}

	public static void setUsageSchedularDelay (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("usage.schedular.delay", val);
	}
	public static int getUsageSchedularInterval () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("usage.schedular.interval");
	}

	public static void setUsageSchedularInterval (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("usage.schedular.interval", val);
	}
	/**
	 * The start flag for the usage scheduler is read as a boolean. It is independent of the delay
	 * and interval values.
	 */
	public static boolean isUsageSchedularStart () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("usage.schedular.start");
	}

	public static void setUsageSchedularStart (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("usage.schedular.start", val);
	}
	/**
	 * The usage database settings that follow are all read as plain strings or ints, with no
	 * connection attempted by this class.
	 */
	public static String getUsageDatabase () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("usage.database");
	}

	public static void setUsageDatabase (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("usage.database", val);
	}
	/**
	 * The user-name key contains the segment sausage, and it must be kept exactly as written for
	 * the lookup to match.
	 */
	public static String getUsageSausageDbUserName () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("usage.sausage.db.user.name");
	}

	public static void setUsageSausageDbUserName (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("usage.sausage.db.user.name", val);
	}
	public static String getUsageSausageDbUserPassword () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("usage.sausage.db.user.password");
	}

	public static void setUsageSausageDbUserPassword (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("usage.sausage.db.user.password", val);
	}
	/**
	 * The connection URL and the JNDI name below are separate keys. The class does not choose
	 * which one to use.
	 */
	public static String getUsageConnectionUrl () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("usage.connection.url");
	}

	public static void setUsageConnectionUrl (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("usage.connection.url", val);
	}
	public static String getUsageJndiName () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("usage.jndi.name");
	}

	public static void setUsageJndiName (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("usage.jndi.name", val);
	}
	/**
	 * The usage pool minimum and maximum are read separately, with no check that the minimum is
	 * not above the maximum.
	 */
	public static int getUsageConnectionMinSize () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("usage.connection.min.size");
	}

	public static void setUsageConnectionMinSize (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("usage.connection.min.size", val);
	}
	public static int getUsageConnectionMaxSize () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("usage.connection.max.size");
	}

	public static void setUsageConnectionMaxSize (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("usage.connection.max.size", val);
	}
	/**
	 * The log file path is returned as text. It is not opened or checked here.
	 */
	public static String getUsageLogFile () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("usage.log.file");
	}

	public static void setUsageLogFile (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("usage.log.file", val);
	}
	/**
	 * The client log flag and the logs path further down are separate keys, so the path is
	 * returned even when logging is off.
	 */
	public static boolean isEmWebserviceClientLogsEnabled () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.webservice.client.logs.enabled");
	}

	public static void setEmWebserviceClientLogsEnabled (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.client.logs.enabled", val);
	}
	/**
	 * The key uses camel case after the last dot, xfireCompatible, and must be matched exactly.
	 */
	public static boolean isEmWebserviceXfireCompatible () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.webservice.xfireCompatible");
	}

	public static void setEmWebserviceXfireCompatible (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.xfireCompatible", val);
	}
	/**
	 * This boolean, data.refresh.keep.nospend.nodes, is read on each call.
	 */
	public static boolean isDataRefreshKeepNospendNodes () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("data.refresh.keep.nospend.nodes");
	}

	public static void setDataRefreshKeepNospendNodes (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("data.refresh.keep.nospend.nodes", val);
	}
	/**
	 * The logs path for the web service is returned as is.
	 */
	public static String getEmWebserviceLogsPath () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.webservice.logs.path");
	}

	public static void setEmWebserviceLogsPath (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.webservice.logs.path", val);
	}
	/**
	 * The header image path is independent of the header.* image source keys above.
	 */
	public static String getEmHeaderImagePath () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.header.image.path");
	}

	public static void setEmHeaderImagePath (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.header.image.path", val);
	}
	/**
	 * The user and password values below are both read with getStringValue, in the same way as any
	 * other text setting.
	 */
	public static String getPublishCubeRootUser () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("publish.cube.root.user");
	}

	public static void setPublishCubeRootUser (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("publish.cube.root.user", val);
	}
	public static String getPublishCubeRootPwd () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("publish.cube.root.pwd");
	}

	public static void setPublishCubeRootPwd (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("publish.cube.root.pwd", val);
	}
	/**
	 * The reporting engine value and its database URL below are separate keys.
	 */
	public static String getPublishReportingEngine () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("publish.reporting.engine");
	}

	public static void setPublishReportingEngine (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("publish.reporting.engine", val);
	}
	/**
	 * Only a getter exists for publish.feedback.server, and the class declares no setter for it.
	 */
	public static String getPublishFeedbackServer () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("publish.feedback.server");
	}

	public static String getPublishReportingEngineDburl () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("publish.reporting.engine.dburl");
	}

	public static void setPublishReportingEngineDburl (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("publish.reporting.engine.dburl", val);
	}
	/**
	 * The name prefix is returned as is. Joining it to any name is left to the caller.
	 */
	public static String getPublishLmyraNamePrefix () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("publish.lmyra.name.prefix");
	}

	public static void setPublishLmyraNamePrefix (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("publish.lmyra.name.prefix", val);
	}
	public static String getPublishDefaultCompany () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("publish.default.company");
	}

	public static void setPublishDefaultCompany (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("publish.default.company", val);
	}
	/**
	 * This grace period is returned as a String rather than an int, so callers parse any number
	 * they need from it.
	 */
	public static String getForceLogoutGracePeriodSdmJob () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("force.logout.grace.period.sdm.job");
	}

	public static void setForceLogoutGracePeriodSdmJob (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("force.logout.grace.period.sdm.job", val);
	}
	/**
	 * This key and the next begin with enable. but are returned as String, unlike
	 * isEnableAlertsLink further down, which reads its key as a boolean. Callers of these two
	 * interpret the text themselves.
	 */
	public static String getEnableDatamanagerLink () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("enable.datamanager.link");
	}

	public static void setEnableDatamanagerLink (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("enable.datamanager.link", val);
	}
	public static String getEnableKnowledgebaseLink () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("enable.knowledgebase.link");
	}

	public static void setEnableKnowledgebaseLink (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("enable.knowledgebase.link", val);
	}
	/**
	 * The key begins with upper-case OLF and is passed exactly as written. The blockout days come
	 * back as text, not as a number.
	 */
	public static String getOLFBlockoutDays () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("OLF.blockout.days");
	}

	public static void setOLFBlockoutDays (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("OLF.blockout.days", val);
	}
	/**
	 * The allowed dataset count is returned as a String, not an int, so callers convert it if they
	 * compare numbers.
	 */
	public static String getMaxDatasetAllowed () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("max.dataset.allowed");
	}

	public static void setMaxDatasetAllowed (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("max.dataset.allowed", val);
	}
	/**
	 * The notification user value is read as plain text.
	 */
	public static String getNotificationUser () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("notification.user");
	}

	public static void setNotificationUser (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("notification.user", val);
	}
	/**
	 * Only this getter is declared for em.app.notification.enable; nothing in the class writes
	 * that key.
	 */
	public static boolean isEmAppNotificationEnable () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.app.notification.enable");
	}
	public static boolean isEnableAlertsLink () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("enable.alerts.link");
	}

	public static void setEnableAlertsLink (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("enable.alerts.link", val);
	}
	/**
	 * The vendor name is free text, and the class does not map it to the driver or
	 * validation-query keys above.
	 */
	public static String getDatabaseVendor () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("database.vendor");
	}

	public static void setDatabaseVendor (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("database.vendor", val);
	}
	/**
	 * The control database JNDI name is separate from usage.jndi.name.
	 */
	public static String getControldbJndiName () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("controldb.jndi.name");
	}

	public static void setControldbJndiName (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("controldb.jndi.name", val);
	}
	/**
	 * The row limit for spreadsheet export from dashboard panels is an int, independent of
	 * maxRecordsForExcel.
	 */
	public static int getDashboardPanelExcelExportRowlimit () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("dashboard.panel.excel.export.rowlimit");
	}

	public static void setDashboardPanelExcelExportRowlimit (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dashboard.panel.excel.export.rowlimit", val);
	}
	/**
	 * This boolean flag is read with getBooleanValue like the other is* methods.
	 */
	public static boolean isEpassGskSsotestEnabled () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("epass.gsk.ssotest.enabled");
	}

	public static void setEpassGskSsotestEnabled (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("epass.gsk.ssotest.enabled", val);
	}
	/**
	 * The localization file name is returned as text. The file is not loaded here.
	 */
	public static String getLocalizationFileName () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("localization.file.name");
	}

	public static void setLocalizationFileName (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("localization.file.name", val);
	}
	/**
	 * The threshold for dimension search results is an int, returned without bounds checking.
	 */
	public static int getEmAppDimensionSearchResultThreshold () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("em.app.dimension.search.result.threshold");
	}

	public static void setEmAppDimensionSearchResultThreshold (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.app.dimension.search.result.threshold", val);
	}
	/**
	 * This only reads the flag; any Base64 decoding of the cookie value is done by the caller, not
	 * in this class.
	 */
	public static boolean isDecodeEspCookieValueForBase64 () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("decode.esp.cookie.value.for.base64");
	}

	public static void setDecodeEspCookieValueForBase64 (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("decode.esp.cookie.value.for.base64", val);
	}
	/**
	 * The polling interval, in seconds according to the key, is returned as a raw int.
	 */
	public static int getServerPollingRequestTimeInSecond () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("server.polling.request.time.in.second");
	}

	public static void setServerPollingRequestTimeInSecond (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("server.polling.request.time.in.second", val);
	}
	/**
	 * The character limit for multi-list search criteria is an int. The caller applies it.
	 */
	public static int getMultilistSearchCriteriaCharLimit () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("multilist.search.criteria.char.limit");
	}

	public static void setMultilistSearchCriteriaCharLimit (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("multilist.search.criteria.char.limit", val);
	}
	/**
	 * The message text for a dataset without permission is returned as stored.
	 */
	public static String getErrorDatasetNoPermMessage () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("error.dataset.no.perm.message");
	}

	public static void setErrorDatasetNoPermMessage (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("error.dataset.no.perm.message", val);
	}
	/**
	 * The flag that allows external URLs in dashboards is a boolean read on demand.
	 */
	public static boolean isEnableExternalUrlInDashboard () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("enable.external.url.in.dashboard");
	}

	public static void setEnableExternalUrlInDashboard (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("enable.external.url.in.dashboard", val);
	}
	/**
	 * This flag, retain.export.excel.cell.value, is read as a boolean.
	 */
	public static boolean isRetainExportExcelCellValue () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("retain.export.excel.cell.value");
	}

	public static void setRetainExportExcelCellValue (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("retain.export.excel.cell.value", val);
	}
	/**
	 * The mask value for multiple units of measure is text. It is not parsed here.
	 */
	public static String getMaskMultipleUomValue () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("mask.multiple.uom.value");
	}

	public static void setMaskMultipleUomValue (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("mask.multiple.uom.value", val);
	}
	/**
	 * The cardinality threshold for large flat dimensions is an int and is read independently of
	 * the sort buffer size below.
	 */
	public static int getMysqlRollupLargeFlatDimensionCardinality () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("mysql.rollup.large.flat.dimension.cardinality");
	}

	public static void setMysqlRollupLargeFlatDimensionCardinality (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("mysql.rollup.large.flat.dimension.cardinality", val);
	}
	/**
	 * The sort buffer size is read as an int, so it cannot exceed 2,147,483,647. Only
	 * getEmAppDsBlocktimeout in this class uses the long reader.
	 */
	public static int getMysqlSortBufferSize () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("mysql.sort.buffer.size");
	}

	public static void setMysqlSortBufferSize (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("mysql.sort.buffer.size", val);
	}
	/**
	 * The token ID and token domain below are two string keys that are read separately.
	 */
	public static String getWebserviceSecurityTokenId () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("webservice.security.token.id");
	}

	public static void setWebserviceSecurityTokenId (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("webservice.security.token.id", val);
	}
	public static String getWebserviceSecurityTokenDomain () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("webservice.security.token.domain");
	}

	public static void setWebserviceSecurityTokenDomain (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("webservice.security.token.domain", val);
	}
	/**
	 * This is declared with the wrapper type Boolean, unlike the primitive boolean of every other
	 * is* method. Callers that assign the result to a boolean unbox it.
	 */
	public static Boolean isAntivirusEnabled () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("antivirus.enabled");
	}

	public static void setAntivirusEnabled (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("antivirus.enabled", val);
	}
	public static String getAntivirusServerHost () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("antivirus.server.host");
	}

	public static void setAntivirusServerHost (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("antivirus.server.host", val);
	}
	/**
	 * The port is an int. The class does not check that it falls in the valid port range of 0 to
	 * 65535.
	 */
	public static int getAntivirusServerPort () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("antivirus.server.port");
	}

	public static void setAntivirusServerPort (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("antivirus.server.port", val);
	}
	/**
	 * The scan mode is an int whose meaning is not given in this class. It is returned unchanged.
	 */
	public static int getAntivirusScanMode () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("antivirus.scan.mode");
	}

	public static void setAntivirusScanMode (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("antivirus.scan.mode", val);
	}
	/**
	 * This returns a class name as text. The class neither loads nor instantiates it.
	 */
	public static String getAntivirusImplClassName () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("antivirus.impl.class.name");
	}

	public static void setAntivirusImplClassName (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("antivirus.impl.class.name", val);
	}
	/**
	 * The allowed extensions, MIME types and text encodings are each returned as a single string.
	 * Splitting any list is left to the caller.
	 */
	public static String getFileExtensionAllowed () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("file.extension.allowed");
	}

	public static void setFileExtensionAllowed (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("file.extension.allowed", val);
	}
	public static String getMimeTypesAllowed () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("mime.types.allowed");
	}

	public static void setMimeTypesAllowed (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("mime.types.allowed", val);
	}
	/**
	 * The key spells encodings as encodins. Both the code and the property file must keep that
	 * exact spelling.
	 */
	public static String getTextEncodinsAllowed () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("text.encodins.allowed");
	}

	public static void setTextEncodinsAllowed (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("text.encodins.allowed", val);
	}
	/**
	 * The date, time and number format values are pattern strings returned as is. They are not
	 * compiled or validated here.
	 */
	public static String getDateFormat () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("date.format");
	}

	public static void setDateFormat (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("date.format", val);
	}
	public static String getTimeFormat () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("time.format");
	}

	public static void setTimeFormat (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("time.format", val);
	}
	public static String getNumberFormat () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("number.format");
	}

	public static void setNumberFormat (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("number.format", val);
	}
	/**
	 * The supported number and date formats are single strings. Callers split them as needed.
	 */
	public static String getSupportedNumberFormats () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("supported.number.formats");
	}

	public static void setSupportedNumberFormats (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("supported.number.formats", val);
	}
	public static String getSupportedDateFormats () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("supported.date.formats");
	}

	public static void setSupportedDateFormats (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("supported.date.formats", val);
	}
	/**
	 * The flag for sender validation is read as a boolean, independently of the other dsf.* keys.
	 */
	public static boolean isDsfSenderValidationEnabled () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("dsf.sender.validation.enabled");
	}

	public static void setDsfSenderValidationEnabled (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dsf.sender.validation.enabled", val);
	}
	/**
	 * The application name and version below are plain text. Neither is checked against anything.
	 */
	public static String getApplicationName () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("application.name");
	}

	public static void setApplicationName (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("application.name", val);
	}
	public static String getApplicationVersion () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("application.version");
	}

	public static void setApplicationVersion (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("application.version", val);
	}
	/**
	 * dsf.server.url and dsf.server.uri are two different keys. The class does not build one from
	 * the other.
	 */
	public static String getDsfServerUrl () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dsf.server.url");
	}

	public static void setDsfServerUrl (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dsf.server.url", val);
	}
	public static String getDsfServerUri () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dsf.server.uri");
	}

	public static void setDsfServerUri (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dsf.server.uri", val);
	}
	/**
	 * The message receiver, protocol and serializer values are separate text entries.
	 */
	public static String getDsfMessageReceiver () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dsf.message.receiver");
	}

	public static void setDsfMessageReceiver (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dsf.message.receiver", val);
	}
	public static String getDsfProtocol () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dsf.protocol");
	}

	public static void setDsfProtocol (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dsf.protocol", val);
	}
	/**
	 * The application port is read as an int, with no range check.
	 */
	public static int getApplicationPort () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("application.port");
	}

	public static void setApplicationPort (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("application.port", val);
	}
	public static String getDsfMessageSerializer () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dsf.message.serializer");
	}

	public static void setDsfMessageSerializer (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dsf.message.serializer", val);
	}
	/**
	 * The flag for organization validation is a boolean read with getBooleanValue.
	 */
	public static boolean isDsfValidateOrganizationFlag () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("dsf.validate.organization.flag");
	}

	public static void setDsfValidateOrganizationFlag (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dsf.validate.organization.flag", val);
	}
	/**
	 * The suite product list comes back as one string. Callers split it if it holds several codes.
	 */
	public static String getSuiteProducts () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("suite.products");
	}

	public static void setSuiteProducts (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("suite.products", val);
	}
	/**
	 * Product keys follow the pattern product.<code>, and the address getters below add .URL to
	 * the same key. Each accessor passes its code exactly as written, including the mixed-case
	 * Spend, while the other codes are written in upper case.
	 */
	public static String getProductESP () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.ESP");
	}

	public static void setProductESP (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("product.ESP", val);
	}
	public static String getProductECM () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.ECM");
	}

	public static void setProductECM (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("product.ECM", val);
	}
	public static String getProductSpend () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.Spend");
	}

	public static void setProductSpend (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("product.Spend", val);
	}
	/**
	 * Display name of the Spend product (e.g. in the "no permission to login" message); the key
	 * appends ".name" to the product key, as the URL keys append ".URL".
	 */
	public static String getProductNameSpend () {
		// No setter is declared for this key, so it can only be read through this class.
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.Spend.name");
	}
	public static String getProductPGM () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.PGM");
	}

	public static void setProductPGM (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("product.PGM", val);
	}
	public static String getProductVSM () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.VSM");
	}

	public static void setProductVSM (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("product.VSM", val);
	}
	public static String getProductSLM () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.SLM");
	}

	public static void setProductSLM (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("product.SLM", val);
	}
	/**
	 * The mandatory product setting is returned as text. It is not checked against suite.products.
	 */
	public static String getMandatorySuiteProduct () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("mandatory.suite.product");
	}

	public static void setMandatorySuiteProduct (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("mandatory.suite.product", val);
	}
	/**
	 * Each product.<code>.URL getter reads only its suffixed key. It never falls back to the plain
	 * product.<code> entry.
	 */
	public static String getProductESPURL () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.ESP.URL");
	}

	public static void setProductESPURL (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("product.ESP.URL", val);
	}
	public static String getProductECMURL () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.ECM.URL");
	}

	public static void setProductECMURL (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("product.ECM.URL", val);
	}
	public static String getProductSpendURL () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.Spend.URL");
	}

	public static void setProductSpendURL (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("product.Spend.URL", val);
	}
	public static String getProductPGMURL () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.PGM.URL");
	}

	public static void setProductPGMURL (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("product.PGM.URL", val);
	}
	public static String getProductVSMURL () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.VSM.URL");
	}

	public static void setProductVSMURL (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("product.VSM.URL", val);
	}
	public static String getProductSLMURL () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("product.SLM.URL");
	}

	public static void setProductSLMURL (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("product.SLM.URL", val);
	}
	/**
	 * The preferences page address is returned as stored.
	 */
	public static String getUserPreferencesUrl () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("user.preferences.url");
	}

	public static void setUserPreferencesUrl (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("user.preferences.url", val);
	}
	/**
	 * The SSO authentication and logout addresses are two separate keys, read independently.
	 */
	public static String getSsoServerAuthenticationUrl () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("sso.server.authentication.url");
	}

	public static void setSsoServerAuthenticationUrl (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("sso.server.authentication.url", val);
	}
	public static String getSsoServerLogoutUrl () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("sso.server.logout.url");
	}

	public static void setSsoServerLogoutUrl (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("sso.server.logout.url", val);
	}
	/**
	 * This flag decides, by its key, whether the cube summary is skipped while a dataset loads. It
	 * is read on each call.
	 */
	public static boolean isSkipCubeSummaryOnDatasetLoading () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("skip.cube.summary.on.dataset.loading");
	}

	public static void setSkipCubeSummaryOnDatasetLoading (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("skip.cube.summary.on.dataset.loading", val);
	}
	/**
	 * The admin user and admin role below are separate strings. No check links one to the other.
	 */
	public static String getAdminUser () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("admin.user");
	}

	public static void setAdminUser (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("admin.user", val);
	}
	public static String getAdminRole () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("admin.role");
	}

	public static void setAdminRole (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("admin.role", val);
	}
	/**
	 * The direct link URLs are returned as one string, so splitting into a list is up to the
	 * caller.
	 */
	public static String getDirectLinkUrls () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("direct.link.urls");
	}

	public static void setDirectLinkUrls (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("direct.link.urls", val);
	}
	/**
	 * The token validity period is returned as a String, not a number. Callers parse it and decide
	 * its unit.
	 */
	public static String getReportingCasTokenValidityPeriod () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("reporting.cas.token.validity.period");
	}

	public static void setReportingCasTokenValidityPeriod (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("reporting.cas.token.validity.period", val);
	}
	/**
	 * The web server address for reporting is read as plain text.
	 */
	public static String getReportingWebserverUrl () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("reporting.webserver.url");
	}

	public static void setReportingWebserverUrl (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("reporting.webserver.url", val);
	}
	/**
	 * The three-tier login flag is read with getBooleanValue.
	 */
	public static boolean isThreeTierLogin () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("three.tier.login");
	}

	public static void setThreeTierLogin (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("three.tier.login", val);
	}
	/**
	 * The permission cache size is an int, with no check that it is positive.
	 */
	public static int getPermissionCacheSize () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getIntegerValue("permission.cache.size");
	}

	public static void setPermissionCacheSize (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("permission.cache.size", val);
	}
	/**
	 * This is the last flag in the class. The unmerge option for xls export is read as a boolean
	 * from its own key.
	 */
	public static boolean isEnableUnmergeForXls () {
		return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("enable.unmerge.for.xls");
	}

	public static void setEnableUnmergeForXls (String val) {
		DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("enable.unmerge.for.xls", val);
	}


}
