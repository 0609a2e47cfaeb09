package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import java.util.ArrayList;
import java.util.Map;

/**
 * This is a facade for the different utilities of rule engine. Library clients
 * can augment the basic functionality provided by the library using specific
 * implementations of this interface and operating on a domain specific
 * FactObject.
 */
public interface FactDataInterface {

	void setRuleAlgorithmConfiguration(RuleAlgorithmConfiguration rule);

	RuleAlgorithmConfiguration getRuleAlgorithmConfiguration();

	boolean update(RulesConsequenceInterface currentRule);

	boolean evaluateFiredRule(RulesConsequenceInterface currentRule);

	void addValue(String dim, Object pkColName);

	Object getDimValue(String col);

	/**
	 * Raw maps and lists are used throughout, so element types are not checked at compile time.
	 */
	public Map getColumnValues();

	void setPkColName(String pkColName);

	public String getPkColName();

	void setPkValue(String pkValue);

	public String getPkValue();

	public boolean isModified();

	String getRuleId(String col);

	String getRuleFeedbackId(String col);

	String getTargetedDimension(String col);

	/**
	 * The score, rule id and feedback id are looked up per fact column, since each column can have
	 * its own winning rule.
	 */
	int getScore(String col);

	public Map getWinningRulesSignatures();

	public int getNumberOfWinningRules();

	/**
	 * The no-argument form gives a single winning rule, while the column form picks the winner for
	 * that column.
	 */
	public RulesConsequenceInterface getWinningRuleSignature();

	public RulesConsequenceInterface getWinningRuleSignature(String col);

	ArrayList getAllApplicableRules();

}
