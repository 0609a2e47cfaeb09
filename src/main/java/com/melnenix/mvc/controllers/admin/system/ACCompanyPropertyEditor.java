/*
 * Lets Spring data binding turn an organization id from a form into the ACCompany that the given
 * session finds for it, and turn a bound company back into its id.
 */
package com.melnenix.mvc.controllers.admin.system;

import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.ACManagerSession;

import java.beans.PropertyEditorSupport;

import org.apache.commons.lang.StringUtils;

/**
 * Binds an organization (ACCompany) by its id; a blank id gives none.
 */
public class ACCompanyPropertyEditor extends PropertyEditorSupport {

    private final ACManagerSession acManagerSession;

    public ACCompanyPropertyEditor(ACManagerSession acManagerSession) {
        this.acManagerSession = acManagerSession;
    }

    @Override
    public void setAsText(String text) {
        // Null, empty or whitespace-only text binds null without a lookup; other text is trimmed
        // first, so " 42 " looks up "42".
        setValue(StringUtils.isBlank(text) ? null : acManagerSession.getCompanyById(text.trim()));
    }

    @Override
    public String getAsText() {
        ACCompany company = (ACCompany) getValue();
        return (company == null) ? "" : company.getId();
    }
}
