/*
 * Decides once, at construction, whether a crosstab-backed bookmark resolver may be cached. The
 * constructor stores the ids and session and then calls checkCacheable. That method consults the
 * subclass hook only when the crosstab's state is 5 and its data exists. Otherwise, or on any
 * exception, cacheable stays false.
 */
package com.melnenix.viewer.controllers.portal.resolver;

import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.view.ChartCrossTabUtil;
import com.dorsavik.expensemap.view2.ZSession;

public abstract class AbstractBookmarkJspResolverCrosstab implements BookmarkJspResolver {

	private static final ClassLogger logger = ClassLogger.getInstance(AbstractBookmarkJspResolverCrosstab.class);

	protected boolean cacheable = false;
	
	protected String bookmarkId;
	protected String crossTabId;
	protected String userId;
    protected ZSession zSession;
    protected int noCacheReason;
    
    protected AbstractBookmarkJspResolverCrosstab(String bookmarkId,
			String crossTabId, String userId, ZSession zSession) {
		this.bookmarkId = bookmarkId;
		this.crossTabId = crossTabId;
		this.userId = userId;
        this.zSession = zSession;
		// Runs before any subclass constructor body, so _checkCacheable cannot rely on fields a
		// subclass assigns in its own constructor.
		checkCacheable();	
	}

	public boolean isCacheable() {
		return this.cacheable;
	}

	protected void checkCacheable() {
		final String METHOD_NAME = "checkCacheable";
		
		// Set before the checks, so 506 stays the reported reason when a check fails, an exception
		// occurs, or the hook leaves it unchanged.
		setNoCacheReason(506);
		try {
			CrossTab crossTab = CrosstabService.getInstance().getCrosstabIdStatus(this.zSession.getDataSet(), this.crossTabId);
            // only a completed crosstab (state 5) with existing data can be cached
            if(crossTab.getState() == 5 && ChartCrossTabUtil.checkCrossTabDataExists(this.zSession, this.crossTabId)) {
                cacheable =  _checkCacheable();
            }
		} 
		catch(Exception e) {
			logger.error(METHOD_NAME, "Error retrieving crosstab status", e);
			cacheable = false;
		}
	}
	
	/**
	 * Gets the reason for a cache-miss.
	 */
	public int getNoCacheReason() {
		return this.noCacheReason;
	}

	protected void setNoCacheReason(int reason) {
		this.noCacheReason = reason;
	}
	
	protected abstract boolean _checkCacheable();
}
