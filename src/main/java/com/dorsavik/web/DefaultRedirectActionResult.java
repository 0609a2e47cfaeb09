package com.dorsavik.web;

import java.util.Hashtable;

/**
 * Represents a simple redirect to the given location with parameters
 */
public class DefaultRedirectActionResult extends DefaultActionResult implements RedirectActionResult {
    /**
     * The parameters table is kept by reference, not copied, so later changes made by the caller
     * show through.
     */
    private Hashtable ivProps;

    /**
     * Use this constructor
     *
     * @param location
     * @param props
     */
    public DefaultRedirectActionResult(String location, Hashtable props) {
        super(location);
        ivProps = props;
    }


    public Hashtable getParameters() {
        return ivProps;
    }

}
