package com.melnenix.framework.SSO.authentication.principal;

/**
 * A principal for the application login name, kept separate from SsoUserPrincipal so the two can
 * be told apart by type.
 */
public class ApplicationUserPrincipal extends GenericUserPrincipal {

    /**
     * Constructs an <code>ApplicationUserPrincipal</code> from the specified
     * username.
     * 
     * @param name principal name
     * @throws NullPointerException if the specified name is <code>null</code>.
     */
    public ApplicationUserPrincipal(String name) {
        super(name);
    }

}
