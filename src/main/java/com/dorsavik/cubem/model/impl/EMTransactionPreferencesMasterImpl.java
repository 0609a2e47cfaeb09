/*
 * Maps a named set of transaction preferences, owned by one user and tied to one cube, to the
 * obj_em_cube_prefs_trans_master table, with the mapping annotations on the getters. It owns an
 * ordered list of child preference rows that are saved and deleted with it. The named queries find
 * sets by id, by user and cube, or by name to detect a clash, and treat sets flagged public as
 * visible beside a user's own. equals and hashCode rest only on the generated numeric id.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMTransactionPreferences;
import com.dorsavik.cubem.model.EMTransactionPreferencesMaster;

import java.util.ArrayList;
import java.util.Date;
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
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;

@Entity
@Table(name = "obj_em_cube_prefs_trans_master")
@NamedQueries({ 
	// Positional parameters are the id to exclude, the name, the user id and the cube id. A public
	// set with that name matches on any cube, so it counts as a clash even when it belongs to
	// another cube. The New variant below has no id test, for sets that are not yet saved.
	@NamedQuery(name = "EMTransactionPreferencesMaster.byTransactionPreferencesExists", query = "from EMTransactionPreferencesMasterImpl t where t.id != ? and t.name= ? and ((t.acUser.id =? and t.cubeMeta.id =?) or t.publicTransactionPreferences=1)"),
	@NamedQuery(name = "EMTransactionPreferencesMaster.byTransactionPreferencesNewExists", query = "from EMTransactionPreferencesMasterImpl t where t.name= ? and ((t.acUser.id =? and t.cubeMeta.id =?) or t.publicTransactionPreferences=1)"),
	@NamedQuery(name = "EMTransactionPreferencesMaster.byTransactionPreferencesMasterID", query = "from EMTransactionPreferencesMasterImpl t where t.id = ? "),
	@NamedQuery(name = "EMTransactionPreferencesMaster.selectAllAndPublic", query = "from EMTransactionPreferencesMasterImpl t where (t.acUser.id =? or t.publicTransactionPreferences=1) and t.cubeMeta.id =?"),
	@NamedQuery(name = "EMTransactionPreferencesMaster.byACUserName", query = "from EMTransactionPreferencesMasterImpl t where t.acUser.id = ? and t.cubeMeta.id = ?")
})
public class EMTransactionPreferencesMasterImpl implements EMTransactionPreferencesMaster {

	private static final long serialVersionUID = -6298966611697315867L;
	
	private long id;
	private String name;
	private String desciption;
	private Date dateCreated;
	private Date dateUpdated;
	private CubeMeta cubeMeta;
	private ACUser acUser;
	private boolean defaultTransactionPreferences;
	private boolean publicTransactionPreferences;
	private List<EMTransactionPreferences> transactionPreferences;

	// The child list starts empty so preferences can be added before the entity is saved.
	public EMTransactionPreferencesMasterImpl() {
		super();
		transactionPreferences = new ArrayList<EMTransactionPreferences>();
	}
	
	// The persistence provider assigns the id on insert, and a new instance holds 0 until then.
	@Id
	@GeneratedValue
	@Column(name = "EM_TRANS_PREFS_ID")
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	@Column(name = "TRANS_PREF_NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Column(name = "TRANS_PREF_DESC")
	public String getDesciption() {
		return desciption;
	}

	public void setDesciption(String desciption) {
		this.desciption = desciption;
	}

	@Column(name = "DATE_CREATED")
	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	@Column(name = "DATE_UPDATED")
	public Date getDateUpdated() {
		return dateUpdated;
	}

	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}
	
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = CubeMetaImpl.class)
	@JoinColumn(name = "CUBEID")
	public CubeMeta getCubeMeta() {
		return cubeMeta;
	}

	public void setCubeMeta(CubeMeta cubeMeta) {
		this.cubeMeta = cubeMeta;
	}
	
	// A user must be set before insert, and because the column is not updatable, a later setAcUser
	// is not written by updates.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class)
	@JoinColumn(name = "ACUSER_ID", unique = false, nullable = false, insertable = true, updatable = false)
	public ACUser getAcUser() {
		return acUser;
	}

	public void setAcUser(ACUser acUser) {
		this.acUser = acUser;
	}
	
	// The child side owns the foreign key, so each child must point back to this master for the
	// link to be stored. Children dropped from the list are deleted as orphans, and the list loads
	// sorted by displayOrder.
	@OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.REMOVE, CascadeType.PERSIST}, mappedBy = "emTransactionPreferencesMaster", targetEntity = EMTransactionPreferencesImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	@OrderBy("displayOrder")
	public List<EMTransactionPreferences> getTransactionPreferences() {
		return transactionPreferences;
	}

	public void setTransactionPreferences(List<EMTransactionPreferences> transactionPreferences) {
		this.transactionPreferences = transactionPreferences;
	}
	
	@Column(name = "IS_DEFAULT")
	public boolean isDefaultTransactionPreferences() {
		return defaultTransactionPreferences;
	}

	public void setDefaultTransactionPreferences(boolean defaultTransactionPreferences) {
		this.defaultTransactionPreferences = defaultTransactionPreferences;
	}

	@Column(name = "IS_PUBLIC")
	public boolean isPublicTransactionPreferences() {
		return publicTransactionPreferences;
	}

	public void setPublicTransactionPreferences(boolean publicTransactionPreferences) {
		this.publicTransactionPreferences = publicTransactionPreferences;
	}

	// Narrows the long id to int, keeping its low 32 bits, so id 4294967297 hashes to 1, the same
	// as id 1.
	@Override
	public int hashCode() {
		
		return (int)getId();
	}

	// Equals any EMTransactionPreferencesMaster implementation with the same id, so two instances
	// that both still hold 0 before insert compare equal. Being final, it cannot be overridden.
	@Override
	public final boolean equals(Object obj) {
		
		if(obj == null) {
			
			return false;
		}
		if(!(obj instanceof EMTransactionPreferencesMaster)) {
			
			return false;
		}
		EMTransactionPreferencesMaster other = (EMTransactionPreferencesMaster)obj;
		if(this.getId() != other.getId()) {
			
			return false;
		}
		return true;
	}

	
	
}
