package com.melnenix.spendmanager.cubemanagementui.util;

import java.util.Collection;

/**
 * Helpers of the cube management screens.
 */
public class CubeManagementUtil {

    private CubeManagementUtil() {
    }

    /**
     * Joins names for a message, e.g. [a, b] gives "a, b".
     * 
     * @param values names
     * @return the names separated by ", "; "" for none
     */
    public static String toString(Collection<String> values) {
        // A null collection gives the same "" as an empty one; a null element is appended as the
        // text "null".
        StringBuilder text = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(value);
            }
        }
        return text.toString();
    }
}
