package com.melnenix.framework.SSO.authentication.principal;

/**
 * A principal for the identity that was authenticated, such as an LDAP DN.
 */
public class SsoUserPrincipal extends GenericUserPrincipal {

    /**
     * Constructs an <code>SsoUserPrincipal</code> from the specified
     * username.
     * 
     * @param name principal name.
     * @throws NullPointerException if the specified name is <code>null</code>.
     */
    public SsoUserPrincipal(String name) {
        super(name);
    }


}
