/*
 * Pairs one FormProperty with one ListItem; both are fixed at construction and only read back
 * through the getters.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.FormProperty;
import com.dorsavik.web.ListItem;

class FormPropertyHolder {
    private FormProperty ivProp;
    private ListItem ivItem;

    public FormPropertyHolder(FormProperty prop, ListItem item) {
        ivProp = prop;
        ivItem = item;
    }

    public FormProperty getProperty() {
        return ivProp;
    }

    public ListItem getItem() {
        return ivItem;
    }
}
