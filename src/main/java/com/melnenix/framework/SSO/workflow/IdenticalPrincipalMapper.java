/*
 * Maps a JAAS principal set to one ApplicationUserPrincipal. An ApplicationUserPrincipal already
 * in the set is preferred. Otherwise the first SsoUserPrincipal found is copied into a new one. If
 * neither is present, login fails.
 */
package com.melnenix.framework.SSO.workflow;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;
import com.melnenix.framework.SSO.authentication.principal.SsoUserPrincipal;

import java.util.Iterator;
import java.util.Set;

public class IdenticalPrincipalMapper extends PrincipalMapper {
	public IdenticalPrincipalMapper(SsoContext ctx) {
		super(ctx);
	}

	public ApplicationUserPrincipal mapUser(SsoContext ctx, Set principals) throws SsoException, SsoLoginException {
		ApplicationUserPrincipal ret = null;
		if (principals != null) {
			boolean found = false;
			Iterator iter = principals.iterator();
			while (iter.hasNext()) {
				Object p = iter.next();
				if (p instanceof ApplicationUserPrincipal) {
					ret = (ApplicationUserPrincipal) p;
					found = true;
					break;
				}
			}

			// The second pass runs only when the first found nothing: a set holding only an
			// SsoUserPrincipal named "jdoe" yields a new ApplicationUserPrincipal "jdoe", while a
			// set that also holds an ApplicationUserPrincipal returns that one unchanged.
			if (!found) {
				for (iter = principals.iterator(); iter.hasNext();) {
					Object p = iter.next();
					if (p instanceof SsoUserPrincipal) {
						ret = copyPrincipal((SsoUserPrincipal) p);
						found = true;
						break;
					}
				}
			}

			// A non-null set with neither principal type ends here with error code 21.
			if (!found) {
				throw new SsoLoginException(
						21,
						"No SSO principal available for mapping.");
			}
		}

		logDebug("Mapped to application user [" + ret.getName() + "].");

		return ret;
	}

	/**
	 * Only the name and organization carry over into the new principal; nothing else on the SSO
	 * principal is copied.
	 */
	private ApplicationUserPrincipal copyPrincipal(SsoUserPrincipal p) {
		ApplicationUserPrincipal ret = new ApplicationUserPrincipal(p.getName());
		ret.setOrganization(p.getOrganization());
		return ret;
	}

}
