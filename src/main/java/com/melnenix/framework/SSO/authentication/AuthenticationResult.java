package com.melnenix.framework.SSO.authentication;

import java.io.Serializable;
import java.security.Principal;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What a login module learned about the user: the principals and the public credentials that
 * commit() adds to the JAAS subject.
 */
public class AuthenticationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * LinkedHashSet keeps insertion order for logging and drops principals that are equal to one
     * already added.
     */
    private Set<Principal> _principals = new LinkedHashSet<Principal>();

    private Set<Object> _credentials = new LinkedHashSet<Object>();

    public void addPrincipal(Principal principal) {
        _principals.add(principal);
    }

    public void addCredential(Object credential) {
        _credentials.add(credential);
    }

    /**
     * Returns the live set. BaseLoginModule commits this set and later removes the same set on
     * logout, so a change in between alters what logout removes.
     */
    public Set<Principal> getAllPrincipals() {
        return _principals;
    }

    public Set<Object> getAllCredentials() {
        return _credentials;
    }
}
