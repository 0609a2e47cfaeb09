package com.melnenix.viewer.preferences.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Struts form of a dimension's attribute preferences page: the dimension (its meta id) and the ids of the
 * attribute columns checked as shown in the view and as shown in the snapshot pop-up.
 */
public class DimensionPrefsAttributeForm extends ActionForm {

    private static final long serialVersionUID = 1L;

    private String dimensionId;
    /**
     * Both arrays start empty rather than null, so a form read before any value is set reports no
     * checked attributes.
     */
    private String[] viewableAttributes = new String[0];
    private String[] popupAttributes = new String[0];

    public String getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(String dimensionId) {
        this.dimensionId = dimensionId;
    }

    public String[] getViewableAttributes() {
        return viewableAttributes;
    }

    public void setViewableAttributes(String[] viewableAttributes) {
        this.viewableAttributes = viewableAttributes;
    }

    public String[] getPopupAttributes() {
        return popupAttributes;
    }

    public void setPopupAttributes(String[] popupAttributes) {
        this.popupAttributes = popupAttributes;
    }
}
