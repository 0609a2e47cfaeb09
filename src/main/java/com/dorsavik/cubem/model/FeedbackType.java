package com.dorsavik.cubem.model;

/**
 * This enumeration type is used for getting the type of feedback response of <br>
 * Add, Rename, Move, Map
 */
public enum FeedbackType {
    /**
     * Constant names may be stored by name, so renaming one breaks stored data.
     */
    Add, Rename, Move, Map
}
