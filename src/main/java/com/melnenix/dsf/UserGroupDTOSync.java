/*
 * Servlet for UserGroupDTO payloads, delegating each one to the UserGroupSync bean between DTO
 * logging and a timing event. init prepares the shared sync configurator and the sender validation
 * setting before fetching the bean by name, and sync relies on that bean being set.
 */
package com.melnenix.dsf;

import com.melnenix.dsf.initilize.DSFClientConfiguration;
import com.melnenix.dsf.util.DSFUtil;
import com.melnenix.sync.client.servlet.HttpSyncClientServlet;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.util.performance.eventdurations.EventDuration;
import com.melnenix.vsm.sync.dto.UserGroupDTO;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class UserGroupDTOSync extends HttpSyncClientServlet<UserGroupDTO>  {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(UserGroupDTOSync.class);

	/**
	 * Delegate resolved by name in init and shared by every sync call this servlet instance
	 * handles.
	 */
	private UserGroupSync userGroupSync;
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public void init(final ServletConfig conf) throws ServletException{
		super.init(conf);
		LOGGER.debug("UserGroupDTOSync.init", "initalising UserGroupDTOSync servlet ");
        
		DSFClientConfiguration dsfClientConfig = DSFClientConfiguration.getInstance();
        setConfigurator(dsfClientConfig.getConfigurator());
        LOGGER.debug("UserGroupDTOSync.init", "setSenderValidationEnabled:"+ExpenseMapAppProperties.isDsfSenderValidationEnabled());
        setSenderValidationEnabled(ExpenseMapAppProperties.isDsfSenderValidationEnabled());
        
        userGroupSync = ApplicationContextLocator.getBean("userGroupSync",UserGroupSync.class);
	}
	
    protected void sync(UserGroupDTO userGroupDTO) throws Exception {
        DSFUtil.logDTO(userGroupDTO);
        // The event is named by group name, so group Finance gives "UserGroup Sync :Finance"; a
        // null DTO fails at the latest on this getter.
        EventDuration ed = new EventDuration("UserGroup Sync :"+userGroupDTO.getGroupName());
        userGroupSync.sync(userGroupDTO);
        ed.endEvent();
    }
    
    
    
}
