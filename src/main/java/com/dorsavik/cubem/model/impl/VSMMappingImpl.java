/*
 * Persists an imported mapping header in vsm_mapping, tied to a dataset and a dimension meta ID,
 * with a file name, description, import, sync and execution timestamps and a status. It also holds
 * its lazily loaded detail rows. As in the export strategy entity, annotations on the getters give
 * property access. The detail collection is the inverse side of the relation, so persisting,
 * merging or deleting a mapping cascades to its rows, and rows dropped from the list are deleted
 * as orphans.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.VSMMapping;
import com.dorsavik.cubem.model.VSMMappingData;
import com.dorsavik.cubem.util.VSMStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cascade;

@Entity
@Table(name = "vsm_mapping")
@NamedQueries({
		// The dataset-dimension lookup uses numbered parameters ?1 and ?2, unlike the bare ?
		// placeholders in the export strategy queries.
		@NamedQuery(name = "VSMMapping.selectAll", query = "from VSMMappingImpl v "),
		@NamedQuery(name = "VSMMapping.findByDataSetDimension", query = "from VSMMappingImpl v where v.datasetId = ?1 and v.dimensionMetaId = ?2 ")})
public class VSMMappingImpl implements VSMMapping {
	
	private static final long serialVersionUID = -2276283321940294028L;
	private Long id;
	private String datasetId;
	private String dimensionMetaId;
	private String fileName;
	private String description;
	private Date importDate;
	private Date synchDate;
	private Date executionDate;
	// Stored by enum constant name, so renaming a VSMStatus constant stops existing rows with the
	// old name from loading.
	private VSMStatus status;
	
	// Starts as an empty list so detail rows can be added to a new mapping before it is saved.
	// Each VSMMappingDataImpl added must also point back at this mapping through its vsmMapping
	// property, because that side holds the link.
	private List<VSMMappingData> vsmMappingDatas = new ArrayList<VSMMappingData>(0);

	// IDs
	@Override
	@Id
	@GeneratedValue
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	@Column(name = "DATASET_ID")
	public String getDatasetId() {
		return datasetId;
	}

	@Override
	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}
	
	@Override
	@Column(name = "DIMENSION_META_ID")
	public String getDimensionMetaId() {
		return dimensionMetaId;
	}

	@Override
	public void setDimensionMetaId(String supplierDimensionId) {
		this.dimensionMetaId = supplierDimensionId;
	}
	
	@Column(name = "FILE_NAME")
	public String getFileName() {
		return fileName;
	}
	
	@Override
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	@Column(name = "DESCRIPTION")
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Column(name = "IMPORT_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getImportDate() {
		return importDate;
	}
	
	@Override
	public void setImportDate(Date importDate) {
		this.importDate = importDate;
	}
	
	@Column(name = "SYNCH_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getSynchDate() {
		return synchDate;
	}

	@Override
	public void setSynchDate(Date synchDate) {
		this.synchDate = synchDate;
	}
	
	@Column(name = "EXECUTION_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getExecutionDate() {
		return executionDate;
	}

	@Override
	public void setExecutionDate(Date executionDate) {
		this.executionDate = executionDate;
	}
	
	@Column(name = "STATUS")
	@Enumerated(EnumType.STRING)
	public VSMStatus getStatus() {
		return status;
	}

	@Override
	public void setStatus(VSMStatus status) {
		this.status = status;
	}
	
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "vsmMapping", targetEntity = VSMMappingDataImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public List<VSMMappingData> getVsmMappingDatas() {
		return vsmMappingDatas;
	}
	
	// On a managed mapping, swapping in a new list object instead of changing the existing one can
	// make Hibernate reject the orphan-deleting collection. Clearing and refilling the list keeps
	// the collection Hibernate is tracking.
	public void setVsmMappingDatas(List<VSMMappingData> vsmMappingDatas) {
		this.vsmMappingDatas = vsmMappingDatas;
	}

}
