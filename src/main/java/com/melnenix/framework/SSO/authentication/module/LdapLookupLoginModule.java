/*
 * Authenticates a user against an LDAP directory in three steps: it binds with the configured
 * admin DN and password, searches under the base DN for exactly one entry whose search attribute
 * equals the escaped login name, and then binds as that entry's DN with the supplied password. On
 * success it builds an AuthenticationResult holding an SsoUserPrincipal for the DN and an
 * application user principal. With _includeAttributes set, the entry's attributes are added as a
 * credential. initializeLdapCustomOptions fills the fields from _options, and checkModuleParamters
 * validates them on the first login and caches the verdict in _paramComplete. Both directory
 * contexts are closed in a finally block on every path.
 */
package com.melnenix.framework.SSO.authentication.module;

import com.melnenix.framework.SSO.authentication.AuthenticationResult;
import com.melnenix.framework.SSO.authentication.OrganizationCallback;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;
import com.melnenix.framework.SSO.authentication.principal.SsoUserPrincipal;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

public class LdapLookupLoginModule extends LdapLoginModuleBase {

    /**
     * Keys under which initializeLdapCustomOptions looks up the four module-specific values in
     * _options.
     */
    public static final String ADMIN_DN_PARAMETER = "adminDN";
    public static final String ADMIN_PASSWORD_PARAMETER = "adminPassword";
    public static final String SEARCH_BASE_DN_PARAMETER = "searchBaseDN";
    public static final String SEARCH_ATTRIBUTE_PARAMETER = "searchAttribute";
    
    // parameters
    private String _adminDn;
    private String _adminPassword;
    private String _searchBaseDn;
    private String _searchAttribute;
    
    /**
     * Null until the first checkModuleParamters call, then the cached verdict. cleanState does not
     * reset it, so the verdict lasts for the life of the instance.
     */
    private Boolean _paramComplete = null;

    /**
     * Nothing to reset here, because login keeps the user name, password and contexts in local
     * variables rather than fields.
     */
    @Override
    protected void cleanState() {
        
    }

    @Override
    protected void initializeLdapCustomOptions() {
        // Each value is cast to String, so a non-String option throws ClassCastException. A
        // missing option stays null and is rejected later by checkModuleParamters.
        _adminDn = (String) _options.get(ADMIN_DN_PARAMETER);
        _adminPassword = (String) _options.get(ADMIN_PASSWORD_PARAMETER);
        _searchBaseDn = (String) _options.get(SEARCH_BASE_DN_PARAMETER);
        _searchAttribute = (String) _options.get(SEARCH_ATTRIBUTE_PARAMETER);
        
        logDebug("Admin user DN = [" + _adminDn + "].");
        logDebug("Admin password = [****].");
        logDebug("Search base DN = [" + _searchBaseDn + "].");
        logDebug("Search attribute = [" + _searchAttribute + "].");
    }

    @Override
    public boolean login() throws SsoLoginException {
        // Without a handler no credentials can be gathered, so the module fails with code 8 before
        // checking its parameters.
        if (_callbackHandler == null) {
            throw new SsoLoginException(8,
                "No CallbackHandler available.");
        }
        
        // Configuration is validated before the user is prompted, so a misconfigured module fails
        // without running the callbacks.
        checkModuleParamters();
        
        String userName = null;
        String password = null;
        String organization = null;
        
        // The array positions matter: indexes 0, 1 and 2 are cast back to their callback types
        // right after handle returns.
        Callback[] callbacks = new Callback[3];
        callbacks[0] = new NameCallback(_nameParameter);
        callbacks[1] = new PasswordCallback(_passwordParameter, false);
        callbacks[2] = new OrganizationCallback(_organizationParameter);
        
        DirContext adminCtx = null;
        DirContext ctx = null;
        try {
            _callbackHandler.handle(callbacks);
            userName = ((NameCallback) callbacks[0]).getName();
            password = getPasswordString((PasswordCallback) callbacks[1]);
            organization = ((OrganizationCallback) callbacks[2]).getOrganization();
            
            if (isNullOrEmpty(userName)) {
                throw new SsoLoginException(4, "User DN missing.");
            }

            // Rejecting an empty password matters because LDAP servers may treat a simple bind
            // with an empty password as an anonymous bind that succeeds.
            if (isNullOrEmpty(password)) {
                throw new SsoLoginException(5, "User password missing.");
            }
            // clear the password from the PasswordCallback.
            ((PasswordCallback) callbacks[1]).clearPassword();
            
            logDebug("login(): authenticating user [" + userName + "]...");
            
            /*
             * 1. Bind to LDAP as admin
             * 2. Look up the user's distinguished name
             * 3. Authenticate as the user using the DN and provided password
             */
            
            // bind as admin
            adminCtx = getLdapContext(_adminDn, _adminPassword);
            
            // look up the user's DN
            String userDn = lookupUserDn(adminCtx, userName);
            
            // now verify the user's password with the user DN
            ctx = getLdapContext(userDn, password);

            // authentication succeeded
            _authenticationResult = new AuthenticationResult();
            // Reached only when the admin bind, the lookup and the user bind all returned without
            // throwing. The SSO principal is named by the full DN from the search, not by the
            // typed login name.
            SsoUserPrincipal p = new SsoUserPrincipal(userDn);
            p.setOrganization(organization);
            _authenticationResult.addPrincipal(p);
            
            // _searchAttribute cannot be null here, because checkModuleParamters rejected that
            // case. Example: with both attributes set to "uid", the typed name is already the
            // application login. Otherwise addApplicationUserPrincipal reads the login from the
            // user's entry through the user-bound context.
            if (_searchAttribute.equals(_appLoginAttribute)) {
                // the search attribute is the application login attribute,
                // so the login name is the same as the principal name
                ApplicationUserPrincipal aup
                    = new ApplicationUserPrincipal(userName);
                aup.setOrganization(organization);
                _authenticationResult.addPrincipal(aup);
            } else {
                // derive the application user principal from the user's entry
                addApplicationUserPrincipal(ctx, userDn, organization);
            }
            
            // The attributes are read through the user-bound context before the finally block
            // closes it.
            if (_includeAttributes) {
                Attributes attrs = ctx.getAttributes(userDn);
                logAttributes(userDn, attrs);
                _authenticationResult.addCredential(attrs);
            }
        } catch (SsoLoginException sle) {
            throw sle;
        } catch (CommunicationException ce) {
            logDebug(ce.getMessage());
            throw new SsoLoginException(13, ce);
        } catch (AuthenticationException ae) {
            logDebug(ae.getMessage());
            throw new SsoLoginException(12, ae);
        } catch (Exception e) {
            throw new SsoLoginException(8, e);
        } finally {
            closeQuietly(adminCtx);
            closeQuietly(ctx);
        }
        
        // Set only after the whole try block completed without an exception.
        _succeeded = true;
        return true;
    }
    
    /**
     * Errors from close are swallowed, so they cannot replace the login outcome or the exception
     * already in flight.
     */
    private static void closeQuietly(DirContext ctx) {
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException ne) {
                // ignore
            }
        }
    }
    
    /**
     * Runs a subtree search under _searchBaseDn with the admin context. With the returning-object
     * flag set, each result carries an object from which getUserDn reads the entry's absolute DN.
     */
    private String lookupUserDn(DirContext ctx, String userName)
        throws NamingException, SsoLoginException {
        // An empty array asks JNDI to return no attribute values, only the matching entries.
        String[] attrIDs = new String[0];
        String filter = getSearchFilter(userName);
        SearchControls ctls = new SearchControls();
        ctls.setReturningObjFlag(true);
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        ctls.setReturningAttributes(attrIDs);
        NamingEnumeration results = ctx.search(_searchBaseDn, filter, ctls);
        String userDn = getUserDn(results, userName);
        logDebug("The DN for user [" + userName + "] is: [" + userDn + "].");
        return userDn;
    }
    
    /**
     * Requires exactly one match. With zero results, a non-SearchResult element or a null bound
     * object, it throws code 12 "No mapping". Example: two entries both having uid=jsmith make it
     * throw "More than one DN" rather than pick the first.
     */
    private String getUserDn(NamingEnumeration results, String userName)
        throws NamingException, SsoLoginException {
        if (results == null || (! results.hasMoreElements())) {
            throw new SsoLoginException(12, 
                "No mapping DN found for [" + userName + "]");
        }
        Object obj = results.nextElement();
        String userDn = null;
        if (obj instanceof SearchResult) {
            SearchResult result = (SearchResult) obj;
            Object bindObj = result.getObject();
            if (bindObj != null) {
                DirContext ctx = (DirContext) bindObj;
                // getNameInNamespace gives the absolute DN, whereas a search result's own name can
                // be relative to the search base.
                userDn = ctx.getNameInNamespace();
            }
        }
        if (userDn == null) {
            throw new SsoLoginException(12, 
                "No mapping DN found for [" + userName + "]");
        }
        // Checked only after the first element is read, so an ambiguous name is refused instead of
        // binding as whichever entry came first.
        if (results.hasMoreElements()) {
            throw new SsoLoginException(12, 
                "More than one DN found for [" + userName +"]");
        }
        return userDn;
    }

    /**
     * Example: search attribute "uid" and user name "a*b" give the filter "(uid=a\2ab)", which
     * matches only that literal name.
     */
    private String getSearchFilter(String userName) {
        StringBuffer buf = new StringBuffer();
        buf.append("(");
        buf.append(_searchAttribute);
        buf.append("=");
        buf.append(escapeFilterValue(userName));
        buf.append(")");
        String filter = buf.toString();
        logDebug("Search filter: " + filter);
        return filter;
    }

    // escapes LDAP filter special characters in an assertion value
    private static String escapeFilterValue(String value) {
        // Example trace: "x)(uid=*" becomes "x\29\28uid=\2a", so typed characters cannot close the
        // filter, add terms or act as wildcards. A null value would throw NullPointerException,
        // but login rejects empty names before this is reached.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            // Backslash is escaped as well, so a backslash typed in the name is not read by the
            // server as the start of an escape sequence.
            case '\\':
                buf.append("\\5c");
                break;
            case '*':
                buf.append("\\2a");
                break;
            case '(':
                buf.append("\\28");
                break;
            case ')':
                buf.append("\\29");
                break;
            case '\0':
                buf.append("\\00");
                break;
            default:
                buf.append(c);
            }
        }
        return buf.toString();
    }
    
    /**
     * The first call checks all five values and caches the result. Later calls only consult the
     * cache. Example: a missing searchBaseDN caches false, and every later login throws code 10
     * without rechecking the fields.
     */
    private void checkModuleParamters() throws SsoLoginException {
        if (_paramComplete != null) {
            if (! _paramComplete) {
                throw new SsoLoginException(10, 
                   "One or more required module parameters are not set.");
            }
        } else {
            // _ldapServerUrl is inherited from the base class and is required alongside the four
            // values of this module.
            if (isNullOrEmpty(_adminDn)
                || isNullOrEmpty(_adminPassword)
                || isNullOrEmpty(_searchBaseDn)
                || isNullOrEmpty(_searchAttribute)
                || isNullOrEmpty(_ldapServerUrl)) {
                _paramComplete = new Boolean(false);
                throw new SsoLoginException(10, 
                    "One or more required module parameters are not set.");
            } else {
                _paramComplete = new Boolean(true);
            }
        }
    }
}
