/*
 * Records a proposed move of one or more nodes under a destination node of a dimension hierarchy
 * as Move feedback. hierarchyEditNode first validates hierarchy depth and, for an existing
 * destination, leaf status, throwing FeedbackException before anything is created. It then builds
 * a bookmark, one feedback, a member for each moved node, a member for the destination and the
 * feedback measures, and returns the bookmark. The class is used through its single, eagerly
 * created instance.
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

/**
 * Hierarchy edit
 *
 */
public class SuggestHierarchyEditLogic extends AbstractSuggestRulesLogic {
    private static final ClassLogger logger = ClassLogger.getInstance(SuggestHierarchyEditLogic.class);

    /**
     * Created when the class loads; the private constructor makes this the only instance, so any
     * field added here is shared by every caller.
     */
    private static SuggestHierarchyEditLogic _instance = new SuggestHierarchyEditLogic();

    public static SuggestHierarchyEditLogic getInstance() {
        return _instance;
    }

    private SuggestHierarchyEditLogic() {
        super();
    }

    public EMBookmark hierarchyEditNode(ZSession zs, FeedbackNodeVO[] candidateNodesForMove,
            FeedbackNodeVO destinationNode, DimensionMeta sourceDimension, String processingComment,
            String parentFeedbackId) throws FeedbackException {
        EMFeedback feedback = null;
        EMFeedbackMember member = null;
        EMBookmark bookmark = null;
        Cube cube = cubeService.getCube(zs.getCubeMeta().getId());
        Dimension dim = cube.getDimension(sourceDimension.getName());
        boolean allowLeafNodeAsParent = sourceDimension.isAllowLeafNodeAsParent();
        String dimName = sourceDimension.getName();
        // The depth check runs before the try block, so its FeedbackException reaches the caller
        // unchanged instead of being rewrapped as a system error.
        if (!allowIncreasingHierarchyDepth(zs, sourceDimension.getName(), candidateNodesForMove, destinationNode)) {
            FeedbackException err = new FeedbackException("ui.feedback.validate.hierarchy.depth.violation", "", null);
            logger.error("hierarchyEditNode",
                "HierarchyEdit disallowed. Error while moving node(s) to destination node:" + destinationNode.getNodeName()
                        + " for " + dimName, err);
            throw err;
        }

        // Leaf status is checked only for an existing destination when the dimension forbids leaf
        // nodes as parents; a new destination is not looked up in the cube.
        if (!destinationNode.isNew() && !allowLeafNodeAsParent) {
            // The node is fetched before the leaf test so that the error message can carry its
            // name.
            DimensionNode destNode = cubeService.getNode(cube, dim, destinationNode.getNodeId());

            if (cubeService.isLeafNode(cube, dim, destinationNode.getNodeId())) {
                FeedbackException err = new FeedbackException("errors.feedback.hierarchyedit.0002",
                    "hierarchyEdit disallowed - Destination:" + destNode.getName() + " is a leaf node.", null);
                logger.error("hierarchyEditNode", "Destination:" + destNode.getName() + " is a leaf node.", err);
                throw err;
            }
        }

        try {

            // The bookmark is made first because createFeedback takes it as an argument.
            bookmark = super.createFeedbackBookMark(zs);
             // The feedback is created with weight 0.0, and parentFeedbackId is passed through
             // unchanged.
             feedback = super.createFeedback(zs, this.getFeedBackName(zs, "Move",
                destinationNode.getNodeName()), "Move", processingComment, sourceDimension, bookmark, 0.0, parentFeedbackId);

            //Building member objects for all candidate nodes
            for (int i = 0; i < candidateNodesForMove.length; i++) {
                // Each moved node becomes a member with the boolean true and type
                // existingfeedback; the destination member below gets false, which separates the
                // sources from the target.
                FeedbackNodeVO source = candidateNodesForMove[i];
                super.createFeedBackMember(feedback, true, "existingfeedback", source.getNodeId(),
                    source.getLevel(), source.getNodeName(), zs, sourceDimension, dim);
            }

            //Building member object for destination node
            member = super.createFeedBackMember(feedback, false, destinationNode.isNew() ? "new" : "existing",
                destinationNode.getNodeId(), destinationNode.getLevel(), destinationNode.getNodeName(), zs,
                sourceDimension, dim, destinationNode.getIsZeroSpendNode());
            // An anchor is attached only for a new destination that carries one.
            if (destinationNode.isNew() && destinationNode.getAnchor() != null) {
                super.createTreeAnchorForNewNode(member, destinationNode.getAnchor());
            }

            // Measures are created last, once all members are attached to the feedback.
            FeedbackLogic.getInstance().createFeedBackMeasures(zs, feedback);

        } catch (Exception e) {
            // Any failure inside the try, including FeedbackException from the helpers, is
            // rewrapped as EmSystemException with the generic unknown-error key.
            EmSystemException err =  new EmSystemException("errkey.unknown.10001",
                e.getMessage(), e);
            logger.error("hierarchyEditNode","Error while moving node(s) to destination node :"
                    + destinationNode.getNodeName() + " for " + dimName,err);
            throw err;
        }

        // The bookmark is returned rather than the feedback.
        return bookmark;
    }

}
