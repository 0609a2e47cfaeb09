/*
 * Renders a set of feedback records as an HTML table that Excel can open, and returns it as one
 * string. createFeedbackExcel writes the document head and a header row of 22 fixed columns, plus
 * one column per visible measure for unrestricted users. It then asks processExcelFeedbackForId
 * for each feedback's rows, in input order. Each feedback gets a first row whose single-valued
 * cells span all of its rows, while its drill (filter) members and source members sit side by
 * side, one per row, with rowspans chosen so both sides fill the same number of rows.
 */
package com.melnenix.viewer.controllers.feedback.util;

import com.melnenix.cubem.service.DimensionMetaService;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.feedback.FeedbackMemberVO;
import com.melnenix.viewer.feedback.service.FeedbackService;
import com.melnenix.viewer.feedback.service.FeedbackServiceFactory;
import com.melnenix.viewer.feedback.util.FeedbackExportUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMeasure;
import com.dorsavik.cubem.model.EMFeedbackMember;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.WebUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class FeedbackWebUtil {
	private static final ClassLogger logger = ClassLogger.getInstance(FeedbackWebUtil.class);
	/**
	 * Placeholder written wherever a cell would otherwise be empty or null, so that Excel still
	 * renders the cell.
	 */
	private static final String NBSP = "&nbsp;";
	
	/**
	 * Pairs feedbackIds[i] with feedbackIndexIdsArr[i], so the second array must be at least as
	 * long as the first, and every id must resolve to a stored feedback. Header measure columns
	 * and per-row measure cells come from the same measurePrefs instance and the same visibility
	 * test, which keeps data cells under their headers.
	 */
	public static String createFeedbackExcel(String []feedbackIds,String[] feedbackIndexIdsArr,ZSession zs) {		
		CubeMeta cubeMeta = zs.getCubeMeta();
		Locale locale = zs.getUser().getLocale();
		ACUser requestingUser = zs.getUser();
		EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
		// A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class; the pattern
		// comes from the requesting user's own date format.
		SimpleDateFormat formatter = new SimpleDateFormat(requestingUser.getDateFormat());
		String lineSep = System.getProperty("line.separator");
		String id=bundle.getValue("ui.label.ID");
		StringBuilder buf = new StringBuilder();
		// The Office Excel namespace and the ms-excel content type let Excel open this HTML as a
		// sheet, and the charset follows the web layer's encoding.
		buf.append("<HTML xmlns:x=\"urn:schemas-microsoft-com:office:excel\" xmlns=\"http://www.w3.org/TR/REC-html40\"><HEAD>").append(lineSep)
		.append("<meta http-equiv=\"Content-type\"").append(" value=\"application/vnd.ms-excel; charset=").append(WebUtil.getEncoding()).append("\">")
		.append("</HEAD><BODY>");
		buf.append(lineSep).append("<TABLE BORDER=\"2\">")
			.append("<TR>");		
		addColumnHeader(buf, id);
		addColumnHeader(buf,bundle.getValue("ui.label.additional.feedback.id"));		
		addColumnHeader(buf, bundle.getValue("filter.date"));
		addColumnHeader(buf, bundle.getValue("ui.feedback.action.label"));
		addColumnHeader(buf, bundle.getValue("ui.label.User"));
		addColumnHeader(buf, bundle.getValue("ui.feedback.drilled.dimension.label"));
		addColumnHeader(buf, bundle.getValue("ui.label.Name"));
		addColumnHeader(buf, bundle.getValue("ui.feedback.legacyid.label"));
		addColumnHeader(buf, bundle.getValue("ui.feedback.sourcedimension.label"));
		addColumnHeader(buf, bundle.getValue("ui.label.Name"));
		addColumnHeader(buf, bundle.getValue("ui.feedback.legacyid.label"));
		addColumnHeader(buf, bundle.getValue("ui.label.level"));
		addColumnHeader(buf, bundle.getValue("ui.feedback.spend.label"));		
		addColumnHeader(buf, bundle.getValue("ui.feedback.destination.dimension.label"));
		addColumnHeader(buf, bundle.getValue("ui.label.Name"));
		addColumnHeader(buf, bundle.getValue("ui.feedback.legacyid.label"));
		addColumnHeader(buf, bundle.getValue("ui.feedback.comments.label"));

		addColumnHeader(buf, bundle.getValue("ui.feedback.status.label"));
		addColumnHeader(buf, bundle.getValue("ui.feedback.processedby.label"));
		addColumnHeader(buf, bundle.getValue("ui.feedback.processedbyuserid.label"));		
		addColumnHeader(buf, bundle.getValue("ui.feedback.processingdate.label"));
		addColumnHeader(buf, bundle.getValue("ui.feedback.processingcomments.label"));
		// Restricted users get no measure columns at all: measurePrefs stays null, so both the
		// header loop here and the cell loop in processExcelFeedbackForId are skipped.
		boolean isUserRestricted = FilterService.getInstance().isRestrictedUser(zs.getDataSet(), requestingUser);
		Set<EMMeasurePreferences> measurePrefs = null;
		if(!isUserRestricted) {
			try {
				measurePrefs = PreferenceUtil.getMeasurePreferences(cubeMeta, requestingUser);
			} catch (Exception e) {
				// The method declares no throws clause, so EmSystemException must be unchecked;
				// any failure loading preferences is logged and aborts the whole export.
				EmSystemException err = new EmSystemException("errkey.unknown.10001", e.getMessage(), e);
				logger.error("createFeedbackExcel", err.getMessage(), err);
				throw err;
			}												
			String measureName = null;
			if(measurePrefs!=null){
				for(EMMeasurePreferences preference:measurePrefs){
					// Hybrid and calInCal measures are never exported, and only measures flagged
					// visible for feedback get a column; this test must stay identical to the one
					// used for row cells.
					if(!preference.getMeasureMeta().isHybridMeasure() && !preference.getMeasureMeta().isCalInCalMeasure() && preference.isVisibleFeedbackMeasures()){
						measureName = preference.getMeasureMeta().getDisplayName();
						addColumnHeader(buf, measureName);
					}
				}
			}
		}		
		buf.append("</TR>");
		FeedbackService fbService = FeedbackServiceFactory.getFeedbackService();
		// Fetched once per export; each feedback checks its workflow id against this list, both to
		// show a workflow display id and to decide on extended-feedback handling.
		List<String> workflowIdlst = fbService.getWorkFlowIdsForExtendedFeedbacks(cubeMeta.getId());
		for(int index = 0; index<feedbackIds.length ; index++) {
			EMFeedback fb = fbService.getFeedbackById(feedbackIds[index]);
			buf.append(processExcelFeedbackForId(fbService, fb, feedbackIndexIdsArr[index], bundle, workflowIdlst, formatter, measurePrefs, zs));
		}
		buf.append(lineSep).append("</table></body></html>");			
		return buf.toString();
	}

	
	
	
	/**
	 * Returns one or more <tr> rows for a single feedback. The first row holds every column;
	 * continuation rows hold only drill and source cells, because the other cells span all rows.
	 * feedbackIndexId, fbService and the formatter are shared with the caller.
	 */
	private static String processExcelFeedbackForId(FeedbackService fbService, EMFeedback fb, String feedbackIndexId, EmResourceBundle bundle, List<String> workflowIds, DateFormat formatter, Set<EMMeasurePreferences> measurePrefs, ZSession zs) {
		StringBuilder xml = new StringBuilder();
		List<String> restOfDimFilter = new ArrayList<String>();
		List<String> restOfDimSource = new ArrayList<String>();
		
		String feedbacktype = fb.getFeedbackType();
		// Builds a bundle key from the lower-cased type, e.g. type "MAP" gives
		// "feedback.type.map".
		String feedbackType = "feedback.type.";
		feedbackType = feedbackType+feedbacktype.toLowerCase();
		boolean drillPointsPresent = true;
		EMBookmark emBk = fb.getEmBookmark();
		int drillNodes = emBk.getFilter().getFilterMembers().size();
		List<FeedbackMemberVO> sourceMembers = fbService.getSourceMembersForFeedback(fb.getId());
		int sourceNodes = sourceMembers == null ? 0:sourceMembers.size();		
		// Zero counts are raised to 1, so every feedback takes at least one row; e.g. 0 drill and
		// 3 source members give 3 rows.
		int maxOfDrillAndSourceNodes = Math.max(sourceNodes>0 ? sourceNodes : 1, drillNodes>0 ? drillNodes : 1); 
		EMFeedbackMember sourceMemberForExtendedFeedback = null;
		// Extended handling needs all three conditions: type MAP in any case, the app property
		// switched on, and a workflow id found in the extended list.
		if("MAP".equalsIgnoreCase(fb.getFeedbackType()) && ExpenseMapAppProperties.isEmAppAlterFilterOnAdditionalFeedback() ){
			if(workflowIds.contains(fb.getWorkFlowId())){
				sourceMemberForExtendedFeedback = fbService.getProjectedSourceNodeForExtendedFeedback(fb);
				if(sourceMemberForExtendedFeedback!=null) {
					// The projected source member is shown as an extra italic drill row, so the
					// drill count grows and the total row count follows it when needed.
					drillNodes++;
					maxOfDrillAndSourceNodes = Math.max(maxOfDrillAndSourceNodes, drillNodes);
				}
			}
		}
		// A side with one entry (or none) spans every row of the feedback; a side with several
		// starts at span 1, and its last entry is stretched later.
		int drillRowSpan = drillNodes > 1 ? 1 : maxOfDrillAndSourceNodes;
		int sourceNodeRowSpan = sourceNodes>1 ? 1 : maxOfDrillAndSourceNodes;
		drillPointsPresent = drillNodes > 0 ? true : false;
		String feedBackuser=fb.getAcUser().getName();
		String method = fb.getFeedbackType().trim();
		// With custom names enabled, the four known types take their label straight from app
		// properties and are written without a bundle lookup.
		if(ExpenseMapAppProperties.isEnableCustomFeedbackname()) {
			if("Add".equalsIgnoreCase(method)){
				feedbackType=ExpenseMapAppProperties.getFeedbackTypeAdd();
			}
			if("Map".equalsIgnoreCase(method)){
				feedbackType=ExpenseMapAppProperties.getFeedbackTypeMap();
			}
			if("Move".equalsIgnoreCase(method)){
				feedbackType=ExpenseMapAppProperties.getFeedbackTypeMove();	
			}
			if("Rename".equalsIgnoreCase(method)){
				feedbackType=ExpenseMapAppProperties.getFeedbackTypeRename();	
			}
		}
		xml.append("<tr>");
		addMultiRowCell(xml,maxOfDrillAndSourceNodes, String.valueOf(fb.getFeedbackDisplayId()));
		// The workflow display id is shown only when the workflow id is non-blank and also listed
		// as extended; otherwise the cell is blank.
		if(!(StringUtils.isNotBlank(fb.getWorkFlowId())) || !(workflowIds.contains(fb.getWorkFlowId()))) {
			addMultiRowCell(xml,maxOfDrillAndSourceNodes,NBSP);
		}else{
			addMultiRowCell(xml,maxOfDrillAndSourceNodes, String.valueOf(fb.getWorkFlowDisplayId()));
		}

		// x:str marks the cell as a string in Excel's HTML format, so the formatted date is kept
		// as text and not re-parsed.
		addMultiRowCell(xml,maxOfDrillAndSourceNodes, FeedbackExportUtil.formatDate(formatter, fb.getDateCreated()),"x:str");
		if(ExpenseMapAppProperties.isEnableCustomFeedbackname()) {
			addMultiRowCell(xml,maxOfDrillAndSourceNodes,feedbackType);
		}else{
			addMultiRowCell(xml,maxOfDrillAndSourceNodes,bundle.getValue(feedbackType));
		}
		addMultiRowCell(xml,maxOfDrillAndSourceNodes,StringEscapeUtils.escapeHtml(feedBackuser));
		
		
		if(emBk != null) {
			int dimCount = 0;
			for(FilterMember filterMember : emBk.getFilter().getFilterMembers()){				
				// The first filter member fills the drill cells of the first row; each later one
				// is buffered as the drill part of a continuation row.
				if(++dimCount > 1){
					// Example: 2 drill and 4 source members give tail 3, so the second drill
					// member spans rows 2 to 4 and matches the four source rows.
					int tail = Math.abs(drillNodes-sourceNodes)+1;
					int dTail = 1;
					// dimCount counts from 1, so only the last drill entry stretches; when an
					// extended-feedback source member was counted in drillNodes, its row is the last
					// drill entry and stretches instead.
					if( dimCount == drillNodes && sourceNodes > drillNodes) {
						dTail = tail;
					}
					drillRowSpan = dTail;
					StringBuilder restOfDimensionXMLBuf = new StringBuilder();
					addMultiRowCell(restOfDimensionXMLBuf, drillRowSpan, StringEscapeUtils.escapeHtml(filterMember.getDimensionMeta().getDisplayName()));
					addMultiRowCell(restOfDimensionXMLBuf, drillRowSpan, StringEscapeUtils.escapeHtml(filterMember.getMemberName()));		
					addMultiRowCell(restOfDimensionXMLBuf, drillRowSpan, StringEscapeUtils.escapeHtml(filterMember.getLegacyID()));
					restOfDimFilter.add(restOfDimensionXMLBuf.toString());
				} else {
					addMultiRowCell(xml, drillRowSpan, StringEscapeUtils.escapeHtml(filterMember.getDimensionMeta().getDisplayName()));
					addMultiRowCell(xml, drillRowSpan, StringEscapeUtils.escapeHtml(filterMember.getMemberName()));
					addMultiRowCell(xml, drillRowSpan, StringEscapeUtils.escapeHtml(filterMember.getLegacyID()));
				}
			}

			// This row is always added after the real filter members, so it becomes the last
			// continuation row on the drill side and stretches like a last drill entry.
			if(sourceMemberForExtendedFeedback!=null){
				// Example: 2 real filter members plus this one make drillNodes 3; with 5 source
				// members it spans 3 rows, so drill rows total 1+1+3=5.
				int extRowSpan = sourceNodes > drillNodes ? sourceNodes - drillNodes + 1 : 1;
				StringBuilder restOfDimensionXMLBuf = new StringBuilder();
				addMultiRowCell(restOfDimensionXMLBuf, extRowSpan, "<i>"+StringEscapeUtils.escapeHtml(sourceMemberForExtendedFeedback.getDimensionMeta().getDisplayName())+"</i>");
				addMultiRowCell(restOfDimensionXMLBuf, extRowSpan, "<i>"+StringEscapeUtils.escapeHtml(sourceMemberForExtendedFeedback.getMember())+"</i>");
				addMultiRowCell(restOfDimensionXMLBuf, extRowSpan, "<i>"+StringEscapeUtils.escapeHtml(sourceMemberForExtendedFeedback.getMemberLegacyId())+"</i>");
				restOfDimFilter.add(restOfDimensionXMLBuf.toString());
			}
		}
		// With no drill members the three drill cells are blanks spanning all rows, since
		// drillRowSpan then equals the total row count.
		if(!drillPointsPresent){
			addMultiRowCell(xml,drillRowSpan,NBSP);
			addMultiRowCell(xml,drillRowSpan,NBSP);
			addMultiRowCell(xml,drillRowSpan,NBSP);
		}
		if(sourceNodes == 0) {
			// With no source members, one cell covers all five source columns (dimension, name,
			// legacy id, level, spend).
			xml.append("<td colspan=\"5\">").append("All").append("</td>");			
		} else {
			String dimName = null;	
			for(int i = 0, len =  sourceMembers.size(); i < len; i++){
				FeedbackMemberVO fbmVO = sourceMembers.get(i);
				if(null == dimName) {
				// The dimension is looked up once, from the first member, and its name is written
				// on every source row.
				DimensionMeta dimMeta = ApplicationContextLocator.getBean("dimensionMetaService", DimensionMetaService.class).getDimensionMetaById(fbmVO.getDimensionMetaID());
					dimName = dimMeta.getDisplayName();
				}
				if(i > 0) {
					// Mirror of the drill side: e.g. 2 source and 4 drill members give the second
					// source member a span of 3.
					int tail = Math.abs(drillNodes-sourceNodes)+1;
					int sTail = 1;
					if(i == sourceNodes - 1 && sourceNodes < drillNodes) {
						sTail = tail;
					}
					sourceNodeRowSpan = sTail;
					StringBuilder restOfDimensionXMLBuf = new StringBuilder();
					addMultiRowCell(restOfDimensionXMLBuf, sourceNodeRowSpan, StringEscapeUtils.escapeHtml(dimName));
					addMultiRowCell(restOfDimensionXMLBuf, sourceNodeRowSpan, StringEscapeUtils.escapeHtml(fbmVO.getMember()));
					addMultiRowCell(restOfDimensionXMLBuf, sourceNodeRowSpan, StringEscapeUtils.escapeHtml(fbmVO.getMemberLegacyIdd()));
					// Level and spend are written as given, without HTML escaping.
					addMultiRowCell(restOfDimensionXMLBuf, sourceNodeRowSpan, fbmVO.getMemberLevel());
					addMultiRowCell(restOfDimensionXMLBuf, sourceNodeRowSpan, fbmVO.getMemberSpend());
					restOfDimSource.add(restOfDimensionXMLBuf.toString());
				}else {
					addMultiRowCell(xml, sourceNodeRowSpan, StringEscapeUtils.escapeHtml(dimName));
					addMultiRowCell(xml, sourceNodeRowSpan, StringEscapeUtils.escapeHtml(fbmVO.getMember()));
					addMultiRowCell(xml, sourceNodeRowSpan, StringEscapeUtils.escapeHtml(fbmVO.getMemberLegacyIdd()));
					addMultiRowCell(xml, sourceNodeRowSpan, fbmVO.getMemberLevel());
					addMultiRowCell(xml, sourceNodeRowSpan, fbmVO.getMemberSpend());
				}
			}
		}

		// Destination members never add rows: every name and legacy id goes into the first row's
		// cells, separated by <br>.
		List<FeedbackMemberVO> destMembers = fbService.getDestinationMembersForFeedback(fb.getId());

		String dimName = null;
		StringBuilder destNames = new StringBuilder();
		StringBuilder destLegacyIds = new StringBuilder();
		for(int i = 0, len =  destMembers.size(); i < len; i++){
			FeedbackMemberVO fbmVO = destMembers.get(i);
			if(null == dimName) {
			DimensionMeta dimMeta = ApplicationContextLocator.getBean("dimensionMetaService", DimensionMetaService.class).getDimensionMetaById(fbmVO.getDimensionMetaID());
				dimName = dimMeta.getDisplayName();
			}
			// All destination members share the three destination cells of the first row, one
			// per line, so that row keeps the header's width.
			if(i > 0) {
				destNames.append("<br>");
				destLegacyIds.append("<br>");
			}
			// escapeHtml returns null for a null member, and defaultString then substitutes a
			// non-breaking space so the line is kept.
			destNames.append(StringUtils.defaultString(StringEscapeUtils.escapeHtml(fbmVO.getMember()), NBSP));
			destLegacyIds.append(StringUtils.defaultString(StringEscapeUtils.escapeHtml(fbmVO.getMemberLegacyIdd()), NBSP));
		}
		// With no destination members, all three destination cells are blank.
		addMultiRowCell(xml, maxOfDrillAndSourceNodes, dimName == null ? NBSP : StringEscapeUtils.escapeHtml(dimName));
		addMultiRowCell(xml, maxOfDrillAndSourceNodes, destNames.length() > 0 ? destNames.toString() : NBSP);
		addMultiRowCell(xml, maxOfDrillAndSourceNodes, destLegacyIds.length() > 0 ? destLegacyIds.toString() : NBSP);
		
		addMultiRowCell(xml,maxOfDrillAndSourceNodes,StringEscapeUtils.escapeHtml(fb.getComments()));

		String dispo = fb.getDisposition();
		if(dispo == null){
			dispo = NBSP;
		}
		String statusKey = "feedback.status."+dispo.toLowerCase();
		addMultiRowCell(xml,maxOfDrillAndSourceNodes, bundle.getValue(statusKey));
		// A missing disposition user gives an empty string, not null, so these cells stay truly
		// empty and do not get a non-breaking space.
		addMultiRowCell(xml,maxOfDrillAndSourceNodes, fb.getDispositionAcUser()==null?"":StringEscapeUtils.escapeHtml(fb.getDispositionAcUser().getName()));
		addMultiRowCell(xml,maxOfDrillAndSourceNodes, fb.getDispositionAcUser()==null?"":StringEscapeUtils.escapeHtml(fb.getDispositionAcUser().getId()));
		addMultiRowCell(xml,maxOfDrillAndSourceNodes, FeedbackExportUtil.formatDate(formatter, fb.getDispositionDate()),"x:str");
		addMultiRowCell(xml,maxOfDrillAndSourceNodes, StringEscapeUtils.escapeHtml(fb.getDispositionComments()));
		List<EMFeedbackMeasure> fbms = fb.getEMFeedbackMeasures();
		if(measurePrefs!=null){
			for(EMMeasurePreferences measurePref:measurePrefs){
				if(!measurePref.getMeasureMeta().isHybridMeasure() && !measurePref.getMeasureMeta().isCalInCalMeasure() && measurePref.isVisibleFeedbackMeasures()){
					boolean measureValuePresentforFeedback = false;
					MeasureMeta prefMeasureMeta = measurePref.getMeasureMeta();
					// Matches by MeasureMeta equality and stops at the first hit; the value is
					// formatted with the session's virtual currency symbol and the user's number
					// format.
					for (EMFeedbackMeasure fbm : fbms) {						
						if(fbm.getMeasureMeta().equals(prefMeasureMeta)) {
							MeasureInfo info = CubeUtil.genMeasureInfo(fbm.getMeasureMeta(), zs.getVirtualCurrencySymbol());
							String measureValue = FormatUtil.formatMeasure(info,fbm.getMeasureValue(),zs.getUser().getNumberFormat());
							addMultiRowCell(xml, maxOfDrillAndSourceNodes, measureValue);
							measureValuePresentforFeedback = true;
							break;
						}
					}
					// Writing a blank for a measure the feedback lacks keeps the cell count equal
					// to the header's measure columns.
					if(!measureValuePresentforFeedback) {
						addMultiRowCell(xml, maxOfDrillAndSourceNodes,NBSP);
					}
				}
			}
		}
		xml.append("</tr>");
		// Row i+2 gets its drill part, then its source part, so cells fall into the correct
		// columns; if one side has fewer entries, a stretched earlier cell already covers that
		// side's columns.
		int restOfNodes = Math.max(restOfDimSource.size(), restOfDimFilter.size());
		if(restOfNodes>0){
			for(int i = 0; i < restOfNodes; i++) {
				xml.append("<tr>");
				if(i < restOfDimFilter.size()) {
					xml.append(restOfDimFilter.get(i));
				}
				if(i < restOfDimSource.size()) {
					xml.append(restOfDimSource.get(i));
				}
				xml.append("</tr>");
			}
		}
		return xml.toString();
	}
	
	private static void addColumnHeader(StringBuilder sb, String value) {
		// The header text is appended unescaped; callers pass bundle labels and measure display
		// names.
		sb.append("<th>").append(value).append("</th>");
	}
	
	private static void addMultiRowCell(StringBuilder sb, int rowSpan, String value) {
		addMultiRowCell(sb, rowSpan, value, null);
	}
	
	/**
	 * extraTag is inserted as a raw attribute after rowspan; a null value becomes a non-breaking
	 * space, while an empty string stays empty.
	 */
	private static void addMultiRowCell(StringBuilder sb, int rowSpan, String value, String extraTag) {
		if(extraTag == null) {
			sb.append("<TD rowspan=\"").append(rowSpan).append("\">").append(value != null ? value : NBSP).append("</TD>");
		} else {
			sb.append("<TD rowspan=\"").append(rowSpan).append("\" ").append(extraTag).append(">").append(value != null ? value : NBSP).append("</TD>");
		}
	}
}
