package com.fendano.BusinessLogic.Helper.Publisher;

/**
 * The data of one dimension node, held as the user object of a tree node while the publisher builds
 * a dimension's hierarchy: its id, its parent's id (0 under the root), its full name and its legacy id.
 */
public class DimensionNodeData {
    /**
     * Every field is boxed and starts null. TimeDimension calls intValue on id and parentId, so
     * both must be set before a node enters the tree.
     */
    private Integer id;
    private Integer parentId;
    private String fullName;
    private String legacyId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLegacyId() {
        return legacyId;
    }

    public void setLegacyId(String legacyId) {
        this.legacyId = legacyId;
    }
}
