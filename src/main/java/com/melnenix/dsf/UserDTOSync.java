/*
 * Servlet for UserDTO payloads that delegates each one to the UserSync bean, logging the DTO and
 * timing the delegate call. init connects it to the shared DSF configurator, sets sender
 * validation and looks up the bean.
 */
package com.melnenix.dsf;

import com.melnenix.dsf.initilize.DSFClientConfiguration;
import com.melnenix.dsf.util.DSFUtil;
import com.melnenix.sync.client.servlet.HttpSyncClientServlet;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.util.performance.eventdurations.EventDuration;
import com.melnenix.vsm.sync.dto.UserDTO;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class UserDTOSync extends HttpSyncClientServlet<UserDTO>  {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(UserDTOSync.class);

	private UserSync userSync;
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public void init(final ServletConfig conf) throws ServletException{
		super.init(conf);
		LOGGER.debug("UserDTOSync.init", "initalising UserDTOSync servlet ");
        
		DSFClientConfiguration dsfClientConfig = DSFClientConfiguration.getInstance();
        setConfigurator(dsfClientConfig.getConfigurator());
        LOGGER.debug("UserDTOSync.init", "setSenderValidationEnabled:"+ExpenseMapAppProperties.isDsfSenderValidationEnabled());
        setSenderValidationEnabled(ExpenseMapAppProperties.isDsfSenderValidationEnabled());
        
        // The lookup is by bean name and type, happens once per servlet instance, and the same
        // reference is reused for every sync call.
        userSync = ApplicationContextLocator.getBean("userSync",UserSync.class);
	}
	
    protected void sync(UserDTO userDTO) throws Exception {
        DSFUtil.logDTO(userDTO);
        // A user named jdoe yields the label "User Sync :jdoe"; the timing covers only the
        // delegate call below, not the logging above.
        EventDuration ed = new EventDuration("User Sync :"+userDTO.getUserName());
        userSync.sync(userDTO);
        ed.endEvent();
    }
    
    
    
}
