/*
 * Memoizes ACManagerSession permission answers per user. Each user gets an LRU region named
 * USER_ID:<user id>, created on the first check and holding up to the configured permission cache
 * size; each entry stores the Boolean answer under a key built from the user id, object id, the
 * all flag and the permission names in order. The application-level checks turn GlobalPermissions
 * into their enum names and test them against the application object through the same path.
 * clearUserCache removes the whole region, so the next check recreates it and asks
 * ACManagerSession again.
 */
package com.melnenix.service.cube.cache;

import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.expensemap.framework.cache.CacheManager;
import com.dorsavik.expensemap.framework.cache.ICacheService;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

public class PermissionCacheImpl implements PermissionCacheService {
	private static ClassLogger LOGGER = ClassLogger.getInstance( PermissionCacheImpl.class );
	private static PermissionCacheService _cacheService = new PermissionCacheImpl();
	/**
	 * Resolved when the singleton is constructed during class initialization, so the application
	 * context must be ready before this class is first used.
	 */
	ACManagerSession acManagerSession = ApplicationContextLocator.getBean("acManagerSession",ACManagerSession.class);
	private static String KEY_SEPERATOR = ":";
	private static String USER_ID = "USER_ID";
	/**
	 * Read once when the class initializes; every user region is created with this size.
	 */
	private static int  CACHE_SIZE = ExpenseMapAppProperties.getPermissionCacheSize();
	
	private PermissionCacheImpl() {
		
	}

	public static PermissionCacheService getInstance() {
		return _cacheService;
	}
	
	private String getCacheRegion(String userId) {
		// For user id 'u7' this gives 'USER_ID:u7'; clearUserCache removes the region by this same
		// name.
		return USER_ID + ":" + userId;
	}
	
	private ICacheService getUserCache(String cacheRegion) {
		return CacheManager.getInstance().getCacheService(cacheRegion);
	}
	

	/**
	 * Returns or creates the user's permission cache region, holding up to CACHE_SIZE entries.
	 */
	private synchronized ICacheService initializePermissionCache(ACUser user) {
		String cacheRegion = getCacheRegion(user.getId());
		ICacheService cache = getUserCache(cacheRegion);
		// The method is synchronized, so two first checks for the same user cannot both create the
		// region.
		if (null == cache) {
			cache = CacheManager.getInstance().createLRUMemoryCache(cacheRegion,
																	CACHE_SIZE,
			                                                        false);
		}
		return cache;
	}

	/* (non-Javadoc)
	 * @see com.melnenix.service.cube.cache.PermissionCacheService#hasApplicationPermission(com.dorsavik.acl.model.ACUser, com.dorsavik.acl.model.GlobalPermissions)
	 */
	@Override
	public boolean hasApplicationPermission(ACUser user, GlobalPermissions permission){
		return hasPermission( user , acManagerSession.getApplicationObject(), false, permission.name());
	}
	
	/* (non-Javadoc)
	 * @see com.melnenix.service.cube.cache.PermissionCacheService#hasApplicationPermissions(com.dorsavik.acl.model.ACUser, boolean, com.dorsavik.acl.model.GlobalPermissions[])
	 */
	@Override
	public boolean hasApplicationPermissions(ACUser user, boolean all,  
			GlobalPermissions... permissions) {
		 // Enum names become the permission strings, so these checks share cache entries with
		 // hasPermission calls on the application object that use the same names.
		 String[] permNames = new String[permissions.length];
		 for(int i =0; i < permissions.length; i++) {
			 permNames[i] = permissions[i].name();
		 }
		return hasPermission( user , acManagerSession.getApplicationObject(), all, permNames);
	}
	/* (non-Javadoc)
	 * @see com.melnenix.service.cube.cache.PermissionCacheService#hasPermission(com.dorsavik.acl.model.ACUser, com.dorsavik.acl.model.ACObject, boolean, java.lang.String)
	 */
	@Override
	public boolean hasPermission(ACUser user, ACObject acObject , boolean all, String... permNames){
		ICacheService cache = initializePermissionCache(user);
		String permission = getKey( user.getId(), acObject.getId() , all , permNames);
		// Hits are read without locking; a miss is computed under the region lock with a second
		// read, so ACManagerSession is asked only once per key.
		Boolean value = (Boolean)cache.get(permission);
		if (value == null) {
			synchronized (cache) {
				value =  (Boolean)cache.get(permission);
				if (null == value) {
						value = acManagerSession.checkPermission( user , acObject, all, permNames);
					cache.put(permission, value);
				}
			}
		}
		return value;
	}
	
	/* (non-Javadoc)
	 * @see com.melnenix.service.cube.cache.PermissionCacheService#clearUserCache(com.dorsavik.acl.model.ACUser)
	 */
	@Override
	public synchronized void clearUserCache(ACUser user) {
		String cacheRegion = getCacheRegion(user.getId());
		ICacheService cacheService = getUserCache(cacheRegion);
		// A user with no region yet is skipped without logging.
		if (cacheService != null){
			LOGGER.info("Clearing permission cache for User " + user.getName());
			CacheManager.getInstance().removeCacheService(cacheRegion);
		}
	}
	
	private String getKey(String userId ,  String entityId,  boolean all,  String... permNames) {
		// For user 'u7', entity 'e1', all=true and names READ, WRITE the key is
		// 'USERID:u7:ENTITY:e1:IS_ALL:true:READ:WRITE:'; order matters, so WRITE, READ is a
		// separate entry.
		StringBuilder builder = new StringBuilder("USERID");
		
		builder.append(KEY_SEPERATOR).append(userId);
		builder.append(KEY_SEPERATOR).append("ENTITY")
		.append(KEY_SEPERATOR).append(entityId);
		builder.append(KEY_SEPERATOR).append("IS_ALL")
		.append(KEY_SEPERATOR).append(all)
		.append(KEY_SEPERATOR);
		for (String perm : permNames) {
			builder.append(perm).append(KEY_SEPERATOR);
		}
		return builder.toString();
	}
}
