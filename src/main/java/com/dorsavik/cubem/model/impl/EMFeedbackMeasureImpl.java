/*
 * Maps a measure's recorded value to the obj_em_feedback_measure table, with lazy, nullable links
 * to its feedback and to its measure meta. The id is a generated UUID string. equals and hashCode
 * are not overridden, so two loaded copies of one row are equal only if they are the same object.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMeasure;
import com.dorsavik.cubem.model.MeasureMeta;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * The value of one measure at the time a feedback was given. Saved and deleted with its feedback
 * (EMFeedbackImpl.eMFeedbackMeasures cascades ALL).
 */
@Entity
@Table(name = "obj_em_feedback_measure")
public class EMFeedbackMeasureImpl implements EMFeedbackMeasure {

	private String id;
	private EMFeedback emFeedback;
	private MeasureMeta measureMeta;
	/**
	 * A primitive, so a new row stores 0.0 unless set, and MEASURE_VALUE is never null.
	 */
	private double measureValue;

	/**
	 * The "uuid" strategy fills the id when the row is saved, so it is null before then.
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "EM_FEEDBACK_MEASURE_ID", unique = true, nullable = false, insertable = true, updatable = true, length = 50)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// Owning side of EMFeedbackImpl.eMFeedbackMeasures.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = EMFeedbackImpl.class)
	@JoinColumn(name = "EM_FEEDBACK_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public EMFeedback getEmFeedback() {
		return emFeedback;
	}

	/**
	 * The EM_FEEDBACK_ID column is written from this field; setting it alone does not add this row
	 * to the feedback's list in memory.
	 */
	public void setEmFeedback(EMFeedback emFeedback) {
		this.emFeedback = emFeedback;
	}

	// Owning side of MeasureMetaImpl.emFeedbackMeasures.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = MeasureMetaImpl.class)
	@JoinColumn(name = "MEASURE_META_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public MeasureMeta getMeasureMeta() {
		return measureMeta;
	}

	/**
	 * The MEASURE_META_ID column is written from this field, so the link is stored only once this
	 * side is set.
	 */
	public void setMeasureMeta(MeasureMeta measureMeta) {
		this.measureMeta = measureMeta;
	}

	@Column(name = "MEASURE_VALUE", unique = false, nullable = false, insertable = true, updatable = true)
	public double getMeasureValue() {
		return measureValue;
	}

	public void setMeasureValue(double measureValue) {
		this.measureValue = measureValue;
	}

}
