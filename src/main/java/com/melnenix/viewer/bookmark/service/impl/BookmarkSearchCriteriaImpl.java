/*
 * Stores bookmark search settings through setters that each return this, so calls can be chained
 * on one object. A single name field serves both name filters, with a flag choosing how it is
 * read. getNameBeginsWith and getNameContains each return the name only in their own mode, so
 * whichever of nameBeginsWith or nameContains was called last decides which one reports the name.
 */
package com.melnenix.viewer.bookmark.service.impl;

import com.melnenix.viewer.bookmark.service.BookmarkSearchCriteria;

import java.util.Date;

public class BookmarkSearchCriteriaImpl implements BookmarkSearchCriteria {

    private String ownerName;
    private String name;
    /**
     * False by default, so before either name setter is called getNameContains returns the
     * still-null name and getNameBeginsWith returns null.
     */
    private boolean nameBeginsWith;
    private Date fromDate;
    private Date toDate;
    
    /* (non-Javadoc)
     * @see com.melnenix.viewer.bookmark.service.BookmarkSearchCriteria#creatorIs(java.lang.String)
     */
    public BookmarkSearchCriteria creatorIs (String aCreator) {
        ownerName = aCreator;
        return this;
    }

    /* (non-Javadoc)
     * @see com.melnenix.viewer.bookmark.service.BookmarkSearchCriteria#nameBeginsWith(java.lang.String)
     */
    public BookmarkSearchCriteria nameBeginsWith (String aName) {
        nameBeginsWith = true;
        name = aName;
        return this;
    }

    public BookmarkSearchCriteria nameContains (String aName) {
        name = aName;
        nameBeginsWith = false;
        return this;
    }

    
    /**
     * @param aFromDate the fromDate to set
     */
    public BookmarkSearchCriteria setFromDate(Date aFromDate) {
        fromDate = aFromDate;
        return this;
    }



    /**
     * @param aToDate the toDate to set
     */
    public BookmarkSearchCriteria setToDate(Date aToDate) {
        toDate = aToDate;
        return this;
    }



    /* (non-Javadoc)
     * @see com.melnenix.viewer.bookmark.service.BookmarkSearchCriteria#getOwnerDisplayName()
     */
    public String getOwnerDisplayName() {
        return ownerName;
    }
    
    /**
     * Returns the stored name in either mode, without checking the flag.
     */
    public String getNamePattern() {
        return name;
    }
    
    /**
     * @return the fromDate
     */
    public Date getFromDate() {
        return fromDate;
    }



    /**
     * @return the toDate
     */
    public Date getToDate() {
        return toDate;
    }



    /* (non-Javadoc)
     * @see com.melnenix.viewer.bookmark.service.BookmarkSearchCriteria#getNameBeginsWith()
     */
    public String getNameBeginsWith() {
        // Example: after nameBeginsWith("Q1") and then nameContains("sales"), the flag is false,
        // so this returns null and getNameContains returns "sales".
        if (nameBeginsWith) {
            return name;
        }
        return null;
    }

    public String getNameContains() {
        if (nameBeginsWith) {
            return null;
        }
        return name;
    }
}
