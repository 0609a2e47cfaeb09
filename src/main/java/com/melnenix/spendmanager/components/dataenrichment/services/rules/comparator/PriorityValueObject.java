package com.melnenix.spendmanager.components.dataenrichment.services.rules.comparator;

/**
 * One conflict resolution criterion: the slot it reads in a rule's weights array, its priority
 * and its direction (+1 ascending, -1 inverted).
 */
public class PriorityValueObject {
    /**
     * The index is the slot read from a rule's weights array. Nothing here checks that it falls
     * within that array.
     */
    private int index;
    private String desc;
    /**
     * A double, so criteria can be ranked with fractional priorities.
     */
    private double priority;
    private int inverse;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getPriority() {
        return priority;
    }

    public void setPriority(double priority) {
        this.priority = priority;
    }

    public int getInverse() {
        return inverse;
    }

    public void setInverse(int inverse) {
        this.inverse = inverse;
    }
}
