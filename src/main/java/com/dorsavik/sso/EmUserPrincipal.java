package com.dorsavik.sso;

import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;
import com.dorsavik.acl.model.ACUser;

/**
 * This class adds the acUser reference as part of principal.
 *
 * @see ApplicationUserPrincipal
 */
public class EmUserPrincipal extends ApplicationUserPrincipal {

    /**
     * Reference to the expensemap user domain object
     */
    private ACUser _ACUser = null;

    /**
     * Constructor that takes only the user display name.
     *
     * @param displayName User name.
     */
    public EmUserPrincipal(String displayName) {

        // The ACUser reference stays null here, so getACUser returns null until setACUser is
        // called.
        super(displayName);

    }

    /**
     * Constructor that takes both user display name and acUser.
     *
     * @param displayName User name.
     * @param acUser      ACUser object.
     */
    public EmUserPrincipal(String displayName, ACUser acUser) {

        super(displayName);
        this._ACUser = acUser;
    }

    /**
     * Getter for user domain object.
     *
     * @return User domain object.
     */
    public ACUser getACUser() {

        // This may be null when the one-argument constructor was used and no setter call followed.
        return _ACUser;
    }

    /**
     * Setter for user domain object.
     *
     * @param acUser User domain object.
     */
    public void setACUser(ACUser acUser) {

        this._ACUser = acUser;
    }

}
