package com.melnenix.viewer.util;

import com.melnenix.cubem.service.DefaultDimViewCacheService;
import com.melnenix.cubem.service.FilterDimViewCacheService;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;

import java.util.HashMap;
import java.util.Observable;

/**
 * Observer that deletes cached default and filter dimension views when notified.
 */
public class DefaultDimensionViewObserver implements EmObserver {

    private String id = null;


    /**
     * Takes the id of the Observer to be registered
     */
    public DefaultDimensionViewObserver(String id) {
        this.id = id;
    }


    /**
     * returns the id of the observer
     */

    public String getId() {
        return id;
    }


    /**
     * Receives the notification from the Observable and takes necessary action like deleting the cached
     * Default Dim View depending on the id of the Observable
     */

    public void update(Observable o, Object arg) {
        // The argument must be a HashMap keyed by "userID" and/or "cubeMetaID" depending on the
        // event; another type fails this cast.
        HashMap hm = (HashMap) arg;
        // The cache service is looked up on every notification rather than held, so a bean
        // registered after construction is still found.
        DefaultDimViewCacheService cacheViewManager = ApplicationContextLocator.getBean("defaultDimViewCacheService", DefaultDimViewCacheService.class);
        String eventId = ((EmObservable) o).getId();
        // The observable's id picks the action, compared without case; an id matching none of
        // these branches does nothing.
        if ("delete.view".equalsIgnoreCase(eventId)) {
            cacheViewManager.deleteDimensionView((String) hm.get("userID"), (String) hm.get("cubeMetaID"));
        } else if ("delete.all.view.for.cube".equalsIgnoreCase(eventId)) {
            cacheViewManager.deleteDimensionViewForCube((String) hm.get("cubeMetaID"));
        } else if ("delete.all.view.for.user".equalsIgnoreCase(eventId)) {
            cacheViewManager.deleteDimensionViewForUser((String) hm.get("userID"));
        } else if ("delete.all.view".equalsIgnoreCase(eventId)) {
            // With no arguments this clears the default view cache for every user and cube.
            cacheViewManager.deleteDimensionView();
        } else if ("delete.all.filter.view.for.cube".equalsIgnoreCase(eventId)) {
            // The filter view service is fetched only in the two filter branches, which are the
            // only ones that use it.
            FilterDimViewCacheService filterDimViewCacheService = ApplicationContextLocator.getBean("filterDimViewCacheService", FilterDimViewCacheService.class);
            filterDimViewCacheService.deleteFilterDimensionViewForCube((String) hm.get("cubeMetaID"));
        } else if ("delete.all.filter.view".equalsIgnoreCase(eventId)) {
            FilterDimViewCacheService filterDimViewCacheService = ApplicationContextLocator.getBean("filterDimViewCacheService", FilterDimViewCacheService.class);
            filterDimViewCacheService.deleteAllFilterDimensionView();
        }
    }

}
