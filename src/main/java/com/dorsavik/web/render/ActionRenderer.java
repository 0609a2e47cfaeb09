package com.dorsavik.web.render;

import com.dorsavik.web.Action;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;

/**
 * Renders a webAction.
 *
 */
public interface ActionRenderer {
    /**
     * Renders the action in page pout
     */
    public void render(PrintWriter pout,Action act,HashMap extraAttrs,
                       RenderFactory fact,String contextPath,
                       Locale locale);
}
