/*
 * Struts dispatch action that lists, saves and restores per-dimension display preferences for the
 * current user and cube. Each entry point first runs executeCommonTaskForAction with its own event
 * name and then does its work. save copies the edited values from the form's value objects onto
 * the stored EMDimensionPreferences, paired by list position, and collects the dimensions whose
 * crosstab output changes. save and restoreDefaults then hand those names to callObservers, which
 * clears the dimension view cache and fires the session and crosstab observers. Every path ends in
 * populateRequestAttribute, which rebuilds the colour and sort-by choice lists the page renders.
 */
package com.melnenix.viewer.preferences.actions;

import com.melnenix.cubem.service.CubeMetaService;
import com.melnenix.cubem.service.MeasureMetaService;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.melnenix.viewer.preferences.actionforms.DimensionPreferencesForm;
import com.melnenix.viewer.preferences.valueobjects.EMDimensionPreferencesVO;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionColor;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.cubem.util.DimPreferenceChangeInfo;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class ManageDimensionPreferences extends PreferencesAction {

    /**
     * Read-only entry point: after the common tasks and the permission check it only builds the
     * page's choice lists from the form's current preferences.
     */
    public ActionForward list(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        executeCommonTaskForAction(mapping, request, response,
                                   "PREF_DIM_LIST_EVENT");
        hasViewPreferencesPermission(request);
        populateRequestAttribute(request,
                                 ((DimensionPreferencesForm)form).getDimensionPreferences());
        return mapping.findForward("success");
    }

    /**
     * Save the dimension preferences.
     * @param mapping the struts action mapping.
     * @param form the dimension preferences form.
     * @param request the http request.
     * @param response the http response.
     * @return the action forward.
     * @throws Exception for any error encountered.
     */
    public ActionForward save(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        executeCommonTaskForAction(mapping, request, response,
                                   "PREF_DIM_SAVE_EVENT");
        hasViewPreferencesPermission(request);
        // Names of the dimensions whose top N, expand levels, sort direction or sort key change,
        // which are the settings the crosstab observer is told about.
        List<String> ctdimensionsModifiedOnSave = new ArrayList<String>();
        // index pairs the i-th stored preference with the i-th value object, so both lists must be
        // in the same order, and the value object list must be at least as long or get throws
        // IndexOutOfBoundsException.
        int index = 0;
        for (EMDimensionPreferences dimPref : ((DimensionPreferencesForm)form).getDimensionPreferences()) {
            EMDimensionPreferencesVO dimPrefVO =
                ((DimensionPreferencesForm)form).getDimensionPreferencesVO().get(index++);
            String dimName = dimPref.getDimensionMeta().getName();
            
            // This flag covers only the sort direction and the sort key. It is recorded against
            // the user id and dimension name in DimPreferenceChangeInfo, apart from the wider
            // crosstab list.
            boolean dimensionPrefChanged = false;
            if(dimPref.isSortDescending() != dimPrefVO.isSortDescending())
                dimensionPrefChanged = true;
            
            if(!dimensionPrefChanged) {
                String newSortColId = dimPrefVO.getSortByValue();
                String oldSortcolId = dimPref.getSortByColumn()==null ?null:dimPref.getSortByColumn().getId();
                // A preference sorts by either a column or a measure, so when no column is set the
                // measure id is the old sort key to compare against.
                if( oldSortcolId == null) {
                    /* if oldSortcolId is null then check for measures sort meta */
                    oldSortcolId = dimPref.getSortByMeasure()==null ?null:dimPref.getSortByMeasure().getId();
                }
                // The new sort value is the receiver of equals, so it must not be null here. An
                // old key of null counts as a change whenever a new value is present.
                if(! newSortColId.equals(oldSortcolId))
                    dimensionPrefChanged = true;
            }
             
            if(dimensionPrefChanged) {
                DimPreferenceChangeInfo.getInstance().addDimChanged(getUser(request).getId(), dimPref.getDimensionMeta().getName());
            }
            
            // The measure id takes priority over the column id, the reverse of the order used
            // above. Both give the same key when only one of the two is set.
            String sortByColumnId = dimPref.getSortByMeasureID();
            if (sortByColumnId == null)
                sortByColumnId = dimPref.getSortByColumnID();
            // A top N of 0 from the form never counts as a change by itself. For example, old 10
            // and new 0 is not added by this clause, yet setTopN below still stores 0.
            if ((dimPrefVO.getTopN() != 0 && dimPref.getTopN() != dimPrefVO.getTopN()) ||
                dimPref.getExpandLevels() != dimPrefVO.getExpandLevels() ||
                dimPref.isSortDescending() != dimPrefVO.isSortDescending() ||
                !sortByColumnId.equals(dimPrefVO.getSortByValue())) {

                ctdimensionsModifiedOnSave.add(dimName);
            }
            dimPref.setTopN(dimPrefVO.getTopN());
            dimPref.setDisplayOrder(dimPrefVO.getDisplayOrder());
            dimPref.setVisible(dimPrefVO.isVisible());
            dimPref.setNameFrozen(dimPrefVO.isNameFrozen());
            dimPref.setMinimized(dimPrefVO.isMinimized());
            // Keeps the live table view's expanded state in step with the minimized flag; a
            // dimension with no table view in the context view is skipped.
            TableView currentDimensionTv = getZSession(request).getContextView().getTableView(dimName);
            if (currentDimensionTv != null)
                currentDimensionTv.setExpanded(!dimPrefVO.isMinimized());
            String color = dimPrefVO.getColor();
            // valueOf throws IllegalArgumentException for a string that is not a DimensionColor
            // constant name. The colour list offered to the page uses color.name() as each value,
            // so values chosen there convert back.
            dimPref.setColor(DimensionColor.valueOf(color));
            dimPref.setViewHeight(dimPrefVO.getViewHeight());
            dimPref.setExpandLevels(dimPrefVO.getExpandLevels());
            String sortById = dimPrefVO.getSortByValue();
            boolean sortByMeasure = false;
            MeasureMetaService measureMetaService =
                ApplicationContextLocator.getBean("measureMetaService",
                                                                      MeasureMetaService.class);
            // The sort id is first looked up as a measure. If one is found, the column sort is
            // cleared so that only one sort key is set.
            MeasureMeta measureMeta = measureMetaService.getMeasureMetaById(sortById);
            if (measureMeta != null) {
                dimPref.setSortByMeasure(measureMeta);
                dimPref.setSortByColumn(null);
                sortByMeasure = true;
            }
            // If the id matches neither a measure nor a column, both sort fields keep their
            // previous values.
            if (!sortByMeasure) {
                CubeMetaService cubeMetaManager =
                    ApplicationContextLocator.getBean("cubeMetaService", CubeMetaService.class);
                ColumnMeta colMeta = cubeMetaManager.getColumnMetaById(sortById);
                if (colMeta != null) {
                    dimPref.setSortByMeasure(null);
                    dimPref.setSortByColumn(colMeta);
                }
            }
            dimPref.setSortDescending(dimPrefVO.isSortDescending());
            dimPref.setMaxNoOfCharacters(dimPrefVO.getMaxNoOfCharacters());
        }
        // Runs once after all dimensions are updated. The session update fires even when no
        // dimension is in the crosstab list.
        callObservers(request, ctdimensionsModifiedOnSave);

        // Resets the form before the choice lists are rebuilt from the form's dimension
        // preferences.
        form.reset(mapping, request);
        populateRequestAttribute(request,
                                 ((DimensionPreferencesForm)form).getDimensionPreferences());
        return mapping.findForward("success");
    }

    /**
     * Reinitialize the user dimension preferences to default.
     * @param mapping the struts action mapping.
     * @param form the dimension preferences form.
     * @param request the http request.
     * @param response the http response.
     * @return the action forward.
     * @throws Exception for any error encountered.
     */
    public ActionForward restoreDefaults(ActionMapping mapping,
                                         ActionForm form,
                                         HttpServletRequest request,
                                         HttpServletResponse response) throws Exception {
        executeCommonTaskForAction(mapping, request, response,
                                   "PREF_DIM_RESTORE_EVENT");
        UserPreferencesService userPreferencesService =
            ApplicationContextLocator.getBean("userPreferencesManager",
                                                                      UserPreferencesService.class);
        // The service resets the stored dimension preferences for this user and the session's
        // cube. No value objects from the form are read.
        userPreferencesService.resetDimPreferencesToDefault(getUser(request),
                                                            getZSession(request).getCubeMeta());
        form.reset(mapping, request);

        List<String> ctdimensionsModifiedOnSave = new ArrayList<String>();
        // After a restore every dimension is treated as changed, so the crosstab observer is told
        // about all of them.
        for (EMDimensionPreferences dimPref : ((DimensionPreferencesForm)form).getDimensionPreferences())
            ctdimensionsModifiedOnSave.add(dimPref.getDimensionMeta().getName());


        populateRequestAttribute(request,
                                 ((DimensionPreferencesForm)form).getDimensionPreferences());
        // Unlike save, the request attributes are built before the observers are called.
        callObservers(request, ctdimensionsModifiedOnSave);
        return mapping.findForward("success");
    }
    
    /**
     * Clears the default dimension view cache first, then notifies the preferences observer
     * through the update.zsession observable with the current ZSession.
     */
    private void callObservers(HttpServletRequest request,
                               List<String> ctdimensionsModifiedOnSave) {
        //Clear the dimension view cache
        deleteDefaultDimesnionViewCache(request);
        
        EmObservable obsrvbPrefs = ListenerRegistry.getInstance().getObservable("update.zsession", true);
        EmObserver prefsObserver = ListenerRegistry.getInstance().getObserver("preferences");
        HashMap<String, Object> hmPrefs = new HashMap<String, Object>();
        ZSession zs = getZSession(request);
        hmPrefs.put("zsession", zs);
        obsrvbPrefs.addObserver(prefsObserver);
        obsrvbPrefs.notify(hmPrefs);

        // The crosstab observer is notified only when at least one dimension changed. Its map
        // carries the user id, the changed dimension names and the session's dataset id.
        if (ctdimensionsModifiedOnSave.size() > 0) {
            EmObservable obsrvb =
                ListenerRegistry.getInstance().getObservable("crosstab.preferences",
                                                             true);
            EmObserver observer =
                ListenerRegistry.getInstance().getObserver("crosstab");
            obsrvb.addObserver(observer);
            HashMap map = new HashMap<String, Object>();
            map.put("UserID", getUser(request).getId());
            map.put("Dimensions", ctdimensionsModifiedOnSave);
            map.put("DatasetId", zs.getDataSet().getId());
            obsrvb.notify(map);
        }
    }

    /**
     * Builds the request attribute colorList, plus one sortByColumnList attribute per dimension
     * preference, which the page reads.
     */
    private void populateRequestAttribute(HttpServletRequest request,
                                          List<EMDimensionPreferences> dimensionPreferences) {
        List<LabelValueBean> colorList = new ArrayList<LabelValueBean>();
        EmResourceBundle bundle =
            EmLocalizationManager.getBundle("ExpensemapMessagesBundle", getLocale(request));
        // Every DimensionColor is offered. The label is localized from the resource bundle, the
        // value is the constant name, and entries are kept sorted case-insensitively by label.
        for (DimensionColor color : DimensionColor.values()) {
            CollectionOperations.addInSortedOrder(colorList,
                                                  new LabelValueBean(bundle.getValue(color.getResourceBundleKey()),
                                                                     color.name()),
                                                  LabelValueBean.CASE_INSENSITIVE_ORDER);
        }
        request.setAttribute("colorList", colorList);
        // Display names are resolved with the session user's locale, while the colour labels above
        // use the request locale, so the two can differ.
        MetadataNameResolver nameResolver =
            CustomLocalizationFactory.getInstance(getZSession(request).getUser().getLocale());
        // The attribute suffix follows the order of dimensionPreferences, so sortByColumnList0
        // belongs to the first preference, sortByColumnList1 to the second, and so on.
        int index = 0;
        for (EMDimensionPreferences preference : dimensionPreferences) {
            List<LabelValueBean> sortByColumnList = new ArrayList<LabelValueBean>();
            // Sort-by choices start with the dimension's additional columns that the user may
            // view.
            List<ColumnMeta> viewableAttributes =
                CubemUtil.getViewableAttributes(getUser(request),
                                                preference.getDimensionMeta().getAdditionalColumns());
            for (ColumnMeta colMeta : viewableAttributes) {
                CollectionOperations.addInSortedOrder(sortByColumnList,
                                                      new LabelValueBean(TableViewUtil.decode(nameResolver.getAttributeDisplayName(colMeta)),
                                                                         colMeta.getId()),
                                                      LabelValueBean.CASE_INSENSITIVE_ORDER);
            }
            // A measure is added only if it is not calculated, the user holds ViewData on it, and
            // it is linked to this dimension. The break adds each measure at most once.
            for (MeasureMeta measureMeta :
                 getZSession(request).getCubeMeta().getMeasureMetas()) {
                if (!measureMeta.isCalculatedMeasure() &&
                    ACManager.getManager().hasPermission(getUser(request),
                                                         "ViewData",
                                                         measureMeta.getACObject())) {
                    for (DimensionMeta dimensionMeta :
                         measureMeta.getDimensionMetas()) {
                        if (dimensionMeta.getId().equals(preference.getDimensionMeta().getId())) {
                            CollectionOperations.addInSortedOrder(sortByColumnList,
                                                                  new LabelValueBean(TableViewUtil.decode(nameResolver.getMeasureDisplayName(measureMeta)),
                                                                                     measureMeta.getId()),
                                                                  LabelValueBean.CASE_INSENSITIVE_ORDER);
                            break;
                        }
                    }
                }
            }
            request.setAttribute("sortByColumnList" + index++,
                                 sortByColumnList);
        }
    }
}
