package com.melnenix.spendmanager.rulemanagement.common;

/**
 * The columns of the rule list that the rule search screen offers, with the rule_info (or
 * rule_source) column each one searches and sorts on, and the key of its label in the
 * ruleMessage bundle.
 * <p>
 * Add rules keep the parent node in their condition and the new node in their consequence;
 * move and rename rules keep the node in their condition and the destination or new name in
 * their consequence.
 */
public enum ColumnNames {

	/**
	 * Its empty type means no column is searched or sorted on.
	 */
	NONE_SELECTED(""),
	ADD_NODE("rule_consequence"),
	TO_PARENT_NODE("rule_conditions"),
	MOVE_NODE("rule_conditions"),
	RENAME_NODE("rule_conditions"),
	TO("rule_consequence"),
	CONDITION("rule_conditions"),
	TARGET("rule_consequence"),
	DESCRIPTION("description"),
	AUTHOR("rule_author"),
	/**
	 * The only column that comes from rule_source rather than rule_info.
	 */
	SOURCE("file_name");

	/**
	 * Prefix of the label keys, e.g. ui.search.rule.column.none_selected.
	 */
	private static final String KEY_PREFIX = "ui.search.rule.column.";

	private final String type;

	private ColumnNames(String type) {
		this.type = type;
	}

	/**
	 * @return the column searched and sorted on; empty for NONE_SELECTED
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the key of the column's label in the ruleMessage bundle
	 */
	public String getKey() {
		// The key follows the constant's name, e.g. TO_PARENT_NODE gives
		// ui.search.rule.column.to_parent_node, so renaming a constant changes its key.
		return KEY_PREFIX + name().toLowerCase();
	}
}
