/*
 * Checked exception thrown when no rule type covers all candidate dimensions.
 */
package com.melnenix.viewer.feedback.logic;

public class NoValidMappingRule extends Exception {

    private static final long serialVersionUID = 4176929069621927310L;

}
