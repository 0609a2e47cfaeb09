package com.melnenix.viewer.preferences.actionforms;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.preferences.valueobjects.EMMeasurePreferencesVO;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form of the measure preferences page: the stored preferences of the measures the session user sees in
 * the session cube, in display order, and one row of submitted values (measurePreferencesVO[i].*) per preference,
 * in the same order. reset loads both again, so after a save or a restore the form shows what is stored.
 */
public class MeasurePreferencesForm extends ActionForm {

    private static final long serialVersionUID = 1L;

    private List<EMMeasurePreferences> measurePreferences = new ArrayList<EMMeasurePreferences>();
    private List<EMMeasurePreferencesVO> measurePreferencesVO = new ArrayList<EMMeasurePreferencesVO>();

    /**
     * Struts calls reset before copying request parameters, so the measurePreferencesVO[i] values
     * land on the rows built here, in display order. Without a session user or cube, both lists
     * stay empty.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        measurePreferences = new ArrayList<EMMeasurePreferences>();
        measurePreferencesVO = new ArrayList<EMMeasurePreferencesVO>();
        ZSession zs = UserSessionUtil.getZSession(request);
        if (zs == null || zs.getUser() == null || zs.getCubeMeta() == null) {
            return;
        }
        UserPreferencesService userPreferencesService = ApplicationContextLocator.getBean(
                "userPreferencesManager", UserPreferencesService.class);
        // The service's result is copied into the form's own list, so the sort below never
        // reorders the collection the service returned.
        measurePreferences.addAll(userPreferencesService.getMeasurePreferences(zs.getUser(), zs.getCubeMeta()));
        Collections.sort(measurePreferences, new Comparator<EMMeasurePreferences>() {
            public int compare(EMMeasurePreferences a, EMMeasurePreferences b) {
                // Sorts by ascending display order: orders 2 and 5 give -3, so 2 comes first.
                // Collections.sort is stable, so equal orders keep the service's order.
                return a.getDisplayOrder() - b.getDisplayOrder();
            }
        });
        // Built after sorting, so row i of the submitted values refers to
        // measurePreferences.get(i).
        for (EMMeasurePreferences preferences : measurePreferences) {
            measurePreferencesVO.add(new EMMeasurePreferencesVO(preferences));
        }
    }

    public List<EMMeasurePreferences> getMeasurePreferences() {
        return measurePreferences;
    }

    public void setMeasurePreferences(List<EMMeasurePreferences> measurePreferences) {
        this.measurePreferences = measurePreferences;
    }

    public List<EMMeasurePreferencesVO> getMeasurePreferencesVO() {
        return measurePreferencesVO;
    }

    public void setMeasurePreferencesVO(List<EMMeasurePreferencesVO> measurePreferencesVO) {
        this.measurePreferencesVO = measurePreferencesVO;
    }
}
