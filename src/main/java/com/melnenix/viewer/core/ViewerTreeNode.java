/*
 * Wraps a cube TreeNode for display, adding paging state and turning the node's attribute and
 * measure values into one row of formatted strings. The constructor fixes the begin index, the
 * visible child count and the page size. getChildren wraps each child the same way, using the
 * child's own begin index and the shared limit, so a whole tree can be walked. getPropertyValues
 * reads the user's formats, then emits attribute cells followed by measure cells, adding a
 * top-total cell after a measure when a top-total node is found and preferences mark that total
 * visible. The paging methods derive page starts from beginIndex, limit and the node's actual
 * child count, and dispose clears the wrapped node, so later calls that reach it fail.
 */
package com.melnenix.viewer.core;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNode.NodeType;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.il8n.Il8nErrorUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ViewerTreeNode {

	private static final ClassLogger logger = ClassLogger.getInstance(ViewerTreeNode.class);
	private TreeNode node;
	/**
	 * One-based index of the first child shown on the current page.
	 */
	private int beginIndex = 0;
	/**
	 * Count of visible children, relative to beginIndex; getVisibleChildrenInfo turns it into an
	 * absolute index.
	 */
	private int endIndex = 0;
	/**
	 * Page size; zero or less turns off the trimming in the constructor.
	 */
	private int limit = 0;
	private MeasureInfo[] measurePrefs;
	private String cubeId;

	public ViewerTreeNode(TreeNode node, String cubeId, MeasureInfo[] measurePrefs, int beginIndex, int limit) {
		this.limit = limit;
		this.node = node;
		// Paging is one-based, so an unset index of 0 is read as the first child.
		this.beginIndex = beginIndex == 0 ? 1 : beginIndex;
		endIndex = ((node.getChildren() != null) ? node.getChildren().length : 0);
		// When paging is on and the child array is longer than a page, two entries are not counted
		// as visible; for example 12 children with limit 10 give endIndex 10.
		if(limit > 0 && endIndex > limit) {
			endIndex = endIndex - 2;
		}
		this.measurePrefs = measurePrefs;
		this.cubeId = cubeId;
	}

	public NodeType getNodeType() {
		return node.getNodeType();
	}

	public void setNodeType(NodeType type) {
		node.setNodeType(type);
	}

	public int getId() {
		return node.getId();
	}

	public String getName() {
		return node.getName();
	}

	public TreeNode getTreeNode() {
		return node;
	}

	public int getActualChildrenCount() {
		return node.getActualChildrenCount();
	}

	public boolean isCheckedNode(Set<Integer> checkedNodes) {
		// Only dimension-type nodes can be checked; every other node type returns false.
		if ((node.getNodeType().equals(NodeType.NODE_TYPE_DIMENSION)) ||
			(node.getNodeType().equals(NodeType.NODE_TYPE_DIMENSION_LARGE))) {
			// Its a root level checked node.
			if (checkedNodes.contains(new Integer(node.getId()))) {
				// checked node return true.
				return true;
			} else {
				// Walks up the ancestors until one is in the set or the root is passed.
				TreeNode parent = node.getParent();
				while (parent != null) {
					if (checkedNodes.contains(new Integer(parent.getId()))) {
						// Adds this node's id to the caller's set, so a later call for the same
						// node matches directly without walking up again.
						checkedNodes.add(new Integer(node.getId()));
						// Parent top dimension is checked.
						return true;
					} else {
						parent = parent.getParent();
					}
				}
			}
		}
		return false;
	}

	public List<String> getPropertyValues(boolean isExcelCSVformat, boolean showPercentMeasure,
										  Locale locale, ZSession zsession, String dimensionName) {
		List<String> propertyValues = new ArrayList<String>();
		// Attribute cells come first, one per column name and in column order, so callers can line
		// cells up with headers.
		String columnNames[] = node.getAttributeColumnNames();
		String dateFormat = zsession.getUser().getDateFormat();
		String numberFormat = zsession.getUser().getNumberFormat();
		String exportNumberFormat = zsession.getUser().getExportNumberFormat();
		EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
		String naValue = bundle.getValue("ui.lable.na");
		if (columnNames != null) {
			for (int i = 0; i < columnNames.length; i++) {
				propertyValues.add(node.getAtributeValue(columnNames[i], dateFormat));
			}
		}

		if (measurePrefs != null) {
			Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);
			// May be null when this is not the main view or preferences fail, in which case no
			// top-total cells are added.
			EMMeasurePreferences[] emMeasurePrf = getEmMeasurePreferences(zsession, dimensionName);
			List<MeasureMeta> allCalculatedMeasures = zsession.getCubeMeta().getCalculatedMeasures();

			for (MeasureInfo info : measurePrefs) {
				// A masked measure still takes its cell, plus a second masked cell when a visible
				// top total would follow, so the column count matches that of unmasked rows.
				if (node.canMaskMeasure(info)) {
					propertyValues.add(ExpenseMapAppProperties.getMaskMultipleUomValue());
					if (info.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT) {
						TreeNode topTotalNode = getTopTotalTreeNode(info.getTopTotalColMap(), node);
						if (topTotalNode != null && isMeasureTotalDisplayed(emMeasurePrf, info.getName()) ) {
							propertyValues.add(ExpenseMapAppProperties.getMaskMultipleUomValue());
						}
					}
				} else if (info.isCalculatedMeasure() && !info.getMeasure().isHybridMeasure()) {
					try {
						// Makes sure the node holds the values the formula needs before it is
						// evaluated.
						node.addMeasureValueToTreeNodeIfRequired(info, allCalculatedMeasures);
						boolean bPopulateMeasureValue = true;
						// Percent-based calculated measures are left out when showPercentMeasure
						// is false, yet their top-total cell can still be added below.
						if (!showPercentMeasure && info.isPercentBasedCalculatedMeasure()) {
							bPopulateMeasureValue = false;
						}
						if (bPopulateMeasureValue) {
							if (isExcelCSVformat) {
								propertyValues.add(FormatUtil.formatMeasureValueForExcelExport(info, getCalculatedMeasureValue(info), exportNumberFormat));
							} else {
								propertyValues.add(FormatUtil.formatMeasure(info, getCalculatedMeasureValue(info), numberFormat));
							}
						}

						if (info.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT) {
							// Get the top total node.
							TreeNode topTotalNode = getTopTotalTreeNode(info.getTopTotalColMap(), node);
							if (topTotalNode != null) {
								// The top-total node needs the same preparation before its own
								// formula can be evaluated.
								topTotalNode.addMeasureValueToTreeNodeIfRequired(info, allCalculatedMeasures);
								if (isMeasureTotalDisplayed(emMeasurePrf, info.getName()) ) {
									if (isExcelCSVformat) {
										propertyValues.add(FormatUtil.formatMeasureValueForExcelExport(info, getCalculatedMeasureValue(info, topTotalNode), exportNumberFormat));
									} else {
										propertyValues.add(FormatUtil.formatMeasure(info, getCalculatedMeasureValue(info, topTotalNode), numberFormat));
									}
								}
							}
						}
					} catch (ParserException e) {
						logger.debug("getPropertyValues", e.getMessage(), e);
						// A formula that cannot be evaluated still yields one cell: NA for a
						// cal-in-cal measure on a virtual sum-of-checked-nodes row, otherwise a
						// localized parsing error.
						if ((node.getNodeType() == NodeType.NODE_TYPE_VIRTUAL_SUM_OF_CHECKED_NODES) && (info.isCalInCalMeasure())) {
							propertyValues.add(naValue);
						} else {
							propertyValues.add(Il8nErrorUtil.getLocalizedMessage("errkey.formula.parsing.error.10001", locale));
						}
					}
				} else {
					Measure measure = cube.getMeasure(info.getName());
					Number number;
					// A name the cube does not know is read as a hybrid measure from the node; a
					// null value becomes the NA cell.
					if (measure == null) {
						number = node.getHybridMeasureValue(info);
					} else {
						number = node.getMeasureValue(measure);
					}
					if (number != null) {
						if (isExcelCSVformat) {
							propertyValues.add(FormatUtil.formatMeasureValueForExcelExport(info, number.doubleValue(), exportNumberFormat));
						} else {
							propertyValues.add(FormatUtil.formatMeasure(info, number.doubleValue(), numberFormat));
						}
					} else {
						propertyValues.add(naValue);
					}

					// Add the same for top total column.
					TreeNode topTotalNode = getTopTotalTreeNode(info.getTopTotalColMap(), node);
					if (topTotalNode != null) {
						// The total cell is added only when preferences show that measure's total;
						// a null total becomes NA.
						boolean showMeasureTotal = false;
						if (measure != null) {
							if (isMeasureTotalDisplayed(emMeasurePrf, measure.getName())) {
								number = topTotalNode.getMeasureValue(measure);
								showMeasureTotal = true;
							}
						} else {
							if (isMeasureTotalDisplayed(emMeasurePrf, info.getName())) {
								number = topTotalNode.getHybridMeasureValue(info);
								showMeasureTotal = true;
							}
						}

						if (showMeasureTotal) {
							if (number != null) {
								if (isExcelCSVformat) {
									propertyValues.add(FormatUtil.formatMeasureValueForExcelExport(info, number.doubleValue(), exportNumberFormat));
								} else {
									propertyValues.add(FormatUtil.formatMeasure(info,number.doubleValue() , numberFormat));
								}
							} else {
								propertyValues.add(naValue);
							}
						}
					}
				}
			}
		}
		return propertyValues;
	}

	private TreeNode getTopTotalTreeNode(Map<String, TreeNode> map, TreeNode node) {
		String key = null;
		// Non-root nodes are keyed by parent id, level, type value and id; for example parent 7,
		// level 2, type 3 and id 42 give "72_3_42". A node without a parent gets an empty prefix.
		if (!(node.getNodeType().equals(NodeType.NODE_TYPE_DIMENSION)) &&
				!(node.getNodeType().equals(NodeType.NODE_TYPE_DIMENSION_LARGE))) {
			StringBuffer sbKey = new StringBuffer(((node.getParent() == null) ? "" : String.valueOf(node.getParent().getId())));
			sbKey.append(node.getLevel()).
					append("_").
					append(node.getNodeType().getIntValue()).
					append("_").append(node.getId());

			key = sbKey.toString(); // key format = parent_id + level + "_" node type int value _ node id
		} else {
			// Root dimension nodes are keyed by their id alone.
			key = String.valueOf(node.getId());
		}
		if (map != null) {
			return map.get(key);
		}
		return null;
	}

	private EMMeasurePreferences[] getEmMeasurePreferences(ZSession zsession, String dimensionName) {
		TableView tv = zsession.getContextView().getTableView(dimensionName);
		EMDimensionPreferences dimPrefs = tv.getDimensionPreferences();
		DimensionMeta dimMeta = dimPrefs.getDimensionMeta();
		boolean isMainView = false;
		// The first table view of the context view counts as the main view; names are compared
		// ignoring case.
		String mainDimension = zsession.getContextView().getTableViews().get(0).getDimension().getName();
		if (mainDimension.equalsIgnoreCase(dimMeta.getName())) {
			isMainView = true;
		}

		if (isMainView) {
			EMMeasurePreferences[] emmeasurePrefs = null;
			try {
				// Measure preferences are loaded only for the main view, and any failure leaves
				// null so that totals are hidden.
				emmeasurePrefs = PreferenceUtil.getAllMeasurePreferences(zsession.getUser(), dimMeta, true, true, isMainView);
			} catch (Exception e) {
				// Preferences unavailable; null is returned.
			}
			return emmeasurePrefs;
		}
		return null;
	}

	private MeasureInfo locateMeasureInfo(String measure) {
		if (measurePrefs != null) {
			for (MeasureInfo info : measurePrefs) {
				// Returns the first entry whose name matches ignoring case, or null when there is
				// none.
				if (info.getName().equalsIgnoreCase(measure)) {
					return info;
				}
			}
		}
		return null;
	}

	private boolean isMeasureTotalDisplayed(EMMeasurePreferences[] emMeasurePrf, String measure) {
		if (emMeasurePrf == null) {
			return false;
		}
		for (EMMeasurePreferences mp : emMeasurePrf) {
			// The first matching preference decides; a measure with no preference has no visible
			// total.
			if (mp.getMeasureMeta().getName().equalsIgnoreCase(measure)) {
				return mp.isTotalVisibleMain();
			}
		}
		return false;
	}

	public double getMeasureValue(String measureName) {
		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);
		MeasureInfo info = locateMeasureInfo(measureName);
		Measure measure = cube.getMeasure(measureName);
		// Calculated measures are evaluated against the node's measure map, and a formula error
		// returns 0.0; everything else, including a name with no MeasureInfo, reads the cube
		// measure.
		if ((info != null) && info.isCalculatedMeasure()) {
			try {
				return info.evaluate(node.getMeasures());
			} catch (ParserException e) {
				return 0.0;
			}
		} else {
			return node.getMeasureValue(measure).doubleValue();
		}
	}

	private double getCalculatedMeasureValue(MeasureInfo info, TreeNode nodeHB) throws ParserException {
		if (nodeHB == null) {
			nodeHB = node;
		}
		// Evaluates the formula on the given node, or on the wrapped node when none is passed.
		double val = info.evaluate(nodeHB.getMeasures());
		if (!nodeHB.getMeasures().containsKey(info.getName())) {
			// Stores the result under the measure's name only when it is not already present, so
			// later formulas on this node can use it.
			nodeHB.sumMeasure(info.getName(), val);
		}
		return val;
	}

	private double getCalculatedMeasureValue(MeasureInfo info) throws ParserException {
		return getCalculatedMeasureValue(info, null);
	}

	private double getMeasureValueForSnapshot(String measureName) {
		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);
		MeasureInfo info = locateMeasureInfo(measureName);
		Measure measure = cube.getMeasure(measureName);
		if (info != null) {
			// Hybrid is checked before calculated; a calculated measure goes through
			// getCalculatedMeasureValue, so its value is also stored on the node.
			if (info.getMeasure().isHybridMeasure()) {
				return node.getHybridMeasureValue(info).doubleValue();
			} else if (info.isCalculatedMeasure()) { // calculated measure
				try {
					return getCalculatedMeasureValue(info);
				} catch (ParserException e) {
					return 0.0;
				}
			}
		}
		return node.getMeasureValue(measure).doubleValue();
	}

	public String measureValueForSnapshot(MeasureInfo measure, String numberFormat) {
		// A masked measure shows the mask text instead of a number.
		if (node.canMaskMeasure(measure)) {
			return ExpenseMapAppProperties.getMaskMultipleUomValue();
		} else {
			return FormatUtil.formatMeasure(measure, getMeasureValueForSnapshot(measure.getName()), numberFormat);
		}
	}

	public double getTopMeasure(String measureName) {
		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);
		MeasureInfo info = locateMeasureInfo(measureName);
		// The measure must be in measurePrefs, since its info is used without a null check.
		Measure measure = cube.getMeasure(info.getName());
		TreeNode topTotalNode = getTopTotalTreeNode(info.getTopTotalColMap(), node);
		// Returns 0.0 when no top-total node exists for this node or the formula fails.
		if (topTotalNode != null) {
			if (info.isCalculatedMeasure()) {
				try {
					return info.evaluate(topTotalNode.getMeasures());
				} catch (ParserException e) {
					return 0.0;
				}
			} else {
				return topTotalNode.getMeasureValue(measure).doubleValue();
			}
		}
		return 0.0;
	}

	public ViewerTreeNode[] getChildren() {
		ViewerTreeNode[] decoratedChildren = null;
		TreeNode[] children = node.getChildren();
		// Returns null, not an empty array, when the node has no children.
		if (children != null && children.length > 0) {
			decoratedChildren = new ViewerTreeNode[children.length];
			for (int i = 0; i < children.length; i++) {
				decoratedChildren[i] = new ViewerTreeNode(children[i], cubeId, measurePrefs, children[i].getBeginIndex(), limit);
			}
		}
		return decoratedChildren;
	}

	public int[] getVisibleChildrenInfo() {
		int endIndex = this.endIndex;
		int topLevelNode = node.getActualChildrenCount();

		// Make the end index absolute.
		endIndex += beginIndex - 1;
		if (endIndex > topLevelNode) {
			// Clipped.
			endIndex = topLevelNode;
		}
		return new int[]{beginIndex, endIndex, topLevelNode};
	}

	public String getRowHeader(Locale locale) {
		int[] childInfo = getVisibleChildrenInfo();
		EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);

		int beginIndex = childInfo[0];
		int endIndex = childInfo[1];
		int topLevelNode = childInfo[2];
		// Pagination information for the row header name.
		StringBuilder xofy = new StringBuilder();
		MessageFormat formatter =
				new MessageFormat("", locale);
		String message = "";
		// When every child is shown the shorter two-argument pattern is used; otherwise the range
		// start is included.
		if(beginIndex == 1 && endIndex == topLevelNode) {
			Object messageArguments[] = {
				endIndex,
				topLevelNode };
			formatter.applyPattern(bundle.getValue("ui.label.pagination.text1"));
			message = formatter.format(messageArguments);
		} else {
			Object messageArguments[] = {
				beginIndex,
				endIndex,
				topLevelNode };
			formatter.applyPattern(bundle.getValue("ui.label.pagination.text"));
			message = formatter.format(messageArguments);
		}

		xofy.append(" (").append(message).append(")");
		return xofy.toString();
	}

	public int[] getPagingInfo() {
		// Returns begin index, page size and total child count, in that order.
		return new int []{ beginIndex, limit, node.getActualChildrenCount() };
	}

	public boolean isPagingEnabled() {
		// True only when there are more children than fit on one page.
		return node.getActualChildrenCount() > limit;
	}

	public boolean isFirstPage() {
		return beginIndex == 1;
	}

	public boolean isLastPage() {
		// For example beginIndex 21 with limit 10 and 25 children gives 31 > 25, so this is the
		// last page.
		return ((beginIndex + limit) > node.getActualChildrenCount());
	}

	public int getPreviousPageIndex() {
		// Gives zero or less on the first page; isFirstPage tells that case apart.
		return beginIndex - limit;
	}

	public int getNextPageIndex() {
		return beginIndex + limit;
	}

	public int getLastPageIndex() {
		int nodeTotal = node.getActualChildrenCount();
		// Rounds the page count up; limit must be positive here, since zero throws
		// ArithmeticException.
		int numPages = (nodeTotal % limit == 0)?nodeTotal/limit:(nodeTotal/limit)+1;
		// For example 25 children with limit 10 give 3 pages and a last page starting at 21, while
		// 20 children give 2 pages starting at 11.
		int lastPageStart = ((numPages - 1) * limit) + 1;
		return lastPageStart;
	}

	public void dispose() {
		if (node != null) {
			// Disposes the wrapped node as well as dropping the reference, so other holders of
			// that TreeNode see it disposed.
			node.dispose();
		}
		node = null;
		measurePrefs = null;
		cubeId = null;
	}

	/**
	 * @return the measurePrefs
	 */
	public MeasureInfo[] getMeasurePrefs() {
		return measurePrefs;
	}
}
