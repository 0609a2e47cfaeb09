package com.dorsavik.expensemap.model3.impl;

import com.dorsavik.expensemap.model3.DatasetIdSequence;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One id sequence entry of the id table that com.melnenix.cubem.service.support.IdGenerator is
 * given ("dataset_ID"): the table the ids are for, the next free id and the block size. The table
 * name is unique, so a second entry for the same table fails on insert and IdGenerator retries.
 * The columns are those of the id tables used by the JDBC IdGenerator of the framework
 * (table_name, next_id, id_block_size, last_updated_dt).
 */
@Entity
@Table(name = "dataset_ID")
public class DatasetIdSequenceImpl implements DatasetIdSequence {

	/**
	 * Integer rather than int, so the id is null until the row is inserted.
	 */
	private Integer id;
	private String tableName;
	private int nextId;
	private int idBlockSize;
	private Date createDate;
	private Date lastUpdatedTime;

	/**
	 * GeneratedValue with no strategy leaves the choice of key generation to the persistence
	 * provider.
	 */
	@Id
	@GeneratedValue
	@Column(name = "ID", unique = true, nullable = false)
	public Integer getId() {
		return id;
	}

	// Used by Hibernate only: the id is generated on insert.
	@SuppressWarnings("unused")
	private void setId(Integer id) {
		this.id = id;
	}

	/**
	 * A table name longer than 100 characters does not fit the column.
	 */
	@Column(name = "TABLE_NAME", unique = true, nullable = false, insertable = true, updatable = true, length = 100)
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Both counters are primitive int, matching nullable = false. An unset counter is 0.
	 */
	@Column(name = "NEXT_ID", unique = false, nullable = false, insertable = true, updatable = true)
	public int getNextId() {
		return nextId;
	}

	public void setNextId(int nextId) {
		this.nextId = nextId;
	}

	@Column(name = "ID_BLOCK_SIZE", unique = false, nullable = false, insertable = true, updatable = true)
	public int getIdBlockSize() {
		return idBlockSize;
	}

	public void setIdBlockSize(int idBlockSize) {
		this.idBlockSize = idBlockSize;
	}

	/**
	 * TIMESTAMP keeps the time of day. length applies only to string columns, so 0 has no effect
	 * here.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATE_DT", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LAST_UPDATED_DT", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public void setLastUpdatedTime(Date lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}

}
