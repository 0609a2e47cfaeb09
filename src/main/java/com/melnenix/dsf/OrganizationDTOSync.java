/*
 * Servlet for OrganizationDTO payloads. After the inherited servlet init, it attaches the
 * configurator shared through the DSFClientConfiguration singleton, applies the sender-validation
 * property and fetches the OrganizationSync bean by name. sync then takes each DTO through
 * logging, a timed call to that bean and the end of the timing event.
 */
package com.melnenix.dsf;

import com.melnenix.dsf.initilize.DSFClientConfiguration;
import com.melnenix.dsf.util.DSFUtil;
import com.melnenix.sync.client.servlet.HttpSyncClientServlet;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.util.performance.eventdurations.EventDuration;
import com.melnenix.vsm.sync.dto.OrganizationDTO;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class OrganizationDTOSync extends HttpSyncClientServlet<OrganizationDTO>  {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(OrganizationDTOSync.class);

	private OrganizationSync organizationSync;
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public void init(final ServletConfig conf) throws ServletException{
		// Called first so the inherited servlet setup is done before the sync-specific settings
		// below are applied.
		super.init(conf);
		LOGGER.debug("OrganizationDTOSync.init", "initalising OrganizationDTOSync servlet ");
        
		DSFClientConfiguration dsfClientConfig = DSFClientConfiguration.getInstance();
        setConfigurator(dsfClientConfig.getConfigurator());
        LOGGER.debug("OrganizationDTOSync.init", "setSenderValidationEnabled:"+ExpenseMapAppProperties.isDsfSenderValidationEnabled());
        setSenderValidationEnabled(ExpenseMapAppProperties.isDsfSenderValidationEnabled());
        
        organizationSync = ApplicationContextLocator.getBean("organizationSync",OrganizationSync.class);
	}
	
    protected void sync(OrganizationDTO organizationDTO) throws Exception {
        DSFUtil.logDTO(organizationDTO);
        EventDuration ed = new EventDuration("Organization Sync :"+organizationDTO.getName());
           // An exception here propagates out of sync and skips endEvent, so endEvent is never
           // called for this timing event.
           organizationSync.sync(organizationDTO);
        ed.endEvent();
    }
    
    
    
}
