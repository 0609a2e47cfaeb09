/*
 * Contract for writing a FormCollection, with an overload that also takes extra HTML attributes.
 */
package com.dorsavik.web.render;

import com.dorsavik.web.FormCollection;

import java.io.PrintWriter;
import java.util.HashMap;

public interface FormCollectionRenderer {
    public void render(PrintWriter pout,FormCollection formCol,RenderFactory fact);
    public void render(PrintWriter pout,FormCollection formCol,RenderFactory fact,HashMap extraAttrs);
}
