/*
 * Registry of renderers keyed by name, filled with one default renderer of each kind when
 * constructed. All kinds share one map, and the typed getters cast whatever is stored under the
 * name. Adding a renderer under a name that is already present replaces the earlier one, so
 * callers override a default by registering under its DEF_ constant.
 */
package com.dorsavik.web.render;

import java.util.HashMap;

public class RenderFactory {
    /**
     * Holds renderers of every kind in one map, keyed by name.
     */
    private HashMap ivItems;

    public RenderFactory() {
        ivItems = new HashMap();

        //init defaults
        add(DEF_FORM, new DefaultSimpleFormRenderer());
        add(DEF_FORM_COL, new DefaultFormCollectionRenderer());
        add(DEF_ACTION, new DefaultActionRenderer());
        add(DEF_PROP, new DefaultPropertyRenderer());
        add(DEF_MENU, new DefaultMenuRenderer());
        add(DEF_ERROR, new DefaultErrorRenderer());
    }

    /**
     * An absent name or a null entry throws IllegalArgumentException naming the key.
     */
    private Object get(String name) {
        Object item = null;
        item = ivItems.get(name);
        if (item == null) {
            throw new IllegalArgumentException(
                "Renderer not found:" + name);
        }
        return item;
    }

    /**
     * The overloads accept only renderer interfaces, but all of them write into the same map.
     */
    public void add(String name, FormCollectionRenderer r) {
        ivItems.put(name, r);
    }

    public void add(String name, FormRenderer r) {
        ivItems.put(name, r);
    }

    public void add(String name, ActionRenderer r) {
        ivItems.put(name, r);
    }

    public void add(String name, PropertyRenderer r) {
        ivItems.put(name, r);
    }

    public void add(String name, ErrorRenderer r) {
        ivItems.put(name, r);
    }

    public void add(String name, MenuRenderer r) {
        ivItems.put(name, r);
    }

    /**
     * A name registered as one kind and read back as another fails with a ClassCastException.
     */
    public FormCollectionRenderer getFormCollectionRenderer(String name) {
        return ((FormCollectionRenderer) get(name));
    }

    public PropertyRenderer getPropertyRenderer(String name) {
        return ((PropertyRenderer) get(name));
    }

    public ActionRenderer getActionRenderer(String name) {
        return ((ActionRenderer) get(name));
    }

    public FormRenderer getFormRenderer(String name) {
        return ((FormRenderer) get(name));
    }

    public ErrorRenderer getErrorRenderer(String name) {
        return ((ErrorRenderer) get(name));
    }

    public MenuRenderer getMenuRenderer(String name) {
        return ((MenuRenderer) get(name));
    }

    //All the default renderers.
    public static final String DEF_FORM = "DefForm";
    public static final String DEF_FORM_COL = "DefFormCol";
    public static final String DEF_ACTION = "DefAction";
    public static final String DEF_PROP = "DefProp";
    public static final String DEF_ERROR = "DefError";
    public static final String DEF_MENU = "DefMenu";
}
