/*
 * Holds one named conflict resolution strategy: an overall weight plus four criteria (specificity,
 * time, user authorization and add-node depth), each paired with a condition string. Every value
 * is a String stored exactly as given, with no parsing or validation, so callers must convert
 * weights or criteria themselves. ConflictResolutionStrategyService creates these objects, looks
 * them up and deletes them by name.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

/**
 * This class holds information pertinent to conflict resolution strategy for
 * conflict resolution. [criteria, weight, condition]
 */
public class ConflictResolutionInfo
{

	/**
	 * Key used by ConflictResolutionStrategyService to fetch or delete this strategy.
	 */
	private String name;

	/**
	 * Stored as text; a numeric weight must be parsed by whoever reads it.
	 */
	private String weight;

	private String specificity;

	private String time;

	private String userAuthorization;

	private String addNodeDepth;
	
	/**
	 * Each Condition field belongs with the criterion of the same stem, but the setters do not
	 * link them, so one can be set while the other stays null.
	 */
	private String specificityCondition;
	
	private String timeCondition;
	
	private String userAuthorizationCondition;
	
	private String addNodeDepthCondition;

	public String getAddNodeDepth() {
		return addNodeDepth;
	}

	public void setAddNodeDepth(String addNodeDepth) {
		this.addNodeDepth = addNodeDepth;
	}

	public String getAddNodeDepthCondition() {
		return addNodeDepthCondition;
	}

	public void setAddNodeDepthCondition(String addNodeDepthCondition) {
		this.addNodeDepthCondition = addNodeDepthCondition;
	}

	public String getSpecificity() {
		return specificity;
	}

	public void setSpecificity(String specificity) {
		this.specificity = specificity;
	}

	public String getSpecificityCondition() {
		return specificityCondition;
	}

	public void setSpecificityCondition(String specificityCondition) {
		this.specificityCondition = specificityCondition;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimeCondition() {
		return timeCondition;
	}

	public void setTimeCondition(String timeCondition) {
		this.timeCondition = timeCondition;
	}

	public String getUserAuthorization() {
		return userAuthorization;
	}

	public void setUserAuthorization(String userAuthorization) {
		this.userAuthorization = userAuthorization;
	}

	public String getUserAuthorizationCondition() {
		return userAuthorizationCondition;
	}

	public void setUserAuthorizationCondition(String userAuthorizationCondition) {
		this.userAuthorizationCondition = userAuthorizationCondition;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
