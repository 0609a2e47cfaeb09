package com.dorsavik.web.render;

import java.io.PrintWriter;

/**
 * A Basic Error Renderer
 *
 */
public class DefaultErrorRenderer implements ErrorRenderer {
    public DefaultErrorRenderer() {
    }

    /**
     * Renders the given error to pout
     */
    public void render(PrintWriter pout, String error) {
        // The error text is inserted as is, so any markup inside it is rendered as HTML.
        String res =
            "<B><Font color=#ff0000> &nbsp;" + error + "</Font></B>";
        pout.println(res);
    }
}
