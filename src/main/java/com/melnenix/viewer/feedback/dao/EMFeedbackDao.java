/*
 * Declares the persistence operations for feedback records that go beyond the generic ones from
 * BaseDao: workflow lookups, display-id maxima, feedback members and their anchor nodes, matching
 * Add feedbacks, and a filtered search by cube, date range, disposition, type and user.
 */
package com.melnenix.viewer.feedback.dao;

import com.melnenix.viewer.feedback.AddFeedbackForMapMoveFeedbackVO;
import com.melnenix.viewer.feedback.FeedbackMemberAnchor;
import com.melnenix.viewer.feedback.FeedbackNewNodeAnchorVO;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMember;
import com.dorsavik.cubem.model.FeedbackMemberCollectionType;
import com.dorsavik.dao.BaseDao;

import java.util.Date;
import java.util.List;

public interface EMFeedbackDao extends BaseDao<EMFeedback>{

	List<String> getWorkFlowIdsForExtendedFeedbacks(String cubeMetaId);
	long getMaxFeedbackDisplayId();
	long getMaxWorkFlowDisplayId();
	List<EMFeedbackMember> getFeedbackMembersByFeedbackId(String feedbackId);
	List<EMFeedbackMember> getFeedbackMembersByFeedbackIdAndMemberCollectionType(String feedbackId,FeedbackMemberCollectionType memberCollectionType);
	List<FeedbackMemberAnchor> getAnchorNodes(String feedbackMemberId);
	void createFeedbackMemberAnchor(FeedbackNewNodeAnchorVO anchor);
	EMFeedback getSourceFeedbackForExtendedFeedback(EMFeedback feedback);
	List<AddFeedbackForMapMoveFeedbackVO> getAddFeedbacksForMapMoveFeedbackWithAnchorNode(String[] feedbackIds);
	/**
	 * The implementation here returns zero only when no feedback outside the given ids shares a
	 * workflow with one inside them.
	 */
	int validateExtendedFeedback(String[] emFeedbackIds);
	/**
	 * Every filter must hold at once, and aCUserIDs is a raw List of user ids matched through an
	 * IN clause.
	 */
	List<EMFeedback> findByCubeandDateandDispandTypeandUser(String cubeMetaID, Date startDate, Date endDate, String disposition, String feedBackType, List aCUserIDs);

}
