/*
 * Supports the cube viewer's search panel. It lists the dimensions and attributes a user may
 * search, runs a search through the OLAP service and pages the results, keeps a per-session set of
 * saved search members, and applies chosen members to the session's table views as a drill-down or
 * a multi-keep. Shared state lives in the ZSession. Its SearchState holds saved members for one
 * dimension at a time, and each TableView holds the dimension state, the multiple keeps and the
 * sort attribute that searches read and that applies change. doApplySaved and getSavedMember need
 * a search state built earlier by doSave or doRemove, and doApply clears it again. In most public
 * methods, exceptions other than EmSystemException are wrapped in one with the key
 * errkey.unknown.10001, logged and rethrown.
 */
package com.melnenix.viewer.search.logic;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.SearchAttributes;
import com.melnenix.service.cube.data.SortAttribute;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.core.PropertyHeading;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.melnenix.viewer.search.SearchNodeVO;
import com.melnenix.viewer.search.util.PagingInfo;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.acl.util.PageIteratorUtil;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubemACLUtil;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.cubem.util.DimPreferenceChangeInfo;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.framework.string.StringOperations;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.BreadCrumbUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.LocaleUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.DimensionStateHome;
import com.dorsavik.expensemap.view2.SearchSaveMember;
import com.dorsavik.expensemap.view2.SearchState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.View2Util;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.struts.util.LabelValueBean;

/**
 * <code>SearchLogic</code> contains methods to apply search, get filter breadcrumb values on.
 *
 */
public class SearchLogic {
	/**
	 * Shared logger; each catch block logs the wrapped exception under the name of the failing
	 * method before rethrowing it.
	 */
	private static final ClassLogger logger = ClassLogger
			.getInstance(SearchLogic.class);

	/**
	 * Resolved once when the singleton is built. getHierarchyStr and getSearchResultsCount use
	 * this field, while the other methods ask CubeServiceProvider again on each call.
	 */
	private ICubeService cubeService = CubeServiceProvider.getCubeService();

	/**
	 * Eagerly created single instance; session data reaches the methods only through their
	 * ZSession argument, never through fields.
	 */
	private static SearchLogic _instance = new SearchLogic();

	public static SearchLogic getInstance() {
		return _instance;
	}

	/**
	 * Private, so getInstance is the only way to get an object; the static methods such as doApply
	 * need no instance.
	 */
	private SearchLogic() {

	}

	/**
	 * Builds one label/value pair per table view of the context view. The label is the localized
	 * dimension name and the value is the internal name that the other methods here take as a
	 * dimension argument. addInSortedOrder inserts each bean in place using
	 * LabelValueBean.CASE_INSENSITIVE_ORDER, so the list needs no separate sort.
	 */
	public List<LabelValueBean> getDimensionsList(ZSession zs) {		
		List<LabelValueBean> dimensions = new ArrayList<LabelValueBean>(zs.getContextView().getTableViews().size());

		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(zs.getUser().getLocale());

		for(TableView tv : zs.getContextView().getTableViews()){
			DimensionMeta dim = tv.getDimensionPreferences().getDimensionMeta();
			LabelValueBean bean = new LabelValueBean();
			bean.setLabel(nameResolver.getDimensionDisplayName(dim));
			bean.setValue(dim.getName());
			CollectionOperations.addInSortedOrder(dimensions, bean, LabelValueBean.CASE_INSENSITIVE_ORDER);
		}
		return dimensions;
	}

	/**
	 * Picks the dimension to preselect in the search form. The preferred search dimension is used
	 * only if the user holds "View" permission on its access-control object. Otherwise the first
	 * dimension CubemUtil returns for "ViewData" is used, and an empty string comes back when
	 * there is none.
	 */
	public String getSearchDimension(ZSession zs) {
		String searchDimension = "";
		// The preference service is looked up in the application context on every call rather than
		// kept in a field.
		UserPreferencesService preferenceService = ApplicationContextLocator
				.getBean("userPreferencesManager",
						UserPreferencesService.class);
		EMCubePreferences cubePreferences = preferenceService
				.getCubePreferences(zs.getUser(), zs.getCubeMeta());

		DimensionMeta searchDim = cubePreferences.getSearchDimension();
		if (searchDim != null && ACManager.getManager().hasPermission(zs.getUser(), "View", searchDim.getACObject())) {
			searchDimension = searchDim.getName();
		} else {
			List<DimensionMeta> dims = CubemUtil.getDimensionMetas(cubePreferences.getCubeMeta(), cubePreferences.getAcUser(), "ViewData");
			if (dims != null && !dims.isEmpty()) {
				searchDimension = dims.get(0).getName();
			}
		}

		return searchDimension;
	}

	/**
	 * Returns the name of the attribute stored in the user's cube preferences, or an empty string
	 * when none is set.
	 */
	public String getSearchAttribute(ZSession zs) {
		String searchAttribute = "";

		UserPreferencesService preferenceService = ApplicationContextLocator
				.getBean("userPreferencesManager",
						UserPreferencesService.class);
		EMCubePreferences cp = preferenceService.getCubePreferences(zs.getUser(), zs.getCubeMeta());

		if (cp.getSearchAttribute() != null) {
			searchAttribute = cp.getSearchAttribute().getName();
		}

		return searchAttribute;
	}

	/**
	 * Lists the attributes the user can search on in the given dimension. Feedback searches use
	 * the viewable attributes from the dimension preferences; standard searches use the viewable
	 * additional columns of the dimension. An empty or unknown dimension name, or a dimension
	 * without such columns, yields the single entry FULL_NM. Unlike getDimensionsList, the label
	 * holds the column name and the value holds the decoded display name.
	 */
	@SuppressWarnings("unchecked")
	public List<LabelValueBean> getAttributeList(ZSession zs, String dimension, boolean isFeedbackSearch, boolean sortAttributes) {
		CubeMeta sessionCube = zs.getCubeMeta();
		DimensionMeta dimMeta = null;

		if (dimension != null && !dimension.equals("")) {
			dimMeta = sessionCube.getDimensionByName(dimension);
		}

		Collection<ColumnMeta> columnMetas = new ArrayList<ColumnMeta>();

		if (dimMeta != null) {
			if (isFeedbackSearch) {
				columnMetas = getDimensionAttributes(zs.getUser(), sessionCube, dimMeta);
			} else {
				// Get Viewable additional columns for attribute search (Standard Search)
				columnMetas = CubemUtil.getViewableAttributes(zs.getUser(), dimMeta.getAdditionalColumns());
			}
		}

		final List<LabelValueBean> attribList = new ArrayList<LabelValueBean>(columnMetas.size());

		// Ensures the list holds at least one choice, with the same text as label and value.
		if (columnMetas.isEmpty()) {
			LabelValueBean bean = new LabelValueBean();
			bean.setLabel("FULL_NM");
			bean.setValue("FULL_NM");
			attribList.add(bean);
		} else {
			MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(zs.getUser().getLocale());

			for (ColumnMeta colMeta : columnMetas) {
				LabelValueBean bean = new LabelValueBean();
				bean.setLabel(colMeta.getName());
				bean.setValue(TableViewUtil.decode(nameResolver.getAttributeDisplayName(colMeta)));

				// With sortAttributes false, the beans keep the iteration order of the source
				// collection.
				if (sortAttributes) {
					CollectionOperations.addInSortedOrder(attribList, bean, LabelValueBean.CASE_INSENSITIVE_ORDER);
				} else {
					attribList.add(bean);
				}
			}
		}

		return attribList;
	}

	/**
	 * Wraps the preference's viewable attributes in a new ArrayList, so a caller can add to or
	 * remove from the result without changing the collection held by the preferences.
	 */
	public Collection<ColumnMeta> getDimensionAttributes(ACUser user, CubeMeta sessionCube, DimensionMeta dimension) {
		UserPreferencesService preferenceService = ApplicationContextLocator
				.getBean("userPreferencesManager",
						UserPreferencesService.class);

		EMDimensionPreferences dp = preferenceService.getDimensionPreferences(user, dimension);
		return new ArrayList<ColumnMeta>(dp.getViewableAttributes());
	}

	/**
	 * Builds the "filter on" breadcrumb text over every table view. A view with more than one
	 * multiple keep adds " <dimension>: " and the localized MultipleKeeps label. Otherwise, if its
	 * dimension state holds a member id above zero, it adds " <dimension>: ", then the parent's
	 * hierarchy string and " > " when the node has a parent, then the node name. Views matching
	 * neither case add nothing, so the result is empty when no dimension is filtered.
	 */
	public String getFilterOn(ZSession zs) {
		try {
			Cube cube = CubeServiceProvider.getCubeService().getCube(zs.getCubeMeta().getId());
			EmResourceBundle bundle = EmLocalizationManager.getBundle(
					"ExpensemapMessagesBundle", zs.getUser().getLocale());

			StringBuffer breadcrumb = new StringBuffer();
			MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(zs.getUser().getLocale());

			for(TableView tv : zs.getContextView().getTableViews()){
				if (tv.getMultipleKeeps().size() > 1) {
					breadcrumb.append(" ").append(
							nameResolver.getDimensionDisplayName(tv.getDimension()))
									.append(": ").append(bundle
											.getValue("ui.label.MultipleKeeps"));

				} else {
					DimensionState ds = tv.getDimensionState();
					if (ds.getMember() > 0) {
						DimensionNode node = CubeServiceProvider.getCubeService()
								.getNode(cube, cube.getDimension(ds.getName()), ds.getMember());

						breadcrumb.append(" ").append(
								nameResolver.getDimensionDisplayName(tv.getDimension()))
										.append(": ");
						String hierNode = null;

						// A parent id above zero triggers the hierarchy prefix; otherwise only the
						// node name is printed.
						if (node.getParentId() > 0) {
							hierNode = getHierarchyStr(node.getParentId(),
									ds.getName(), zs.getCubeMeta().getId());
							breadcrumb.append(hierNode).append(STR_ARROW_CONSTANT);
						}

						breadcrumb.append(node.getName());
					}
				}
			}
			return breadcrumb.toString();
		} catch (Exception ex) {
			// System exceptions pass through unchanged; any other exception is wrapped with
			// errkey.unknown.10001, logged and thrown, the same pattern as in the other catch
			// blocks of this class.
			if (ex instanceof EmSystemException) {
				throw (EmSystemException) ex;
			} else {
				EmSystemException emx = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
				logger.error("getFilterOn()", ex.getMessage(), emx);
				throw emx;
			}
		}

	}

	/**
	 * Decides whether the dimension's current selection allows a multi-keep. It returns true when
	 * the selected member id is positive and is a leaf of the dimension, or when the view has at
	 * least one multiple keep and BreadCrumbUtil reports they are not all dimension roots. Both
	 * checks run, and either one alone is enough.
	 */
	public boolean isMultiKeep(ZSession zs,String dimension) {
		try {
			boolean canAdd = false;
			TableView tv = zs.getContextView().getTableView(dimension);
			DimensionState dimState = tv.getDimensionState();

			int members = dimState.getMember();
			if (members > 0) {
				if (checkForLeafNode(zs,members, dimension)) {
					canAdd = true;
				}
			}

			if (tv.getMultipleKeeps().size() > 0) {	
				if (!BreadCrumbUtil.areTvsMultiKeepsDimRoots(tv)) {
					canAdd = true;
				}
			}

			return canAdd;
		} catch (Exception ex) {
			if (ex instanceof EmSystemException) {
				throw (EmSystemException) ex;
			} else {
				EmSystemException emx = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
				logger.error("isMultiKeep()", ex.getMessage(), emx);
				throw emx;
			}
		}
	}


	/**
	 * Checks whether the given member is a leaf node of the dimension.
	 *
	 * @param zs
	 * @param memberNode
	 * @param dimName
	 * @return true if the member is a leaf node
	 */
	private static boolean checkForLeafNode(ZSession zs,int memberNode,
			String dimName) {
		// Fetches the cube and resolves the dimension by name on every call; isMultiKeep and
		// iDrilldown both use this as their leaf test.
		ICubeService cubeService = CubeServiceProvider.getCubeService();
		Cube cube = cubeService.getCube(zs.getCubeMeta().getId());
		Dimension dim = cube.getDimension(dimName);
		return cubeService.isLeafNode(cube, dim, memberNode);
	}

	/**
	 * Called from the server side in order for the search to proceed.
	 *
	 * @return the matching nodes, or null if there is no search string or the
	 *         user may not view the dimension data
	 */
	public TreeNode[] getSearchResults(ZSession zs, String dimension,
			String searchFilter, String searchString, String highLimit,
			char delimeter, boolean keepbc, boolean addToBC,
			String attributeName, String attributeType) {
		// Assembles a TreeNodeAttributes request and passes it to the OLAP service's search with
		// rollup. The request holds the measures allowed for this user, the constraint WHERE
		// clause from getFilterClause, the search attributes, a default sort when needed, and the
		// columns to show and to fill. An empty search string returns null before any cube work,
		// and so does a user without view-data permission; a null search string passes the first
		// check.
		try {
			TreeNode[] treeNode = null;			
			//If no search string is specified then we return null.
			if("".equals(searchString)){
				return treeNode;
			}			
			// The cube id comes from the session's data set here, while most other methods use
			// zs.getCubeMeta().
			Cube cube = CubeServiceProvider.getCubeService().getCube(zs.getDataSet().getCubeMeta().getId());
			Dimension dim = cube.getDimension(dimension);
			// The table view is looked up by the cube dimension's own name, so the view, its
			// preferences and the permission check all refer to the same dimension.
			TableView tv = zs.getContextView().getTableView(dim.getName());
			EMDimensionPreferences dimPrefs = tv.getDimensionPreferences();
			DimensionMeta dimMeta = dimPrefs.getDimensionMeta();
			
			//Need to check for View Data Permission of the ACUser.
			if (!CubemACLUtil.hasViewDataPermission(zs.getUser(), dimMeta))
				return null;
			
			TreeNodeAttributes attributes = new TreeNodeAttributes();
			attributes.setVirtualCurrencyConversionFactor(zs.getVirtualCurrencyConversionFactor());
			SearchAttributes searchAttributes = getSearchAttributes(zs, searchFilter,
					searchString, highLimit, delimeter, attributeName, attributeType);
			attributes.setDimensionName(dim.getName());
			attributes.setDimensionDisplayName(dim.getDisplayName());
			// Asks for results down to the dimension's deepest level, the same value getMaxLevel
			// returns.
			attributes.setDesiredLevel(dim.getLevels());
			attributes.setUsername(zs.getUser().getName());
			
			// Base and hybrid measures are both chosen by CubemUtil, passing the user, from the
			// measures attached to this dimension plus the cube's calculated measures.
			Set<MeasureMeta> allMeasures = zs.getCubeMeta().getDimensionByName(dim.getName()).getMeasureMetas();
			List<MeasureMeta> allCalculatedMeasures = zs.getCubeMeta().getCalculatedMeasures();
			
			// Add base measures
			for (Measure measure : CubemUtil.getBaseMeasures(cube, allMeasures,allCalculatedMeasures,zs.getUser())) {
				attributes.addMeasure(measure);
			}

			// Add hybrid measures
			for (MeasureInfo measureInfo : CubemUtil.getHybridMeasures(cube,allMeasures, allCalculatedMeasures, zs.getUser())) {
				attributes.addHybridMeasure(measureInfo);
			}
			
			attributes.setLocale(zs.getUser().getLocale());

			String filterWhereClause = getFilterClause(zs, keepbc, addToBC, cube);

			attributes.setFilterSqlWhereClause(filterWhereClause);
			attributes.setSearchAttributes(searchAttributes);			
			SortAttribute sortAttribute = tv.getSortAttribute();
			
			//Need to check whether Sort Preferences have Changed since last fetch...
			boolean readAgain = DimPreferenceChangeInfo.getInstance().hasDimPrefChangedAndRemove(zs.getUser().getId(), dimPrefs.getDimensionMeta().getName());			
			// Top attribute is null means neither attribute or measure have been sorted upon
			// Need to set a sort on the tableview default sort is by column not by measure
			if(null == sortAttribute || readAgain){
				ColumnMeta sortMeColumn = dimPrefs.getSortByColumn();
				MeasureMeta sortMeMeasure = dimPrefs.getSortByMeasure();
				boolean sortDescending = dimPrefs.isSortDescending();
				// Maps the preference flag to the int convention of sortDimensionByProperty, where
				// any value above zero means ascending: descending gives 0 and ascending gives 1.
				int ascendingSort = sortDescending ? 0 : 1;
				
				int propertyType = PropertyHeading.TYPE_ATTRIBUTE;
				String propertyId = "";
				
				// A sort column takes priority over a sort measure. If neither is set, the view is
				// sorted as an attribute with an empty column name.
				if(sortMeColumn != null){
					propertyId = sortMeColumn.getName();
				}
				else if(sortMeMeasure != null){
					propertyId = sortMeMeasure.getName();
					propertyType = PropertyHeading.TYPE_MEASURE;
				}				
				sortDimensionByProperty(zs, dimension, propertyId, propertyType, ascendingSort);				
			}
			
			// From here on tv.getSortAttribute() is non-null whenever the block above ran, because
			// sortDimensionByProperty stores a new SortAttribute on a view that had none. The loop
			// below dereferences it for each column.
			attributes.setSortAttribute(tv.getSortAttribute());
			
			//Logic to add Sort Column in case it does not exist in the attributes list
			boolean viewAttributeContainsSortColumn = false;
			boolean viewSearchAttribute = false;

			MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(zs.getUser().getLocale());

			// Add View Attributes First
			for (ColumnMeta meta : dimPrefs.getViewableAttributes()) {
				DetailColumn column = new DetailColumn();
				column.setName(meta.getName());
				column.setDisplayName(nameResolver.getAttributeDisplayName(meta));
				column.setDataType("" + meta.getType());
				column.setDisplayFormat(column.getDisplayFormat());

				if (meta.getName().equalsIgnoreCase(tv.getSortAttribute().getSortColumnName())) {
					viewAttributeContainsSortColumn = true;
				}
				if (meta.getName().equalsIgnoreCase(attributeName)) {
					viewSearchAttribute = true;
				}

				attributes.addAttribute(column);
				attributes.addAttributeToPopulate(column);
			}

			// Need to add search Attribute, in case Search attribute is not
			// there in the View Attributes List
			if (!viewSearchAttribute) {
				for (ColumnMeta columnMeta : dimMeta.getAdditionalColumns()) {
					if (columnMeta.getName().equals(attributeName)) {
						DetailColumn column = new DetailColumn();
						column.setName(columnMeta.getName());
						column.setDisplayName(nameResolver.getAttributeDisplayName(columnMeta));
						column.setDataType("" + columnMeta.getType());
						column.setDisplayFormat(column.getDisplayFormat());

						attributes.addAttributeToPopulate(column);
						break;
					}
				}
			}

			// Need to find the column identified by the Sort Column
			if (!viewAttributeContainsSortColumn && !tv.getSortAttribute().isMeasure()
					&& dimPrefs.getSortByColumn() != null) {
				DetailColumn column = new DetailColumn();
				ColumnMeta meta = dimPrefs.getSortByColumn();
				column.setName(meta.getName());
				column.setDisplayName(nameResolver.getAttributeDisplayName(meta));
				column.setDataType("" + meta.getType());
				column.setDisplayFormat(column.getDisplayFormat());

				attributes.addAttributeToPopulate(column);
			}
					
			treeNode = CubeServiceProvider.getOlapService().getSearchWithRollup(dim, attributes);
			
			//Set the populated attributes on each node
			formatAttributes(treeNode, attributes.getAttributesToPopulate(), zs.getUser().getDateFormat());			

			return treeNode;
		} catch (Exception ex) {
			if (ex instanceof EmSystemException) {
				throw (EmSystemException) ex;
			} else {
				EmSystemException emx = new EmSystemException(
						"errkey.unknown.10001", ex.getMessage(), ex);
				logger.error("getSearchResults()", ex.getMessage(), emx);
				throw emx;
			}
		}
	}

	/**
	 * Method to arrive at the valid search attributes for dimension type search
	 * nodes.
	 *
	 * @param zs
	 * @param searchFilter
	 * @param searchString
	 * @param highLimit
	 * @param delimeter
	 * @param attributeName
	 * @param attributeType
	 * @return the search attributes
	 */
	private SearchAttributes getSearchAttributes(ZSession zs,
			String searchFilter, String searchString, String highLimit,
			char delimeter, String attributeName, String attributeType) {
		// The filter is copied unchanged. The attribute type is tested first: a "date" type parses
		// the search string with the user's own date format and rewrites it as MM/dd/yyyy. A date
		// attribute is therefore never split, even under "Include Only" or "Exclude".
		// attributeType must not be null.
		SearchAttributes searchAttributes = new SearchAttributes();
		searchAttributes.setFilter(searchFilter);

		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

		if (attributeType.equalsIgnoreCase("date")) {
			Date date = LocaleUtil.getJavaDateFromString(zs.getUser().getDateFormat(), searchString);
			searchAttributes.setSearchString(dateFormat.format(date));
		} else if ("Include Only".equalsIgnoreCase(searchFilter)
				|| "Exclude".equalsIgnoreCase(searchFilter)) {
			// For non-date attributes, "Include Only" and "Exclude" filters turn the search string
			// into a list by splitting it on the delimiter with StringOperations.splitToList.
			searchAttributes.setDelimetedSearchString(StringOperations
					.splitToList(searchString, delimeter, true, false));
		} else {
			searchAttributes.setSearchString(searchString);
		}

		// The high limit is always treated as a date, whatever the attribute type; a null or empty
		// value leaves it unset.
		if (highLimit != null && !highLimit.equals("")) {
			Date highDate = LocaleUtil.getJavaDateFromString(zs.getUser().getDateFormat(), highLimit);
			searchAttributes.setHighLimit(dateFormat.format(highDate));
		}

		searchAttributes.setSearchAttribute(attributeName);

		return searchAttributes;
	}

	/**
	 *
	 * The following method will check the previous search dimension and
	 * prevoius saved member.
	 */

	public List<SearchNodeVO> checkPreviousSearch(String dimType, String dimension, ZSession zs) {
		List<SearchNodeVO> rowNode = new ArrayList<SearchNodeVO>();

		// Only "Dimension" searches, compared case-insensitively, return saved members. Any other
		// type, a session without a search state, or a state saved for another dimension all give
		// an empty list.
		if ("Dimension".equalsIgnoreCase(dimType)) {

			SearchState ss = zs.getSearchState();

			if (ss != null) {
				if (dimension.equalsIgnoreCase(ss.getDimension())) {
					Iterator<SearchSaveMember> enumeration = ss.getSearchMembers().values().iterator();

					while (enumeration.hasNext()) {
						SearchSaveMember ssm = enumeration.next();
						String saved_name = ssm.getNodeName();
						int nodeLevel = ssm.getLevel();
						// doSave stores the node level minus one. A node at level 2 or deeper is
						// therefore shown by its hierarchy string, while a level-1 node keeps its
						// bare name.
						if (nodeLevel > 0) {
							saved_name = ssm.getParentsHierarchy();
						}
						// Node ids are kept as strings; parseInt throws NumberFormatException for
						// any id that is not an integer.
						SearchNodeVO searchVo = new SearchNodeVO(Integer.parseInt(ssm.getNodeID()), nodeLevel, saved_name);

						rowNode.add(searchVo);
					}
				}
			}
		}

		return rowNode;
	}

	/**
	 * Clears the search state of the session.
	 *
	 * @param zs
	 */
	public void clearZSessionSearchMember(ZSession zs) {
		if (zs.getSearchState() != null) {
			zs.setSearchState(null);
		}
	}

	/**
	 *  This method returns the paged search results
	 *
	 * @param treeNode
	 * @param pageNo
	 * @param pageInfo
	 * @return the nodes of the requested page
	 */
	public List<TreeNode> getPagedResults(TreeNode[] treeNode, int pageNo, PagingInfo pageInfo) {
		// Rows per page come from the max-search-rows property, falling back to 10 when it is 0.
		// The PagingInfo passed in is filled in place with page numbers, next/previous flags,
		// offset and the size used for the loop.
		int noOfRowsPerPage=0;
		if(ExpenseMapAppProperties.getMaxSearchRows()!=0) {
			noOfRowsPerPage = ExpenseMapAppProperties.getMaxSearchRows();
		} else {
			noOfRowsPerPage = 10;
		}
		// PageIteratorUtil derives the page count, offset and limit for the requested page over
		// treeNode.length rows, so treeNode must not be null.
		PageIteratorUtil pageUtil = new PageIteratorUtil(pageNo,noOfRowsPerPage,treeNode.length);

		pageInfo.setCurrentPageNo(pageNo);
		// Previous and next numbers are plain pageNo minus and plus one; whether those pages exist
		// is reported separately through setPrevious and setNext.
		pageInfo.setPreviousPageNo(pageNo - 1);
		pageInfo.setNextPageNo(pageNo + 1);

		pageInfo.setLastPageNo(pageUtil.getTotalNoOfPages());

		pageInfo.setNext(pageUtil.hasNext());
		pageInfo.setPrevious(pageUtil.hasPrevious());
		pageInfo.setTotalNoOfPages(pageUtil.getTotalNoOfPages());
		int offset = pageUtil.getCurrentPageOffset();

		pageInfo.setOffSet(offset);
		int limit = pageUtil.getCurrentPageLimit();
		int tempSize = 0;
		List<TreeNode> tempResults = null;

		// When the offset lies past the end of the array, no list is built and null is returned
		// rather than an empty list.
		if (offset <= treeNode.length) {
			tempResults = new ArrayList<TreeNode>(limit);

			// tempSize is the smaller of limit and the array length, so the loop stays inside the
			// array. For example, offset 11 and limit 20 over 15 nodes gives tempSize 15 and
			// copies indexes 10 to 14, five nodes.
			if (limit <= treeNode.length) {
				tempSize = limit;
			}
			if (limit > treeNode.length) {
				tempSize = treeNode.length;
			}

			pageInfo.setTempSize(tempSize);

			// A positive offset starts the copy one index lower; an offset of 0 starts at index 0.
			for (int i = (offset > 0 ? (offset - 1) : offset); i < tempSize; i++) {
				tempResults.add(treeNode[i]);
			}
		}

		return tempResults;
	}

	/**
	 * Returns the members saved in the session search state.
	 *
	 * @param zs
	 */
	public List<SearchNodeVO> getSavedMember(ZSession zs) {
		List<SearchNodeVO> rowNodes = new ArrayList<SearchNodeVO>();
		// The session must hold a search state. The result matches checkPreviousSearch without its
		// type and dimension checks, showing the hierarchy string for saved levels above zero.
		SearchState ss = zs.getSearchState();
		Iterator<SearchSaveMember> enumeration = ss.getSearchMembers().values().iterator();

		while (enumeration.hasNext()) {
			SearchSaveMember ssm = enumeration.next();
			String saved_node = ssm.getNodeID();
			int nodeId = Integer.parseInt(saved_node);
			String saved_name = ssm.getNodeName();
			int nodeLevel = ssm.getLevel();
			if (nodeLevel > 0) {
				saved_name = ssm.getParentsHierarchy();
			}
			SearchNodeVO searchVo = new SearchNodeVO(nodeId, nodeLevel, saved_name);
			rowNodes.add(searchVo);
		}

		return rowNodes;
	}

	/**
	 * Returns the hierarchy path of the given node.
	 *
	 * @param nodeId
	 * @return the hierarchy string
	 */
	public String getHierarchyStr(int nodeId, String dimension, String cubeId) {
		Cube cube = null;
		// The cube is fetched on each call and the text comes from the cube service field.
		// getFilterOn passes a parent id here, while doSave passes the saved node's own id.
		cube = CubeServiceProvider.getCubeService().getCube(cubeId);
		Dimension dim = cube.getDimension(dimension);
		return cubeService.getHierarchyStr(cube, dim, nodeId);
	}

	// code for Apply
	/**
	 * @param zs
	 * @param dimensionName
	 * @param keepbc
	 * @param member
	 * @param useSessionFilter
	 */
	public static void doApply(ZSession zs,String dimensionName, boolean keepbc, int[] member, boolean useSessionFilter) {
		try {
			// Without keepbc, TableViewUtil.deleteAllConstraints runs before the members are
			// applied.
			if (!keepbc) {
				TableViewUtil.deleteAllConstraints(zs);
			}

			// Two or more members become a multi-keep, and exactly one becomes a drill-down to
			// that member. An empty array fails on member[0] and surfaces as an EmSystemException.
			if (member.length > 1) {
				keepOnly(dimensionName, zs, member);
			} else {
				iDrilldown(dimensionName, zs, member[0]);
			}

			// After applying, the saved search state and the last bookmark id are cleared, so a
			// later doApplySaved needs a new doSave first.
			zs.setSearchState(null);
			zs.setLastBookmarkID(null);
		} catch (Exception ex) {
			if (ex instanceof EmSystemException) {
				throw (EmSystemException) ex;
			} else {
				EmSystemException emx = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
				logger.error("doApply()", ex.getMessage(), emx);
				throw emx;
			}
		}
	}

	/**
	 * Code for Applied Saved Search
	 * @param zs
	 * @param dimensionName
	 * @param keepbc
	 * @param useSessionFilter
	 */
	public static void doApplySaved(ZSession zs, String dimensionName, boolean keepbc, boolean useSessionFilter) {
		try {
			// Collects every saved node id of the session's search state, which must exist, and
			// applies them in one doApply call. Two or more saved members therefore become a
			// multi-keep and one becomes a drill-down. Ids travel Integer to String array to int
			// array through the Util helpers, in the map's iteration order. The dimensionName
			// argument is used as given, not the dimension stored in the state.
			Collection<Integer> cMembers = new Vector<Integer>();
			SearchState ss = zs.getSearchState();

			Iterator<SearchSaveMember> enumeration = ss.getSearchMembers().values().iterator();

			while (enumeration.hasNext()) {
				SearchSaveMember ssm = enumeration.next();
				cMembers.add(new Integer(ssm.getNodeID()));
			}

			int[] member = Util.stringArtoIntAr(Util.integerObjtoStringAr(cMembers));

			doApply(zs, dimensionName, keepbc, member, useSessionFilter);
		} catch (Exception ex) {
			if (ex instanceof EmSystemException) {
				throw (EmSystemException) ex;
			} else {
				EmSystemException emx = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
				logger.error("doApplySaved()", ex.getMessage(), emx);
				throw emx;
			}
		}
	}

	// code for save search
	/**
	 * @param zs
	 * @param dimension
	 * @param saved
	 * @param useSessionFilter
	 */
	public void doSave(ZSession zs, String dimension, int[] saved, boolean useSessionFilter) {
		// Adds the given node ids to the session's saved members for this dimension. A search
		// state for another dimension, compared case-insensitively, is dropped first, so saved
		// members never mix dimensions. A newly created state gets this dimension name and an
		// empty map.
		Cube cube = null;
		try {
			cube = CubeServiceProvider.getCubeService().getCube(zs.getCubeMeta().getId());
			Dimension dim = cube.getDimension(dimension);
			SearchState ss1 = zs.getSearchState();
			Map<Integer, SearchSaveMember> htsm = null;

			if (ss1 != null && !dimension.equalsIgnoreCase(ss1.getDimension())) {
				zs.setSearchState(null);
			}

			SearchState ss = zs.getSearchState();

			if (ss == null) {
				ss = View2Util.getSearchStateHome().create();
				ss.setDimension(dimension);
				htsm = new HashMap<Integer, SearchSaveMember>();
			} else {
				htsm = ss.getSearchMembers();
			}

			// Each id is looked up as a node, and its entry stores the node name, its hierarchy
			// string, an empty measures text and its level minus one. Entries are keyed by node
			// id, so saving an id twice leaves one entry holding the latest data.
			for (int memIndex = 0; memIndex < saved.length; memIndex++) {
				SearchSaveMember ssm = View2Util.getSearchSaveMemberHome().create();

				int nodeID = saved[memIndex];
				DimensionNode node = CubeServiceProvider.getCubeService().getNode(cube, dim, nodeID);
				String parentsHierarchy = getHierarchyStr(node.getId(), dimension, zs.getCubeMeta().getId());

				ssm.setNodeID("" + nodeID);
				ssm.setNodeName(node.getName());
				ssm.setParentsHierarchy(parentsHierarchy);
				ssm.setMeasures("");
				// With the minus one, a level-1 node stores 0, which checkPreviousSearch and
				// getSavedMember show by name, while deeper nodes show their hierarchy.
				ssm.setLevel(node.getLevel()-1);
				htsm.put(nodeID, ssm);
			}

			// The map and state are written back even when they were already in the session, which
			// also covers a newly created state.
			ss.setSearchMembers(htsm);
			zs.setSearchState(ss);
		} catch (Exception ex) {
			if (ex instanceof EmSystemException) {
				throw (EmSystemException) ex;
			} else {
				EmSystemException emx = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
				logger.error("doSave()", ex.getMessage(), emx);
				throw emx;
			}
		}
	}

	/**
	 * @param dimension
	 * @param zs
	 * @param saved
	 * @param keepbc
	 * @param dimType
	 */
	public void doRemove(String dimension, ZSession zs, String[] saved, boolean keepbc, String dimType) {
		try {
			// Removes the given node ids, parsed as integers, from the saved members; ids that are
			// not saved are ignored. Without a search state, a new empty one with no dimension set
			// is created and stored, so the session holds a search state afterwards.
			SearchState ss = zs.getSearchState();
			Map<Integer, SearchSaveMember> htsm = null;

			if (ss == null) {
				ss = View2Util.getSearchStateHome().create();
				htsm = new HashMap<Integer, SearchSaveMember>();
			} else {
				htsm = ss.getSearchMembers();
			}

			for (int memIndex = 0; memIndex < saved.length; memIndex++) {
				int nodeID = Integer.parseInt(saved[memIndex]);
				SearchSaveMember ssm = htsm.get(nodeID);
				if (ssm != null) {
					htsm.remove(nodeID);
				}
			}

			ss.setSearchMembers(htsm);
			zs.setSearchState(ss);
		} catch (Exception ex) {
			if (ex instanceof EmSystemException) {
				throw (EmSystemException) ex;
			} else {
				EmSystemException emx = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
				logger.error("doRemove()", ex.getMessage(), emx);
				throw emx;
			}
		}
	}

	// code for multi keep
	/**
	 * @param dimension
	 * @param zs
	 * @param dimMember
	 * @throws Exception
	 */
	private static void keepOnly(String dimension, ZSession zs, int[] dimMember)
			throws Exception {
		// Rebuilds the multiple keeps of the dimension's view from the members pending in its
		// temporary keep list, combined by Util.merge with dimMember, pending ones first. Row
		// offsets of all views and checked nodes are reset, and the view's expand level is set to
		// 0 before the keeps are rebuilt.
		DimensionStateHome dsHome = View2Util.getDimensionStateHome();

		TableView tv = zs.getContextView().getTableView(dimension);

		List<DimensionState> multiKeepsTemp = tv.getMultipleKeepsTemp();

		int[] dimMemberTemp = new int[multiKeepsTemp.size()];

		for (int tmpIndex = 0; tmpIndex < multiKeepsTemp.size(); tmpIndex++) {
			int temp = multiKeepsTemp.get(tmpIndex).getMember();
			dimMemberTemp[tmpIndex] = temp;
		}

		//if the user selects a scenario dimension which is not the last selected, then we need to append it to multikeep
		//temp, so that it can be merged when user click on apply button.
		dimMember = (dimMember == null) ? new int[0] : dimMember;
		dimMember = Util.merge(dimMemberTemp, dimMember);

		TableViewUtil.resetRowOffsetOnAllTableViews(zs.getContextView().getTableViews());
		TableViewUtil.resetCheckedNodesOnAllTableViews(zs.getContextView().getTableViews(), dimension);

		tv.setExpandToLevel(0);
		// The lists are cleared only after their members were copied into dimMemberTemp above;
		// clearing them first would lose those members.
		tv.getMultipleKeeps().clear();
		tv.getMultipleKeepsTemp().clear();

		if (dimMember != null) {
			for (int k = 0; k < dimMember.length; k++) {
				//we add the multikeeps only if they are not already added.
				if(!TableViewUtil.hasDimensionState(tv.getMultipleKeeps(), dimension, dimMember[k])){
					DimensionState ds = dsHome.create();
					ds.setName(dimension);
					ds.setMember(dimMember[k]);
					tv.getMultipleKeeps().add(ds);
				}
			}
		}

	}

	/**
	 * @param drillDimension
	 * @param zs
	 * @param drillMember
	 * @throws Exception
	 */
	private static void iDrilldown(String drillDimension, ZSession zs, int drillMember) throws Exception {

		// Clears the view's keeps, pending keeps and expanded nodes, and resets row offsets and
		// checked nodes on all views. When the dimension preferences carry a root filter with
		// members, the drill is checked against it. Only when neither the dimension's root node
		// nor any of its direct children is a filter root member is the drill member replaced by
		// the preferred root member, with each filter root member added as a leaf constraint.
		TableView tv = zs.getContextView().getTableView(drillDimension);

		TableViewUtil.resetRowOffsetOnAllTableViews(zs.getContextView().getTableViews());
		TableViewUtil.resetCheckedNodesOnAllTableViews(zs.getContextView().getTableViews(), drillDimension);
		tv.getMultipleKeeps().clear();
		tv.getMultipleKeepsTemp().clear();
		tv.getExpandedList().clear();
		Filter rootFilter = tv.getDimensionPreferences().getRootPreferenceFilter();

		if (rootFilter != null && rootFilter.getFilterMembers().size() > 0) {
			List<FilterMember> filterRootMembers = rootFilter.getFilterMembers();
			boolean isDescendant = false;
			ViewerCube viewer = new ViewerCube(zs);
			ViewerTreeNode vtreeNode = viewer.getRootNode(drillDimension);
			TreeNode treeNode = vtreeNode.getTreeNode();

			int drillmemberId = treeNode.getId();
			TreeNode[] drillMembers = treeNode.getChildren();

			// For example, with filter root members 7 and 12 and root children 5, 7 and 9, the
			// match on 7 sets isDescendant and ends both loops, so the requested member is kept.
			for (int dmpIndex = 0; dmpIndex < drillMembers.length; dmpIndex++) {
				int nextDrillMemParentId = drillMembers[dmpIndex].getId();

				for (FilterMember rootMem : filterRootMembers) {
					int rootMemId = rootMem.getNode();
					if (nextDrillMemParentId == rootMemId
							|| drillmemberId == rootMemId) {
						isDescendant = true;
						break;
					}
				}

				if (isDescendant) {
					break;
				}
			}

			if (!isDescendant) {
				drillMember = tv.getDimensionPreferences().getRootMember();
				for (FilterMember rootMem : filterRootMembers) {
					CubeUtil.addleafmemberToConstraints(zs, tv.getDimensionState().getName(), rootMem.getNode());
				}
			}
		}

		// The chosen member becomes the view's selected member. If it is not a leaf, that same
		// DimensionState object is also added as the view's only keep, so a later change to one
		// shows in the other.
		tv.getDimensionState().setMember(drillMember);

		//Logic to check for leaf node here...

		if (!checkForLeafNode(zs, drillMember, drillDimension)) {
			tv.getMultipleKeeps().add(tv.getDimensionState());
		}

	}

	/**
	 * This method make a sort on the nodes for a particular dimension. It is
	 * called when a sort need to be performed on the node. The sort can be
	 * ascending or descending.
	 *
	 * @param zsession
	 * @param dimensionName
	 * @param propertyId
	 * @param propertyType
	 * @param ascendingSort
	 *
	 */
	public void sortDimensionByProperty(ZSession zsession,
			String dimensionName, String propertyId, int propertyType,
			int ascendingSort) {
		// Creates the view's SortAttribute when it is missing and otherwise overwrites the
		// existing object in place. Any ascendingSort above zero means ascending, and 0 or
		// negative means descending. The property counts as a measure only when propertyType
		// equals PropertyHeading.TYPE_MEASURE.
		TableView tv = zsession.getContextView().getTableView(dimensionName);
		SortAttribute sortAttribute = tv.getSortAttribute();
		if (null == sortAttribute) {
			sortAttribute = new SortAttribute();
			sortAttribute.setMeasure(PropertyHeading.TYPE_MEASURE == propertyType);
			sortAttribute.setSortColumnName(propertyId);
			sortAttribute.setAscendingSort(ascendingSort > 0 ? true : false);

			// Set it in the tableview
			tv.setSortAttribute(sortAttribute);
		} else { // update object
			sortAttribute.setMeasure(PropertyHeading.TYPE_MEASURE == propertyType);
			sortAttribute.setSortColumnName(propertyId);
			sortAttribute.setAscendingSort(ascendingSort > 0 ? true : false);
		}
	}

	public int getMaxLevel(String dimension, String cubeId) {
		// Returns the number of levels of the named dimension in the cube with the given id.
		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);
		Dimension dim = cube.getDimension(dimension);
		return dim.getLevels();
	}
	
	
	private TreeNode[] formatAttributes(TreeNode[] treeNode, List<DetailColumn> detailColumn, String dateFormat) {
		// For each node, every populated column's value is read through getAtributeValue with the
		// user's date format and stored again under the column name. The nodes are changed in
		// place, and a null array is returned unchanged.
		if (treeNode != null) {			
			for (TreeNode node : treeNode) {
				for(DetailColumn column: detailColumn) {	
					node.addAttribute(column.getName(), node.getAtributeValue(column.getName(), dateFormat));
				}
			}
		}

		return treeNode;
	}

	/**
	 * This method validate whether maximum search string is a number
	 *
	 * @param maxRows
	 *            String
	 * @return true if every character is a digit
	 */
	public static boolean isNumeric(String maxRows) {
		// Returns true only when every character is one of the ten ASCII digits, so signs, spaces
		// and decimal points fail. An empty string returns true and a null argument throws, so
		// callers must check those cases themselves.
		boolean isValid = true;
		String validMaxSearchRows = "0523416789";

		for (int i = 0; i < maxRows.length() && isValid; i++) {
			if (validMaxSearchRows.indexOf(maxRows.substring(i, i + 1)) == -1) {
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * This method get all the paged search results from search tree node
	 *
	 * @param treeNode
	 * @return the node ids of each page, keyed by page number
	 */
	public Map<String, Set<String>> getAllPagedResults(TreeNode[] treeNode) {
		// Maps each page number, as a string starting at "1", to the set of node ids on that page.
		// It uses the same rows-per-page rule and offset arithmetic as getPagedResults, moving one
		// PageIteratorUtil from page to page with setCurrentPageNo. A page whose offset lies past
		// the array maps to an empty set.
		int offset = 0;
		int limit = 0;
		int noOfRowsPerPage = 0;

		Map<String, Set<String>> nodeMap = new HashMap<String, Set<String>>();

		if (ExpenseMapAppProperties.getMaxSearchRows() != 0) {
			noOfRowsPerPage = ExpenseMapAppProperties.getMaxSearchRows();
		} else {
			noOfRowsPerPage = 10;
		}

		Set<String> tempResults = null;
		int tempSize = 0;

		PageIteratorUtil pageUtil = new PageIteratorUtil(1, noOfRowsPerPage, treeNode.length);

		for (int ctr = 1; ctr <= pageUtil.getTotalNoOfPages(); ctr++) {
			pageUtil.setCurrentPageNo(ctr);

			PagingInfo pageInfo = new PagingInfo();
			tempResults = new HashSet<String>();
			pageInfo.setCurrentPageNo(ctr);
			pageInfo.setPreviousPageNo(ctr - 1);
			pageInfo.setNextPageNo(ctr + 1);
			pageInfo.setLastPageNo(pageUtil.getTotalNoOfPages());
			pageInfo.setNext(pageUtil.hasNext());
			pageInfo.setPrevious(pageUtil.hasPrevious());
			pageInfo.setTotalNoOfPages(pageUtil.getTotalNoOfPages());
			offset = pageUtil.getCurrentPageOffset();
			pageInfo.setOffSet(offset);
			limit = pageUtil.getCurrentPageLimit();

			if (offset <= treeNode.length) {
				if (limit <= treeNode.length) {
					tempSize = limit;
				}
				if (limit > treeNode.length) {
					tempSize = treeNode.length;
				}
				pageInfo.setTempSize(tempSize);
				// Ids are stored as strings in a HashSet, so their order within a page is not
				// kept.
				for (int i = (offset > 0 ? (offset - 1) : offset); i < tempSize; i++) {
					tempResults.add(String.valueOf(treeNode[i].getId()));
				}
			}
			nodeMap.put(String.valueOf(ctr), tempResults);
		}
		return nodeMap;
	}

	/**
	 * This method get all total no. of results selected based on all paged
	 * search nodes
	 *
	 * @param selectedNodes
	 * @return the total number of selected nodes
	 */
	public static int getTotalSelectedNodeCount(Map<String, Set<String>> selectedNodes) {
		// Sums the sizes of all page sets; a null map gives 0 and null sets are skipped. For
		// example, page "1" with 3 ids and page "2" with 2 ids give 5.
		int selectedNodesCount = 0;

		if (selectedNodes != null) {
			Set<Map.Entry<String, Set<String>>> set = selectedNodes.entrySet();
			Iterator<Map.Entry<String, Set<String>>> itr = set.iterator();
			while (itr.hasNext()) {
				Map.Entry<String, Set<String>> entry = itr.next();
				Set<String> nodes = entry.getValue();
				if (nodes != null) {
					selectedNodesCount += nodes.size();
				}
			}
		}

		return selectedNodesCount;
	}


	public int getSearchResultsCount(ZSession zs, String dimension,
			String searchFilter, String searchString, String highLimit,
			char delimeter, boolean keepbc, boolean addToBC,
			String attributeName, String attributeType) {
		
		// Builds the same filter clause and search attributes as getSearchResults and asks the
		// cube service only for the number of matching nodes, without fetching them. It has no
		// early return for an empty search string and no exception wrapping.
		String filterWhereClause = null;
		Cube cube = CubeServiceProvider.getCubeService().getCube(zs.getDataSet().getCubeMeta().getId());
		Dimension dim = cube.getDimension(dimension);
		
		filterWhereClause = getFilterClause(zs, keepbc, addToBC, cube);		

		SearchAttributes searchAttributes = getSearchAttributes(zs, searchFilter, searchString, highLimit, delimeter, attributeName,	attributeType);

		return cubeService.getSearchNodesCount(cube, dim, searchAttributes, filterWhereClause);
	}

	public String getFilterClause(ZSession zs, boolean keepbc, boolean addToBC, Cube cube) {
		// Picks the two flags for FilterService.getLeafConstraintClause from keepbc and addToBC.
		// keepbc without addToBC passes true, true; keepbc with addToBC passes false, false;
		// keepbc false passes true, false whatever addToBC is.
		FilterService filterService =  FilterService.getInstance();		
		String filterWhereClause;
		
		if (keepbc && !addToBC) {// Apply Filter On (Search)
			filterWhereClause = filterService.getLeafConstraintClause(cube, zs, true, true); 
		}else if(keepbc && addToBC){  // Apply Filter On (Browse)
			filterWhereClause = filterService.getLeafConstraintClause(cube, zs, false, false);
		}else{ // In any other case
			filterWhereClause = filterService.getLeafConstraintClause(cube, zs, true, false); 
		}
		return filterWhereClause;
	}
	
	/**
	 * Separator placed between the parent hierarchy and the node name in the breadcrumb built by
	 * getFilterOn.
	 */
	private static final String STR_ARROW_CONSTANT = " > ";
}
