/*
 * Builds the option lists behind an analytic-condition editor and turns its saved conditions into
 * an AnalyticsRequest. All state lives in the CreateNewAnalyticForm and its ConditionHolder
 * objects, never in this class. The flow runs like this: processCategorySelection fills the
 * attribute list for the chosen dimension. processAttributeSelection derives operators, cumulative
 * and percent flags, and levels from the chosen attribute. processAddCondition moves the current
 * condition into the saved list and prepares the next one, and removeCondition pops the last saved
 * one back for editing. createAnalyticRequest copies the saved conditions, rewriting their limits
 * by data type, and sets the base dimension. The two error helpers build a three-element array in
 * a buffer and send it back as text/html.
 */
package com.melnenix.analytics.controllers.helpers;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.util.AnalyticUtility;
import com.melnenix.analytics.common.util.FormatUtil;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.AttributeVO;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.melnenix.analytics.controllers.actionforms.AttributeHolder;
import com.melnenix.analytics.controllers.actionforms.ConditionHolder;
import com.melnenix.analytics.controllers.actionforms.CreateNewAnalyticForm;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.ibm.icu.text.NumberFormat;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.analytic.Operator;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.impl.AnalyticConditionImpl;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.exception.BaseEmException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.il8n.Il8nErrorUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.LocaleUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.LabelValueBean;

/**
 * Stateless holder of static helpers; every method works only on the form, condition, request or
 * buffer passed in.
 */
public class AnalyticsActionHelper {

    /**
     * Used for the date-limit traces in setConditions and for failed AJAX requests in
     * appendResponseBufferWithError.
     */
    private static final ClassLogger  LOGGER               = ClassLogger.getInstance(AnalyticsActionHelper.class);
    /**
     * Five HTML non-breaking spaces put in front of every selectable option's display name, so it
     * renders indented under its disabled group header.
     */
    private static final String       SPACES               = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

    public static final String        COMMA                = ",";
    public static final String        DOBLE_COTE           = "\"";
    public static final String        CLOSE_CAP_BRACTET    = "]";
    public static final String        OPEN_CAP_BRACTET     = "[";
    public static final String        EMPTY_STR            = "";
    /**
     * Name given to every disabled group header entry, so a header never carries a real attribute
     * or measure name.
     */
    public static final String        DOUBLE_HYPEN_STR     = "--";
    /**
     * Suffix added to dimension names in addInstanceCount and stripped again in populateLevels;
     * both rely on this exact text, leading space included.
     */
    public static final String        COUNT                = " Count";
    /**
     * Content type that writeBuffer sets on every AJAX response.
     */
    public static final String        HTML_TEXT            = "text/html";

    /**
     * Builds the attribute options of the given dimension, sorted by display name and optionally followed by its
     * measures.
     *
     * @param request
     * @param dimensionVO
     * @param includeMeasures whether the dimension's measures are appended
     * @return the option list, with disabled group headers
     */
    protected static List<AttributeHolder> populateAttributes(final HttpServletRequest request, final DimensionVO dimensionVO, final boolean includeMeasures) throws AnalyticsBusinessException {

        // The result always starts with the disabled attributes header, even when the dimension
        // has no attributes.
        final List<AttributeHolder> attrList = new ArrayList<AttributeHolder>();
        final List<AttributeVO> attr = dimensionVO.getAttributes();
        final List<MeasureVO> measures = dimensionVO.getMeasures();
        final EmResourceBundle bundle = getResourceBundle(request);
        // The session supplies the user's locale and the cube id that the name resolver needs for
        // every display name.
        final ZSession zs = UserSessionUtil.getZSession(request);
        AttributeHolder attributeHolder = new AttributeHolder();
        attributeHolder.setName(DOUBLE_HYPEN_STR);
        attributeHolder.setDisplayName(bundle.getValue("ui.options.attributes"));
        attributeHolder.setDisabled(true);
        attrList.add(attributeHolder);

        // Display names are resolved per user locale, so the same dimension yields differently
        // labelled options for different users.
        final MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(zs.getUser().getLocale());

        // Sorting the attributes
        final List<AttributeHolder> list = new ArrayList<AttributeHolder>(attr.size());
        // Attributes go into a separate list first, so the case-insensitive sorted insert never
        // moves the header placed above them.
        for (final AttributeVO attributeVO : attr) {

            // The SORT_BY attribute of the time dimension is never offered; both names are
            // compared ignoring case.
            if (dimensionVO.getName().equalsIgnoreCase("DIMTIME") && attributeVO.getName().equalsIgnoreCase("SORT_BY")) {
                continue;
            }

            attributeHolder = new AttributeHolder();
            attributeHolder.setName(attributeVO.getName());
            // Only the dimension named exactly "Transactions" gives fact attributes; their type
            // TRANSACTION_ATTRIBUTE, unlike DIMENSION_ATTRIBUTE, later decides how setConditions
            // treats currency limits.
            if (dimensionVO.getName().equals("Transactions")) {
                attributeHolder.setDisplayName(SPACES + nameResolver.getFactAttributeDisplayName(attributeVO, zs.getCubeMeta().getId()));
                attributeHolder.setType(ConditionType.TRANSACTION_ATTRIBUTE);
            }
            else {
                attributeHolder.setDisplayName(SPACES + nameResolver.getAttributeDisplayName(attributeVO, dimensionVO.getName(), zs.getCubeMeta().getId()));
                attributeHolder.setType(ConditionType.DIMENSION_ATTRIBUTE);
            }
            attributeHolder.setDataType(attributeVO.getType());
            attributeHolder.setDisabled(false);
            // addInSortedOrder inserts at the position given by
            // AttributeHolder.CASE_INSENSITIVE_ORDER, so the list stays sorted after each insert.
            CollectionOperations.addInSortedOrder(list, attributeHolder, AttributeHolder.CASE_INSENSITIVE_ORDER);
        }
        attrList.addAll(list);
        // The scratch list is cleared so it can be reused for the measures without repeating the
        // attributes.
        list.clear();

        // Adding the measures
        if (measures != null && includeMeasures) {
            // The measures header is added whenever measures is non-null and the flag is set, even
            // if the measure list is empty.
            attributeHolder = new AttributeHolder();
            attributeHolder.setName(DOUBLE_HYPEN_STR);
            attributeHolder.setDisplayName(bundle.getValue("ui.options.measures"));
            attributeHolder.setDisabled(true);
            attrList.add(attributeHolder);

            for (final MeasureVO measureVO : measures) {
                attributeHolder = new AttributeHolder();
                // Measures are keyed by field name rather than display name; that name becomes the
                // condition's attribute and is matched against the currency-eligible set.
                attributeHolder.setName(measureVO.getFieldName());
                attributeHolder.setDisplayName(SPACES + nameResolver.getMeasureDisplayName(measureVO, zs.getCubeMeta().getId()));
                attributeHolder.setType(ConditionType.DIMENSION_MEASURE);
                attributeHolder.setDataType(measureVO.getType());
                attributeHolder.setDisabled(false);
                CollectionOperations.addInSortedOrder(list, attributeHolder, AttributeHolder.CASE_INSENSITIVE_ORDER);
            }
            attrList.addAll(list);
        }
        return attrList;
    }

    /**
     * Appends a disabled header and one count option per other dimension to attrList; nothing is
     * added when the selected dimension is Transactions.
     */
    protected static void populateDimCount(final HttpServletRequest request, final CreateNewAnalyticForm analyticsForm, final String selectedDim, final List<AttributeHolder> attrList) throws AnalyticsBusinessException {
        if (!selectedDim.equals("Transactions")) {
            AttributeHolder attributeHolder = new AttributeHolder();
            attributeHolder.setName(DOUBLE_HYPEN_STR);
            attributeHolder.setDisplayName(getResourceBundle(request).getValue("ui.options.dim.count"));
            attributeHolder.setDisabled(true);
            attrList.add(attributeHolder);
            final List<AttributeHolder> list = new ArrayList<AttributeHolder>();
            for (final DimensionVO dimensionVO : analyticsForm.getDimensions().values()) {
                // Skips the selected dimension and Transactions: with dimensions Cost, Region and
                // Transactions and Cost selected, only "Region Count" is added.
                if (!selectedDim.equals(dimensionVO.getName()) && !dimensionVO.getName().equals("Transactions")) {
                    addInstanceCount(dimensionVO, list);
                }
            }
            // Count options are sorted among themselves and appended after any attributes and
            // measures already in attrList.
            attrList.addAll(list);
        }
    }

    /**
     * Builds a count option named "<dimension name> Count"; populateLevels later strips the suffix
     * to find the dimension again.
     */
    private static void addInstanceCount(final DimensionVO dimensionVO, final List<AttributeHolder> list) {
        final AttributeHolder attributeHolder = new AttributeHolder();
        attributeHolder.setName(dimensionVO.getName() + COUNT);
        attributeHolder.setDisplayName(SPACES + dimensionVO.getDisplayName() + COUNT);
        attributeHolder.setType(ConditionType.DIMENSION_COUNT);
        // The COUNT data type makes removeCondition format this option's limits as numbers.
        attributeHolder.setDataType(ColumnType.COUNT);
        attributeHolder.setDisabled(false);
        CollectionOperations.addInSortedOrder(list, attributeHolder, AttributeHolder.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Returns one bean per dimension, labelled with its decoded display name and valued with its
     * internal name, sorted case-insensitively by the bean order.
     */
    public static List<LabelValueBean> populateDimensions(final CreateNewAnalyticForm analyticsForm) {
        // Populating the dropdown with the Dimension names
        final List<LabelValueBean> dimLabelsVOs = new ArrayList<LabelValueBean>();
        for (final Object element : analyticsForm.getDimensions().values()) {
            final DimensionVO dimVO = (DimensionVO) element;
            final LabelValueBean bean = new LabelValueBean(TableViewUtil.decode(dimVO.getDisplayName()), dimVO.getName());

            CollectionOperations.addInSortedOrder(dimLabelsVOs, bean, LabelValueBean.CASE_INSENSITIVE_ORDER);
        }
        return dimLabelsVOs;
    }

    public static void processCategorySelection(final HttpServletRequest request, final CreateNewAnalyticForm analyticsForm) throws AnalyticsBusinessException {

        final String selectedDim = analyticsForm.getCurrentCondition().getCategory();
        // An empty string or a single space counts as no selection; the other branch then starts a
        // fresh condition that offers only the dimension list.
        if (!EMPTY_STR.equals(selectedDim) && !" ".equals(selectedDim)) {
            // The category must be a key of the form's dimension map; the display name is read
            // from it at once.
            final DimensionVO dimVO = analyticsForm.getDimensions().get(selectedDim);
            analyticsForm.getCurrentCondition().setCategoryDisplayName(dimVO.getDisplayName());

            // Measures and dimension counts are offered only as the form's two flags allow.
            final List<AttributeHolder> attrList = populateAttributes(request, dimVO, analyticsForm.includeMeasuresForAttributeSelection());
            if (analyticsForm.includeDimCountForAttributeSelection()) {
                populateDimCount(request, analyticsForm, selectedDim, attrList);
            }
            analyticsForm.getCurrentCondition().setAttributeList(attrList);

            // Operators, cumulative and percent flags, and levels all belonged to the previous
            // attribute, so they are cleared until a new attribute is picked.
            if (analyticsForm.getCurrentCondition().getOperatorList() != null) {
                analyticsForm.getCurrentCondition().getOperatorList().clear();

            }
            analyticsForm.getCurrentCondition().setCumulativeEnabled(false);
            analyticsForm.getCurrentCondition().setPercentEnabled(false);

            if (analyticsForm.getCurrentCondition().getLevelList() != null) {
                analyticsForm.getCurrentCondition().getLevelList().clear();
            }
            // reset() is followed by setCategory, so the chosen dimension still holds whatever
            // reset clears.
            analyticsForm.getCurrentCondition().reset();
            analyticsForm.getCurrentCondition().setCategory(selectedDim);
        } else {
            analyticsForm.setCurrentCondition(new ConditionHolder());
            final List<LabelValueBean> dimLabelsVOs = populateDimensions(analyticsForm);
            analyticsForm.getCurrentCondition().setDimensionList(dimLabelsVOs);
        }
    }

    /**
     * Needs a session whose user has a locale; every localized label in this class comes through
     * here.
     */
    public static EmResourceBundle getResourceBundle(final HttpServletRequest request) {
        return EmLocalizationManager.getBundle("ExpensemapMessagesBundle", UserSessionUtil.getZSession(request).getUser().getLocale());
    }

    public static void processAttributeSelection(final HttpServletRequest request, final ConditionHolder condition, final Map<String, DimensionVO> dimMap) throws AnalyticsBusinessException {
        // Category and attribute are read before reset() and put back after it, so the selection
        // survives while everything derived from it is rebuilt.
        final String selectedCategory = condition.getCategory();
        final String selectedAttribute = condition.getAttribute();
        condition.reset();
        condition.setCategory(selectedCategory);
        final DimensionVO dimVO = dimMap.get(selectedCategory);
        condition.setCategoryDisplayName(dimVO.getDisplayName());
        condition.setAttribute(selectedAttribute);
        final EmResourceBundle bundle = getResourceBundle(request);
        // Takes the first holder whose name equals the selection; if none matches, the condition
        // keeps only its category, display name and attribute.
        for (final AttributeHolder attr : condition.getAttributeList()) {
            if (attr.getName().equals(selectedAttribute)) {
                condition.setAttributeDisplayName(attr.getDisplayName());
                condition.setSelectedAttributeType(attr.getDataType());
                condition.setOperatorList(populateOperators(attr.getDataType(), getResourceBundle(request)));
                // Flag rules by option type: a measure allows cumulative and percent, a dimension
                // count allows only cumulative, and anything else allows neither.
                if (attr.getType().equals(ConditionType.DIMENSION_MEASURE)) {
                    condition.setCumulativeEnabled(true);
                    condition.setPercentEnabled(true);
                } else if (attr.getType().equals(ConditionType.DIMENSION_COUNT)) {
                    condition.setCumulativeEnabled(true);
                    condition.setPercentEnabled(false);
                } else {
                    condition.setCumulativeEnabled(false);
                    condition.setPercentEnabled(false);
                }

                // Only dimension counts get a level list; for other types any list left over from
                // a previous selection is cleared.
                if (attr.getType().equals(ConditionType.DIMENSION_COUNT)) {
                    condition.setLevelList(populateLevels(dimMap, attr, bundle));
                } else {
                    if (condition.getLevelList() != null) {
                        condition.getLevelList().clear();
                    }
                }
                // The type is copied last; setConditions later reads it to decide whether currency
                // conversion applies.
                condition.setType(attr.getType());
                break;
            }
        }
    }

    /**
     * Recovers the counted dimension from the option name and lists its levels plus an
     * all-leaf-nodes entry.
     */
    private static List<LabelValueBean> populateLevels(final Map<String, DimensionVO> dimMap, final AttributeHolder attr, final EmResourceBundle bundle) {
        // Finding the Selected Dimension based on the attribute name
        final String countDimenstion = attr.getName().replaceAll(COUNT, EMPTY_STR).replaceAll("Cumulative ", EMPTY_STR);
        final DimensionVO dimVO = dimMap.get(countDimenstion);
        // Loading the levels
        final List<LabelValueBean> levels = new ArrayList<LabelValueBean>();
        // Labels are zero-based and values one-based: a dimension with 3 levels gives labels 0, 1,
        // 2 with values 1, 2, 3.
        for (int i = 1; i <= dimVO.getLevels(); i++) {
            final LabelValueBean bean = new LabelValueBean();
            bean.setLabel(String.valueOf(i - 1));
            bean.setValue(String.valueOf(i));
            levels.add(bean);
        }

        final LabelValueBean bean = new LabelValueBean();
        bean.setLabel(bundle.getValue("ui.options.all.leaf.nodes"));
        // The all-leaf-nodes entry always comes last, with value -1.
        bean.setValue("-1");
        levels.add(bean);
        return levels;
    }

    private static List<LabelValueBean> populateOperators(final ColumnType dataType, final EmResourceBundle bundle) {
        final List<LabelValueBean> list = new ArrayList<LabelValueBean>();

        // Operators keep the order that the data type returns them in.
        for (final Operator operator : dataType.getValidOperators()) {
            final LabelValueBean bean = new LabelValueBean();
            // The operator value is HTML-encoded before it is stored as the option value.
            bean.setValue(EncodeUtil.htmlEncode(operator.getValue()));
            if (operator.isLocalized()) {
                // Localized operators take their label from the bundle; the others use the display
                // key itself as text.
                bean.setLabel(bundle.getValue(operator.getDisplayKey()));
            } else {
                bean.setLabel(operator.getDisplayKey());
            }
            list.add(bean);
        }
        return list;
    }

    public static void processAddCondition(final HttpServletRequest request, final CreateNewAnalyticForm analyticsForm) throws AnalyticsBusinessException {
        // Mark the current rule as visible

        analyticsForm.getCurrentCondition().setHiddenRule(false);
        // The current holder object itself goes into the saved list, so it must not be reused
        // after the new condition replaces it.
        analyticsForm.getSavedConditions().add(analyticsForm.getCurrentCondition());
        // The new condition is built while the just-saved one is still current, because
        // setupNewCondition reads it as the previous condition.
        final ConditionHolder newCondition = setupNewCondition(request, analyticsForm);
        analyticsForm.setCurrentCondition(newCondition);

    }

    private static ConditionHolder setupNewCondition(final HttpServletRequest request, final CreateNewAnalyticForm analyticsForm) throws AnalyticsBusinessException {
        ConditionHolder condition = new ConditionHolder();
        final ConditionHolder prevCondition = analyticsForm.getCurrentCondition();
        // Transaction reports let each new condition pick any dimension; other reports lock it to
        // the previous condition's dimension.
        if (analyticsForm.getReportType().equals(ReportType.TRANSACTION)) {
            condition = setupNewConditionForTrxReport(request, analyticsForm, condition, prevCondition);
        } else {
            condition = setupNewConditionForDimReport(request, analyticsForm, condition, prevCondition);
        }
        return condition;
    }

    private static ConditionHolder setupNewConditionForDimReport(final HttpServletRequest request, final CreateNewAnalyticForm analyticsForm, final ConditionHolder condition, final ConditionHolder prevCondition)
                    throws AnalyticsBusinessException {
        // In dimension reports every condition shares the first condition's category, and the
        // category choice is disabled.
        condition.setCategory(prevCondition.getCategory());
        condition.setCategoryEnabled(false);

        final DimensionVO dimVO = analyticsForm.getDimensions().get(condition.getCategory());
        final List<LabelValueBean> dimList = new ArrayList<LabelValueBean>();
        // The dimension list has just one entry, the locked category; getDimensionLabelBean
        // returns null when no dimension has that name.
        dimList.add(getDimensionLabelBean(analyticsForm, condition.getCategory()));
        condition.setDimensionList(dimList);
        // The attribute list is rebuilt in the same way as in processCategorySelection, so the new
        // condition offers the same options.
        final List<AttributeHolder> attrList = populateAttributes(request, dimVO, analyticsForm.includeMeasuresForAttributeSelection());
        if (analyticsForm.includeDimCountForAttributeSelection()) {
            populateDimCount(request, analyticsForm, condition.getCategory(), attrList);
        }
        condition.setAttributeList(attrList);
        return condition;
    }

    /**
     * The previous condition is not consulted; the new one only receives the full dimension list
     * and waits for a category.
     */
    private static ConditionHolder setupNewConditionForTrxReport(final HttpServletRequest request, final CreateNewAnalyticForm analyticsForm, final ConditionHolder condition, final ConditionHolder prevCondition) {
        condition.setDimensionList(populateDimensions(analyticsForm));
        return condition;
    }

    /**
     * Finds a dimension by its internal name by scanning the map's values and returns a bean with
     * its decoded display name, or null.
     */
    private static LabelValueBean getDimensionLabelBean(final CreateNewAnalyticForm analyticsForm, final String category) {
        LabelValueBean bean;
        for (final Object element : analyticsForm.getDimensions().values()) {
            final DimensionVO dimVO = (DimensionVO) element;
            if (dimVO.getName().equals(category)) {
                bean = new LabelValueBean();
                bean.setLabel(TableViewUtil.decode(dimVO.getDisplayName()));
                bean.setValue(dimVO.getName());
                return bean;
            }
        }
        return null;
    }

    /**
     * Pops the last saved condition back into editing; the condition that was being edited is
     * dropped.
     */
    public static void removeCondition(final CreateNewAnalyticForm analyticsForm, final Locale locale) {
        if (analyticsForm.getSavedConditions().isEmpty()) {
            // Removing with nothing saved is rejected with IllegalStateException rather than an
            // index error.
            throw new IllegalStateException("Cannot delete condition!!");
        }
        final ConditionHolder lastSavedCondition = analyticsForm.getSavedConditions().remove(analyticsForm.getSavedConditions().size() - 1);

        // Any type other than AMOUNT, COUNT or NUMERIC gets its limits decoded through
        // AnalyticUtility.getDecodeName.
        if (!ColumnType.AMOUNT.equals(lastSavedCondition.getSelectedAttributeType()) && !ColumnType.COUNT.equals(lastSavedCondition.getSelectedAttributeType())
                        && !ColumnType.NUMERIC.equals(lastSavedCondition.getSelectedAttributeType())) {

            lastSavedCondition.setLowLimit(AnalyticUtility.getDecodeName(lastSavedCondition.getLowLimit()));
            lastSavedCondition.setHighLimit(AnalyticUtility.getDecodeName(lastSavedCondition.getHighLimit()));

        } else {

            // Numeric limits are reformatted for the given locale by FormatUtil.formatNumber.
            final String lowLimit = FormatUtil.formatNumber(lastSavedCondition.getLowLimit(), locale);
            final String highLimit = FormatUtil.formatNumber(lastSavedCondition.getHighLimit(), locale);

            lastSavedCondition.setLowLimit(lowLimit);
            lastSavedCondition.setHighLimit(highLimit);
        }

        analyticsForm.setCurrentCondition(lastSavedCondition);
    }

    public static AnalyticsRequest createAnalyticRequest(final CreateNewAnalyticForm analyticsForm, final HttpServletRequest request, final ACUser user) throws AnalyticsBusinessException {
        final AnalyticsRequest analyticsRequest = new AnalyticsRequest();
        analyticsRequest.setReportType(analyticsForm.getReportType());

        analyticsRequest.setReportName(analyticsForm.getReportName());
        analyticsRequest.setDescription(analyticsForm.getDesc());

        if (analyticsForm.isTopReport()) {
            // A top report's category string must parse as an int, or NumberFormatException is
            // thrown; every other report gets category 0.
            analyticsRequest.setCategory(Integer.parseInt(analyticsForm.getTopReportCategory()));
        } else {
            analyticsRequest.setCategory(0);
        }
        analyticsRequest.setUserId(user.getId());
        analyticsRequest.setUserName(user.getName());
        // Every request is submitted with the fixed priority 300.
        analyticsRequest.setPriority(300);
        // Submission time is stored as epoch milliseconds in string form.
        analyticsRequest.setDateSubmitted(String.valueOf(System.currentTimeMillis()));
        analyticsRequest.setExpirationDate(AnalyticUtil.getExpirationDate());
        // Conditions must be set before the base dimension, since both setBaseDimension methods
        // read them back from the request.
        analyticsRequest.setAnalyticConditions(setConditions(analyticsForm, UserSessionUtil.getZSession(request)));

        if (analyticsForm.getReportType().equals(ReportType.TRANSACTION)) {
            setBaseDimensionForTrx(analyticsForm, analyticsRequest);
        } else {
            setBaseDimensionForDim(analyticsForm, analyticsRequest);
        }
        analyticsRequest.setIncludeContextFilters(analyticsForm.isIncludeContextFilters());
        analyticsRequest.setIncludeSessionFilters(analyticsForm.isIncludeSessionFilters());
        // Template filters and the template id are set only for templates; otherwise they keep the
        // request's own defaults.
        if (analyticsForm.isDefinedAsTemplate()) {
            analyticsRequest.setIncludeTemplateFilters(true);
            analyticsRequest.setTemplateId(analyticsForm.getTemplateId());
        }
        return analyticsRequest;
    }

    /**
     * Copies each saved condition field by field into a new AnalyticConditionImpl, so the request
     * does not hold the form's condition objects, and rewrites the limits by data type.
     */
    private static List<AnalyticCondition> setConditions(final CreateNewAnalyticForm analyticForm, final ZSession zSession) throws AnalyticsBusinessException {
        final List<AnalyticCondition> conditions = new ArrayList<AnalyticCondition>();
        // Parser built from the user's own number format, so limits are read as the user typed
        // them.
        final NumberFormat nf = com.dorsavik.expensemap.view.FormatUtil.getDecimalFormat(zSession.getUser().getNumberFormat());

        final Set<String> eligibleMeasuresCurrencyConversion = new HashSet<String>();
        for (final String measure : CubemUtil.getEligibleMeasuresForCurrencyCoversion(zSession.getCubeMeta())) {
            // Eligible measure names get the "MEASURE_" prefix to match the attribute names stored
            // on conditions.
            eligibleMeasuresCurrencyConversion.add("MEASURE_" + measure);
        }

        for (final ConditionHolder condition : analyticForm.getSavedConditions()) {
            final AnalyticCondition conditionVO = condition.getCondition();
            final AnalyticCondition clone = new AnalyticConditionImpl();
            clone.setAttribute(conditionVO.getAttribute());
            clone.setCategory(conditionVO.getCategory());
            clone.setCumulative(conditionVO.isCumulative());
            clone.setOperator(conditionVO.getOperator());
            clone.setPercentTotalOption(conditionVO.getPercentTotalOption());
            clone.setSelectedAttributeType(conditionVO.getSelectedAttributeType());
            clone.setSequenceNo(conditionVO.getSequenceNo());
            clone.setTableName(conditionVO.getTableName());
            clone.setType(conditionVO.getType());
            // Date limits are parsed with the user's date format, rewritten in the application
            // date format, and only then encoded.
            if (conditionVO.getSelectedAttributeType() == ColumnType.DATE) {
                // Reformatting the user's dates to the application format, then encoding them
                Date todate = null;
                final String userDateFormat = zSession.getUser().getDateFormat();
                final Date frdate = LocaleUtil.getJavaDateFromString(userDateFormat, conditionVO.getLowLimit());
                LOGGER.info("!!!!! from date low limit :: " + frdate.toString());
                // The high date is optional; when blank the clone's high limit is not set and is
                // encoded from whatever the clone holds.
                if (conditionVO.getHighLimit() != null && conditionVO.getHighLimit().trim().length() > 0) {
                    todate = LocaleUtil.getJavaDateFromString(userDateFormat, conditionVO.getHighLimit());
                    LOGGER.info("!!!!! to date high limit :: " + todate.toString());
                }
                final DateFormat dateFormat = new SimpleDateFormat(ExpenseMapAppProperties.getDateFormat());
                clone.setLowLimit(dateFormat.format(frdate));
                if (todate != null) {
                    clone.setHighLimit(dateFormat.format(todate));
                }
                clone.setLowLimit(AnalyticUtility.getEncodeName(clone.getLowLimit()));
                clone.setHighLimit(AnalyticUtility.getEncodeName(clone.getHighLimit()));
            } else if (zSession.getVirtualCurrencyConversionFactor() != 0 && eligibleMeasuresCurrencyConversion.contains(conditionVO.getAttribute()) && (ConditionType.DIMENSION_MEASURE.equals(condition.getType()) || ConditionType.TRANSACTION_ATTRIBUTE.equals(condition.getType()))) {
                try {
                    // A low limit equal to this literal is copied as is, without parsing or
                    // encoding.
                    if ("&#39;a&#39;".equals(conditionVO.getLowLimit())) {
                        clone.setLowLimit(conditionVO.getLowLimit());
                    } else {
                        Number lowLimit = FormatUtil.parseNumber(nf, conditionVO.getLowLimit());
                        // Limits are divided by the factor: with factor 2.0, an entry parsed as
                        // 1000 becomes 500.0 and is stored encoded as "500.0".
                        lowLimit = lowLimit.doubleValue() / zSession.getVirtualCurrencyConversionFactor();
                        clone.setLowLimit(AnalyticUtility.getEncodeName(lowLimit.toString()));
                    }
                    // A blank or null high limit is not converted, only encoded.
                    if (conditionVO.getHighLimit() != null && !conditionVO.getHighLimit().trim().equals("")) {
                        Number highLimit = FormatUtil.parseNumber(nf, conditionVO.getHighLimit());
                        highLimit = highLimit.doubleValue() / zSession.getVirtualCurrencyConversionFactor();
                        clone.setHighLimit(AnalyticUtility.getEncodeName(highLimit.toString()));
                    } else {
                        clone.setHighLimit(AnalyticUtility.getEncodeName(conditionVO.getHighLimit()));
                    }

                } catch (final Exception e) {
                    // Any parse or conversion failure is reported as one generic
                    // AnalyticsBusinessException that keeps the cause.
                    throw new AnalyticsBusinessException("error.com.melnenix.analytics.unknownError", e);
                }
            } else {
                // All other conditions keep their limits unchanged apart from encoding.
                clone.setLowLimit(AnalyticUtility.getEncodeName(conditionVO.getLowLimit()));
                clone.setHighLimit(AnalyticUtility.getEncodeName(conditionVO.getHighLimit()));
            }
            // Level and hidden flag are copied for every branch.
            clone.setLevel(conditionVO.getLevel());
            clone.setHiddenRule(conditionVO.isHiddenRule());
            conditions.add(clone);
        }
        return conditions;
    }

    /**
     * Maps each dimension used by a DIMENSION_ATTRIBUTE condition to its level count; repeated
     * categories collapse into one key, and the map may be empty.
     */
    private static void setBaseDimensionForTrx(final CreateNewAnalyticForm analyticForm, final AnalyticsRequest request) {
        final Map<String, Integer> dimList = new HashMap<String, Integer>();
        for (final AnalyticCondition condition : request.getAnalyticConditions()) {
            if (condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)) {
                dimList.put(condition.getCategory(), new Integer(analyticForm.getDimensions().get(condition.getCategory()).getLevels()));
            }
        }
        request.setDefaultDimension(dimList);
    }

    /**
     * Uses only the first condition's category, so at least one condition must be saved or get(0)
     * throws.
     */
    private static void setBaseDimensionForDim(final CreateNewAnalyticForm analyticForm, final AnalyticsRequest request) {
        final Map<String, Integer> dimList = new HashMap<String, Integer>();

        final AnalyticCondition condition = request.getAnalyticConditions().get(0);
        dimList.put(condition.getCategory(), new Integer(analyticForm.getDimensions().get(condition.getCategory()).getLevels()));
        request.setDefaultDimension(dimList);
    }

    /**
     * Logs the failure and appends the error array to the buffer; the response is not written
     * here.
     */
    public static void appendResponseBufferWithError(final StringBuilder responseBuffer, final Exception ex, final String methodName, final HttpServletRequest request, final ZSession zs) {
        LOGGER.error("request", "AJAX request failed for query: " + methodName, ex);
        // Exceptions other than BaseEmException keep their raw message and the reference id
        // "none".
        String message = ex.getMessage();
        String logId = "none";
        final Object[] args = new String[0];
        if (ex instanceof BaseEmException) {
            final BaseEmException ce = (BaseEmException) ex;
            // The message is looked up by the exception's key in ExpensemapMessagesBundle first,
            // then by the key alone if that gives null.
            message = Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", ce.getIl8nKey(), zs.getUser().getLocale(), args);
            if (message == null) {
                message = Il8nErrorUtil.getLocalizedMessage(ce.getIl8nKey(), zs.getUser().getLocale());
            }
            logId = ce.getId();
        }

        // The error is written as a three-element array: the marker "Error", the reference id
        // ("none" for errors that are not BaseEmException), and the message. The message has its
        // backslashes and line breaks escaped and is HTML-encoded, so quotes and markup inside it stay inert.
        final String safeMessage = message == null ? null : EncodeUtil.htmlEncode(message.replace("\\", "\\\\")
                .replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t"));
        responseBuffer.append(OPEN_CAP_BRACTET).append(DOBLE_COTE).append("Error").append(DOBLE_COTE).append(COMMA);
        responseBuffer.append(DOBLE_COTE).append("Error Reference Id: ").append(logId).append(DOBLE_COTE).append(COMMA);
        // A null message is appended as the text null, so the array always has three elements.
        responseBuffer.append(DOBLE_COTE).append(safeMessage).append(DOBLE_COTE);
        responseBuffer.append(CLOSE_CAP_BRACTET);

    }

    /**
     * Sends the buffer as text/html; the content type is set before the writer is obtained.
     */
    public static void writeBuffer(final HttpServletResponse response, final StringBuilder responseBuffer) throws IOException {
        // Sending the response to the browser
        response.setContentType(HTML_TEXT);
        final PrintWriter out = response.getWriter();
        // println adds a line separator after the buffer, and flush sends it without closing the
        // writer.
        out.println(responseBuffer.toString());
        out.flush();
    }
}
