package com.melnenix.spendmanager.components.cube.spi.io.filters;

import java.util.ArrayList;
import java.util.List;

/**
 * A field filter that selects only {@link com.melnenix.spendmanager.components.cube.spi.io.data.DataElement}s
 * of with specific names and ignores the rest ones of the {@link Node}
 */
public class NamedSubsetFieldFilter implements FieldFilter {

    private List<String> allowedFieldNames;

    /**
     * The list is copied, so later changes to the caller's list do not reach this filter; a null
     * list throws here.
     */
    public NamedSubsetFieldFilter(List<String> allowedFieldNames) {
        this.allowedFieldNames = new ArrayList<String>(allowedFieldNames);
    }

    /**
     * Returns the internal copy itself, so changes made through it alter this filter.
     */
    public List<String> getAllowedFieldNames() {
        return this.allowedFieldNames;
    }

}
