/*
 * Gives the suggestion-rule logic classes shared helpers for building feedback records. The
 * helpers create the feedback row, its members and the new-node anchors, build a localized
 * feedback name and a hidden bookmark, and check whether a move would push a hierarchy past its
 * level limit. Member creation can enrich a member with the node's LEGACY_ID attribute and, for
 * Move, Map and Rename feedback, its spend, read from the cube through the cube and OLAP services.
 * Persistence goes through the service returned by FeedbackServiceFactory. The cube service is
 * held per instance and shared with subclasses.
 */
package com.melnenix.viewer.feedback.logic;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.viewer.feedback.FeedbackNewNodeAnchorVO;
import com.melnenix.viewer.feedback.FeedbackNodeVO;
import com.melnenix.viewer.feedback.service.FeedbackServiceFactory;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMember;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.FeedbackException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.text.MessageFormat;

/**
 * Parent abstract class for all suggest rules.
 * This class contains common methods which are used by other classes.
 */
public abstract class AbstractSuggestRulesLogic {
	
	/**
	 * Name of the cube node attribute whose value is stored as the feedback member's legacy id.
	 */
	public static final String ATR_LEGACY_ID = "LEGACY_ID";
	
	/**
	 * Obtained once when the instance is built and used package-wide by subclasses for cube and
	 * node lookups.
	 */
	ICubeService cubeService = CubeServiceProvider.getCubeService();
	
	private static final ClassLogger logger=ClassLogger.getInstance(AbstractSuggestRulesLogic.class);
	/**
	 * Responsible for creating EMFeedback instance.
	 */
	EMFeedback createFeedback(ZSession zs, String name, String feedBackType, 
			String processingComment, DimensionMeta dimensionMeta, 
			EMBookmark bookmark, double weight,String workFlowId, Long workFlowDisplayId, String parentFeedbackId ) {
		// Cube meta and user come from the session, so the feedback is recorded against the
		// session's cube and the acting user.
		return FeedbackServiceFactory.getFeedbackService().create(name, 
				zs.getCubeMeta(), dimensionMeta, zs.getUser(), feedBackType, 
				bookmark, processingComment, weight, workFlowId,workFlowDisplayId,parentFeedbackId);
	}	
	
	/**
	 * Responsible for creating EMFeedback instance without workflow information.
	 */
	EMFeedback createFeedback(ZSession zs, String name, String feedBackType, 
			String processingComment, DimensionMeta dimensionMeta, 
			EMBookmark bookmark, double weight, String parentFeedbackId ){
		// Passes null workflow id and display id and keeps every other argument.
		return createFeedback(zs, name, feedBackType, 
				processingComment, dimensionMeta, 
				bookmark, weight,null,null, parentFeedbackId);
	}

	/**
	 * Responsible for creating EMFeedbackMember instance.
	 */
	EMFeedbackMember createFeedBackMember(EMFeedback fb, boolean isSource, 
			String type, int memberNodeId, int memberLevel, String memberName,
			 ZSession zs, DimensionMeta dimMeta, Dimension dimension) throws Exception {
		// Passes zeroSpend as "false", so spend may still be looked up when the other conditions
		// hold.
		return createMember(fb, isSource, type, memberNodeId, memberLevel, memberName,
				zs, dimMeta, dimension, "false");
	}

	/**
	 * Builds a member and may enrich it with a legacy id and a spend value. Both stay null unless
	 * memberNodeId and memberLevel are positive and a dimension is given. Spend also requires the
	 * show-feedback-spend app property and a Move, Map or Rename feedback type, compared
	 * case-insensitively. For example, a Rename feedback on node 42 at level 2 with zeroSpend
	 * "false" gets a spend, while a Create feedback never does.
	 */
	private EMFeedbackMember createMember(EMFeedback fb, boolean isSource, 
			String type, int memberNodeId, int memberLevel, String memberName,
			 ZSession zs, DimensionMeta dimMeta, Dimension dimension, String zeroSpend) throws Exception {
		String memberLegacyId = null;
		String memberSpend = null;
		if(memberNodeId>0 && memberLevel>0 && dimension!=null){
			// The cube is fetched anew on each call; the node lookup and the spend query both need
			// it.
			Cube cube = cubeService.getCube(zs.getCubeMeta().getId());
			DimensionNode dimNdDtl = cubeService.getNode(cube, dimension, memberNodeId);			
			if(dimNdDtl!=null){
				memberLegacyId = dimNdDtl.getAtributeValue(ATR_LEGACY_ID);
			}
			if(ExpenseMapAppProperties.isEmAppShowFeedbackSpend()){
				String feedbackType = fb.getFeedbackType();
				if("Move".equalsIgnoreCase(feedbackType)
					|| "Map".equalsIgnoreCase(feedbackType)
					|| "Rename".equalsIgnoreCase(feedbackType)){
					EMMeasurePreferences measurePrefs[]=PreferenceUtil.getAllMeasurePreferences(zs.getUser(), dimMeta, true, true,false);
					
				    // The preference loop runs only when the first preference entry is non-null.
				    if(measurePrefs[0]!=null){
				    	for(int i=0;i<measurePrefs.length;i++){
				        	MeasureMeta measureMeta =measurePrefs[i].getMeasureMeta();
				        	// The first cube measure in preference order supplies the spend and
				        	// the loop stops there. If zeroSpend is "true" in any case, no measure
				        	// qualifies and the spend stays null.
				        	if(measureMeta.isCubeMeasure() && !zeroSpend.equalsIgnoreCase("true")){
				        		Number  num=getNodeSpend(cube, dimension, zs, measureMeta.getName(), memberNodeId, memberLevel);
				        		// The spend is stored as the string form of a double; a value of
				        		// 1250 becomes "1250.0".
				        		memberSpend= String.valueOf(num.doubleValue());
				        		break;
				        	}				        	
				        }
				    }
				}
			}
		}
		// Persists the member with whatever legacy id and spend were found, either of which may be
		// null.
		return FeedbackServiceFactory.getFeedbackService().createFeedbackMember(
				fb, isSource, type, memberNodeId, memberLevel, memberName, 
				memberLegacyId,memberSpend, zs, dimMeta);
	}
	/**
	 * Computes one measure's value for a single node. It builds tree attributes rooted at the
	 * node, carrying the session's currency factor and leaf constraint filter and a desired level
	 * equal to the dimension's level count. It then asks the OLAP service for the filter nodes of
	 * just that node id and reads the measure from the returned node.
	 */
	private Number getNodeSpend(Cube cube,Dimension dimension, ZSession zsession, String measureName, int nodeId, int nodeLevel)throws CubeException{
		TreeNodeAttributes attr = new TreeNodeAttributes();        
        attr.setVirtualCurrencyConversionFactor(zsession.getVirtualCurrencyConversionFactor());     
        attr.setDimensionName(dimension.getName()); 
        attr.setDimensionDisplayName(dimension.getDisplayName());
        attr.setRootNodeId(nodeId);
        attr.setRootLevel(nodeLevel);
        attr.setBeginIndex(1);
        attr.setLimit(-1);
        attr.setDesiredLevel(dimension.getLevels());
        // Applies the session's current filter constraints, so the spend reflects the view the
        // user is working in.
        String breadcrumbClause = FilterService.getInstance().getLeafConstraintClause(cube, zsession, true, false);
        attr.setFilterSqlWhereClause(breadcrumbClause);    
          
        //get spend measure
        Measure measure=CubemUtil.getMeasuressWithCurrencyConverionInfo(measureName, cube, zsession.getCubeMeta());        
        attr.addMeasure(measure);      
        
        //get spend                   
        TreeNode breadcrumbs[] = CubeServiceProvider.getOlapService().getDimensionFilterNodes(
				                        new int[] {nodeId}, dimension,attr);
       
        // Exactly one node id was requested, so the result is read from index 0.
        return breadcrumbs[0].getMeasureValue(measure);
   	}
	/**
	 * Responsible for creating the FeedbackNewNodeAnchor instance.
	 * This will maintain the created child or sibling under parent/sibling.
	 */
	void createTreeAnchorForNewNode(EMFeedbackMember feedbackMember, FeedbackNewNodeAnchorVO anchor){
		// The anchor links to the member through its id, so the member must already have been
		// created before this call.
		anchor.setFeedbackMemberId(feedbackMember.getId());
		FeedbackServiceFactory.getFeedbackService().createFeedbackMemberAnchor(anchor);
	}
	
	/**
	 * Responsible for getting feedback name.
	 * This is generally of type FeedbackType about <destination node>
	 */
	protected final String getFeedBackName(ZSession zs, String feedbackType, String destinationMember){
		// Produces "<type> <formatted text> <about label> <destination>". The formatted text comes
		// from the user-locale bundle pattern, filled with the data set display name and the user
		// name. For type "Move" and destination "Travel", the result is "Move", a space, the
		// formatted text, a space, the localized about label, a space, and "Travel".
		EmResourceBundle bundle = null;
		bundle = EmLocalizationManager.getBundle(
				"ExpensemapMessagesBundle", zs
						.getUser().getLocale());
		Object[] messageArguments = { zs.getDataSet().getDisplayName(), zs.getUser().getName() };
		// The locale is set before applyPattern because MessageFormat builds its number and date
		// subformats from the locale current when the pattern is applied.
		MessageFormat formatter = new MessageFormat("");
		formatter.setLocale(zs.getUser().getLocale());
		formatter.applyPattern(bundle.getValue("ui.message.feedback.on.cubeName.from.userName"));
		String output = formatter.format(messageArguments);
 		StringBuffer name = new StringBuffer(feedbackType);
 		name.append(" ").append(output).append(" ").append(bundle.getValue("ui.label.about")).append(" ").append(destinationMember);
		return name.toString();
	}
	
	/**
	 * Method creates a hidden, auto-defined book mark object for the feedback. 
	 */
	EMBookmark createFeedbackBookMark(ZSession zs){
		// Builds the bookmark from the session's current state, marked auto-defined and hidden.
		return BookMarkUtil.genEMBookMark(zs,
				EMBookmarkType.AUTO_DEFINED, EMBookmarkStatus.STATUS_HIDDEN);
	}

	/**
	 * Method checks for increasing depth of hierarchy and returns false if it is not allowed to increase. 
	 * For a dimension, if the depth of the selected node (or any of its children) would exceed the maximum allowed
	 * levels when moved under the destination node, the move is not allowed.
	 */
	public boolean allowIncreasingHierarchyDepth(ZSession zs, String dimensionName, FeedbackNodeVO[] sourceNodes,
			FeedbackNodeVO destinationNode) throws FeedbackException {
		// Returns true without any cube access unless the data set restricts hierarchy depth.
		boolean allowed = true;
		try {
			if (zs.getDataSet().isRestrictIncreasingHierarchyDepth()) {			
				Cube cube = cubeService.getCube(zs.getCubeMeta().getId());
				Dimension dim = cube.getDimension(dimensionName);
				int maxLevelAllowed = dim.getLevels();
				// A moved node lands one level below the destination. If that level already
				// exceeds the dimension's level count, the move is refused without checking the
				// source nodes.
				int targetLevel = destinationNode.getLevel()+1;
				if(targetLevel <= maxLevelAllowed) {
					// For each source node, the depth below it is measured as the largest level
					// gap to any of its leaves. The move is refused if the target level plus that
					// gap exceeds the maximum. For example, with max 5 and destination level 3 the
					// target is 4. A source at level 2 whose deepest leaf is at level 3 gives
					// 4+1=5, which is allowed. A leaf at level 4 gives 4+2=6, which is refused.
					for (int i = 0; i < sourceNodes.length; i++) {
						//get the selected node of the dimension
						int srcMemberId = sourceNodes[i].getNodeId();
						DimensionNode sourceNode = cubeService.getNode(cube, dim, srcMemberId);
						//get its leaves, if the resulting depth exceeds maxLevelAllowed the move is not allowed.
						DimensionNodeLeafDetail leafNode = cubeService.getLeafNodes(cube, dim, sourceNode);
						int[] leafIds = leafNode.getLeafNodeIds();
						// diff stays 0 when the source has no deeper leaves, so only the target
						// level itself counts.
						int diff = 0;
						for (int leafId : leafIds) {	
							DimensionNode leaf = cubeService.getNode(cube, dim, leafId);
							if(leaf.getLevel() - sourceNode.getLevel() > diff) {
								diff = leaf.getLevel() - sourceNode.getLevel();
							}
						}
						if(maxLevelAllowed < (targetLevel + diff)) {
							allowed= false;
							logger.debug("allowIncreasingHierarchyDepth","Feedback not allowed " +
									"- dim name - "+dimensionName +
									" targetLevel - "+targetLevel +
									" source level - "+(targetLevel + diff) +
									" max level - "+maxLevelAllowed);
							// The first offending source decides the result; the remaining ones
							// are not checked.
							break;
						}
					}
				}else {
					allowed = false;
				}
			}
		} catch (Exception ex) {
			// Business errors become a FeedbackException carrying the same localization key.
			// System errors pass through unchanged. Anything else is wrapped in a system error
			// with a generic key and logged.
			if (ex instanceof EmBusinessException) {
				FeedbackException fbErr = new FeedbackException(((EmBusinessException) ex).getIl8nKey(), ex);
				logger.error("allowIncreasingHierarchyDepth","Error verifying increase hierarchy edit for " +
								dimensionName, fbErr);
				throw fbErr;
			}
			if(ex instanceof EmSystemException){
				throw (EmSystemException)ex;
			}
			EmSystemException err = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
			logger.error("allowIncreasingHierarchyDepth","Error verifying increase hierarchy edit for " +
					dimensionName, err);
			throw err;
		}
		return allowed;
	}

	/**
	 * Public variant that lets callers set the zero-spend flag. Passing "true" in any case
	 * suppresses the spend lookup, while the legacy id is still read.
	 */
	public EMFeedbackMember createFeedBackMember(EMFeedback fb,
			boolean isSource, String type, int memberNodeId,
			int memberLevel, String memberName,
			ZSession zs, DimensionMeta dimMeta, Dimension dimension,String isZeroSpendNode)
		throws Exception {
		return createMember(
				fb, isSource, type, memberNodeId, memberLevel, memberName, 
				zs,dimMeta,dimension,isZeroSpendNode);
	}
}
