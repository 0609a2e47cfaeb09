/*
 * Servlet that takes SupplierOrganizationDTO payloads and hands each one to the
 * SupplierOrganizationSync bean, with DTO logging and EventDuration timing around the call. init
 * wires it up in this order: inherited servlet init, the configurator from the
 * DSFClientConfiguration singleton, sender validation from ExpenseMapAppProperties, then the bean
 * lookup.
 */
package com.melnenix.dsf;

import com.melnenix.dsf.initilize.DSFClientConfiguration;
import com.melnenix.dsf.util.DSFUtil;
import com.melnenix.sync.client.servlet.HttpSyncClientServlet;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.util.performance.eventdurations.EventDuration;
import com.melnenix.vsm.sync.dto.SupplierOrganizationDTO;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class SupplierOrganizationDTOSync extends HttpSyncClientServlet<SupplierOrganizationDTO>  {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(SupplierOrganizationDTOSync.class);

	private SupplierOrganizationSync supplierOrganizationSync;
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public void init(final ServletConfig conf) throws ServletException{
		super.init(conf);
		LOGGER.debug("SupplierOrganizationDTOSync.init", "initalising SupplierOrganizationDTOSync servlet ");
        
		// The first getInstance call in the application initialises DSFClientConfiguration, whose
		// static field builds and configures the shared configurator once; every later servlet
		// gets the same object.
		DSFClientConfiguration dsfClientConfig = DSFClientConfiguration.getInstance();
        setConfigurator(dsfClientConfig.getConfigurator());
        LOGGER.debug("SupplierOrganizationDTOSync.init", "setSenderValidationEnabled:"+ExpenseMapAppProperties.isDsfSenderValidationEnabled());
        setSenderValidationEnabled(ExpenseMapAppProperties.isDsfSenderValidationEnabled());
        
        supplierOrganizationSync = ApplicationContextLocator.getBean("supplierOrganizationSync",SupplierOrganizationSync.class);
	}
	
    protected void sync(SupplierOrganizationDTO supplierOrganizationDTO) throws Exception {
        DSFUtil.logDTO(supplierOrganizationDTO);
        // The label uses the company name rather than a name field, so company Acme gives
        // "SupplierOrganisation Sync :Acme".
        EventDuration ed = new EventDuration("SupplierOrganisation Sync :"+supplierOrganizationDTO.getCompanyName());
           supplierOrganizationSync.sync(supplierOrganizationDTO);
        ed.endEvent();
    }
    
    
    
}
