package com.melnenix.framework.SSO.authentication.principal;

import java.io.Serializable;
import java.security.Principal;

/**
 * Holds a name that is never null, plus an optional organization that may be null.
 */
public class GenericUserPrincipal implements Principal, Serializable {

    /**
     * A shared empty array, usable as a placeholder or as an argument to toArray.
     */
    public static final GenericUserPrincipal[] EMPTY_ARRAY = new GenericUserPrincipal[0];

    private String _name;
    private String _organization;

    /**
     * Constructs a <code>GenericUserPrincipal</code> from the specified
     * username.
     * 
     * @param name principal name
     * @throws NullPointerException if the specified name is <code>null</code>.
     */
    public GenericUserPrincipal(String name) {
        if (name == null) {
            throw new NullPointerException("illegal null input");
        }
        this._name = name;
    }

    @Override
    public String getName() {
        return this._name;
    }

    public String getOrganization() {
        return _organization;
    }

    public void setOrganization(String organization) {
        this._organization = organization;
    }

}
