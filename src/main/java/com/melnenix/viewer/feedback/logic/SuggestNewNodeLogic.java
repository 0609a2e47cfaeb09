/*
 * Records a proposal to add a new node under a parent in a dimension hierarchy as Add feedback.
 * createNewNode checks the new level against the tree depth when the data set restricts depth, and
 * rejects an existing parent that is a leaf. It then creates a bookmark, the feedback, a member
 * for the parent and one for the new node, an optional anchor and the measures, and returns the
 * bookmark. Validation and business failures surface as FeedbackException; remote and all other
 * failures surface as EmSystemException. The class is used through its single, eagerly created
 * instance.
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
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.FeedbackException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.rmi.RemoteException;

/**
 * Add new node
 *
 */
public class SuggestNewNodeLogic extends AbstractSuggestRulesLogic {
    private static final ClassLogger logger = ClassLogger.getInstance(SuggestNewNodeLogic.class);

    /**
     * Created when the class loads; the private constructor makes this the only instance shared by
     * all callers.
     */
    private static SuggestNewNodeLogic _instance = new SuggestNewNodeLogic();

    public static SuggestNewNodeLogic getInstance() {
        return _instance;
    }

    private SuggestNewNodeLogic() {
        super();
    }

    public EMBookmark createNewNode(ZSession zs, FeedbackNodeVO destinationNode, FeedbackNodeVO parent,
            DimensionMeta sourceDimension, String processingComment) throws FeedbackException {
        EMFeedback feedback = null;
        String newNodeName = destinationNode.getNodeName();
        EMBookmark bookmark = null;
        try { 
            
            DataSet ds = zs.getDataSet();
            // The level first comes from the caller's VO and the target level is derived from it;
            // for an existing parent, this variable is later replaced with the level from the
            // cube.
            int parentNodeLevel = parent.getLevel();
            String parentType = "new";
            Cube cube = cubeService.getCube(zs.getCubeMeta().getId());
            Dimension dim = cube.getDimension(sourceDimension.getName());
            // The new node sits one level below its parent; for example, a parent at level 2 gives
            // target level 3.
            int targetNodeLevel = parentNodeLevel+1; 
            
            // Only data sets that restrict depth are checked. With a dimension of 4 levels, a
            // parent at level 4 gives target 5 > 4 and is rejected, while a parent at level 3
            // gives 4 and is allowed.
            if (ds.isRestrictIncreasingHierarchyDepth()) {    
                int treeDepth = dim.getLevels();
                if (targetNodeLevel > treeDepth) {
                    // Although thrown inside the try, this is caught by the FeedbackException
                    // clause, which logs it again and rethrows it unchanged.
                    FeedbackException err = new FeedbackException("errors.feedback.hierarchyedit.0001", null);
                    logger.error("createNewNode","RestrictIncreasingHierarchyDepth validation failure.  new node name - "
                                    + newNodeName + " new node level - " + targetNodeLevel + " target parent - " + parent.getNodeName()
                                    + " target parent level - " + parent.getLevel() + " target parent spend - "
                                    + parent.getIsZeroSpendNode() + " tree depth - " + treeDepth,err);
                    
                    throw err;
                }
            }         
            
            // A new parent is not looked up in the cube; it keeps type new and the level from its
            // VO.
            if (!parent.isNew()) {
                
                DimensionNode parentNode = cubeService.getNode(cube, dim, parent.getNodeId());
                // The parent member records the cube's level, which can differ from the VO level
                // used to compute targetNodeLevel.
                parentNodeLevel = parentNode.getLevel();
                parentType = "existing";
                // Only parents with a positive id are tested for leaf status; a leaf parent is
                // refused, with the parent's name set on the exception.
                if ((parent.getNodeId() > 0) && cubeService.isLeafNode(cube, dim, parentNode.getId())) {
                    FeedbackException err =  new FeedbackException("ui.feedback.validate.new.leaf.node.violation",
                        null);
                    err.setNodeName(parent.getNodeName());
                    logger.error("createNewNode","Attempt to create new node under a leaf with spend. New node name - " + newNodeName
                                    + " target parent - " + parent.getNodeName() + " target parent level - " + parent.getLevel()
                                   ,err);
                    
                    throw err;
                }
                // Adds formatted measure values to the parent VO before the feedback is built.
                getMeasureValuesForNode(zs, sourceDimension, parent);
            }

            Dimension dimension = cube.getDimension(sourceDimension.getName());
            bookmark = super.createFeedbackBookMark(zs);
            
            // The feedback gets weight 0.0 and no parent feedback id. The parent member follows
            // with the boolean false and type new or existing. The new node's member follows with
            // true, id 0, the target level and no Dimension object. Both members copy the parent's
            // zero-spend flag.
            feedback = super.createFeedback(zs, this.getFeedBackName(zs, "Add", newNodeName), "Add", 
                processingComment, sourceDimension, bookmark, 0.0, null);
            
            // Creating feedback member for the parent.
            super.createFeedBackMember(feedback, false, parentType, parent.getNodeId(), parentNodeLevel,
                                       parent.getNodeName(), zs, sourceDimension, dimension, parent.getIsZeroSpendNode());

            // Creating new feedback member.
            EMFeedbackMember newNodeMember = super.createFeedBackMember(feedback, true, "new", 0, targetNodeLevel,
                                                                     newNodeName, zs, sourceDimension, null, parent.getIsZeroSpendNode());
            
            // The anchor goes on the new node's member, and only when the destination VO is new
            // and carries an anchor.
            if (destinationNode.isNew() && destinationNode.getAnchor() != null) {
                super.createTreeAnchorForNewNode(newNodeMember, destinationNode.getAnchor());
            }

            FeedbackLogic.getInstance().createFeedBackMeasures(zs, feedback);
        } catch (RemoteException e) {
            // A remote failure is reported with its own remote-exception key rather than the
            // generic one.
            EmSystemException err =  new EmSystemException("errkey.remoteexception.feedbackupdate.10001",
                e.getMessage(), e);
            logger.error("createNewNode","Error while creating new node feedback : " + e.getMessage(),err);
            throw err;
        } catch (FeedbackException e) {
            logger.error("createNewNode","Error while creating new node feedback:" + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            // A business exception keeps its i18n key by being turned into FeedbackException;
            // every other exception gets the generic unknown-error key.
            if (e instanceof EmBusinessException) {
                FeedbackException err = new FeedbackException(((EmBusinessException) e).getIl8nKey(), e);
                logger.error("createNewNode","Error while creating new node feedback:" + e.getMessage(), err);
                throw err;
            }
            EmSystemException err = new EmSystemException("errkey.unknown.10001", e.getMessage(), e);
            logger.error("createNewNode","Error while creating new node feedback :" + e.getMessage(), err);
            throw err;
        }

        return bookmark;
    }

    /**
     * Appends one formatted value per measure preference to vo, but only when vo is non-null and
     * its node is found in the cube; the value formatted for each measure is 0.0.
     */
    private void getMeasureValuesForNode(ZSession zs, DimensionMeta dimMeta, FeedbackNodeVO vo) {
        if (vo == null) {
            return;
        }
        Cube cube = cubeService.getCube(zs.getCubeMeta().getId());
        Dimension dimDataCons = cube.getDimension(dimMeta.getName());
        DimensionNode src = cubeService.getNode(cube, dimDataCons, vo.getNodeId());
        if (src == null) {
            return;
        }
        // Preferences are read for the session user and the given dimension, with the session's
        // virtual currency symbol.
        MeasureInfo[] measurePrefs = PreferenceUtil.getAllMeasureInfoPreferences(zs.getUser(), dimMeta, true, true,
            false, zs.getVirtualCurrencySymbol());
        for (MeasureInfo measure : measurePrefs) {
            try {
                double measureValue = 0.0;
                // A measure whose formatting throws IllegalArgumentException is skipped, and the
                // remaining measures still get values.
                vo.addMeasureValue(FormatUtil.formatMeasure(measure, measureValue, zs.getUser().getNumberFormat()));
            } catch (IllegalArgumentException ignore) {
            }
        }
    }
}
