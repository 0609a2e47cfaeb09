/*
 * Converts between a dimension's id text and its DimensionMeta for form binding: the service
 * resolves a non-blank id, and getAsText returns the id, or empty text when none is bound.
 */
package com.melnenix.mvc.controllers.admin.system;

import com.melnenix.cubem.service.DimensionMetaService;
import com.dorsavik.cubem.model.DimensionMeta;

import java.beans.PropertyEditorSupport;

import org.apache.commons.lang.StringUtils;

/**
 * Binds a dimension (DimensionMeta) by its id; a blank id (the "None" choice) gives none.
 */
public class DimensionPropertyEditor extends PropertyEditorSupport {

    private final DimensionMetaService dimensionMetaService;

    public DimensionPropertyEditor(DimensionMetaService dimensionMetaService) {
        this.dimensionMetaService = dimensionMetaService;
    }

    @Override
    public void setAsText(String text) {
        // isBlank covers null, empty and whitespace-only text, so the service only sees ids like
        // "D1", trimmed from " D1 ".
        setValue(StringUtils.isBlank(text) ? null : dimensionMetaService.getDimensionMetaById(text.trim()));
    }

    @Override
    public String getAsText() {
        DimensionMeta dimensionMeta = (DimensionMeta) getValue();
        return (dimensionMeta == null) ? "" : dimensionMeta.getId();
    }
}
