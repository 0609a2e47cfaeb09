/*
 * Copies every feedback row of a source cube meta, with its member, anchor and measure child rows,
 * into new rows owned by the target cube meta using plain JDBC. Each step selects the source rows
 * and passes them to a GenericResultsProcessor, whose ColumnMapper callback fills one insert per
 * row. The callback assigns new UUIDs and rewrites references through id maps. The caller's
 * objectIdMap translates bookmark, dimension, dim meta, measure meta and workflow ids to their
 * clones. feedbackIdMap, built here, maps each old feedback and feedback member id to its new id.
 * Feedbacks must be cloned before members and measures, and members before anchors, since each
 * later step reads ids an earlier one stored.
 */
package com.melnenix.cubem.service.support;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.melnenix.framework.persistence.IdGenerator;

@Repository
public class FeedbackCloneSupportImpl implements FeedbackCloneSupport {
	@Autowired
	private IdGenerator uuidGenerator;

	/**
	 * @param uuidGenerator
	 *            the uuidGenerator to set
	 */
	public final void setUuidGenerator(IdGenerator uuidGenerator) {
		this.uuidGenerator = uuidGenerator;
	}

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * @param jdbcTemplate
	 *            the jdbcTemplate to set
	 */
	public final void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * targetCubeMetaId is final because the anonymous mapper below reads it.
	 */
	public void cloneFeedbacks(final String targetCubeMetaId,
			String sourceCubeMetaId, Map<String, String> objectIdMap) {

		// The mapper copies values by position, so this column order must match the insert's
		// column order.
		final String feedbackSelectQuery = "select em_feedback_id, name, acuserid, cube_meta_id,"
				+ " em_bookmark_id, date_created, feedback_type, weight, user_comments,"
				+ " disposition, disposition_comments, disposition_date, disposition_acuserid,"
				+ " disposition2, disposition_comments2, commit_errors, commit_date,"
				+ " dimensionid, commit_acuserid, workflow_id, sdm_feedback_id,"
				+ " FEEDBACK_DISPLAY_ID, WORKFLOW_DISPLAY_ID "
				+ "from obj_em_feedback where cube_meta_id = ?";
		// Shared by all four clone steps: first filled with feedback ids, later with feedback
		// member ids too.
		final Map<String, String> feedbackIdMap = new HashMap<String, String>();
		ColumnMapper feedbackMapper = new ColumnMapper() {
			public void mapColumns(ResultSet selectRs,
					PreparedStatement psInsert, Map<String, String> objectIdMap)
					throws SQLException {
				// The new id is recorded against the old feedback id so that members and measures
				// can point at the clone.
				String newId = uuidGenerator.generateId().toString();
				psInsert.setString(1, newId);
				feedbackIdMap.put(selectRs.getString(1), newId);
				psInsert.setString(2, selectRs.getString(2));
				psInsert.setString(3, selectRs.getString(3));
				psInsert.setString(4, targetCubeMetaId);
				// The bookmark id is translated through objectIdMap; an id with no mapping gets
				// null.
				psInsert.setString(5, objectIdMap.get(selectRs.getString(5)));
				psInsert.setTimestamp(6, selectRs.getTimestamp(6));
				psInsert.setString(7, selectRs.getString(7));

				// getDouble returns 0 for SQL NULL, so a null weight is copied as 0.
				psInsert.setDouble(8, selectRs.getDouble(8));
				psInsert.setString(9, selectRs.getString(9));
				psInsert.setString(10, selectRs.getString(10));
				psInsert.setString(11, selectRs.getString(11));
				psInsert.setTimestamp(12, selectRs.getTimestamp(12));
				psInsert.setString(13, selectRs.getString(13));
				psInsert.setString(14, selectRs.getString(14));
				psInsert.setString(15, selectRs.getString(15));
				psInsert.setString(16, selectRs.getString(16));
				psInsert.setTimestamp(17, selectRs.getTimestamp(17));
				psInsert.setString(18, objectIdMap.get(selectRs.getString(18)));
				psInsert.setString(19, selectRs.getString(19));
				// FEEDBACK_DISPLAY_ID is copied as a long; getLong turns SQL NULL into 0.
				psInsert.setLong(22, selectRs.getLong(22));
				// A WORKFLOW_DISPLAY_ID of 0, which is also what getLong returns for SQL NULL, is
				// written as a NULL BIGINT.
				if (selectRs.getLong(23) == 0)
					psInsert.setNull(23, Types.BIGINT);
				else
					psInsert.setLong(23, selectRs.getLong(23));
				// workflow ids are remapped, reusing a mapping that already exists
				String workflowId = selectRs.getString(20);
				String newWorkflowId = null;
				if (workflowId != null) {
					// Two feedbacks that both carry workflow "w1" get the same new id. The first
					// generates it and puts it into objectIdMap, and the second reuses it; the
					// caller's map keeps the new entry.
					if (objectIdMap.containsKey(workflowId)) {
						newWorkflowId = objectIdMap.get(workflowId);
					} else {
						newWorkflowId = uuidGenerator.generateId().toString();
						objectIdMap.put(workflowId, newWorkflowId);
					}
				}
				psInsert.setString(20, newWorkflowId);

				// sdm_feedback_id is copied unchanged.
				String sdm = selectRs.getString(21);
				psInsert.setString(21, sdm);

			}
		};
		// The 23 placeholders follow the select's column order.
		String psInsert = "insert into obj_em_feedback(em_feedback_id, name, acuserid, cube_meta_id,"
				+ " em_bookmark_id, date_created, feedback_type, weight, user_comments,"
				+ " disposition, disposition_comments, disposition_date, disposition_acuserid,"
				+ " disposition2, disposition_comments2, commit_errors, commit_date,"
				+ " dimensionid, commit_acuserid, workflow_id, sdm_feedback_id,"
				+ " FEEDBACK_DISPLAY_ID , WORKFLOW_DISPLAY_ID)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// A null id generator leaves id assignment to the mapper, and false stops the processor
		// from writing ids into objectIdMap.
		jdbcTemplate.query(feedbackSelectQuery,
				new String[] { sourceCubeMetaId },
				new GenericResultsProcessor(feedbackMapper, jdbcTemplate,
						psInsert, null, false, objectIdMap));

		// copy all the feedback members entries
		cloneFeedbackMembers(sourceCubeMetaId, objectIdMap, feedbackIdMap);
		// clone the anchors
		cloneFeedbackAnchors(sourceCubeMetaId, objectIdMap,feedbackIdMap);
		// clone the measures
		cloneFeedbackMeasures(sourceCubeMetaId, objectIdMap, feedbackIdMap);

	}

	/**
	 * @param sourceCubeMetaId
	 * @param objectIdMap
	 * @param feedbackIdMap
	 */
	private void cloneFeedbackMembers(String sourceCubeMetaId,
			Map<String, String> objectIdMap, Map<String, String> feedbackIdMap) {
		// Members have no cube meta column, so they are selected through their parent feedback's
		// cube_meta_id.
		final String selectFeedbackMembersQuery = "select fm.em_feedback_member_id, fm.em_feedback_id, fm.em_dim_meta_id, " +
                                                  "fm.member_name, fm.member_nodeid, fm.member_legacy_id, fm.member_level, fm.member_spend, " +
                                                  "fm.type, fm.collection_member_type " +
                                                  "from obj_em_feedback_member fm join obj_em_feedback f on fm.em_feedback_id = f.em_feedback_id" +
                                                  "\twhere f.cube_meta_id = ?";
		ColumnMapper feedbackMemberMapper = new ColumnMapper() {
			public void mapColumns(ResultSet selectRs,
					PreparedStatement psInsert, Map<String, String> objectIdMap)
					throws SQLException {
				// Member ids go into the same feedbackIdMap as feedback ids, which is how the
				// anchor step finds a member's clone.
				String newId = uuidGenerator.generateId().toString();
				psInsert.setString(1, newId);
				feedbackIdMap.put(selectRs.getString(1), newId);
				// The parent feedback id is rewritten to the clone created in cloneFeedbacks.
				psInsert.setString( 2, feedbackIdMap.get( selectRs.getString( 2 ) ) );
				// The dim meta id is translated through objectIdMap; an unmapped id gives null.
				psInsert.setString(3, objectIdMap.get(selectRs.getString(3)));
				psInsert.setString(4, selectRs.getString(4));
                psInsert.setString(5, selectRs.getString(5));
                psInsert.setString(6, selectRs.getString(6));
                psInsert.setString(7, selectRs.getString(7));
                psInsert.setString(8, selectRs.getString(8));
                psInsert.setString(9, selectRs.getString(9));
                psInsert.setString(10, selectRs.getString(10));
			}
		};
		String psInsert = "insert into obj_em_feedback_member(em_feedback_member_id, em_feedback_id, em_dim_meta_id,"
                          + " member_name, member_nodeid, member_legacy_id, member_level, member_spend, type, collection_member_type)"
                          + " values (?,?,?,?,?,?,?,?,?,?)";
		jdbcTemplate.query(selectFeedbackMembersQuery,
				new String[] { sourceCubeMetaId },
				new GenericResultsProcessor(feedbackMemberMapper, jdbcTemplate,
                psInsert, null, false, objectIdMap));
	}

	/**
	 * @param sourceCubeMetaId
	 * @param objectIdMap
	 * @param feedbackIdMap
	 */
	private void cloneFeedbackAnchors(String sourceCubeMetaId,
			Map<String, String> objectIdMap, Map<String, String> feedbackIdMap) {
		// Anchors are reached through two joins, member then feedback, to filter by the source
		// cube meta.
		final String selectAnchorQuery = "select a.feedback_member_id, a.anchor_id, a.node_level, a.node_name" +
                                         " from feedback_member_anchor a join obj_em_feedback_member fm on fm.em_feedback_member_id = a.feedback_member_id" +
                                         " join obj_em_feedback f on fm.em_feedback_id = f.em_feedback_id" +
                                         " where f.cube_meta_id = ?";
		ColumnMapper feedbackAnchorMapper = new ColumnMapper() {
			public void mapColumns(ResultSet selectRs,
					PreparedStatement psInsert, Map<String, String> objectIdMap)
					throws SQLException {
				// feedback member ids were put into feedbackIdMap when the members were cloned
				psInsert.setString(1, feedbackIdMap.get(selectRs.getString(1)));
				// Anchor id, level and name are copied unchanged; the insert has no id column of
				// its own.
				psInsert.setString(2, selectRs.getString(2));
                psInsert.setString(3, selectRs.getString(3));
                psInsert.setString(4, selectRs.getString(4));
			}
		};
		String psInsert = "insert into feedback_member_anchor(feedback_member_id, anchor_id, node_level, node_name)"
                          + " values (?,?,?,?)";
		jdbcTemplate.query(selectAnchorQuery, new String[] { sourceCubeMetaId },
				new GenericResultsProcessor(feedbackAnchorMapper, jdbcTemplate,
                psInsert, null, false, objectIdMap));
	}

	/**
	 * @param sourceCubeMetaId
	 * @param objectIdMap
	 * @param feedbackIdMap
	 */
	private void cloneFeedbackMeasures(String sourceCubeMetaId,
			Map<String, String> objectIdMap, Map<String, String> feedbackIdMap) {
		// Measures are selected through their parent feedback's cube_meta_id.
		final String selectFeedbackMeasuresQuery = "select fm.em_feedback_measure_id, fm.em_feedback_id, fm.measure_meta_id,"
                                                   + " fm.measure_value from obj_em_feedback_measure fm join obj_em_feedback f"
                                                   + " on fm.em_feedback_id = f.em_feedback_id"
                                                   + "\twhere f.cube_meta_id = ?";
		ColumnMapper feedbackMeasureMapper = new ColumnMapper() {
			public void mapColumns(ResultSet selectRs,
					PreparedStatement psInsert, Map<String, String> objectIdMap)
					throws SQLException {
				// the id column is filled in by the results processor
				psInsert.setString(2, feedbackIdMap.get(selectRs.getString(2)));
                psInsert.setString(3, objectIdMap.get(selectRs.getString(3)));
                // getDouble returns 0 for SQL NULL, so a null value is copied as 0.
                psInsert.setDouble(4, selectRs.getDouble(4));
			}
		};
		String psInsert = "insert into obj_em_feedback_measure(em_feedback_measure_id, em_feedback_id, measure_meta_id,"+
				" measure_value) values (?,?,?,?)";
		// Passing uuidGenerator makes the processor set parameter 1 to a fresh id for each row;
		// false keeps measure ids out of objectIdMap.
		jdbcTemplate.query(selectFeedbackMeasuresQuery,	new String[] { sourceCubeMetaId },
				new GenericResultsProcessor(feedbackMeasureMapper, jdbcTemplate,
                psInsert, uuidGenerator, false, objectIdMap));
	}

}
