package com.melnenix.viewer.bookmark.bean;

/**
 * Plain holder of the string ids for one bookmark filter entry. Every field starts null, and no
 * setter checks or trims its value.
 */
public class BookmarkFilterBean {

    /**
     * @return the bookmarkId
     */
    public String getBookmarkId() {
        return bookmarkId;
    }
    /**
     * @param bookmarkId the bookmarkId to set
     */
    public void setBookmarkId(String bookmarkId) {
        this.bookmarkId = bookmarkId;
    }
    /**
     * @return the chartStateId
     */
    public String getChartStateId() {
        return chartStateId;
    }
    /**
     * @param chartStateId the chartStateId to set
     */
    public void setChartStateId(String chartStateId) {
        this.chartStateId = chartStateId;
    }
    /**
     * @return the filterMemberId
     */
    public String getFilterMemberId() {
        return filterMemberId;
    }
    /**
     * @param filterMemberId the filterMemberId to set
     */
    public void setFilterMemberId(String filterMemberId) {
        this.filterMemberId = filterMemberId;
    }
    /**
     * @return the fnode
     */
    public String getFnode() {
        return fnode;
    }
    /**
     * @param fnode the fnode to set
     */
    public void setFnode(String fnode) {
        this.fnode = fnode;
    }
    /**
     * @return the memberName
     */
    public String getMemberName() {
        return memberName;
    }
    /**
     * @param memberName the memberName to set
     */
    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
    /**
     * The fields are declared after the accessors; their position has no effect on behaviour.
     */
    private String bookmarkId;
    private String chartStateId;
    private String filterMemberId;
    private String fnode;
    private String memberName;
}
