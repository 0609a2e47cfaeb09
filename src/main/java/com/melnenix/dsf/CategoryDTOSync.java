/*
 * Servlet that receives CategoryDTO objects through the sync client framework and passes each one
 * to the CategorySync bean. init must run before sync: it connects the servlet to the shared DSF
 * configurator, sets sender validation from application properties and looks up the delegate bean.
 */
package com.melnenix.dsf;

import com.melnenix.dsf.initilize.DSFClientConfiguration;
import com.melnenix.dsf.util.DSFUtil;
import com.melnenix.sync.client.servlet.HttpSyncClientServlet;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.util.performance.eventdurations.EventDuration;
import com.melnenix.vsm.sync.dto.CategoryDTO;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class CategoryDTOSync extends HttpSyncClientServlet<CategoryDTO>  {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(CategoryDTOSync.class);

	/**
	 * Set only in init and null until then, so a sync call before init fails on a null reference.
	 */
	private CategorySync categorySync;
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public void init(final ServletConfig conf) throws ServletException{
		super.init(conf);
		LOGGER.debug("CategoryDTOSync.init", "initalising CategoryDTOSync servlet ");
        
		DSFClientConfiguration dsfClientConfig = DSFClientConfiguration.getInstance();
        setConfigurator(dsfClientConfig.getConfigurator());
        LOGGER.debug("CategoryDTOSync.init", "setSenderValidationEnabled:"+ExpenseMapAppProperties.isDsfSenderValidationEnabled());
        setSenderValidationEnabled(ExpenseMapAppProperties.isDsfSenderValidationEnabled());
        
        categorySync = ApplicationContextLocator.getBean("categorySync",CategorySync.class);
	}
	
    protected void sync(CategoryDTO categoryDTO) throws Exception {
        DSFUtil.logDTO(categoryDTO);
        // The label is built by concatenation, so a category named Travel gives "Category Sync
        // :Travel" and a null name gives "Category Sync :null".
        EventDuration ed = new EventDuration("Category Sync :"+categoryDTO.getName());
           categorySync.sync(categoryDTO);
        ed.endEvent();
    }
    
    
    
}
