/*
 * Maps one row of dataset_loading_steps to a JPA entity whose annotated getters define the
 * columns, so the provider reads and writes its state through the getters and setters. Identity
 * rests only on the embedded compound key: equals and hashCode both go through getComId, and two
 * keyless steps are unequal unless they are the same instance. The two timestamps also feed a
 * derived, unpersisted elapsed-time string.
 */
package com.dorsavik.expensemap.model3.impl;

import com.dorsavik.expensemap.model3.DatasetLoadingStep;

import java.util.Calendar;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.joda.time.DateTime;
import org.joda.time.Period;

@Entity
@Table(name = "dataset_loading_steps")
public class DatasetLoadingStepImpl implements DatasetLoadingStep {

	private String stepName;
	private Date createdDate;
	private Date lastModifiedDate;
	private String stepStatus;
	private CompoundKey comId;

	public DatasetLoadingStepImpl() {
	}

	/**
	 * Mapping annotations sit on getters, which selects property access, so a new persistent value
	 * needs an annotated getter rather than an annotated field.
	 */
	@EmbeddedId
	public CompoundKey getComId() {
		return (comId);
	}

	public void setComId(CompoundKey comId) {
		this.comId = comId;
	}

	@Column(name = "step_name")
	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	@Column(name = "created_date")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	@Column(name = "last_modified_date")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	@Column(name = "step_status")
	public String getStepStatus() {
		return stepStatus;
	}

	public void setStepStatus(String stepstatus) {
		this.stepStatus = stepstatus;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the key, matching equals; a null key gives 31 * 1 + 0 = 31.
		result = prime * result + ((getComId() == null) ? 0 : getComId().hashCode());
		return result;
	}

	@Transient
	public String getElapsedTime(){
		String elapsedTime = "";
		Calendar cal1=Calendar.getInstance();
		Calendar cal2=Calendar.getInstance();
		// Returns the empty string unless both timestamps are set; created 10:00:00 and last
		// modified 11:05:07 give "01:05:07".
		if(lastModifiedDate!=null && createdDate!=null) {
			cal1.setTime(createdDate);
			cal2.setTime(lastModifiedDate);
			DateTime firstDate = new DateTime(cal1);
			DateTime secondDate = new DateTime(cal2);
			Period period = new Period(firstDate, secondDate);
			elapsedTime =String.format("%02d:%02d:%02d", period.getHours(), period.getMinutes(), period.getSeconds());
		}
		
		return elapsedTime;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return ((true));
		}

		if (obj == null) {
			return ((false));
		}

		// Tests against the interface, so any DatasetLoadingStep implementation with an equal key
		// counts as equal.
		if (!(obj instanceof DatasetLoadingStep)) {
			return ((false));
		}

		DatasetLoadingStep other = (DatasetLoadingStep) obj;

		// A missing key on either side means unequal, so distinct unsaved steps never collide.
		if (this.getComId() == null || other.getComId() == null) {
			return (false);
		}

		return (this.getComId().equals(other.getComId()));
	}

}
