/*
 * Builds the single HTTP sync client configurator that every DTO servlet shares. The eagerly
 * created instance runs the private constructor once, at class initialisation. The constructor
 * assembles one HttpSyncClientConfig from application properties, adds the DTO-to-servlet and
 * DTO-to-channel maps, sets the server URL and calls doConfigure. Callers only read the result,
 * through getInstance and getConfigurator.
 */
package com.melnenix.dsf.initilize;

import com.melnenix.sync.client.config.HttpSyncClientConfigurator;
import com.melnenix.sync.common.config.HttpSyncClientConfig;
import com.melnenix.vsm.sync.dto.CategoryDTO;
import com.melnenix.vsm.sync.dto.OrganizationDTO;
import com.melnenix.vsm.sync.dto.SupplierOrganizationDTO;
import com.melnenix.vsm.sync.dto.UserDTO;
import com.melnenix.vsm.sync.dto.UserGroupDTO;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DSFClientConfiguration {
	
    private static final ClassLogger   LOGGER = ClassLogger.getInstance(DSFClientConfiguration.class);
    
    /**
     * Created when the class is initialised, so construction happens once; an exception thrown in
     * the constructor would surface as a class initialisation error on first use.
     */
    private static DSFClientConfiguration instance = new DSFClientConfiguration();
    
    private HttpSyncClientConfigurator configurator;
    
	/**
	 * Singleton no instantiate required
	 */
	private DSFClientConfiguration(){
	    Set<HttpSyncClientConfig> configSet = new HashSet<HttpSyncClientConfig>();
        // The set holds exactly one client configuration, built from properties by
        // getHttpSyncClientConfig.
        configSet.add(getHttpSyncClientConfig());
        configurator = new HttpSyncClientConfigurator();
        configurator.setConfiguration(configSet);
        // Plain string concatenation with no separator added, so any slash between the base URL
        // and the path has to be in the property values themselves.
        String serverConfigURL =  ExpenseMapAppProperties.getDsfServerUrl()+ExpenseMapAppProperties.getDsfServerUri();
        
        
        Set<URI> urls = new HashSet<URI>();
        try {
            urls.add(new URI(serverConfigURL));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            LOGGER.error("DSFClientConfiguration", "unable to connect to "+serverConfigURL,e);
        }
        
        configurator.setSyncServerUrls(urls);    
        // Runs last, after both the client configuration and the server URL set are in place.
        configurator.doConfigure();
	}
    
    public static DSFClientConfiguration getInstance(){
        return instance;
    }
		 
       
    public HttpSyncClientConfigurator getConfigurator() {
        return configurator;
    }

    
    private HttpSyncClientConfig getHttpSyncClientConfig() {
        HttpSyncClientConfig config = new HttpSyncClientConfig();
        
        config.setApplicationName(ExpenseMapAppProperties.getApplicationName());
        LOGGER.debug("DSFClientConfiguration", "configurator AppName :"+ExpenseMapAppProperties.getApplicationName());
        config.setApplicationVersion(ExpenseMapAppProperties.getApplicationVersion());
        LOGGER.debug("DSFClientConfiguration", "configurator AppName version :"+ExpenseMapAppProperties.getApplicationVersion());
        LOGGER.debug("DSFClientConfiguration", "config.setClientId("+ExpenseMapAppProperties.getApplicationName()+")");
        // Client id and client node id both take the application name, the same value used for the
        // application name above and for the channel names below.
        config.setClientId(ExpenseMapAppProperties.getApplicationName());                                
        config.setClientNodeId(ExpenseMapAppProperties.getApplicationName());

        LOGGER.debug("DSFClientConfiguration", "config.setProtocol("+ExpenseMapAppProperties.getDsfProtocol()+")");
        config.setProtocol(ExpenseMapAppProperties.getDsfProtocol());
        LOGGER.debug("DSFClientConfiguration", "config.setPort("+ExpenseMapAppProperties.getApplicationPort()+")");
        config.setPort(ExpenseMapAppProperties.getApplicationPort());

        LOGGER.debug("DSFClientConfiguration", "config.setMessageSerializerClassName("+ExpenseMapAppProperties.getDsfMessageSerializer()+")");
        config.setMessageSerializerClassName(ExpenseMapAppProperties.getDsfMessageSerializer());

        // Keys are fully qualified class names; three DTO types are mapped to servlet paths here.
        final Map<String, String> chMap = new HashMap<String,String>();   //mapping dto with target servlet                    
        chMap.put(UserDTO.class.getName(), "expensemap/UserDTO");
        chMap.put(OrganizationDTO.class.getName(), "expensemap/OrganizationDTO");
        chMap.put(UserGroupDTO.class.getName(), "expensemap/UserGroupDTO");

        config.setClassToServlet(chMap);     
        setChannel(config);
        return config;
    }


    private void setChannel(HttpSyncClientConfig config) {

        // Three DTO types, keyed by fully qualified class name, all select the channel named after
        // the application.
        final Map<String, String> channelSelection = new HashMap<String,String>();   //mapping dto with channel name
        channelSelection.put(OrganizationDTO.class.getName(),      ExpenseMapAppProperties.getApplicationName());  
        channelSelection.put(SupplierOrganizationDTO.class.getName(), ExpenseMapAppProperties.getApplicationName());  
        channelSelection.put(CategoryDTO.class.getName(), ExpenseMapAppProperties.getApplicationName());
        config.setChannelSelection(channelSelection);
    }


    

}
