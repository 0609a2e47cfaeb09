package com.dorsavik.acl.model.impl;

import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACClass;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.SecuredObject;

import javax.persistence.PrePersist;

/**
 * A JPA entity listener. It runs before the first insert of a SecuredObject.
 */
public class SecurityClassResolver {

	/**
	 * Sets the securityClass attribute of the ACObject associated with the
	 * SecuredObject identified by o.
	 * 
	 * @param o
	 *            A SecuredObject instance being persisted.
	 */
	@PrePersist
	public void assignSecurityClass(SecuredObject o) {
		// A class that is already set is kept. Otherwise the class is looked up by the entity's
		// own getSecurityClassName().
		if (o.getSecurityObject().getObjectClass() == null) {
			ACManagerSession s = ApplicationContextLocator
					.getBean("acManagerSession", ACManagerSession.class);
			ACClass parent = s.getACClassByName(o.getSecurityClassName());
			o.setObjectClass(parent);
		}
	}
}
