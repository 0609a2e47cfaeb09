/*
 * Supplies calculated measure values for a feedback. It wraps the feedback's intersection node in
 * a viewer node together with MeasureInfo objects built from the cube meta. Before wrapping, it
 * gives percent-of-drill-point measures the intersection node's own totals, and percent-of-total
 * measures the root totals for the feedback's user, with root totals cached per user.
 * fetchMeasureData must run before getMeasureValue, because it creates the viewer node that
 * getMeasureValue reads.
 */
package com.melnenix.viewer.feedback.logic;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view.MeasureInfo;

import java.util.HashMap;
import java.util.Map;

public class FeedbackCalcMeasureProcessor extends FeedbackMeasureProcessor {
	private static final ClassLogger LOGGER = ClassLogger.getInstance(FeedbackCalcMeasureProcessor.class);
	private MeasureInfo[] measureInfos;
	/**
	 * Null unless some measure is a percent-based calculated measure of type percent-of-total.
	 * Null means no top totals are needed and disables that step in fetchMeasureData.
	 */
	private Map<String, TreeNode> userTopMeasureMap; //To store top of cube node for each user when user % of total is true
	private ViewerTreeNode vNode;
	private boolean drillPointMeasuresPresent;
	
	public FeedbackCalcMeasureProcessor(Cube cube, CubeMeta cubeMeta) {
		super(cube, cubeMeta);
		// Slots follow the iteration order of the cube meta's measure metas, one MeasureInfo per
		// meta.
		measureInfos = new MeasureInfo[cubeMeta.getMeasureMetas().size()];
		int i = 0;
		for (MeasureMeta m : cubeMeta.getMeasureMetas()) {
			measureInfos[i] = new MeasureInfo(m);
			if (measureInfos[i].isPercentOfDrillPointMeasure()) {
				drillPointMeasuresPresent = true;
			}
			++i;
		}
		for (MeasureMeta m : cubeMeta.getMeasureMetas()) {
			if (m.isPercentBasedCalculatedMeasure() && m.getPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_TOTAL) {
				userTopMeasureMap = new HashMap<String, TreeNode>();
				break;
			}
		}		
	}

	/**
	 * Returns the cached root node for the feedback's user id, or computes and caches it. The
	 * inherited dummy node is cached and returned, with no query, when the session user has no
	 * security filter on the data set or the feedback's user lacks ViewData on the feedback
	 * dimension. Otherwise the root node is queried with all measures under the session's leaf
	 * constraint clause.
	 */
	private TreeNode getTopTotalNode(EMFeedback feedback) throws CubeException {
		TreeNode top = userTopMeasureMap.get(feedback.getAcUser().getId());
		if (top == null) {
			if (!FilterService.getInstance().hasSecurityFilter(zs.getDataSet(), zs.getUser())
					|| !ACManager.getManager().hasPermission(feedback.getAcUser(), "ViewData", feedback.getDimensionMeta().getACObject())) {
				userTopMeasureMap.put(feedback.getAcUser().getId(), dummy);
				return dummy;
			}
			String dimensionalViewClause = FilterService.getInstance().getLeafConstraintClause(cube, zs, false, false);
			TreeNodeAttributes attr = new TreeNodeAttributes(); 
			attr.setFilterSqlWhereClause(dimensionalViewClause);
			attr.setUsername(zs.getUser().getName());
			for (Measure measure : measures) {
				attr.addMeasure(measure);
			}
			top = CubeServiceProvider.getOlapService().getRootNode(cube, attr);
			userTopMeasureMap.put(feedback.getAcUser().getId(), top);
		}
		return top;
	}
	
	@Override
	public void fetchMeasureData(EMFeedback feedback) {
		TreeNode node = getIntersectionNode(feedback);
		if (drillPointMeasuresPresent) {
			// The intersection node's own values act as the drill-point totals, keyed by measure
			// name and shared by every percent-of-drill-point MeasureInfo.
			Map<String, Double> filterTotal = new HashMap<String, Double>();
			for (Measure m : measures) {
				filterTotal.put(m.getName(), node.getMeasureValue(m).doubleValue());
			}
			for (MeasureInfo mInfo : measureInfos) {
				if (mInfo.isPercentOfDrillPointMeasure()) {
					mInfo.setFilterTotal(filterTotal);
				}
			}
		}
		if (userTopMeasureMap != null) {
			try {
				TreeNode top = getTopTotalNode(feedback);
				Map<String, Double> topOfCubeTotal = new HashMap<String, Double>();
				for (Measure m : measures) {
					topOfCubeTotal.put(m.getName(), top.getMeasureValue(m).doubleValue());
				}
				for (MeasureInfo mInfo : measureInfos) {
					if (mInfo.isPercentOfTotalMeasure()) {
						mInfo.setTopOfCubeTotal(topOfCubeTotal);
					}
				}
			} catch (CubeException e) {
				// CubeException is wrapped in a system error under a generic key, so callers see
				// no checked exception.
				EmSystemException err = new EmSystemException("errkey.unknown.10001", e.getMessage(), e);
				LOGGER.error("updateFeedBack","Error while updating feedback measures: " + e.getMessage(), err);
				throw err;
			}
		}
		// Rebuilt on every call, so getMeasureValue always reflects the most recently fetched
		// feedback.
		vNode = new ViewerTreeNode(node, cube.getName(), measureInfos, 1, -1);
	}
	
	@Override
	protected double getMeasureValue(MeasureMeta m) {
		double value = vNode.getMeasureValue(m.getName());
		// NaN and infinite results are returned as 0, so callers receive only finite values.
		return (!Double.isNaN(value) && !Double.isInfinite(value)) ? value : 0;
	}
}
