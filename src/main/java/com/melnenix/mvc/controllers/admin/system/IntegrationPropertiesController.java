/*
 * Reads and writes the integration settings held by PropertiesHelper, and which dataset is the
 * default, for one admin page. The GET handler puts the web-service flag, two view settings, the
 * default dataset name and the enabled, loaded datasets into the model. The POST handler applies
 * the posted values, moves the default flag if needed, saves the configuration, then calls the GET
 * handler to show the page again. Failures in either handler are logged and shown as an error
 * message instead of being thrown.
 */
package com.melnenix.mvc.controllers.admin.system;

import com.melnenix.cubem.service.DatasetService;
import com.melnenix.mvc.controllers.AbstractController;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.PropertiesHelper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class IntegrationPropertiesController extends AbstractController
{
	private static ClassLogger logger =  ClassLogger.getInstance(IntegrationPropertiesController.class);	
	
	@Autowired
	private DatasetService datasetService;

	@RequestMapping(value = "/admin/integration/integrationProperties.xhtm", method = RequestMethod.GET)
	public String loadIntegrationProperties(ModelMap model) 
	{
		try 
		{
			model.addAttribute("enableWebService", PropertiesHelper.isEmWebserviceEnabled());
			model.addAttribute("savWebcontext", PropertiesHelper.getEmWebserviceViewSavwebcontext());
			model.addAttribute("savUrl", PropertiesHelper.getEmWebserviceViewSavurl());
			
			DataSet ds =  datasetService.getDefaultDataset();
			// With no default dataset the attribute is still set, so the page always receives a
			// value.
			if (ds != null)
			{
				model.addAttribute("defaultDataset", ds.getName());
			}
			else
			{
				model.addAttribute("defaultDataset", "");
			}
			List<DataSet> datasets = datasetService.getEnabledAndLoadedDatasets();
			model.addAttribute("datasets",datasets);
		} 
		catch (Exception ex) 
		{
			logger.error(
					"Error while loading integration properties from expensemap.application.properties",
					"error.integration.properties.loading.failed", ex);
			saveErrorMessage(model, "error.integration.properties.loading.failed");
		}
		return "admin/system/integration/integrationProperties";
	}

	@RequestMapping(value = "/admin/integration/integrationProperties.xhtm", method = RequestMethod.POST)
	public String saveIntegrationProperties(ModelMap model,
			@RequestParam("enableWebService") String enableWebService,
			@RequestParam("savWebcontext") String savWebcontext,
			@RequestParam("savUrl") String savUrl,
			@RequestParam("defaultDataset") String defaultDataset) 
	{
		try 
		{
			// Boolean.parseBoolean returns true only for "true" in any letter case; any other
			// posted text, such as "on" or "yes", turns the web service off.
			PropertiesHelper.setEmWebserviceEnabled(Boolean.parseBoolean(enableWebService));
			PropertiesHelper.setEmWebserviceViewSavwebcontext(savWebcontext);
			PropertiesHelper.setEmWebserviceViewSavurl(savUrl);
			
			DataSet defDs = datasetService.getDefaultDataset();
			// The default changes only when none exists or the posted name differs. A name that
			// matches no dataset leaves the current default as it is. The old default is cleared
			// and saved before the new one is set.
			if (defDs == null || !defDs.getName().equals(defaultDataset))
			{
				DataSet ds = datasetService.getDatasetByName(defaultDataset);
				if (ds != null)
				{
					if (defDs != null)
					{
						defDs.setDefaultDataset(false);
						datasetService.saveDataSet(defDs);
					}
					ds.setDefaultDataset(true);
					datasetService.saveDataSet(ds);
				}
			}
			
			// Reached only when every step above succeeded; an earlier exception skips it and goes
			// to the catch below.
			PropertiesHelper.saveEmconfiguration();
		} 
		catch (Exception ex) 
		{
			logger.error(
					"Error while saving integration properties to expensemap.application.properties",
					"error.integration.properties.saving.failed", ex);
			saveErrorMessage(model, "error.integration.properties.saving.failed");
		}
		// Reloads the page data so the view shows current values. A save error message added above
		// stays in the model, and a load failure adds its own message.
		return loadIntegrationProperties(model);
	}	
	
}
