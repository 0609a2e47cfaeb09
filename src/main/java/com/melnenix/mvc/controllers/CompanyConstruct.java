package com.melnenix.mvc.controllers;

/**
 * A company as UserConstruct holds it (the user's company and the company choices). Nothing reads its members
 * yet, so it has none.
 */
public class CompanyConstruct {

    /**
     * Only constructor; it takes no arguments and sets no state.
     */
    public CompanyConstruct() {
        super();
    }
}
