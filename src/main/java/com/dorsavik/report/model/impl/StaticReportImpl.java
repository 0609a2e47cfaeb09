/*
 * Maps a static report to the table obj_static_report, with its JPA mapping on the getters, so the
 * persistence provider reads and writes the state through the getters and setters. The named
 * queries back the home's lookups by data set id, by name and by display name, each with one
 * positional parameter. Equality and hashing rest on the id alone, and the id stays null until the
 * report is first persisted.
 */
package com.dorsavik.report.model.impl;

import com.dorsavik.acl.model.impl.AbstractSecuredObjectImpl;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.impl.DataSetImpl;
import com.dorsavik.report.model.StaticReport;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * Persistent static report (attachment) of a data set. Security naming goes through the
 * inherited securityObject.
 */
@Entity
@Table(name = "obj_static_report")
@NamedQueries({
	// Positional parameters, one each.
	@NamedQuery(name = "StaticReport.selectAll", query = "from StaticReportImpl r "),
	@NamedQuery(name = "StaticReport.byDataSetId", query = "from StaticReportImpl r where r.dataSet.id = ? "),
	@NamedQuery(name = "StaticReport.byName", query = "from StaticReportImpl r where r.name = ? "),
	@NamedQuery(name = "StaticReport.byDisplayName", query = "from StaticReportImpl r where r.displayName = ? ")
})
public class StaticReportImpl extends AbstractSecuredObjectImpl implements StaticReport {

	private static final long serialVersionUID = 4710836254478349011L;

	private String id;
	private String name;
	private String displayName;
	private String description;
	private String fileName;
	private String outputFormat;
	private byte[] reportFile;
	private Date createdDate;
	private Date lastModifiedDate;
	private DataSet dataSet;

	public StaticReportImpl() {

	}

	// Hibernate's "uuid" generator assigns the key on the first save, so a report built with the
	// no-argument constructor has a null id until then. The column is not updatable, so the key
	// never changes afterwards.
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "STATIC_REPORT_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "FNAME", unique = false, nullable = true, insertable = true, updatable = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "DISPLAY_NAME", unique = false, nullable = true, insertable = true, updatable = true)
	public String getDisplayName() {
		return displayName;
	}

	// Because of property access, loading a report from the database also runs this setter. The
	// security object's name therefore follows the stored display name on every load, as well as
	// on each edit.
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
		// The display name is what the screens show, so the security object carries it too.
		this.securityObject.setName(displayName);
	}

	@Column(name = "DESCRIPTION", unique = false, nullable = true, insertable = true, updatable = true)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Column(name = "FILE_NAME", unique = false, nullable = true, insertable = true, updatable = true)
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Column(name = "OUTPUT_FORMAT", unique = false, nullable = true, insertable = true, updatable = true)
	public String getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	// The whole file is stored in one large-object column and is held in memory as a single array.
	@Lob
	@Column(name = "REPORT_FILE", unique = false, nullable = true, insertable = true, updatable = true)
	public byte[] getReportFile() {
		return reportFile;
	}

	public void setReportFile(byte[] reportFile) {
		this.reportFile = reportFile;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATE_CREATED", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATE_LAST_MODIFIED", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	// The data set is loaded lazily, on first use, and no operation cascades to it. Saving or
	// deleting a report leaves its data set untouched. A null DATASET_ID leaves the report without
	// a data set.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DataSetImpl.class)
	@JoinColumn(name = "DATASET_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public DataSet getDataSet() {
		return dataSet;
	}

	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	@Transient
	public String getSecurityClassName() {
		// Security checks are keyed on the interface name, as registered by ReportACLUtil.
		return StaticReport.class.getName();
	}

	// Only the id feeds the hash. With a null id the result is 31*1 + 0 = 31. With an id it is 31
	// + id.hashCode().
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	// The instanceof check is against the StaticReport interface, so any implementation with the
	// same id compares equal. The ids are read through getId() and not the field.
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof StaticReport))
			return false;
		final StaticReport other = (StaticReport) obj;
		// Reports without an id are equal only to themselves, through the identity check above.
		// Two unsaved reports with the same content are therefore never equal.
		if ((this.getId() == null) || (other.getId() == null))
			return false;
		return this.getId().equals(other.getId());
	}

}
