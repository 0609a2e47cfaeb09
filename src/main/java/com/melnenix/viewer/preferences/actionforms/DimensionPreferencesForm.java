package com.melnenix.viewer.preferences.actionforms;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.preferences.valueobjects.EMDimensionPreferencesVO;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form of the dimension preferences page: the stored preferences of the session user's
 * dimensions in the session cube, and one row of submitted values (dimensionPreferencesVO[i].*)
 * per preference, in the same order. reset loads both again, so after a save or a restore the form
 * shows what is stored.
 */
public class DimensionPreferencesForm extends ActionForm {

    private static final long serialVersionUID = 1L;

    private List<EMDimensionPreferences> dimensionPreferences = new ArrayList<EMDimensionPreferences>();
    private List<EMDimensionPreferencesVO> dimensionPreferencesVO = new ArrayList<EMDimensionPreferencesVO>();

    /**
     * Struts calls reset before copying request parameters, so the indexed
     * dimensionPreferencesVO[i] values land on the rows rebuilt here. Without a session user or
     * cube, both lists stay empty.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // New lists are made rather than clearing the old ones, so a list handed out earlier by a
        // getter keeps its content.
        dimensionPreferences = new ArrayList<EMDimensionPreferences>();
        dimensionPreferencesVO = new ArrayList<EMDimensionPreferencesVO>();
        ZSession zs = UserSessionUtil.getZSession(request);
        if (zs == null || zs.getUser() == null || zs.getCubeMeta() == null) {
            return;
        }
        UserPreferencesService userPreferencesService = ApplicationContextLocator.getBean(
                "userPreferencesManager", UserPreferencesService.class);
        for (EMDimensionPreferences preferences : userPreferencesService.getDimensionPreferences(zs.getUser(), zs.getCubeMeta())) {
            dimensionPreferences.add(preferences);
            // Added in the same step as the preference, so index i of both lists refers to the
            // same dimension.
            dimensionPreferencesVO.add(new EMDimensionPreferencesVO(preferences));
        }
    }

    public List<EMDimensionPreferences> getDimensionPreferences() {
        return dimensionPreferences;
    }

    public void setDimensionPreferences(List<EMDimensionPreferences> dimensionPreferences) {
        this.dimensionPreferences = dimensionPreferences;
    }

    public List<EMDimensionPreferencesVO> getDimensionPreferencesVO() {
        return dimensionPreferencesVO;
    }

    public void setDimensionPreferencesVO(List<EMDimensionPreferencesVO> dimensionPreferencesVO) {
        this.dimensionPreferencesVO = dimensionPreferencesVO;
    }
}
