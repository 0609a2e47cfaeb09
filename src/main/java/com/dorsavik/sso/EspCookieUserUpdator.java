package com.dorsavik.sso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;
import com.melnenix.framework.SSO.workflow.UiInteruptException;
import com.melnenix.framework.SSO.workflow.UserUpdator;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.acl.util.CookieUserData;
import com.dorsavik.acl.util.ZACLProperties;
import com.dorsavik.util.EncodeUtil;

import java.util.Set;

import javax.security.auth.Subject;

/**
 * This class creates the user from the cookie data when login creation is allowed.
 *
 */
public class EspCookieUserUpdator extends UserUpdator {

    /**
     * This is a constructor for this customized user updator.
     *
     * @param context SSO context.
     */
    public EspCookieUserUpdator(SsoContext context) {

        super(context);
    }

    /**
     * This method creates the user from the cookie data if necessary.
     *
     * @param context The SSO context.
     * @param user    The user.
     * @param subject The subject that contains the cookie credential.
     *
     * @throws SsoException      SSO error encountered.
     * @throws SsoLoginException If the user could not be created.
     */
    public void updateUser(SsoContext context, ApplicationUserPrincipal user, Subject subject) throws SsoException, SsoLoginException, UiInteruptException
    {
        //
        //Skip if the user is already an EmUserPrincipal.
        //
        if (user instanceof EmUserPrincipal) {
            // A principal that is already an EmUserPrincipal is left as it is, and no user is
            // created.
            return;
        }

        // When login creation is not allowed, the method returns without reading the subject or
        // creating a user.
        boolean allowLoginCreate = ZACLProperties.isLoginAllowCreate();

        // The login id comes from the principal name, not from the cookie data.
        String loginId = user.getName();

        if (allowLoginCreate) {
            CookieUserData cookieUser = getCookieUserData(subject);


            String userDisplayName = cookieUser.getDisplayname();
            String companyName = cookieUser.getCompanyname();
            String userCatalogName = cookieUser.getCatalogname();
            String userEmail = cookieUser.getEmail();
            String userGroupName = cookieUser.getGroupname();

            // Only the company name is encoded; the other cookie fields are passed to createACUser
            // as read.
            companyName = EncodeUtil.encodeInput(companyName);
            try {
                // Any failure while creating the user becomes login error code 8, with the cookie
                // data in the message.
                ACUtil.createACUser(loginId, userDisplayName, companyName, userCatalogName, userGroupName , userEmail);
            } catch (Exception e) {
                e.printStackTrace();
                throw new SsoLoginException(8, "Failed to create user [" + cookieUser.toString() + "].");
            }
        }
    }

    /**
     * This method gets the cookie user data from the subject.
     *
     * @param subject The subject that contains the credential.
     *
     * @return The cookie user data as CookieUserData.
     */
    private CookieUserData getCookieUserData(Subject subject) throws SsoLoginException
    {
        Set credentials = subject.getPublicCredentials(CookieUserData.class);

        // A subject without a CookieUserData public credential also fails with code 8.
        if (credentials == null || credentials.size() < 1) {
            throw new SsoLoginException(8, "Failed to get CookieUserData credential");
        }

        // If there are several CookieUserData credentials, the one the set iterator returns first
        // is used.
        return (CookieUserData) credentials.iterator().next();
    }
}
