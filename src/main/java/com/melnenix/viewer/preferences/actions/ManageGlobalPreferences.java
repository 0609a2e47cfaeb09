/*
 * Each of the three entry points starts with executeCommonTaskForAction, which sets the locale and
 * traces the event, and then works on the session user's preferences through the
 * userPreferencesManager bean, looked up by name in the application context. Each then calls
 * populateRequestAttribute and forwards to "success". list and save also run the permission check,
 * which throws rather than returning a flag. save copies the form's fields onto the global
 * preferences object and flags the chosen cube's preferences as the default dataset.
 * populateRequestAttribute fetches everything again after any change, so the page is built from
 * what the service returns at that point.
 */
package com.melnenix.viewer.preferences.actions;

import com.melnenix.charts.ChartType;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.ReportViewType;
import com.melnenix.viewer.preferences.actionforms.GlobalPreferencesForm;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CrosstabChartSize;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMGlobalPreferences;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

/**
 * The general preferences of the session user: the global preferences (chart type, report view type, chart size,
 * the main view's location and share) and the default dataset among the datasets of the user's cube preferences; list, save and
 * restoreDefaults.
 */
public class ManageGlobalPreferences extends PreferencesAction {

    /**
     * Changes nothing; the page is filled only from the request attributes set by
     * populateRequestAttribute.
     */
    public ActionForward list(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        // The locale and click trace are set before the permission check, so they happen even for
        // a user who is then refused.
        executeCommonTaskForAction(mapping, request, response, "PREF_GLOBAL_LIST_EVENT");
        // A refused user gets an exception here, so no request attributes are set and no forward
        // is returned.
        hasViewPreferencesPermission(request);
        populateRequestAttribute(request);
        return mapping.findForward("success");
    }

    public ActionForward save(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        executeCommonTaskForAction(mapping, request, response, "PREF_GLOBAL_SAVE_EVENT");
        hasViewPreferencesPermission(request);
        // The mapping must bind a GlobalPreferencesForm; any other form type fails this cast with
        // a ClassCastException.
        GlobalPreferencesForm globalForm = (GlobalPreferencesForm) form;
        ACUser user = getUser(request);
        EMGlobalPreferences globalPrefs = getUserPreferencesService().getGlobalPreferences(user);
        // Enum.valueOf needs an exact constant name: an unknown name throws
        // IllegalArgumentException and a null throws NullPointerException. A failure on any of
        // these three lines leaves the setters above it already applied to the object.
        globalPrefs.setGraphType(ChartType.valueOf(globalForm.getGraphType()));
        globalPrefs.setDisplayType(ReportViewType.valueOf(globalForm.getDisplayType()));
        globalPrefs.setDefaultChartSize(CrosstabChartSize.valueOf(globalForm.getDefaultChartSize()));
        // Location and screen portion are copied as submitted; the choices the page offers come
        // from EMGlobalPreferences.BIGVIEWLOCATION_ENUMS.
        globalPrefs.setBigViewLocation(globalForm.getBigViewLocation());
        globalPrefs.setBigViewScreenPortion(globalForm.getBigViewScreenPortion());
        // Only a cube preference whose cube meta id equals the submitted id is flagged and passed
        // to resetDefaultDataset. With cubes "c1" and "c2" and "c2" submitted, only c2 is touched.
        // equals is called on the stored id, so a null submission matches nothing and no call is
        // made.
        for (EMCubePreferences cubePrefs : getUserPreferencesService().getCubePreferencesByUser(user)) {
            if (cubePrefs.getCubeMeta().getId().equals(globalForm.getDefaultDataset())) {
                cubePrefs.setDefaultDataset(true);
                getUserPreferencesService().resetDefaultDataset(user, cubePrefs.getCubeMeta());
            }
        }
        // Runs after the changes above, so the page shows the saved values.
        populateRequestAttribute(request);
        return mapping.findForward("success");
    }

    public ActionForward restoreDefaults(ActionMapping mapping,
                                         ActionForm form,
                                         HttpServletRequest request,
                                         HttpServletResponse response) throws Exception {
        executeCommonTaskForAction(mapping, request, response, "PREF_GLOBAL_RESTORE_EVENT");
        // Only the global preferences are passed to resetDefaults; nothing here touches the cube
        // preferences' default dataset flag.
        getUserPreferencesService().resetDefaults(getUserPreferencesService().getGlobalPreferences(getUser(request)));
        populateRequestAttribute(request);
        return mapping.findForward("success");
    }

    /**
     * The stored global preferences, the choices of each field and the user's cube preferences.
     */
    private void populateRequestAttribute(HttpServletRequest request) {
        ACUser user = getUser(request);
        request.setAttribute("globalPreferences", getUserPreferencesService().getGlobalPreferences(user));
        // The dataset service is looked up by bean name on each call, not kept in a field.
        DatasetService datasetService = ApplicationContextLocator.getBean("datasetService", DatasetService.class);
        List<LabelValueBean> datasets = new ArrayList<LabelValueBean>();
        // A cube preference gets a list entry (label: dataset display name, value: cube meta id)
        // only when a dataset exists for its cube meta id. A cube preference without one is left
        // out of the list but can still set defaultDataset below.
        for (EMCubePreferences cubePrefs : getUserPreferencesService().getCubePreferencesByUser(user)) {
            DataSet ds = datasetService.getDataSetByCubeMetaId(cubePrefs.getCubeMeta().getId());
            if (ds != null) {
                datasets.add(new LabelValueBean(ds.getDisplayName(), cubePrefs.getCubeMeta().getId()));
            }
            // setAttribute overwrites, so if several cube preferences are flagged the last one in
            // iteration order wins. If none is flagged, the attribute is never set.
            if (cubePrefs.isDefaultDataset()) {
                request.setAttribute("defaultDataset", cubePrefs.getCubeMeta().getId());
            }
        }
        request.setAttribute("datasets", datasets);
        // values() passes every constant, so the page's choices follow the enums without changes
        // here.
        request.setAttribute("graphTypes", ChartType.values());
        request.setAttribute("displayTypes", ReportViewType.values());
        request.setAttribute("chartSizes", CrosstabChartSize.values());
        request.setAttribute("bigViewLocations", EMGlobalPreferences.BIGVIEWLOCATION_ENUMS);
    }

    /**
     * A new lookup on every call; save alone calls this at least twice, plus once for each
     * matching cube preference.
     */
    private UserPreferencesService getUserPreferencesService() {
        return ApplicationContextLocator.getBean("userPreferencesManager",
                UserPreferencesService.class);
    }
}
