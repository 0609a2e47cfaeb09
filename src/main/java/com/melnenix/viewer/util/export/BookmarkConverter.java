/*
 * Builds an XML text export of saved bookmarks. marshal fetches each named bookmark for the user
 * within the data set's cube, then appends one BookMark element per bookmark to a shared
 * StringBuilder. Inside each BookMark the order is Header, an optional Filters list, WindowStates,
 * an optional ChartState and an optional SearchMembers block. The same filter writer serves both
 * the bookmark's filter and its search members, and the same dimension writer serves chart rows
 * and columns. Tags and text come from the inherited writeStartNode, writeNode and writeEndNode
 * helpers.
 */
package com.melnenix.viewer.util.export;

import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCrossTabDimensionDetails;
import com.dorsavik.cubem.model.EMWindowState;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.ArrayList;
import java.util.List;

public class BookmarkConverter extends XmlConverter {
	private static final ClassLogger logger = ClassLogger.getInstance(BookmarkConverter.class);	


	/**
	 * The result is the full document wrapped in a BookMarks element, with one BookMark child per
	 * requested name, in the order given.
	 */
	public String marshal(List<String> bookmarkNames, ACUser user, DataSet dataSet) {
		List<EMBookmark> bookMarks = getBookmarkList(bookmarkNames, dataSet, user);
		StringBuilder sb = new StringBuilder();
		sb.append(writeStartNode("BookMarks"));
		for (EMBookmark bookMark: bookMarks) {

			sb.append(writeStartNode("BookMark"));

			writeBookmarkHeader(dataSet, sb, bookMark);

			// The bookmark filter's Filters element sits directly inside BookMark, while search
			// members reuse the same writer but are wrapped in a SearchMembers element so the two
			// lists can be told apart.
			if(bookMark.getFilter() != null) {
				writeFilters(sb, bookMark.getFilter().getFilterMembers());
			}

			// WindowStates is always written, even when the list is empty.
			writeWindowStates(sb, bookMark.getWindowStates());

			EMChartState chartState = bookMark.getEmChartState();
			if(chartState != null) {
				writeChartState(sb, chartState);
			}
			if(bookMark.getSearchMembers() != null) {
				sb.append(writeStartNode("SearchMembers"));
				writeFilters(sb, bookMark.getSearchMembers().getFilterMembers());
				sb.append(writeEndNode("SearchMembers"));
			}
			sb.append(writeEndNode("BookMark"));
		}
		sb.append(writeEndNode("BookMarks"));
		return sb.toString();
	}

	/**
	 * Returns null for an empty name list, so callers must pass at least one name; otherwise every
	 * lookup result is added unchecked, one entry per name.
	 */
	private List<EMBookmark> getBookmarkList(List<String> bookmarkNames, DataSet dataSet, ACUser user) {
		List<EMBookmark> bookMarks =  null;
		if(!bookmarkNames.isEmpty()) {
			bookMarks =  new ArrayList<EMBookmark>();
			EMBookmark bookmark = null;
			for (String aBookmarkName : bookmarkNames) {
				bookmark = BookmarkServiceFactory.getBookmarkService().findByCubeandUserandName(dataSet.getCubeMeta().getId(), aBookmarkName, user.getId());
				bookMarks.add(bookmark);
			}


		}	
		return bookMarks;
	}

	/**
	 * Writes the bookmark's identifying and display fields; the data set name comes from the
	 * caller's DataSet, and isDropped is written as "true" or "false".
	 */
	private void writeBookmarkHeader(DataSet dataSet, StringBuilder sb, EMBookmark bookMark) {
		sb.append(writeStartNode("Header"));	
		sb.append(writeNode("Name", bookMark.getName()));
		sb.append(writeNode("Description", bookMark.getDescription()));
		sb.append(writeNode("Datset", dataSet.getName()));
		sb.append(writeNode("User", bookMark.getAcUser().getName()));
		sb.append(writeNode("isDropped", String.valueOf(bookMark.isHasDropped())));
		sb.append(writeNode("DroppedMembers", bookMark.getDroppedMembers()));
		sb.append(writeNode("Type", bookMark.getType().toString()));
		sb.append(writeNode("Status", bookMark.getStatus().toString()));	
		sb.append(writeNode("MainViewMode", bookMark.getMainViewMode()));
		sb.append(writeEndNode("Header"));
	}

	/**
	 * Emits one WindowState per entry, recording only the name of that window's dimension.
	 */
	private void writeWindowStates(StringBuilder sb, List<EMWindowState> windowStates) {
		sb.append(writeStartNode("WindowStates"));	
		for(EMWindowState windowState : windowStates) {
			sb.append(writeStartNode("WindowState"));
			sb.append(writeNode("Dimension", windowState.getDimensionMeta().getName()));
			sb.append(writeEndNode("WindowState"));
		}

		sb.append(writeEndNode("WindowStates"));
	}


	/**
	 * Writes the chart's flags and category id as decimal or boolean text, then the measure names,
	 * then row and column dimension details, each list inside its own wrapper element.
	 */
	private void writeChartState(StringBuilder sb, EMChartState chartState) {
		sb.append(writeStartNode("ChartState"));

		sb.append(writeNode("ChartName", chartState.getChartName()));
		sb.append(writeNode("ChartSize", chartState.getChartSize().toString()));		
		sb.append(writeNode("IsPercentage", new Boolean(chartState.isAsPercentage()).toString()));
		sb.append(writeNode("CatagoryId", new Integer(chartState.getCategoryId()).toString()));
		sb.append(writeNode("IsOverride", new Boolean(chartState.isOverride()).toString()));
		sb.append(writeNode("IsLegacy", new Boolean(chartState.isLegacyCrossTab()).toString()));
		sb.append(writeStartNode("Measures"));
		for(MeasureMeta aMeausre : chartState.getMeasures()) {
			sb.append(writeNode("Measure", aMeausre.getName()));
		}
		sb.append(writeEndNode("Measures"));
		
		sb.append(writeStartNode("RowDimensions"));
		for(EMCrossTabDimensionDetails rowDimesionDetail : chartState.getRowDimensions()) {
			writeDimensionDetails(sb, rowDimesionDetail);
		}
		sb.append(writeEndNode("RowDimensions"));
		
		sb.append(writeStartNode("ColumnDimensions"));
		for(EMCrossTabDimensionDetails colDimesionDetail : chartState.getColumnDimensions()) {
			writeDimensionDetails(sb, colDimesionDetail);
		}
		sb.append(writeEndNode("ColumnDimensions"));

		sb.append(writeEndNode("ChartState"));
	}

	/**
	 * Writes one crosstab dimension; MaxNodes and MaxLevels are both taken from
	 * getMaxLevelNodeToDisplay, so they always carry the same number.
	 */
	private void writeDimensionDetails(StringBuilder sb, EMCrossTabDimensionDetails rowDimesionDetail) {
		sb.append(writeStartNode("Dimension"));
		sb.append(writeNode("Name", rowDimesionDetail.getDimensionMeta().getName()));
		sb.append(writeNode("SequenceNo", new Integer(rowDimesionDetail.getSequenceNumber()).toString()));
		sb.append(writeNode("MaxNodes", new Integer(rowDimesionDetail.getMaxLevelNodeToDisplay()).toString()));
		sb.append(writeNode("MaxLevels", new Integer(rowDimesionDetail.getMaxLevelNodeToDisplay()).toString()));
		sb.append(writeNode("MaxRowsToDisplay", new Integer(rowDimesionDetail.getMaxNoOfRowToDisplay()).toString()));
		sb.append(writeEndNode("Dimension"));
	}

	/**
	 * Writes one Filter per member, giving its dimension name, member name, level and numeric
	 * filter type as decimal text, e.g. level 2 becomes "2".
	 */
	private void writeFilters(StringBuilder sb, List<FilterMember> filterMembers) {
		sb.append(writeStartNode("Filters"));
		for(FilterMember filterMember : filterMembers) {
			sb.append(writeStartNode("Filter"));
			sb.append(writeNode("Dimension", filterMember.getDimensionMeta().getName()));
			sb.append(writeNode("NodeName", filterMember.getMemberName()));
			sb.append(writeNode("Level", new Integer(filterMember.getNodeLevel()).toString()));
			sb.append(writeNode("Type", new Integer(filterMember.getFilterType()).toString()));
			sb.append(writeEndNode("Filter"));
		}
		sb.append(writeEndNode("Filters"));
	}

	
}
