package com.dorsavik.web;

/**
 * Action result that forwards to the given location
 */
public class DefaultForwardActionResult extends DefaultActionResult implements ForwardActionResult {

    /**
     * Use this constructor
     *
     * @param location
     */
    public DefaultForwardActionResult(String location) {
        // The location is stored by the parent class; this type only marks the result as a
        // forward.
        super(location);
    }
}
