package com.melnenix.spendmanager.coreservices.jobs;

/**
 * Named property of a job. A property is inherited when it belongs to the job's parent job
 * rather than to the job itself; only the job's own (non-inherited) properties are stored for it.
 */
public class JobProperty {
    private String  name;
    private String  value;
    /**
     * Defaults to false, so a new property counts as the job's own and is stored with it.
     */
    private boolean inherited;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isInherited() {
        return inherited;
    }

    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    @Override
    public String toString() {
        // Example: name a, value 1 and inherited true give "a=1 (inherited)".
        return name + "=" + value + (inherited ? " (inherited)" : "");
    }
}
