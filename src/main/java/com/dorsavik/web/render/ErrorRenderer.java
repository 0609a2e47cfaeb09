/*
 * Contract for writing one error message to the output.
 */
package com.dorsavik.web.render;

import java.io.PrintWriter;

public interface ErrorRenderer {
    public void render(PrintWriter pout,String error);
}
