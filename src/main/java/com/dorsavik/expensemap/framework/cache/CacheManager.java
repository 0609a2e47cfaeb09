package com.dorsavik.expensemap.framework.cache;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

/**
 * Singleton handing out named cache regions ({@link ICacheService}) kept in one Ehcache cache
 * manager. Regions listed in the ehcache.xml on the class path (such as "leafNodesCache") exist
 * from the start; the others are created by the create methods and live in memory only.
 * <p>
 * Each region is handed out as one and the same {@link ICacheService} object for as long as it
 * exists, so callers can synchronize on it.
 */
public class CacheManager {

	/**
	 * Created on first use of the class, and with it the Ehcache manager, so a bad ehcache.xml
	 * fails when the class loads.
	 */
	private static final ClassLogger LOGGER = ClassLogger.getInstance(CacheManager.class);

	/**
	 * Name of the region returned by {@link #getCacheServiceDefaultRegion()}; it is made on first
	 * use from the default cache settings of ehcache.xml.
	 */
	private static final String DEFAULT_REGION = "defaultRegion";

	/**
	 * How often, in seconds, Ehcache looks for expired entries of the regions created here.
	 */
	private static final long EXPIRY_THREAD_INTERVAL_SECONDS = 120;

	private static CacheManager _instance = new CacheManager();

	private final net.sf.ehcache.CacheManager _ehCacheManager;

	/**
	 * Region name to the service wrapping its Ehcache cache.
	 */
	private final Map<String, ICacheService> _services = new HashMap<String, ICacheService>();

	private CacheManager() {
		// Reads ehcache.xml from the class path, or Ehcache's fail-safe settings without it.
		_ehCacheManager = net.sf.ehcache.CacheManager.create();
	}

	public static CacheManager getInstance() {
		return _instance;
	}

	/**
	 * @return the region of that name, or null when there is none.
	 */
	public synchronized ICacheService getCacheService(String region) {
		// Wrappers are stored so the same object comes back on every lookup, which is what lets
		// callers synchronize on it.
		ICacheService service = _services.get(region);
		if (service == null) {
			// A region from ehcache.xml gets its wrapper on first lookup.
			Cache cache = _ehCacheManager.getCache(region);
			if (cache != null) {
				service = new SavEHCache(cache);
				_services.put(region, service);
			}
		}
		return service;
	}

	/**
	 * @return the region for entries that need no region of their own; made on first use.
	 */
	public synchronized ICacheService getCacheServiceDefaultRegion() {
		ICacheService service = getCacheService(DEFAULT_REGION);
		if (service == null) {
			// The second lookup wraps the new cache and stores the wrapper.
			_ehCacheManager.addCache(DEFAULT_REGION);
			service = getCacheService(DEFAULT_REGION);
		}
		return service;
	}

	/**
	 * Creates an in-memory region that drops its least recently used entry when full. An existing
	 * region of that name is returned unchanged.
	 *
	 * @param region the region name
	 * @param maxElements how many entries the region holds
	 * @param eternal whether entries never expire
	 */
	public synchronized ICacheService createLRUMemoryCache(String region, int maxElements, boolean eternal) {
		return createMemoryCache(region, maxElements, MemoryStoreEvictionPolicy.LRU, eternal);
	}

	/**
	 * Creates an in-memory region that drops its oldest entry when full; its entries don't expire.
	 * An existing region of that name is returned unchanged.
	 *
	 * @param region the region name
	 * @param maxElements how many entries the region holds
	 */
	public synchronized ICacheService createFIFOMemoryCache(String region, int maxElements) {
		return createMemoryCache(region, maxElements, MemoryStoreEvictionPolicy.FIFO, true);
	}

	/**
	 * Drops the region and all its entries; an unknown name does nothing.
	 */
	public synchronized void removeCacheService(String region) {
		// The wrapper is dropped even when the cache itself is gone, so a region later made under
		// the same name gets a new service object.
		_services.remove(region);
		if (_ehCacheManager.cacheExists(region)) {
			_ehCacheManager.removeCache(region);
			LOGGER.info("Removed cache region " + region);
		}
	}

	/**
	 * Runs only inside the synchronized public methods, so the lookup and the add cannot
	 * interleave with another thread.
	 */
	private ICacheService createMemoryCache(String region, int maxElements, MemoryStoreEvictionPolicy policy,
			boolean eternal) {
		ICacheService service = getCacheService(region);
		if (service == null) {
			// No time to live or idle: entries stay until evicted or removed.
			Cache cache = new Cache(region, maxElements, policy, false, null, eternal, 0, 0, false,
					EXPIRY_THREAD_INTERVAL_SECONDS, null);
			_ehCacheManager.addCache(cache);
			service = getCacheService(region);
			LOGGER.info("Created cache region " + region + " (" + policy + ", " + maxElements + " entries)");
		}
		return service;
	}
}
