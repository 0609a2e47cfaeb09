package com.dorsavik.expensemap.model3.impl;

import com.dorsavik.acl.model.impl.AbstractSecuredObjectImpl;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.impl.FilterImpl;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.SecurityFilter;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

/**
 * @hibernate.class table="obj_security_filter"
 * @hibernate.query name="SecurityFilter.selectAll"
 *                  query="from SecurityFilterImpl f"
 * @hibernate.query name="SecurityFilter.byDatasetId"
 *                  query="from SecurityFilterImpl f where f.dataSet.id = ?"
 * @hibernate.query name="SecurityFilter.bySecurityFilterName"
 *                  query="from SecurityFilterImpl f where f.name = ?"
 */
@Entity
@Table(name = "obj_security_filter")
@NamedQueries(value = {
		@NamedQuery(
			name = "SecurityFilter.selectAll",
			query = "from SecurityFilterImpl f"
		),
		@NamedQuery(
			name = "SecurityFilter.byDatasetId",
			query = "from SecurityFilterImpl f where f.dataSet.id = ?"
		),
		@NamedQuery(
			name = "SecurityFilter.bySecurityFilterName",
			query = "from SecurityFilterImpl f where f.name = ?"
		)
})
public class SecurityFilterImpl extends AbstractSecuredObjectImpl implements SecurityFilter {
	/* persistent fields */
	private String id;
	private String name;
	private DataSet dataSet;
	private Filter filter;

	private static final long serialVersionUID = 8122020696915840147L;

	/**
	 * @return Returns the id.
	 * 
	 * @hibernate.id column="SECURITY_FILTER_ID" unsaved-value="null" type="string"
	 * @hibernate.generator class="system-uuid"
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "SECURITY_FILTER_ID", unique = true, nullable = false)
	public final String getId() {
		return this.id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public final void setId(final String id) {
		this.id = id;
	}

	/**
	 * @return Returns the name.
	 * 
	 * @hibernate.property column="SECURITY_FILTER_NAME" not-null="true" type="string"
	 */
	@Column(name = "SECURITY_FILTER_NAME", nullable = false)
	public String getName() {
		return this.name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(final String name) {
		this.name = name;
		// The inherited securityObject's name is kept equal to the filter name; securityObject
		// must exist before setName is called.
		securityObject.setName(name);
	}

	/**
	 * @return Returns the object.
	 */
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = DataSetImpl.class)
	@JoinColumn(name = "DATASET_ID", unique = false, nullable = false)
	public DataSet getDataSet() {
		return this.dataSet;
	}

	/**
	 * @param dataSet
	 *            The object to set.
	 */
	public void setDataSet(final DataSet dataSet) {
		this.dataSet = dataSet;
	}

	/**
	 * @return Returns the object.
	 */
	@OneToOne(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY, targetEntity = FilterImpl.class)
	@JoinColumn(name = "FILTER_ID", nullable = false)
	@Cascade({ org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	public Filter getFilter() {
		return this.filter;
	}

	/**
	 * @param filter
	 *            The object to set.
	 */
	public void setFilter(final Filter filter) {
		this.filter = filter;
	}

	/**
	 * @return the members of the underlying filter
	 */
	@Transient
	public List<FilterMember> getFilterMembers() {
		// Delegates straight to the filter, so this throws if filter is null and, with lazy
		// loading, may need an open session.
		return filter.getFilterMembers();
	}

	/**
	 * {@inheritDoc}
	 */
	@Transient
	public String getSecurityClassName() {
		// Reports the interface name rather than the impl class, so access checks do not depend on
		// the concrete or proxy class.
		return SecurityFilter.class.getName();
	}

	/**
	 * @return a hash based on the id
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash uses only the id; an unsaved filter with a null id hashes to 31, and the hash
		// changes once the uuid is assigned.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	/**
	 * Checks if the other object is same as this object or not.
	 * 
	 * @param obj
	 *            other object to be compared with this object
	 * @return <i>true</i> if the other object is same as this one, <i>false</i> otherwise
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Checks against the interface, not the class, so a lazy proxy of SecurityFilter can still
		// compare equal.
		if (!(obj instanceof SecurityFilter)) {
			return false;
		}
		final SecurityFilter other = (SecurityFilter) obj;
		// Two filters that both lack an id are never equal unless they are the same instance, so
		// unsaved objects in a set stay distinct.
		if ((getId() != null) && (other.getId() != null)) {
			return getId().equals(other.getId());
		} else {
			return false;
		}
	}

}
