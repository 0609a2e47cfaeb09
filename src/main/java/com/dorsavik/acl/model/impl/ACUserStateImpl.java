package com.dorsavik.acl.model.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ACUserState;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * Login time and latest activity of one user. The user side (ACUserImpl.userState) is the inverse
 * side and cascades to this row, so a state is saved and removed with its user.
 */
@Entity
@Table(name = "obj_person_state")
public class ACUserStateImpl implements ACUserState {

	private static final long serialVersionUID = -3071523884150913645L;

	private String id;

	private Date lastActivity;

	private Date loggedIn;

	private ACUser user;

	/**
	 * The uuid is generated by Hibernate on save, so it stays null until then.
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "PERSON_STATE_ID", unique = true, nullable = false, insertable = true, updatable = true, length = 50)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Both timestamps are nullable, so a state row can exist before either time is recorded.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LAST_ACTIVITY", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getLastActivity() {
		return lastActivity;
	}

	public void setLastActivity(Date lastActivity) {
		this.lastActivity = lastActivity;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LOGGED_IN", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(Date loggedIn) {
		this.loggedIn = loggedIn;
	}

	// Owning side of the one-to-one; ACUserImpl.setUserState sets this link on both sides.
	@OneToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class)
	@JoinColumn(name = "PERSON_ID", unique = true, nullable = true, insertable = true, updatable = true)
	public ACUser getUser() {
		return user;
	}

	/**
	 * This sets only this side. ACUserImpl.setUserState sets both, and the unique PERSON_ID column
	 * allows at most one state per user.
	 */
	public void setUser(ACUser user) {
		this.user = user;
	}

}
