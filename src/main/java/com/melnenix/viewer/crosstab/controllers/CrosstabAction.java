package com.melnenix.viewer.crosstab.controllers;

import com.melnenix.charts.ChartType;
import com.melnenix.viewer.controllers.SABaseAction;
import com.melnenix.viewer.crosstab.common.CrosstabActionConstants;
import com.melnenix.viewer.crosstab.common.exceptions.CrosstabBusinessException;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.EMChartStateImpl;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.TabulationPreferences;
import com.dorsavik.expensemap.view.ChartCrossTabUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

/**
 * The generic action of the crosstab screens (create, save, render, regenerate, tabulation
 * preferences). Subclasses give the forward name from executeCrosstabLogic; SABaseAction turns an
 * exception they throw into the "fail" forward with its message.
 */
public abstract class CrosstabAction extends SABaseAction {

	/**
	 * Every crosstab action goes through the subclass hook; an exception thrown there is turned
	 * into the "fail" forward by SABaseAction.
	 */
	protected String executeAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return executeCrosstabLogic(mapping, form, request, response);
	}

	/**
	 * Executes the crosstab logic of the action.
	 * 
	 * @return the name of the forward, or null when the response is written
	 */
	protected abstract String executeCrosstabLogic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws CrosstabBusinessException, Exception;

	/**
	 * The chart state kept in the session for the crosstab shown: a copy of the bookmark's chart
	 * state, with the view and chart type of the crosstab's tabulation preferences where there are
	 * some.
	 */
	protected EMChartState populateChartStateInZsession(EMChartState chartState, TabulationPreferences preferences) {
		// A new EMChartStateImpl is filled field by field, so any field not set below keeps the
		// new object's default.
		EMChartState copy = new EMChartStateImpl();
		copy.setId(chartState.getId());
		copy.setChartName(chartState.getChartName());
		copy.setChartSize(chartState.getChartSize());
		copy.setAsPercentage(chartState.isAsPercentage());
		copy.setCategoryId(chartState.getCategoryId());
		copy.setOverride(chartState.isOverride());
		copy.setLegacyCrossTab(chartState.isLegacyCrossTab());
		copy.setMeasures(chartState.getMeasures());
		// measuresToDisplay holds one id per measure, in the iteration order of the measure set,
		// sized to that set.
		String[] measures = new String[chartState.getMeasures().size()];
		int i = 0;
		for (MeasureMeta meta : chartState.getMeasures()) {
			measures[i++] = meta.getId();
		}
		copy.setMeasuresToDisplay(measures);
		copy.setColumnDimensions(chartState.getColumnDimensions());
		copy.setRowDimensions(chartState.getRowDimensions());
		// Tabulation preferences win for view and chart type; only with null preferences does the
		// bookmark's own choice apply.
		if (preferences != null) {
			copy.setViewType(preferences.getViewType());
			copy.setChartType(preferences.getChartType());
		} else {
			copy.setViewType(chartState.getViewType());
			copy.setChartType(chartState.getChartType());
		}
		return copy;
	}

	/**
	 * Adds the chart types a crosstab can be drawn as: the label from the bundle, the value the
	 * chart type's ordinal.
	 */
	protected void populateGraphTypeList(List<LabelValueBean> graphList, EmResourceBundle bundle) {
		// The option value is getIntValue() as a string, so the posted form value is that number,
		// not the resource key.
		for (ChartType chartType : ChartCrossTabUtil.CHARTS_SUPPORTED_IN_CROSSTAB) {
			graphList.add(new LabelValueBean(bundle.getValue(chartType.getResourceKey()),
					String.valueOf(chartType.getIntValue())));
		}
	}

	/**
	 * The crosstab of the bookmark for the session user; a root user gets the bookmark owner's.
	 */
	protected CrossTab findCrosstabFromBookmarkAndUser(EMBookmark bookMark, ZSession zsToUse) {
		CrossTab crsstab;
		// A root user gets the crosstab of the bookmark owner; any other user only gets a crosstab
		// of their own for this bookmark.
		if (zsToUse.getUser().isRootUser()) {
			crsstab = CrosstabService.getInstance().findByBookmarkandUser(bookMark.getId(),
					bookMark.getAcUser().getId());
		} else {
			crsstab = CrosstabService.getInstance().findByBookmarkandUser(bookMark.getId(),
					zsToUse.getUser().getId());
		}
		return crsstab;
	}

	/**
	 * Puts the column and row dimension names and the name of the chart state into the request.
	 */
	protected void setXYDimensionDisplayNames(HttpServletRequest request, ZSession zs, EMChartState chartState) {
		setRowColumnDimensionDisplayNames(request, zs, chartState.getChartName(),
				CrosstabService.getInstance().getColumnDimensionDisplayString(zs.getUser().getLocale(), chartState),
				CrosstabService.getInstance().getRowDimensionDisplayString(zs.getUser().getLocale(), chartState));
	}

	/**
	 * Puts the given column and row dimension names and crosstab name into the request.
	 */
	protected void setRowColumnDimensionDisplayNames(HttpServletRequest request, ZSession zs, String crosstabName,
			String columnDimensions, String rowDimensions) {
		// The JSP reads the dimension strings and the crosstab name from these three request
		// attributes.
		request.setAttribute(CrosstabActionConstants.RequestParameter.COLUMN_DIMENSIONS, columnDimensions);
		request.setAttribute(CrosstabActionConstants.RequestParameter.ROW_DIMENSIONS, rowDimensions);
		request.setAttribute(CrosstabActionConstants.RequestParameter.CROSSTAB_NAME, crosstabName);
	}
}
