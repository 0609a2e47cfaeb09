/*
 * Lists the kinds of bookmark; main prints each constant's name and ordinal, such as
 * USER_DEFINED>1.
 */
package com.dorsavik.cubem.model;

public enum EMBookmarkType {
    TYPE_UNDEFINED,
    USER_DEFINED,
    AUTO_DEFINED,
    CROSSTAB_DEFINED,
    ANALYTICS_DEFINED,
    EXPORT_DEFINED;

    public static void main(String[] args) {
        for (EMBookmarkType ebt : EMBookmarkType.values())
            System.out.println(ebt.toString() + ">" + ebt.ordinal());
    }
}
