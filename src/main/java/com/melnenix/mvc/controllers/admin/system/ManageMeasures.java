/*
 * Serves the admin pages for one cube's measures at /admin/manageMeasures.xhtm: it lists, deletes,
 * shows the create or edit form, and saves created or edited measures. The op request parameter
 * picks the handler. The form object is kept in the session as "measureForm" from the GET that
 * shows the form to the POST that saves it, and create and edit clear it with setComplete. Each
 * handler checks the logged-in user's permissions through PermissionCacheImpl.
 * populateReferenceData fills the form's dropdowns both when the form is first shown and when
 * validation fails.
 */
package com.melnenix.mvc.controllers.admin.system;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.arf.support.intf.ResourceBundleManager;
import com.melnenix.cubem.service.CubeMetaService;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.DimensionMetaService;
import com.melnenix.cubem.service.MeasureMetaService;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.service.cube.cache.CubeCacheManager;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.RollupLevel;
import com.melnenix.service.cube.data.RollupType;
import com.melnenix.viewer.controllers.LabelPropertyVO;
import com.melnenix.viewer.controllers.admin.sysmgmt.Currency;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.MeasureMetaImpl;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.TableViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;

/**
 * Controller to manage measures.
 */
@Controller
@RequestMapping(value = "/admin/manageMeasures.xhtm")
@SessionAttributes("measureForm")
public class ManageMeasures extends AbstractController {

    // Constants -------------------------------------
    public static final String COMMAND_NAME = "measureForm";
    
    /**
     * Fixed measure type choices; each entry uses the same string as id and label.
     */
    private static final List<LabelPropertyVO> MEASURE_TYPES = new ArrayList<LabelPropertyVO>(3);
    /**
     * Existing cube measures may only use the DEFAULT rollup, so this list holds that single
     * entry.
     */
    private static final List<LabelPropertyVO> BASE_MEASURE_ROLLUP_TYPES = new ArrayList<LabelPropertyVO>(1);
    /**
     * Calculated and new measures may choose any rollup, so this list is sized to the enum and
     * gets one entry per RollupType.
     */
    private static final List<LabelPropertyVO> CALCULATED_MEASURE_ROLLUP_TYPES = new ArrayList<LabelPropertyVO>(RollupType.values().length);
    
    static {
    	MEASURE_TYPES.add(new LabelPropertyVO("SPEND", "", "SPEND"));
    	MEASURE_TYPES.add(new LabelPropertyVO("COUNT", "", "COUNT"));
    	MEASURE_TYPES.add(new LabelPropertyVO("NUMBER", "", "NUMBER"));
    	for (RollupType rollupType : RollupType.values()) {
    		// The label stored here is the rollup name, which getLocaleRollupTypes later looks up
    		// in the resource bundle on each request.
    		CALCULATED_MEASURE_ROLLUP_TYPES.add(new LabelPropertyVO(rollupType.name(), "", rollupType.getRollupName()));
    	}
    	BASE_MEASURE_ROLLUP_TYPES.add(new LabelPropertyVO(RollupType.DEFAULT.name(), "", RollupType.DEFAULT.getRollupName()));
    }
    
    // Private Instance Variables --------------------
	@Autowired
	private ResourceBundleManager resourceBundleManager;

    @Autowired
    private CubeMetaService cubeMetaService;
    
    @Autowired
    private DimensionMetaService dimensionMetaService;
    
    @Autowired
    private MeasureMetaService measureMetaService;
    
    @Autowired
    private DatasetService datasetService;

    /**
     * Used only to reach the Hibernate Session, so that listed measures can be marked read-only.
     */
    @PersistenceContext
    private EntityManager em;

    // Public Instance Methods -----------------------

    /**
     * Shows the list page to manage the measures.
     */
    @RequestMapping(method = RequestMethod.GET, params = "op=list")
    public String showAllMeasures(@RequestParam("cubeMetaId") String cubeId, ModelMap model) {
    
    	CubeMeta cubeMeta = cubeMetaService.getCubeMetaById(cubeId);
	    // Check for of the existence of the view permission.
	    if(PermissionCacheImpl.getInstance().hasApplicationPermission(UserUtils.getLoggedinUser(),GlobalPermissions.ViewSystemManagement_Measures)){
	        // The same list objects are put into the model and then rewritten in place for
	        // display, so the loop below changes what the page shows.
	        List<MeasureMeta> measureMetas = cubeMeta.getMeasureMetas();
	        model.addAttribute("measures", measureMetas);
			for (MeasureMeta m : measureMetas) {
				// read-only, so that the request's transaction (HibernateSessionRequestFilter) does not write these changes
				((Session) em.getDelegate()).setReadOnly(m, true);
				// A currency symbol that matches an abbreviation, ignoring case, is shown as the
				// abbreviation, a hyphen and the symbol; these edits are not flushed only because
				// of the read-only flag set above.
				for (Currency currency : FormatUtil.getCurrencyList()) {
					if (currency.getAbbreviation().equalsIgnoreCase(m.getCurrencySymbol())) {
						m.setCurrencySymbol(currency.getAbbreviation() + "-" + currency.getSymbol());
					}
				}
				// The stored enum name is replaced by its rollup name, with a case-sensitive
				// match; values that match no RollupType stay as they are.
				for (RollupType rollupType : RollupType.values()) {
					if (rollupType.name().equals(m.getRollupType())) {
						m.setRollupType(rollupType.getRollupName());
					}
				}
			}
	    }else{
	        // Without view permission no "measures" attribute is added, but the create flag below
	        // is still computed and the same list view is returned.
	        saveErrorMessage(model, "ui.usability.no.view.permission");
	    }
	    //Check for the existence for the permission to creare measures
        model.addAttribute("canCreateMeasures", PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), 
                datasetService.getDataSetByCubeMetaId(cubeId).getACObject(), false, new String[]{"CreateMeasure"}));

        // canCreateMeasures depends on the CreateMeasure permission on the cube's dataset, not on
        // the view permission checked above.
        return "admin/system/measuresList";
    }
    
    /**
     * Deletes the selected measures the user may delete and shows the updated list of measures.
     */
    @RequestMapping(method = RequestMethod.POST, params = "op=delete")
    public String deleteMeasures(@RequestParam("cubeMetaId") String cubeId, @RequestParam("selectedMeasureIds") String[] selectedMeasureIds, ModelMap model) {
    	List<String> measuresToDelete = new ArrayList<String>(selectedMeasureIds.length);
        ACUser user = UserUtils.getLoggedinUser();
    	for (String id : selectedMeasureIds) {
    		// Each selected id is loaded and kept only if the user holds Delete permission on that
    		// measure's access object.
    		MeasureMeta measureMeta = measureMetaService.getMeasureMetaById(id);
            if(PermissionCacheImpl.getInstance().hasPermission(user, measureMeta.getACObject(), false, new String[]{"Delete"})){
            	measuresToDelete.add(measureMeta.getId());
            }
    	}
    	// One generic error covers all denied ids, and the permitted ones are still deleted; for
    	// example, with 3 selected and 1 denied, 2 are passed on and the error is shown.
    	if(measuresToDelete.size()<selectedMeasureIds.length){
    		 saveErrorMessage(model, "errkey.measure.delete.exception.10001");
    	}
        // The service returns how many it removed; any shortfall against the permitted ids is
        // reported as measures that are in use.
        int count = measureMetaService.removeMeasureMeta(cubeId, false, measuresToDelete.toArray(new String[0]));
        if (count < measuresToDelete.size()) {
            saveErrorMessage(model, "ui.measure.error.measure.inuse");
        }
        
        // Now display the latest list of active measures. 
        return showAllMeasures(cubeId, model);
    }
    
    /**
     * Registers the dimension property editor for POST requests.
     */
    @InitBinder(value = ManageMeasures.COMMAND_NAME)
    public void initBinder(WebDataBinder binder, HttpServletRequest request) {
        // The dimension editor is registered only for POST, because only the create and edit
        // submissions bind a DimensionMeta field from the request.
        if ("POST".equals(request.getMethod())) {
            DimensionPropertyEditor dimensionPropertyEditor = new DimensionPropertyEditor(dimensionMetaService);
            binder.registerCustomEditor(DimensionMeta.class, dimensionPropertyEditor);
        }
    }
    
    /**
     * Shows the create or edit form for a measure.
     */
    @RequestMapping(method = RequestMethod.GET, params = "!op")
    public String showMeasureForm(@RequestParam(value = "id",required=false) String id, @RequestParam("cubeMetaId") String cubeId, ModelMap model) {
        MeasureMeta measureMeta = null;
        boolean saveEnabled = false;
        // An id means an existing measure, which needs Edit permission on itself; with no id a new
        // measure is built and needs CreateMeasure permission on the cube's dataset.
        if (id != null) {
            measureMeta = measureMetaService.getMeasureMetaById(id);
            saveEnabled = PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), measureMeta.getACObject(), false, new String[]{"Edit"});
        } else {
        	measureMeta = new MeasureMetaImpl();
            saveEnabled = PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), 
                    datasetService.getDataSetByCubeMetaId(cubeId).getACObject(), false, new String[]{"CreateMeasure"});
        }
        
        // Because of @SessionAttributes, this object is stored in the session, and the later
        // create or edit POST binds onto it.
        model.addAttribute(ManageMeasures.COMMAND_NAME, measureMeta);
        model.addAttribute("saveEnabled", saveEnabled);
        // populateReferenceData also changes measureMeta itself: it sets the masking dimension and
        // decodes the display name and formula.
        populateReferenceData(model, cubeId, measureMeta);

        return "admin/system/editMeasure";
    }
    
    /**
     * Creates a measure and redirects to the list of measures.
     */
    @RequestMapping(method = RequestMethod.POST, params = "op=create")
    public String createMeasure(@ModelAttribute(ManageMeasures.COMMAND_NAME) MeasureMeta measureMeta, BindingResult bindingResult, @RequestParam("cubeMetaId") String cubeId, ModelMap model, SessionStatus sessionStatus) {
        // Check for of the existence of the create permission.
       if(PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(),datasetService.getDataSetByCubeMetaId(cubeId).getACObject(), false, new String[]{"CreateMeasure"})){
            // The validator is built for this cube and called with true here and false in
            // editMeasure.
            CubeMeta cubeMeta = cubeMetaService.getCubeMetaById(cubeId);
            
            (new MeasureMetaValidator(cubeMeta)).validate(measureMeta, bindingResult, true);
            
            // On errors the form is shown again and setComplete is not reached, so the session
            // form object stays for the next submit.
            if (bindingResult.hasErrors()) {
                populateReferenceData(model, cubeId, measureMeta);
                  for (Object o : bindingResult.getAllErrors()) {
                    ObjectError oe= (ObjectError)o;
                    saveErrorMessage(model, oe);
                  }
                // saveEnabled is true because the create permission was already checked above.
                model.addAttribute("saveEnabled", true);
                // Only the create path decodes the name back for redisplay; editMeasure does not.
                measureMeta.setName(TableViewUtil.decode(measureMeta.getName()));
                return "admin/system/editMeasure";
            } else {
            	// The create save takes no dataset id, unlike the save in editMeasure.
            	measureMetaService.save(UserUtils.getLoggedinUser(), cubeMeta, measureMeta);
            }
        }else{
            // When permission is denied nothing is saved, but the code still clears the session
            // and redirects to the list.
            saveErrorMessage(model, "errkey.measure.create.exception.10001");
        }
        // Ends the "measureForm" session attribute on both the success and the denied path, so the
        // next form starts from a freshly loaded object.
        sessionStatus.setComplete();
        return "redirect:manageMeasures.xhtm?op=list&cubeMetaId=" + cubeId;
    }
    
    /**
     * Edits a measure and redirects to the list of measures.
     */
    @RequestMapping(method = RequestMethod.POST, params = "op=edit")
    public String editMeasure(@ModelAttribute(ManageMeasures.COMMAND_NAME) MeasureMeta measureMeta, BindingResult bindingResult,
            @RequestParam("cubeMetaId") String cubeId, ModelMap model, SessionStatus sessionStatus) {
        // The Edit check uses the access object of the bound measure, which is the one held in the
        // session since showMeasureForm.
        if(PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), measureMeta.getACObject(), false, new String[]{"Edit"})){
            CubeMeta cubeMeta = cubeMetaService.getCubeMetaById(cubeId);
            
            (new MeasureMetaValidator(cubeMeta)).validate(measureMeta, bindingResult, false);
            
            if (bindingResult.hasErrors()) {
                populateReferenceData(model, cubeId, measureMeta);
                  for (Object o : bindingResult.getAllErrors()) {
                    ObjectError oe= (ObjectError)o;
                    saveErrorMessage(model, oe);
                  }
                model.addAttribute("saveEnabled", true);
                return "admin/system/editMeasure";
            } else {
                // Unlike create, this save also gets the id of the dataset that belongs to the
                // cube.
                measureMetaService.save(UserUtils.getLoggedinUser(), cubeMeta, measureMeta, datasetService.getDataSetByCubeMetaId(cubeId).getId());
            }
        }else{
            saveErrorMessage(model, "errkey.measure.edit.exception.10001");
        }
        sessionStatus.setComplete();
        return "redirect:manageMeasures.xhtm?op=list&cubeMetaId=" + cubeId;
    }
    
    /**
     * Builds a comma-separated list of names of this cube's measures that are not cal-in-cal,
     * leaving out the current measure's name; a null name leaves none out. Example: for A, B and C
     * with C cal-in-cal and the name A, the result is "B".
     */
    private String getAllNonCalInCalMeasures(CubeMeta cubeMeta,String thisMeasureName) {
    	
    	List<MeasureMeta> measureMetas = cubeMeta.getMeasureMetas();
    	
    	StringBuilder strBld = new StringBuilder();
    	
    	for (MeasureMeta measures : measureMetas) {
    		if (!measures.isCalInCalMeasure()) {
    			if (thisMeasureName == null || !thisMeasureName.equals(measures.getName())) {
    				strBld.append(measures.getName()+",");
    			}
			}
		}
    	
    	String measureNames = strBld.toString();
    	
    	// toString never returns null, so only the empty check matters; otherwise the trailing
    	// comma is cut, so "B," becomes "B".
    	if (measureNames != null && !measureNames.equals("")) {
    		//get rid of extra comma
    		return measureNames.substring(0, (measureNames.length() - 1));
    	}else {
			return "";
		}
		
    }
    
    
    private void populateReferenceData(ModelMap model, String cubeId, MeasureMeta measureMeta) {
        // The cube metadata is loaded again here, so that this method works the same on the show
        // path and on the validation-failure path.
        CubeMeta cubeMeta = cubeMetaService.getCubeMetaById(cubeId);
        model.addAttribute("dimensions", cubeMeta.getDimensionMetas());
        model.addAttribute("measureTypes", MEASURE_TYPES);
        
        //Only the base measure can set the default rollup type and the calculated measure cannot,
        //so here get one rollup type to display in the edit page.
        if(measureMeta.getId() != null && measureMeta.isCubeMeasure()){
        	// Only a saved cube measure is limited to DEFAULT; a new measure (id null) or a
        	// calculated one gets every rollup type, with labels from the resource bundle.
        	model.addAttribute("rollupTypes", getLocaleRollupTypes(BASE_MEASURE_ROLLUP_TYPES));
        }else{
        	model.addAttribute("rollupTypes", getLocaleRollupTypes(CALCULATED_MEASURE_ROLLUP_TYPES));
        }
        
        //get the max level of all dimensions and generate the rollup levels
        model.addAttribute("maskRollupLevels", getRollupLevels(getMaxLevelOfDimensions(cubeId)));
        // The masking dimension choices start with a None entry whose id is the empty string.
        model.addAttribute("maskingDimCriteria", getSelectDimensionForMasking(cubeMeta));
        
        model.addAttribute("currencies", FormatUtil.getCurrencyList());
        List<LabelPropertyVO> currencySymbolPositions = new ArrayList<LabelPropertyVO>(2);
        
        // The dimension id is copied into a string property for the form's select; the empty
        // string set otherwise matches the None entry's id.
        if(measureMeta.getDimensionMeta() != null && measureMeta.getDimensionMeta().getId() != null){
        	measureMeta.setMaskingMeasureDimension(measureMeta.getDimensionMeta().getId());
        }else{
       	 	measureMeta.setMaskingMeasureDimension("");
        }
        
        // The prefix and postfix labels are read from the resource bundle on each request.
        currencySymbolPositions.add(new LabelPropertyVO("PREFIX", resourceBundleManager.getString("ui.label.PREFIX.Name")));
        currencySymbolPositions.add(new LabelPropertyVO("POSTFIX", resourceBundleManager.getString("ui.label.POSTFIX.Name")));
        
        model.addAttribute("curSymbolPositions", currencySymbolPositions);
        
        // The op value matches the params of the createMeasure or editMeasure mapping, depending
        // on whether the measure has an id.
        if(measureMeta.getId() != null)
        	model.addAttribute("op", "edit");
        else
        	model.addAttribute("op", "create");
        
        // A null symbol counts as "currency"; only a symbol not found in the currency list is
        // marked "other".
        if(measureMeta.getCurrencySymbol() == null || FormatUtil.isCurrencySymbolinList(measureMeta.getCurrencySymbol()))
        model.addAttribute("uomType", "currency");
        else
        model.addAttribute("uomType", "other");
        
       //populate measure names in cinc
        model.addAttribute("measureNames", getAllNonCalInCalMeasures(cubeMeta, measureMeta.getName()));
        // The display name and formula are decoded so the form shows them as plain text for
        // editing.
        measureMeta.setDisplayName(TableViewUtil.decode(measureMeta.getDisplayName()));
        measureMeta.setFormula(TableViewUtil.decode(measureMeta.getFormula()));  
        
    }
    
    /**
     * A new list is built on each call, so the static lists are never changed; each label is used
     * as a bundle key and replaced by its localized text.
     */
    private List<LabelPropertyVO> getLocaleRollupTypes(List<LabelPropertyVO> rollupTypeMeasure)  {
        ArrayList<LabelPropertyVO> measureList = new ArrayList<LabelPropertyVO>();

        for (LabelPropertyVO rollUpTypePropertyVO : rollupTypeMeasure) {
             measureList.add(new LabelPropertyVO(rollUpTypePropertyVO.getId(), "", resourceBundleManager.getString(rollUpTypePropertyVO.getLabel())));
        }
        return measureList;
    }
    
	/**
	 * Generate the rollup levels according to the maximum level
	 * 
	 * @param maxDimensionLevel
	 */
	private List<LabelPropertyVO> getRollupLevels(int maxDimensionLevel) {
		// Order is None, MaskRoot, levels 1 to max minus 1, then MaskRollup. Example: a max of 4
		// gives None, MaskRoot, 1, 2, 3, MaskRollup, while a max of 0 or 1 gives no numbered
		// levels.
		List<LabelPropertyVO> rollupLevels = new LinkedList<LabelPropertyVO>();
		rollupLevels.add(new LabelPropertyVO(String.valueOf(RollupLevel.NONE.getRollupLevel()), "", RollupLevel.NONE.getRollupName()));
		rollupLevels.add(new LabelPropertyVO(String.valueOf(RollupLevel.MASKROOT.getRollupLevel()), "", RollupLevel.MASKROOT.getRollupName()));
		for (int i = 1; i < maxDimensionLevel; i++) {
			rollupLevels.add(new LabelPropertyVO(String.valueOf(i), "", RollupLevel.getLevelString(i)));
		}
		rollupLevels.add(new LabelPropertyVO(String.valueOf(RollupLevel.MASKROLLUP.getRollupLevel()), "", RollupLevel.MASKROLLUP.getRollupName()));
		return rollupLevels;
	}
	
	/**
	 * Generate the properties for dimension list
	 * None is added to the head of list which means no dimension selected
	 * and the other dimensions are the cube's dimensions the user may view, sorted by name
	 */
	private List<LabelPropertyVO> getSelectDimensionForMasking(CubeMeta cubeMeta) {
		List<LabelPropertyVO> dimensionList = new LinkedList<LabelPropertyVO>();
		// None is added before the sort and kept apart from the sorted list, so it always stays
		// first.
		dimensionList.add(new LabelPropertyVO("", "", RollupLevel.NONE.getRollupName()));
		List<LabelPropertyVO> dimensionListTemp = new LinkedList<LabelPropertyVO>();
		for (DimensionMeta dimension : cubeMeta.getDimensionMetas()) {
            // Only dimensions the user may view data for are offered for masking.
            if(PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), dimension.getACObject(), false, new String[]{"ViewData"})){
                dimensionListTemp.add(new LabelPropertyVO(dimension.getId(), "", dimension.getDisplayName()));
            }
		}
		// Only the permitted dimensions are sorted, by label without regard to case, and then
		// appended after None.
		Collections.sort(dimensionListTemp, LabelPropertyVO.CASE_INSENSITIVE_ORDER);
		dimensionList.addAll(dimensionListTemp);
		return dimensionList;
	}
	
	/**
	 * Get the maximum level of dimension from all dimensions
	 * 
	 * @param cubeId
	 */
	private int getMaxLevelOfDimensions(String cubeId) {
		int maxDimensionLevel = 0;
		// Levels come from the cached Cube and not from the CubeMeta; a cube with no dimensions
		// yields 0.
		Cube cube = CubeCacheManager.getInstance().getCube(cubeId);
		for (Dimension dim : cube.getDimensions()) {
			if (dim.getLevels() > maxDimensionLevel) {
				maxDimensionLevel = dim.getLevels();
			}
		}
		return maxDimensionLevel;
	}
}
