/*
 * Sorts PriorityValueObject entries so the highest priority comes first by swapping the arguments
 * to Double.compare; any other object type fails with a ClassCastException.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.comparator;

import java.util.Comparator;

/**
 * Orders priority objects by descending priority.
 *
 */
public class PriorityObjectComparator implements Comparator  {
    
    public int compare(Object priority1, Object priority2) {
        PriorityValueObject priorityValue1 = (PriorityValueObject)priority1;
        PriorityValueObject priorityValue2 = (PriorityValueObject)priority2;

        return  Double.compare( priorityValue2.getPriority(), priorityValue1.getPriority());
       }


    
}
