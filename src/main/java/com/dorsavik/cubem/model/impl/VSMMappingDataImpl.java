/*
 * Maps one row of vsm_mapping_data, pairing an integer dimension id and a string VSM id with an
 * optional parent VSMMapping joined through VSM_MAPPING_ID. The transient vsmMappingId is separate
 * from that association: it is never stored and is not filled from vsmMapping.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.VSMMapping;
import com.dorsavik.cubem.model.VSMMappingData;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "vsm_mapping_data")
public class VSMMappingDataImpl implements VSMMappingData {
	private static final long serialVersionUID = -2276283321940294029L;

	/**
	 * Assigned by the provider's default generation strategy on save; null before that.
	 */
	private Long id;

	/**
	 * Plain integer column, not an association to a dimension entity.
	 */
	private Integer dimensionId;

	private String vsmId;

	private VSMMapping vsmMapping;

	private Long vsmMappingId;

	/**
	 * @return the id
	 */
	@Id
	@GeneratedValue
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the dimensionId
	 */
	@Column(name = "DIMENSION_ID")
	public Integer getDimensionId() {
		return dimensionId;
	}

	/**
	 * @param dimensionId
	 *            the dimensionId to set
	 */
	public void setDimensionId(Integer dimensionId) {
		this.dimensionId = dimensionId;
	}

	/**
	 * @return the vsmId
	 */
	@Column(name = "VSM_ID")
	public String getVsmId() {
		return vsmId;
	}

	/**
	 * @param vsmId
	 *            the vsmId to set
	 */
	public void setVsmId(String vsmId) {
		this.vsmId = vsmId;
	}

	/**
	 * Optional and lazily fetched; no cascade, so saving or deleting this row does not affect the
	 * mapping.
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, optional = true, targetEntity = VSMMappingImpl.class)
	@JoinColumn(name = "VSM_MAPPING_ID")
	public VSMMapping getVsmMapping() {
		return vsmMapping;
	}

	public void setVsmMapping(VSMMapping vsmMapping) {
		this.vsmMapping = vsmMapping;
	}

	@Transient
	public Long getVsmMappingId() {
		// Not persisted, so it is null after a reload unless set again.
		return vsmMappingId;
	}

	public void setVsmMappingId(Long vsmMappingId) {
		this.vsmMappingId = vsmMappingId;
	}

}
