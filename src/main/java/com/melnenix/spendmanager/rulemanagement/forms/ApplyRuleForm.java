package com.melnenix.spendmanager.rulemanagement.forms;

import org.apache.struts.action.ActionForm;

/**
 * Struts form bean of the apply rules screen: which rule types to apply (add, map, rename, move,
 * reset), the fact creation date the rules apply from, and for map rules the conflict resolution
 * strategies (weight, specificity, time, add node depth, each with its condition and value) and
 * the dimensions whose nodes are reset.
 */
public class ApplyRuleForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked boxes are not posted and this form does not override reset, so in a session-scoped
	 * form a box once checked stays true.
	 */
	private boolean addEnable;

	private boolean mapEnable;

	private boolean renameEnable;

	private boolean moveEnable;

	/**
	 * Struts and the page bind by this property name as spelled; renaming the field's getter or
	 * setter breaks the binding.
	 */
	private boolean resetSlected;

	/**
	 * Kept as the posted text; nothing here parses or checks it.
	 */
	private String factCreatedDate;

	/**
	 * The property name is applysequentialMapRules, with a lower-case s, and pages must use that
	 * exact spelling.
	 */
	private boolean applysequentialMapRules;

	private boolean weightSelected;

	/**
	 * Strategy values and their conditions stay as posted text; nothing in this form validates
	 * them.
	 */
	private String weight;

	private boolean specificitySelected;

	private String specificityCondition;

	private String specificity;

	private boolean timeSelected;

	private String timeCondition;

	private String time;

	private boolean addNodeDepthSelected;

	private String addNodeDepthCondition;

	private String addNodeDepth;

	/**
	 * Null when the request posts no dimension.
	 */
	private String[] dimensionToReset;

	public boolean isAddEnable() {
		return addEnable;
	}

	public void setAddEnable(boolean addEnable) {
		this.addEnable = addEnable;
	}

	public boolean isMapEnable() {
		return mapEnable;
	}

	public void setMapEnable(boolean mapEnable) {
		this.mapEnable = mapEnable;
	}

	public boolean isRenameEnable() {
		return renameEnable;
	}

	public void setRenameEnable(boolean renameEnable) {
		this.renameEnable = renameEnable;
	}

	public boolean isMoveEnable() {
		return moveEnable;
	}

	public void setMoveEnable(boolean moveEnable) {
		this.moveEnable = moveEnable;
	}

	public boolean isResetSlected() {
		return resetSlected;
	}

	public void setResetSlected(boolean resetSlected) {
		this.resetSlected = resetSlected;
	}

	public String getFactCreatedDate() {
		return factCreatedDate;
	}

	public void setFactCreatedDate(String factCreatedDate) {
		this.factCreatedDate = factCreatedDate;
	}

	public boolean isApplysequentialMapRules() {
		return applysequentialMapRules;
	}

	public void setApplysequentialMapRules(boolean applysequentialMapRules) {
		this.applysequentialMapRules = applysequentialMapRules;
	}

	public boolean isWeightSelected() {
		return weightSelected;
	}

	public void setWeightSelected(boolean weightSelected) {
		this.weightSelected = weightSelected;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public boolean isSpecificitySelected() {
		return specificitySelected;
	}

	public void setSpecificitySelected(boolean specificitySelected) {
		this.specificitySelected = specificitySelected;
	}

	public String getSpecificityCondition() {
		return specificityCondition;
	}

	public void setSpecificityCondition(String specificityCondition) {
		this.specificityCondition = specificityCondition;
	}

	public String getSpecificity() {
		return specificity;
	}

	public void setSpecificity(String specificity) {
		this.specificity = specificity;
	}

	public boolean isTimeSelected() {
		return timeSelected;
	}

	public void setTimeSelected(boolean timeSelected) {
		this.timeSelected = timeSelected;
	}

	public String getTimeCondition() {
		return timeCondition;
	}

	public void setTimeCondition(String timeCondition) {
		this.timeCondition = timeCondition;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isAddNodeDepthSelected() {
		return addNodeDepthSelected;
	}

	public void setAddNodeDepthSelected(boolean addNodeDepthSelected) {
		this.addNodeDepthSelected = addNodeDepthSelected;
	}

	public String getAddNodeDepthCondition() {
		return addNodeDepthCondition;
	}

	public void setAddNodeDepthCondition(String addNodeDepthCondition) {
		this.addNodeDepthCondition = addNodeDepthCondition;
	}

	public String getAddNodeDepth() {
		return addNodeDepth;
	}

	public void setAddNodeDepth(String addNodeDepth) {
		this.addNodeDepth = addNodeDepth;
	}

	public String[] getDimensionToReset() {
		return dimensionToReset;
	}

	public void setDimensionToReset(String[] dimensionToReset) {
		this.dimensionToReset = dimensionToReset;
	}
}
