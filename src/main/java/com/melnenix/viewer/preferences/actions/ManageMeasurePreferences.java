/*
 * Two parallel lists from MeasurePreferencesForm carry the data: the stored EMMeasurePreferences
 * rows and their submitted value-object copies. save writes each submitted row onto the stored row
 * at the same index. restoreDefaults resets every stored row through the service instead. Both
 * then run callObservers and reset the form. callObservers first drops the cached default
 * dimension views through the base class, then notifies the "update.zsession" observable with the
 * session under the key "zsession".
 */
package com.melnenix.viewer.preferences.actions;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.preferences.actionforms.MeasurePreferencesForm;
import com.melnenix.viewer.preferences.valueobjects.EMMeasurePreferencesVO;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The measure preferences of the session user in the session cube: list, save and restoreDefaults, as
 * ManageDimensionPreferences does for the dimensions.
 */
public class ManageMeasurePreferences extends PreferencesAction {

    /**
     * Sets no request attributes; the page reads the form, so list only traces the event and
     * checks permission.
     */
    public ActionForward list(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        executeCommonTaskForAction(mapping, request, response, "PREF_MEASURE_LIST_EVENT");
        hasViewPreferencesPermission(request);
        return mapping.findForward("success");
    }

    /**
     * Writes each submitted row onto the stored preferences of the same position.
     */
    public ActionForward save(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        // Tracing runs before the permission check, so a refused request is still traced before
        // the exception.
        executeCommonTaskForAction(mapping, request, response, "PREF_MEASURE_SAVE_EVENT");
        hasViewPreferencesPermission(request);
        // Both lists come from the same form. Pairing them by index is correct only if the form
        // builds them in the same order.
        List<EMMeasurePreferences> measurePreferences = ((MeasurePreferencesForm) form).getMeasurePreferences();
        List<EMMeasurePreferencesVO> measurePreferencesVO = ((MeasurePreferencesForm) form).getMeasurePreferencesVO();
        // The loop stops at the shorter list. With 5 stored rows and 3 submitted rows, rows 0 to 2
        // are updated and rows 3 and 4 keep their values.
        for (int i = 0; i < measurePreferences.size() && i < measurePreferencesVO.size(); i++) {
            EMMeasurePreferences measurePref = measurePreferences.get(i);
            EMMeasurePreferencesVO measurePrefVO = measurePreferencesVO.get(i);
            // The display order is copied as submitted; nothing here checks its range or rejects
            // duplicates.
            measurePref.setDisplayOrder(measurePrefVO.getDisplayOrder());
            // Each row's chart flag is copied on its own, so any number of rows, including none,
            // can end up flagged after a save.
            measurePref.setDefaultForChart(measurePrefVO.isDefaultForChart());
            measurePref.setVisibleMain(measurePrefVO.isVisibleMain());
            measurePref.setVisibleLeft(measurePrefVO.isVisibleLeft());
            measurePref.setTotalVisibleMain(measurePrefVO.isTotalVisibleMain());
            measurePref.setVisibleBreadCrumb(measurePrefVO.isVisibleBreadCrumb());
            measurePref.setVisibleAnalytics(measurePrefVO.isVisibleAnalytics());
            measurePref.setVisibleSnapshot(measurePrefVO.isVisibleSnapshot());
            measurePref.setVisibleFeedbackMeasures(measurePrefVO.isVisibleFeedbackMeasures());
        }
        // Runs after every row is written, so the cleared views and notified listeners see the new
        // values. The form is reset only afterwards.
        callObservers(request);
        form.reset(mapping, request);
        return mapping.findForward("success");
    }

    /**
     * Resets the preferences of every measure to the defaults; the first in display order is the chart's.
     */
    public ActionForward restoreDefaults(ActionMapping mapping,
                                         ActionForm form,
                                         HttpServletRequest request,
                                         HttpServletResponse response) throws Exception {
        executeCommonTaskForAction(mapping, request, response, "PREF_MEASURE_RESTORE_EVENT");
        UserPreferencesService userPreferencesService =
            ApplicationContextLocator.getBean("userPreferencesManager",
                                                                      UserPreferencesService.class);
        // The index is both the position and the display order passed to the service. Only index 0
        // is given true for the chart. With three measures the calls are (m0, true, 0), (m1,
        // false, 1), (m2, false, 2). An empty list makes no calls, but observers are still
        // notified.
        List<EMMeasurePreferences> measurePreferences = ((MeasurePreferencesForm) form).getMeasurePreferences();
        for (int i = 0; i < measurePreferences.size(); i++) {
            userPreferencesService.resetMeasurePreferences(measurePreferences.get(i), i == 0, i);
        }
        callObservers(request);
        form.reset(mapping, request);
        return mapping.findForward("success");
    }

    /**
     * Clears the cached default dimension views first, then notifies the session listeners.
     */
    private void callObservers(HttpServletRequest request) {
        deleteDefaultDimesnionViewCache(request);
        EmObservable obsrvbPrefs = ListenerRegistry.getInstance().getObservable("update.zsession", true);
        // The "preferences" observer is added to the observable on every call, before notify is
        // called.
        obsrvbPrefs.addObserver(ListenerRegistry.getInstance().getObserver("preferences"));
        HashMap<String, Object> hmPrefs = new HashMap<String, Object>();
        // Observers receive the current ZSession under the key "zsession".
        hmPrefs.put("zsession", getZSession(request));
        obsrvbPrefs.notify(hmPrefs);
    }
}
