/*
 * Authenticates by a fixed rule: the password must equal the user name followed by "sso", so
 * "user1" must give "user1sso". On success it returns a result with one SsoUserPrincipal carrying
 * the organization.
 */
package com.melnenix.framework.SSO.authentication.module;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.authentication.AuthenticationResult;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.SsoUserPrincipal;

public class TestWebAppLoginModule extends ApplicationLoginModule {
    
    private static final String PASSWORD_SUFFIX = "sso";

    @Override
    protected AuthenticationResult authenticate(SsoContext context, String username,
        String organization, String password) throws SsoLoginException {
        try {

            logDebug("authenticate(): username=" + username);

            // Checking the name first also keeps a null name from matching the password "nullsso"
            // through string concatenation.
            if (isNullOrEmpty(username)) {
                throw new SsoLoginException(4, "Null user name found.");
            }

            if (isNullOrEmpty(password)) {
                throw new SsoLoginException(5, "Null password found.");
            }

            // The comparison is case-sensitive, so "User1SSO" fails for "user1" with code 12.
            if (! password.equals(username + PASSWORD_SUFFIX)) {
                throw new SsoLoginException(12, 
                    "Either username or password is wrong.");
            }
            logDebug("authenticate(): successfully authenticated user ["
                + username + "].");
            AuthenticationResult result = new AuthenticationResult();
            SsoUserPrincipal p = new SsoUserPrincipal(username);
            p.setOrganization(organization);
            result.addPrincipal(p);
            return result;
        } catch (SsoLoginException sle) {
            throw sle;
        } catch (Exception e) {
            throw new SsoLoginException(8, e.getMessage());
        }
    }
}
