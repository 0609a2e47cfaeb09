package com.dorsavik.cubem.model;

/**
 * Ordinals may be stored, so adding a value anywhere but at the end shifts the values after it.
 */
public enum EMBookmarkStatus {
    // Unknown/Undefined
    STATUS_UNDEFINED,
    // Visible in the bookmark list
    STATUS_VISIBLE,
    // Hidden: not showing up in the bookmark list
    STATUS_HIDDEN

}
