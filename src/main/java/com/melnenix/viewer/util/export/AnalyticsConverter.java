/*
 * Builds an XML text export of saved analytics. marshal looks up each requested name for the given
 * user and the data set's cube, then appends one Analytic element per found record to a single
 * StringBuilder. Each private writer appends one section, in a fixed order: Header, Conditions,
 * TrendCondition, TopnCondition, then the security, session and context filter lists. Tags and
 * element text come from the inherited writeStartNode, writeNode and writeEndNode helpers. Filter
 * members are held as node ids and are turned into node names and levels through the cube service
 * while writing.
 */
package com.melnenix.viewer.util.export;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticFilter;
import com.dorsavik.expensemap.analytic.AnalyticFilterMember;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.analytic.DimensionFilterType;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsConverter extends XmlConverter {
	private static final ClassLogger logger = ClassLogger.getInstance(AnalyticsConverter.class);	
			
	/**
	 * Returns the whole document as one string wrapped in an Analytics element; names that match
	 * no saved analytic are dropped, so the output may hold fewer Analytic elements than names
	 * given.
	 */
	public String marshal(List<String> analyticsNames, ACUser user, DataSet dataSet) {
		List<AnalyticMaster> analyticMasters =  getAnalyticsList(analyticsNames, user, dataSet);		
		StringBuilder sb = new StringBuilder();
		sb.append(writeStartNode("Analytics"));
		for (AnalyticMaster analyticMaster : analyticMasters) {
			sb.append(writeStartNode("Analytic"));
			writeHeader(sb, analyticMaster, dataSet);
			writeAnalyticsConditions(sb, analyticMaster);
			writeTrendAnalyticsConditions(sb, analyticMaster);
			writeTopnCondition(sb, analyticMaster);
			writeFilters(sb, analyticMaster);
			sb.append(writeEndNode("Analytic"));
		}
		sb.append(writeEndNode("Analytics"));
		return sb.toString();
	}
	
	
	/**
	 * Looks up each name in the order given, as a non-template record owned by the user for the
	 * data set's cube; only ObjectNotFoundException is caught, and a name that raises it is logged
	 * and skipped.
	 */
	private List<AnalyticMaster> getAnalyticsList(List<String> analyticsNames, ACUser user, DataSet dataSet) {
		List<AnalyticMaster> analyticMasters = null;
		// For an empty name list no list is created and null is returned, so callers must pass at
		// least one name.
		if(!analyticsNames.isEmpty()) {
			analyticMasters =  new ArrayList<AnalyticMaster>();
			AnalyticMaster analyticMaster = null;
			for (String analyticsMasterName : analyticsNames) {
				analyticMaster = null;
				try {
					// Takes only the first element of the finder's result list when one name
					// matches several records.
					analyticMaster  = Model3Util.getAnalyticMasterHome().findByCubeMetaandUserandReportNameandIsTemplate(dataSet.getCubeMeta().getId(), user.getId(), analyticsMasterName, false).get(0);
				} catch (ObjectNotFoundException e) {
					logger.debug("getAnalyticsList", "analytics with this name does not exist");
				}
				
				// analyticMaster is reset to null before each lookup, so a failed lookup cannot
				// re-add the record found in the previous pass.
				if(analyticMaster != null) {
					analyticMasters.add(analyticMaster);
				}
			}
		
		}
		
		return analyticMasters;
	}
	
	/**
	 * Writes the identifying fields; the data set name comes from the caller's DataSet argument,
	 * not from the analytic record.
	 */
	private void writeHeader(StringBuilder sb, AnalyticMaster analyticMaster, DataSet dataSet) {
		sb.append(writeStartNode("Header"));	
		sb.append(writeNode("Name", analyticMaster.getReportName()));
		sb.append(writeNode("Description", analyticMaster.getReportDescription()));
		sb.append(writeNode("Type", analyticMaster.getReportType().toString()));
		sb.append(writeNode("Datset", dataSet.getName()));
		sb.append(writeNode("User", analyticMaster.getAcUser().getName()));
		sb.append(writeEndNode("Header"));
	}
	
	/**
	 * Emits all three wrapper elements even when a type has no filters, so the reader always sees
	 * SecurityFilters, SessionFilters and ContextFilters in that order; each call rescans the
	 * whole filter list for its one type.
	 */
	private void writeFilters(StringBuilder sb, AnalyticMaster analyticMaster) {	
		sb.append(writeStartNode("SecurityFilters"));	
		writeFilter(analyticMaster, DimensionFilterType.SECURITY_FILTER, sb);
		sb.append(writeEndNode("SecurityFilters"));	
		
		sb.append(writeStartNode("SessionFilters"));	
		writeFilter(analyticMaster, DimensionFilterType.SESSION_FILTER, sb);
		sb.append(writeEndNode("SessionFilters"));	
		
		sb.append(writeStartNode("ContextFilters"));	
		writeFilter(analyticMaster, DimensionFilterType.CONTEXT_FILTER, sb);
		sb.append(writeEndNode("ContextFilters"));	
	}
	
	
	/**
	 * The whole TopnCondition element is omitted when the analytic has no top-n condition, unlike
	 * Conditions, which is always written.
	 */
	private void writeTopnCondition(StringBuilder sb, AnalyticMaster analyticMaster) {			
		TopnAnalyticCondition topnAnalyticCondition = analyticMaster.getTopnCondition();
		if(topnAnalyticCondition != null) {
			sb.append(writeStartNode("TopnCondition"));
			
			sb.append(writeNode("TopnLimitClause", topnAnalyticCondition.getTopNLimitClause()));
			sb.append(writeNode("TopnLimitValue", topnAnalyticCondition.getTopNLimitValue()));
			sb.append(writeNode("SortBy", topnAnalyticCondition.getSortBy()));
			sb.append(writeNode("IsPercentMeasure", String.valueOf(topnAnalyticCondition.isReportOnPercentMeasure())));
			
			sb.append(writeEndNode("TopnCondition"));
		}
		
	}
	
	/**
	 * Omitted entirely when there is no trend condition; TimeDimension, TrendType and
	 * TimePointLevel are written for every trend.
	 */
	private void writeTrendAnalyticsConditions(StringBuilder sb, AnalyticMaster analyticMaster) {

		TrendAnalyticCondition trendCondition = analyticMaster.getTrendCondition();
		if(trendCondition != null) {
			sb.append(writeStartNode("TrendCondition"));
			
			sb.append(writeNode("TimeDimension", trendCondition.getTimeDimension()));
			String trendType = trendCondition.getTrendType();
			sb.append(writeNode("TrendType", trendType));
			// Start and end periods are written only for a trend type of "discrete" in any case,
			// e.g. "Discrete"; any other type yields just the time dimension, type and time point
			// level.
			if(trendType.equalsIgnoreCase("discrete")) {
				sb.append(writeNode("StartPeriod", trendCondition.getStartPeriod()));
				sb.append(writeNode("EndPeriod", trendCondition.getEndPeriod()));
			}
			
			sb.append(writeNode("TimePointLevel", trendCondition.getTimePointLevel()));
			
			sb.append(writeEndNode("TrendCondition"));
		}	
		
	}
	
	/**
	 * Always writes the Conditions wrapper, empty when the analytic has no conditions, with one
	 * Condition child per entry in list order.
	 */
	private void writeAnalyticsConditions(StringBuilder sb, AnalyticMaster analyticMaster) {		
		List<AnalyticCondition> analyticsConditions  = analyticMaster.getConditions();
		
		sb.append(writeStartNode("Conditions"));		
		for(AnalyticCondition analyticsCondition: analyticsConditions) {
			sb.append(writeStartNode("Condition"));
			
			sb.append(writeNode("Type", analyticsCondition.getType().toString()));
			sb.append(writeNode("Category", analyticsCondition.getCategory()));
			sb.append(writeNode("Attribute", analyticsCondition.getAttribute()));
			// Level is written only for DIMENSION_COUNT conditions; other condition types omit the
			// element.
			if(analyticsCondition.getType().equals(ConditionType.DIMENSION_COUNT)) {
				sb.append(writeNode("Level", analyticsCondition.getLevel()));				
			}
			sb.append(writeNode("SequenceNo", String.valueOf(analyticsCondition.getSequenceNo())));
			sb.append(writeNode("Operator", analyticsCondition.getOperator()));
			sb.append(writeNode("LowLimit", analyticsCondition.getLowLimit()));
			sb.append(writeNode("HighLimit", analyticsCondition.getHighLimit()));
			sb.append(writeNode("PercentTotalOption", analyticsCondition.getPercentTotalOption().toString()));
			sb.append(writeNode("Cumilitive", String.valueOf(analyticsCondition.isCumulative())));
			sb.append(writeNode("IsHiddenRule", String.valueOf(analyticsCondition.isHiddenRule())));		
			
			sb.append(writeEndNode("Condition"));
		}
		sb.append(writeEndNode("Conditions"));		
		
	}
	
	/**
	 * Writes one Filter element for each filter of the requested type, with one Node child per
	 * filter member, in the order the analytic returns them.
	 */
	private void writeFilter(AnalyticMaster analyticMaster, DimensionFilterType filterType, StringBuilder sb) {			

		for (AnalyticFilter analyticFilter : analyticMaster.getFilters()) {
			if(analyticFilter.getType().equals(filterType)) {
				sb.append(writeStartNode("Filter"));				
				sb.append(writeNode("Dimension", analyticFilter.getDimensionName()));
				for (AnalyticFilterMember filterMember : analyticFilter.getFilterMembers()) {
					// Each member costs a fresh cube, dimension and node lookup, using the
					// analytic's own cube id rather than the data set passed to marshal.
					DimensionNode dimensionNode = this.getNode(analyticMaster.getCubeMeta().getId(), analyticFilter.getDimensionName(),filterMember.getNodeId());
					sb.append(writeStartNode("Node"));
					sb.append(writeNode("Name", dimensionNode.getName()));
					sb.append(writeNode("Level", String.valueOf(dimensionNode.getLevel())));
					sb.append(writeEndNode("Node"));							
				}
				sb.append(writeEndNode("Filter"));				
			}
		}
		
	}
	
	
	/**
	 * Resolves a node id by fetching the cube by id, taking the named dimension from it, and
	 * asking the same cube service for the node within that cube and dimension.
	 */
	private DimensionNode getNode(String cubeID, String dimensionName, int nodeId ){
		Cube cube=CubeServiceProvider.getCubeService().getCube(cubeID);
		Dimension dimension = cube.getDimension(dimensionName);		
		return CubeServiceProvider.getCubeService().getNode(cube, dimension, nodeId);		
	}
	
	
	

}
