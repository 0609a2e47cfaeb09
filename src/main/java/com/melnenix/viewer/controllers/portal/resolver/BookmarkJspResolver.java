package com.melnenix.viewer.controllers.portal.resolver;

/**
 * Decides for a bookmark shown in a portal tile whether its rendered page may be cached.
 */
public interface BookmarkJspResolver {

	/**
	 * @return true when the bookmark's page may be served from the cache
	 */
	boolean isCacheable();

	/**
	 * @return the reason code why the page may not be cached
	 */
	int getNoCacheReason();
}
