/*
 * Checks and records a spend-mapping feedback. It loads the session's cube and the source
 * dimension, and rejects an existing destination node that is not a leaf. It then builds, in
 * order, a bookmark, a "Map" feedback tied to it, one source member per candidate node, a
 * destination member, an optional tree anchor for a new destination, and finally the feedback
 * measures. The single shared instance relies on helpers inherited from AbstractSuggestRulesLogic
 * and on its cubeService.
 */
package com.melnenix.viewer.feedback.logic;

import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.viewer.feedback.FeedbackNodeVO;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMember;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.FeedbackException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view2.ZSession;

public class SuggestSpendMappingLogic extends AbstractSuggestRulesLogic {
	private static final ClassLogger logger = ClassLogger.getInstance(SuggestSpendMappingLogic.class);
	/**
	 * Eagerly created singleton; the private constructor below stops other code from making
	 * instances, so getInstance is the only way in.
	 */
	private static SuggestSpendMappingLogic _instance = new SuggestSpendMappingLogic();

	public static SuggestSpendMappingLogic getInstance() {
		return _instance;
	}

	private SuggestSpendMappingLogic() {
		super();

	}

	/**
	 * Records a "Map" feedback that maps the candidate nodes onto the destination node,
	 * which must be a leaf node unless it is new.
	 */
	public EMBookmark mapSpend(ZSession zs, FeedbackNodeVO[] candidateNodesForMap, FeedbackNodeVO destinationNode,
			DimensionMeta sourceDimension, String processingComment, double weight, String workFlowId, Long workFlowDisplayId)
			throws FeedbackException {
		String dimName = "";

		try {
			Cube cube = cubeService.getCube(zs.getCubeMeta().getId());
			Dimension dim = cube.getDimension(sourceDimension.getName());
			// A new destination node does not exist in the cube yet, so it can't be looked up or
			// leaf-checked; only existing destinations pass through this check.
			if (!destinationNode.isNew()) {
				DimensionNode destNode = cubeService.getNode(cube, dim, destinationNode.getNodeId());

				// Mapping spend onto a node that has children is refused. The FeedbackException
				// thrown here carries key errors.feedback.0004 and is rethrown unchanged by the
				// first catch below.
				if (!cubeService.isLeafNode(cube, dim, destinationNode.getNodeId())) {
					FeedbackException err = new FeedbackException("errors.feedback.0004", "Spend Mapping disallowed - Destination:"
							+ destNode.getName() + " is not a leaf node.", null);
					logger.error("mapSpend", "Destination:" + destNode.getName() + " is a not leaf node.", err);
					throw err;
				}
			}

			// create the bookmark and feedback for it
			EMBookmark bookmark = super.createFeedbackBookMark(zs);
			// The feedback name is derived from the "Map" type and the destination's name, and the
			// destination's feedback id is passed on as the parent id. The feedback must exist
			// before any member can reference it.
			EMFeedback feedback = super.createFeedback(zs, super.getFeedBackName(zs, "Map",
					destinationNode.getNodeName()), "Map", processingComment,
					sourceDimension, bookmark, weight, workFlowId,workFlowDisplayId,destinationNode.getFeedbackId());

			// create the source members for the feedback.
			if (candidateNodesForMap != null && candidateNodesForMap.length > 0) {
				for (int i = 0; i < candidateNodesForMap.length; i++) {
					FeedbackNodeVO source = candidateNodesForMap[i];
					// Source members are created with the source flag true and type
					// "existingfeedback", all against the same cube dimension.
					super.createFeedBackMember(feedback, true, "existingfeedback", source.getNodeId(), source
							.getLevel(), source.getNodeName(), zs, sourceDimension, dim);
				}
			}

			// create the destination member for the feedback.
			EMFeedbackMember member = super.createFeedBackMember(feedback, false,
					(destinationNode.isNew() ? "new" : "existing"), destinationNode.getNodeId(), destinationNode
							.getLevel(), destinationNode.getNodeName(), zs, sourceDimension, destinationNode.isNew() ? null
							: dim, destinationNode.getIsZeroSpendNode());

			// Existing destinations already sit in the dimension, so only a new node gets an
			// anchor, and only when one was supplied.
			if (destinationNode.isNew() && destinationNode.getAnchor() != null)
				super.createTreeAnchorForNewNode(member, destinationNode.getAnchor());

			FeedbackLogic.getInstance().createFeedBackMeasures(zs, feedback);

			return bookmark;
		} catch (FeedbackException e) {
			throw e;
		} catch (Exception e) {
			EmSystemException err = new EmSystemException("errkey.unknown.10001", e.getMessage(), e);
			logger.error("spendMapNode", "Error while mapping node(s) to destination node :" + destinationNode.getNodeName()
					+ " for " + dimName, err);
			throw err;
		}

	}
}
