package com.melnenix.viewer.controllers.search.helpers;

import com.melnenix.service.cube.dao.CubeDao;
import com.melnenix.viewer.controllers.search.form.SearchDimensionForm;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.util.LabelValueBean;

/**
 * Helpers of the dimension search action.
 */
public class SearchDimensionActionHelper {

	/**
	 * Filter types of the searched attribute, as SearchLogic reads them.
	 */
	private static final String FILTER_TYPE_DATE = "date";
	/**
	 * The same strings are stored on the form by getFilterList.
	 */
	private static final String FILTER_TYPE_NUMBER = "number";
	private static final String FILTER_TYPE_STRING = "string";

	/**
	 * Only static helpers; never instantiated.
	 */
	private SearchDimensionActionHelper() {
	}

	/**
	 * Gives the filters the selected attribute of the selected dimension can be searched with, and
	 * sets the attribute's filter type on the form: date attributes take Earlier Than, Later Than
	 * and Between; numbers Equal To, Include Only and Exclude; text (and the node name, FULL_NM)
	 * Contains, Begins With, Does Not Contain, Equal To, Include Only and Exclude. Label and value
	 * of each filter are its name, as CubeDao reads it.
	 *
	 * @param zs the user's session
	 * @param form the search form
	 * @return the filters, in the order the screen lists them
	 */
	public static List<LabelValueBean> getFilterList(ZSession zs, SearchDimensionForm form) {
		// The type is stored on the form before the list is built, so the form's type always
		// matches the filters returned.
		String filterType = getFilterType(zs, form.getSearchDimensionSelected(), form.getAttributeSelected());
		form.setSelectedSearchFilterType(filterType);

		String[] filters;
		if (FILTER_TYPE_DATE.equals(filterType)) {
			filters = new String[] { CubeDao.FILTER_EARLIER_THAN, CubeDao.FILTER_LATER_THAN, CubeDao.FILTER_BETWEEN };
		} else if (FILTER_TYPE_NUMBER.equals(filterType)) {
			filters = new String[] { CubeDao.FILTER_EQUAL, CubeDao.FILTER_INCLUDE_ONLY, CubeDao.FILTER_EXCLUDE };
		} else {
			// Covers "string" and any other type.
			filters = new String[] { CubeDao.FILTER_CONTAINS, CubeDao.FILTER_BEGINS, CubeDao.FILTER_DOES_NOT_CONTAIN,
					CubeDao.FILTER_EQUAL, CubeDao.FILTER_INCLUDE_ONLY, CubeDao.FILTER_EXCLUDE };
		}
		List<LabelValueBean> filterList = new ArrayList<LabelValueBean>(filters.length);
		for (String filter : filters) {
			filterList.add(new LabelValueBean(filter, filter));
		}
		return filterList;
	}

	/**
	 * @return the filter type of the attribute: date for date and date-time columns, number for
	 *         numeric ones, string for the others and for an attribute that is no additional
	 *         column of the dimension (the node name)
	 */
	private static String getFilterType(ZSession zs, String dimension, String attribute) {
		// With no dimension or attribute there is nothing to look up, so text filters are offered.
		if (StringUtils.isEmpty(dimension) || StringUtils.isEmpty(attribute)) {
			return FILTER_TYPE_STRING;
		}
		// An unknown dimension or attribute, such as the node name, yields null and falls back to
		// text filters.
		DimensionMeta dimMeta = zs.getCubeMeta().getDimensionByName(dimension);
		ColumnMeta column = (dimMeta == null) ? null : dimMeta.getColumnByName(attribute);
		if (column == null) {
			return FILTER_TYPE_STRING;
		}
		// Qualified case labels need compile-time constants, so ColumnMeta's TYPE_ values must
		// stay constants. Any type not listed gets text filters.
		switch (column.getType()) {
		case ColumnMeta.TYPE_DATE:
		case ColumnMeta.TYPE_DATETIME:
			return FILTER_TYPE_DATE;
		case ColumnMeta.TYPE_DECIMAL:
		case ColumnMeta.TYPE_NUMBER:
		case ColumnMeta.TYPE_INT:
			return FILTER_TYPE_NUMBER;
		default:
			return FILTER_TYPE_STRING;
		}
	}
}
