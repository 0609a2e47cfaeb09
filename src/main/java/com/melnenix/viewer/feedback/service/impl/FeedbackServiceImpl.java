/*
 * Creates feedback records and their members through the JPA EntityManager. It reads them back as
 * value objects, deletes them, changes their disposition, and syncs the status of submitted
 * feedback from a per-cube external database. Most methods build a fresh EMFeedbackDaoImpl over
 * the same injected EntityManager, so DAO calls share its persistence context and transaction. The
 * class-level SUPPORTS setting lets read methods join a caller's transaction if there is one,
 * while every writing method declares REQUIRED. Cube refresh loads submitted feedback with JPQL,
 * queries the external database with JDBC in batches, and writes each derived disposition back
 * with a bulk JPQL update.
 */
package com.melnenix.viewer.feedback.service.impl;

import com.melnenix.framework.persistence.HibernateUUIDGenerator;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.feedback.AddFeedbackForMapMoveFeedbackVO;
import com.melnenix.viewer.feedback.FeedbackMemberAnchor;
import com.melnenix.viewer.feedback.FeedbackMemberVO;
import com.melnenix.viewer.feedback.FeedbackNewNodeAnchorVO;
import com.melnenix.viewer.feedback.FeedbackNodeVO;
import com.melnenix.viewer.feedback.dao.EMFeedbackDao;
import com.melnenix.viewer.feedback.dao.impl.EMFeedbackDaoImpl;
import com.melnenix.viewer.feedback.service.FeedbackService;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMember;
import com.dorsavik.cubem.model.FeedbackMemberCollectionType;
import com.dorsavik.cubem.model.impl.EMFeedbackImpl;
import com.dorsavik.cubem.model.impl.EMFeedbackMemberImpl;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view2.ZSession;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class implements FeedbackService interface and provides the following
 * functionalities
 * <li>create Feedback</li>
 * <li>create new and projected members for a feedback</li>
 * </p>
 * This class contains EntityManager reference.
 * 
 */
@Repository("feedbackService")
@Transactional(propagation = Propagation.SUPPORTS)
public class FeedbackServiceImpl implements FeedbackService {
	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(FeedbackServiceImpl.class);
	/**
	 * Caps the number of bound placeholders in each IN clause, e.g. 2500 submitted feedbacks lead
	 * to three external queries of 1000, 1000 and 500 ids.
	 */
	private static final int FEEDBACK_BATCH_SIZE = 1000;
	/**
	 * Bracket and comma pieces that buildWhereClause joins into the placeholder list of the IN
	 * clause.
	 */
	private static final String OPENING_ROUND_BRACKET = "( ";
	private static final String COMMA = ",";
	private static final String CLOSING_ROUND_BRACKET = ")";
	private static final String SINGLE_QUOTE = "'";

	/**
	 * Bound to the "SAV" persistence unit; every DAO created in this class wraps this same
	 * instance.
	 */
	@PersistenceContext(unitName = "SAV")
	private EntityManager em;

	/**
	 * @see FeedbackService#create(java.lang.String, CubeMeta,
	 *      DimensionMeta, ACUser , java.lang.String, EMBookmark, java.lang.String, double, java.lang.String,
	 *      java.lang.Long, java.lang.String)
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public EMFeedback create(String feedbackName, CubeMeta cubeMeta,
			DimensionMeta dimensionMeta, ACUser acUser, 
			String feedBackType, EMBookmark emBookmark,
			String comments, double weight, String workFlowId, Long workFlowDisplayId, String parentFeedbackId) {
		// Get instance for EmFeedback interface from EMFeedbackImpl class
		EMFeedback fb = new EMFeedbackImpl();
		// Set Type of Feedback
		fb.setFeedbackType(feedBackType);
		// Get instance for HibernateUUIDGenerator
		HibernateUUIDGenerator uUIDGenerator = ApplicationContextLocator
				.getBean("uuidGenerator", HibernateUUIDGenerator.class);
		// Generate unique id for Feedback
		String feedbackId = uUIDGenerator.generateId().toString();
		// Set feedback id
		fb.setId(feedbackId);
		// Set feedback display id
		fb.setFeedbackDisplayId(getMaxFeedbackDisplayId() + 1);
		// Set feedback name
		fb.setName(feedbackName);
		// Set Sdm feedback Id to the feedback id
		fb.setSdmFeedbackId(fb.getId());
		// Set user creating the feedback
		fb.setAcUser(acUser);
		// Set cube meta
		fb.setCubeMeta(cubeMeta);
		// Set FeedbackType
		fb.setFeedbackType(feedBackType);
		// Set EM Bookmark
		fb.setEmBookmark(emBookmark);
		// Set feedback comments/description
		fb.setComments(comments);
		// Set disposition as open
		fb.setDisposition("Open");
		// Set creation date
		fb.setDateCreated(new Timestamp(System.currentTimeMillis()));
		// Set dimension meta
		fb.setDimensionMeta(dimensionMeta);
		// Set feedback weight
		fb.setWeight(weight);
		// Set workflow ID.
		fb.setWorkFlowId(workFlowId);
		// set work-flow display id.
		fb.setWorkFlowDisplayId(workFlowDisplayId);
		// Set the parent Feedback id.
		fb.setParentFeedbackId(parentFeedbackId);
		// save the feedback instance
		em.persist(fb);
		// The id comes from the uuidGenerator bean before persist and is copied into
		// sdmFeedbackId, so both hold the same value. The display id is the current maximum plus
		// one, e.g. 41 gives 42. There is no flush here, so the insert reaches the database at the
		// next flush or commit.
		return fb;
	}

	/**
	 * @see FeedbackService#createFeedbackMember(EMFeedback, boolean,
	 *      java.lang.String, int, int, java.lang.String, java.lang.String,
	 *      java.lang.String, ZSession, DimensionMeta)
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public EMFeedbackMember createFeedbackMember(EMFeedback fb,
			boolean source, String type, int memberNodeId, int memberLevel,
			String memberName, String memberLegacyId, String memberSpend,
			ZSession zs, DimensionMeta dimMeta) {
		// Get instance for EMFeedbackMember interface from EMFeedbackMemberImpl class
		EMFeedbackMember fbm = new EMFeedbackMemberImpl();
		// The member is registered on the passed feedback through addEMFeedbackMember before its
		// own fields are set and before it is persisted.
		fb.addEMFeedbackMember(fbm);
		// Set type to feedback member instance
		fbm.setType(type);
		// Set dimension meta to feedback member instance
		fbm.setDimensionMeta(dimMeta);
		// Set member node id
		fbm.setMemberNodeId(String.valueOf(memberNodeId));
		// Set member level
		fbm.setMemberLevel(String.valueOf(memberLevel));
		// Set member
		fbm.setMember(memberName);
		// Set member spend
		fbm.setMemberSpend(memberSpend);
		// Set member legacy id
		fbm.setMemberLegacyId(memberLegacyId);
		// The source flag chooses between the literal strings "source" and "destination".
		// getProjectedSourceNodeForExtendedFeedback matches members against "destination".
		if (source) {
			// set the collection member type as source
			fbm.setCollectionMemberType("source");
		} else {
			// set the collection member type as destination
			fbm.setCollectionMemberType("destination");
		}

		// save the feedback member instance
		em.persist(fbm);
		// Flush changes
		em.flush();
		// The flush after persist sends the insert right away, so constraint failures surface in
		// this call rather than at commit.
		return fbm;
	}
	
	/** 
	 * @see FeedbackService#getWorkFlowIdsForExtendedFeedbacks
	 */
	@Override
	public List<String> getWorkFlowIdsForExtendedFeedbacks(String cubeMetaId) {
		// No DAO state is kept between calls; each request builds a DAO around the shared
		// EntityManager and delegates to it.
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		return feedbackDao.getWorkFlowIdsForExtendedFeedbacks(cubeMetaId);
	}

	/** 
	 * @see FeedbackService#getMaxFeedbackDisplayId() 
	 */
	@Override
	public long getMaxFeedbackDisplayId() {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		return feedbackDao.getMaxFeedbackDisplayId();
	}

	/** 
	 * @see FeedbackService#getMaxWorkFlowDisplayId() 
	 */
	@Override
	public long getMaxWorkFlowDisplayId() {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		return feedbackDao.getMaxWorkFlowDisplayId();
	}

	/** 
	 * @see FeedbackService#getFeedbackById(String) 
	 */
	@Override
	public EMFeedback getFeedbackById(String feedbackId) {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		return feedbackDao.findByPrimaryKey(feedbackId);
	}

	/**
	 * @see FeedbackService#deleteFeedback(String)
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void deleteFeedback(String feedbackId) {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		EMFeedback fb = feedbackDao.findByPrimaryKey(feedbackId);
		// An unknown or already deleted id is only logged, so repeating a delete does nothing.
		if(fb == null) {
			LOGGER.info("Delete feedback request failed. Feedback doesn't exists - " + feedbackId );
			return;
		}
		
		// Stays true for every type other than Rename, so for those types bookmark removal depends
		// only on the bookmark's status and type below.
		boolean canDeleteBookmark = true;
		//see if it is rename bookmarks., if so ,
		//see if this bookmark used by only one feedback.
		// if it is , delete both bookmark and feedback, else only feedback
		if(fb.getFeedbackType().equalsIgnoreCase("Rename")) {
			// The count is taken before the delete, so it still includes this feedback. A size of
			// 1 means no other feedback references the bookmark and the bookmark may be removed.
			List<EMFeedback> feedbacks = feedbackDao.executeQuery("EMFeedback.byEMBookmarkID", fb.getEmBookmark().getId());
			canDeleteBookmark  = feedbacks.size() == 1;
		}
		feedbackDao.delete(fb);
		
		if(canDeleteBookmark) {
			// The bookmark is read from the in-memory feedback object, which still holds its
			// reference after the delete call.
			EMBookmark bk = fb.getEmBookmark();
			if(bk != null ) {
				// By De Morgan, the bookmark is removed only when its status is not STATUS_VISIBLE
				// and its type is AUTO_DEFINED. A visible bookmark or a bookmark of any other type
				// is kept.
				if(!(EMBookmarkStatus.STATUS_VISIBLE == bk.getStatus() || EMBookmarkType.AUTO_DEFINED != bk.getType())) {
					em.remove(bk);
				} 
			}
		}
		// Sends the feedback and bookmark deletions to the database inside the current
		// transaction.
		em.flush();
	}
	
	/**
	 * @see FeedbackService#updateDispositionStatus(String[], String, String, ACUser)
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void updateDispositionStatus(String[] feedbackIds, String dispositionStatus, String dispositionComments, ACUser user) {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		EMFeedback fb = null;
		// Ids that are not found are skipped without error. Each found feedback gets the same
		// status, user and comments, and a timestamp taken at its own iteration.
		for(String feedbackId : feedbackIds) {
			fb = feedbackDao.findByPrimaryKey(feedbackId);
			if(fb != null) {
				fb.setDisposition(dispositionStatus);
				fb.setDispositionAcUser(user);
				fb.setDispositionDate(new Timestamp(new Date().getTime()));
				fb.setDispositionComments(dispositionComments);
			}
		}
		// Pushes all the disposition changes in one flush at the end of the loop.
		em.flush();
	}

    /**
     * @see FeedbackService#getDestinationMembersForFeedback(java.lang.String)
     */
	@Override
	public List<FeedbackMemberVO> getDestinationMembersForFeedback(
			String feedbackId) {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		List<EMFeedbackMember> members = feedbackDao
				.getFeedbackMembersByFeedbackIdAndMemberCollectionType(
						feedbackId, FeedbackMemberCollectionType.destination);
		// Returns null rather than an empty list when there are no destination members, unlike
		// getSourceMembersForFeedback. Callers must check for null.
		if (members.isEmpty()) {
			return null;
		}
		List<FeedbackMemberVO> memberVos = new ArrayList<FeedbackMemberVO>(members.size());
		FeedbackMemberVO member = null;
		for (EMFeedbackMember fm : members) {
			member = new FeedbackMemberVO(fm.getId());
			member.setEMFeedbackId(fm.getEmFeedback().getId());
			member.setDimensionMetaID(fm.getDimensionMeta().getId());
			member.setMember(fm.getMember());
			member.setMemberNodeId(fm.getMemberNodeId());
			member.setMemberLegacyIdd(fm.getMemberLegacyId());
			member.setMemberLevel(fm.getMemberLevel());
			member.setMemberSpend(fm.getMemberSpend());
			member.setType(fm.getType());
			member.setCollectionMemberType(fm.getCollectionMemberType());
			if (member.getMemberNodeId() != null) {
				// A node id of 0 with a non-zero level marks a newly added node whose position is
				// described by anchor rows. For example, node "0" with level "3" loads anchors,
				// while node "0" with level "0" does not. Both values must parse as integers;
				// createFeedbackMember stores them with String.valueOf, so they do.
				if ((Integer.parseInt(member.getMemberNodeId()) == 0)
						&& (Integer.parseInt(member.getMemberLevel()) != 0)) {
					List<FeedbackMemberAnchor> anchorNodes = feedbackDao.getAnchorNodes(member.getId());
					if (anchorNodes.size() > 0) {
						// The anchor id comes from the first anchor row. Each row then becomes a
						// node with id 0 carrying its level and name.
						FeedbackNewNodeAnchorVO newNodeAnchor = new FeedbackNewNodeAnchorVO(anchorNodes.get(0).getAnchorId());
						newNodeAnchor.setFeedbackMemberId(member.getId());
						for (FeedbackMemberAnchor anchor : anchorNodes) {
							newNodeAnchor.addNode(new FeedbackNodeVO(0, anchor
									.getNodeLevel(), anchor.getNodeName()));
						}
						member.setAnchor(newNodeAnchor);
					}
				}
			}
			memberVos.add(member);
		}
		return memberVos;
	}

	/**
	 * @see FeedbackService#getSourceMembersForFeedback(java.lang.String)
	 */
	@Override
	public List<FeedbackMemberVO> getSourceMembersForFeedback(String feedbackId) {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		List<EMFeedbackMember> members = feedbackDao
				.getFeedbackMembersByFeedbackIdAndMemberCollectionType(
						feedbackId, FeedbackMemberCollectionType.source);

		// Unlike the destination variant, this method looks up no anchors and returns an empty
		// list when there are no members.
		List<FeedbackMemberVO> memberVos = new ArrayList<FeedbackMemberVO>(members.size());
		FeedbackMemberVO member = null;
		for (EMFeedbackMember fm : members) {
			member = new FeedbackMemberVO(fm.getId());
			member.setEMFeedbackId(fm.getEmFeedback().getId());
			member.setDimensionMetaID(fm.getDimensionMeta().getId());
			member.setMember(fm.getMember());
			member.setMemberNodeId(fm.getMemberNodeId());
			member.setMemberLegacyIdd(fm.getMemberLegacyId());
			member.setMemberLevel(fm.getMemberLevel());
			member.setMemberSpend(fm.getMemberSpend());
			member.setType(fm.getType());
			member.setCollectionMemberType(fm.getCollectionMemberType());
			memberVos.add(member);
		}

		return memberVos;
	}
	
	/**
	 * @see FeedbackService#createFeedbackMemberAnchor(FeedbackNewNodeAnchorVO)
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void createFeedbackMemberAnchor(FeedbackNewNodeAnchorVO anchor) {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		feedbackDao.createFeedbackMemberAnchor(anchor);
	}
	
	/**
	 * @see FeedbackService#getProjectedSourceNodeForExtendedFeedback(EMFeedback)
	 */
	@Override
	public EMFeedbackMember getProjectedSourceNodeForExtendedFeedback(
			EMFeedback feedback) {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		EMFeedback fb = feedbackDao.getSourceFeedbackForExtendedFeedback(feedback);
		if (fb != null) {
			// Returns the first member marked "destination" in the iteration order of the source
			// feedback's members. Returns null when there is no source feedback or no such member.
			for (EMFeedbackMember fm : fb.getEMFeedbackMembers()) {
				if(fm.getCollectionMemberType().equals("destination")) {
					return fm;
				}
			}
		}
		return null;
	}
	
	/**
	 * @see FeedbackService#getAddFeedbacksForMapMoveFeedbackWithAnchorNode(String[])
	 */
	@Override
	public List<AddFeedbackForMapMoveFeedbackVO> getAddFeedbacksForMapMoveFeedbackWithAnchorNode(String[] feedbackIds) {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		return feedbackDao.getAddFeedbacksForMapMoveFeedbackWithAnchorNode(feedbackIds);
	}

	/**
	 * Pass-through to the DAO's anchor lookup for one feedback member id.
	 */
	@Override
	public List<FeedbackMemberAnchor> getAnchorNodes(String memberId) {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		List<FeedbackMemberAnchor> anchorNodes = feedbackDao.getAnchorNodes(memberId);
		return anchorNodes;
	}

	/**
	 * Pass-through to the DAO; the meaning of the returned int is set there.
	 */
	@Override
	public int validateExtendedFeedback(String[] emFeedbackIds) {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		return feedbackDao.validateExtendedFeedback(emFeedbackIds);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void updateFeedbackStatusDuringCubeRefresh(String cubeMetaId){
		// Each row is an Object array with the EMFeedback id at index 0 and the sdmFeedbackId at
		// index 1. Only rows with the "Submitted" disposition for the given cube are selected.
		List<Object[]> submittedFeedbacks =  em.createQuery("select id, sdmFeedbackId from EMFeedbackImpl f where f.disposition = ?1 and f.cubeMeta.id = ?2")
		.setParameter(1,"Submitted")
		.setParameter(2,cubeMetaId)
		.getResultList();
		
		if(!submittedFeedbacks.isEmpty()){
			// The DataSource bean is looked up by a name equal to the cube meta id, so each cube's
			// status is read from that cube's own database.
			JdbcTemplate template = new JdbcTemplate( ApplicationContextLocator.getBean(cubeMetaId, DataSource.class));
			String FEEDBACK_QUERY="SELECT FEEDBACK_ID,STATUS,RULE_EXECUTED FROM FEEDBACK_INFO WHERE FEEDBACK_ID IN ";
			ArrayList<String[]> processedFeedbacks = null;
			String whereclause=null;	
			//mapping between sdm id and feedback id, to update proper emfeedback 
			Map<String,String> sdmIdFeedbackMap = new HashMap<String,String>();
			// One bulk update query is reused and re-bound for each row. A bulk JPQL update
			// bypasses the persistence context, so EMFeedback entities already loaded in em keep
			// their old disposition until they are refreshed.
			Query updateQuery = em.createQuery("update EMFeedbackImpl f set f.disposition = ?1 where f.id = ?2");
			// The loop index steps by the batch size; buildWhereClause clamps the end of each
			// range to the list size.
			for(int i =0; i < submittedFeedbacks.size(); i = i + FEEDBACK_BATCH_SIZE){
				// bind values for the placeholders of the IN clause
				List<Object> queryParams = new ArrayList<Object>();
				whereclause = buildWhereClause(submittedFeedbacks,i, i + FEEDBACK_BATCH_SIZE,sdmIdFeedbackMap, queryParams);
				// STATUS and RULE_EXECUTED are read with getBoolean and turned into "true" or
				// "false". A SQL NULL in either column reads as false.
				processedFeedbacks = (ArrayList) template.query(FEEDBACK_QUERY +  whereclause, queryParams.toArray(), new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						//feedback id,status,rule executed
						String[] row = new String[3];
						row[0]= rs.getString(1);
						row[1]= String.valueOf(rs.getBoolean(2));
						row[2]= String.valueOf(rs.getBoolean(3));
						return row;
					}
				});
				
				updateSAFeedbackStatus(processedFeedbacks, sdmIdFeedbackMap, updateQuery);
				// The map is cleared after each batch so that only the current batch's sdm ids can
				// match returned rows.
				sdmIdFeedbackMap.clear();
			}
		}
	}
	
	/**
	 * Adds one "?" per row in the range from start up to min(end, size), records sdm id to
	 * feedback id in the map, and binds the sdm id. Three rows give "( ?,?,?)". The caller only
	 * passes a start below the size, so there is always at least one placeholder.
	 */
	private String buildWhereClause(List<Object[]> feedbackIds, int start, int end,Map<String,String> sdmIdFeedbackMap, List<Object> queryParams){
		StringBuilder whereClause = new StringBuilder(OPENING_ROUND_BRACKET);
		int limit=0; 
		if(end < feedbackIds.size()){
			limit = end;
		}else{
			limit = feedbackIds.size();
		}	
		for(int i = start; i < limit; i++){
			Object[] row = feedbackIds.get(i);
			//creating sdm vs feedback id map, to get proper mappings
			sdmIdFeedbackMap.put(row[1].toString(), row[0].toString());
			queryParams.add(row[1].toString());
			whereClause.append("?").append(COMMA);	
		}
		// Cuts the builder at its last comma, dropping the trailing one after the final
		// placeholder.
		whereClause.setLength(whereClause.toString().lastIndexOf(COMMA));
		whereClause.append(CLOSING_ROUND_BRACKET);
		return whereClause.toString();
	}
	
	/**
	 * An executed rule wins and gives "Applied". Otherwise a false status gives "Deactivated", and
	 * anything else gives "Not Applied". For example, status "true" with rule "false" gives "Not
	 * Applied".
	 */
	private String getSDMStatus(String status, String ruleExecuted){
		if("true".equalsIgnoreCase(ruleExecuted)){
			return "Applied";
		}else if("false".equalsIgnoreCase(status)){
			return "Deactivated";
		}
		return "Not Applied";
	}
	
	/**
	 * Returned rows are keyed by sdm id and mapped back to the EMFeedback id before updating. One
	 * update statement runs per matched row.
	 */
	private void updateSAFeedbackStatus(List<String[]> processedFeedbacks, Map<String,String> sdmIdFeedbackMap, Query updateQuery){
		if(CollectionOperations.isNotEmpty(processedFeedbacks)){
			for(String[] processedFeedback : processedFeedbacks){
				String feedbackId = processedFeedback[0];
				// Rows whose id was not bound in this batch's map are ignored.
				if(sdmIdFeedbackMap.containsKey(feedbackId)){
					//find the status from sdm
					String status = getSDMStatus(processedFeedback[1], processedFeedback[2]);
					updateQuery.setParameter(1, status)
							.setParameter(2, sdmIdFeedbackMap.get(feedbackId))
							.executeUpdate();
				}
			}
		}
	}

	/**
	 * Pass-through to the DAO filter by cube, date range, disposition, type and user ids; the
	 * filtering rules live in the DAO.
	 */
	@Override
	public List<EMFeedback> findByCubeandDateandDispandTypeandUser(
			String cubeMetaID, Date startDate, Date endDate,String disposition,String feedBackType, List aCUserIDs) {
		EMFeedbackDao feedbackDao = new EMFeedbackDaoImpl(em);
		return feedbackDao.findByCubeandDateandDispandTypeandUser(cubeMetaID, startDate, endDate,disposition,feedBackType, aCUserIDs);
		
	}

}
