package com.melnenix.mvc.controllers;

/**
 * A role as UserConstruct holds it (the user's roles and the role choices). Nothing reads its members
 * yet, so it has none.
 */
public class RoleConstruct {

    /**
     * Only constructor; it takes no arguments and sets no state.
     */
    public RoleConstruct() {
        super();
    }
}
