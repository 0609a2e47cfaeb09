/*
 * Mutable holder for a full tree path, a matching string of path ids and an optional unspsc id;
 * the two-argument constructor leaves the unspsc id null until setUnspscId sets it.
 */
package com.fendano.Framework.Grid.dataenrichment.data;

public class ConceptData {
    private String fulltreepath;
    private String fulltreepathids;

    public ConceptData(String nodeid, String fulltreepath, String fulltreepathids) {
        unspscid = nodeid;
        this.fulltreepath = fulltreepath;
        this.fulltreepathids = fulltreepathids;
    }

    /**
     * This field is package-private, so other classes in this package can read or write it
     * directly as well as through the accessors.
     */
    String unspscid;

    public ConceptData(String fulltreepath, String fulltreepathids) {
        this.fulltreepath = fulltreepath;
        this.fulltreepathids = fulltreepathids;
    }


    public String getFulltreepathids() {
        return fulltreepathids;
    }

    public void setUnspscId(String nodeid) {
        unspscid = nodeid;
    }

    public String getUnspscId() {
        return unspscid;
    }

    public void setFulltreepathids(String fulltreepathids) {
        this.fulltreepathids = fulltreepathids;
    }

    public String getFulltreepath() {
        return fulltreepath;
    }

    public void setFulltreepath(String fulltreepath) {
        this.fulltreepath = fulltreepath;
    }
}
