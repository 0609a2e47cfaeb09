/*
 * A JPA entity for one condition row of a report, stored in analytics_conditions and linked to its
 * AnalyticMaster through REPORT_ID. Mapping annotations sit on the getters, and @Transient getters
 * carry display and helper values that are not stored. Fields marked @XStreamOmitField are left
 * out of XStream output, so a serialized copy carries only the rule definition. Equality and
 * hashing depend only on the generated id. reset clears the rule fields, and the static
 * getDecodeName URL-decodes text as UTF-8.
 */
package com.dorsavik.expensemap.analytic.impl;

import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.analytic.PercentTotalOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Implementation of {@link AnalyticCondition}. This bean is associated with
 * Analytics condition and stored in database table ANALYTICS_CONDITIONS
 */
@Entity
@Table(name = "analytics_conditions")
public class AnalyticConditionImpl implements AnalyticCondition {

	private static final long serialVersionUID = 8219645349238499460L;

	/**
	 * Leaving out the id, owner and sequence means an XStream copy is not tied to any stored row
	 * or report.
	 */
	@XStreamOmitField
	private Integer id;

	@XStreamOmitField
	private AnalyticMaster master;

	@XStreamOmitField
	private int sequenceNo;

	private ConditionType type;

	private String category;

	@XStreamOmitField
	private String categoryDisplayName;

	private String level;

	private String attribute;

	@XStreamOmitField
	private String attributeDisplayName;

	private String tableName;

	private String operator;

	@XStreamOmitField
	private String operatorDisplayName;

	private String lowLimit;

	private String highLimit;
	
	/**
	 * These values are neither stored in the table nor serialized; they exist only on the live
	 * object.
	 */
	@XStreamOmitField
	private String virtualLowLimit;
	
	@XStreamOmitField
	private String virtualHighLimit;
	
	/**
	 * The default is NONE because PERCENT_TOTAL_OPTION is declared non-null; it should stay
	 * non-null when saved.
	 */
	private PercentTotalOptions percentTotalOption = PercentTotalOptions.NONE;

	private boolean cumulative;

	@XStreamOmitField
	private ColumnType selectedAttributeType;

	private boolean isHiddenRule;

	@Id
	@GeneratedValue
	@Column(name = "ID")
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The target class is given explicitly because the property is typed by the AnalyticMaster
	 * interface, which JPA cannot map on its own.
	 */
	@ManyToOne(targetEntity = AnalyticMasterImpl.class)
	@JoinColumn(name = "REPORT_ID")
	public AnalyticMaster getMaster() {
		return master;
	}

	public void setMaster(AnalyticMaster master) {
		this.master = master;
	}

	@Column(name = "SEQUENCE_NO", nullable = false)
	public int getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(int sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	@Column(name = "ATTRIBUTE", length = 100)
	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	@Transient
	public final String getAttributeDisplayName() {
		return this.attributeDisplayName;
	}

	public final void setAttributeDisplayName(String attributeDisplayName) {
		this.attributeDisplayName = attributeDisplayName;
	}

	@Column(name = "CATEGORY", length = 100)
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Transient
	public final String getCategoryDisplayName() {
		return this.categoryDisplayName;
	}

	public final void setCategoryDisplayName(String categoryDisplayName) {
		this.categoryDisplayName = categoryDisplayName;
	}

	@Column(name = "HIGH_LIMIT", length = 255)
	public String getHighLimit() {
		return highLimit;
	}

	public void setHighLimit(String highLimit) {
		this.highLimit = highLimit;
	}

	@Column(name = "LOW_LIMIT", length = 255)
	public String getLowLimit() {
		return lowLimit;
	}

	public void setLowLimit(String lowLimit) {
		this.lowLimit = lowLimit;
	}

	@Column(name = "OPERATOR", length = 50)
	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * Stored by constant name, so renaming a PercentTotalOptions constant leaves existing rows
	 * without a match.
	 */
	@Column(name = "PERCENT_TOTAL_OPTION", length = 50, nullable = false)
	@Enumerated(value = EnumType.STRING)
	public PercentTotalOptions getPercentTotalOption() {
		return percentTotalOption;
	}

	public void setPercentTotalOption(PercentTotalOptions percentTotalOption) {
		this.percentTotalOption = percentTotalOption;
	}

	/**
	 * valueOf needs the exact, case-sensitive constant name. "none" or "PERCENT" fall back to
	 * NONE, but a null argument raises NullPointerException, which this catch does not handle.
	 */
	public final void setPercentTotalOption(String percentTotalOption) {
		try {
			this.percentTotalOption = PercentTotalOptions
					.valueOf(percentTotalOption);
		} catch (IllegalArgumentException iae) {
			this.percentTotalOption = PercentTotalOptions.NONE;
		}
	}

	/**
	 * The condition type is stored by constant name, the same as the percent total option.
	 */
	@Column(name = "CONDITION_TYPE")
	@Enumerated(value = EnumType.STRING)
	public ConditionType getType() {
		return type;
	}

	public void setType(ConditionType type) {
		this.type = type;
	}

	/**
	 * The level is held as a string even though the column is named LEVEL_NUM.
	 */
	@Column(name = "LEVEL_NUM")
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	@Column(name = "IS_CUMULATIVE")
	public boolean isCumulative() {
		return cumulative;
	}

	public void setCumulative(boolean cumulative) {
		this.cumulative = cumulative;
	}

	@Transient
	public final ColumnType getSelectedAttributeType() {
		return selectedAttributeType;
	}

	public final void setSelectedAttributeType(
			ColumnType selectedAttributeType) {
		this.selectedAttributeType = selectedAttributeType;
	}

	@Transient
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Transient
	public String getOperatorDisplayName() {
		return operatorDisplayName;
	}

	public void setOperatorDisplayName(String operatorDisplayName) {
		this.operatorDisplayName = operatorDisplayName;
	}

	/**
	 * By bean naming, this getter and setHiddenRule form a property named "hiddenRule".
	 */
	@Column(name = "IS_HIDDEN_RULE")
	public boolean isHiddenRule() {
		return this.isHiddenRule;
	}

	public void setHiddenRule(boolean isHiddenRule) {
		this.isHiddenRule = isHiddenRule;
	}

	/**
	 * Clears only the rule definition. The id, owner, sequence number, hidden flag, display names,
	 * selected attribute type and virtual limits are kept.
	 */
	public void reset() {
		this.type = null;
		this.category = null;
		this.level = null;
		this.attribute = null;
		this.tableName = null;
		this.operator = null;
		this.lowLimit = null;
		this.highLimit = null;
		this.percentTotalOption = PercentTotalOptions.NONE;
		this.cumulative = false;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash comes from the id alone. An unsaved object hashes to 31, and id 7 gives 31 + 7
		// = 38, so the value changes once the database assigns an id.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());

		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The check is against the interface, so any AnalyticCondition implementation with the
		// same id compares equal.
		if (!(obj instanceof AnalyticCondition))
			return false;
		final AnalyticCondition other = (AnalyticCondition) obj;
		// Two distinct objects that are not yet saved both have null ids and are never equal.
		return getId() != null && getId().equals(other.getId());
	}

	/**
	 * Decodes a URL encoded String. Encoded String should
	 * be the Contact Name or any MBR Property which contains special chars.
	 * 
	 * @param name
	 *            : Encoded String
	 * @return String :Decoded String(With special chars)
	 */
	public static String getDecodeName(String name) {
		// null is returned as is. "A%26B+Co" decodes to "A&B Co", with "+" becoming a space. A
		// malformed "%" sequence makes URLDecoder throw IllegalArgumentException, which is not
		// caught here.
		String decodeName = name;
		try {
			if (name != null) {
				decodeName = URLDecoder.decode(name, "UTF-8");
			}
		} catch (UnsupportedEncodingException ignore) {
		}
		return decodeName;
	}

	@Transient
	public String getVirtualLowLimit() {
		return virtualLowLimit;
	}

	public void setVirtualLowLimit(String virtualLowLimit) {
		this.virtualLowLimit = virtualLowLimit;
	}
	
	@Transient
	public String getVirtualHighLimit() {
		return virtualHighLimit;
	}

	public void setVirtualHighLimit(String virtualHighLimit) {
		this.virtualHighLimit = virtualHighLimit;
	}

}
