/*
 * Copies the feedback records of one cube meta to another, remapping ids.
 */
package com.melnenix.cubem.service.support;

import java.util.Map;

public interface FeedbackCloneSupport {
	void cloneFeedbacks( String toCubeMetaId, String fromCubeMetaId, Map<String, String> cubemetaObjectIdMap );
}
