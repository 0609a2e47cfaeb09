/*
 * Exposes the feedback operations (submit, rename, create node, hierarchy edit, spend mapping,
 * mark for submission) behind Spring transaction boundaries and hands each one to a singleton
 * logic class. The four suggestion methods first run validate against the session's user and data
 * set, and throw without delegating when the user lacks the CreateFeedback permission. The
 * class-level SUPPORTS setting joins a caller's transaction if one exists and otherwise runs
 * without one. Each public method overrides that with REQUIRED, so it joins or starts a
 * transaction.
 */
package com.melnenix.viewer.feedback.impl;

import com.melnenix.viewer.feedback.FeedbackNodeVO;
import com.melnenix.viewer.feedback.FeedbackSessionFacade;
import com.melnenix.viewer.feedback.logic.FeedbackLogic;
import com.melnenix.viewer.feedback.logic.SuggestHierarchyEditLogic;
import com.melnenix.viewer.feedback.logic.SuggestNewNodeLogic;
import com.melnenix.viewer.feedback.logic.SuggestRenameAttributeLogic;
import com.melnenix.viewer.feedback.logic.SuggestSpendMappingLogic;
import com.melnenix.viewer.feedback.remote.SAEMResponse;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.framework.exception.FeedbackException;
import com.dorsavik.expensemap.framework.exception.ViewerAuthorizationException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * An implementation of the FeedbackSessionFacade. 
 */
@Repository("feedbackSession")
@Transactional(propagation = Propagation.SUPPORTS)
public class FeedbackSessionFacadeImpl implements FeedbackSessionFacade {

	private static final ClassLogger logger = ClassLogger.getInstance(FeedbackSessionFacadeImpl.class);
	
	/**
	 * rollbackFor adds both checked exception types to Spring's default rollback rule, which
	 * covers only unchecked exceptions and errors, so either one thrown by the submit logic undoes
	 * the transaction.
	 */
	@Transactional(propagation=Propagation.REQUIRED, rollbackFor={FeedbackException.class, ZPortConnectionException.class})
	public SAEMResponse submitFeedbacks(String[] feedbackIds, String[] types, String hostURL, 
									ZSession zs) throws ZPortConnectionException, FeedbackException{
		SAEMResponse saResponse = FeedbackLogic.getInstance().submitFeedbacks(feedbackIds, types, hostURL, zs);
		// A failed response arrives without an exception, so without this step the transaction
		// would commit. Marking it rollback-only undoes its changes while the response still goes
		// back to the caller.
		if(!saResponse.isSuccess()){
			// This works only because REQUIRED guarantees an active transaction here;
			// currentTransactionStatus has nothing to return outside one.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
		}
		return saResponse;
	}
	
	/**
	 * Only this suggestion method lists FeedbackException in rollbackFor. The other three rely on
	 * Spring's default rule, which rolls back on unchecked exceptions and errors and not on
	 * checked ones.
	 */
	@Transactional(propagation=Propagation.REQUIRED, rollbackFor={FeedbackException.class})
	public EMBookmark renameNode(ZSession zs, List candidateNodes, DimensionMeta workingDimension, 
			String processingComments) throws FeedbackException, ViewerAuthorizationException{
		// The permission check runs before any delegation, so a denied user causes no feedback
		// writes. The exception is logged here and rethrown rather than handled.
		if(validate(zs)){
			return SuggestRenameAttributeLogic.getInstance().renameNode(zs, candidateNodes, workingDimension, processingComments);
		}else{
			// The first argument is a localization key for the access-violation message, shared by
			// all four suggestion methods.
			ViewerAuthorizationException ex = new ViewerAuthorizationException(
					"ui.feedback.validate.create.access.violation", "", null);
			logger.error("renameNode","The user does not have feedback create permission."+ex.getMessage(),ex);
			throw ex;
		}
	}
	
	@Transactional(propagation=Propagation.REQUIRED)
	public EMBookmark createNewNode(ZSession zs, FeedbackNodeVO destinationNode, FeedbackNodeVO parent, 
				DimensionMeta sourceDimension, String processingComment) throws FeedbackException, ViewerAuthorizationException{
		// Same gate as renameNode: permission first, then delegation, otherwise log and throw the
		// access exception.
		if(validate(zs)){
			return SuggestNewNodeLogic.getInstance().createNewNode(zs, destinationNode, parent, sourceDimension, processingComment);
		}else{
			ViewerAuthorizationException ex = new ViewerAuthorizationException(
					"ui.feedback.validate.create.access.violation", "", null);
			logger.error("createNewNode","The user does not have feedback create permission."+ex.getMessage(),ex);
			throw ex;
		}
	}
	
	@Transactional(propagation=Propagation.REQUIRED)
	public EMBookmark hierarchyEditNode(ZSession zs, FeedbackNodeVO[] candidateNodesForMove, FeedbackNodeVO destinationNode,
						DimensionMeta sourceDimension, String processingComment, String parentFeedbackId) throws FeedbackException, ViewerAuthorizationException{
		// parentFeedbackId is passed through unchanged to the hierarchy-edit logic.
		if(validate(zs)){
			return SuggestHierarchyEditLogic.getInstance().hierarchyEditNode(zs, candidateNodesForMove, 
					destinationNode, sourceDimension, processingComment, parentFeedbackId);
		}else{
			ViewerAuthorizationException ex = new ViewerAuthorizationException(
					"ui.feedback.validate.create.access.violation", "", null);
			logger.error("hierarchyEditNode","The user does not have feedback create permission."+ex.getMessage(),ex);
			throw ex;
		}
	}
	
	@Transactional(propagation=Propagation.REQUIRED)
	public EMBookmark mapSpend(ZSession zs, FeedbackNodeVO[] candidateNodesForMap, FeedbackNodeVO destinationNode, 
			DimensionMeta sourceDimension, String processingComment, double weight, String workFlowId, Long workFlowDisplayId) throws FeedbackException, ViewerAuthorizationException{
		// weight and the workflow id/display id are forwarded untouched; this facade does no
		// checking of them.
		if(validate(zs)){
			return SuggestSpendMappingLogic.getInstance().mapSpend(zs, candidateNodesForMap, destinationNode, 
					sourceDimension, processingComment, weight, workFlowId, workFlowDisplayId);
		}else{
			ViewerAuthorizationException ex = new ViewerAuthorizationException(
					"ui.feedback.validate.create.access.violation", "", null);
			logger.error("mapSpend","The user does not have feedback create permission."+ex.getMessage(),ex);
			throw ex;
		}
	}
	
	@Transactional(propagation=Propagation.REQUIRED)
	public void markFeedbackForSubmition(String[] feedbackIds) {
		// No permission check is made here, unlike the suggestion methods; REQUIRED still wraps
		// the marking in one transaction.
		FeedbackLogic.getInstance().markFeedbacksForSubmition(feedbackIds);
	}
	
	/**
	 * Asks the access-control manager whether the session user holds CreateFeedback on the data
	 * set's ACL object. The session must carry a user and a data set, because getACObject is
	 * called on the data set directly.
	 */
	private boolean validate(ZSession zs){
		ACUser user = zs.getUser();
		DataSet ds = zs.getDataSet();
		return ACManager.getManager().hasPermission(user, "CreateFeedback", ds.getACObject());
	}

}
