/*
 * Declares the persistence and query operations for feedback records, their source and destination
 * members, new-node anchors, and display ids. A caller creates an EMFeedback first and then
 * attaches members to it through createFeedbackMember, since each member takes the feedback it
 * belongs to. The remaining methods look up, validate, update or delete feedback by id, cube or
 * workflow. The contract fixes only signatures, not storage or ordering.
 */
package com.melnenix.viewer.feedback.service;

import com.melnenix.viewer.feedback.AddFeedbackForMapMoveFeedbackVO;
import com.melnenix.viewer.feedback.FeedbackMemberAnchor;
import com.melnenix.viewer.feedback.FeedbackMemberVO;
import com.melnenix.viewer.feedback.FeedbackNewNodeAnchorVO;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMember;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.Date;
import java.util.List;

public interface FeedbackService {

	/**
	 * Takes the feedback type as a string, a numeric value, workflow ids, and the id of a parent
	 * feedback alongside the bookmark and cube metadata.
	 */
	public EMFeedback create(String feedbackName, CubeMeta cubeMeta, DimensionMeta extendedDimension, ACUser acUser,
			String feedbackType, EMBookmark bookmark, String processingComment,double value, String workFlowId,Long workFlowDisplayId,
			String parentFeedbackId);

	/**
	 * Creates a new FeedbackMember
	 */
	public EMFeedbackMember createFeedbackMember(EMFeedback feedback, boolean isSource, String memberType,
			int nodeId, int level, String nodeName, String nodeKey, String parentKey, ZSession zSession,
			DimensionMeta extendedDimension);

	public void deleteFeedback(String feedbackId);

	/**
	 * A single disposition status, comment and acting user are applied to every id in the array.
	 */
	public void updateDispositionStatus(String[] feedbackIds, String dispositionStatus, String comment, ACUser acUser);

	public EMFeedback getFeedbackById(String feedbackId);

	public List<String> getWorkFlowIdsForExtendedFeedbacks(final String cubeId);
	
	/**
	 * Returns the largest feedback display id as a long; the method below does the same for
	 * workflow display ids.
	 */
	public long getMaxFeedbackDisplayId();
	
	public long getMaxWorkFlowDisplayId() ;

	public List<FeedbackMemberVO> getSourceMembersForFeedback(final String feedbackId);
	
	public List<FeedbackMemberVO> getDestinationMembersForFeedback(final String feedbackId);
	
	public void createFeedbackMemberAnchor(final FeedbackNewNodeAnchorVO anchor);
	
	public EMFeedbackMember getProjectedSourceNodeForExtendedFeedback(EMFeedback feedback);

	/**
	 * Looks up add-type feedbacks linked to map or move feedbacks through the given new-node keys.
	 */
	public List<AddFeedbackForMapMoveFeedbackVO> getAddFeedbacksForMapMoveFeedbackWithAnchorNode(final String[] newNodeKeys);
	
	public List<FeedbackMemberAnchor> getAnchorNodes(String feedbackId);
	
	public int validateExtendedFeedback(final String[] feedbackIds);
	
	public void updateFeedbackStatusDuringCubeRefresh(String cubeId);
	
	/**
	 * Filters by cube, date range, disposition status, feedback type and users. acUsers is a raw
	 * List, so the element type is not checked by the compiler.
	 */
	public List<EMFeedback> findByCubeandDateandDispandTypeandUser(String cubeId,Date sDate, Date eDate, String status,String feedbackType, List acUsers);
}
