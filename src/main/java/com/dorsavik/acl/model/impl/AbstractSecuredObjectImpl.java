package com.dorsavik.acl.model.impl;

import com.dorsavik.acl.model.ACClass;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.SecuredObject;

import javax.persistence.CascadeType;
import javax.persistence.EntityListeners;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;

/**
 * <p>
 * Use this class as a base for all classes that should be secured in the system.
 * It ensures that a security object is automatically created for every instance
 * of a subclass of this class.
 * </p>
 */
@MappedSuperclass
@EntityListeners(SecurityClassResolver.class)
@XmlTransient
public abstract class AbstractSecuredObjectImpl implements SecuredObject {

    private static final long serialVersionUID = -1968473356744282459L;

	/**
	 * Created eagerly so every instance owns a security object before it is persisted; the
	 * object-class accessors delegate to it.
	 */
	protected ACObject securityObject = new ACObjectImpl();

	@Transient
	@XmlTransient
	public final ACClass getObjectClass() {
		return securityObject.getObjectClass();
	}

	/**
	 * Throws a NullPointerException if the security object was set to null.
	 */
	public final void setObjectClass(ACClass objectClass) {
		securityObject.setObjectClass(objectClass);
	}

	/**
	 * @return Returns the securityObject.
	 */
	@OneToOne(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER, targetEntity = ACObjectImpl.class)
	@JoinColumn(name = "ACOBJ_ID", referencedColumnName = "OBJECT_ID")
	@XmlTransient
	public ACObject getSecurityObject() {
		return securityObject;
	}

	/**
	 * @param object
	 *            The securityObject to set.
	 */
	public void setSecurityObject(ACObject object) {
		this.securityObject = object;
	}

    /**
	 * Returns the securityObject.
	 */
	@Transient
	@XmlTransient
	public ACObject getACObject() {
		// Returns the same instance as getSecurityObject but is marked transient, so the relation
		// is mapped only once.
		return securityObject;
	}


}
