/*
 * Contract for writing a whole Form, using the factory to look up the renderers for its parts.
 */
package com.dorsavik.web.render;

import com.dorsavik.web.Form;

import java.io.PrintWriter;

public interface FormRenderer {
    public void render(PrintWriter pout,Form f,RenderFactory fact);
}
