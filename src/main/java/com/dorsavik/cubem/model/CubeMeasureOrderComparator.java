/*
 * Sorts measure preferences by ascending display order, and equal orders compare as 0.
 */
package com.dorsavik.cubem.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator that orders measure preferences by their display order.
 */
public class CubeMeasureOrderComparator implements Comparator<EMMeasurePreferences>, Serializable {

    private static final long serialVersionUID = 3741943529979115467L;

    public int compare(EMMeasurePreferences o1, EMMeasurePreferences o2) {
        try {
            EMMeasurePreferences prefsOne = o1;
            EMMeasurePreferences prefsTwo = o2;
            int orderOne = prefsOne.getDisplayOrder();
            int orderTwo = prefsTwo.getDisplayOrder();
            // Comparing with > and == rather than subtracting keeps the sign right even for
            // extremes such as Integer.MIN_VALUE against 1.
            if (orderOne > orderTwo) {
                return 1;
            } else if (orderOne == orderTwo) {
                return 0;
            } else {
                return -1;
            }
        } catch (Exception e) {
            // Any failure, such as a null argument, is rethrown unchecked with the original
            // exception's text in the message.
            throw new RuntimeException("CubeMeasureOrderComparator.compare():" + e);
        }
    }
}
