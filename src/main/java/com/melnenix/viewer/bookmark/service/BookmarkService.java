package com.melnenix.viewer.bookmark.service;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;

import java.util.List;

/**
 * Service for querying and managing bookmarks.
 * <br>
 * This service should be retrieved through the {@link BookmarkServiceFactory} &#8212; {@link BookmarkServiceFactory#getBookmarkService()}:
 * <br><br>
 * <code>
 * {@link BookmarkService}  service = {@link BookmarkServiceFactory#getBookmarkService()}; 
 * </code>
 *
 */
public interface BookmarkService {

    /**
     * Return the Bookmark corresponding to the given id
     * 
     * @param aBmId id of the Bookmark to return
     * 
     * @return {@link EMBookmark} matching the given id. null bookmark will be returned if no bookmark matches.
     */
    EMBookmark getBookmarkById (String aBmId);
    
    /**
     * Returns true if a visible bookmark exists with the given {@link CubeMeta} and the name. Returns false if no bookmark matches.
     * False will also be returned if the only matching bookmark is hidden to the given user account ({@link ACUser}). 
     * 
     * @param aCmi The CubeMeta for the search
     * @param aUser The {@link ACUser} for the search
     * @param aName Name of the Bookmark
     * 
     * @return true if a non-hidden bookmark exists with the cube and name for the user; false if no bookmark matches.
     */
    boolean bookmarkExistsWithName (final CubeMeta aCmi, final ACUser aUser, final String aName);

    /**
     * Creates a new {@link BookmarkSearchCriteria} object for performing a search for bookmark objects.
     * 
     * @return New {@link BookmarkSearchCriteria} object for performing a search for bookmark objects.
     */
    BookmarkSearchCriteria createCriteria();

    /**
     * Gets all bookmarks visible to the given user in the given cube.
     * 
     * @param aUser
     *            Bookmark creator or accessor
     * @param anInfo
     *            CubeMeta containing the cube for which the bookmarks are requested
     * @return all bookmarks visible to the given user in the given cube.
     */
    List<EMBookmark> getAllVisibleBookmarksForUser (final ACUser aUser, final CubeMeta anInfo);

    /**
     * Returns all {@link EMBookmark} in a given {@link CubeMeta#getCubeIdentifier()} with the given {@link EMBookmarkStatus},
     * {@link ACUser#getId()} and name.
     * <br>
     * 
     * @param aCi
     *            The CubeMeta Identifier
     * @param aS
     *            The Status
     * @param aUsId
     *            The User Id
     * @param aBmName
     *            Name of the Bookmark
     * 
     * @return bookmarks matching the given criteria
     */
    List<EMBookmark> getBookmarksByCubeAndStatusAndACUserAndName (String aCi, EMBookmarkStatus aS, String aUsId, String aBmName);

    /**
     * Gets all bookmarks visible to the given user in the given cube.
     * 
     * @param aUser
     *            Bookmark creator or accessor
     * @param anInfo
     *            CubeMeta containing the cube for which the bookmarks are requested
     * @param aCriteria
     *            Search criteria the bookmarks have to match
     * @return all bookmarks visible to the given user in the given cube.
     */
    List<EMBookmark> getAllVisibleBookmarksForUser (final ACUser aUser, final CubeMeta anInfo, BookmarkSearchCriteria aCriteria);

    /**
     * Delete bookmarks with the given ids.
     * 
     * @param aBmIds
     *            a list of ids of bookmarks
     * @param aCmi
     *            the CubeMeta of the bookmarks
     * @param aUser
     *            the user deleting the bookmarks
     * @return the number of bookmarks actually deleted
     * @throws Exception 
     */
    int deleteBookmarks (final List<String> aBmIds, final CubeMeta aCmi, final ACUser aUser) throws Exception;
    
    /**
     * grants the Bookmark privileges to the specified user or access level of a user.
     *  
     * @param aBookmark Bookmark for granting privileges
     * @param anAcUserId User who would be allowed to access the Bookmark
     * @param anAccessLevel Level of access for the user
     */
    void allowSharing (EMBookmark aBookmark, String anAcUserId, String anAccessLevel);

    /**
     * Revokes the specified privileges from the user on the Bookmark
     *  
     * @param aBookmark Bookmark for revoking privileges
     * @param anAcUserId User for which privileges are revoked
     * @param anAccessLevel Access level specific to Bookmarks ("SavedStateUser", etc)
     * @param aBookmarkFixedRole "SHARED" or "OWNED"
     */
    void revokeSharing (EMBookmark aBookmark, String anAcUserId, String anAccessLevel, String aBookmarkFixedRole);

    /**
     * Revokes the specified privileges from the user on the Bookmark
     *  
     * @param aBookmark Bookmark for revoking privileges
     * @param anAcUserId User for which privileges are revoked
     * @param anAccessLevel Access level specific to Bookmarks ("SavedStateUser", etc)
     */
    void revokeSharingOnDelete (EMBookmark aBookmark, String anAcUserId, String anAccessLevel);

    /**
     * Save the given bookmark
     *  
     * @param aBookmark Bookmark to be saved
     * @return The saved bookmark
     */    
    EMBookmark saveBookmark (EMBookmark aBookmark);

    /**
     * Returns a list of bookmarks with the given accounts (owner). Empty List is returned if none exists for the account
     * 
     * @param aUserId id of the account for search
     * @return a list of bookmarks with the given user as owner
     */
    List<EMBookmark> findByACUserID (String aUserId);

    /**
     * Returns a list of bookmarks with the given cube Id. Empty List is returned if none exists for the cube
     * 
     * @param aCubeId id of the cube for search
     * @return a list of bookmarks with the given cube
     */
    List<EMBookmark> findByCubeMetaID (String aCubeId);

    /**
     * Returns the bookmark with the given chart state id.
     * 
     * @param aChartStateId
     *            Chart state id
     * @return the bookmark with the given chart state id; null if no bookmark exists for the given chart state
     */
    EMBookmark findByEMChartStateID (String aChartStateId);

    /**
     * Returns a list of bookmarks with the given cube id, type and status. Empty List is returned if none exists for the cube
     * 
     * @param aCubeId id of the cube for search
     * @param aType type of the bookmark; null if no criteria applies
     * @param aStatus status of the bookmark; null if no criteria applies
     * 
     * @return a list of bookmarks with the given cube and type and status
     */
    List<EMBookmark> findByCubeAndTypeAndStatus (String aCubeId, EMBookmarkType aType, EMBookmarkStatus aStatus);

    /**
     * Returns a list of bookmarks with the given cube id and status. Empty List is returned if none exists for the cube
     * 
     * @param aCi
     *            Cube identifier
     * @param aSt
     *            Bookmark status
     * @return a list of bookmarks with the given cube and status
     */
    List<EMBookmark> findByCubeAndStatus (String aCi, EMBookmarkStatus aSt);

    /**
     * Returns a list of bookmarks with the given status.
     * 
     * @param aStatus status of the bookmark; null if no criteria applies
     * 
     * @return a list of bookmarks with the given status
     */
    List<EMBookmark> findByStatus (EMBookmarkStatus aStatus);

    /**
     * Return a list of bookmarks with name that begins with the given prefix. Used for checking duplicate names for bookmarks created by a
     * user.
     * 
     * @param aCubeId
     *            Id of the CubeMeta used for search
     * @param aNamePrefix
     *            Prefix for the bookmarks found
     * 
     * @return list of bookmarks with the given cube and name prefix
     */
    List<EMBookmark> findByCubeAndOfCrossTabTypeAndChartNameBeginsWith (String aCubeId, String aNamePrefix);

    /**
     * Return the bookmark with the cube id, userid and name of bookmark
     * 
     * @param aCubeId
     *            Id of the cube
     * @param aUserId
     *            Id of the user
     * @param aName
     *            Name of the bookmark
     * 
     * @return the bookmark matching the given search criteria
     */
    EMBookmark findByCubeandUserandName (final String aCubeId, final String aUserId, final String aName);

    /**
     * Return the bookmark with the cube id and name of bookmark
     * 
     * @param aCubeId
     *            Id of the cube
     * @param aName
     *            Name of the bookmark
     * 
     * @return the bookmark matching the given search criteria
     */
    EMBookmark findByCubeAndName (final String aCubeId, final String aName);

    /**
     * Removes the given bookmark entity directly. This is unlike deleteBookmarks, which takes ids
     * together with a cube and user and reports how many were removed.
     */
    void deleteBookmark (EMBookmark aBm);
    
    /**
     * Finds all saved filters for a bookmark
     * 
     * @param aBmId Id of the bookmark to look filters for
     * @return Number of saved filters existing for the bookmark
     */
    int findSavedFiltersForBookmark (String aBmId);
}
