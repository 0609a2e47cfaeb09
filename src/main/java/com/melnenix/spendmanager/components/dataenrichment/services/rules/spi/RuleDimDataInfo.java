/*
 * Pairs a rule with the destination it writes to and the value it sets. All fields except
 * ruleDimName are fixed by the public constructor and have only getters; ruleDimName starts null
 * and is the only field with a setter.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

public class RuleDimDataInfo {
	public String getRuleDimName() {
		return ruleDimName;
	}

	public void setRuleDimName(String in) {
		ruleDimName = in;
	}

	public String getDestValue() {
		return destValue;
	}

	public RuleInfoValue getRuleInfoValue() {
		return _ruleInfo;
	}

	public String getRuleType() {
		return _ruleType;
	}

	public String getRuleTypeId() {
		return _ruleTypeId;
	}

	public String getRuleDest() {
		return _ruleDest;
	}

	private String ruleDimName;

	private String destValue;

	private RuleInfoValue _ruleInfo;

	private String _ruleType;

	private String _ruleTypeId;

	private String _ruleDest;

	/**
	 * Private, so the five-argument constructor is the only way to create an instance.
	 */
	private RuleDimDataInfo() {
	}

	/**
	 * Argument order differs from the field order: destination, rule info, type, type id, then
	 * destination value.
	 */
	public RuleDimDataInfo(String ruleDest, RuleInfoValue ruleInfoValue,
			String ruleType, String ruleTypeID, String ruleDestValueIn) {
		_ruleDest = ruleDest;
		_ruleType = ruleType;
		_ruleTypeId = ruleTypeID;
		_ruleInfo = ruleInfoValue;
		destValue = ruleDestValueIn;
	}
}
