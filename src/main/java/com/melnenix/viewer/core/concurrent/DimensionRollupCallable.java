/*
 * Produces the rollup string for one dimension, reusing a stored view when one exists and
 * otherwise building the string and storing it. call() runs doRollup inside a Spring transaction,
 * then advances the session's completed-request counter that the manager reset before submission.
 * doRollup picks one of two caches from the table view. One holds a default view per user, cube,
 * dimension and locale; the other, used when the filter cache setting is positive, holds a view
 * keyed on the current filter selection. The same choice decides where a freshly built result is
 * saved.
 */
package com.melnenix.viewer.core.concurrent;

import com.melnenix.cubem.service.DefaultDimViewCacheService;
import com.melnenix.cubem.service.FilterDimViewCacheService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.core.AjaxInterpreter;
import com.melnenix.viewer.core.DimensionViewCacheKeyGenerator;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerDimension;
import com.dorsavik.cubem.model.DefaultDimensionView;
import com.dorsavik.cubem.model.FilterDimensionView;
import com.dorsavik.cubem.model.FilterDimensionViewImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.concurrent.Callable;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class DimensionRollupCallable implements Callable<String>
{

    private String id;
    private ViewerDimension dimension;
    private AjaxInterpreter interpreter;
    private ZSession zsession;
    private ViewerCube viewerCube;

    private final static ClassLogger logger = ClassLogger
            .getInstance(DimensionRollupCallable.class);

    public DimensionRollupCallable(final String id,
            final AjaxInterpreter ajaxInterpreter,
            final ViewerDimension dimension, final ZSession zsession,final ViewerCube viewerCube)
    {
        this.id = id;
        this.dimension = dimension;
        this.zsession = zsession;
        this.interpreter = ajaxInterpreter;
        this.viewerCube = viewerCube;

    }

    public String call() throws Exception
    {

    	// The transaction manager is fetched from the application context on each call rather than
    	// held in a field.
    	PlatformTransactionManager transactionManager = ApplicationContextLocator
    			.getBean("transactionManager",
    					PlatformTransactionManager.class);

        // TransactionTemplate commits when the callback returns and rolls back when it throws a
        // runtime exception. In that case the exception reaches the Future and the counter below
        // is not advanced.
        return new TransactionTemplate(transactionManager).execute(new TransactionCallback<String>()
        {
            public String doInTransaction(TransactionStatus status)
            {
                String result = DimensionRollupCallable.this.doRollup();
                // Advanced after doRollup returns, whether from a cache hit or a failed build, so
                // the completion figure counts finished tasks, not successful ones.
                zsession.incrementOlapRequestCompleted();
                return result;
            }
        });
    }

    public String doRollup()
    {
    	// Looked up by the id the manager passes in, which is the dimension id it also uses as the
    	// result key.
    	TableView tv = zsession.getContextView().getTableView(id);
    	// Stays empty unless the filter cache branch runs; it is declared outside the branch so
    	// the save step below reuses the key computed for the lookup.
    	String key = "";

    	if (tv.isUseViewCache()) {
    		DefaultDimensionView dimensionView = ApplicationContextLocator
    		.getBean("defaultDimViewCacheService",
    				DefaultDimViewCacheService.class).getDefaultDimensionView(
    						zsession.getUser().getId(),
    						zsession.getCubeMeta().getId(), dimension.getId(),
    						zsession.getUser().getLocale().toString());

    		if (dimensionView != null) {
    			// On a hit, the table view's row count is set from the stored top-level node
    			// count, and nothing is built or saved.
    			tv.setRowCount(dimensionView.getTopLevelNodes());
    			return dimensionView.getDimensionView();
    		}
    	} else if (ExpenseMapAppProperties.getEmAppDimFilterCache() > 0) {
    		// filter cache lookup, keyed on the current filter selection

    		DimensionViewCacheKeyGenerator keyGenerator = new DimensionViewCacheKeyGenerator(
    				zsession, tv, viewerCube);

    		key = keyGenerator.getCacheKey();
    		FilterDimensionView dimensionView = ApplicationContextLocator
    		.getBean("filterDimViewCacheService",
    				FilterDimViewCacheService.class)
    				.getFilterDimensionView(key);

    		if (dimensionView != null) {
    			tv.setRowCount(dimensionView.getTopLevelNodes());
    			logger.info("Dimension info for filter [" + key + "] is : " + dimensionView.getDimensionView());
    			return dimensionView.getDimensionView();
    		}
    	}

    	StringBuilder resultBuffer = new StringBuilder();
    	boolean success = this.interpreter.buildAjaxStrForDimensionRollup(
    			dimension, tv, resultBuffer);
    	String result = resultBuffer.toString();
    	// A failed build returns whatever the interpreter wrote into the buffer, and nothing is
    	// cached, so the next request builds again.
    	if (!success) {
    		return result;
    	}

    	// the default dimension view is cached per user, cube, dimension and locale;
    	// the filtered dimension view is cached per filter key
    	if(tv.isUseViewCache()){
    		// The table view's row count after the build is saved as the top-level node count,
    		// which a later cache hit copies back.
    		DefaultDimensionView defaultDimensionView = new DefaultDimensionView();

    		defaultDimensionView.setCubeMetaId(zsession.getCubeMeta().getId());
    		defaultDimensionView.setUserId(zsession.getUser().getId());
    		defaultDimensionView.setDimensionName(dimension.getId());
    		defaultDimensionView.setDimensionView(result);
    		defaultDimensionView.setLocale(zsession.getUser().getLocale().toString());
            defaultDimensionView.setTopLevelNodes(tv.getRowCount());

    		ApplicationContextLocator
    		.getBean("defaultDimViewCacheService",
    				DefaultDimViewCacheService.class).save(defaultDimensionView);

    	} else if (ExpenseMapAppProperties.getEmAppDimFilterCache() > 0) {
    		// Unlike the default view, no user id is set; the entry is identified by the filter
    		// key computed before the build.
    		FilterDimensionView filterDimensionView = new FilterDimensionViewImpl();

    		filterDimensionView.setCubeMetaId(zsession.getCubeMeta().getId());
    		filterDimensionView.setDimensionName(dimension.getId());
    		filterDimensionView.setDimensionView(result);
    		filterDimensionView.setCacheDimensionKey(key);
    		filterDimensionView.setLocale(zsession.getUser().getLocale().toString());
            filterDimensionView.setTopLevelNodes(tv.getRowCount());

    		if(logger.isDebugEnabled()){
    			logger.debug("doRollup","FilterDimensionView details at the of inserting into database saving : "+filterDimensionView);
    		}

    		ApplicationContextLocator.getBean(
    				"filterDimViewCacheService",
    				FilterDimViewCacheService.class)
    				.saveDimensionFilter(filterDimensionView);
    	}

    	return result;
        }
}
