/*
 * Keeps one pool of OLAP worker services per cube and hands the workers out one call at a time. On
 * the first request for a cube, getRouter builds a router whose initialize reads the cube's agent
 * configs from the datasetService bean, creates one LMyRAService per logical node and loads them
 * all into a blocking queue. getNextLMyRA takes a worker from that queue, waiting up to the
 * largest agent timeout or indefinitely, and wraps it in a SingleUseLmyra; workerDone puts a
 * worker back. Cached routers stay in a static map until removeOlapService drops them.
 */
package com.melnenix.service.olap;

import com.melnenix.cubem.service.DatasetService;
import com.melnenix.service.olap.exception.OlapException;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.OlapAgent;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class OlapRouter {
    private static final ClassLogger logger = ClassLogger.getInstance(OlapRouter.class);
    /**
     * Timeout value that makes getNextLMyRA block with take() until a worker is free instead of
     * polling with a limit.
     */
    private static final long   WAIT_FOREVER     = -1;
    private static Map<String, OlapRouter> routerMap = new HashMap<String, OlapRouter>();

    private String cubeName;
    /**
     * Set by initialize from the agents' timeouts, in milliseconds, or to WAIT_FOREVER.
     */
    private long serviceTimeout;
    /**
     * Idle workers; the capacity equals the total worker count, so the queue never holds more
     * workers than initialize created.
     */
    private LinkedBlockingQueue<LMyRAService> lmyraServices_;
    /**
     * Agent configs keyed by name; a later agent with the same name replaces the earlier entry.
     */
    private Map<String,OlapAgent> olapAgents;    
    private int totalLMyRAs = 0;

    private OlapRouter(String cubeName) throws OlapException {
        this.cubeName = cubeName;
        initialize(cubeName);
    }

    /**
     * Synchronized so that concurrent first requests for a cube build a single router; if
     * initialize throws, nothing is cached and the next call tries again.
     */
    public static synchronized OlapRouter getRouter(String cubeName) throws OlapException {
        OlapRouter router = routerMap.get(cubeName);
        if (null == router) {
            router = new OlapRouter(cubeName);
            routerMap.put(cubeName, router);
        }
        return router;
    }
    
    public int getTotalAgentCount() {
        return this.totalLMyRAs;
    }

    public int getAvailableAgentCount() {
        if (null == this.lmyraServices_) {
            return 0;
        }
        return this.lmyraServices_.size();
    }

    public OlapService getNextLMyRA() throws OlapException {
        if (logger.isDebugEnabled()) {
            logger.debug("getNextLMyRA()", "Request LMyRA service for " + cubeName
                    + " Available LMyRAs " + getAvailableAgentCount() + " of "
                    + getTotalAgentCount());
        }

        try {
            LMyRAService service = null;
            // poll returns null once the timeout passes with no free worker; take waits until one
            // is put back.
            if (serviceTimeout != WAIT_FOREVER) {
                service = lmyraServices_.poll(serviceTimeout, TimeUnit.MILLISECONDS);
            } else {
                service = lmyraServices_.take();
            }
            if (null == service) {
                OlapException ex = new OlapException("errkey.lmyra.config.missing", cubeName, null);
                logger.error("getNextLMyRA", "Failed to retrieve LMyRA service for cube - " + cubeName
                        + " within the timeout period - " + serviceTimeout, ex);
                throw ex;
            }
            // The wrapper lets the caller make exactly one call with this worker.
            return new SingleUseLmyra(service);

        } catch (InterruptedException e) {
            OlapException ex = new OlapException("errkey.olap.router.timeout", e);
            logger.error("getNextLMyRA", "Failed to retrieve LMyRA service for cube - " + cubeName, ex);
            throw ex;
        }
    }

    private void initialize(String cubeName) throws OlapException {
        DatasetService datasetService = ApplicationContextLocator.getBean(
                "datasetService", DatasetService.class);
        List<OlapAgent> lmyras = datasetService.getOlapAgents(cubeName);
        // With no agents the constructor fails, so getRouter caches no router for the cube.
        if (CollectionOperations.isEmpty(lmyras)) {
            OlapException ex = new OlapException("errkey.lmyra.config.missing", cubeName, null);
            logger.error("initRollupAgents", "Failed to initialize OLAP Router for cube - "
                    + cubeName, ex);
            throw ex;
        }

        List<LMyRAService> serviceList = new ArrayList<LMyRAService>();
        serviceTimeout = 0;        
        olapAgents = new HashMap<String,OlapAgent>(lmyras.size());
        for (OlapAgent meta : lmyras) {
            int logicalNodes = meta.getLogicalNodes();
            // take the larger timeout, or the agent's own when it waits forever (-1)
            serviceTimeout = (meta.getTimeoutMilliseconds() <= serviceTimeout && meta.getTimeoutMilliseconds() != -1) ? serviceTimeout : meta.getTimeoutMilliseconds();           
            // Each logical node becomes its own worker, numbered from 1.
            for (int i = 0; i < logicalNodes; i++) {
                LMyRAService service = new LMyRAService(this, meta, i + 1);
                serviceList.add(service);
            }
            olapAgents.put(meta.getName(),meta);
        }

        // Sized to the worker list, so these puts fit without waiting.
        lmyraServices_ = new LinkedBlockingQueue<LMyRAService>(serviceList.size());
        for (LMyRAService service : serviceList) {
            try {
                lmyraServices_.put(service);
            } catch (InterruptedException e) {
                OlapException ex = new OlapException("errkey.olap.router.timeout", e);
                logger.error("initRollupAgents", "Failed to initialize LMyRA service for cube - "
                        + cubeName, ex);
                throw ex;
            }
        }

        this.totalLMyRAs = serviceList.size();
        logger.info("Initialized OLAP Router for cube " + cubeName + " with " + serviceList.size() + " workers!");
    }
    
    /**
     * Only acts on cubes that already have a router; otherwise the update is logged and dropped.
     */
    public static void updateLMyRAConfig(String cubeName, Collection<OlapAgent> lmyraConfig) {
        OlapRouter router = routerMap.get(cubeName);
        if (router == null) {
            logger.info("There is no OLAP router configured for cube " + cubeName + ", the request is ignored.");
            return;
        }
        
        router.updateLMyRAConfig(lmyraConfig);
    }
    
    private void updateLMyRAConfig(Collection<OlapAgent> lmyraConfig) {
        for (OlapAgent newMeta : lmyraConfig) {
            OlapAgent origMeta = olapAgents.get(newMeta.getName());
            // Only agents already known by name whose max query time changed are touched, and the
            // stored OlapAgent is changed in place; new agents and other settings such as timeouts
            // or node counts are not applied.
            if (origMeta != null && origMeta.getMaxOlapQueryExecTime() != newMeta.getMaxOlapQueryExecTime()) {
                logger.debug("updateLMyRAConfig", "Updating MaxOlapQueryExecTime for cube " + cubeName + ", Agent " + newMeta.getName() + ": old value " + origMeta.getMaxOlapQueryExecTime() + " ms, new Value " + newMeta.getMaxOlapQueryExecTime() + " ms.");                                
                origMeta.setMaxOlapQueryExecTime(newMeta.getMaxOlapQueryExecTime());
            }
        }
    }

    // puts the worker back into the pool on a separate high-priority thread
    protected void workerDone(final LMyRAService worker) {
        // The put runs on a new thread, so the caller returns without waiting on the queue.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    lmyraServices_.put(worker);
                } catch (InterruptedException e) {
                    logger.error("workerDone", "Failed to put worker back in the queue - "
                            + worker.getWorkerId(), e);
                }
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public static synchronized void removeOlapService(String cubeName) {
        if (routerMap.get(cubeName) == null) {
            logger.info("stopOlapService :No LMyRA service found for the cube - " + cubeName);
            return;
        }
        // Only the map entry is dropped; the next getRouter for this cube builds and initializes a
        // new router.
        routerMap.remove(cubeName);
    }

    public final String getCubeName() {
        return cubeName;
    }
    
    public static String getFactMemoryTable() {
        String tableName = "FACT_SPEND_TRANSACTION_MONTH";
        String engineType = ExpenseMapAppProperties.getEmAppLmyraRollupTableType();
        
        // Any engine type other than memory, compared case-insensitively, keeps the monthly fact
        // table; a null type throws NullPointerException.
        if (engineType.equalsIgnoreCase("memory")) {
            tableName = "FACT_IN_MEMORY";
        } else {
            tableName = "FACT_SPEND_TRANSACTION_MONTH";
        }
        
        return tableName;
    }

}
