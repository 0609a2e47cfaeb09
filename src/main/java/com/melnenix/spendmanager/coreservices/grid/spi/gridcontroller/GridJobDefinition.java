/*
 * A plain holder for one registry entry: the job type key, the node type string, and the fully
 * qualified GridJob class name. GridJobFactory instantiates that class by reflection, so it needs
 * an accessible no-argument constructor.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

public class GridJobDefinition {

    private String type;

    private String gridNodeType;

    private String jobImplClass;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGridNodeType() {
        return gridNodeType;
    }

    public void setGridNodeType(String gridNodeType) {
        this.gridNodeType = gridNodeType;
    }

    public String getJobImplClass() {
        return jobImplClass;
    }

    public void setJobImplClass(String jobImplClass) {
        this.jobImplClass = jobImplClass;
    }
}
