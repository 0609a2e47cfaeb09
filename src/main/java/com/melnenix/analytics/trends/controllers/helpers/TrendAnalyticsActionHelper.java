/*
 * Builds and checks the time-trend part of the report form. It lists the time dimensions and their
 * period nodes from the cube, builds the start and end period choices, narrows the attributes and
 * operators a condition may use, and turns the form into a trend condition on an analytics
 * request. State is shared through the form's map of "all periods" selections per time dimension.
 * populateTimePeriodList fills it, with fixed keys for DIMTIME and negated level numbers for other
 * dimensions, and most later steps look up the start period in it to tell an "all" selection from
 * a single node. updateFormWithTrendCondition shows the order the time-related calls need, and
 * updateFormWithAnalyticCondition replays a saved template through the same steps. Several methods
 * write their reply into a caller-supplied StringBuilder as a bracketed list of quoted strings
 * headed by a tag.
 */
package com.melnenix.analytics.trends.controllers.helpers;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.valueobjects.AnalyticTemplateVO;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.controllers.actionforms.AttributeHolder;
import com.melnenix.analytics.controllers.actionforms.ConditionHolder;
import com.melnenix.analytics.controllers.actionforms.CreateNewAnalyticForm;
import com.melnenix.analytics.controllers.helpers.AnalyticsActionHelper;
import com.melnenix.analytics.model.AnalyticsViewBean;
import com.melnenix.analytics.trends.controllers.actionforms.CreateTrendAnalyticForm;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DimensionNode;
import com.ibm.icu.text.NumberFormat;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.analytic.Operator;
import com.dorsavik.expensemap.analytic.PercentTotalOptions;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;
import com.dorsavik.expensemap.analytic.impl.TrendAnalyticConditionImpl;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.LocaleUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;

/**
 * Helps with UI display functionality for Trend Reports
 *
 */
public class TrendAnalyticsActionHelper extends AnalyticsActionHelper {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(TrendAnalyticsActionHelper.class);

    /**
     * Map for time period(s) this is to create readable label for timeline and make proper time label to get physical node from cubem for start point,end point and condition to apply various operators
     */
    public static final Map<String, String> allTimePeriodMapForDimTime = new HashMap<String, String>(3);

    static {
        // Maps each fixed "all" selection offered for DIMTIME to the time-point level stored for
        // it. populateTimePeriodList registers this one instance under "DIMTIME" in a form's
        // all-period map, so every form shares it. getTimePointLevel reads the level back, and
        // getFormatedStartPointValue reverses the mapping when a template is loaded.
        allTimePeriodMapForDimTime.clear();
        allTimePeriodMapForDimTime.put("ALL_YEAR", "1");
        allTimePeriodMapForDimTime.put("ALL_QUARTER", "2");
        allTimePeriodMapForDimTime.put("ALL_MONTH", "3");
    }

    /**
     * Populates time period section dimensions.
     *
     * @param analyticsForm report details.
     * @return time dimensions.
     */
    public static ArrayList<LabelValueBean> populateTimeDimensions(CreateTrendAnalyticForm analyticsForm) {
        // Each time dimension becomes a label/value pair, with the decoded display name as label
        // and the dimension name as value.
        ArrayList<LabelValueBean> dimLabelsVOs = new ArrayList<LabelValueBean>();

        for (DimensionVO dimVO : analyticsForm.getTimeDimensions().values()) {
            LabelValueBean bean = new LabelValueBean();
            bean.setLabel(TableViewUtil.decode(dimVO.getDisplayName()));
            bean.setValue(dimVO.getName());

            // Sorted insertion keeps the list ordered by label, ignoring case, whatever order the
            // map yields.
            CollectionOperations.addInSortedOrder(dimLabelsVOs, bean, LabelValueBean.CASE_INSENSITIVE_ORDER);
        }

        return dimLabelsVOs;
    }

    /**
     * @param analyticsForm
     * @param zs
     * @return
     * @throws AnalyticsBusinessException
     */
    public static List<DimensionNode> populateTimePeriodVoList(CreateTrendAnalyticForm analyticsForm, ZSession zs)
            throws AnalyticsBusinessException {
        // Loads every node of the form's selected time dimension from the cube bound to the
        // session's cube metadata, passing "SORT_BY" and false through to getAllNodes. Any
        // failure, including the cube lookup, is rethrown as an AnalyticsBusinessException with
        // the trend-creation error key, so callers see one exception type.
        LOGGER.debug("populateTimePeriodList", "populateTimePeriodList excution begin.");

        List<DimensionNode> dimNodeList = new ArrayList<DimensionNode>();

        try {

            ICubeService cubeService = CubeServiceProvider.getCubeService();
            Cube cube = CubeServiceProvider.getCubeService().getCube(zs.getCubeMeta().getId());
            dimNodeList = cubeService.getAllNodes(cube, analyticsForm.getTimeDimension(), "SORT_BY", false);
        } catch (Exception exception) {
            throw new AnalyticsBusinessException("error.while.creating.trendAnalytic", exception);
        }

        LOGGER.debug("populateTimePeriodList", "populateTimePeriodList excution end.");

        return dimNodeList;
    }

    /**
     * @param analyticsForm report details.
     */
    public static void prepareEndPeriod(CreateTrendAnalyticForm analyticsForm) {

        // Builds the end period choices from the same node list as the start choices, walked in
        // list order. Every node up to and including the one whose id equals the start period gets
        // the flag true. After that match, only nodes at the start node's level get false and all
        // other levels stay true. For a start at a level 2 node, later level 2 nodes get false
        // while deeper nodes keep true.
        boolean isStartTimeMatched = false;
        LOGGER.debug("prepareEndPeriod", "prepareEndPeriod excution begin.");
        List<AnalyticsViewBean> list = new ArrayList<AnalyticsViewBean>();

        // A blank start period skips the whole build and leaves the form's previous end list in
        // place.
        if (analyticsForm.getStartPeriod().trim().length() > 0) {
            int level = 0;
            for (DimensionNode dimVO : analyticsForm.getTimePeriodVoList()) {

                // Nodes named UNCATEGORIZED, in any case, are left out of the list.
                if ("UNCATEGORIZED".equalsIgnoreCase(dimVO.getName())) {
                    continue;
                }

                if (isStartTimeMatched) {
                    if (level == dimVO.getLevel()) {
                        list.add(new AnalyticsViewBean(getFullNameWithAlligmentStr(dimVO), String.valueOf(dimVO.getId()), false));
                        continue;
                    }

                    list.add(new AnalyticsViewBean(getFullNameWithAlligmentStr(dimVO), String.valueOf(dimVO.getId()), true));
                    continue;
                }

                else if (String.valueOf(dimVO.getId()).trim().equalsIgnoreCase(analyticsForm.getStartPeriod().trim())) {
                    isStartTimeMatched = true;
                    level = dimVO.getLevel();
                }

                list.add(new AnalyticsViewBean(getFullNameWithAlligmentStr(dimVO), String.valueOf(dimVO.getId()), true));
            }
            analyticsForm.setEndPeriodList(list);
        }

        LOGGER.debug("prepareEndPeriod", "prepareEndPeriod excution begin.");
    }

    /**
     * Adds a condition in the current report.
     *
     * @param analyticsForm report details.
     * @param request
     * @throws AnalyticsBusinessException
     */
    public static void addCondition(CreateTrendAnalyticForm analyticsForm, HttpServletRequest request) throws AnalyticsBusinessException {
        LOGGER.debug("addCondition", "addCondition excution begin.");
        // Acts only when a time dimension and a start period are chosen and the start is one of
        // that dimension's "all" selections. Otherwise the current condition is neither saved nor
        // replaced. The all-period map for the time dimension must already be registered, as
        // populateTimePeriodList leaves it.
        if (analyticsForm.getTimeDimension().trim().length() > 0 && analyticsForm.getStartPeriod().trim().length() > 0) {
            if (checkForAllCondition(analyticsForm.getStartPeriod().trim(), analyticsForm)) {
                // save current selected condition.
                analyticsForm.getSavedConditions().add(analyticsForm.getCurrentCondition());
                // clear the left out fields and repopulate for next condition selection
                ConditionHolder condition = new ConditionHolder();
                // The new condition is pinned to the time dimension as its category. Its dimension
                // list holds only that dimension's label bean, which is null when no dimension has
                // exactly that name.
                condition.setCategory(analyticsForm.getTimeDimension());
                condition.setCategoryEnabled(true);

                DimensionVO dimVO = analyticsForm.getDimensions().get(condition.getCategory());
                List<LabelValueBean> dimList = new ArrayList<LabelValueBean>();
                dimList.add(getDimensionLabelBean(analyticsForm, condition.getCategory()));
                condition.setDimensionList(dimList);
                // populate attributes for selected category
                List<AttributeHolder> attrList = populateAttributes(request, dimVO, analyticsForm.includeMeasuresForAttributeSelection());
                // Dimension counts join the attribute list only when the form asks for them.
                // Measures were already included or left out by the flag passed to
                // populateAttributes.
                if (analyticsForm.includeDimCountForAttributeSelection()) {
                    populateDimCount(request, analyticsForm, condition.getCategory(), attrList);
                }
                condition.setAttributeList(attrList);
                analyticsForm.setCurrentCondition(condition);
            }
        }

        LOGGER.debug("addCondition", "addCondition excution begin.");
    }

    /**
     * Populates the category dimensions once the time period has been selected, leaving out the selected time dimension.
     * Trend reports cannot select the time period and the category in one selection, so the dimensions are populated
     * after the period selection is done.
     *
     * @param analyticsForm report details.
     */
    public static void populateDimensionsAfterTimeSelection(CreateTrendAnalyticForm analyticsForm) {
        // Takes the base dimension list and drops any entry whose trimmed value equals the time
        // dimension, ignoring case, so a later condition cannot use the time dimension as its
        // category. The result replaces the current condition's dimension list.
        List<LabelValueBean> dimLabelsVOs = new ArrayList<LabelValueBean>();

        for (LabelValueBean bean : AnalyticsActionHelper.populateDimensions(analyticsForm)) {
            if (!bean.getValue().trim().equalsIgnoreCase(analyticsForm.getTimeDimension())) {
                dimLabelsVOs.add(bean);
            }
        }

        analyticsForm.getCurrentCondition().setDimensionList(dimLabelsVOs);
    }

    /**
     * Populates the attribute (or transactional) for the selected category.
     * Attributes will be populated only when user selects a category. If category is not setted, the attribute fields will remain blank.
     *
     * @param request object that encapsulates the request to ActionServlet
     * @param analyticsForm object that holds value submitted.
     * @param responseBuffer response buffer where JSON string needs to be appended.
     * @throws AnalyticsBusinessException
     */
    public static void processCategorySelection(HttpServletRequest request, CreateTrendAnalyticForm analyticsForm, StringBuilder responseBuffer)
            throws AnalyticsBusinessException {
        // The base class fills the current condition's attribute list for the chosen category.
        // This method then trims that same list and writes the reply.
        AnalyticsActionHelper.processCategorySelection(request, analyticsForm);

        // populate the attributes for the selected category
        List<AttributeHolder> attrList = analyticsForm.getCurrentCondition().getAttributeList();

        // Whatever the buffer held is discarded. The reply is the "getAttribute" tag followed, for
        // each kept attribute, by its escaped display name, its escaped name and its disabled flag
        // as quoted text, so a client reads it in groups of three.
        responseBuffer.replace(0, responseBuffer.length(), "[\"getAttribute\"");

        // Removing the attribute which is same as time dimension
        for (Iterator<AttributeHolder> iterator = attrList.iterator(); iterator.hasNext();) {
            AttributeHolder attributeHolder = iterator.next();
            // This is a case-sensitive prefix test against the trimmed time dimension. Removal
            // goes through the iterator, so it changes the condition's own list and the attributes
            // are gone from later steps as well as from the reply.
            if (attributeHolder.getName().startsWith(analyticsForm.getTimeDimension().trim())) {
                iterator.remove();
            } else {
                responseBuffer.append(",").append("\"").append(escapeJsonString(attributeHolder.getDisplayName())).append("\"");
                responseBuffer.append(",").append("\"").append(escapeJsonString(attributeHolder.getName())).append("\"");
                responseBuffer.append(",").append("\"").append(attributeHolder.isDisabled()).append("\"");
            }
        }
        responseBuffer.append("]");

    }

    /**
     * Processes when an attribute is selected.
     *
     * @param request object that encapsulates the request to ActionServlet
     * @param analyticsForm object that holds value submitted.
     * @param condition Current ConditionHolder in which the attribute is being selected
     * @param dimMap the Dimension map
     * @param responseBuffer response buffer where JSON string needs to be appended.
     * @throws AnalyticsBusinessException
     */
    public static void processAttributeSelection(HttpServletRequest request, CreateTrendAnalyticForm analyticsForm, ConditionHolder condition,
            Map<String, DimensionVO> dimMap, StringBuilder responseBuffer) throws AnalyticsBusinessException {
        // Category and attribute are read before reset and written back right after it, so
        // everything else on the condition is rebuilt below from the chosen attribute.
        String selectedCategory = condition.getCategory();
        String selectedAttribute = condition.getAttribute();
        condition.reset();

        condition.setCategory(selectedCategory);
        // The category must be a key of dimMap, since its display name is read without a check.
        DimensionVO dimVO = dimMap.get(selectedCategory);
        condition.setCategoryDisplayName(dimVO.getDisplayName());

        condition.setAttribute(selectedAttribute);
        EmResourceBundle bundle = getResourceBundle(request);

        // populate operators and levels now that attr is selected
        for (AttributeHolder attr : condition.getAttributeList()) {
            // Only the first attribute whose name equals the selection, case-sensitively, is used.
            // If none matches, nothing below runs and the buffer is left untouched.
            if (attr.getName().equals(selectedAttribute)) {
                condition.setAttributeDisplayName(attr.getDisplayName());
                condition.setSelectedAttributeType(attr.getDataType());
                // Operators depend on the start period: an "all" selection gets the type's regular
                // operators, and a single start node gets its trend operators (see
                // populateOperators).
                condition.setOperatorList(populateOperators(attr.getDataType(), analyticsForm.getStartPeriod(), getResourceBundle(request),
                        analyticsForm));

                // Percent is offered only for dimension-measure and dimension-count attributes;
                // every other type turns it off.
                if (attr.getType().equals(ConditionType.DIMENSION_MEASURE)) {
                    condition.setPercentEnabled(true);
                } else if (attr.getType().equals(ConditionType.DIMENSION_COUNT)) {
                    condition.setPercentEnabled(true);
                } else {
                    condition.setPercentEnabled(false);
                }

                // Levels are built only for dimension-count attributes. For other types an
                // existing level list is emptied in place rather than dropped, so getLevelList may
                // be non-null but empty.
                if (attr.getType().equals(ConditionType.DIMENSION_COUNT)) {
                    condition.setLevelList(populateLevels(dimMap, attr, bundle));
                } else if (condition.getLevelList() != null) {
                    condition.getLevelList().clear();
                }

                // A null buffer skips the reply, so the condition can be updated without writing
                // one.
                if (responseBuffer != null) {
                    // Reply layout: the "processAttribute" tag, the operator count, the level
                    // count (0 without a level list), operator label/value pairs, level
                    // label/value pairs, the percent flag and the data type. For two operators and
                    // three levels that is 3 + 4 + 6 + 2 = 15 entries, and the two counts let the
                    // client split the flat list.
                    responseBuffer.replace(0, responseBuffer.length(), "[\"processAttribute\"");
                    responseBuffer.append(",");
                    responseBuffer.append("\"").append(condition.getOperatorList().size()).append("\"").append(",");
                    responseBuffer.append("\"" + String.valueOf(condition.getLevelList() != null ? condition.getLevelList().size() : 0)
                            + "\"");

                    for (LabelValueBean labelValueBean : condition.getOperatorList()) {
                        responseBuffer.append(",");
                        responseBuffer.append("\"").append(escapeJsonString(labelValueBean.getLabel())).append("\"");
                        responseBuffer.append(",");
                        responseBuffer.append("\"").append(escapeJsonString(labelValueBean.getValue())).append("\"");
                    }

                    if (condition.getLevelList() != null) {
                        for (LabelValueBean labelValueBean : condition.getLevelList()) {
                            responseBuffer.append(",");
                            responseBuffer.append("\"").append(escapeJsonString(labelValueBean.getLabel())).append("\"");
                            responseBuffer.append(",");
                            responseBuffer.append("\"").append(escapeJsonString(labelValueBean.getValue())).append("\"");
                        }
                    }

                    responseBuffer.append(",").append("\"").append(condition.isPercentEnabled()).append("\"");
                    responseBuffer.append(",").append("\"").append(attr.getDataType()).append("\"");
                    responseBuffer.append("]");
                }

                // The condition type is set only after the reply is written, and the loop stops at
                // this first match.
                condition.setType(attr.getType());
                break;
            }
        }
    }

    /**
     * Populates the operators for the selected attribute.
     *
     * @param dataType data type of the selected attribute.
     * @param startPeriod is analytic has start point.
     * @param bundle EmResourceBundle represents globalization context object that holds UI resources
     * @param analyticsForm report details.
     * @return the list of operators.
     */
    private static List<LabelValueBean> populateOperators(ColumnType dataType, String startPeriod, EmResourceBundle bundle,
            CreateTrendAnalyticForm analyticsForm) {
        // Needs a registered all-period map for the trimmed time dimension. A start period that is
        // an "all" key yields getValidOperators(); any other start period yields
        // getValidTrendOperators().
        List<LabelValueBean> list = new ArrayList<LabelValueBean>();
        Map<String, String> allperiodMapForTimeDimension = analyticsForm.getAllTimePeriodMap().get(analyticsForm.getTimeDimension().trim());
        Operator[] operators = allperiodMapForTimeDimension.containsKey(startPeriod.trim()) ? dataType.getValidOperators() : dataType
                .getValidTrendOperators();
        for (Operator operator : operators) {
            LabelValueBean bean = new LabelValueBean();
            // Operator values are HTML-encoded before they go into the list, so any later
            // comparison against these bean values sees the encoded text.
            bean.setValue(EncodeUtil.htmlEncode(operator.getValue()));
            // Localized operators take their label from the bundle by display key; the others show
            // the display key itself.
            if (operator.isLocalized()) {
                bean.setLabel(bundle.getValue(operator.getDisplayKey()));
            } else {
                bean.setLabel(operator.getDisplayKey());
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * Function is used to reset the operator value according to the time dimension selection in case of trend report.
     *
     * @param request object that encapsulates the request to ActionServlet
     * @param analyticsForm report details.
     */
    public static void resetOperatorsListForCurrentCondition(HttpServletRequest request, CreateTrendAnalyticForm analyticsForm) {

        // Rebuilds only the operator list for the attribute the current condition already has. A
        // switch of start period between an "all" selection and a single node therefore swaps
        // regular and trend operators, while the chosen operator is left alone. Nothing changes
        // when no attribute name matches.
        for (AttributeHolder attr : analyticsForm.getCurrentCondition().getAttributeList()) {
            if (attr.getName().equals(analyticsForm.getCurrentCondition().getAttribute())) {
                analyticsForm.getCurrentCondition().setOperatorList(
                        populateOperators(attr.getDataType(), analyticsForm.getStartPeriod(), getResourceBundle(request), analyticsForm));
                break;
            }
        }
    }

    /**
     * @param request object that encapsulates the request to ActionServlet
     * @param analyticsForm report details.
     * @return list of time periods
     * @throws AnalyticsBusinessException
     */
    public static List<AnalyticsViewBean> populateTimePeriodList(HttpServletRequest request, CreateTrendAnalyticForm analyticsForm)
            throws AnalyticsBusinessException {
        // Builds the start period choices and, as a side effect, registers in the form's
        // all-period map the "all" selections valid for the current time dimension. Later lookups
        // in this class depend on that entry.
        List<AnalyticsViewBean> timePeriodList = new ArrayList<AnalyticsViewBean>();
        Boolean isDimTimeSelected = false;
        Map<String, Map<String, String>> allTimePeriodMap = analyticsForm.getAllTimePeriodMap();

        // DIMTIME, matched ignoring case, gets the fixed year, quarter and month selections. Every
        // other time dimension gets one "all" entry per level found among its nodes.
        if ("DIMTIME".equalsIgnoreCase(analyticsForm.getTimeDimension())) {
            isDimTimeSelected = true;
        }

        try {

            EmResourceBundle bundle = getResourceBundle(request);

            if (isDimTimeSelected) {
                // Each add goes to index 0, so the final order is all years, all quarters, all
                // months, then the select placeholder with the flag true, and the nodes are
                // appended after that. For DIMTIME no level entries are collected, so the block
                // after the loop is skipped.
                timePeriodList.add(0, new AnalyticsViewBean(bundle.getValue("ui.options.select"), "", true));
                timePeriodList.add(0, new AnalyticsViewBean(bundle.getValue("ui.options.all.months"), "ALL_MONTH", false));
                timePeriodList.add(0, new AnalyticsViewBean(bundle.getValue("ui.options.all.quarters"), "ALL_QUARTER", false));
                timePeriodList.add(0, new AnalyticsViewBean(bundle.getValue("ui.options.all.years"), "ALL_YEAR", false));
                allTimePeriodMap.put("DIMTIME", allTimePeriodMapForDimTime);
            }

            // Keys and values are the node level negated as text, for example "-2" for level 2.
            // countLevelIndex is the position where the next level entry is inserted.
            Map<String, String> tempDiffLevelMap = new HashMap<String, String>();
            int countLevelIndex = 0;

            for (DimensionNode dimVO : analyticsForm.getTimePeriodVoList()) {

                if ("UNCATEGORIZED".equalsIgnoreCase(dimVO.getName())) {
                    continue;
                }

                // Every kept node is appended with flag false, its id as value and a label
                // indented by its level.
                AnalyticsViewBean bean = new AnalyticsViewBean(getFullNameWithAlligmentStr(dimVO), String.valueOf(dimVO.getId()), false);
                timePeriodList.add(bean);

                // The first node seen at each level adds an "all level" entry with value "-level"
                // and a label numbered level minus one. Inserting at countLevelIndex keeps these
                // entries at the top in order of first appearance. Nodes at levels 1, 2, 1, 3
                // yield entries -1, -2, -3 in that order, labelled 0, 1 and 2.
                if (!isDimTimeSelected && !tempDiffLevelMap.containsKey(String.valueOf(dimVO.getLevel() * -1))) {
                    tempDiffLevelMap.put(String.valueOf(dimVO.getLevel() * -1), String.valueOf(dimVO.getLevel() * -1));
                    String label = new StringBuilder(bundle.getValue("ui.options.all.level")).append(" ").append(dimVO.getLevel() - 1)
                            .toString();
                    AnalyticsViewBean bean2 = new AnalyticsViewBean(label, String.valueOf(dimVO.getLevel() * -1), false);
                    timePeriodList.add(countLevelIndex, bean2);
                    countLevelIndex++;
                }
            }

            // The map is stored only when at least one level entry was made. The select
            // placeholder goes right after the level entries, at an index equal to their count,
            // for example index 3 for three levels.
            if (!tempDiffLevelMap.isEmpty()) {
                allTimePeriodMap.put(analyticsForm.getTimeDimension(), tempDiffLevelMap);
                timePeriodList.add(tempDiffLevelMap.size(), new AnalyticsViewBean(bundle.getValue("ui.options.select"), "", true));
            }

        } catch (Exception exception) {

            throw new AnalyticsBusinessException("error.while.creating.trendAnalytic", exception);
        }

        return timePeriodList;
    }

    /**
     * Converts the conditions to JSON string and appends it to a string buffer.
     *
     * @param responseBuffer response buffer where JSON string needs to be appended.
     * @param analyticsForm report details.
     * @param methodName
     */
    public static void appendResponseBufferWithAddedCondition(StringBuilder responseBuffer, CreateTrendAnalyticForm analyticsForm,
            String methodName) {
        // Replaces the buffer with a reply headed by the given tag. The second element is a
        // bracket holding the word trend and the label of the selected time dimension, found
        // through getLabelViewBean. Both are written without quotes or escaping and end with a
        // comma.
        responseBuffer.replace(0, responseBuffer.length(), "[\"" + methodName + "\"");

        List<ConditionHolder> conditionList = analyticsForm.getSavedConditions();

        responseBuffer.append(",").append("[").append("trend").append(",");
        responseBuffer.append(getLabelViewBean(analyticsForm.getTimeDimensionList(), analyticsForm.getTimeDimension()).getLabel()).append(",");
        responseBuffer.append("]");

        // Each saved condition becomes one bracket that starts with its zero-based position. It is
        // followed by tagged entries for dimension, attribute, level, operator, high limit, low
        // limit and percent option.
        int count = 0;
        for (ConditionHolder conditionHolder : conditionList) {
            responseBuffer.append(",").append("[");
            responseBuffer.append(count).append(",");

            // Display labels are found in the condition's own lists by case-insensitive value
            // match. When nothing matches, an empty string is sent instead.
            String selectedDim = "";
            for (LabelValueBean bean : conditionHolder.getDimensionList()) {
                if (bean.getValue().equalsIgnoreCase(conditionHolder.getCategory())) {
                    selectedDim = bean.getLabel();
                    break;
                }
            }
            appendToResponseBuffer(responseBuffer, selectedDim, "dimList");

            responseBuffer.append(",");

            String selectedAttribute = "";
            for (AttributeHolder attHolder : conditionHolder.getAttributeList()) {
                if (attHolder.getName().equalsIgnoreCase(conditionHolder.getAttribute())) {
                    selectedAttribute = attHolder.getDisplayName();
                    break;
                }
            }
            appendToResponseBuffer(responseBuffer, selectedAttribute, "attributeList");

            // With a level list, the raw level value is sent under "levelList". Without one, an
            // empty bracket keeps every later entry in the same position.
            if (conditionHolder.getLevelList() != null) {
                responseBuffer.append(",");
                appendToResponseBuffer(responseBuffer, conditionHolder.getLevel(), "levelList");
            } else {
                responseBuffer.append(",").append("[").append("]");
            }

            String selectedOprator = "";
            for (LabelValueBean bean : conditionHolder.getOperatorList()) {
                if (bean.getValue().equalsIgnoreCase(conditionHolder.getOperator())) {
                    selectedOprator = bean.getLabel();
                    break;
                }
            }
            responseBuffer.append(",");

            appendToResponseBuffer(responseBuffer, selectedOprator, "operatorList");
            responseBuffer.append(",");
            appendToResponseBuffer(responseBuffer, conditionHolder.getHighLimit(), "highLimit");
            responseBuffer.append(",");
            appendToResponseBuffer(responseBuffer, conditionHolder.getLowLimit(), "LowLimit");
            responseBuffer.append(",");
            // The percent option is written by its name, so each saved condition is expected to
            // carry one.
            appendResponseBuffer(responseBuffer, conditionHolder.getPercentTotalOption(), "option");
            responseBuffer.append("]");

            ++count;
        }
        responseBuffer.append("]");
    }

    /**
     * Gets the selected value from the label list.
     *
     * @param list the label list.
     * @param value string index value for value template element.
     * @return the selected value from the list
     */
    public static LabelValueBean getLabelViewBean(List<LabelValueBean> list, String value) {
        // Returns the first bean whose trimmed value equals the given trimmed value, ignoring
        // case, or null when none does.
        LabelValueBean temp = null;

        for (LabelValueBean bean : list) {
            if (bean.getValue().trim().equalsIgnoreCase(value.trim())) {
                temp = bean;
                break;
            }
        }

        return temp;
    }

    /**
     * Gets TrendAnalyticCondition corresponding to template added for a trend report.
     *
     * @param analyticsForm report details.
     * @return TrendAnalyticCondition corresponding to template added.
     */
    public static TrendAnalyticCondition populateTrendAnalyticConditions(CreateTrendAnalyticForm analyticsForm) {
        // An "all" start selection stores null start and end periods and the trend type
        // "continuous". A single start node stores its id, the trimmed end period and "discrete".
        Map<String, String> allperiodMapForTimeDimension = analyticsForm.getAllTimePeriodMap().get(analyticsForm.getTimeDimension().trim());
        TrendAnalyticCondition trendAnalyticCondition = new TrendAnalyticConditionImpl();
        trendAnalyticCondition.setTimeDimension(analyticsForm.getTimeDimension());
        trendAnalyticCondition.setStartPeriod(allperiodMapForTimeDimension.containsKey(analyticsForm.getStartPeriod().trim()) ? null
                : analyticsForm.getStartPeriod());
        trendAnalyticCondition.setEndPeriod(allperiodMapForTimeDimension.containsKey(analyticsForm.getStartPeriod().trim()) ? null
                : analyticsForm.getEndPeriod().trim());
        trendAnalyticCondition.setTrendType(getTrendType(analyticsForm));
        // level values of the "all" selections are stored as negative numbers
        Integer timePointLevel = new Integer(getTimePointLevel(analyticsForm));
        // Worked values: DIMTIME with ALL_QUARTER gives 2 and stays 2. Another dimension's "-3"
        // entry gives -3, negated to 3. A single node at level 4 gives 4.
        // getFormatedStartPointValue relies on this positive form when it maps the level back to
        // an "all" key.
        if (timePointLevel < 0) {
            timePointLevel = timePointLevel * -1;
        }
        trendAnalyticCondition.setTimePointLevel(timePointLevel.toString());

        return trendAnalyticCondition;
    }

    /**
     * The function just updates the analyticCondition form with the selected template.
     *
     * @param analyticsForm report details.
     * @param template object that encapsulates template.
     * @param request object that encapsulates the request to ActionServlet
     * @param userName
     * @param templateId
     * @param zSession
     * @throws AnalyticsBusinessException
     */
    public static void updateFormWithAnalyticCondition(CreateTrendAnalyticForm analyticsForm, AnalyticTemplateVO template,
            HttpServletRequest request, String userName, String templateId, ZSession zSession) throws AnalyticsBusinessException {
        // Name and description are copied. Template updates are switched on only for the
        // template's creator; for anyone else the flag keeps whatever value it had.
        analyticsForm.setReportName(template.getTemplateName());
        analyticsForm.setDesc(template.getTemplateDesc());

        if (template.getCreator().equals(userName)) {
            analyticsForm.setTemplateUpdateAllowed(true);
        }
        analyticsForm.setTemplateId(templateId);

        // Eligible measure names get the "MEASURE_" prefix so they can be compared directly with
        // condition attribute names below.
        Set<String> eligibleMeasuresCurrencyConversion = new HashSet<String>();
        for (String measure : CubemUtil.getEligibleMeasuresForCurrencyCoversion(zSession.getCubeMeta())) {
            eligibleMeasuresCurrencyConversion.add("MEASURE_" + measure);
        }

        List<AnalyticCondition> conditions = template.getConditions();

        // The trend part is restored before any condition is replayed, so the time dimension,
        // period nodes, all-period map and start period are already in place while conditions are
        // rebuilt.
        updateFormWithTrendCondition(analyticsForm, template, zSession, request);
        boolean isIncreasedByConditionAvailable = false;
        for (AnalyticCondition condition : conditions) {
            // Each saved condition is replayed through the steps a user takes: choose the
            // category, choose the attribute, set the operator, flags and limits, then add the
            // condition.
            analyticsForm.getCurrentCondition().setCategory(condition.getCategory());
            // This call and the attribute selection below take fewer arguments than the
            // reply-writing methods of this class, so they resolve to the inherited variants.
            processCategorySelection(request, analyticsForm);
            analyticsForm.getCurrentCondition().setAttribute(condition.getAttribute());

            processAttributeSelection(request, analyticsForm.getCurrentCondition(), analyticsForm.getDimensions());
            for (AttributeHolder attr : analyticsForm.getCurrentCondition().getAttributeList()) {
                if (attr.getName().equals(condition.getAttribute())) {
                    analyticsForm.getCurrentCondition().setSelectedAttributeType(attr.getDataType());
                    break;
                }
            }

            analyticsForm.getCurrentCondition().setOperator(condition.getOperator());

            // The flag only ever goes from false to true. Once any condition uses Increased by or
            // Decreased By, ignoring case, it stays true, and it is written to the form after
            // every condition.
            if (condition.getOperator().equalsIgnoreCase("Increased by") || condition.getOperator().equalsIgnoreCase("Decreased By")) {
                isIncreasedByConditionAvailable = true;
            }
            analyticsForm.setIncreasedByOrDecresedByAdded(isIncreasedByConditionAvailable);

            analyticsForm.getCurrentCondition().setCumulative(condition.isCumulative());
            analyticsForm.getCurrentCondition().setPercentTotalOption(condition.getPercentTotalOption().getName());
            analyticsForm.getCurrentCondition().setLevel(condition.getLevel());

            ACUser user = zSession.getUser();
            // Date limits are parsed and re-formatted with the user's date format. The high limit
            // is converted only when it is not blank; otherwise the current condition keeps
            // whatever high limit it already held.
            if (ColumnType.DATE.equals(analyticsForm.getCurrentCondition().getSelectedAttributeType())) {
                String dateFormat = user.getDateFormat();

                Date lowDate = LocaleUtil.getJavaDateFromString(dateFormat, condition.getLowLimit());
                DateFormat sdf = new SimpleDateFormat(dateFormat);
                analyticsForm.getCurrentCondition().setLowLimit(sdf.format(lowDate));
                if (condition.getHighLimit() != null && !condition.getHighLimit().trim().equals("")) {
                    Date highDate = LocaleUtil.getJavaDateFromString(dateFormat, condition.getHighLimit());
                    analyticsForm.getCurrentCondition().setHighLimit(sdf.format(highDate));
                }
            } else {
                // Numeric limits are scaled by the session's virtual currency conversion factor
                // only when that factor is non-zero, the attribute is an eligible measure, and the
                // condition type is a dimension measure or a transaction attribute. All other
                // conditions copy both limits unchanged.
                if (zSession.getVirtualCurrencyConversionFactor() != 0
                        && eligibleMeasuresCurrencyConversion.contains(condition.getAttribute())
                        && (ConditionType.DIMENSION_MEASURE.equals(condition.getType()) || ConditionType.TRANSACTION_ATTRIBUTE
                                .equals(condition.getType()))) {

                    NumberFormat nf = FormatUtil.getDecimalFormat(user.getNumberFormat());
                    // Scaled limits are formatted without fraction digits. With a factor of 1.25,
                    // a stored low limit of 1000 is written as 1250 in the user's number format.
                    nf.setMaximumFractionDigits(0);
                    Number lowLimit;
                    Number highLimit;
                    try {
                        lowLimit = com.melnenix.analytics.common.util.FormatUtil.parseNumber(nf, condition.getLowLimit());
                        analyticsForm.getCurrentCondition().setLowLimit(
                                nf.format(lowLimit.doubleValue() * zSession.getVirtualCurrencyConversionFactor()));
                        if (condition.getHighLimit() != null && !condition.getHighLimit().trim().equals("")) {
                            highLimit = com.melnenix.analytics.common.util.FormatUtil.parseNumber(nf, condition.getHighLimit());
                            analyticsForm.getCurrentCondition().setHighLimit(
                                    nf.format(highLimit.doubleValue() * zSession.getVirtualCurrencyConversionFactor()));
                        } else {
                            analyticsForm.getCurrentCondition().setHighLimit(condition.getHighLimit());
                        }
                    } catch (ParseException e) {
                        // A limit that does not parse is logged with both raw values and raised as
                        // the generic unknown-error business exception, which ends the replay.
                        LOGGER.error("updateFormWithAnalyticCondition", "excpetion while parsing number lowLimit: " + condition.getLowLimit()
                                + " OR highlimit: " + condition.getHighLimit(), e);
                        throw new AnalyticsBusinessException("error.com.melnenix.analytics.unknownError", e);
                    }
                } else {
                    analyticsForm.getCurrentCondition().setLowLimit(condition.getLowLimit());
                    analyticsForm.getCurrentCondition().setHighLimit(condition.getHighLimit());
                }

            }

            // Each rebuilt condition is handed to processAddCondition before the next one is set
            // up in the current condition.
            AnalyticsActionHelper.processAddCondition(request, analyticsForm);
        }

        // Populating dimensions needed (trend report related) functionality.
        populateDimensionsAfterTimeSelection(analyticsForm);
    }

    /**
     * Updates the analyticsForm with the trend condition of the template.
     *
     * @param analyticsForm report details.
     * @param template object that encapsulates template.
     * @param zSession
     * @param request object that encapsulates the request to ActionServlet
     * @throws AnalyticsBusinessException
     */
    public static void updateFormWithTrendCondition(CreateTrendAnalyticForm analyticsForm, AnalyticTemplateVO template, ZSession zSession,
            HttpServletRequest request) throws AnalyticsBusinessException {
        // Order matters here. The time dimension must be set before nodes are fetched, and the
        // nodes must exist before the start list is built. Building the start list registers the
        // all-period map that getFormatedStartPointValue reads.
        TrendAnalyticCondition analyticCondition = template.getTrendAnalyticCondition();

        analyticsForm.setTimeDimension(analyticCondition.getTimeDimension());
        analyticsForm.setTimePeriodVoList(TrendAnalyticsActionHelper.populateTimePeriodVoList(analyticsForm, zSession)); // get all time level
        // nodes
        analyticsForm.setStartPeriodList(populateTimePeriodList(request, analyticsForm));// get all time points
        // assign start point
        if (analyticCondition.getStartPeriod() == null) {
            // A null stored start period marks an "all" selection, and its key is recovered from
            // the stored time-point level. Level "2" under DIMTIME becomes ALL_QUARTER, and level
            // "3" elsewhere matches the "-3" entry. When nothing matches, the start period becomes
            // empty.
            analyticsForm.setStartPeriod(getFormatedStartPointValue(analyticCondition.getTimePointLevel(), analyticsForm));
        } else {
            analyticsForm.setStartPeriod(analyticCondition.getStartPeriod());
        }

        // A missing end period becomes an empty string. The trend condition is marked as added
        // before the end choices are rebuilt from the resolved start.
        analyticsForm.setEndPeriod(analyticCondition.getEndPeriod() == null ? "" : analyticCondition.getEndPeriod());
        analyticsForm.setTrendConditionAdded(true);

        // populate end points after applying start point rules.
        prepareEndPeriod(analyticsForm);
    }

    /**
     * Construct a request to create a trend analytic.
     *
     * @param analyticsForm report details.
     * @param request object that encapsulates the request to ActionServlet
     * @param user represents Emroris user
     * @return AnalyticsRequest representing the trend report
     * @throws AnalyticsBusinessException
     */
    public static AnalyticsRequest createTrendAnalyticRequest(CreateTrendAnalyticForm analyticsForm, HttpServletRequest request, ACUser user)
            throws AnalyticsBusinessException {
        // Builds the common request from the form, then marks it as a trend report and attaches
        // the trend condition derived from the form's time selections.
        AnalyticsRequest analyticsRequest = createAnalyticRequest(analyticsForm, request, user);

        analyticsRequest.setReportType(ReportType.TREND);
        analyticsRequest.setTrendAnalyticCondition(populateTrendAnalyticConditions(analyticsForm));

        return analyticsRequest;
    }

    /**
     * Function Just validates the low and high limit. Checks the conditions if the high limit is less than low limit.
     * @param analyticsForm
     * @param request
     * @param errors
     * @param dateFormat
     * @param numberFormat
     * @return
     * @throws AnalyticsBusinessException
     */
    public static ActionMessages validateInput(CreateTrendAnalyticForm analyticsForm, HttpServletRequest request, ActionMessages errors,
            String dateFormat, String numberFormat) throws AnalyticsBusinessException {
        ConditionHolder currentCondition = analyticsForm.getCurrentCondition();

        ColumnType attributeType = currentCondition.getSelectedAttributeType();

        boolean isTrendCondition = false;
        // When required input is missing, the given errors come back unchanged, with no message
        // added.
        if (!isAllRequiredInputAvailable(analyticsForm)) {
            return errors;
        }

        // Increased By and Decreased By, matched ignoring case, need a single start node. They
        // switch percent on and mark the condition as a trend condition, and an "all" start
        // selection is rejected.
        if (currentCondition.getOperator().equalsIgnoreCase("Increased By") || currentCondition.getOperator().equalsIgnoreCase("Decreased By")) {
            analyticsForm.getCurrentCondition().setPercentEnabled(true);
            isTrendCondition = true;// for increase condition
            if (analyticsForm.getAllTimePeriodMap().get(analyticsForm.getTimeDimension()).containsKey(analyticsForm.getStartPeriod())) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE",
                        new ActionMessage("ui.alertmsg.donot.select.all.condition"));
                return errors;
            }
        }

        // if start point does not contains the key value which means user has selected end point
        if (analyticsForm.getAllTimePeriodMap().get(analyticsForm.getTimeDimension()).containsKey(analyticsForm.getStartPeriod())
                || analyticsForm.getEndPeriod().trim().length() > 0) {
        } else {
            // Passes when the start is an "all" selection or a non-blank end period is given.
            // Anything else is rejected with the same message as above.
            errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("ui.alertmsg.donot.select.all.condition"));
            return errors;
        }

        // Only the exact, case-sensitive operator "Between" keeps a high limit. For every other
        // operator the high limit is cleared, so the range check then looks at the low limit
        // alone.
        if (!currentCondition.getOperator().equals("Between")) {
            // reset high limit should be ignored in that case
            currentCondition.setHighLimit("");
        }

        return validateHighLimitAndLowLimit(errors, dateFormat, numberFormat, currentCondition, attributeType, isTrendCondition);
    }

    /**
     * Function Just validates the low and high limit. Checks the conditions if the high limit is less than low limit.
     * @param errors
     * @param dateFormat
     * @param numberFormat
     * @param currentCondition
     * @param attributeType
     * @param isTrendCondition
     * @return
     */
    private static ActionMessages validateHighLimitAndLowLimit(ActionMessages errors, String dateFormat, String numberFormat,
            ConditionHolder currentCondition, ColumnType attributeType, boolean isTrendCondition) {
        // Amount, count and numeric attributes are parsed with the given number format, and dates
        // with the given date format. Any other type passes without checks. At most one message is
        // added, because the first failing check returns.
        if (ColumnType.AMOUNT.equals(attributeType) || ColumnType.COUNT.equals(attributeType) || ColumnType.NUMERIC.equals(attributeType)) {

            Number lowLimit = null;
            Number highLimit = null;
            NumberFormat nf = FormatUtil.getDecimalFormat(numberFormat);
            try {
                lowLimit = com.melnenix.analytics.common.util.FormatUtil.parseNumber(nf, currentCondition.getLowLimit());

                // A trend condition rejects a negative low limit such as -5; zero passes.
                if (isTrendCondition && lowLimit.floatValue() < 0) {
                    errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("ui.increasedordecresedby.low.limit.alertmsg"));
                    return errors;
                }

            } catch (ParseException nfe) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("ui.low.limit.alertmsg"));
                return errors;
            }
            // The high limit is optional. When given, it must parse and be strictly greater than
            // the low limit, so low 10 with high 10 is rejected while high 10.01 passes.
            if (currentCondition.getHighLimit() != null && !currentCondition.getHighLimit().trim().equals("")) {

                try {
                    highLimit = com.melnenix.analytics.common.util.FormatUtil.parseNumber(nf, currentCondition.getHighLimit());
                } catch (ParseException nfe) {
                    errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("ui.high.limit.alertmsg"));
                    return errors;
                }

                if (lowLimit.doubleValue() >= highLimit.doubleValue()) {
                    errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("ui.number.range.error.alertmsg"));
                    return errors;
                }
            }
        } else if (ColumnType.DATE.equals(attributeType)) {
            Date highDate = null;
            Date lowDate = null;

            // No parse message is added for dates. The range message appears only when both dates
            // were obtained and the low one is after the high one, so equal dates pass.
            lowDate = LocaleUtil.getJavaDateFromString(dateFormat, currentCondition.getLowLimit());

            if (currentCondition.getHighLimit() != null && !currentCondition.getHighLimit().trim().equals("")) {
                highDate = LocaleUtil.getJavaDateFromString(dateFormat, currentCondition.getHighLimit());
            }

            if (lowDate != null && highDate != null && lowDate.after(highDate)) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("ui.date.range.error.alertmsg"));
                return errors;
            }
        }
        return errors;
    }

    /**
     * @param value
     * @return true or false in case avalue is empty or null.
     */
    public static boolean isEmpty(String value) {
        // Null, empty and whitespace-only strings all count as empty.
        if (value == null || value.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * @param analyticsForm report details.
     * @return true if all needed inputs are available
     */
    public static boolean isAllRequiredInputAvailable(CreateTrendAnalyticForm analyticsForm) {

        // True only when time dimension, category, attribute, operator and start period are all
        // non-blank, and the start is either an "all" selection or comes with a non-blank end
        // period. The map lookup runs before these checks, so an entry must be registered for the
        // trimmed time dimension.
        Map<String, String> allperiodMapForTimeDimension = analyticsForm.getAllTimePeriodMap().get(analyticsForm.getTimeDimension().trim());

        return !isEmpty(analyticsForm.getTimeDimension()) && !isEmpty(analyticsForm.getCurrentCondition().getCategory())
                && !isEmpty(analyticsForm.getCurrentCondition().getAttribute())
                && !isEmpty(analyticsForm.getCurrentCondition().getOperator())
                && !isEmpty(analyticsForm.getStartPeriod())
                && (allperiodMapForTimeDimension.containsKey(analyticsForm.getStartPeriod()) || !isEmpty(analyticsForm.getEndPeriod()));
    }

    /**
     * Appends to the buffer without clearing it: the tag, then the escaped label and value of each
     * bean, so two beans give five entries.
     */
    public static void appendResponseBuffer(StringBuilder responseBuffer, List<LabelValueBean> firstTimePeriodVoList, String methodName) {
        responseBuffer.append("[\"" + methodName + "\"");

        for (LabelValueBean bean : firstTimePeriodVoList) {
            responseBuffer.append(",");
            responseBuffer.append("\"" + escapeJsonString(bean.getLabel()) + "\"");
            responseBuffer.append(",");
            responseBuffer.append("\"" + escapeJsonString(bean.getValue()) + "\"");
        }

        responseBuffer.append("]");
    }

    /**
     * Appends without clearing: the tag, then label, value and disabled flag for each time point.
     * The groups of three let the client rebuild the list with each point's state.
     */
    public static void appendTimePointsToResponseBuffer(StringBuilder responseBuffer, List<AnalyticsViewBean> firstTimePeriodVoList,
            String methodName) {
        responseBuffer.append("[\"" + methodName + "\"");

        for (AnalyticsViewBean bean : firstTimePeriodVoList) {
            responseBuffer.append(",");
            responseBuffer.append("\"" + escapeJsonString(bean.getLabel()) + "\"");
            responseBuffer.append(",");
            responseBuffer.append("\"" + escapeJsonString(bean.getValue()) + "\"");
            responseBuffer.append(",");
            responseBuffer.append("\"" + bean.isDisabled() + "\"");
        }

        responseBuffer.append("]");
    }

    /**
     * Checks whether the time point is one of the "all periods" selections of the current time dimension.
     *
     * @param condition time point.
     * @param analyticsForm report details.
     * @return true if the time point is an "all periods" selection.
     */
    private static boolean checkForAllCondition(String condition, CreateTrendAnalyticForm analyticsForm) {
        // Looks up the map with the untrimmed time dimension, and the time point must match a key
        // exactly.
        Map<String, String> allperiodMapForTimeDimension = analyticsForm.getAllTimePeriodMap().get(analyticsForm.getTimeDimension());
        return allperiodMapForTimeDimension.containsKey(condition);
    }

    /**
     * Matches names exactly and case-sensitively. The display name is used as stored, without
     * decoding, and null comes back when no dimension matches.
     */
    private static LabelValueBean getDimensionLabelBean(CreateNewAnalyticForm analyticsForm, String category) {
        for (DimensionVO dimVO : analyticsForm.getDimensions().values()) {
            if (dimVO.getName().equals(category)) {
                LabelValueBean bean = new LabelValueBean();
                bean.setLabel(dimVO.getDisplayName());
                bean.setValue(dimVO.getName());

                return bean;
            }
        }
        return null;
    }

    /**
     * Recovers the counted dimension by deleting " Count" and "Cumulative " from the attribute
     * name, so "Cumulative X Count" gives "X", which must be a key of dimMap. A dimension with 3
     * levels yields values 1, 2 and 3 labelled 0, 1 and 2, followed by the all-leaf-nodes entry
     * with value -1.
     */
    private static List<LabelValueBean> populateLevels(Map<String, DimensionVO> dimMap, AttributeHolder attr, EmResourceBundle bundle) {
        String countDimenstion = attr.getName().replaceAll(" Count", "").replaceAll("Cumulative ", "");
        DimensionVO dimVO = dimMap.get(countDimenstion);
        List<LabelValueBean> levels = new ArrayList<LabelValueBean>();
        for (int i = 1; i <= dimVO.getLevels(); i++) {
            LabelValueBean bean = new LabelValueBean();
            bean.setLabel(String.valueOf(i - 1));
            bean.setValue(String.valueOf(i));

            levels.add(bean);
        }

        // now add the option for all leaf nodes
        LabelValueBean bean = new LabelValueBean();
        bean.setLabel(bundle.getValue("ui.options.all.leaf.nodes"));

        bean.setValue("-1");
        levels.add(bean);

        return levels;

    }

    /**
     * Writes the percent option as a tagged bracket holding its escaped name.
     */
    private static void appendResponseBuffer(StringBuilder responseBuffer, PercentTotalOptions percentTotalOption, String methodName) {
        responseBuffer.append("[\"").append(methodName).append("\"");
        responseBuffer.append(",");
        responseBuffer.append("\"" + escapeJsonString(percentTotalOption.getName()) + "\"");
        responseBuffer.append("]");
    }

    /**
     * Writes a bracket with the tag as given and the escaped value; a null value comes out as the
     * text null.
     */
    private static void appendToResponseBuffer(StringBuilder responseBuffer, String value, String methodName) {
        responseBuffer.append("[\"").append(methodName).append("\"");
        responseBuffer.append(",");
        responseBuffer.append("\"" + escapeJsonString(value) + "\"");
        responseBuffer.append("]");
    }

    private static String escapeJsonString(String value) {
        String text = String.valueOf(value);
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * For an "all" start selection the level is the map value, such as "2" for ALL_QUARTER or "-3"
     * for a level entry elsewhere. Otherwise the start period is parsed as an int node id and the
     * matching node's level is returned. A non-numeric start throws NumberFormatException, and an
     * id not in the node list gives null.
     */
    private static String getTimePointLevel(CreateTrendAnalyticForm analyticsForm) {
        Map<String, String> allperiodMapForTimeDimension = analyticsForm.getAllTimePeriodMap().get(analyticsForm.getTimeDimension().trim());
        String timePointLevel =
                allperiodMapForTimeDimension.containsKey(analyticsForm.getStartPeriod().trim()) ? allperiodMapForTimeDimension
                        .get(analyticsForm.getStartPeriod().trim()) : null;
        if (timePointLevel == null) {
            int startPeriod = Integer.parseInt(analyticsForm.getStartPeriod());
            for (DimensionNode dimensionNode : analyticsForm.getTimePeriodVoList()) {
                if (startPeriod == dimensionNode.getId()) {
                    timePointLevel = String.valueOf(dimensionNode.getLevel());
                    break;
                }

            }

        }
        return timePointLevel;
    }

    /**
     * Returns continuous for an "all" start selection and discrete for a single start node. The
     * same test decides whether populateTrendAnalyticConditions keeps the start and end periods.
     */
    private static String getTrendType(CreateTrendAnalyticForm analyticsForm) {
        Map<String, String> allperiodMapForTimeDimension = analyticsForm.getAllTimePeriodMap().get(analyticsForm.getTimeDimension().trim());
        return allperiodMapForTimeDimension.containsKey(analyticsForm.getStartPeriod().trim()) ? "continuous" : "discrete";
    }

    /**
     * Reverses the level stored by populateTrendAnalyticConditions. Because that level is made
     * positive, the comparison with a leading minus is what matches entries of non-DIMTIME
     * dimensions. The map is looked up with the untrimmed time dimension.
     */
    private static String getFormatedStartPointValue(String timePointLevel, CreateTrendAnalyticForm analyticsForm) {
        Map<String, String> allperiodMapForTimeDimension = analyticsForm.getAllTimePeriodMap().get(analyticsForm.getTimeDimension());
        String formatedAllPointValue = "";

        // This is a reverse lookup from a level value to its "all" key, for example "2" to
        // ALL_QUARTER for DIMTIME; other dimensions hold the level negated ("-2"). The comparison
        // trims and ignores case. It returns "" when no entry matches.
        for (String key : allperiodMapForTimeDimension.keySet()) {
            if (allperiodMapForTimeDimension.get(key).trim().equalsIgnoreCase(timePointLevel)
                    || allperiodMapForTimeDimension.get(key).trim().equals("-" + timePointLevel)) {
                formatedAllPointValue = key;
                break;
            }
        }

        return formatedAllPointValue;
    }

    /**
     * Prefixes the decoded node name with two dots per level, so a level 2 node named X shows as
     * ....X and a level 0 node gets no prefix.
     */
    private static String getFullNameWithAlligmentStr(DimensionNode dimVO) {
        StringBuilder fullName = new StringBuilder();
        StringBuilder alligmentPrefix = new StringBuilder();
        for (int i = 0; i < dimVO.getLevel(); ++i) {
            alligmentPrefix.append("..");
        }

        return fullName.append(alligmentPrefix.toString()).append(TableViewUtil.decode(dimVO.getName())).toString();
    }
}
