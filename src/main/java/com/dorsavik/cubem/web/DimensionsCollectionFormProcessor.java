package com.dorsavik.cubem.web;

import com.melnenix.cubem.service.DimensionMetaService;
import com.melnenix.cubem.service.MeasureMetaService;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.util.NestedRuntimeException;
import com.dorsavik.web.Action;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;
import com.dorsavik.web.FormUtil;
import com.dorsavik.web.ListItem;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Handles edit/update actions on dimensions and builds the list or edit view.
 */
public class DimensionsCollectionFormProcessor implements FormProcessor
{
	/**
	 * Property names copied from the item form onto DimensionMeta on update; each must exist on
	 * both sides.
	 */
	public static final String[] DimensionsForm_simple_properties = {
        "Id", "name", "displayName", "sPName", "memberCount", "levels", "description", 
        "timeDimension", "searchOnly",
        "allowHierarchyEditingFeedback", "allowLeafNodeRenaming", "allowLeafNodeAsParent",
        "allowMappingFeedback", "allowAdditionalFeedback", "allowNewOnFeedback",
        "allowNewShortcut"
	};
	
	
	
	public ActionResult process( FormContext context ) throws Exception{
		// dimensionName is declared outside the try so the security error message can include it;
		// it stays null if the lookup fails first.
		DimensionsCollectionForm mainForm = null; Action theAction = null;
		String dimensionName = null;
		Locale locale = context.getLocale();
        
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
		try{
			mainForm = (DimensionsCollectionForm)context.getForm();
	        theAction = mainForm.getTriggeredAction(); 
	        
	        DimensionMetaService dimensionMetaService = ApplicationContextLocator.
	        		getBean("dimensionMetaService", DimensionMetaService.class); 
	        
	        // check if the "edit" action was fired
	        if (mainForm.getEditAction().equals(theAction)) {
	        	DimensionMeta dimMeta = dimensionMetaService.getDimensionMetaById(mainForm.getIdSelected());
	        	dimensionName = dimMeta.getDisplayName();
	        	ACManager.getManager().checkPermission(
	        			context.getAppSession(), 
	        			new String[]  {"Edit"}, 
	        			dimMeta.getACObject());
	        	mainForm.setFormSelected("editForm");
	        	return null;
	        }
	        // check if the "update" action was fired
	        else if (mainForm.getUpdateAction().equals(theAction)) {
	       		// Update assumes the edit view is active, so item 0 is the edited dimension.
	       		DimensionsForm itemForm = (DimensionsForm) mainForm.getDimensionItems().getAt(0);
	       		String displayName = itemForm.getDisplayName();
	       		String description = itemForm.getDescription();
	       		//checks if the Display Name is null or invalid
	       		if(displayName==null || displayName.trim().equals("")){
	       			itemForm.addDisplayNameError(bundle.getValue("ui.error.message.Display.Name.cannot.be.null"));
	       			return null;
	       		}
	       		//checks if the Display Name is greater than 50 chars
	       		if(displayName.length()>50){
	       			itemForm.addDisplayNameError(bundle.getValue("ui.error.dispname.cannot.be.greater.than.length"));
	       			return null;
	       		}
	       		//checks if the description of the Dimension is greater than 255 chars 
	            if(description != null && (description.length()> 255)){
	            	itemForm.addDescriptionError(bundle.getValue("ui.error.discription.cannot.be.longer.than.length"));
	            	return null;
	            }
	            
	            // mark the item form with the main form's update action
	            itemForm.setTriggeredAction(mainForm.getUpdateAction());
	            
	        	DimensionMeta dimMeta = dimensionMetaService.getDimensionMetaById(
	        			mainForm.getIdSelected());
	        	dimensionName = dimMeta.getDisplayName();
	        	// A failed permission check throws SecurityException, which is caught below and
	        	// reported as a form error rather than rethrown.
	        	ACManager.getManager().checkPermission(
	        			context.getAppSession(), 
	        			new String[]  {"Edit"}, 
	        			dimMeta.getACObject());
	        	
				//copy the simple properties from the form onto the dimension meta
				FormUtil.getUtil().updateObjectFromForm(dimMeta,
				itemForm,DimensionsForm_simple_properties);
				
				//for owned items
				MeasureMetaService measureMetaService =
					ApplicationContextLocator.getBean("measureMetaService",
					MeasureMetaService.class);
				// Every listed measure is applied both ways, so unchecked entries are removed
				// explicitly.
				for (ListItem item : itemForm.getMeasureMetas().findAll()) {
					MeasureMeta measure = measureMetaService.getMeasureMetaById(item.getName());
					if (item.getSelected()) { //select
						dimMeta.addMeasure(measure);
					} else { //unselect
						dimMeta.removeMeasure(measure);
					}
				}
				
				//for non-owned items
				if (itemForm.getMeasureToIdentifyLeaf().findFirstSelected() != null) {
					dimMeta.setMeasureToIdentifyLeaf(itemForm.getMeasureToIdentifyLeaf().findFirstSelected().getName());
				}
				
				//for the time dimension property
				//if the user wants to set the dimension as time dimension.
				if (itemForm.getTimeDimensionVal()) {
					dimMeta.setTimeDimension(true);
				} 
				//if the user wants to reset the time dimension integration type
				else if (dimMeta.isTimeDimension()) {
					dimMeta.resetIntegrationType();
				}
	        	dimensionMetaService.saveDimensionMeta(dimMeta);
	        	mainForm.setFormSelected("listForm");
	        	//notify the dimension view observer to delete all views of the cube
	    		EmObservable obsrvb = ListenerRegistry.getInstance().getObservable(
	    				"delete.all.view.for.cube", true);
	    		EmObserver dimensionViewObserver = ListenerRegistry.getInstance().getObserver("dimensionView");
	    		HashMap<String, String> hm = new HashMap<String, String>();
	    		hm.put("cubeMetaID", mainForm.getCubeMetaID());
	    		// The observer is added on every update; whether duplicates are ignored depends on
	    		// the observable.
	    		obsrvb.addObserver(dimensionViewObserver);
	    		obsrvb.notify(hm);
	    		return null;
	        } 
	        // for any other action not specified explicitly
	        else {
	        	mainForm.setFormSelected("listForm");
	        	return null;
	        } 
		}catch(com.dorsavik.acl.util.SecurityException se){
			mainForm.getFormErrors().add(
                   bundle.getValue("ui.error.You.are.not.authorized.to.edit.the.dimension")
                   +":"+dimensionName);
			return null;
		}
		catch(Exception e){
			// Any other failure is rethrown unchecked, wrapped with the original exception.
			e.printStackTrace(System.out);
	    	throw new NestedRuntimeException( "Failed" , e );
		}
	}

	
	
	public void populateFromModel(FormContext context) throws Exception {
		
		DimensionsCollectionForm mainForm = (DimensionsCollectionForm) context.getForm();
		ParamsAllDimensions params = (ParamsAllDimensions) context.getParameters();		
		String cubeMetaID= params.getCubeMetaID();
		String previousCubeMetaID = mainForm.getCubeMetaID();
		// A first call (null previous id) keeps the current selection; only a real cube change
		// forces the list.
		if ( previousCubeMetaID != null &&
				!previousCubeMetaID.equals(cubeMetaID)) {
			//the cube has changed since the last call, so go back to the list
			mainForm.setFormSelected("listForm");
		}
		
		mainForm.setCubeMetaID(cubeMetaID);
		// Items are rebuilt from the model on every call.
		mainForm.getDimensionItems().clear();
		mainForm.setContainerACObjectID(params.getContainerACObjectID());
		mainForm.setContainerCP(params.getCreatePermissions());
		
		//check if the "edit" form was selected
		if ("editForm".equals(mainForm.getFormSelected())) {
			DimensionsForm itemForm = (DimensionsForm) CubemFormUtil.getUtil().getFormFactory()
					.getForm("com.dorsavik.cubem.web.DimensionsForm");
			CubeMeta cubeMeta = ModelUtil.getCubeMetaHome().findByPrimaryKey(cubeMetaID);			
			String dimId = mainForm.getIdSelected();
			DimensionMeta dimMeta = ApplicationContextLocator.getBean("dimensionMetaService",
					DimensionMetaService.class).getDimensionMetaById(dimId);
			FormUtil.getUtil().updateFormFromObject(itemForm,dimMeta,
					FormUtil.getPropertiesWithTag(itemForm, "load"),context);
			//for owned objects
			List<MeasureMeta> possibleMeasures = cubeMeta.getMeasureMetas();
			FormUtil.addItems(itemForm.getMeasureMetas(),possibleMeasures,"Id","DisplayName");
			//for non-owned objects
			FormUtil.addItems(itemForm.getMeasureToIdentifyLeaf(), possibleMeasures,"Id","DisplayName");
			// Without a stored leaf measure the first measure is preselected, if the cube
			// has any measure.
			if (dimMeta.getMeasureToIdentifyLeaf() != null) {
				itemForm.getMeasureToIdentifyLeaf().get(dimMeta.getMeasureToIdentifyLeaf()).setSelected(true);
			} else if (!possibleMeasures.isEmpty()) {
				itemForm.getMeasureToIdentifyLeaf().get(0).setSelected(true);
			}
			//in case the form is not editable then remove the edit options
			if (dimMeta != null && !dimMeta.isEditable()) {
				//set all properties to non-editable
				for (int index = 0; index < itemForm.getMetadata().getPropertyCount(); index ++) {
					itemForm.getMetadata().getPropertyMetaAt(index)
					.setEditable(false);
				}
				//set all actions to non-enabled
				for (int index = 0; index < itemForm.getMetadata().getActionCount(); index ++) {
					Action act = itemForm.getMetadata().getActionAt(index);
					act.setEnabled(false);
				}
			}
			//coding for the time dimension, this is mostly hardcoded
			if(dimMeta.getTableToken().equalsIgnoreCase("DIMTIME")) {
				itemForm.getAllowNewOnFeedbackMeta().setEnabled(false);
				itemForm.getAllowHierarchyEditingFeedbackMeta().setEnabled(false);
			}
			itemForm.setTimeDimension(dimMeta.isTimeDimension());
			mainForm.getDimensionItems().add(itemForm);
		} 
		//the "list" form is selected
		else {
			CubeMeta cubeMeta = ModelUtil.getCubeMetaHome().
				findByPrimaryKey(cubeMetaID);
			for (DimensionMeta dimMeta : cubeMeta.getDimensionMetas()) {
				//load only those dimensions for which the user has at least
				//a view permission on
				if (ACManager.getManager().hasPermission(context, 
						new String[] {"View"}, 
						dimMeta.getACObject())) {
					DimensionsForm template = (DimensionsForm) CubemFormUtil.getUtil().getFormFactory()
							.getForm("com.dorsavik.cubem.web.DimensionsForm");
					FormUtil.getUtil().updateFormFromObject(template,dimMeta,
							FormUtil.getPropertiesWithTag(template, "load"),context);
					mainForm.getDimensionItems().add(template);
				}
			}
			//for having the required set of properties visible
			FormUtil.setVisibleOnly(mainForm, DimensionsCollectionForm.TAG_list);
			FormUtil.setEditable(mainForm, false, "save");
		}
    
	}
}
