package com.melnenix.viewer.bookmark.service;

import java.util.Date;

/**
 * A search criteria interface for querying Bookmarks from a service ({@link BookmarkService}) with specific search properties.
 * 
 * @see BookmarkService
 *
 */
public interface BookmarkSearchCriteria {

    /**
     * Returns the Display Name of the creator of bookmarks.
     * 
     * @return Display name of the creator, or null if none is set.
     */
    String getOwnerDisplayName();
    
    /**
     * Sets the Display Name of the creator of bookmarks with the bookmarks returned.
     *  
     * @param aCreatorDisplayName Display Name of the creator
     * @return The criteria object itself
     */
    BookmarkSearchCriteria creatorIs (String aCreatorDisplayName);
    
    /**
     * Returns the name begins with phrase for bookmark search.
     * 
     * @return Name begins with phrase, or null if no criteria applies.
     */
    String getNameBeginsWith ();
    
    /**
     * Sets a phrase so the query result would consist of names beginning with the phrase.
     *  
     * @param aNameBeginsWith A phrase for search query to match at the begining of names
     * @return The criteria object itself
     */
    BookmarkSearchCriteria nameBeginsWith (String aNameBeginsWith);

    /**
     * Returns the contains phrase for bookmark search.
     * 
     * @return Contains phrase, or null if no criteria applies
     */
    String getNameContains ();
    
    /**
     * Sets a phrase so the query result would consist of names containing the phrase.
     *  
     * @param aNameContains A phrase for search query to contain in the names
     * @return The criteria object itself
     */
    BookmarkSearchCriteria nameContains (String aNameContains);

    /**
     * Returns the earlier creation date aquired for the query
     * @return Returns the earlier createdOn date aquired
     */
    Date getFromDate();
    
    /**
     * Returns the later creation date aquired for the query
     * @return Returns the more recent createdOn date aquired
     */
    Date getToDate();
    
    /**
     * Sets the earlier creation date acquired for bookmarks to be returned by the search
     * 
     * @param aFromDate Earlier creation data to acquire 
     * @return the criteria object itself
     */
    BookmarkSearchCriteria setFromDate (Date aFromDate);
    
    /**
     * Sets the last creation date acquired for bookmarks to be returned by the search
     * 
     * @param aToDate Last creation date acquired 
     * @return the criteria object itself
     */
    BookmarkSearchCriteria setToDate (Date aToDate);
}
