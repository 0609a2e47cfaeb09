/*
 * Builds chart data sources from three inputs and writes them out as script text. The inputs are
 * an axial value matrix, optionally turned into column percentages, the per-node rows of an
 * analytic report, and a viewer tree for bookmark charts. For bookmarks, a recursive walk first
 * collects each dimension node one level below the root into an id-keyed map, and a second step
 * turns that map into one series per measure. The label, column, row and node-id lists are created
 * once by the caller and filled across every measure. The print helpers then render the finished
 * data as bracketed arrays and var declarations.
 */
package com.melnenix.viewer.chart;

import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.melnenix.charts.ChartDataSource;
import com.melnenix.charts.ChartType;
import com.melnenix.charts.impl.DefaultChartDataSource;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.ibm.icu.text.DecimalFormat;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.chart.DefaultAxialData;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class ChartUtil {

	/**
	 * Used by the tree walk to log calculated-measure failures without stopping the walk.
	 */
	private static ClassLogger logger = ClassLogger.getInstance(ChartUtil.class);

	static final DecimalFormat myFormatter = new DecimalFormat("##.##");// TODO:
																		// need
																		// to
																		// use
																		// format
																		// from
																		// the
																		// numberFormat
	/**
	 * This method converts data of type defaultAxialData into chartDataSource
	 * and returns the Object
	 * 
	 * @param axialData
	 * @param isPercent
	 * @param numberFormat
	 * @return ChartDataSource
	 */
	public static ChartDataSource getChartDataSource(DefaultAxialData axialData, boolean isPercent, String numberFormat) {
		// Create a chart data source object by the proper implementor.
		ChartDataSource dataSource = new DefaultChartDataSource();

		// Row names double as the keys of the data map, so a repeated row name keeps only the
		// later row's values.
		List<String> columnNames = axialData.getColumnNames();
		List<String> rowNames = axialData.getRowNames();
		dataSource.setColumnNames(columnNames);
		dataSource.setRowNames(rowNames);
		dataSource.setMax(axialData.getMax());
		dataSource.setMin(axialData.getMin());
		dataSource.setMaxStaggerValue(axialData.getIvStaggerMax());
		double[][] dataMatrix = axialData.getDataMatrix();
		Map<String, List<Double>> map = new HashMap<String, List<Double>>();

		if (isPercent) {
			// Totals are per column: index z collects the z-th value of every row, so each cell
			// can become its share of its column.
			double[] rowTotal = new double[axialData.getXCount()];
			for (int y = 0; y < axialData.getYCount(); y++) {
				double[] rowVal = axialData.getRowAt(y);
				for (int z = 0; z < rowVal.length; z++) {
					rowTotal[z] += rowVal[z];
				}
			}

			// Each cell is divided by its column total, e.g. a column holding 1 and 2 has total 3
			// and gives 33.33 and 66.67; a zero total gives NaN or infinity.
			for (int i = 0; i < rowNames.size(); i++) {
				double[] ds = dataMatrix[i];
				List<Double> dList = new ArrayList<Double>(ds.length);
				for (int j = 0; j < ds.length; j++) {
					double d = (ds[j] / rowTotal[j]) * 100;
					// The percentage is rounded to two decimal places, so 33.3333 is stored as
					// 33.33. NaN and infinity are kept as they are.
					dList.add(Double.valueOf(Math.rint(d * 100) / 100.0));
				}
				map.put(rowNames.get(i), dList);
			}
		} else {
			for (int i = 0; i < rowNames.size(); i++) {
				List<Double> dList = new ArrayList<Double>(dataMatrix[i].length);
				// The non-percent branch only boxes each primitive row into a Double list, leaving
				// the values unchanged.
				Double[] wrappers = ArrayUtils.toObject(dataMatrix[i]);
				Collections.addAll(dList, wrappers);
				map.put(rowNames.get(i), dList);
			}
		}

		dataSource.setData(map);

		return dataSource;
	}

	/**
	 * Each entry of the report's chart data is one node id mapped to its rows, and each entry
	 * becomes one series. Only after all series exist does setValues derive the extents and row
	 * names from them.
	 */
	public static ChartDataSource getChartDataSource(AnalyticReportVO reportVO, AnalyticRequestContext context, Locale locale, String virtualCurrencySymbol, String numberFormat) {
		MeasureMeta chartMeasure = reportVO.getChartMeasure();
		ColumnVO columnForChart = reportVO.getColumnForChart();
		ChartDataSource dataSource = new DefaultChartDataSource();
		// An empty map is installed first because createElement adds each series by calling
		// getData() and writing into the returned map.
		dataSource.setData(new HashMap<String, List<Double>>());
		Map<String, Map<String, List<String>>> chartData = reportVO.getChartData();
		Iterator<Entry<String, Map<String, List<String>>>> itr = chartData.entrySet().iterator();
		while (itr.hasNext()) {
			Entry<String, Map<String, List<String>>> entry = itr.next();
			createElement(dataSource, entry.getKey(), entry.getValue(), chartMeasure, columnForChart, locale, context, virtualCurrencySymbol, numberFormat);
		}

		setValues(dataSource);
		return dataSource;
	}

	/**
	 * Widens the source's max and min to cover every series and stores the largest column-wise sum
	 * as the stagger value. It ends by setting the row names to the data keys in map iteration
	 * order. Every list must be non-empty, because Collections.min and max throw
	 * NoSuchElementException on an empty list.
	 */
	private static void setValues(ChartDataSource dataSource) {
		double ivMin = 0;
		double ivMax = 0;
		Map<String, List<Double>> data = dataSource.getData();
		Map<Integer, Double> stackedSums = new HashMap<Integer, Double>();
		List<Double> firstRow = new ArrayList<Double>();

		Iterator<String> keyIterator = data.keySet().iterator();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			List<Double> list = data.get(key);
			ivMin = Collections.min(list);
			ivMax = Collections.max(list);
			// The stored extents only grow, by comparison with whatever max and min the source
			// already holds, so later series can extend but never shrink them.
			if (dataSource.getMax() < Collections.max(list))
				dataSource.setMax(ivMax);

			if (dataSource.getMin() > Collections.min(list))
				dataSource.setMin(ivMin);

			for (int i = 0; i < list.size(); i++) {
				// The first list the iteration yields is only copied and not summed. The second
				// list then adds to it position by position, e.g. [1,2] then [3,4] gives sums
				// {0:4, 1:6}.
				if (firstRow.isEmpty()) {
					firstRow.addAll(list);
					break;
				}
				if (!stackedSums.containsKey(i)) {
					stackedSums.put(i, firstRow.get(i) + list.get(i));
				} else {
					stackedSums.put(i, stackedSums.get(i) + list.get(i));
				}
			}
		}

		// With a single series no sum is made, so the stagger value falls back to that series' own
		// maximum.
		if (stackedSums.size() == 0) {
			stackedSums.put(0, ivMax);
		}
		dataSource.setMaxStaggerValue(Collections.max(stackedSums.values()));
		dataSource.setRowNames(new ArrayList<String>(data.keySet()));
	}

	@SuppressWarnings("unused")
	private static void createElement(ChartDataSource chartDataSource, String nodeId, Map<String, List<String>> chartRowData, MeasureMeta chartMeasure, ColumnVO columnForChart, Locale locale, AnalyticRequestContext context, String virtualCurrencySymbol, String numberFormat) {
		Double[] yValues = new Double[chartRowData.size()];
		String[] xLables = new String[chartRowData.size()];
		List<String> labelVals = new ArrayList<String>();
		List<String> plainLabelVals = new ArrayList<String>();
		String dimName;
		MeasureInfo measureInfo = null;
		if (chartMeasure != null) {
			measureInfo = CubeUtil.genMeasureInfo(chartMeasure, virtualCurrencySymbol);
			MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
			int count = 0;
			// The count index keeps yValues and xLables in the same order as the entry iteration,
			// one slot per row.
			for (Entry<String, List<String>> rowEntry : chartRowData.entrySet()) {
				List<String> value = rowEntry.getValue();
				dimName = value.get(0);
				xLables[count] = value.get(1);
				yValues[count] = Double.parseDouble(value.get(2));
				String timeDimension = value.get(1);
				plainLabelVals.add(timeDimension);
				if (measureInfo != null) {
					labelVals.add(getFormattedLabel(timeDimension, context.getTrendAnalyticCondition().getTimeDimensionDisplayName(), context.getAnalyticConditions().get(0).getCategoryDisplayName(), dimName,
							nameResolver.getMeasureDisplayName(chartMeasure), FormatUtil.formatMeasure(measureInfo, Double.parseDouble(value.get(2)), numberFormat)));
				} else {
					labelVals.add(getFormattedLabel(timeDimension, context.getTrendAnalyticCondition().getTimeDimensionDisplayName(), context.getAnalyticConditions().get(0).getCategoryDisplayName(), dimName, "", formatNumber(
							Double.valueOf(Double.parseDouble(value.get(2))), numberFormat)));
				}
				++count;
			}
		} else if (columnForChart != null) {
			int count = 0;
			for (Entry<String, List<String>> rowEntry : chartRowData.entrySet()) {
				List<String> value = rowEntry.getValue();
				dimName = value.get(0);
				xLables[count] = value.get(1);
				yValues[count] = Double.parseDouble(value.get(2));
				String timeDimension = value.get(1);
				plainLabelVals.add(timeDimension);
				labelVals.add(getFormattedLabel(timeDimension, context.getTrendAnalyticCondition().getTimeDimensionDisplayName(), context.getAnalyticConditions().get(0).getCategoryDisplayName(), dimName, columnForChart.getDisplayName(),
						formatNumber(Double.valueOf(Double.parseDouble(value.get(2))), numberFormat)));
				++count;
			}
		}

		Map<String, List<Double>> mapData = chartDataSource.getData();
		mapData.put(nodeId, Arrays.asList(yValues));
		// Each call replaces the column names, so after the loop in the caller the labels of the
		// last node processed are the ones kept.
		chartDataSource.setColumnNames(plainLabelVals);
	}

	/**
	 * Builds three lines of the form "name : value". For example, time name Month with node Jan,
	 * category Region with node East, and measure Sales with value 1,200 give "Month : Jan\nRegion
	 * : East\nSales : 1,200". Only the three names are decoded; the node ids and the value are
	 * appended as given.
	 */
	private static String getFormattedLabel(String nodeId, String dimTimeName, String dimName, String dimNode, String meaureName, String value) {
		StringBuilder formatedLabelValue = new StringBuilder("");
		String COLUMN = " : ";
		String RETURN_CHAR = "\n";
		String tempNodeId = nodeId;

		formatedLabelValue.append(TableViewUtil.decode(dimTimeName)).append(COLUMN).append(tempNodeId).append(RETURN_CHAR);
		formatedLabelValue.append(TableViewUtil.decode(dimName)).append(COLUMN).append(dimNode).append(RETURN_CHAR);
		formatedLabelValue.append(TableViewUtil.decode(meaureName)).append(COLUMN).append(value);

		return formatedLabelValue.toString();
	}

	/**
	 * A null value returns an empty string before any formatting. Otherwise the value goes through
	 * its toString, so a non-numeric string falls back to that text unchanged.
	 */
	private static String formatNumber(Object dataValue, String numberFormat) {
		DecimalFormat decimalFormat = FormatUtil.getDecimalFormat(numberFormat);
		if (dataValue == null) {
			return "";
		}
		String value = null;
		try {
			// No fraction digits are kept, so 1234.56 comes out as 1235 plus whatever grouping the
			// pattern adds.
			decimalFormat.setMaximumFractionDigits(0);
			value = decimalFormat.format(new Double(dataValue.toString()));
		} catch (NumberFormatException nfe) {
			value = dataValue.toString();
		}
		return value;
	}

	/**
	 * Upper-case legacy chart types, in flat, 3D, horizontal and stacked variants of each family.
	 */
	public static final ChartType[] CHARTS_SUPPORTED = { ChartType.BAR, ChartType.BAR_3D, ChartType.HORIZONTAL_BAR, ChartType.HORIZONTAL_BAR_3D, ChartType.STACKED_BAR, ChartType.STACKED_BAR_3D, ChartType.HORIZONTAL_STACKED_BAR,
			ChartType.HORIZONTAL_STACKED_BAR_3D, ChartType.PIE, ChartType.PIE_3D, ChartType.LINE, ChartType.LINE_3D, ChartType.HORIZONTAL_LINE, ChartType.HORIZONTAL_LINE_3D, ChartType.STACKED_LINE, ChartType.STACKED_LINE_3D,
			ChartType.HORIZONTAL_STACKED_LINE, ChartType.HORIZONTAL_STACKED_LINE_3D, ChartType.AREA, ChartType.AREA_3D, ChartType.HORIZONTAL_AREA, ChartType.HORIZONTAL_AREA_3D, ChartType.STACKED_AREA, ChartType.STACKED_AREA_3D,
			ChartType.HORIZONTAL_STACKED_AREA, ChartType.HORIZONTAL_STACKED_AREA_3D, ChartType.SCATTER, ChartType.HORIZONTAL_SCATTER };

	/**
	 * The crosstab, analytics, bookmarks and all-supported lists below hold the same twelve
	 * lower-case types in the same order.
	 */
	public static final ChartType[] CHARTS_SUPPORTED_IN_CROSSTAB = { ChartType.line, ChartType.spline, ChartType.bar, ChartType.stacked_bar, ChartType.step, ChartType.area, ChartType.area_spline, ChartType.area_step,
			ChartType.scatter, ChartType.pie, ChartType.donut, ChartType.gauge };

	public static final ChartType[] CHARTS_SUPPORTED_IN_ANALYTICS = { ChartType.line, ChartType.spline, ChartType.bar, ChartType.stacked_bar, ChartType.step, ChartType.area, ChartType.area_spline, ChartType.area_step,
			ChartType.scatter, ChartType.pie, ChartType.donut, ChartType.gauge };

	public static final ChartType[] CHARTS_SUPPORTED_IN_BOOKMARKS = { ChartType.line, ChartType.spline, ChartType.bar, ChartType.stacked_bar, ChartType.step, ChartType.area, ChartType.area_spline, ChartType.area_step,
			ChartType.scatter, ChartType.pie, ChartType.donut, ChartType.gauge };

	public static final ChartType[] CHARTS_ALL_SUPPORTED = { ChartType.line, ChartType.spline, ChartType.bar, ChartType.stacked_bar, ChartType.step, ChartType.area, ChartType.area_spline, ChartType.area_step, ChartType.scatter,
			ChartType.pie, ChartType.donut, ChartType.gauge };

	/**
	 * Adds one series per measure, keyed by the measure's display name. The column, row and
	 * node-id lists are shared, so node columns are registered once while each measure appends its
	 * own row name.
	 */
	public ChartDataSource getChartDataSourceBookmarks(ViewerTreeNode rootNode, ZSession zs, List<MeasureMeta> measuresToDisplay) {
		ACUser user = zs.getUser();
		ChartDataSource cds = new DefaultChartDataSource();
		List<String> labelVals = new ArrayList<String>();
		List<String> rowNames = new ArrayList<String>();
		List<String> columnNames = new ArrayList<String>();
		List<Integer> nodeIds = new ArrayList<Integer>();

		for (MeasureMeta measure : measuresToDisplay) {
			// All measures use the root node and the user's locale and number format, so every
			// series covers the same set of nodes.
			Map<String, List<Double>> data = getChartData(rootNode, measure, user.getLocale(), zs.getVirtualCurrencySymbol(), user.getNumberFormat(), zs.getCubeMeta().getCalculatedMeasures(), labelVals, columnNames, rowNames, nodeIds);
			cds.getData().putAll(data);
			cds.setColumnNames(columnNames);
			cds.setRowNames(rowNames);
			cds.setNodeIdList(nodeIds);

		}

		return cds;
	}

	
	
	
	/**
	 * The target level is one below the root, so only the root's direct dimension level becomes
	 * chart columns. The walk must run first, because processDataSource reads only what it
	 * collected into measureMap.
	 */
	public Map<String, List<Double>> getChartData(ViewerTreeNode rootNode, MeasureMeta measure, Locale locale, String virtualCurrencySymbol, String numberFormat, List<MeasureMeta> calculatedMeasures, List<String> labelVals,
			List<String> columnNames, List<String> rowNames, List<Integer> nodeIds) {

		Map<String, List<Object>> measureMap = new LinkedHashMap();
		Map<String, List<Object>> sumOfRestMap = new LinkedHashMap();
		int level = rootNode.getTreeNode().getLevel() + 1;
		populateDatasetNodes(rootNode, measureMap, sumOfRestMap, level, measure, calculatedMeasures, numberFormat, virtualCurrencySymbol);
		return processDataSource(measure, measureMap, labelVals, columnNames, rowNames, nodeIds, locale, virtualCurrencySymbol, numberFormat);
	}

	/*
	 * Creates and returns chart data for the cube charts in bookmarks
	 */

	 
	private Map<String, List<Double>> processDataSource(MeasureMeta measure, Map<String, List<Object>> measureMap, List<String> labelVals, List<String> columnNames, List<String> rowNames, List<Integer> nodeIdList,
			Locale locale, String virtualCurrencySymbol, String numberFormat) {
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
		MeasureInfo measureInfo = CubeUtil.genMeasureInfo(measure, virtualCurrencySymbol);
		// The same decoded display name is used both as the row name and as the data key.
		String measureName = TableViewUtil.decode(nameResolver.getMeasureDisplayName(measure));
		Iterator<Entry<String, List<Object>>> itr = measureMap.entrySet().iterator();
		HashMap<String, List<Double>> data = new HashMap<String, List<Double>>();
		// Values are added in measureMap's insertion order, which is the depth-first order of the
		// tree walk.
		List<Double> measureValue = new ArrayList<Double>();

		while (itr.hasNext()) {
			Entry<String, List<Object>> entry = itr.next();

			List<Object> objList = entry.getValue();
			// Each collected entry is laid out as [Double value, Integer node id, String node
			// name], the layout that populateDatasetNodes writes.
			double measureVal = ((Double) objList.get(0)).doubleValue();
			String nodeName = EncodeUtil.encodeInput((String) objList.get(2));

			Integer nodeId = (Integer) objList.get(1);
			// The id and column name lists are shared across measures, so an id and its name are
			// added only once even though every measure visits the same nodes.
			if (!nodeIdList.contains(nodeId)) {
				nodeIdList.add(nodeId);
				columnNames.add(nodeName);
			}

			measureValue.add(Double.valueOf(measureVal));
			// Each label reads "measure:node:formatted value:node id".
			labelVals.add(TableViewUtil.decode(nameResolver.getMeasureDisplayName(measure)) + ":" + nodeName + ":" + FormatUtil.formatMeasure(measureInfo, measureVal, numberFormat) + ":"
					+ objList.get(1).toString());
		}
		rowNames.add(measureName);
		// When two measures share a display name, the caller's putAll lets the later series
		// replace the earlier one, while rowNames lists the name twice.
		data.put(measureName, measureValue);
		return data;
	}

	/*
	 * This is a recursive method. This method is used to get the dimension
	 * members of a cube column for Bookmarks chart
	 */

	private void populateDatasetNodes(ViewerTreeNode treeNode, Map<String, List<Object>> measureMap, Map<String, List<Object>> sumOfRestMap, int level, MeasureMeta measure, List<MeasureMeta> allMeasureMeta, String numerFormt,
			String virtualCurrencySymbol) {

		// Walks the tree depth-first, visiting each node before its children, and continues below
		// the target level. Calculated-measure values are added to each node before they are read.
		// A ParserException there is logged and the node is still processed.
		MeasureInfo info = CubeUtil.genMeasureInfo(measure, virtualCurrencySymbol);
		try {
			treeNode.getTreeNode().addMeasureValueToTreeNodeIfRequired(info, allMeasureMeta);
		} catch (ParserException e) {
			logger.error("addDatasetNodes", "Error to add required measures for calculated in calculated measure. ", e);
		}
		// A virtual node that sums hidden children goes into sumOfRestMap as a formatted value
		// string plus its name, not a raw number.
		if (treeNode.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN)) {
			List<Object> soList = new ArrayList<Object>();
			if (measure.isHybridMeasure()) {
				soList.add(FormatUtil.formatMeasure(info, treeNode.getTreeNode().getHybridMeasureValue(info).doubleValue(), numerFormt));
			} else {
				soList.add(FormatUtil.formatMeasure(CubeUtil.genMeasureInfo(measure, virtualCurrencySymbol), treeNode.getMeasureValue(measure.getName()), numerFormt));
			}

			soList.add(treeNode.getName());
			sumOfRestMap.put(Integer.valueOf(treeNode.getId()).toString(), soList);
		}
		// Only dimension or large-dimension nodes exactly at the target level are collected. They
		// are keyed by the id as a string, so a repeated id overwrites the value but keeps its
		// first position in the LinkedHashMap.
		if (treeNode.getTreeNode().getLevel() == level && (treeNode.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_DIMENSION) || treeNode.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_DIMENSION_LARGE))) {

			List<Object> objList = new ArrayList<Object>();
			// Hybrid measures read their value through the measure info, while others look up the
			// node value by measure name.
			if (measure.isHybridMeasure()) {
				objList.add(Double.valueOf(treeNode.getTreeNode().getHybridMeasureValue(CubeUtil.genMeasureInfo(measure, virtualCurrencySymbol)).doubleValue()));
			} else {
				objList.add(new Double(treeNode.getMeasureValue(measure.getName())));
			}

			objList.add(Integer.valueOf(treeNode.getId()));
			objList.add(treeNode.getName());
			measureMap.put(Integer.valueOf(treeNode.getId()).toString(), objList);
		}

		ViewerTreeNode[] children = treeNode.getChildren();
		// Nodes without children return null here, and the null check ends the recursion at them.
		if (children != null) {
			for (ViewerTreeNode child : children) {
				populateDatasetNodes(child, measureMap, sumOfRestMap, level, measure, allMeasureMeta, numerFormt, virtualCurrencySymbol);
			}
		}
	}

	/**
	 * Joins the values with commas, e.g. [1.5, 2.0] gives "1.5,2.0". Each value is written by
	 * string concatenation, so a null element appears as "null".
	 */
	public static String printDoubleList(List<Double> numbers) {
			String p="";
			for (Double x : numbers) {
			    p = p +x +",";
			}
			// Trims the trailing comma; an empty list or map gives an empty string.
			p = p.isEmpty() ? p : p.substring(0, p.lastIndexOf(","));
			return p;

	}
	 
 
	/**
	 * Renders each entry as a bracketed array with the quoted key first, e.g. {"East":[1.0,2.0]}
	 * gives ["East",1.0,2.0]. Entries are separated by commas, and the order follows the map's
	 * iteration.
	 */
	public static String printMap(Map<String, List<Double>> mp) {
			String p="";
		Iterator it = mp.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();
			p = p + "[\"" + pair.getKey() + "\"," +printDoubleList((List<Double>) pair.getValue()) + "],";
		}
		p = p.isEmpty() ? p : p.substring(0, p.lastIndexOf(","));
		return p;
		}
	
	
 
	/**
	 * Writes each entry as a quoted key and value pair. NaN and infinite values are written as 0,
	 * so the output holds only finite numbers. A null value would throw NullPointerException when
	 * it is checked.
	 */
	public static String printSimpleMap(Map<String, Double> mp) {
			String p="";
		Iterator it = mp.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();
			Double val= (Double) pair.getValue();
			if(val.isInfinite() || val.isNaN()){
				p = p + "[\"" + pair.getKey() + "\",0],";	
			} else 
				p = p + "[\"" + pair.getKey() + "\"," + pair.getValue() + "],";	
		}
		p = p.isEmpty() ? p : p.substring(0, p.lastIndexOf(","));
		return p;
		}
	
	
	/**
	 * Emits one " var name= [pairs];" statement per measure in the simple data, using
	 * printSimpleMap for the body of each array.
	 */
	public static String printChartDataSourceData(ChartDataSource cds) {
		Map<String, Map<String, Double>> data = cds.getSimpleData();
		String p="";
		Set<String> varNames = new HashSet<String>();
		Iterator measureNameIterator = data.entrySet().iterator();
		while (measureNameIterator.hasNext()) {
			Map.Entry pair = (Map.Entry)measureNameIterator.next();
			String measureName = (String) pair.getKey();
			
			//keeping only alphabets numbers and underscore in variable names
			//Syntactically Strings having characters other than above will break DC functionalities.
			/* 
			 * As for now We are using Regex("[-+*`&.^:,%#"@ (){}\[\]~<>?|';!/=]") to replace all characters
			 * This character is not reliable , every time we see any error in DC functionalities
			 * we have to find out the cause (check variable syntax)and add this cause to the above list
			 * (all special chars).
			 * As an alternative full proof way regex("^a-zA-Z0-9_") can be used
			 * (only Alphabets,numbers and underscore will be allowed)
			 * but this will result into space characters to become underscore	
			 * which will spoil other UI(not understandable)
			 * so we need one properly working regex	
			 */
			measureName = measureName.replaceAll("[-+*`&.^:,%#\"@ (){}\\[\\]~<>?|';!/=]","_");
			// A name that would start with a digit gets a leading underscore, e.g. "9 Cost"
			// becomes "_9_Cost". The numbering for clashes starts at 2, so a second "Net_Sales"
			// becomes "Net_Sales_2".
			if (measureName.length() > 0 && Character.isDigit(measureName.charAt(0))) measureName = "_" + measureName;
			// Names that become alike after the replacement get a number, so each measure keeps its own variable.
			String varName = measureName;
			for (int k = 2; !varNames.add(varName); k++) varName = measureName + "_" + k;
			p = p + " var "+ varName + "= [" +printSimpleMap((Map<String, Double>) pair.getValue())+"];";
		}
		return p;
		}
	
	
	
				  
	/**
	 * Fills the source's simple data with one name-to-value map per measure, for pie charts. The
	 * row, column and node-id lists are obtained from the new source, passed down to be filled,
	 * and set back after each measure.
	 */
	public ChartDataSource getChartDataSourcePieBookmarks(ViewerTreeNode rootNode, ZSession zs, List<MeasureMeta> measuresToDisplay) {

		ACUser user = zs.getUser();

		ChartDataSource cds = new DefaultChartDataSource();
		List<String> labelVals = new ArrayList<String>();

		List<String> rowNames = cds.getRowNames();
		List<String> columnNames = cds.getColumnNames();
		List<Integer> nodeIds = cds.getNodeIdList();
		Locale locale = user.getLocale();
		String currencySymbol = zs.getVirtualCurrencySymbol();

		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);

		// Data is written into the map returned by getSimpleData, the map that
		// printChartDataSourceData later reads.
		Map<String, Map<String, Double>> mapData= cds.getSimpleData();
 
		for (MeasureMeta measure : measuresToDisplay) {
			String measureName = TableViewUtil.decode(nameResolver.getMeasureDisplayName(measure));
			Map<String, Double> data = getChartDataforPie(rootNode, measure, locale, currencySymbol, user.getNumberFormat(), zs.getCubeMeta().getCalculatedMeasures(), labelVals, columnNames, rowNames, nodeIds);
			 // A measure whose display name repeats an earlier one replaces that measure's map.
			 mapData.put(measureName,data);
			 
			 
			cds.setColumnNames(columnNames);
			cds.setRowNames(rowNames);

		}
		return cds;
	}
	

	/*
	 * Creates and returns chart data for the cube charts in bookmarks
	 */

	public Map<String, Double> getChartDataforPie(ViewerTreeNode rootNode, MeasureMeta measure, Locale locale, String virtualCurrencySymbol, String numberFormat, List<MeasureMeta> calculatedMeasures, List<String> labelVals,
			List<String> columnNames, List<String> rowNames, List<Integer> nodeIds) {

		// Uses the same one-level-below-root walk as getChartData. Only the final step differs,
		// shaping each series as node name to value.
		Map<String, List<Object>> measureMap = new LinkedHashMap();
		Map<String, List<Object>> sumOfRestMap = new LinkedHashMap();
		int level = rootNode.getTreeNode().getLevel() + 1;
		populateDatasetNodes(rootNode, measureMap, sumOfRestMap, level, measure, calculatedMeasures, numberFormat, virtualCurrencySymbol);
		return processDataSourceforPie(measure, measureMap, labelVals, columnNames, rowNames, nodeIds, locale, virtualCurrencySymbol, numberFormat);
	}

 
	/*
	 * Creates and returns data for pie chart in the cube charts in bookmarks
	 */
	private Map<String, Double> processDataSourceforPie(MeasureMeta measure, Map<String, List<Object>> measureMap, List<String> labelVals, List<String> columnNames, List<String> rowNames, List<Integer> nodeIdList, Locale locale,
			String virtualCurrencySymbol, String numberFormat) {
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
			String measureName = TableViewUtil.decode(nameResolver.getMeasureDisplayName(measure));
		Iterator<Entry<String, List<Object>>> itr = measureMap.entrySet().iterator();

		HashMap<String, Double> data = new HashMap<String, Double>();
 
		while (itr.hasNext()) {
			Entry<String, List<Object>> entry = itr.next();

			List<Object> objList = entry.getValue();
			double measureVal = ((Double) objList.get(0)).doubleValue();
			String nodeName = EncodeUtil.encodeInput((String) objList.get(2));

 
			// Column names are added for every node on every call, without the id check used for
			// node ids, so with two measures each node name appears twice.
			columnNames.add(nodeName);
			Integer nodeId = (Integer) objList.get(1);
			if (!nodeIdList.contains(nodeId)) {
				nodeIdList.add(nodeId);
			}

			// Values are keyed by the encoded node name, so two nodes with the same name collapse
			// into one slice holding the later value.
			data.put(nodeName, Double.valueOf(measureVal));
		}
		rowNames.add(measureName);
 		return data;
	}

}
