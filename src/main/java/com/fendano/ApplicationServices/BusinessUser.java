package com.fendano.ApplicationServices;

/**
 * A user of the application, as a {@link UserContext} is made from it.
 */
public interface BusinessUser {

    /**
     * The user's numeric id, a primitive, so it is never null.
     */
    public int getId();

    public String getLoginName();

    public String getFirstName();

    public String getLastName();

    /** @return the language code of the user's locale, e.g. "en". */
    public String getPreferredLanguage();
}
