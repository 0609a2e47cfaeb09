/*
 * A Struts action that gates the transaction report on two checks and then builds the header data
 * shown above the transaction list for one selected dimension node. executeAction returns "fail"
 * with a flag attribute when the user lacks transaction column permission or has no transaction
 * column preferences, and otherwise calls setupDataForPageHeader. That method resolves the cube,
 * dimension and node, builds a leaf constraint filter clause and passes these to getNodeRollup for
 * measure totals. The results, the formatted measure values, a transaction count with pagination
 * and the export permission are all stored as request attributes for the view.
 */
package com.melnenix.viewer.transaction.controllers.actions;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.viewer.controllers.SABaseAction;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.transaction.forms.TransactionReportForm;
import com.melnenix.viewer.transaction.logic.TransactionLogic;
import com.melnenix.viewer.transaction.util.TransactionsUtil;
import com.melnenix.viewer.util.PaginationUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class OpenTransactionReportAction extends SABaseAction {

	protected static final ClassLogger LOGGER=ClassLogger.getInstance(OpenTransactionReportAction.class);

	/**
	 * Returns a forward name, "fail" or "success". The permission check runs before the
	 * preferences check, so a user failing both sees only the permission flag, and both failures
	 * set printHeader.
	 */
	protected String executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse repsonse) throws Exception {
		
		TransactionReportForm tForm=(TransactionReportForm)form; 
		ZSession zs=getZSession(request); 
		
		if(!ExpensemapACLUtil.hasTransaction_Column_LevelPermission(zs.getUser())){
			request.setAttribute("transactionColumnLevelPermissionNotExist",Boolean.TRUE);
			request.setAttribute("printHeader",Boolean.TRUE);
			return "fail"; 
		}
		
		if(!TransactionsUtil.preferenceTransactionColumnsExist(zs)){
			request.setAttribute("preferenceTransactionColumnsNotExist",Boolean.TRUE);
			request.setAttribute("printHeader",Boolean.TRUE);
			return "fail"; 
		}
		// Header data is built only after both checks pass, so the header attributes are set only
		// on the "success" path.
		setupDataForPageHeader(tForm,request,zs);
		
		return  "success";
	}
	
	/*
	 * Setup data, to be displayed in the page header above result list. 
	 */
	private void setupDataForPageHeader(TransactionReportForm transactionForm,HttpServletRequest request,ZSession zs)throws Exception{
		LOGGER.info("setupDataForPageHeader");
		
		Long startTime=System.currentTimeMillis();
		
		ViewerCube viewerCube=new ViewerCube(zs);
		Cube objCube=CubeServiceProvider.getCubeService().getCube(zs.getCubeMeta().getId());

		DimensionMeta dimMeta=viewerCube.getZSession().getCubeMeta().getDimensionByName(transactionForm.getDimension());
		Dimension cubeDim=objCube.getDimension(transactionForm.getDimension());
		
		String hierarchyString=CubeServiceProvider.getCubeService().getHierarchyStr(objCube,cubeDim,transactionForm.getSelectedNodeId());
		// When the trimmed hierarchy string equals the dimension name, it is cleared, so
		// nodeFullHierName is null rather than a copy of the dimension name.
		if(dimMeta.getName().equals(hierarchyString.trim())) hierarchyString=null;
		DimensionNode node=CubeServiceProvider.getCubeService().getNode(objCube,cubeDim,transactionForm.getSelectedNodeId());

		// create additional filter in the form filter1 ='value1' and filter2='value2' based on the zsession filter flag
		FilterService filterService=FilterService.getInstance();
		
		String filterClause=null;
		// The form's includeConstraints flag only changes the last argument. The resulting clause
		// is shared by the rollup and the transaction count, so both apply the same filter.
		if(transactionForm.isIncludeConstraints()) filterClause=filterService.getLeafConstraintClause(objCube ,zs,zs.isSessionFilterIncluded(),true);
		else filterClause=filterService.getLeafConstraintClause(objCube ,zs,zs.isSessionFilterIncluded(),false);
		
		// The full preference list goes to the rollup unfiltered; only the loop below narrows it
		// for display.
		MeasureInfo[] measurePrefs = PreferenceUtil.getAllMeasureInfoPreferences(zs.getUser(), dimMeta, true, false,false,
				zs.getVirtualCurrencySymbol());
		//Retrieve the node rollup for the above preferences
		ViewerTreeNode vTreeNode = getNodeRollup(zs,transactionForm,objCube,dimMeta,cubeDim,node,measurePrefs,filterClause);
		
		request.setAttribute("viewerTreeNode", vTreeNode);
		request.setAttribute("nodeFullHierName",hierarchyString);
		request.setAttribute("dimensionDisplayName", CustomLocalizationFactory.getInstance(zs.getUser().getLocale()).getDimensionDisplayName(dimMeta));

		// Both lists are appended together in the loop, so displayMeasures and measureValues stay
		// index-aligned for the view.
		List<MeasureInfo> displayMeasures = new ArrayList<MeasureInfo>(measurePrefs.length);
		List<String> measureValues = new ArrayList<String>(measurePrefs.length);
		for (MeasureInfo m : measurePrefs) {
			// Percent-based calculated measures are skipped before their display name is
			// localized, while hybrid and calc-in-calc measures are localized first and then
			// skipped.
			if (m.isPercentBasedCalculatedMeasure()) {
				continue;
			}
			m.setLocalizedDisplayName(zs.getUser().getLocale());
			if(m.getMeasure().isHybridMeasure() || m.getMeasure().isCalInCalMeasure()){
				continue;
			}
			displayMeasures.add(m);
			// Each value is read from the rollup node by measure name and formatted with the
			// user's number format.
			measureValues.add(FormatUtil.formatMeasure(m, vTreeNode.getMeasureValue(m.getName()),zs.getUser().getNumberFormat()));
		}
		
		
		// The count uses the same selected node id and filter clause as the rollup.
		int transactionCount=TransactionLogic.getTotalTransactionCount(objCube.getName(),cubeDim.getName(),filterClause,transactionForm.getSelectedNodeId());
		
		// Pagination starts at page 1, with the page size taken from the maximum display
		// transaction property and the total from the count above.
		request.setAttribute("pagination",new PaginationUtil(1,ExpenseMapAppProperties.getMaxDisplayTransaction(),transactionCount));
		request.setAttribute("transactionCount",transactionCount);
		request.setAttribute("displayMeasures",displayMeasures);
		request.setAttribute("measureValues",measureValues);
		request.setAttribute("hasExportPermission",ExpensemapACLUtil.hasExportTo_CSV_OR_ExcelPermission(zs.getUser()));
		
		Long endTime=System.currentTimeMillis();
		// Logs the elapsed time in milliseconds since startTime.
		LOGGER.debug("setupDataForPageHeader"," ViewTransactionAction sucessfully processed."+"Duration:"+(endTime-startTime));
	}
	
	/*
	 * Get node's measure and attribute value information.
	 */
	private static ViewerTreeNode getNodeRollup(ZSession zs,TransactionReportForm transactionForm,Cube objCube,DimensionMeta dimMeta,Dimension cubeDim,DimensionNode node,MeasureInfo[] measuresToDisplay, String filterClause) throws CubeException {
		// Describes the rollup request: currency factor, locale, dimension, the selected node as
		// root with its level, the user's display name and the dimension's level count.
		TreeNodeAttributes attr = new TreeNodeAttributes();
		ACUser user = zs.getUser();
		attr.setVirtualCurrencyConversionFactor(zs.getVirtualCurrencyConversionFactor());
		attr.setLocale(user.getLocale());
		attr.setDimensionName(dimMeta.getName());
		String dimensionDisplayName = CustomLocalizationFactory.getInstance(
				user.getLocale()).getDimensionDisplayName(dimMeta);
		// Falls back to the raw dimension name when no localized display name is found.
		attr.setDimensionDisplayName(dimensionDisplayName != null ? dimensionDisplayName
				: dimMeta.getName());
		attr.setRootNodeId(node.getId());
		attr.setRootLevel(node.getLevel());
		attr.setUsername(user.getDisplayName());
		attr.setTotalDimensionLevels(cubeDim.getLevels());

		// A single full_nm detail column is both declared and marked to be populated, so the
		// rollup returns that attribute for the node.
		DetailColumn column=new DetailColumn();		
		column.setName("full_nm");
		column.setDisplayName("full_nm");
		column.setDataType(String.valueOf(4));
		attr.addAttribute(column);
		attr.addAttributeToPopulate(column);
		
		
		// Every measure with currency conversion info is added to the request, not just the
		// displayed ones; the display subset is passed separately as measuresToDisplay.
		for (Measure measure : CubemUtil.getMeasuresWithCurrencyConverionInfo(objCube,zs.getCubeMeta()))
			attr.addMeasure(measure);
		attr.setFilterSqlWhereClause(filterClause);
		
		ViewerTreeNode vTreeNode = new ViewerTreeNode(CubeServiceProvider.getOlapService().getDimensionNodeRollup(cubeDim,attr),
								objCube.getName(), measuresToDisplay, 0, 0);

		// The node name is HTML-encoded and written back to the underlying tree node before it is
		// returned for the page.
		vTreeNode.getTreeNode().setName(EncodeUtil.encodeHTMLSensitiveChar(vTreeNode.getName()));

		return vTreeNode;
	}
}
