package com.melnenix.spendmanager.rulemanagement.common;

/**
 * The rule statuses the rule search screen offers. The type is the value of rule_info.status
 * (1 active, 0 inactive); ALL_RULE_STATUS selects both.
 */
public enum StatusType {

	ALL_RULE_STATUS(""),
	ACTIVE("1"),
	INACTIVE("0");

	/**
	 * Prefix of the label keys, e.g. ui.search.rule.status.active.
	 */
	private static final String KEY_PREFIX = "ui.search.rule.status.";

	private final String type;

	private StatusType(String type) {
		this.type = type;
	}

	/**
	 * @return the status value as stored in rule_info; empty for ALL_RULE_STATUS
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the key of the status label in the ruleMessage bundle
	 */
	public String getKey() {
		// The key follows the constant's name, so renaming a constant changes its key.
		return KEY_PREFIX + name().toLowerCase();
	}

	/**
	 * @param type a status value as posted by the search form
	 * @return the status with that value, or null when none has it
	 */
	public static StatusType fromType(String type) {
		for (StatusType statusType : values()) {
			// An exact, case-sensitive match: "" gives ALL_RULE_STATUS, while null or "2" gives
			// null.
			if (statusType.getType().equals(type)) {
				return statusType;
			}
		}
		return null;
	}
}
