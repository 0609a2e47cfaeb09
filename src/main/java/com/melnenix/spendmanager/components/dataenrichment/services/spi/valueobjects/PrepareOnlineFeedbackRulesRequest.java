/*
 * Carries the inputs for preparing online feedback rules and converts them to and from a flat
 * string map. The inputs are a source dataset, a source feedback rule set, a target cube, a user,
 * a host URL and two cube-lock flags. toMap writes each field under a key built from this class's
 * name, and toVo reads the same keys back, so both methods depend on the shared key constants
 * below.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import java.util.HashMap;
import java.util.Map;

public class PrepareOnlineFeedbackRulesRequest {

	private String sourceDatasetId;

	private String sourceFeedbackRuleSetId;

	private String targetCubeId;

	private String userId;

	private String hostURL;

	/**
	 * Both lock flags default to false and pass through the map as the strings "true" or "false".
	 */
	private boolean acquireCubeLock = false;

	private boolean releaseCubeLock = false;

	public String getSourceDatasetId() {
		return sourceDatasetId;
	}

	public void setSourceDatasetId(String sourceDatasetId) {
		this.sourceDatasetId = sourceDatasetId;
	}

	public String getSourceFeedbackRuleSetId() {
		return sourceFeedbackRuleSetId;
	}

	public void setSourceFeedbackRuleSetId(String sourceFeedbackRuleSetId) {
		this.sourceFeedbackRuleSetId = sourceFeedbackRuleSetId;
	}

	public String getTargetCubeId() {
		return targetCubeId;
	}

	public void setTargetCubeId(String targetCubeId) {
		this.targetCubeId = targetCubeId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isAcquireCubeLock() {
		return acquireCubeLock;
	}

	public void setAcquireCubeLock(boolean acquireCubeLock) {
		this.acquireCubeLock = acquireCubeLock;
	}

	public boolean isReleaseCubeLock() {
		return releaseCubeLock;
	}

	public void setReleaseCubeLock(boolean releaseCubeLock) {
		this.releaseCubeLock = releaseCubeLock;
	}

	public String getHostURL() {
		return hostURL;
	}

	public void setHostURL(String hostURL) {
		this.hostURL = hostURL;
	}

	/**
	 * Prefixing every key with the fully qualified class name, as in
	 * ...PrepareOnlineFeedbackRulesRequest.USER_ID, keeps these entries apart from other keys
	 * placed in the same map.
	 */
	private static String uniquePrefix = PrepareOnlineFeedbackRulesRequest.class.getName();

	private static String SOURCE_DATASET_ID = uniquePrefix + ".SOURCE_DATASET_ID";

	private static String SOURCE_FEEDBACK_RULESET_ID = uniquePrefix + ".SOURCE_FEEDBACK_RULESET_ID";

	private static String TARGET_CUBE_ID = uniquePrefix + ".TARGET_CUBE_ID";

	private static String USER_ID = uniquePrefix + ".USER_ID";

	private static String ACQUIRE_CUBE_LOCK = uniquePrefix + ".ACQUIRE_CUBE_LOCK";

	private static String RELEASE_CUBE_LOCK = uniquePrefix + ".RELEASE_CUBE_LOCK";

	private static String HOST_URL = uniquePrefix + ".HOST_URL";

	public static Map<String, String> toMap(PrepareOnlineFeedbackRulesRequest vo) {
		// A null request gives an empty map rather than null; null string fields are stored as
		// null values, which HashMap accepts.
		Map<String, String> data = new HashMap<String, String>();
		if (vo != null) {
			data.put(SOURCE_DATASET_ID, vo.getSourceDatasetId());
			data.put(SOURCE_FEEDBACK_RULESET_ID, vo.getSourceFeedbackRuleSetId());
			data.put(TARGET_CUBE_ID, vo.getTargetCubeId());
			data.put(USER_ID, vo.getUserId());
			data.put(RELEASE_CUBE_LOCK, String.valueOf(vo.isReleaseCubeLock()));
			data.put(ACQUIRE_CUBE_LOCK, String.valueOf(vo.isAcquireCubeLock()));
			data.put(HOST_URL, vo.getHostURL());
		}
		return data;
	}

	public static PrepareOnlineFeedbackRulesRequest toVo(Map<String, String> data) {
		PrepareOnlineFeedbackRulesRequest vo = null;
		// The rule set id alone decides the result: if its key is absent or maps to null, null is
		// returned even when other keys are present. data is read without a null check, so it must
		// be non-null.
		if (data.get(SOURCE_FEEDBACK_RULESET_ID) != null) {
			vo = new PrepareOnlineFeedbackRulesRequest();
			vo.setSourceDatasetId(data.get(SOURCE_DATASET_ID));
			vo.setSourceFeedbackRuleSetId(data.get(SOURCE_FEEDBACK_RULESET_ID));
			vo.setTargetCubeId(data.get(TARGET_CUBE_ID));
			vo.setUserId(data.get(USER_ID));
			// Boolean.valueOf gives false for a missing key (null) and for any text other than
			// "true" in any letter case, so "TRUE" gives true and "yes" gives false.
			vo.setAcquireCubeLock(Boolean.valueOf(data.get(ACQUIRE_CUBE_LOCK)));
			vo.setReleaseCubeLock(Boolean.valueOf(data.get(RELEASE_CUBE_LOCK)));
			vo.setHostURL(data.get(HOST_URL));
		}
		return vo;
	}

}
