/*
 * Contract for rendering a property as a menu, placed on one side according to an orientation
 * code.
 */
package com.dorsavik.web.render;

import com.dorsavik.web.Form;
import com.dorsavik.web.FormPropertyMetadata;

import java.io.PrintWriter;

public interface MenuRenderer {

    /**
     * The orientation argument is meant to be one of these four codes, 1 through 4, one for each
     * side.
     */
    public final static int ORIENTATION_NORTH = 1;
    public final static int ORIENTATION_SOUTH = 2;
    public final static int ORIENTATION_WEST = 3;
    public final static int ORIENTATION_EAST = 4;

    public void render(
        PrintWriter pout,
        Form f,
        FormPropertyMetadata propMeta,
        int orientation,
        RenderFactory fact);
}
