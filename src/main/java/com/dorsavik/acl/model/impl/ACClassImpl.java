package com.dorsavik.acl.model.impl;

import com.dorsavik.acl.model.ACClass;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACPermission;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Secured class: a named kind of object together with the permissions that apply to it. The class
 * name is unique.
 */
@Entity
@Table( name = "obj_class"
)
@NamedQueries( { @NamedQuery( name = "ACClass.selectAll", query = "from ACClassImpl a"
),
@NamedQuery( name = "ACClass.byName", query = "from ACClassImpl a where a.name = ? "
)
})
public class ACClassImpl  implements  ACClass
{

	private static final long serialVersionUID = 4356340056019155039L;
	
	
	private String id;
	
	private String name;
	
	
	
	private Set<ACObject> acObjects = new LinkedHashSet<ACObject>(0);
	
    private Set<ACPermission> permissions = new LinkedHashSet<ACPermission>(0);

	

//	Constructors
	
	public ACClassImpl() {
	}



	// The id is a generated UUID string of up to 50 characters that is never updated after insert.
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "CLASS_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50)
	@Override
	public String getId() {
		return this.id;
	}



	@Override
	public void setId(String classId) {
		this.id = classId;
	}


	
	@Column( name = "CLASS_NAME", unique = true, nullable = false
    )
    /**
     * Property:  Name
     * Short hand name of Object Class.
     */
	@Override
    public String getName()
    {
        return name;
    }
	@Override
    public void setName(String className)
    {
        this.name = className;
    }

    
	// Inverse side: membership is stored on ACObjectImpl.objectClass, so adding to this set alone
	// does not link an object. Cascade ALL means deleting the class also deletes its objects.
	@OneToMany( cascade={CascadeType.ALL}, fetch=FetchType.LAZY, targetEntity=ACObjectImpl.class, mappedBy="objectClass"
    )
    /**
     * The secured objects that belong to this class.
     */ 
	@Override
    public Set<ACObject> getObjAcObjects()
    {
        return this.acObjects;
    }

	@Override
    public void setObjAcObjects(Set<ACObject> acObjects)
    {
        this.acObjects = acObjects;
    }
	
    
 
	// Stored in ref_perm_class. Removal of the class deletes only the link rows, not the
	// ACPermission rows, which other classes may share.
	@ManyToMany( cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH}, fetch=FetchType.LAZY, targetEntity=ACPermissionImpl.class 
    )
    @org.hibernate.annotations.Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE})
    @JoinTable( name = "ref_perm_class", joinColumns = { 
    @JoinColumn( name = "CLASS_ID", nullable = false
    ) 
    }, inverseJoinColumns = { 
    @JoinColumn( name = "PERM_ID", nullable = false
    ) 
    } 
    ) 
    /**
     * Property:  Permissions

     */ 
	@Override
    public Set<ACPermission> getPermissions()
    {
        return this.permissions;
    }
	@Override
    public void setPermissions(Set<ACPermission> permissions)
    {
        this.permissions= permissions;
    }


    
    /**
     * The hash code is computed from the class name only, so separately
     * loaded instances of the same class map to the same set entry.
     */
	@Override
    public final int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        // Example: a class named "X" hashes to 31 + "X".hashCode(); a null name gives 31.
        result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
        return result;
    } // hashCode()

    

    /**
     * Two classes are equal when both have the same non-null name.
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
        if (!(obj instanceof ACClass))
            return false;
        ACClass other = (ACClass)obj;
        // A null name on either side makes the two unequal, even with the same name-less other
        // instance. Only reference identity equates them.
        if(this.getName() != null && other.getName() != null)
            return (this.getName().equals(other.getName()));
        else
            return false;
    } // equals()

}
