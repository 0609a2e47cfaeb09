/*
 * Struts dispatch action for one dimension's attribute preferences. Both list and save run the
 * common event setup and hasViewPreferencesPermission, find the dimension in the session cube by
 * the form's dimensionId, and end by putting the dimension, the attributes the user may view and
 * the stored shown ids into the request. save rebuilds the two shown lists from the checked ids,
 * stores them, clears the default dimension view cache, and notifies the "preferences" observer
 * through the "update.zsession" observable. An unknown dimensionId throws
 * IllegalArgumentException.
 */
package com.melnenix.viewer.preferences.actions;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.preferences.actionforms.DimensionPrefsAttributeForm;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The attribute preferences of one dimension (dimensionId) of the session cube for the session user: which of the
 * attributes the user may view are shown in the view and in the snapshot pop-up; list and save.
 */
public class ManageDimensionPrefsAttribute extends PreferencesAction {

    public ActionForward list(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        executeCommonTaskForAction(mapping, request, response, "PREF_DIM_ATTRIBUTE_LIST_EVENT");
        hasViewPreferencesPermission(request);
        // The cast requires this action to be mapped with a DimensionPrefsAttributeForm; any other
        // form throws ClassCastException.
        populateRequestAttribute(request, getDimensionMeta(request, (DimensionPrefsAttributeForm) form));
        return mapping.findForward("success");
    }

    /**
     * Keeps the checked attributes, in the order of the dimension's attributes.
     */
    public ActionForward save(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        executeCommonTaskForAction(mapping, request, response, "PREF_DIM_ATTRIBUTE_SAVE_EVENT");
        hasViewPreferencesPermission(request);
        DimensionPrefsAttributeForm attributeForm = (DimensionPrefsAttributeForm) form;
        DimensionMeta dimensionMeta = getDimensionMeta(request, attributeForm);
        // Only the two attribute lists of the stored preferences are replaced, so its other
        // settings are saved as they were.
        EMDimensionPreferences dimPref = getUserPreferencesService().getDimensionPreferences(getUser(request), dimensionMeta);
        List<ColumnMeta> viewable = new ArrayList<ColumnMeta>();
        List<ColumnMeta> popup = new ArrayList<ColumnMeta>();
        // Walks the attributes the user may view, in the dimension's order. Ids outside that set
        // are dropped even if submitted, and both lists follow the dimension's order, not the
        // order of the checked ids. For example, with attributes A, B, C and C then A sent as
        // viewable, viewable becomes [A, C].
        for (ColumnMeta colMeta : CubemUtil.getViewableAttributes(getUser(request), dimensionMeta.getAdditionalColumns())) {
            // Each column is visited once, so an id sent twice still adds its column only once,
            // and one id may land in both lists.
            if (Arrays.asList(attributeForm.getViewableAttributes()).contains(colMeta.getId())) {
                viewable.add(colMeta);
            }
            if (Arrays.asList(attributeForm.getPopupAttributes()).contains(colMeta.getId())) {
                popup.add(colMeta);
            }
        }
        dimPref.setViewableAttributes(viewable);
        dimPref.setPopupAttributes(popup);
        getUserPreferencesService().saveDimensionPreferences(dimPref);

        // Comes after saveDimensionPreferences, so the cache is cleared only once the new lists
        // are stored.
        deleteDefaultDimesnionViewCache(request);
        // Gets the "update.zsession" observable, adds the "preferences" observer to it, and
        // notifies it with a map whose "zsession" key holds the current session.
        EmObservable obsrvbPrefs = ListenerRegistry.getInstance().getObservable("update.zsession", true);
        obsrvbPrefs.addObserver(ListenerRegistry.getInstance().getObserver("preferences"));
        HashMap<String, Object> hmPrefs = new HashMap<String, Object>();
        hmPrefs.put("zsession", getZSession(request));
        obsrvbPrefs.notify(hmPrefs);

        // Reads the preferences again from the service instead of reusing dimPref, so the page
        // shows what was stored.
        populateRequestAttribute(request, dimensionMeta);
        return mapping.findForward("success");
    }

    private DimensionMeta getDimensionMeta(HttpServletRequest request, DimensionPrefsAttributeForm form) {
        for (DimensionMeta dimensionMeta : getZSession(request).getCubeMeta().getDimensionMetas()) {
            // A null form id matches no dimension and ends in the exception below.
            if (dimensionMeta.getId().equals(form.getDimensionId())) {
                return dimensionMeta;
            }
        }
        // Reached when no dimension of the session cube has the id; save then fails before reading
        // or changing any preferences.
        throw new IllegalArgumentException("No dimension " + form.getDimensionId() + " in the cube.");
    }

    /**
     * The dimension, the attributes the user may view and the ids of those stored as shown.
     */
    private void populateRequestAttribute(HttpServletRequest request, DimensionMeta dimensionMeta) {
        EMDimensionPreferences dimPref = getUserPreferencesService().getDimensionPreferences(getUser(request), dimensionMeta);
        List<String> viewable = new ArrayList<String>();
        // Keeps only ids, so the request holds strings that can be matched against the ColumnMeta
        // ids in "attributes".
        for (ColumnMeta colMeta : dimPref.getViewableAttributes()) {
            viewable.add(colMeta.getId());
        }
        List<String> popup = new ArrayList<String>();
        for (ColumnMeta colMeta : dimPref.getPopupAttributes()) {
            popup.add(colMeta.getId());
        }
        request.setAttribute("dimensionMeta", dimensionMeta);
        // Filtered the same way save filters, so the page lists exactly the attributes that save
        // accepts.
        request.setAttribute("attributes", CubemUtil.getViewableAttributes(getUser(request), dimensionMeta.getAdditionalColumns()));
        request.setAttribute("viewableAttributeIds", viewable);
        request.setAttribute("popupAttributeIds", popup);
    }

    /**
     * The service is fetched from the application context on each call rather than held in a
     * field.
     */
    private UserPreferencesService getUserPreferencesService() {
        return ApplicationContextLocator.getBean("userPreferencesManager",
                UserPreferencesService.class);
    }
}
