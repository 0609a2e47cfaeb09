/*
 * Drives a form for editing the display names of a cube's additional columns. populateFromModel
 * builds the selectable column list from the fact and dimension metas of the cube in the request
 * parameters, restores any earlier selection, and copies the selected column's display name into
 * the form. process then reloads that name on load, or validates and applies an edited name on
 * save. A save that changes the name notifies the "delete.all.view.for.cube" observable with the
 * owning cube's id. Both methods resolve columns through the cubeMetaService bean, using the list
 * item's name as the column id.
 */
package com.dorsavik.cubem.web;

import com.melnenix.cubem.service.CubeMetaService;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultListItem;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;
import com.dorsavik.web.FormUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

public class AttributesFormProcessor implements FormProcessor {
    public ActionResult process(FormContext context) throws Exception {
        AttributesForm attributeForm = null;

        String selectMeta = null;
        ColumnMeta columnMeta = null;

        Locale locale = context.getLocale();

        attributeForm = (AttributesForm) context.getForm();

        EmResourceBundle errorReourceBundle = EmLocalizationManager
				.getBundle("ExpensemapMessagesBundle",
						locale);

        // With no selected column, neither action has anything to act on, so processing ends
        // without changes or errors.
        if (attributeForm.getName().findFirstSelected() == null)
        	return null;
        // The item name is the column id that populateFromModel stores in each list item.
        selectMeta = attributeForm.getName().findFirstSelected().getName();

        columnMeta = ApplicationContextLocator
				.getBean("cubeMetaService",
						CubeMetaService.class)
				.getColumnMetaById(selectMeta);

        // Actions are compared by name, so any action other than load or save, such as Refresh,
        // makes no change here.
        if (attributeForm.getTriggeredAction().getName().equals(
				attributeForm.getLoadAction().getName())) {
			attributeForm.setDisplayName(columnMeta.getDisplayName());
		} else if (attributeForm.getTriggeredAction().getName().equals(
				attributeForm.getSaveAction().getName())) {
			String displayNameStr = attributeForm.getDisplayName();
			boolean sucess = true;
			// Trimming makes a value of only spaces count as empty, so it reaches the empty-name
			// error; "  Cost " is checked and stored as "Cost".
			displayNameStr = displayNameStr == null ? null : displayNameStr
					.trim();
			if (displayNameStr != null && displayNameStr.length() > 0) {
				// A single '?' anywhere rejects the name; "Cost?" sets sucess to false and adds
				// the localized error instead of saving.
				for (int i = 0; i < displayNameStr.length(); i++) {
					if (displayNameStr.charAt(i) == '?') {
						sucess = false;
						break;
					}
				}
				if (sucess) {
					//check to see if we need to update the display name.
					//if new value is same as old, don't save.
					if (!displayNameStr.equals(columnMeta.getDisplayName())) {
						columnMeta.setDisplayName(displayNameStr);

						// There's no change in metamodel structure, just its
						// naming. So, we would need to just refresh the view.
						EmObservable obsrvb = ListenerRegistry.getInstance()
								.getObservable("delete.all.view.for.cube", true);
						EmObserver dimensionViewObserver = ListenerRegistry
								.getInstance().getObserver(
										"dimensionView");
						// The notification carries the owning cube's id under "cubeMetaID", taken
						// from the fact meta when one is set and otherwise from the dimension
						// meta.
						HashMap<String, String> hm = new HashMap<String, String>();
	
						if (columnMeta.getFactMeta() != null)
							hm.put("cubeMetaID", columnMeta.getFactMeta()
									.getCubeMeta().getId());
						else
							hm.put("cubeMetaID", columnMeta.getDimensionMeta()
									.getCubeMeta().getId());
	
						// The dimension view observer is attached before notify so that it
						// receives this change.
						obsrvb.addObserver(dimensionViewObserver);
						obsrvb.notify(hm);
					}
				} else {
					attributeForm
							.getFormErrors()
							.add(
									errorReourceBundle
											.getValue("ui.label.Display.name.should.no.contain.question.mark"));
				}
			} else {
				attributeForm.getFormErrors().add(
						errorReourceBundle
								.getValue("ui.error.Display.name.should.not.be.empty"));
			}
        }


        return null;
    }

    public void populateFromModel(FormContext context) throws Exception {
        ParamsAllAttributes attributeParams = null;
        AttributesForm attributeForm = null;
        String cubeMetaId = null;
        CubeMeta cubeMeta = null;

        attributeParams = (ParamsAllAttributes) context.getParameters();
        attributeForm = (AttributesForm) context.getForm();

        // get the CubeMeta
        cubeMetaId = attributeParams.getCubeMetaID();
        // The cube comes from the request parameters, not from a form property.
        cubeMeta = ModelUtil.getCubeMetaHome().findByPrimaryKey(cubeMetaId);

        CollectionPropertyValue  attributeColl = attributeForm.getName();
        String                   selectedId = null;
        // The current selection is read before clear(), because clearing the list also drops the
        // selected item.
        if(attributeForm.getName().findFirstSelected() != null)
        	selectedId = attributeForm.getName().findFirstSelected().getName();
        attributeColl.clear();
        // get the Columnes
        Collection<ColumnMeta> mainCollection  = new ArrayList<ColumnMeta>();
		// Fact columns are gathered before dimension columns, and a null additional-column
		// collection is skipped.
		for(FactMeta fm : cubeMeta.getFactMetas()){
			if(fm.getAdditionalColumns() != null)
				mainCollection.addAll(fm.getAdditionalColumns());
		}

		for(DimensionMeta dimMeta : cubeMeta.getDimensionMetas()){
			if(dimMeta.getAdditionalColumns() != null)
				mainCollection.addAll(dimMeta.getAdditionalColumns());
		}

		// populate the names got from database to default list form
		for (ColumnMeta columnMeta : mainCollection) {
			String displayName = null;
			// Each label joins the owner's name and the column name; a column of fact "Sales"
			// named "Region" is listed as "Sales.Region".
			if(columnMeta.getFactMeta() != null){
				displayName = columnMeta.getFactMeta().getName();
			} else if (columnMeta.getDimensionMeta() != null){
				displayName = columnMeta.getDimensionMeta().getName();
			}
			attributeColl.add(new DefaultListItem(
					 	columnMeta.getId(), displayName+"."+columnMeta.getName()));
		}

		// perform multi select default operations
		if (attributeForm.getName().size() > 0) {
			if (selectedId == null) {
				FormUtil.defaultSelect(attributeColl);
				attributeForm.setDisplayName(getSelectedMeta(attributeForm
						.getName().findFirstSelected().getName()));
			} else {
				// setSelected throws IllegalArgumentException when the earlier id is no longer in
				// the list. That exception is ignored, and the list then goes through
				// defaultSelect, as in the no-selection case.
				try {
					attributeColl.setSelected(selectedId);
				} catch (IllegalArgumentException e) {
					// do Nothing
				}
				FormUtil.defaultSelect(attributeColl);
				attributeForm.setDisplayName(getSelectedMeta(attributeForm
						.getName().findFirstSelected().getName()));
			}
		}
    }

	/**
	 * Looks up a column by id through the service bean and returns its display name, or null when
	 * no column has that id.
	 */
	private String getSelectedMeta(String id) {
		ColumnMeta columnMeta = ApplicationContextLocator
				.getBean("cubeMetaService",
						CubeMetaService.class).getColumnMetaById(id);
		if (columnMeta != null) {
			return columnMeta.getDisplayName();
		}
		return null;
	}
}
