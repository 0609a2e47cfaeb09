/*
 * Caches cube objects and dimension-node data for the cube services through a single instance
 * created at class load. Cubes sit in a local table keyed by lower-cased name, so lookups ignore
 * case, while dimension nodes live in per-dimension regions of the shared CacheManager and leaf
 * details in two cube-wide regions. Cache misses go to DimensionNodeDao under a double-checked
 * lock on the region. getNode reads a dimension region without creating it, so
 * initializeDimensionNodeCache must have created that region first. clearCubeCache drops every
 * region and entry tied to one loaded cube.
 */
package com.melnenix.service.cube.cache;

import com.melnenix.service.cube.dao.DimensionNodeDao;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.dorsavik.expensemap.framework.cache.CacheManager;
import com.dorsavik.expensemap.framework.cache.ICacheService;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.Hashtable;
import java.util.List;

public class CubeCacheManager implements ICubeCacheService {

    private static final ClassLogger logger = ClassLogger.getInstance(CubeCacheManager.class);

    /**
     * Region read by getNodeLeafDetailCache; this class looks it up but never creates it.
     */
    private String LEAF_NODES_CACHE = "leafNodesCache";

    /**
     * Hashtable methods are synchronized, so addCubeToCache and the lookups can run from several
     * threads without extra locking.
     */
    private Hashtable<String, Cube> _localInstanceCache = null;

    private DimensionNodeDao _dao = null;

    /**
     * Built during class initialization, so getInstance never returns null and needs no lock.
     */
    private static CubeCacheManager _instance = new CubeCacheManager();

    private CubeCacheManager() {
        _localInstanceCache = new Hashtable<String, Cube>(10);
        _dao = new DimensionNodeDao();
    }

    public static CubeCacheManager getInstance() {
        return _instance;
    }

    /**
     * Lower-cased as in addCubeToCache, so 'Spend' and 'spend' hit the same entry.
     */
    public boolean isCubeLoaded(String cubeName) {
        return _localInstanceCache.containsKey(cubeName.toLowerCase());
    }

    public Cube getCube(String cubeName) {
        return _localInstanceCache.get(cubeName.toLowerCase());
    }

    /**
     * Keys the dimension's region by the node id as a string and loads a missing node from the
     * DAO; node id 0 is never read from the DAO but built locally with the dimension's display
     * name.
     */
    public DimensionNode getNode(Cube cube, Dimension dimension, int nodeId) {
        ICacheService cache = getDimensionNodeCache(dimension);

        String key = String.valueOf(nodeId);
        DimensionNode node = (DimensionNode) cache.get(key);
        if (node == null) {
            // Second check under the region lock, so two threads that miss together load the node
            // only once, while hits on the first, unlocked read take no lock.
            synchronized (cache) {
                node = (DimensionNode) cache.get(key);
                if (node == null) {
                    if (nodeId == 0) {
                        node = new DimensionNode(0, -1, 0, dimension.getDisplayName());
                    } else {
                        node = _dao.getNode(dimension, nodeId);
                    }
                    cache.put(key, node);
                }
            }
        }
        return node;
    }
    
    private ICacheService getDimensionNodeCache(Dimension dimension) {
        return CacheManager.getInstance().getCacheService(getDimensionNodeCacheName(dimension));
     }
    
    
    
    /**
     * For cube 'Spend' and dimension 'Vendor' this gives 'Spend:VendornodeCache'; getNode,
     * initializeDimensionNodeCache and clearCubeCache all derive the region from here, so they
     * stay in step.
     */
    private String getDimensionNodeCacheName(Dimension dimension) {
    	String cacheRegion = dimension.getCube().getName() + ":" + dimension.getName() + "nodeCache";
        return cacheRegion;
  }

    /**
     * Goes straight to the DAO on every call; nothing is read from or written to a cache.
     */
    public List<DimensionNode> getNodes(Cube cube, Dimension dimension, List<Integer> nodeIds) {
        return _dao.getNodes(dimension, nodeIds);
    }

    public DimensionNodeLeafDetail getLeafNodes(Cube cube, Dimension dimension, DimensionNode node) {
        ICacheService cache = getNodeLeafDetailCache();
        // Cube name, dimension name and node id are joined with no separator, e.g. 'Spend' +
        // 'Vendor' + 42 gives 'SpendVendor42'; clearCubeCache finds a cube's entries by this
        // prefix.
        String key = cube.getName() + dimension.getName() + node.getId();
        DimensionNodeLeafDetail detailNode = (DimensionNodeLeafDetail) cache.get(key);
        if (detailNode == null) {
            synchronized (cache) {
                detailNode = (DimensionNodeLeafDetail) cache.get(key);
                if (detailNode == null) {
                    detailNode = _dao.getLeafNodes(dimension, node);
                    cache.put(key, detailNode);
                }
            }
        }
        return detailNode;
    }
    
    /**
     * Same double-checked loading and key format as getLeafNodes, but in its own region, which is
     * created on first use with room for 10000 entries and filled by the DAO's dimensional-viewer
     * query.
     */
    public DimensionNodeLeafDetail getLeafNodesForDimensionalViewer(Cube cube, Dimension dimension, DimensionNode node) {
        ICacheService cache = getNodeLeafDetailCacheForDimensionalViewer();
        String key = cube.getName() + dimension.getName() + node.getId();
        DimensionNodeLeafDetail detailNode = (DimensionNodeLeafDetail) cache.get(key);
        if (detailNode == null) {
            synchronized (cache) {
                detailNode = (DimensionNodeLeafDetail) cache.get(key);
                if (detailNode == null) {
                    detailNode = _dao.getLeafNodesForDimensionalViewer(dimension, node);
                    cache.put(key, detailNode);
                }
            }
        }
        return detailNode;
    }
    
    /**
     * Synchronized so two first callers cannot both create the region; a new region is FIFO with
     * 10000 entries, and clearCubeCache removes it under the same cubeName + 'largeNodeCache'
     * name.
     */
    public synchronized ICacheService getLargeNodeCache(String cubeName) {
        String cacheRegion = cubeName + "largeNodeCache";
        ICacheService cache = CacheManager.getInstance().getCacheService(cacheRegion);
        if (null == cache) {
            cache = CacheManager.getInstance().createFIFOMemoryCache(cacheRegion, 10000);
        }
        return cache;
    }

    public synchronized ICacheService initializeDimensionNodeCache(Dimension dimension) {
        ICacheService cache = getDimensionNodeCache(dimension);
        
        // Work happens only when the region is missing or empty; a filled region is returned as it
        // is.
        if (null == cache || cache.getKeys().isEmpty()) {
            int totalNodes = dimension.getNodeTotal();
            int maxCacheSize = totalNodes;
            
            int cacheThreshold = ExpenseMapAppProperties.getEmAppDimNodeCacheSize();
            
            // A dimension larger than the configured threshold gets half the threshold: with
            // threshold 20000 and 50000 nodes the size is 10000, while 8000 nodes keep a size of
            // 8000.
            if (totalNodes > cacheThreshold) {
                maxCacheSize = cacheThreshold / 2;
            }
            // An existing empty region keeps its size; maxCacheSize applies only to a region
            // created here, though it still limits the preload below.
            if (null == cache) {
                cache = CacheManager.getInstance().createLRUMemoryCache(getDimensionNodeCacheName(dimension),
                														maxCacheSize, false);
            }
            if (cache.getKeys().isEmpty()) {
                long beginTime = System.currentTimeMillis();
                logger.info("BEGIN INITIALIZE DIM NODE CACHE for " + dimension.getName() + " total nodes = " + totalNodes);
                // Passes maxCacheSize to the DAO as the preload limit, and stores each node under
                // its id string, the key getNode uses.
                List<DimensionNode> nodes = _dao.getDimensionNodes(dimension, maxCacheSize);
                for (DimensionNode node : nodes) {
                    cache.put(String.valueOf(node.getId()), node);
                }
                logger.info("DONE INITIALIZE DIM NODE CACHE for " + dimension.getName() + ", size = " + nodes.size()
                        + " time taken: " + (System.currentTimeMillis() - beginTime));
            }
        }
        return cache;
    }

    /**
     * Returns at once for a cube never added; the cube stays in the local table, and only cached
     * node data, leaf details, root totals and the large-node region are dropped.
     */
    public synchronized void clearCubeCache(String cubeName) {
        Cube cube = null;
        if ((cube = getCube(cubeName)) == null)
            return;
        for (Dimension dim : cube.getDimensions()) {
            CacheManager.getInstance().removeCacheService(getDimensionNodeCacheName(dim));
        }

        // Remove stale leaf nodes cache
        String[] possibleKeys = new String[cube.getDimensions().length];
        // One prefix per dimension, cubeName + dimension name, matching the leading part of the
        // leaf-detail keys.
        for (int i = 0; i < possibleKeys.length; i++) {
            possibleKeys[i] = cubeName + cube.getDimensions()[i].getName();
        }

        // Clear leafNodesCache
        ICacheService leafNodesCache = getNodeLeafDetailCache();
        for (String key : leafNodesCache.getKeys()) {
            if (isObsolete(key, possibleKeys)) {
                leafNodesCache.remove(key);
            }
        }
        
        // Clear leafNodesCacheDimViewer
        ICacheService leafNodesCacheDimViewer = getNodeLeafDetailCacheForDimensionalViewer();
        for (String key : leafNodesCacheDimViewer.getKeys()) {
            if (isObsolete(key, possibleKeys)) {
                leafNodesCacheDimViewer.remove(key);
            }
        }

        // Clear rootNodeTotalsCache
        ICacheService defaultCache = CacheManager.getInstance().getCacheServiceDefaultRegion();
        // The root totals entry lives in the default region under cube name +
        // 'rootNodeTotalsCubeTop'.
        StringBuffer rootKey = new StringBuffer(cube.getName());
		rootKey.append("rootNodeTotalsCubeTop");
		String defkey = rootKey.toString();
        defaultCache.remove(defkey);
        
        CacheManager.getInstance().removeCacheService(cubeName + "largeNodeCache");
    }

    /**
     * Prefix test: with prefixes 'SpendVendor' and 'SpendRegion', key 'SpendVendor42' is obsolete
     * and 'TravelVendor42' is not.
     */
    private boolean isObsolete(String key, String[] possibleKeys) {
        for (String possibleKey : possibleKeys) {
            if (key.startsWith(possibleKey))
                return true;
        }
        return false;
    }

    public ICacheService getNodeLeafDetailCache() {
        return CacheManager.getInstance().getCacheService(LEAF_NODES_CACHE);
    }
    
/**
 * Synchronized like getLargeNodeCache so the region is created only once.
 */
private synchronized ICacheService getNodeLeafDetailCacheForDimensionalViewer() {
        ICacheService cache = CacheManager.getInstance().getCacheService("leafNodesCacheForDimensionalViewer");
        if (null == cache) {
            cache = CacheManager.getInstance().createLRUMemoryCache("leafNodesCacheForDimensionalViewer", 10000, false);
        }
        return cache;
    }

    public void addCubeToCache(Cube cube) {
        // Keyed by the lower-cased name, so a later cube whose name differs only in case replaces
        // the earlier one.
        _localInstanceCache.put(cube.getName().toLowerCase(), cube);
    }
}
