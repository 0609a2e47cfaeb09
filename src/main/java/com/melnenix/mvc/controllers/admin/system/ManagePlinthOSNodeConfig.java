/*
 * Spring MVC admin controller that lists, creates, edits and deletes Plinth OS node configurations
 * through PlinthOSNodeConfigService. Each node's database-copy settings are kept outside the
 * stored record, in the semicolon-separated 'epass.sa.destinationserver.plinthosid.mapping'
 * property of sdm-env-config.properties. populatePlintOSNodeMapping reads that property and fills
 * dbCopy, dbServer and dbServerPort on loaded nodes. updatPlintOSNodeMapping rewrites the property
 * without the original node's entry and with the new one. Create and edit write the file first and
 * call the service only after that succeeds; otherwise they re-render the edit view with errors in
 * the "message" model list.
 */
package com.melnenix.mvc.controllers.admin.system;

import com.melnenix.cubem.service.PlinthOSNodeConfigService;
import com.dorsavik.cubem.model.PlinthOSNodeConfig;
import com.dorsavik.cubem.model.impl.PlinthOSNodeConfigImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Controller to manage Plinth OS Node Configuration. This controller will take care of admin related operation on
 * plinthosnodeconfigs table and 'epass.sa.destinationserver.plinthosid.mapping' property in sdm-env-config.properties 
 * file
 *
 */
@Controller
@RequestMapping("/admin/managePlinthOSNodeConfig.xhtm")
public class ManagePlinthOSNodeConfig {
	
	public static final String COMMAND_NAME = "plinthOSNodeConfigForm";
	
	/**
	 * Carries the id the node had when the edit form was opened, so the edit handler can tell
	 * whether the id was changed.
	 */
	public static final String ORIGINAL_ID = "originalId";
	
	/**
	 * Model key of a List of ObjectError that saveErrorMessage creates on first use and appends
	 * to.
	 */
	private static final String MESSAGE = "message";
	
	@Autowired
    PlinthOSNodeConfigService plinthOSNodeConfigService;
	
	public static final Logger LOGGER = Logger.getLogger(ManagePlinthOSNodeConfig.class);
	
	
	/**
     * @return String to view
     */
    @RequestMapping(method = RequestMethod.GET, params = "op=list")
    public String showPlinthOSNodeConfigList(ModelMap model) {
        List<PlinthOSNodeConfig> plinthOSNodeConfigs = plinthOSNodeConfigService.list();
        // The boolean result is ignored here, so if the properties file cannot be read the list is
        // still shown, without db-copy values but with an error message in the model.
        populatePlintOSNodeMapping(model, plinthOSNodeConfigs);
        model.addAttribute("plinthOSNodeConfigs", plinthOSNodeConfigs);
        return "admin/system/plinthOSNodeConfigList";
    }
    
    
    /**
     * @return String to view.
     */
    @RequestMapping(method = RequestMethod.GET, params = "!op")
    public String showPlinthOSNodeConfigForm(@RequestParam(value = "id", required = false) String id, ModelMap model) {
        // No id means a blank create form; otherwise the stored node is loaded and its db-copy
        // fields are filled from the file.
        if (id == null) {
           model.addAttribute(COMMAND_NAME, new PlinthOSNodeConfigImpl());
           model.addAttribute("op", "create");
        } else {
        	PlinthOSNodeConfig plinthOSNodeConfig = plinthOSNodeConfigService.getPlinthOSNodeConfigById(id);
        	List<PlinthOSNodeConfig> plinthOSNodeConfigs = new ArrayList<PlinthOSNodeConfig>(1);
        	plinthOSNodeConfigs.add(plinthOSNodeConfig);
            // If the properties file cannot be read, the edit form is not shown and the user is
            // sent back to the list.
            if(!populatePlintOSNodeMapping(model,plinthOSNodeConfigs)) {
            	return "redirect:managePlinthOSNodeConfig.xhtm?op=list";
            }
            model.addAttribute(ORIGINAL_ID, id);
            model.addAttribute(COMMAND_NAME, plinthOSNodeConfigs.get(0));
            model.addAttribute("op", "edit");
        }
        return "admin/system/editPlinthOSNodeConfig";
    }

    
    
   /**
    * handle request to create new plinth mapping
    * @return String to view
    */
    @RequestMapping(method = RequestMethod.POST, params = "op=create")
    public String createPlinthOSNodeConfig(@ModelAttribute(COMMAND_NAME) PlinthOSNodeConfigImpl plinthOSNodeConfig, BindingResult bindingResult, ModelMap model) {
        //validate id
    	if(plinthOSNodeConfig.getId()!=null){
	    	// The duplicate check runs only when an id was submitted.
	    	PlinthOSNodeConfig exitNodeConfig = plinthOSNodeConfigService.getPlinthOSNodeConfigById(plinthOSNodeConfig.getId());
	        if(exitNodeConfig!=null) {
	    		saveErrorMessage(model,"ui.system.admin.err.message.duplicate.plinthosnodeconfig",null);
	    		 model.addAttribute("op", "create");
	    		 model.addAttribute(COMMAND_NAME, plinthOSNodeConfig);
	    		 return "admin/system/editPlinthOSNodeConfig";
	    	}
    	}
        // A null original drops no existing entry and skips the unchanged shortcut, so the file is
        // always rewritten here.
        if(!updatPlintOSNodeMapping(model,null, plinthOSNodeConfig)) {
        	model.addAttribute("op", "create");
       	 	model.addAttribute(COMMAND_NAME, plinthOSNodeConfig);
       	 	return "admin/system/editPlinthOSNodeConfig";
        }
        //save only when mapping is successfully saved.
        plinthOSNodeConfig.setStatus("INACTIVE");
        // Reached only after the properties file was written, so a file error leaves no new record
        // behind.
        plinthOSNodeConfigService.save(plinthOSNodeConfig);
        return "redirect:managePlinthOSNodeConfig.xhtm?op=list";
    }

    /**
     * handle request to edit plinth mapping
     * @return String to view
     */
     @RequestMapping(method = RequestMethod.POST, params = "op=edit")
     public String editPlinthOSNodeConfig(@ModelAttribute(COMMAND_NAME) PlinthOSNodeConfigImpl plinthOSNodeConfig, BindingResult bindingResult, @RequestParam(ORIGINAL_ID) String originalId, ModelMap model) {
         //validate id
         if(!originalId.equals(plinthOSNodeConfig.getId())) {
        	 // The id-taken check is needed only when the edit renames the node; an unchanged id
        	 // belongs to the record being edited.
        	 PlinthOSNodeConfig exitNodeConfig = plinthOSNodeConfigService.getPlinthOSNodeConfigById(plinthOSNodeConfig.getId());
             if(exitNodeConfig!=null) {
         		saveErrorMessage(model,"ui.system.admin.err.message.duplicate.plinthosnodeconfig",null);
         		 model.addAttribute("op", "edit");
         		 model.addAttribute(ORIGINAL_ID, originalId);
         		 model.addAttribute(COMMAND_NAME, plinthOSNodeConfig);
         		 return "admin/system/editPlinthOSNodeConfig";
         	}
         }
         // Only url and type are copied from the form onto the stored record; the db-copy fields
         // are handled through the properties file.
         PlinthOSNodeConfig original = plinthOSNodeConfigService.getPlinthOSNodeConfigById(originalId);
         original.setUrl(plinthOSNodeConfig.getUrl());	
         original.setType(plinthOSNodeConfig.getType());
         List<PlinthOSNodeConfig> plinthOSNodeConfigsOrig = new ArrayList<PlinthOSNodeConfig>(1);
         plinthOSNodeConfigsOrig.add(original);
         // Fills the stored record's db-copy fields from the file, so the comparison in
         // updatPlintOSNodeMapping sees the current file values rather than the submitted ones.
         if(!populatePlintOSNodeMapping(model,plinthOSNodeConfigsOrig)) { //this sets original db values of node.
        	
        	 model.addAttribute("op", "edit");
       		 model.addAttribute(ORIGINAL_ID, originalId);
       		 model.addAttribute(COMMAND_NAME, plinthOSNodeConfig);
       		 return "admin/system/editPlinthOSNodeConfig";
         }
         // Returns at once without touching the file when id, dbCopy, dbServer and dbServerPort
         // are all unchanged.
         if(!updatPlintOSNodeMapping(model,plinthOSNodeConfigsOrig.get(0), plinthOSNodeConfig)) {
        	 model.addAttribute("op", "edit");
        	 model.addAttribute(ORIGINAL_ID, originalId);
        	 model.addAttribute(COMMAND_NAME, plinthOSNodeConfig);
        	 return "admin/system/editPlinthOSNodeConfig";
         }
         // Same id: the stored record is saved with its new url and type. Changed id: the
         // submitted object, marked INACTIVE, replaces the stored record through the service.
         if(originalId.equals(plinthOSNodeConfig.getId())){
        	 plinthOSNodeConfigService.save(original);
         }else {
        	 plinthOSNodeConfig.setStatus("INACTIVE");
        	 plinthOSNodeConfigService.replace(original, plinthOSNodeConfig);
         }
         return "redirect:managePlinthOSNodeConfig.xhtm?op=list";
     }
    
    
    
    /**
     * @return String to view.
     */
    @RequestMapping(method = RequestMethod.POST, params = "op=delete")
    public String deletePlinthosNodeConfigs(@RequestParam("nodeConfigId") String[] ids, ModelMap model) {
    	// For each id the mapping entry is removed first; the result of updatPlintOSNodeMapping is
    	// ignored, so the record is removed even if the file update failed.
    	for (String id : ids) {
    		PlinthOSNodeConfig plinthOSNodeConfig = plinthOSNodeConfigService.getPlinthOSNodeConfigById(id);
    		updatPlintOSNodeMapping(model, plinthOSNodeConfig, null);
    		plinthOSNodeConfigService.remove(plinthOSNodeConfig);
        }
        
        return "redirect:managePlinthOSNodeConfig.xhtm?op=list";
    }
    
    

    
    
    
    /**
     * set/update error message to model
     * 
     * @param model
     * @param messageKey
     * @param args
     */
    private void saveErrorMessage(ModelMap model, String messageKey,Object[] args) {
        if (model.get(MESSAGE) == null) {
            model.addAttribute(MESSAGE, new ArrayList<ObjectError>(3));
        }
        // Global error with an empty object name, the message key as its only code, the given
        // arguments and no default message.
        ObjectError error = new ObjectError("", new String[] { messageKey }, args, null);
        ((List) model.get(MESSAGE)).add(error);
      }
    
    
    /**
     * Returns true when nothing relevant changed or the file was rewritten, false after any
     * exception, with an error message added. Passing null as original adds only; passing null as
     * new removes only.
     */
    private boolean updatPlintOSNodeMapping(ModelMap model,PlinthOSNodeConfig plinthOSNodeConfigOriginal,PlinthOSNodeConfig plinthOSNodeConfigNew) {
    	try{
	    	// Both sides present with equal dbCopy, id, dbServer and dbServerPort; the ternaries
	    	// treat two null servers or ports as equal.
	    	if( (plinthOSNodeConfigNew!=null)&&(plinthOSNodeConfigOriginal!=null) 
	    			&&(plinthOSNodeConfigOriginal.isDbCopy()==plinthOSNodeConfigNew.isDbCopy())
	    			&&(plinthOSNodeConfigOriginal.getId().equals(plinthOSNodeConfigNew.getId()))
	    			&&(plinthOSNodeConfigOriginal.getDbServer()==null ? plinthOSNodeConfigNew.getDbServer()==null : plinthOSNodeConfigOriginal.getDbServer().equals(plinthOSNodeConfigNew.getDbServer()))
	    			&&(plinthOSNodeConfigOriginal.getDbServerPort()==null ? plinthOSNodeConfigNew.getDbServerPort()==null : plinthOSNodeConfigOriginal.getDbServerPort().equals(plinthOSNodeConfigNew.getDbServerPort())) ){
	    		//no need to update/ check file properties when the db copy mapping fields are unchanged.
	    		return true;
	    	}
	    	// Delimiter parsing is disabled so the whole comma- and semicolon-laden value is read
	    	// back as one string instead of a list.
	    	PropertiesConfiguration configuration = new PropertiesConfiguration();
	    	configuration.setDelimiterParsingDisabled(true);
	    	configuration.setFileName("sdm-env-config.properties");
			configuration.load();
			// Value format is host,port,id entries joined by ';'.
			String plinthOSIdMappingOrig = configuration.getString("epass.sa.destinationserver.plinthosid.mapping");
			//put all previous mappings into a dbServerHost:dbServerPort map to prevent duplicate entries to be saved to file
			Map<String,String> mappings = new LinkedHashMap<String, String>();
			if (plinthOSIdMappingOrig != null) {
				String[] origMappings = plinthOSIdMappingOrig.split(";");
				for(String singleMapping:origMappings) {
					String[] temp = singleMapping.split(",");
					// Entries without exactly three fields are dropped, as is any entry carrying
					// the original node's id, so edits and deletes remove the old mapping.
					if( (temp.length==3)&&((plinthOSNodeConfigOriginal==null)||(!plinthOSNodeConfigOriginal.getId().equals(temp[2]))) ) {
						// Keyed by host:port, so two entries for the same host and port keep only
						// the later id; LinkedHashMap keeps file order.
						mappings.put(temp[0]+":"+temp[1], temp[2]);
					}
				}
			}
			//check if new node is updated with db copy option is selected, add/modify required property in mapping.
			if(plinthOSNodeConfigNew!=null && plinthOSNodeConfigNew.isDbCopy()) {
				// Overwrites any entry for the same host and port, e.g. existing "db1:5432"→"n1"
				// becomes "db1:5432"→"n2" when n2 selects db1, 5432.
				mappings.put(plinthOSNodeConfigNew.getDbServer()+":"+plinthOSNodeConfigNew.getDbServerPort(), plinthOSNodeConfigNew.getId());
			}
			
			StringBuilder plinthOSIdMappingNew = new StringBuilder();
			for(String key: mappings.keySet()) {
				// Rebuilds each entry as host,port,id; e.g. key "db1:5432" with id "n2" gives
				// "db1,5432,n2;".
				String[] temp = key.split(":");
				plinthOSIdMappingNew.append(temp[0]);
				plinthOSIdMappingNew.append(",");
				plinthOSIdMappingNew.append(temp[1]);
				plinthOSIdMappingNew.append(",");
				plinthOSIdMappingNew.append(mappings.get(key));
				plinthOSIdMappingNew.append(";");
			}
			//remove last character i.e. ';'
			if(plinthOSIdMappingNew.length()!=0) {
				// Removes the trailing ';'; an empty map leaves an empty string, which is still
				// written to the property.
				plinthOSIdMappingNew.deleteCharAt(plinthOSIdMappingNew.length()-1);
			}
			
			configuration.setProperty("epass.sa.destinationserver.plinthosid.mapping",plinthOSIdMappingNew);
			// Written back to the same file name it was loaded from.
			configuration.save();
			
			return true;
    	}catch(Exception ex) {
    		// Any exception, including a failed load or save, ends here and rejects the whole
    		// operation.
    		LOGGER.error("Error while updating sdm-env-config.properties",ex);
    		Object[] args = new Object[1];
    		args[0] = "sdm-env-config.properties";
    		saveErrorMessage(model,"ui.system.admin.err.message.property.file.update",args);
    		return false;
    	}
			
    }
    
    
    
    
    /**
     * Method to populate db copy server related properties in plinthosnodeconfig objects
     * @param model
     * @param plinthOSNodeConfigs
     */
    private boolean populatePlintOSNodeMapping(ModelMap model,List<PlinthOSNodeConfig> plinthOSNodeConfigs ) {
    	// Reverse of the file format: id maps to host:port, so if one id appears in several
    	// entries the last one wins.
    	try{
    		PropertiesConfiguration configuration = new PropertiesConfiguration();
        	configuration.setDelimiterParsingDisabled(true);
    		configuration.setFileName("sdm-env-config.properties");
    		configuration.load();
    		String plinthOSIdMappingOrig = configuration.getString("epass.sa.destinationserver.plinthosid.mapping");
    		Map<String, String> mappings = new LinkedHashMap<String, String>();
    	    if (plinthOSIdMappingOrig != null) {
    	    	String[] origMappings = plinthOSIdMappingOrig.split(";");
    	    	for(String singleMapping:origMappings) {
    	    		String[] temp = singleMapping.split(",");
    	    		if(temp.length==3) {
    	    			// e.g. "db1,5432,n7" stores key "n7" with value "db1:5432", later split
    	    			// into server "db1" and port "5432".
    	    			mappings.put(temp[2], temp[0]+":"+temp[1]); //node id is the key, host:port the value
    	    		}
    	    	}
    	    }
    	    for (PlinthOSNodeConfig plinthOSNodeConfig : plinthOSNodeConfigs) {
    	    	// Nodes with no entry keep whatever db-copy values they already had; nothing is
    	    	// reset to false.
    	    	if(mappings.containsKey(plinthOSNodeConfig.getId())){
    	    		String[] databaseHostPort = mappings.get(plinthOSNodeConfig.getId()).split(":");
    	    		plinthOSNodeConfig.setDbCopy(true);
    	    		plinthOSNodeConfig.setDbServer(databaseHostPort[0]);
    	    		plinthOSNodeConfig.setDbServerPort(databaseHostPort[1]);
    	    	}
    	    	
    	    }
    	    return true;
    	}catch(Exception ex) {
    		LOGGER.error("Error while accessing sdm-env-config.properties",ex);
    		Object[] args = new Object[1];
    		args[0] = "sdm-env-config.properties";
    		saveErrorMessage(model,"ui.system.admin.err.message.property.file.access",args);
    		return false;
    		
    	}
		
    }
}
