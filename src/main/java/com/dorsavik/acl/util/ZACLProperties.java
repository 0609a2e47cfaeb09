/*
 * Gives static read and write access to named settings held in one properties file obtained from a
 * shared property factory. When the class is initialized, its static block registers an XML
 * resource with that factory; after that, each getter and setter asks the factory for the file
 * named by FILE_NAME and reads or writes exactly one key. Nothing is cached in this class, so
 * every call goes back through the factory. The keys fall into groups: general login, timeout and
 * cookie settings; four sso families keyed by a prefix and sharing most of their suffixes; crypto
 * settings; authentication server addresses; and a few extra flags. Boolean getters let the
 * property file convert the stored text, while every setter takes and stores a String.
 */
package com.dorsavik.acl.util;

import com.dorsavik.properties.DefaultPropertyFactory;

/**
 * Only static members are declared, so an instance created through the implicit public constructor
 * holds no state and changes nothing. All of the settings live in the factory's property file.
 */
public class ZACLProperties {
   /**
    * This is a compile-time constant, so Java inlines it into any class that reads it. Reading
    * ZACLProperties.FILE_NAME from elsewhere therefore does not initialize this class and does not
    * run the static block below. Only calling one of the static methods here triggers the XML
    * registration.
    */
   public static final String FILE_NAME = "zacl.properties";
   
   //Register the XML resource with the property factory
   static {
      // Java runs this block once, during class initialization and before the body of any static
      // method here. That guarantees the XML resource is registered before this class makes its
      // first getPropertyFile call. If addXMLResource throws an unchecked exception,
      // initialization fails with ExceptionInInitializerError, and later uses of the class fail
      // too.
      DefaultPropertyFactory.getFactory().addXMLResource("/zacl-properties.xml");
   }
   
   
   /**
    * The factory and file are looked up again on every call rather than held in a field. The
    * returned text, including the result for a key absent from the file, is whatever
    * getStringValue yields.
    */
   public static String getLoginType() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("login.type");
   }
   /**
    * The value is written under the same literal key that the getter reads. If a key is renamed,
    * both literals must change together, or reads and writes will use two different keys.
    */
   public static void setLoginType(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("login.type", val);
   }
   
   
   /**
    * The conversion from stored text to boolean happens inside getBooleanValue. Its handling of a
    * missing or unparseable value decides what this method returns.
    */
   public static boolean isLoginAllowCreate() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("login.allow.create");
   }
   /**
    * The setter takes a String, not a boolean, and stores it unchanged with setStringValue,
    * without checking it. Callers must pass text in a form that getBooleanValue in the getter
    * above can read back.
    */
   public static void setLoginAllowCreate(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("login.allow.create", val);
   }
   
   
   /**
    * Reads the raw text of "timeout.page", with no trimming, checking or conversion done here.
    */
   public static String getTimeoutPage() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("timeout.page");
   }
   /**
    * Overwrites "timeout.page" with the given string, which getTimeoutPage reads back through the
    * same factory lookup.
    */
   public static void setTimeoutPage(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("timeout.page", val);
   }
   
   
   /**
    * The cookie host and, below, the cookie key are separate plain-text entries under the shared
    * "sso.cookie." prefix. Neither is combined with the other in this class.
    */
   public static String getSsoCookieHost() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("sso.cookie.host");
   }
   public static void setSsoCookieHost(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("sso.cookie.host", val);
   }
   
   
   /**
    * Returns the stored text of "sso.cookie.key" exactly as getStringValue supplies it, with no
    * decoding or validation here.
    */
   public static String getSsoCookieKey() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("sso.cookie.key");
   }
   public static void setSsoCookieKey(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("sso.cookie.key", val);
   }
   
   
   /**
    * One of the boolean getters; the stored text under "use.security" is converted to a primitive
    * boolean by getBooleanValue.
    */
   public static boolean isUseSecurity() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("use.security");
   }
   /**
    * Like the other boolean setters, this stores the string exactly as passed. A value
    * getBooleanValue cannot read is still accepted at write time.
    */
   public static void setUseSecurity(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("use.security", val);
   }
   
   
   /**
    * The em.sso family begins here. Its keys mix a lowercase segment ("loginPage") with
    * capitalized ones ("PrincipalMapper"), and the exact case must be kept because each lookup
    * uses its literal as written.
    */
   public static boolean isEmSsoLoginPageEnabled() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.sso.loginPage.enabled");
   }
   public static void setEmSsoLoginPageEnabled(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.loginPage.enabled", val);
   }
   
   
   /**
    * Reads the default-context string under "em.sso.loginPage.defaultContext" as plain text; this
    * method does not combine it with forwardTo or any other key.
    */
   public static String getEmSsoLoginPageDefaultContext() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.sso.loginPage.defaultContext");
   }
   public static void setEmSsoLoginPageDefaultContext(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.loginPage.defaultContext", val);
   }
   
   
   /**
    * Returns the forwardTo text unchanged; this class does not check whether it is a path or a
    * URL.
    */
   public static String getEmSsoLoginPageForwardTo() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.sso.loginPage.forwardTo");
   }
   public static void setEmSsoLoginPageForwardTo(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.loginPage.forwardTo", val);
   }
   
   
   /**
    * The value under "em.sso.PrincipalMapper" is returned only as a string. This class does not
    * load, instantiate or resolve anything that the text names.
    */
   public static String getEmSsoPrincipalMapper() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.sso.PrincipalMapper");
   }
   public static void setEmSsoPrincipalMapper(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.PrincipalMapper", val);
   }
   
   
   /**
    * Returns the text stored under "em.sso.UserUpdator", spelled as written in the key; the method
    * name copies that spelling.
    */
   public static String getEmSsoUserUpdator() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.sso.UserUpdator");
   }
   public static void setEmSsoUserUpdator(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.UserUpdator", val);
   }
   
   
   /**
    * Returns the "em.sso.LoginPostProcessor" entry as stored text. Like the other component-name
    * getters, it performs no lookup of what the name refers to.
    */
   public static String getEmSsoLoginPostProcessor() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.sso.LoginPostProcessor");
   }
   public static void setEmSsoLoginPostProcessor(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.LoginPostProcessor", val);
   }
   
   
   /**
    * Reads "em.sso.HomeUrlLocator" as plain text, in the same way as the matching getters in the
    * espcookie, espsso and gsktoken groups.
    */
   public static String getEmSsoHomeUrlLocator() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.sso.HomeUrlLocator");
   }
   public static void setEmSsoHomeUrlLocator(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.HomeUrlLocator", val);
   }
   
   
   /**
    * Returns the text under "em.sso.CallbackHandler" without interpreting it.
    */
   public static String getEmSsoCallbackHandler() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.sso.CallbackHandler");
   }
   public static void setEmSsoCallbackHandler(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.CallbackHandler", val);
   }
   
   
   /**
    * Only returns the text of "em.sso.JaasLoginContext"; no JAAS classes are used in this class.
    */
   public static String getEmSsoJaasLoginContext() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.sso.JaasLoginContext");
   }
   public static void setEmSsoJaasLoginContext(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.JaasLoginContext", val);
   }
   
   
   /**
    * ErrorUrl, LogoutUrl and TimeoutUrl are three independent keys in each sso group. Nothing here
    * derives one URL from another.
    */
   public static String getEmSsoErrorUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.sso.ErrorUrl");
   }
   public static void setEmSsoErrorUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.ErrorUrl", val);
   }
   
   
   public static String getEmSsoLogoutUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.sso.LogoutUrl");
   }
   public static void setEmSsoLogoutUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.LogoutUrl", val);
   }
   
   
   public static String getEmSsoTimeoutUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("em.sso.TimeoutUrl");
   }
   public static void setEmSsoTimeoutUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.TimeoutUrl", val);
   }
   
   
   /**
    * The method name repeats "Is" because the key segment itself is "isDebugMode". Each sso group
    * below follows the same naming, for example isGsktokenSsoIsDebugMode.
    */
   public static boolean isEmSsoIsDebugMode() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.sso.isDebugMode");
   }
   public static void setEmSsoIsDebugMode(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.isDebugMode", val);
   }
   
   
   /**
    * Of the groups in this class, only em.sso has a "testmode.enabled" key, and em.sso has no
    * SsoTokenProcessor key.
    */
   public static boolean isEmSsoTestmodeEnabled() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("em.sso.testmode.enabled");
   }
   public static void setEmSsoTestmodeEnabled(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("em.sso.testmode.enabled", val);
   }
   
   
   /**
    * The espcookie.sso family starts here. It has the em.sso suffixes from PrincipalMapper through
    * isDebugMode, plus SsoTokenProcessor, and lacks the loginPage and testmode keys.
    */
   public static String getEspcookieSsoSsoTokenProcessor() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espcookie.sso.SsoTokenProcessor");
   }
   public static void setEspcookieSsoSsoTokenProcessor(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espcookie.sso.SsoTokenProcessor", val);
   }
   
   
   /**
    * Keys differ only by their prefix, so setting espcookie.sso.PrincipalMapper leaves
    * em.sso.PrincipalMapper and the other families unchanged.
    */
   public static String getEspcookieSsoPrincipalMapper() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espcookie.sso.PrincipalMapper");
   }
   public static void setEspcookieSsoPrincipalMapper(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espcookie.sso.PrincipalMapper", val);
   }
   
   
   public static String getEspcookieSsoUserUpdator() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espcookie.sso.UserUpdator");
   }
   public static void setEspcookieSsoUserUpdator(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espcookie.sso.UserUpdator", val);
   }
   
   
   public static String getEspcookieSsoLoginPostProcessor() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espcookie.sso.LoginPostProcessor");
   }
   public static void setEspcookieSsoLoginPostProcessor(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espcookie.sso.LoginPostProcessor", val);
   }
   
   
   public static String getEspcookieSsoHomeUrlLocator() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espcookie.sso.HomeUrlLocator");
   }
   public static void setEspcookieSsoHomeUrlLocator(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espcookie.sso.HomeUrlLocator", val);
   }
   
   
   public static String getEspcookieSsoCallbackHandler() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espcookie.sso.CallbackHandler");
   }
   public static void setEspcookieSsoCallbackHandler(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espcookie.sso.CallbackHandler", val);
   }
   
   
   public static String getEspcookieSsoJaasLoginContext() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espcookie.sso.JaasLoginContext");
   }
   public static void setEspcookieSsoJaasLoginContext(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espcookie.sso.JaasLoginContext", val);
   }
   
   
   public static String getEspcookieSsoErrorUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espcookie.sso.ErrorUrl");
   }
   public static void setEspcookieSsoErrorUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espcookie.sso.ErrorUrl", val);
   }
   
   
   public static String getEspcookieSsoLogoutUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espcookie.sso.LogoutUrl");
   }
   public static void setEspcookieSsoLogoutUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espcookie.sso.LogoutUrl", val);
   }
   
   
   public static String getEspcookieSsoTimeoutUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espcookie.sso.TimeoutUrl");
   }
   public static void setEspcookieSsoTimeoutUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espcookie.sso.TimeoutUrl", val);
   }
   
   
   /**
    * Converted through getBooleanValue like the other debug flags, but read from this family's own
    * key, so each family's debug flag is independent.
    */
   public static boolean isEspcookieSsoIsDebugMode() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("espcookie.sso.isDebugMode");
   }
   public static void setEspcookieSsoIsDebugMode(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espcookie.sso.isDebugMode", val);
   }
   
   
   /**
    * The espsso.sso family has the same suffix list as espcookie.sso, starting with
    * SsoTokenProcessor, under a different prefix.
    */
   public static String getEspssoSsoSsoTokenProcessor() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espsso.sso.SsoTokenProcessor");
   }
   /**
    * The setter name follows the pattern of the prefix segments capitalized and joined, then the
    * suffix, which produces the doubled "SsoSso".
    */
   public static void setEspssoSsoSsoTokenProcessor(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espsso.sso.SsoTokenProcessor", val);
   }
   
   
   public static String getEspssoSsoPrincipalMapper() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espsso.sso.PrincipalMapper");
   }
   public static void setEspssoSsoPrincipalMapper(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espsso.sso.PrincipalMapper", val);
   }
   
   
   public static String getEspssoSsoUserUpdator() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espsso.sso.UserUpdator");
   }
   public static void setEspssoSsoUserUpdator(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espsso.sso.UserUpdator", val);
   }
   
   
   public static String getEspssoSsoLoginPostProcessor() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espsso.sso.LoginPostProcessor");
   }
   public static void setEspssoSsoLoginPostProcessor(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espsso.sso.LoginPostProcessor", val);
   }
   
   
   public static String getEspssoSsoHomeUrlLocator() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espsso.sso.HomeUrlLocator");
   }
   public static void setEspssoSsoHomeUrlLocator(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espsso.sso.HomeUrlLocator", val);
   }
   
   
   public static String getEspssoSsoCallbackHandler() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espsso.sso.CallbackHandler");
   }
   public static void setEspssoSsoCallbackHandler(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espsso.sso.CallbackHandler", val);
   }
   
   
   public static String getEspssoSsoJaasLoginContext() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espsso.sso.JaasLoginContext");
   }
   public static void setEspssoSsoJaasLoginContext(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espsso.sso.JaasLoginContext", val);
   }
   
   
   public static String getEspssoSsoErrorUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espsso.sso.ErrorUrl");
   }
   public static void setEspssoSsoErrorUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espsso.sso.ErrorUrl", val);
   }
   
   
   public static String getEspssoSsoLogoutUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espsso.sso.LogoutUrl");
   }
   public static void setEspssoSsoLogoutUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espsso.sso.LogoutUrl", val);
   }
   
   
   public static String getEspssoSsoTimeoutUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("espsso.sso.TimeoutUrl");
   }
   public static void setEspssoSsoTimeoutUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espsso.sso.TimeoutUrl", val);
   }
   
   
   /**
    * Reads "espsso.sso.isDebugMode" through getBooleanValue, independently of the em and espcookie
    * debug flags.
    */
   public static boolean isEspssoSsoIsDebugMode() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("espsso.sso.isDebugMode");
   }
   public static void setEspssoSsoIsDebugMode(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("espsso.sso.isDebugMode", val);
   }
   
   
   /**
    * The gsktoken.sso family repeats the espcookie and espsso suffixes and adds three login URL
    * keys after its debug flag.
    */
   public static String getGsktokenSsoSsoTokenProcessor() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.SsoTokenProcessor");
   }
   public static void setGsktokenSsoSsoTokenProcessor(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.SsoTokenProcessor", val);
   }
   
   
   public static String getGsktokenSsoPrincipalMapper() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.PrincipalMapper");
   }
   public static void setGsktokenSsoPrincipalMapper(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.PrincipalMapper", val);
   }
   
   
   public static String getGsktokenSsoUserUpdator() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.UserUpdator");
   }
   public static void setGsktokenSsoUserUpdator(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.UserUpdator", val);
   }
   
   
   public static String getGsktokenSsoLoginPostProcessor() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.LoginPostProcessor");
   }
   public static void setGsktokenSsoLoginPostProcessor(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.LoginPostProcessor", val);
   }
   
   
   public static String getGsktokenSsoHomeUrlLocator() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.HomeUrlLocator");
   }
   public static void setGsktokenSsoHomeUrlLocator(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.HomeUrlLocator", val);
   }
   
   
   public static String getGsktokenSsoCallbackHandler() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.CallbackHandler");
   }
   public static void setGsktokenSsoCallbackHandler(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.CallbackHandler", val);
   }
   
   
   public static String getGsktokenSsoJaasLoginContext() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.JaasLoginContext");
   }
   public static void setGsktokenSsoJaasLoginContext(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.JaasLoginContext", val);
   }
   
   
   public static String getGsktokenSsoErrorUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.ErrorUrl");
   }
   public static void setGsktokenSsoErrorUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.ErrorUrl", val);
   }
   
   
   public static String getGsktokenSsoLogoutUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.LogoutUrl");
   }
   public static void setGsktokenSsoLogoutUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.LogoutUrl", val);
   }
   
   
   public static String getGsktokenSsoTimeoutUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.TimeoutUrl");
   }
   public static void setGsktokenSsoTimeoutUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.TimeoutUrl", val);
   }
   
   
   /**
    * Last of the four per-family debug flags; the gsktoken value is read only from
    * "gsktoken.sso.isDebugMode".
    */
   public static boolean isGsktokenSsoIsDebugMode() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getBooleanValue("gsktoken.sso.isDebugMode");
   }
   public static void setGsktokenSsoIsDebugMode(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.isDebugMode", val);
   }
   
   
   /**
    * The key keeps a lowercase first letter, "melnenixLoginUrl", unlike the capitalized
    * NetworkIdLoginUrl keys beside it. The lookup must use that exact spelling.
    */
   public static String getGsktokenSsoMelnenixLoginUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.melnenixLoginUrl");
   }
   /**
    * The setter writes the same lowercase "melnenixLoginUrl" key that the getter reads, so values
    * round-trip only while both literals stay spelled identically.
    */
   public static void setGsktokenSsoMelnenixLoginUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.melnenixLoginUrl", val);
   }
   
   
   /**
    * NetworkIdLoginUrl and NetworkIdLoginCancelUrl are separate keys; this method returns only the
    * first as plain text.
    */
   public static String getGsktokenSsoNetworkIdLoginUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.NetworkIdLoginUrl");
   }
   public static void setGsktokenSsoNetworkIdLoginUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.NetworkIdLoginUrl", val);
   }
   
   
   /**
    * Returns the cancel URL text; nothing here links it to the login URL read by the method above.
    */
   public static String getGsktokenSsoNetworkIdLoginCancelUrl() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("gsktoken.sso.NetworkIdLoginCancelUrl");
   }
   public static void setGsktokenSsoNetworkIdLoginCancelUrl(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("gsktoken.sso.NetworkIdLoginCancelUrl", val);
   }
   
   
   /**
    * The crypto settings under the "epass.gsk." prefix are returned as the stored strings. No
    * decoding, length check or conversion to bytes happens in this class.
    */
   public static String getEpassGskCryptoIV() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("epass.gsk.cryptoIV");
   }
   public static void setEpassGskCryptoIV(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("epass.gsk.cryptoIV", val);
   }
   
   
   /**
    * Returns the "epass.gsk.cryptoKey" text exactly as getStringValue supplies it, in the same way
    * as the IV and provider getters.
    */
   public static String getEpassGskCryptoKey() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("epass.gsk.cryptoKey");
   }
   /**
    * Stores the given string under "epass.gsk.cryptoKey" unchanged, without validation, like every
    * other setter here.
    */
   public static void setEpassGskCryptoKey(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("epass.gsk.cryptoKey", val);
   }
   
   
   /**
    * The provider entry is plain text; this method does not look up or check any security provider
    * by that name.
    */
   public static String getEpassGskCryptoProvider() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("epass.gsk.cryptoProvider");
   }
   public static void setEpassGskCryptoProvider(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("epass.gsk.cryptoProvider", val);
   }
   
   
   /**
    * The "authentication.cas." keys hold three separate strings; this class does not join the
    * server name with either URL prefix.
    */
   public static String getAuthenticationCasSpendServerName() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("authentication.cas.spendServerName");
   }
   public static void setAuthenticationCasSpendServerName(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("authentication.cas.spendServerName", val);
   }
   
   
   /**
    * Returns the server URL prefix as stored; this code adds and removes no trailing separator.
    */
   public static String getAuthenticationCasCasServerUrlPrefix() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("authentication.cas.casServerUrlPrefix");
   }
   public static void setAuthenticationCasCasServerUrlPrefix(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("authentication.cas.casServerUrlPrefix", val);
   }
   
   
   /**
    * Reads the web URL prefix, a separate key from the server URL prefix above even though the two
    * names are alike.
    */
   public static String getAuthenticationCasCasWebUrlPrefix() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("authentication.cas.casWebUrlPrefix");
   }
   public static void setAuthenticationCasCasWebUrlPrefix(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("authentication.cas.casWebUrlPrefix", val);
   }
   
   
   /**
    * Returns the whole stored string; any splitting into separate extensions is left to the
    * caller.
    */
   public static String getSupportedExtensionsForAllianz() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("supported.extensions.for.allianz");
   }
   public static void setSupportedExtensionsForAllianz(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("supported.extensions.for.allianz", val);
   }
   
   
   /**
    * Unlike the is... flags, this getter uses getStringValue and returns a String, so callers
    * receive the raw text and must interpret it themselves.
    */
   public static String getEnableSsoLogin() {
      return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("enable.sso.login");
   }
   /**
    * Stores the text under "enable.sso.login" unchanged; because the getter returns it as a
    * String, the caller decides how to interpret it.
    */
   public static void setEnableSsoLogin(String val) {
      DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("enable.sso.login", val);
   }
   
   
}
