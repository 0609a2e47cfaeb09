package com.dorsavik.acl.model.impl;

import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.ACUser;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * Company record, itself a secured object. Name lookups can return several companies because the
 * name column is not unique; the code column is unique.
 */
@Entity
@Table( name = "obj_company"
)
@NamedQueries( { @NamedQuery( name = "ACCompany.selectAll", query = "from ACCompanyImpl a"
),
@NamedQuery( name = "ACCompany.byName", query = "from ACCompanyImpl a where a.name = ? "
),
@NamedQuery( name = "ACCompany.byUuid", query = "from ACCompanyImpl a where a.uuid = ? "
)
})

public class ACCompanyImpl extends AbstractSecuredObjectImpl implements
		ACCompany {

	// Fully qualified interface name, matching what getSecurityClassName returns.
	public static final String ACCOMPANY_CLASS_NAME = "com.dorsavik.acl.model.ACCompany";
	private static final long serialVersionUID = 5720172397964478320L;

	
	// Per-company permission names.
	public static final String PERM_EDIT = "Edit";
	
	public static final String PERM_DELETE = "Delete";
	
	public static final String PERM_VIEW = "View";
	
	public static final String PERM_MODIFYPERMISSIONS = "ModifyPermissions";
	

	/**
	 * This is the default constructor for ACCompanyImpl objects
	 */
	public ACCompanyImpl() {
		super();
	}

	/**
	 * This property holds the name of the property for the Id key attribute of
	 * ACCompany
	 */
	public static final String PROP_Id  = "Id";

	/**
	 * This property holds the name of the property for the Name entity of
	 * ACCompany
	 */
	public static final String PROP_Name  = "Name";

	/**
	 * This property holds the name of the property for the ImageFile persistent
	 * attribute of ACCompany
	 */
	public static final String PROP_ImageFile = "ImageFile";
	
	/**
	 * This property holds the name of the property for the ImageFileName
	 * persistent attribute of ACCompany
	 */
	public static final String PROP_ImageFileName = "ImageFileName";
	
	/**
	 * This property holds the name of the property for the MastheadImageFile
	 * persistent attribute of ACCompany
	 */
	public static final String PROP_MastheadImageFile = "MastheadImageFile";
	
	/**
	 * This property holds the name of the property for the MastheadImageFileName
	 * persistent attribute of ACCompany
	 */
	public static final String PROP_MastheadImageFileName = "MastheadImageFileName";
	
	private String id;

	private String name;

	private String uuid;
	
	private String code;

	private Set<ACUser> users = new LinkedHashSet<ACUser>(0);
	
	
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "COMPANY_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50)
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void setId(String companyId) {
		this.id = companyId;
	}

	@Column(name = "FNAME", unique = false, nullable = true, insertable = true, updatable = true)
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	// Mandatory and unique, unlike the name.
	@Column(name = "DSF_CODE", unique = true, nullable = false, insertable = true, updatable = true)
	@Override
	public String getCode() {
		return this.code;
	}

	@Override
	public void setName(String fname) {
		this.name = fname;
		// Keeps the name of the linked secured object in step with the company name. This needs
		// securityObject from the parent class to be non-null before any name is set.
		this.securityObject.setName(fname);
	}

	@Column(name = "DSF_UUID")
	public String getUuid() {
		return uuid;
	}

	@Override
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	// Inverse side: ownership is held by ACUserImpl.company. Cascade ALL means deleting the
	// company also deletes its users.
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class, mappedBy = "company")
	@Override
	public Set<ACUser> getUsers() {
		return users;
	}

	// Private, so users are only ever set through the mapping.
	private void setUsers(Set<ACUser> users) {
		this.users = users;
	}
	
	@Transient
	@Override
	public String getSecurityClassName() {
		return ACCompany.class.getName();
	}
	
    /**
     * The hash code is computed from the company id only, so separately
     * loaded instances of the same company map to the same set entry.
     */
	@Override
    public final int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        // Equality uses the generated id, so a company not yet saved equals only itself. Adding
        // one to a hash set before saving and then saving changes its hash.
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    } // hashCode()

    /**
     * Two companies are equal when both have the same non-null id.
     * 
     * @param obj the object to be compared for equality
     */
	@Override
    public final boolean equals(Object obj) 
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ACCompany))
            return false;
        ACCompany other = (ACCompany)obj;
        if(this.getId() != null && other.getId() != null)
            return (this.getId().equals(other.getId()));
        else
            return false;
    } // equals()

	@Override
	@Transient
	public String getCompanyNameCode() {
		// Example: name "Acme" and code "A1" give "Acme ( A1 )". A null part prints as "null".
		return this.name+" ( "+this.code+" )";
	}	

}
