/*
 * Implements the feedback DAO on a JPA EntityManager. It uses JPQL for entity lookups and native
 * SQL, through the EntityManager unwrapped to a Hibernate Session, for anchor rows, the
 * extended-feedback check and the Add-feedback matching. Each method builds and runs its own
 * query, and the EntityManager is the only state shared between calls. Feedbacks are linked
 * through their workflow id: an extended feedback is one of exactly two records sharing a
 * workflow, and its source is the one created earlier. Anchor rows are written one per node and
 * read back ordered by level.
 */
package com.melnenix.viewer.feedback.dao.impl;

import com.melnenix.viewer.feedback.AddFeedbackForMapMoveFeedbackVO;
import com.melnenix.viewer.feedback.FeedbackMemberAnchor;
import com.melnenix.viewer.feedback.FeedbackNewNodeAnchorVO;
import com.melnenix.viewer.feedback.FeedbackNodeVO;
import com.melnenix.viewer.feedback.dao.EMFeedbackDao;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMember;
import com.dorsavik.cubem.model.FeedbackMemberCollectionType;
import com.dorsavik.cubem.model.impl.EMFeedbackImpl;
import com.dorsavik.dao.impl.GenericEntityManagerDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.hibernate.type.IntegerType;
import org.hibernate.type.StringType;

public class EMFeedbackDaoImpl extends GenericEntityManagerDao<EMFeedback>
		implements EMFeedbackDao {

	private static final String PARAM_FEEDBACK_IDS = "feedbackIds";
	/**
	 * Keeps only workflows with exactly two feedbacks in the cube, so a workflow with one or three
	 * feedbacks is dropped; each row is [workFlowId, count].
	 */
	private static final String SELECT_WORKFLOW_IDS_FOR_EXTENDED_FEEDBACK = "select f.workFlowId, count(f) from EMFeedbackImpl f where f.cubeMeta.id = :cubeMetaId group by f.workFlowId having count(f) = 2";
	private static final String MAX_FEEDBACK_DISPLAY_ID = "select max(feedbackDisplayId) from EMFeedbackImpl";
	private static final String MAX_WORKFLOW_DISPLAY_ID = "select max(workFlowDisplayId) from EMFeedbackImpl";
	/**
	 * Matches feedbacks in the same workflow created strictly before the given date.
	 */
	private static final String SELECT_SOURCE_FEEDBACK_FOR_EXTENDED_FEEDBACK = "from EMFeedbackImpl f where f.workFlowId = :wfId and f.dateCreated < :createDate";
	/**
	 * Pairs each feedback in the list (f1) with every feedback of the same workflow outside the
	 * list (f0). For ids {A}, where A and B share a workflow, the pair (A, B) gives a count of 1,
	 * while {A, B} gives 0.
	 */
	private static final String COUNT_FOR_EXTENDED_FEEDBACK_VALIDATION = "select count(*) as TOTALCOUNT from obj_em_feedback f0, obj_em_feedback f1 "
			+ "where f1.WORKFLOW_ID=f0.WORKFLOW_ID "
			+ "and (f1.EM_FEEDBACK_ID in (:feedbackIds)) "
			+ "and (f0.EM_FEEDBACK_ID not in  (:feedbackIds))";
	private static final String SELECT_ANCHOR_QUERY = "SELECT ANCHOR_ID as anchorId, NODE_LEVEL as nodeLevel, NODE_NAME as nodeName FROM feedback_member_anchor "
			+ "WHERE FEEDBACK_MEMBER_ID = :feedbackMemberId ORDER BY NODE_LEVEL";
	private static final String INSERT_MEMBER_ANCHOR_QUERY = "INSERT INTO feedback_member_anchor(FEEDBACK_MEMBER_ID,ANCHOR_ID,NODE_LEVEL,NODE_NAME) VALUES(:mId,:aId,:level,:name)";
	/**
	 * Selects new destination members of Map, Move or Add feedbacks among the given ids whose node
	 * id is 0 and level non-zero; each row is [feedbackId, dimMetaId, memberName].
	 */
	private static final String SELECT_FEEDBACK_MEMBERS_WITH_ANCHOR = "SELECT F.EM_FEEDBACK_ID, FM.EM_DIM_META_ID, FM.MEMBER_NAME FROM obj_em_feedback F "
			+ "INNER JOIN obj_em_feedback_member FM ON FM.EM_FEEDBACK_ID = F.EM_FEEDBACK_ID "
			+ "WHERE F.EM_FEEDBACK_ID IN (:feedbackIds) "
				+ "AND ( F.FEEDBACK_TYPE = 'Map' OR F.FEEDBACK_TYPE = 'Move' OR F.FEEDBACK_TYPE = 'Add' ) "
			+ "AND FM.MEMBER_NODEID = 0 "
			+ "AND FM.MEMBER_LEVEL <> 0 "
			+ "AND FM.TYPE = 'new' "
			+ "AND FM.COLLECTION_MEMBER_TYPE = 'destination'";
	
	private static final String PARAM_DIM_META_ID = "dimMetaId";
	private static final String PARAM_MEMBER_NAME = "memberName";
	
	/**
	 * Finds Add feedbacks whose new source member has the given dimension and name; each row is
	 * [feedbackId, disposition].
	 */
	private static final String SELECT_ADD_FEEDBACK_FOR_FEEDBACKS_WITH_ANCHOR_NODE = "SELECT F.EM_FEEDBACK_ID, F.DISPOSITION FROM obj_em_feedback F "
			+ " INNER JOIN obj_em_feedback_member FM ON FM.EM_FEEDBACK_ID = F.EM_FEEDBACK_ID "
			+ " WHERE F.FEEDBACK_TYPE = 'Add' "
			+ "AND FM.EM_DIM_META_ID = :dimMetaId "
			+ "AND FM.MEMBER_NAME = :memberName "
			+ "AND FM.TYPE = 'new' "
			+ "AND FM.COLLECTION_MEMBER_TYPE = 'source'";
	
	/**
	 * The same EntityManager handed to the superclass; the methods here build JPQL queries on it
	 * and unwrap it to a Hibernate Session for native SQL.
	 */
	private EntityManager em;
	
	public EMFeedbackDaoImpl(EntityManager em) {
		super(EMFeedbackImpl.class, em);
		this.em = em;
	}

	public List<String> getWorkFlowIdsForExtendedFeedbacks(String cubeMetaId){
		
		Query q = em.createQuery(SELECT_WORKFLOW_IDS_FOR_EXTENDED_FEEDBACK);
		q.setParameter("cubeMetaId", cubeMetaId);
			
		List<?> results = q.getResultList();
		List<String> workFlowIds = new ArrayList<String>(results.size());

		// Only column 0, the workflow id, is kept, and the count column is discarded.
		for (Object row : results) {
			
			Object[] cols = (Object[]) row;
			workFlowIds.add((String) cols[0]);
		}
		
		return workFlowIds;		
	}
	
	@Override
	public long getMaxFeedbackDisplayId() {
		Query query = em.createQuery(MAX_FEEDBACK_DISPLAY_ID);
		try {
		// max over an empty table yields null, which maps to 0 just as the NoResultException case
		// does.
		return query.getSingleResult() == null ? 0:(Long)query.getSingleResult();
		}catch (NoResultException nre) {
			return 0;
		}
	}

	@Override
	public long getMaxWorkFlowDisplayId() {
		Query query = em.createQuery(MAX_WORKFLOW_DISPLAY_ID);
		try {
		// Uses the same null-to-0 handling as getMaxFeedbackDisplayId.
		return query.getSingleResult() == null ? 0:(Long)query.getSingleResult();
		}catch (NoResultException nre) {
			return 0;
		}
	}

	@Override
	public int validateExtendedFeedback(String[] emFeedbackIds) {
		
		// Casting getDelegate to a Hibernate Session requires Hibernate as the JPA provider;
		// setParameterList expands the array into both IN lists of the query.
		Session session = (Session)em.getDelegate();
		SQLQuery query = session.createSQLQuery(COUNT_FOR_EXTENDED_FEEDBACK_VALIDATION);
		query.setParameterList(PARAM_FEEDBACK_IDS, emFeedbackIds);
		
		// The concrete type of COUNT(*) depends on the driver, so the result is converted through
		// Number.
		return ((Number) query.uniqueResult()).intValue();
	}

	@Override
	public List<EMFeedbackMember> getFeedbackMembersByFeedbackId(
			String feedbackId) {	
		Query query = em.createNamedQuery("EMFeedbackMember.byEMFeedbackId");
		query.setParameter(1, feedbackId);
		
		return query.getResultList();
	}

	@Override
	public List<EMFeedbackMember> getFeedbackMembersByFeedbackIdAndMemberCollectionType(
			String feedbackId, FeedbackMemberCollectionType memberCollectionType) {
		Query query = em.createNamedQuery("EMFeedbackMember.byEMFeedbackIdAndMemberCollectionType");
		query.setParameter(1, feedbackId);
		// The collection type is bound by its enum constant name.
		query.setParameter(2, memberCollectionType.name());
		
		return query.getResultList();	
	}

	@Override
	public EMFeedback getSourceFeedbackForExtendedFeedback(
			EMFeedback feedback) {
		
		Query query = em.createQuery(SELECT_SOURCE_FEEDBACK_FOR_EXTENDED_FEEDBACK);
			query.setParameter("wfId", feedback.getWorkFlowId())
					.setParameter("createDate", feedback.getDateCreated());
			// A feedback with no earlier feedback in its workflow yields null rather than an
			// exception.
			try{
				return executeQueryForSingleResult(query);
			}catch(NoResultException nre){
				//No matches returned from database
				return null;
			}
	}
	
	@Override
	public List<FeedbackMemberAnchor> getAnchorNodes(String feedbackMemberId) {
		
		Session session = (Session)em.getDelegate();
		SQLQuery q = (SQLQuery) session.createSQLQuery(SELECT_ANCHOR_QUERY)
				.addScalar("anchorId", new IntegerType())
				.addScalar("nodeLevel", new IntegerType())
				.addScalar("nodeName",new StringType())
				.setParameter("feedbackMemberId", feedbackMemberId);
		
		// aliasToBean fills FeedbackMemberAnchor properties from the aliases anchorId, nodeLevel
		// and nodeName, so those aliases must match its property names; addScalar fixes their Java
		// types.
		q.setResultTransformer(Transformers.aliasToBean(FeedbackMemberAnchor.class));
		
		return q.list();		
	}	
	
	@Override
	public void createFeedbackMemberAnchor(FeedbackNewNodeAnchorVO anchor) {
		
		Session session = (Session)em.getDelegate();
		SQLQuery q = session.createSQLQuery(INSERT_MEMBER_ANCHOR_QUERY);
		
		// Inserts one row per node, all sharing the member id and anchor id, by rebinding and
		// running the same query on each pass; an anchor with no nodes inserts nothing.
		for(FeedbackNodeVO nodeVo : anchor.getNodes()) {
			q.setParameter("mId", anchor.getFeedbackMemberId())
				.setParameter("aId", anchor.getAnchorId())
				.setParameter("level", nodeVo.getLevel())
				.setParameter("name", nodeVo.getNodeName());
			
			q.executeUpdate();
		}		
	}	
	
	@Override
	public List<AddFeedbackForMapMoveFeedbackVO> getAddFeedbacksForMapMoveFeedbackWithAnchorNode(
			String[] feedbackIds) {

		Session session = (Session)em.getDelegate();
		SQLQuery q = session.createSQLQuery(SELECT_FEEDBACK_MEMBERS_WITH_ANCHOR);
			q.setParameterList(PARAM_FEEDBACK_IDS, feedbackIds);
			
		// q2 is prepared once and rebound for every outer row, so it runs once per matching
		// member.
		SQLQuery q2 = session.createSQLQuery(SELECT_ADD_FEEDBACK_FOR_FEEDBACKS_WITH_ANCHOR_NODE);
		List<AddFeedbackForMapMoveFeedbackVO> resultList = new ArrayList<AddFeedbackForMapMoveFeedbackVO>();
		for(Object rowData : q.list()) {
			
			Object[] row = (Object[])rowData;
			String mapMoveFeedbackId = row[0].toString();
			String dimensionMetaId = row[1].toString();
			String newNodeName = row[2].toString();
			
			q2.setParameter(PARAM_DIM_META_ID, dimensionMetaId);
			q2.setParameter(PARAM_MEMBER_NAME, newNodeName);
			
			// Each matching Add feedback gets its own VO: a Map feedback whose new member X is
			// added by two Add feedbacks yields two entries, and a member with no match yields
			// none.
			for(Object innerRowData : q2.list()) {
				Object[] innerRow = (Object[])innerRowData;
				
				final AddFeedbackForMapMoveFeedbackVO feedbackVO = new AddFeedbackForMapMoveFeedbackVO();
				feedbackVO.setDimensionMetaId(dimensionMetaId);
				feedbackVO.setNewNodeName(newNodeName);
				feedbackVO.setMapMoveFeedbackId(mapMoveFeedbackId);
				feedbackVO.setAddFeedbackId(innerRow[0].toString());
				feedbackVO.setAddDisposition(innerRow[1].toString());
				
				resultList.add(feedbackVO);
			}
			
		}
		return resultList;
	}

	@Override
	public List<EMFeedback> findByCubeandDateandDispandTypeandUser(
			String cubeMetaID, Date startDate, Date endDate, String disposition, String feedBackType, List aCUserIDs) {
		
		// The date range includes both ends; sorting by workflow and then by creation date keeps
		// the feedbacks of a workflow together, oldest first.
		String queryStr = "from EMFeedbackImpl f where f.cubeMeta.id = :cubeMetaID"
				+ " and f.dateCreated >= :startDate and f.dateCreated <= :endDate"
				+ " and f.disposition = :disposition and feedbackType = :feedbackType"
				+ " and f.acUser.id in (:acUsers)"
				+ " order by f.workFlowId, f.dateCreated asc";
		Query query = em.createQuery(queryStr);
		query.setParameter("cubeMetaID", cubeMetaID);
		query.setParameter("startDate", startDate);
		query.setParameter("endDate", endDate);
		query.setParameter("disposition", disposition);
		query.setParameter("feedbackType", feedBackType);
		// The user id list fills the IN clause.
		query.setParameter("acUsers", aCUserIDs);
		
		List<EMFeedback> feedbackList = new ArrayList<EMFeedback>();
		
		feedbackList = query.getResultList();
		
		return feedbackList;
	}

}
