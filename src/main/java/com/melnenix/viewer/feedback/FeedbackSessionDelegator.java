/*
 * Gives callers one shared entry point for feedback session operations and forwards each one to a
 * FeedbackSessionFacade. Every public method first looks up the facade by the bean name
 * "feedbackSession", then passes its arguments on unchanged and returns the facade's result.
 * Declared exceptions pass straight through. No state is kept besides the single instance, so the
 * facade is fetched afresh on every call.
 */
package com.melnenix.viewer.feedback;

import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.feedback.remote.SAEMResponse;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.framework.exception.FeedbackException;
import com.dorsavik.expensemap.framework.exception.ViewerAuthorizationException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;

public class FeedbackSessionDelegator
{

	/**
	 * Created once when the class loads; with the private constructor, this is the only instance.
	 */
	private static FeedbackSessionDelegator _instance = new FeedbackSessionDelegator();

	public static FeedbackSessionDelegator getInstance()
	{
		return _instance;
	}

	private FeedbackSessionDelegator()
	{

	}

	/**
	 * Both the lookup and the call repeat on each invocation, so whatever bean the lookup returns
	 * at that moment handles the request.
	 */
	public SAEMResponse submitFeedbacks(String[] feedbackIds, String[] types, String hostURL, ZSession zs) throws ZPortConnectionException, FeedbackException
	{
		FeedbackSessionFacade bean = getFeedbackSessionFacade();
		return bean.submitFeedbacks(feedbackIds, types, hostURL, zs);

	}

	public EMBookmark renameNode(ZSession zs, List candidateNodes, DimensionMeta workingDimension, String processingComments) throws FeedbackException, ViewerAuthorizationException
	{
		FeedbackSessionFacade bean = getFeedbackSessionFacade();
		return bean.renameNode(zs, candidateNodes, workingDimension, processingComments);
	}

	public EMBookmark createNewNode(ZSession zs, FeedbackNodeVO destinationNode, FeedbackNodeVO parent, DimensionMeta sourceDimension, String processingComment) throws FeedbackException,
			ViewerAuthorizationException
	{
		FeedbackSessionFacade bean = getFeedbackSessionFacade();
		return bean.createNewNode(zs, destinationNode, parent, sourceDimension, processingComment);
	}

	public EMBookmark hierarchyEditNode(ZSession zs, FeedbackNodeVO[] candidateNodesForMove, FeedbackNodeVO destinationNode, DimensionMeta sourceDimension, String processingComment,
			String parentFeedbackId) throws FeedbackException, ViewerAuthorizationException
	{
		FeedbackSessionFacade bean = getFeedbackSessionFacade();
		return bean.hierarchyEditNode(zs, candidateNodesForMove, destinationNode, sourceDimension, processingComment,parentFeedbackId);

	}

	/**
	 * weight, workFlowId and workFlowDisplayId go through as given; the boxed workFlowDisplayId
	 * may be null.
	 */
	public EMBookmark mapSpend(ZSession zs, FeedbackNodeVO[] candidateNodesForMap, FeedbackNodeVO destinationNode, DimensionMeta sourceDimension, String processingComment, double weight, String workFlowId, Long workFlowDisplayId) throws FeedbackException, ViewerAuthorizationException
	{
		FeedbackSessionFacade bean = getFeedbackSessionFacade();
		return bean.mapSpend(zs, candidateNodesForMap, destinationNode, sourceDimension, processingComment, weight, workFlowId, workFlowDisplayId);

	}

	private FeedbackSessionFacade getFeedbackSessionFacade()
	{
		// Asks the locator for the bean named "feedbackSession", typed as FeedbackSessionFacade;
		// the name must match the registered bean.
		return ApplicationContextLocator.getBean("feedbackSession", FeedbackSessionFacade.class);
	}

	/**
	 * Declares no checked exceptions, matching the facade method it calls.
	 */
	public void markFeedbackForSubmition(String[] feedbackIds)
	{
		FeedbackSessionFacade bean = getFeedbackSessionFacade();
		bean.markFeedbackForSubmition(feedbackIds);
	}

}
