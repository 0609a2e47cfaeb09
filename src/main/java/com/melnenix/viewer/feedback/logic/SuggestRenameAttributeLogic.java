/*
 * Turns attribute renames on hierarchy nodes into Rename feedback. renameNode walks every
 * attribute of every candidate node. For each attribute whose new value differs from the old one,
 * ignoring case, it creates a feedback with an old-value member and a new-value member for the
 * same node, then that feedback's measures. All feedbacks of one call share a single bookmark,
 * which is returned, and failures are rethrown as FeedbackException or EmSystemException.
 */
package com.melnenix.viewer.feedback.logic;

import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.viewer.feedback.FeedbackNodeAttributeVO;
import com.melnenix.viewer.feedback.FeedbackNodeVO;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.FeedbackException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;

public class SuggestRenameAttributeLogic extends AbstractSuggestRulesLogic {
    private static final ClassLogger logger = ClassLogger.getInstance(SuggestRenameAttributeLogic.class);

    /**
     * Created when the class loads; the private constructor makes this the only instance shared by
     * all callers.
     */
    private static SuggestRenameAttributeLogic _instance = new SuggestRenameAttributeLogic();

    public static SuggestRenameAttributeLogic getInstance() {
        return _instance;
    }

    private SuggestRenameAttributeLogic() {
        super();
    }

    public EMBookmark renameNode(ZSession zs, List candidateNodes, DimensionMeta workingDimension,
            String processingComments) throws FeedbackException {
        EMBookmark bookmark =  null;
        EMFeedback feedback = null;

        try {
            Cube cube = cubeService.getCube(zs.getCubeMeta().getId());
            Dimension dimension = cube.getDimension(workingDimension.getName());
            // Created once before the loops, so a call with no changed attributes still creates
            // and returns a bookmark.
            bookmark = super.createFeedbackBookMark(zs);
            for (int index = 0; index < candidateNodes.size(); index++) {
                // Elements of the raw list are cast without a check; an element that is not a
                // FeedbackNodeVO throws ClassCastException, which is reported as
                // EmSystemException.
                FeedbackNodeVO nodeVO = (FeedbackNodeVO) candidateNodes.get(index);
                List nodeAttributes = nodeVO.getAttributesVO();
                for (int attributeIndex = 0; attributeIndex < nodeAttributes.size(); attributeIndex++) {
                    FeedbackNodeAttributeVO nodeAttributeVO = (FeedbackNodeAttributeVO) nodeAttributes.get(attributeIndex);
                    // Null entries are skipped, and so are case-only changes: old "Cost" and new
                    // "COST" compare equal and produce no feedback.
                    if (nodeAttributeVO != null
                            && !nodeAttributeVO.getAttributeValue().equalsIgnoreCase(
                                nodeAttributeVO.getNewAttributeValue())) {
                        // The node id arrives as text; a non-numeric id throws
                        // NumberFormatException, which ends up as EmSystemException.
                        int nodeId = Integer.parseInt(nodeAttributeVO.getNodeId());

                        // Each changed attribute gets its own feedback, named after the new value,
                        // with weight 0.0 and no parent feedback.
                        feedback = createFeedback(zs, getFeedBackName(zs, "Rename", nodeAttributeVO.getNewAttributeValue()),
                            "Rename", processingComments, workingDimension, bookmark, 0.0, null);
                        // The source member (true) holds the old value and the target member
                        // (false) holds the new value; both use the same node id and level.
                        createFeedBackMember(feedback, true, "existing", nodeId, nodeVO.getLevel(),
                                                      nodeAttributeVO.getAttributeValue(), zs, workingDimension, dimension);
                        createFeedBackMember(feedback, false, "existing", nodeId, nodeVO.getLevel(),
                                                      nodeAttributeVO.getNewAttributeValue(), zs, workingDimension, dimension);

                        // Measures are built for each feedback before the next attribute is
                        // handled.
                        FeedbackLogic.getInstance().createFeedBackMeasures(zs, feedback);
                    }

                }
            }
        } catch (FeedbackException e) {
            // A FeedbackException is logged and rethrown unchanged, keeping its own key.
            logger.error("renameNode","Error while creating rename node attribute:" + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            // A business exception keeps its i18n key as a FeedbackException; any other failure
            // gets the generic unknown-error key.
            if (e instanceof EmBusinessException) {
                FeedbackException err = new FeedbackException(((EmBusinessException) e).getIl8nKey(), e);
                logger.error("renameNode","Error while creating rename node attribute feedback:" + e.getMessage(), err);
                throw err;
            }
            EmSystemException err = new EmSystemException("errkey.unknown.10001", e.getMessage(), e);
            logger.error("renameNode","Error while creating rename node attribute feedback:" + e.getMessage(), err);
            throw err;
        }

        return bookmark;
    }

}
