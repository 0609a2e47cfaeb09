/*
 * Holds six properties, each behind a getter and setter that only store or return the value, with
 * no checks or defaults.
 */
package com.melnenix.spendmanager.beans;

import java.util.Date;

/**
 * The bean that BeanConverterTest converts.
 */
public class TestBeanVo {
	/**
	 * As primitives, cubeId and score read 0 and 0.0 until set, while id and jobId read null.
	 */
	private int cubeId;
	private Integer id;
	private Integer jobId;
	private String name;
	private double score;
	private Date startDate;

	public int getCubeId() {
		return cubeId;
	}

	public void setCubeId(int cubeId) {
		this.cubeId = cubeId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getJobId() {
		return jobId;
	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * The given Date reference is stored as is, so later changes to that object show through
	 * getStartDate.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
