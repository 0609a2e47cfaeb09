package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.PlinthOSNodeConfig;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * One PlinthOS node: its id (typed in by the administrator, not generated), url, type and status.
 * The database copy settings (dbCopy, dbServer, dbServerPort) are not stored in the table: they
 * live in the 'epass.sa.destinationserver.plinthosid.mapping' property of
 * sdm-env-config.properties, which ManagePlinthOSNodeConfig reads into and writes from these
 * fields; a node without a database copy server has empty ones (the controller compares them).
 */
@Entity
@Table(name = "plinthosnodeconfigs")
@NamedQueries({
		// No ordering is given, so nodes come back in whatever order the database returns.
		@NamedQuery(name = "PlinthOSNodeConfig.selectAll", query = "from PlinthOSNodeConfigImpl n") })
public class PlinthOSNodeConfigImpl implements PlinthOSNodeConfig {

	private String id;
	private String url;
	private String type;
	private String status;
	// False until ManagePlinthOSNodeConfig sets it, including on every node freshly loaded from
	// the table.
	private boolean dbCopy;
	// Starts empty rather than null, so a node that has no mapping entry still compares as having
	// no database copy server.
	private String dbServer = "";
	private String dbServerPort = "";

	// There is no generator, so the id must be set before saving; a node without one cannot be
	// persisted.
	@Id
	@Column(name = "ID", unique = true, nullable = false, insertable = true, updatable = true, length = 50)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "URL", unique = false, nullable = true, insertable = true, updatable = true)
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Column(name = "TYPE", unique = false, nullable = true, insertable = true, updatable = true, length = 50)
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Column(name = "STATUS", unique = false, nullable = true, insertable = true, updatable = true, length = 20)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	// Under property access @Transient must sit on the getter. Without it Hibernate would try to
	// map a column for this property.
	@Transient
	public boolean isDbCopy() {
		return dbCopy;
	}

	public void setDbCopy(boolean dbCopy) {
		this.dbCopy = dbCopy;
	}

	@Transient
	public String getDbServer() {
		return dbServer;
	}

	public void setDbServer(String dbServer) {
		this.dbServer = dbServer;
	}

	@Transient
	public String getDbServerPort() {
		return dbServerPort;
	}

	public void setDbServerPort(String dbServerPort) {
		this.dbServerPort = dbServerPort;
	}

}
