package com.melnenix.viewer.bookmark.service;

import com.melnenix.util.ApplicationContextLocator;

/**
 * Provides with implementation of the specified {@link BookmarkService}.
 * 
 *  
 */
public class BookmarkServiceFactory
{
    /**
     * Returns the bookmark service ({@link BookmarkService}) bean from the Spring configuration.
     * 
     * @return BookmarkService
     */
    public static BookmarkService getBookmarkService()
    {
        // The bean is looked up by the name "BookmarkService" on every call. The name must match
        // the Spring configuration, or no service is found.
        return ApplicationContextLocator.getBean("BookmarkService", BookmarkService.class);
    }
}
