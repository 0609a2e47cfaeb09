/*
 * Contract for writing a single form property. The first method renders the property with optional
 * extra HTML attributes; the second renders one list item of a collection property with a
 * caller-chosen input type.
 */
package com.dorsavik.web.render;

import com.dorsavik.web.Form;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.ListItem;

import java.io.PrintWriter;
import java.util.HashMap;

public interface PropertyRenderer {
    public void render(PrintWriter pout,Form f,FormPropertyMetadata propMeta,HashMap extraAttrs,RenderFactory fact);
    public void renderItem(PrintWriter pout,FormPropertyMetadata propMeta,ListItem item,String type,HashMap extraAttrs);
}
