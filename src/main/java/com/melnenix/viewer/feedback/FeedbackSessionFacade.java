/*
 * Declares the feedback session operations that FeedbackSessionDelegator forwards to. They cover
 * submitting feedback, marking feedback for submission, and the node edits: renaming, creating a
 * node, moving nodes under a destination, and mapping spend. Every operation except
 * markFeedbackForSubmition takes the caller's ZSession, and the edits return an EMBookmark. Each
 * method lists the checked exceptions a caller must handle.
 */
package com.melnenix.viewer.feedback;

import com.melnenix.viewer.feedback.remote.SAEMResponse;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.framework.exception.FeedbackException;
import com.dorsavik.expensemap.framework.exception.ViewerAuthorizationException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;

public interface FeedbackSessionFacade {

	public SAEMResponse submitFeedbacks(String[] feedbackIds, String[] types, String hostURL, ZSession zs) throws ZPortConnectionException, FeedbackException;

	public EMBookmark renameNode(ZSession zs, List candidateNodes, DimensionMeta workingDimension, String processingComments) throws FeedbackException, ViewerAuthorizationException;

	public EMBookmark createNewNode(ZSession zs, FeedbackNodeVO destinationNode, FeedbackNodeVO parent, DimensionMeta sourceDimension, String processingComment) throws FeedbackException,
			ViewerAuthorizationException;

	public EMBookmark hierarchyEditNode(ZSession zs, FeedbackNodeVO[] candidateNodesForMove, FeedbackNodeVO destinationNode, DimensionMeta sourceDimension, String processingComment,
			String parentFeedbackId) throws FeedbackException, ViewerAuthorizationException;

	public EMBookmark mapSpend(ZSession zs, FeedbackNodeVO[] candidateNodesForMap, FeedbackNodeVO destinationNode, DimensionMeta sourceDimension, String processingComment, double weight,
			String workFlowId, Long workFlowDisplayId) throws FeedbackException, ViewerAuthorizationException;

	/**
	 * Has no modifier written, yet like every interface method it is public; it declares no
	 * checked exceptions.
	 */
	void markFeedbackForSubmition(String[] feedbackIds);

}
