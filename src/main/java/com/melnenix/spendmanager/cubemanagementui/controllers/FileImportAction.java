/*
 * Drives the file-import step of a cube wizard as a Struts dispatch action. It shows a dataset's
 * stored data-file settings, previews the file parsed with the user's settings, and writes
 * accepted field changes back into the cube's cmdd model. loadContent fills the form from the
 * stored DataFile. preview builds a temporary DataFile from the form, parses sample records
 * through the data preview service, and pairs each file column with its linked cube dataset field
 * as FieldMetaDetail rows kept on the form. save validates those rows and, if they pass, updates
 * dataset fields, file fields and field-id mappings, then serializes the model and saves the
 * configuration. Every handler reads the cube id from the session attribute cubeId, and errors
 * reach the page as ActionMessages stored in request attributes.
 */
package com.melnenix.spendmanager.cubemanagementui.controllers;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.defaultbuilders.DataFileFieldUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromFileLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.io.data.Record;
import com.melnenix.spendmanager.cubemanagementui.bean.FieldMetaDetail;
import com.melnenix.spendmanager.cubemanagementui.bean.FixedWidthDimensionField;
import com.melnenix.spendmanager.cubemanagementui.forms.FileImportForm;
import com.melnenix.spendmanager.cubemanagementui.meta.CubeMeta;
import com.melnenix.spendmanager.cubemanagementui.meta.DataTypes;
import com.melnenix.spendmanager.cubemanagementui.meta.FieldDelimiterType;
import com.melnenix.spendmanager.cubemanagementui.meta.TextQualifierTypes;
import com.melnenix.spendmanager.cubemanagementui.service.CubeManagementUIService;
import com.melnenix.spendmanager.cubemanagementui.util.CubeManagementUtil;
import com.melnenix.spendmanager.cubemanagementui.wizard.controllers.WizardAction;
import com.melnenix.spendmanager.dataloading.spi.preview.DataPreviewService;
import com.melnenix.spendmanager.dataloading.spi.preview.DataPreviewServiceProvider;
import com.dorsavik.expensemap.view2.ZSession;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.MessageResources;
import org.springframework.batch.item.file.FlatFileParseException;

/**
 * Abstract action class for import wizard file import action.
 *  
 */
public abstract class FileImportAction extends WizardAction {

	
	private static final Logger logger = Logger.getLogger(FileImportAction.class);

	// abstract methods
	/**
 	* Gets CubeDataset.
	* @param cube
	* @param request
	* @return CubeDataset
	*/
	protected abstract CubeDataset getCubeDataset(Cube cube, HttpServletRequest request);
	
	/**
 	* Gets undefined role.
	* @return String
	*/
	protected abstract String getUndefinedRole();
	
	/**
 	* Checks for FactField with measure name.
	* @param cube
	* @param request
	* @param fieldMetaDetailList
	*/
	protected abstract boolean checkFactFieldWithMeasureName(Cube cube, HttpServletRequest request, 
			List<FieldMetaDetail> fieldMetaDetailList);
	
	/**
 	* Gets System Defined Columns.
	* @param cmddModel
	* @param request	
	*/
	protected abstract Set<String> getSystemDefinedColumns(CmddModel cmddModel, HttpServletRequest request);

	
	/**
 	* Loads the content
	* @param mapping
	* @param form
	* @param request
	* @param response
	* @return ActionForward
	*/
	public ActionForward loadContent(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		FileImportForm fileImportForm = (FileImportForm) form;
		// A preview parameter with any value means the request comes back from the preview page
		// and the form already holds the user's settings. In that case the stored DataFile values
		// are not copied over them; only the fixed-width field list and the dropdown lists are
		// refreshed.
		boolean dataAvailableWithForm = request.getParameter("preview") != null;
		
		String cubeId = (String) request.getSession().getAttribute("cubeId");
		Cube cube = CubeManagementUIService.getCube(cubeId);

		// The subclass picks which dataset of the cube is edited, and findDataFile gives the file
		// whose settings this step shows.
		CubeDataset cubeDataset = getCubeDataset(cube, request);
		DataFile dataFile = cubeDataset.findDataFile();
		
		// Only a file type equal to Delimited, ignoring case, gets delimiter and qualifier
		// settings. Any other type is treated as fixed width and gets its column layout from a
		// format file.
		if ("Delimited".equalsIgnoreCase(dataFile.getFileType())) {
			
			if (!dataAvailableWithForm) {
				// A stored delimiter that matches none of the tab, comma and semicolon types is
				// shown as the OTHER choice, with the actual text copied to otherdelimiter.
				// updateDataFileProperties and createDataFile reverse this mapping when they read
				// the form.
				if (!FieldDelimiterType.TAB.getType().equalsIgnoreCase(dataFile.getFieldDelimiter()) 
						&& !FieldDelimiterType.COMMA.getType().equalsIgnoreCase(dataFile.getFieldDelimiter())
						&& !FieldDelimiterType.SEMICOLON.getType().equalsIgnoreCase(dataFile.getFieldDelimiter())) {
					
					
					fileImportForm.setOtherdelimiter(dataFile.getFieldDelimiter());
					fileImportForm.setFieldDelimiter(FieldDelimiterType.OTHER.getType());
					
				} else {
					fileImportForm.setFieldDelimiter(dataFile.getFieldDelimiter());
				}
				
				// The DataFile stores a qualifier's value while the form uses its type, so each
				// known value is translated. A stored qualifier matching none of the three leaves
				// the form's qualifier unchanged.
				if (TextQualifierTypes.SINGLE_QUOTE.getValue().equalsIgnoreCase(dataFile.getTextQualifier())) {
					fileImportForm.setTextQualifier(TextQualifierTypes.SINGLE_QUOTE.getType());
				} else if (TextQualifierTypes.DOUBLE_QUOTE.getValue().equalsIgnoreCase(dataFile.getTextQualifier())) {
					fileImportForm.setTextQualifier(TextQualifierTypes.DOUBLE_QUOTE.getType());
				} else if (TextQualifierTypes.NONE.getValue().equalsIgnoreCase(dataFile.getTextQualifier())) {
					fileImportForm.setTextQualifier(TextQualifierTypes.NONE.getType());
				}
				fileImportForm.setEscapeCharacter(dataFile.getEscapeChar());
				fileImportForm.setFixedWidth(false);
			}
		} else {
			fileImportForm.setFixedWidth(true);
			// The extension is cut at the last dot to name the layout file, so the stored file
			// name must contain a dot. For example, vendors.csv becomes vendors, and its layout is
			// read from Format/vendors.fmt under the feed directory.
			String fileName = dataFile.getFileName();
			fileName = fileName.substring(0, fileName.lastIndexOf('.'));
			// getFieldList never returns an empty list, so the fixed-width grid always has at
			// least one row. The list is reloaded from disk even when the form came back from the
			// preview page.
			fileImportForm.setFixedWidthDimensionFields(getFieldList(CubeManagementUIService.getCubeConfiguration(cubeId), fileName));
		}

		if (!dataAvailableWithForm) {
			
			// Encoding, end-of-line and decimal symbol apply to both file types. The decimal
			// symbol is taken from the file's default number pattern, the same property
			// updateDataFileProperties writes it back to.
			fileImportForm.setEncodingFormat(dataFile.getEncoding());
			fileImportForm.setEndOfLineChar(dataFile.getEolChar());
			fileImportForm.setDecimalSymbol(dataFile.getDefaultNumberPattern());
						
		}
		
		// The dropdown lists are request attributes, not form state, so they must be set again on
		// every render, including redisplays after errors.
		populateFileImportDetails(request);
		
		return mapping.findForward("loadContent");
	}


	/**
 	* Saves the data
	* @param mapping
	* @param form
	* @param request
	* @param response
	* @return ActionForward
	*/
	public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		logger.debug("Inside save section");
		
		FileImportForm fileImportForm = (FileImportForm) form;
		// A preview parameter equal to true, ignoring case, marks a save submitted from the
		// preview page. Only then does the helper validate and store field changes.
		String preview = request.getParameter("preview");
		
		// The helper returns true when something stopped the save. It shares this action's name
		// but takes only the request and form.
		boolean validationFailed = save(request, fileImportForm);
		
		if (validationFailed) {
			// A failure outside the preview page goes back to the settings page. A failure from
			// the preview page forwards straight to the preview view without rebuilding it here;
			// the helper has already put the messages, and for validation failures the preview
			// rows, on the request.
			if (!"true".equalsIgnoreCase(preview)) {
				return loadContent(mapping, form, request, response);
			} else {
				return mapping.findForward("preview");
			}
		} else {
			// On success the preview is rebuilt from the stored configuration, so the page shows
			// the saved result. When preview is not true, the helper only checked permissions and
			// started the structure change, and this shows a first preview.
			return preview(mapping, form, request, response);
		}
	}
	
	
	/**
 	* Saves request nd import form
	* @param request
	* @param fileImportForm
	* @return boolen 
	*/
	protected boolean save(HttpServletRequest request, FileImportForm fileImportForm) throws Exception {
		
		// obtain cube and its configuration information
		boolean validationFailed = false;
		// Returns true when a structure change is refused or any field validation fails, while
		// missing permissions throw instead. Field validation, saving and the failure preview all
		// run only when the preview parameter is true.
		String preview = request.getParameter("preview");
		CubeMeta cubeMeta = new CubeMeta();
		// Cube Access check
		String cubeId = (String) request.getSession().getAttribute("cubeId");
		// Whether the cube has been processed decides the validation applied further down. A
		// processed cube is also checked against its last processed cmdd.
		boolean processedCube = CubeManagementUIService.isCubeProcessed(cubeId);
		
		CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
		CubeConfiguration configuration = cubeRegistry.findCubeConfiguration(cubeId);
		
		// Cube permission check
		ZSession zs = CubeManagementUIService.getZSession(request);
		// Both the cube access right and the general edit right are required. Either one missing
		// aborts the request with an exception rather than a page message.
		if (!CubeManagementUIService.hasCubeAccessPermission(configuration, zs.getUser()) || 
				!CubeManagementUIService.hasEditCubePermission(zs.getUser())) {
			throw new Exception("User does not have access or edit cube permission");
		}
		
		String cmdd = configuration.getCmdd();
		
		// The working model is parsed from the configuration's current cmdd. All edits below are
		// made on this object graph and are persisted only by toXml and saveCubeConfiguration at
		// the end.
		CmddModel cmddModel = CubeCmddUtils.toModel(cmdd);
		
		ActionMessages actionMsgs = getMessages(request);
		// If the manual structure change cannot start, its messages are saved and failure is
		// reported before any validation or edit.
		if (!CubeManagementUIService.startManualCubeStructureChange(configuration, request, actionMsgs)) {
			saveMessages(request, actionMsgs);
			return true;
		}
		// the structure change has raised the cube's revision: save onto the configuration as it stands now
		configuration = cubeRegistry.findCubeConfiguration(cubeId);

		
		if ("true".equalsIgnoreCase(preview)) {
			logger.debug("save with preview section");
			
			// The dataset comes from the model parsed before the structure change began, while the
			// configuration object was reloaded. Edits to this model are later written into the
			// reloaded configuration.
			CubeDataset cubeDataset = getCubeDataset(cmddModel.getCube(), request);
			DataFile dataFile = cubeDataset.findDataFile();
			List<Link> links = cubeDataset.getLinks();
			Map<String, String> fieldIdMap = null; 
			// The derived-from-file link holds explicit mappings from cube dataset field ids to
			// file field ids. fieldIdMap stays null when the dataset has no such link.
			DerivedFromFileLink cubeDatasetFileLink = cubeMeta.findDerivedFromFileLink(links);
			if (cubeDatasetFileLink != null) {
				fieldIdMap = cubeDatasetFileLink.getOwnerToSourceFieldIdMappings();
			}
			
			// obtain field meta details from form
			List<FieldMetaDetail> fieldMetaDetails = fileImportForm.getFieldMetaDetails();
			
			// The subclass check comes first, and for it true means failure. The checks that
			// follow only set validationFailed and never clear it.
			validationFailed = checkFactFieldWithMeasureName(cmddModel.getCube(), request, fieldMetaDetails);
			
			
			// Short-circuit evaluation means only the first failing check runs and adds its
			// message. For example, with duplicate names the system-name check is skipped.
			if (validationFailed || !validateForDuplicateFieldNames(cmddModel, fieldMetaDetails, request)
					|| !validateForSystemFieldNames(cmddModel, fieldMetaDetails, request)) {
				validationFailed = true;
			} 
			
			if (!validationFailed) {
				// A processed cube must keep every processed field and may not switch a field
				// among numeric, datetime and boolean, and it also gets the role check. An
				// unprocessed cube only needs to keep the dataset fields that carry a role.
				if (processedCube) {
					if (!validateImportWizardProcessedCube(configuration, fieldMetaDetails, request)
							|| !findMissingCubeDatasetFeildsWithRole(request, fieldMetaDetails, cubeDataset.getDataFields())) {
						validationFailed = true;
					}
				} else {
					if (!validateImportWizardUnProcessedCube(configuration, cubeDataset.getDataFields(), fieldMetaDetails, request)) {
						validationFailed = true;
					}
				}
			}
			
			if (!validationFailed) {
				// Delimiter, qualifier, end-of-line, encoding and decimal symbol go onto the
				// stored DataFile before any field edits.
				updateDataFileProperties(fileImportForm, dataFile);

				if (fieldMetaDetails != null) {
					// remove fields
					for (CubeDatasetField cubeDatasetField : cubeDataset.getDataFields()) {
						boolean isCubeDatasetFieldFound = false;
						for (FieldMetaDetail fieldMetaDetail : fieldMetaDetails) {
							if (cubeDatasetField.getId().equalsIgnoreCase(fieldMetaDetail.getCubeDatasetFieldId())) {
								isCubeDatasetFieldFound = true;
								break;
							}
						}
						if (!isCubeDatasetFieldFound) {
							cubeMeta.removeCubeDatasetField(cmddModel, cubeDataset, cubeDatasetField);
						}
					}
					
					// add / update fields
					boolean addAllFieldMapping = false;
					// If any row's name differs from its file field name, ignoring case, every
					// field gets an explicit id mapping. The map is emptied here and refilled row
					// by row by updateCubeDatasetField and addNewField. For example, a file column
					// AMT renamed Amount makes addAllFieldMapping true, so an unrenamed VENDOR
					// also gets an entry.
					for (FieldMetaDetail fieldMetaDetail : fieldMetaDetails) {
						if (!fieldMetaDetail.getFileFieldName().equalsIgnoreCase(fieldMetaDetail.getName())) {
							addAllFieldMapping = true;
							fieldIdMap.clear();
							break;
						}
					}
					for (FieldMetaDetail fieldMetaDetail : fieldMetaDetails) {
						// An existing row updates its dataset field and its file field, each only
						// if found by id. A new file field row creates a new pair of file field
						// and dataset field.
						if (!fieldMetaDetail.isNewFileField()) {
							DataFileField existingDataFileField = cubeMeta.findDataFileFieldById(dataFile, fieldMetaDetail.getFileFieldId());
							CubeDatasetField cubeDatasetField = findCubeDatasetFieldById(cubeDataset, fieldMetaDetail.getCubeDatasetFieldId());
							
							if (cubeDatasetField != null) {
								// Both helpers return the same map instance they were given, so
								// entries from earlier rows are kept as the loop goes on.
								fieldIdMap = updateCubeDatasetField(cubeDataset, fieldMetaDetail, cubeDatasetField, fieldIdMap, addAllFieldMapping);
							}
							
							if (existingDataFileField != null) {
								updateExistingDataFileField(fieldMetaDetail, existingDataFileField);
							}
						} else {
							fieldIdMap = addNewField(cmddModel, cubeDataset, dataFile, fieldIdMap, fieldMetaDetail, addAllFieldMapping);
						}
					}
				}
				
				// update configuration
			    cmdd = CubeCmddUtils.toXml(cmddModel);
				// The edited model is serialized into the reloaded configuration and persisted in
				// one save call.
				configuration.setCmdd(cmdd);
				cubeRegistry.saveCubeConfiguration(configuration);
			} else {
				// no save, just preview
				
				DataFile newDataFile = createDataFile(fileImportForm, configuration, cmddModel, dataFile);
				
				// On validation failure nothing is saved. The file is parsed again with the form's
				// settings so the preview page can show its sample rows beside the messages.
				List<Record> records = previewRecords(request, newDataFile);
				// A parse failure returns true with the preview-failure messages and dropdown
				// lists already on the request.
				if (records == null) {
					return validationFailed;
				}
				
				List<DataFileField> dataFileFields = newDataFile.getFields();
				
				List<List<String>> fileData = populateFileData(records,
						dataFileFields);
				
				// pass on the attributes back to the jsp page
				request.setAttribute("fieldMetaDetailCount", fieldMetaDetails.size());
				// The form's rows are left as submitted, so the user's edits stay visible. Only
				// the sample data and the dropdown lists are rebuilt.
				request.setAttribute("fileData", fileData);
				request.setAttribute("fileDataCount", fileData.size());
				
				populateFieldsMetaDetails(request);
				populateFileImportDetails(request);
			}
		}
		
		// Reaches this point with false either after a successful save or when the preview
		// parameter was not true.
		return validationFailed;
	}


	
	/**
	 * Returns the first dataset field whose id equals the given id ignoring case, or null. A null
	 * id, as on new file field rows, matches nothing because equalsIgnoreCase(null) is false.
	 */
	private CubeDatasetField findCubeDatasetFieldById(
			CubeDataset cubeDataset, String cubeDatasetFieldId) {
		CubeDatasetField linkedCubeDatasetField = null;
		
		for (CubeDatasetField cubeDatasetField : cubeDataset.getDataFields()) {
			if (cubeDatasetField.getId().equalsIgnoreCase(cubeDatasetFieldId)) {
				linkedCubeDatasetField = cubeDatasetField;
				break;
			}
		}
		
		return linkedCubeDatasetField;
	}


	/**
 	* Checks for duplicates Field names
	* @param cmddModel
	* @param fieldMetaDetails
	* @param request
	* @return boolen
	*/
	private boolean validateForDuplicateFieldNames(CmddModel cmddModel, List<FieldMetaDetail> fieldMetaDetails, HttpServletRequest request) {
		
		// check duplicate field names
		Set<String> fieldNames = new HashSet<String>();
		// Names are compared exactly, so Amount and amount are not duplicates here. Each repeated
		// name is collected once; for example, rows A, B, A, A report only A.
		Set<String> duplicateFields = new HashSet<String>();
		for (FieldMetaDetail fieldMetaDetail : fieldMetaDetails) {
			if (fieldNames.contains(fieldMetaDetail.getName())) {
				duplicateFields.add(fieldMetaDetail.getName());
			} else {
				fieldNames.add(fieldMetaDetail.getName());
			}
		}
		
		if (!duplicateFields.isEmpty()) {
			String duplicateFieldNames = CubeManagementUtil.toString(duplicateFields);
			
			ActionMessages messages = getMessages(request);
	    	messages.add(ActionMessages.GLOBAL_MESSAGE,
	    			new ActionMessage("ui.fact.import.data.file.system.fields.used.error.message", 
	    					duplicateFieldNames));
	    	// The message is stored under importWizardPreviewSaveFailed, the attribute every field
	    	// validation in this class uses, and false tells save to stop.
	    	request.setAttribute("importWizardPreviewSaveFailed", messages);
	   		return false;
		}
		
		return true;
	}


	/**
 	* Checks for system field names
	* @param cmddModel
	* @param fieldMetaDetails
	* @param request
	* @return boolen
	*/
	private boolean validateForSystemFieldNames(CmddModel cmddModel, List<FieldMetaDetail> fieldMetaDetails, HttpServletRequest request) {
		
		// Runs two checks in order. First, a name starting with measure_ in any case, such as
		// Measure_Total, is rejected and ends the method. Otherwise, names matching a
		// subclass-supplied system column, ignoring case, are rejected.
		Set<String> usedSystemFields = new HashSet<String>();
		List<String> newFieldNames = new ArrayList<String>(fieldMetaDetails.size());


		// check use of system fields
		for (FieldMetaDetail fieldMetaDetail : fieldMetaDetails) {
			if (fieldMetaDetail.getName().toLowerCase().startsWith("measure_")) {
				usedSystemFields.add(fieldMetaDetail.getName());
			}
		}
		if (!usedSystemFields.isEmpty()) {
			ActionMessages messages = getMessages(request);
	    	messages.add(ActionMessages.GLOBAL_MESSAGE,
	    			new ActionMessage("ui.fact.import.data.file.system.fields.measure.error.message", 
	    					CubeManagementUtil.toString(usedSystemFields)));
	    	request.setAttribute("importWizardPreviewSaveFailed", messages);
	   		return false;
		}
		
		// validate field names against system generated field names
		for (FieldMetaDetail fieldMetaDetail : fieldMetaDetails) {
			newFieldNames.add(fieldMetaDetail.getName());
		}
		
		// The system column set comes from the subclass and may depend on the model and the
		// request. preview also sends it to the page.
		Set<String> systemFieldNames = getSystemDefinedColumns(cmddModel, request);

		for (String systemFieldName : systemFieldNames) {
			for (String newFieldName : newFieldNames) {
				if (newFieldName.equalsIgnoreCase(systemFieldName)) {
					// The system column's spelling is reported, not the user's. For example, a row
					// named id against a system column ID reports ID.
					usedSystemFields.add(systemFieldName);
				}
			}
		}

		if (!usedSystemFields.isEmpty()) {
			String usedSystemFieldNames = CubeManagementUtil.toString(usedSystemFields);
			
			ActionMessages messages = getMessages(request);
	    	messages.add(ActionMessages.GLOBAL_MESSAGE,
	    			new ActionMessage("ui.fact.import.data.file.system.fields.used.error.message", 
	    					usedSystemFieldNames));
	    	request.setAttribute("importWizardPreviewSaveFailed", messages);
	   		return false;
		}

		return true;
	}

	
	/**
 	* Validates for Processed cube
	* @param configuration
	* @param fieldMetaDetails
	* @param request
	* @return boolen
	*/
	private boolean validateImportWizardProcessedCube(CubeConfiguration configuration, List<FieldMetaDetail> fieldMetaDetails, HttpServletRequest request) {
		
		// Rows are compared with the dataset as of the last processed cmdd, not the current one.
		// Fields added since the last processing are therefore neither required nor type-checked.
		String lastProcessedCmdd = configuration.getLastProcessedCmdd();
		CmddModel lastProcesedCmddModel = CubeCmddUtils.toModel(lastProcessedCmdd);
		CubeDataset cubeDataset = getCubeDataset(lastProcesedCmddModel.getCube(), request);
		// If the subclass finds no dataset in the processed model, every check is skipped and true
		// is returned.
		if (cubeDataset != null) {

			// field cannot be removed
			List<String> missingProcessedFields = new ArrayList<String>();
			List<CubeDatasetField> processedCubeDatasetFields = cubeDataset.getDataFields();
			// Every processed field must still have a row carrying its id, and all missing names
			// are reported together in one message.
			for (CubeDatasetField cubeDatasetField : processedCubeDatasetFields) {
				FieldMetaDetail matchFieldMetaDetail = findFieldMetaDetailById(fieldMetaDetails, cubeDatasetField.getId());
				
				if (matchFieldMetaDetail == null) {
					missingProcessedFields.add(cubeDatasetField.getName());
				}
			}
			if (!missingProcessedFields.isEmpty()) {
				String missingProcessedFieldNames = CubeManagementUtil.toString(missingProcessedFields);
				ActionMessages messages = getMessages(request);
		    	messages.add(ActionMessages.GLOBAL_MESSAGE,
		    			new ActionMessage("ui.fact.import.data.file.preview.processed.fields.missing", 
		    					missingProcessedFieldNames));
		    	request.setAttribute("importWizardPreviewSaveFailed", messages);
		   		return false;
			}
			
			// valid datatype changes for processed fields
			for (FieldMetaDetail fieldMetaDetail : fieldMetaDetails) {
				
				// Only rows linked to a processed field are type-checked. The first forbidden
				// change returns false with its message, so later rows are not checked.
				CubeDatasetField matchingCubeDatasetField = null;
				for (CubeDatasetField cubeDatasetField : processedCubeDatasetFields) {
					if (cubeDatasetField.getId().equalsIgnoreCase(fieldMetaDetail.getCubeDatasetFieldId())) {
						matchingCubeDatasetField = cubeDatasetField;
						break;
					}
				}
				
				if (matchingCubeDatasetField != null) {
					if (!validateFieldDataTypeChange(fieldMetaDetail.getName(), matchingCubeDatasetField.getDataType(), 
							fieldMetaDetail.getDataType(), request)) {
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	
	/**
 	* Validate for unprocessed wizard
	* @param configuration
	* @param cubeDatasetFields
	* @param fieldMetaDetails
	* @param request
	* @return boolean
	*/
	private boolean validateImportWizardUnProcessedCube(CubeConfiguration configuration, List<CubeDatasetField> cubeDatasetFields, 
			List<FieldMetaDetail> fieldMetaDetails, HttpServletRequest request) {
		
		// For an unprocessed cube, the only rule is that dataset fields with a role keep a row.
		if (!findMissingCubeDatasetFeildsWithRole(request, fieldMetaDetails, cubeDatasetFields)) {
			return false;
		}
		
		return true;
	}

	

	/**
 	* validates fields for data type change
	* @param fieldName
	* @param fromDataType
	* @param toDataType
	* @param request
	* @return boolean
	*/
	private boolean validateFieldDataTypeChange(String fieldName, String fromDataType, String toDataType, HttpServletRequest request) {
		// Type labels come from the sdmMessages bundle, so the message shows display names instead
		// of type codes.
		MessageResources messageResources = getResources(request, "sdmMessages");
		
		// Forbids every change among datetime, numeric and boolean, in either direction. Any other
		// pair passes, including an unchanged type or a move to or from a type outside these
		// three. For example, a processed field Qty going from numeric to boolean yields Qty, the
		// numeric label and the boolean label.
		List<String> dataTypes = new ArrayList<String>(2);
		if (DataTypes.DATETIME.getType().equalsIgnoreCase(fromDataType)) {
			if (DataTypes.BOOLEAN.getType().equalsIgnoreCase(toDataType)) {
				dataTypes.add(messageResources.getMessage(DataTypes.DATETIME.getKey()));
				dataTypes.add(messageResources.getMessage(DataTypes.BOOLEAN.getKey()));
			} else if (DataTypes.NUMERIC.getType().equalsIgnoreCase(toDataType)) {
				dataTypes.add(messageResources.getMessage(DataTypes.DATETIME.getKey()));
				dataTypes.add(messageResources.getMessage(DataTypes.NUMERIC.getKey()));
			}
		} else if (DataTypes.NUMERIC.getType().equalsIgnoreCase(fromDataType)) {
			if (DataTypes.BOOLEAN.getType().equalsIgnoreCase(toDataType)) {
				dataTypes.add(messageResources.getMessage(DataTypes.NUMERIC.getKey()));
				dataTypes.add(messageResources.getMessage(DataTypes.BOOLEAN.getKey()));
			} else if (DataTypes.DATETIME.getType().equalsIgnoreCase(toDataType)) {
				dataTypes.add(messageResources.getMessage(DataTypes.NUMERIC.getKey()));
				dataTypes.add(messageResources.getMessage(DataTypes.DATETIME.getKey()));
			}
		} else if (DataTypes.BOOLEAN.getType().equalsIgnoreCase(fromDataType)) {
			if (DataTypes.NUMERIC.getType().equalsIgnoreCase(toDataType)) {
				dataTypes.add(messageResources.getMessage(DataTypes.BOOLEAN.getKey()));
				dataTypes.add(messageResources.getMessage(DataTypes.NUMERIC.getKey()));
			} else if (DataTypes.DATETIME.getType().equalsIgnoreCase(toDataType)) {
				dataTypes.add(messageResources.getMessage(DataTypes.BOOLEAN.getKey()));
				dataTypes.add(messageResources.getMessage(DataTypes.DATETIME.getKey()));
			}
		}
		
		if (!dataTypes.isEmpty()) {
			// The field name goes in at index 0, so the message gets it as its first argument,
			// followed by the from and to labels.
			dataTypes.add(0, fieldName);
			ActionMessages messages = getMessages(request);
	    	messages.add(ActionMessages.GLOBAL_MESSAGE,
	    			new ActionMessage("ui.fact.import.data.file.save.fields.datatype.change.invalid", 
	    					dataTypes.toArray(new String[0])));
	    	request.setAttribute("importWizardPreviewSaveFailed", messages);
	   		return false;
		}
		
		return true;
	}
	
	

	/**
 	* Adds the new fields to cube naming 
	* @param cmddModel
	* @param cubeDataset
	* @param dataFile
	* @param fieldIdMap
	* @param fieldMetaDetail
	* @param addAllFieldMapping
	* @return Map<String, String>
	*/
	private Map<String, String> addNewField(CmddModel cmddModel, CubeDataset cubeDataset, 
			DataFile dataFile, Map<String, String> fieldIdMap, FieldMetaDetail fieldMetaDetail, boolean addAllFieldMapping) {
		
		// Creates a matching pair: a DataFileField added to the file and a CubeDatasetField added
		// to the dataset. Both are built by CubeMeta from the row's file field id, type, default,
		// nullability and size, and the dataset field also gets the row's name.
		CubeMeta cubeMeta = new CubeMeta();
		
		String pattern = null;
		// Only datetime rows get a pattern, built from the row's pattern and date delimiter. Other
		// types leave both new fields with a null pattern.
		if (DataTypes.DATETIME.name().equalsIgnoreCase(fieldMetaDetail.getDataType())) {
			pattern = cubeMeta.getDataFileFieldPattern(fieldMetaDetail.getPattern(), 
					fieldMetaDetail.getDateDelimiter());
		}
		
		DataFileField dataFileField = cubeMeta.createField(cmddModel, fieldMetaDetail.getFileFieldId(), fieldMetaDetail.getDataType(), fieldMetaDetail.getDefaultValue(), fieldMetaDetail
				.isNullable(), pattern, 255, fieldMetaDetail.getSize());
		
		dataFile.addField(dataFileField);
		
		CubeDatasetField cubeDatasetField = cubeMeta.createCubeDatasetField(cmddModel, cubeDataset, fieldMetaDetail.getDataType(), fieldMetaDetail.getDefaultValue(), 
				fieldMetaDetail.getFileFieldId(), fieldMetaDetail.getName(), false, null, fieldMetaDetail.getSize(), 
				fieldMetaDetail.isNullable(), false);
		
		
		cubeDatasetField.setPattern(pattern);
		cubeDataset.addField(cubeDatasetField);

		DerivedFromFileLink cubeDatasetFileLink = cubeMeta.findDerivedFromFileLink(cubeDataset.getLinks());
		
		// An explicit entry from the new dataset field id to the new file field id is added when
		// all mappings are forced or when the two names differ ignoring case. Adding one also
		// turns off default mapping on the link; otherwise nothing is recorded for this field.
		if (addAllFieldMapping || !dataFileField.getName().equalsIgnoreCase(cubeDatasetField.getName())) {
			cubeDatasetFileLink.setAllowDefaultMapping(false);
			fieldIdMap.put(cubeDatasetField.getId(), dataFileField.getId());
			cubeDatasetFileLink.setOwnerToSourceFieldIdMappings(fieldIdMap);
		}
		
		return fieldIdMap;
	}
	

	
	
	/**
 	* Updates existing field name based on the field meta details
	* @param fieldMetaDetail
	* @param existingDataFileField
	*/
	private void updateExistingDataFileField(FieldMetaDetail fieldMetaDetail, DataFileField existingDataFileField) {
		CubeMeta cubeMeta = new CubeMeta();

		// The type is set first because the default-value rule below reads it back from the field.
		existingDataFileField.setDataType(fieldMetaDetail.getDataType());
		// For datetime and numeric, an empty default from the form is stored as null rather than
		// an empty string. Other types keep the empty string.
		if (((DataTypes.DATETIME.getType().equalsIgnoreCase(existingDataFileField.getDataType()))
				|| DataTypes.NUMERIC.getType().equalsIgnoreCase(existingDataFileField.getDataType()))
				&& "".equals(fieldMetaDetail.getDefaultValue())) {
			existingDataFileField.setDefaultValue(null);
		} else {
			existingDataFileField.setDefaultValue(fieldMetaDetail.getDefaultValue());
		}		
		existingDataFileField.setSize(fieldMetaDetail.getSize());
		// A non-datetime type clears any earlier pattern, so switching a date column to numeric
		// drops its date format.
		if (DataTypes.DATETIME.name().equalsIgnoreCase(fieldMetaDetail.getDataType())) {
			existingDataFileField.setPattern(cubeMeta.getDataFileFieldPattern(fieldMetaDetail.getPattern(), 
					fieldMetaDetail.getDateDelimiter()));
		} else {
			existingDataFileField.setPattern(null);
		}
		existingDataFileField.setNullable(fieldMetaDetail.isNullable());
	}


	/**
 	* Updates cube data set field, changing its name(s)
	* @param cubeDataset
	* @param fieldMetaDetail
	* @param linkedCubeDatasetField
	* @param fieldIdMap
	* @param addAllFieldMapping
	* @return Map<String, String>
	*/
	private Map<String,String> updateCubeDatasetField(CubeDataset cubeDataset,
			FieldMetaDetail fieldMetaDetail, CubeDatasetField linkedCubeDatasetField, Map<String,String> fieldIdMap, 
			boolean addAllFieldMapping) {
		
		CubeMeta cubeMeta = new CubeMeta();
		
		// The entry maps this dataset field's id to the row's file field id. It is added when all
		// mappings are forced or when the dataset field is being renamed, compared ignoring case.
		if (addAllFieldMapping || !linkedCubeDatasetField.getName().equalsIgnoreCase(fieldMetaDetail.getName())) {
			DerivedFromFileLink cubeDatasetFileLink = cubeMeta.findDerivedFromFileLink(cubeDataset.getLinks());
			cubeDatasetFileLink.setAllowDefaultMapping(false);
			fieldIdMap.put(linkedCubeDatasetField.getId(), fieldMetaDetail.getFileFieldId());
			cubeDatasetFileLink.setOwnerToSourceFieldIdMappings(fieldIdMap);
		}
		
		// Measures refer to their operands by name, so renaming a numeric field rewrites matching
		// attribute names in every cube measure. This must run before setName below, since it
		// matches on the old name, and it tests the type the field had before this update.
		if (DataTypes.NUMERIC.getType().equalsIgnoreCase(linkedCubeDatasetField.getDataType())) {
			if (!linkedCubeDatasetField.getName().equalsIgnoreCase(fieldMetaDetail.getName())) {
				List<Measure> measures = linkedCubeDatasetField.getDataset().getCmddModel().getCube().getMeasures();
				for (Measure measure : measures) {
					if (linkedCubeDatasetField.getName().equalsIgnoreCase(measure.getAttributeName1())) {
						measure.setAttributeName1(fieldMetaDetail.getName());
					}
					if (linkedCubeDatasetField.getName().equalsIgnoreCase(measure.getAttributeName2())) {
						measure.setAttributeName2(fieldMetaDetail.getName());
					}
				}
			}
		}

		// Name and type are set before the default and pattern rules, which read the new type.
		linkedCubeDatasetField.setName(fieldMetaDetail.getName());
		linkedCubeDatasetField.setDataType(fieldMetaDetail.getDataType());

		if (((DataTypes.DATETIME.getType().equalsIgnoreCase(linkedCubeDatasetField.getDataType()))
				|| DataTypes.NUMERIC.getType().equalsIgnoreCase(linkedCubeDatasetField.getDataType()))
				&& "".equals(fieldMetaDetail.getDefaultValue())) {
			linkedCubeDatasetField.setDefaultValue(null);
		} else {
			linkedCubeDatasetField.setDefaultValue(fieldMetaDetail.getDefaultValue());
		}
		
		linkedCubeDatasetField.setSize(fieldMetaDetail.getSize());
		if (DataTypes.DATETIME.name().equalsIgnoreCase(fieldMetaDetail.getDataType())) {
			linkedCubeDatasetField.setPattern(cubeMeta.getDataFileFieldPattern(fieldMetaDetail.getPattern(), 
					fieldMetaDetail.getDateDelimiter()));
		} else {
			linkedCubeDatasetField.setPattern(null);
		}
		linkedCubeDatasetField.setNullable(fieldMetaDetail.isNullable());
		// Numeric fields always get scale 4 and all others scale 0, whatever scale they had
		// before.
		if (DataTypes.NUMERIC.getType().equalsIgnoreCase(fieldMetaDetail.getDataType())) {
			linkedCubeDatasetField.setScale(4);
		} else {
			linkedCubeDatasetField.setScale(0);
		}
		
		return fieldIdMap;
	}

	
	/**
 	* Updates Data File properties
	* @param fileImportForm
	* @param fileDataFile
	*/
	private void updateDataFileProperties(FileImportForm fileImportForm, DataFile fileDataFile) {
		// Reverses loadContent's mapping: OTHER takes the custom delimiter text, and a qualifier
		// type is turned back into its stored value. An unrecognized qualifier type leaves the
		// stored qualifier unchanged.
		String fieldDelimiter = fileImportForm.getFieldDelimiter();
		if (FieldDelimiterType.OTHER.getType().equalsIgnoreCase(fieldDelimiter)) {
			fieldDelimiter = fileImportForm.getOtherdelimiter();
		}
		fileDataFile.setFieldDelimiter(fieldDelimiter);
		
		if (TextQualifierTypes.SINGLE_QUOTE.getType().equalsIgnoreCase(fileImportForm.getTextQualifier())) {
			fileDataFile.setTextQualifier(TextQualifierTypes.SINGLE_QUOTE.getValue());
		} else if (TextQualifierTypes.DOUBLE_QUOTE.getType().equalsIgnoreCase(fileImportForm.getTextQualifier())) {
			fileDataFile.setTextQualifier(TextQualifierTypes.DOUBLE_QUOTE.getValue());
		} else if (TextQualifierTypes.NONE.getType().equalsIgnoreCase(fileImportForm.getTextQualifier())) {
			fileDataFile.setTextQualifier(TextQualifierTypes.NONE.getValue());
		}
		
		fileDataFile.setEolChar(fileImportForm.getEndOfLineChar());
		fileDataFile.setEncoding(fileImportForm.getEncodingFormat());
		
		fileDataFile.setDefaultNumberPattern(fileImportForm.getDecimalSymbol());
	}


	/**
 	* Previews the data
	* @param mapping
	* @param form
	* @param request
	* @param response
	* @return ActionForward
	*/
	public ActionForward preview(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		logger.debug("Inside preview section");
		
		FileImportForm fileImportForm = (FileImportForm) form;
		CubeMeta cubeMeta = new CubeMeta();
		List<String> missingCubeDatasetFieldNames = new ArrayList<String>();
		List<String> newFileFieldNames = new ArrayList<String>();
		
		List<FieldMetaDetail> fieldMetaDetails = new ArrayList<FieldMetaDetail>();
		
		// Obtain cube and its configuration information
		String cubeId = (String) request.getSession().getAttribute("cubeId");
		CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
		CubeConfiguration configuration = cubeRegistry.findCubeConfiguration(cubeId);
		
		String cmdd = configuration.getCmdd();
		
		// Works on the configuration's current cmdd, so right after a save it shows the saved
		// field setup.
		CmddModel cmddModel = CubeCmddUtils.toModel(cmdd);
		// ignoreColumnSizeCheck reflects the cube fact's optimizefact flag, even when the edited
		// dataset is a dimension.
		request.setAttribute("ignoreColumnSizeCheck", cmddModel.getCube().getFact().isOptimizefact());
		CubeDataset cubeDataset = getCubeDataset(cmddModel.getCube(), request);
		DataFile dataFile = cubeDataset.findDataFile();
		// The temporary file uses the form's parse settings with the stored location and name, so
		// the user can try settings before saving them.
		DataFile newDataFile = createDataFile(fileImportForm, configuration, cmddModel, dataFile);
		
		List<Record> records = previewRecords(request, newDataFile);
		// A parse failure leaves its messages on the request and returns to the settings page.
		if (records == null) {
			return loadContent(mapping, form, request, response);
		}
		
		List<DataFileField> dataFileFields = newDataFile.getFields();
		
		if (dataFileFields != null) {
			List<CubeDatasetField> cubeDatasetFields = cubeDataset.getDataFields();
			List<Link> links = cubeDataset.getLinks();
			DerivedFromFileLink cubeDatasetFileLink = cubeMeta.findDerivedFromFileLink(links);
			
			StringBuilder usedInMeasure = new StringBuilder();
			// Builds one row per parsed file column, in file order. Each row starts unprocessed
			// and modifiable, and populateFieldMetaDetailsIfCubeProcessed later flags and locks
			// the processed ones.
			for (DataFileField dataFileField : dataFileFields) {
				FieldMetaDetail fieldMetaDetail = new FieldMetaDetail();
				fieldMetaDetail.setProcessedField(false);
				fieldMetaDetail.setModifiable(true);

				fieldMetaDetail.setFileFieldId(dataFileField.getId());
				fieldMetaDetail.setFileFieldName(dataFileField.getName());

				// CubeMeta resolves which dataset field is fed by this file field, using the
				// derived-from-file link.
				CubeDatasetField linkedCubeDatasetField = cubeMeta.findCubeDatasetFieldForDataFileField(cubeDatasetFields, 
						cubeDatasetFileLink, dataFileField);
				if (linkedCubeDatasetField != null) {
					populateFieldMetaDetailFromCubeDatasetfield(fieldMetaDetail, linkedCubeDatasetField);
					// A numeric field used as either operand of any measure is added once to
					// usedInMeasure as comma-terminated names, for example Amount,Qty, for the
					// page. The break stops after the first matching measure.
					if (DataTypes.NUMERIC.getType().equalsIgnoreCase(linkedCubeDatasetField.getDataType())) {
						List<Measure> measures = linkedCubeDatasetField.getDataset().getCmddModel().getCube().getMeasures();
						for (Measure measure : measures) {
							if (linkedCubeDatasetField.getName().equalsIgnoreCase(measure.getAttributeName1())
									|| linkedCubeDatasetField.getName().equalsIgnoreCase(measure.getAttributeName2())) {
								usedInMeasure.append(fieldMetaDetail.getName()).append(",");
								break;
							}
						}
					}
				} else {
					// new file field
					request.setAttribute("formChanged", true);
					// A file column with no linked dataset field becomes a new row, with defaults
					// from the file field and the default date pattern. formChanged marks that the
					// file brought in new columns.
					newFileFieldNames.add(dataFileField.getName());
					populateFieldMetaDetailFromDataFileField(dataFileField, fieldMetaDetail);
				}
				fieldMetaDetails.add(fieldMetaDetail);
			}
			request.setAttribute("usedInMeasure", usedInMeasure.toString());
			
			// cube dataset fields not used, that have roles
			findMissingCubeDatasetFeildsWithRole(request, fieldMetaDetails, cubeDatasetFields);
			
			// populate processed field information
			populateFieldMetaDetailsIfCubeProcessed(request, fieldMetaDetails, cubeId, configuration);
			
		}
		
		// Sample values follow the same column order as dataFileFields, matching the rows. The
		// role check above only leaves a warning on the request; its result does not stop the
		// preview.
		List<List<String>> fileData = populateFileData(records, dataFileFields);
		
		// store field meta details in form
		fileImportForm.setFieldMetaDetails(fieldMetaDetails);
		
		// pass on the attributes back to the jsp page
		request.setAttribute("fieldMetaDetailCount", fieldMetaDetails.size());
		request.setAttribute("missingFactFieldNames", missingCubeDatasetFieldNames);
		request.setAttribute("newFileFieldNames", newFileFieldNames);
		request.setAttribute("fileData", fileData);
		request.setAttribute("fileDataCount", fileData.size());
		
		populateFieldsMetaDetails(request);
		// The system column names go to the page here and are also used by save's name validation.
		request.setAttribute("SystemDefinedColumns", getSystemDefinedColumns(cmddModel, request));
		populateFileImportDetails(request);
		
		return mapping.findForward("preview");
	}


	/**
 	* shows preview of records
	* @param request
	* @param newDataFile
	* @return List<Record>
	*/
	private List<Record> previewRecords(HttpServletRequest request,
			DataFile newDataFile) {
		
		// generate preview
		DataPreviewService previewService = DataPreviewServiceProvider.getDataPreviewService(DataFile.class);
		
		// Returns null on any parse failure, which every caller treats as the signal to stop and
		// show the messages.
		List<Record> records = null;
		
		try {
			records = previewService.previewData(newDataFile);
		} catch (Exception e) {
			logger.error("Failed to parse file " + newDataFile.getFileName(), e);
			ActionMessages messages = getMessages(request);
			ActionMessage message = null;
			// The message depends on the direct cause. A MissingResourceException gets the
			// file-already-exists message, and a FlatFileParseException reports its line number
			// and raw input. Anything else shows the most specific RuntimeException message found
			// at most two causes deep, falling back to the exception's own message.
			if ((e.getCause() != null) && (e.getCause() instanceof MissingResourceException)) {
				message = new ActionMessage("ui.fact.import.append.replace.merge.file.already.exixt.err.msg", 
						newDataFile.getFileName());
			} else if ((e.getCause() != null) && (e.getCause() instanceof FlatFileParseException)) {
				message = new ActionMessage("ui.dimension.creation.parsing.err.msg", 
						((FlatFileParseException)e.getCause()).getLineNumber(),
						newDataFile.getFileName(), 
						((FlatFileParseException)e.getCause()).getInput());
			} else {
				String parsingMessage = e.getMessage();
				if ((e.getCause() != null) && (e.getCause().getCause() != null)
						&& (e.getCause().getCause() instanceof RuntimeException)) {
					parsingMessage = e.getCause().getCause().getMessage();
				} else if ((e.getCause() != null) && (e.getCause() instanceof RuntimeException)) {
					parsingMessage = e.getCause().getMessage();
				}
				message = new ActionMessage("ui.fact.import.data.file.preview.failed.message", 
						new String[]{newDataFile.getFileName(), parsingMessage});
			}
			messages.add(ActionMessages.GLOBAL_MESSAGE, message);
			
			// The messages are saved as Struts messages and also stored as
			// importWizardPreviewFailed.
			saveMessages(request, messages);
			
			request.setAttribute("importWizardPreviewFailed", messages);

			// The dropdown lists are set here too, because the save helper returns right after a
			// null result without setting them.
			populateFileImportDetails(request);
			return null;
		}
		
		return records;
	}

	
	/**
 	* find missing Cube data set field with role
	* @param request
	* @param fieldMetaDetails
	* @param cubeDatasetFields
	* @return boolean
	*/
	private boolean findMissingCubeDatasetFeildsWithRole(HttpServletRequest request,
			List<FieldMetaDetail> fieldMetaDetails, List<CubeDatasetField> cubeDatasetFields) {
		
		// A dataset field counts as missing only when no row carries its id, it is not a system
		// field, and its role is neither null, empty nor the subclass's undefined role, compared
		// ignoring case. For example, a dropped field with the undefined role passes without a
		// message.
		List<String> missingCubeDatasetFields = new ArrayList<String>();
		for (CubeDatasetField cubeDatasetField : cubeDatasetFields) {
			FieldMetaDetail matchFieldMetaDetail = findFieldMetaDetailById(fieldMetaDetails, cubeDatasetField.getId());
			if (matchFieldMetaDetail == null) {
				if (!cubeDatasetField.isSystem() && (cubeDatasetField.getRole() != null) && !"".equals(cubeDatasetField.getRole()) 
						&& !getUndefinedRole().equalsIgnoreCase(cubeDatasetField.getRole())) {
					missingCubeDatasetFields.add(cubeDatasetField.getName());
				}
			}
		}
		if (!missingCubeDatasetFields.isEmpty()) {
			String missingCubeDatasetFieldNames = CubeManagementUtil.toString(missingCubeDatasetFields);
			
			ActionMessages messages = getMessages(request);
	    	messages.add(ActionMessages.GLOBAL_MESSAGE,
	    			new ActionMessage("ui.fact.import.data.file.preview.cubedataset.fields.withrole.missing", 
	    					missingCubeDatasetFieldNames));
	    	request.setAttribute("importWizardPreviewSaveFailed", messages);
	   		return false;
		}
		
		return true;
	}


	/**
 	* Populates Field meta details, it if is already processed
	* @param request
	* @param fieldMetaDetails
	* @param cubeId
	* @param configuration
	*/
	private void populateFieldMetaDetailsIfCubeProcessed(HttpServletRequest request,
			List<FieldMetaDetail> fieldMetaDetails, String cubeId, CubeConfiguration configuration) {
		
		// Does nothing for an unprocessed cube, or when the processed model has no dataset for
		// this subclass.
		boolean processedCube = CubeManagementUIService.isCubeProcessed(cubeId);
		
		if (processedCube) {
			List<String> missingProcessedFields = new ArrayList<String>();
			String lastProcessedCmdd = configuration.getLastProcessedCmdd();
			CmddModel lastProcesedCmddModel = CubeCmddUtils.toModel(lastProcessedCmdd);
			
			Cube lastProcessedCube = lastProcesedCmddModel.getCube();
			CubeDataset cubeDataset = getCubeDataset(lastProcessedCube, request);
			
			if (cubeDataset != null) {
				
				// Foreign keys are matched by field id, and measure operands by field name.
				Set<String> foreignKeySet = getForeignKeySet(lastProcessedCube, cubeDataset);
				Set<String> measureOperandSet = getMeasureAttributeSet(lastProcessedCube);	
				
				for (CubeDatasetField cubeDatasetField : cubeDataset.getDataFields()) {
					FieldMetaDetail matchFieldMetaDetail = findFieldMetaDetailById(fieldMetaDetails, cubeDatasetField.getId());
					if (matchFieldMetaDetail != null) {
						matchFieldMetaDetail.setProcessedField(true);
						// A processed row becomes read-only when it is a fact field with a
						// non-empty role, a measure operand, or a fact foreign key. In a
						// dimension, any non-empty role locks it. Other processed rows stay
						// editable but are still type-checked on save.
						if ((cubeDataset instanceof Fact && (cubeDatasetField.getRole() != null)
									&& !"".equals(cubeDatasetField.getRole()))
								|| measureOperandSet.contains(cubeDatasetField.getName())
								|| foreignKeySet.contains(cubeDatasetField.getId())) {
							matchFieldMetaDetail.setModifiable(false);
						}
						
						if (cubeDataset instanceof Dimension) {
							if ((((cubeDatasetField.getRole() != null) &&  !"".equals(cubeDatasetField.getRole())))) {
								matchFieldMetaDetail.setModifiable(false);
							}
						}
						
					} else {
						// Processed fields absent from the file only produce a warning here; the
						// preview still renders, and save later rejects them.
						missingProcessedFields.add(cubeDatasetField.getName());
					}
				}
				if (!missingProcessedFields.isEmpty()) {
					String missingProcessedFieldNames = CubeManagementUtil.toString(missingProcessedFields);
					ActionMessages messages = getMessages(request);
			    	messages.add(ActionMessages.GLOBAL_MESSAGE,
			    			new ActionMessage("ui.fact.import.data.file.preview.processed.fields.missing", 
			    					missingProcessedFieldNames));
			    	request.setAttribute("importWizardPreviewSaveFailed", messages);
				}
			}
		}
	}

	private Set<String> getMeasureAttributeSet(Cube lastProcessedCube) {
		/* Get the Measure attribute names  */
		List<Measure> measureList = lastProcessedCube.getMeasures();
		// Collects both operand names of every measure, skipping null or empty ones. The TreeSet
		// drops repeats, so measures on Amount and on Amount with Qty give Amount and Qty. Lookups
		// in it are case-sensitive, unlike most name checks in this class.
		Set<String> measureOperandSet = new TreeSet<String>();
		for(int count = 0; count < measureList.size(); count++){
			String attribute1 = measureList.get(count).getAttributeName1();
			if (null!=attribute1 && !"".equals(attribute1)) {
				measureOperandSet.add(attribute1);				
			} 
			String attribute2 = measureList.get(count).getAttributeName2();
			if (null!=attribute2 && !"".equals(attribute2)) {				
				measureOperandSet.add(attribute2);
			} 
		}
		return measureOperandSet;
	}

	private Set<String> getForeignKeySet(Cube lastProcessedCube, CubeDataset cubeDataset) {
		/* Get foreignKey of the fact table */
		Set<String> foreignKeySet = new TreeSet<String>();
		// Only a fact has dimension links, so for a dimension the set stays empty.
		if(cubeDataset instanceof Fact){
			List<Dimension> dimensionList = lastProcessedCube.getDimensions();
			for (Dimension dimension: dimensionList) {
				String dimId = dimension.getDimensionId();
				if(null != (((Fact)cubeDataset).findDimensionLink(dimId))){
					// The time dimension, whose id is the CubeMeta prefix plus DIMTIME, and rule
					// dimensions are skipped, so their link fields are not locked as foreign keys.
					if((!((CubeMeta.DIMENSION_ID_PREFIX + "DIMTIME").equalsIgnoreCase(dimId)))){
						if(!dimension.isRuleDimension()){
							if(null != (((Fact)cubeDataset).findDimensionLink(dimId).getIdFieldForLinkOwner())){
								foreignKeySet.add((((Fact)cubeDataset).findDimensionLink(dimId).getIdFieldForLinkOwner()));
							}
						}
					}
				}
			}
		}
		return foreignKeySet;
	}

	/**
 	* Finds Field meta detail by cube data set field id.
	* @param fieldMetaDetails
	* @param cubeDatasetFieldId
	* @return FieldMetaDetail
	*/
	private FieldMetaDetail findFieldMetaDetailById(
			List<FieldMetaDetail> fieldMetaDetails, String cubeDatasetFieldId) {
		// The id argument must be non-null because equalsIgnoreCase is called on it. Rows with a
		// null dataset field id, the new file fields, never match.
		FieldMetaDetail matchFieldMetaDetail = null;
		for (FieldMetaDetail fieldMetaDetail : fieldMetaDetails) {
			if (cubeDatasetFieldId.equalsIgnoreCase(fieldMetaDetail.getCubeDatasetFieldId())) {
				matchFieldMetaDetail = fieldMetaDetail;
				break;
			}
		}
		return matchFieldMetaDetail;
	}


	/**
 	*  Populates file data.
	* @param records
	* @param dataFileFields
	* @return List<List<String>>
	*/
	protected List<List<String>> populateFileData(List<Record> records, List<DataFileField> dataFileFields) {
		// prepare preview data from the records
		List<List<String>> fileData = new ArrayList<List<String>>(10);
		
		// Null records yield an empty list. Otherwise each record becomes one row, with values
		// looked up by file field name and converted with toString, so the record needs a non-null
		// value under every field name.
		if (records != null) {
			for (Record record : records) {
				List<String> rowData = new ArrayList<String>(dataFileFields.size());
				
				for (DataFileField dataFileField : dataFileFields) {
					String data = record.getFieldValue(dataFileField.getName()).toString();
					rowData.add(data);
				}
				fileData.add(rowData);
			}
		}
		return fileData;
	}
	
	
	/**
 	* Populates Field meta detail from data file field
	* @param dataFileField
	* @param fieldMetaDetail
	*/
	private void populateFieldMetaDetailFromDataFileField(
			DataFileField dataFileField,FieldMetaDetail fieldMetaDetail) {
		CubeMeta cubeMeta = new CubeMeta();
		
		// A new row has no dataset field id and no role, is not a system field, and is marked
		// olap. Its name is the file column name, and its date order and delimiter come from
		// CubeMeta's default date pattern.
		fieldMetaDetail.setNewFileField(true);
		fieldMetaDetail.setCubeDatasetFieldId(null);
		fieldMetaDetail.setName(dataFileField.getName());
		fieldMetaDetail.setDataType(dataFileField.getDataType());
		fieldMetaDetail.setSize(dataFileField.getSize());
		fieldMetaDetail.setNullable(dataFileField.isNullable());
		fieldMetaDetail.setRole(null);
		fieldMetaDetail.setSystem(false);
		fieldMetaDetail.setOlap(true);
		fieldMetaDetail.setDateOrder(cubeMeta.getDataFileFieldDateOrder(CubeMeta.DEFAULT_FIELD_DATE_PATTERN));
		fieldMetaDetail.setDateDelimiter(cubeMeta.getDataFileFieldDateDelimiter(CubeMeta.DEFAULT_FIELD_DATE_PATTERN));
	}
	
	
	/**
 	* Populates Field Meta detail from cube data set field changes
	* @param fieldMetaDetail
	* @param linkedCubeDatasetField
	*/
	private void populateFieldMetaDetailFromCubeDatasetfield(
			FieldMetaDetail fieldMetaDetail, CubeDatasetField linkedCubeDatasetField) {
		CubeMeta cubeMeta = new CubeMeta();
		
		// Copies the linked dataset field rather than the file field, so renamed fields show their
		// cube name. save then compares that name with fileFieldName to decide whether all
		// mappings must be explicit.
		fieldMetaDetail.setCubeDatasetFieldId(linkedCubeDatasetField.getId());
		fieldMetaDetail.setName(linkedCubeDatasetField.getName());
		fieldMetaDetail.setDataType(linkedCubeDatasetField.getDataType());
		fieldMetaDetail.setSize(linkedCubeDatasetField.getSize());
		fieldMetaDetail.setNullable(linkedCubeDatasetField.isNullable());
		fieldMetaDetail.setRole(linkedCubeDatasetField.getRole());
		fieldMetaDetail.setSystem(linkedCubeDatasetField.isSystem());
		fieldMetaDetail.setOlap(linkedCubeDatasetField.isOlap());
		
		fieldMetaDetail.setNewFileField(false);
		fieldMetaDetail.setDefaultValue(linkedCubeDatasetField.getDefaultValue());
		// Pattern, date order and date delimiter are all taken through CubeMeta from the dataset
		// field's stored pattern.
		fieldMetaDetail.setPattern(cubeMeta.getDataFileFieldDateOrder(linkedCubeDatasetField.getPattern()));
		fieldMetaDetail.setDateOrder(cubeMeta.getDataFileFieldDateOrder(linkedCubeDatasetField.getPattern()));
		fieldMetaDetail.setDateDelimiter(cubeMeta.getDataFileFieldDateDelimiter(linkedCubeDatasetField.getPattern()));
	}


	/**
 	*  Create new Data file
	* @param fileImportForm
	* @param configuration
	* @param cmddModel
	* @param dataFile
	* @return DataFile
	*/
	protected DataFile createDataFile(FileImportForm fileImportForm,
			CubeConfiguration configuration, CmddModel cmddModel, DataFile dataFile) {
		// Builds a separate DataFile that is not added to the dataset here. Location, name and
		// escape character come from the stored file, encoding, end-of-line and parse settings
		// come from the form, and the id is NEW_FILE.
		DataFile newDataFile = cmddModel.getCmddEntityFactory().createDataFile();
		newDataFile.setLocation(dataFile.getLocation());
		newDataFile.setEncoding(fileImportForm.getEncodingFormat());
		newDataFile.setFileId("NEW_FILE");
		newDataFile.setFileName(dataFile.getFileName());
		newDataFile.setEolChar(fileImportForm.getEndOfLineChar());
		newDataFile.setEscapeChar(dataFile.getEscapeChar());
		//Fixed width format file changes
		if ("Fixed-Width".equalsIgnoreCase(dataFile.getFileType())) {
			String fileName = dataFile.getFileName();
			fileName = fileName.substring(0, fileName.lastIndexOf('.'));
			newDataFile.setFormatFile(createFixedWidthFormatFile(configuration, fileName, fileImportForm));
 		}
		
		// Both fixed-width branches test the stored file type against Fixed-Width, ignoring case;
		// every other type follows the delimited branch.
		if ("Fixed-Width".equalsIgnoreCase(dataFile.getFileType())) {
			newDataFile.setFieldDelimiter(null);
			newDataFile.setTextQualifier(null);
			newDataFile.setFileType("Fixed-Width");
			newDataFile.setFirstLineIsHeader(false);
			fileImportForm.setFixedWidth(true);
			
			// getDefaultField supplies the column names for a fixed-width file, which has no
			// header line.
			DataFileFieldUtils.addDefaultFields(newDataFile, getDefaultField(fileImportForm));
		} else {
			String fieldDelimiter = fileImportForm
					.getFieldDelimiter();
			// The same OTHER-to-custom-delimiter mapping as updateDataFileProperties. A delimited
			// file's first line is treated as its header, and no default field names are passed.
			if (FieldDelimiterType.OTHER.getType().equalsIgnoreCase(
					fieldDelimiter)) {
				fieldDelimiter = fileImportForm
						.getOtherdelimiter();
			}
			newDataFile.setFieldDelimiter(fieldDelimiter);
			newDataFile.setFileType(dataFile.getFileType());
			newDataFile.setFirstLineIsHeader(true);
			
			if (TextQualifierTypes.SINGLE_QUOTE.getType()
					.equalsIgnoreCase(
							fileImportForm.getTextQualifier())) {
				newDataFile
						.setTextQualifier(TextQualifierTypes.SINGLE_QUOTE
								.getValue());
			} else if (TextQualifierTypes.DOUBLE_QUOTE.getType()
					.equalsIgnoreCase(
							fileImportForm.getTextQualifier())) {
				newDataFile
						.setTextQualifier(TextQualifierTypes.DOUBLE_QUOTE
								.getValue());
			} else if (TextQualifierTypes.NONE
					.getType()
					.equalsIgnoreCase(
							fileImportForm.getTextQualifier())) {
				newDataFile
						.setTextQualifier(TextQualifierTypes.NONE
								.getValue());
			}
			fileImportForm.setFixedWidth(false);
			DataFileFieldUtils.addDefaultFields(newDataFile, new String[0]);
		}
		return newDataFile;
	}
	
	
	private String[] getDefaultField (FileImportForm form) {

		List<FixedWidthDimensionField> fieldList = form.getFixedWidthDimensionFields();
		// The array has one slot per form row, and a row without a name leaves null in its slot.
		String[] defaultFields = new String[fieldList.size()];
		for (int index =0; index < fieldList.size(); index++) {
			String filedName = fieldList.get(index).getFieldName();
			if (filedName != null){
				defaultFields[index] = fieldList.get(index).getFieldName();
			}
		}
		return defaultFields;
	}
	

	/**
 	* Populates field meta details.
	* @param request
	*/
	private void populateFieldsMetaDetails(HttpServletRequest request) {
		// obtain needed info from the configuration
		request.setAttribute("dateOrderTypes", CubeManagementUIService.getDateOrderTypes());
		// Sets the date order and data type lists for the field rows; both paths that render the
		// preview call this.
		request.setAttribute("dataTypes", CubeManagementUIService.getDataTypes());
	}


	/**
 	* Populates file import details.
	* @param request
	*/
	protected void populateFileImportDetails(HttpServletRequest request) {
		// obtain needed info from the configuration
		request.setAttribute("fileEncodingTypes", CubeManagementUIService.getFileEncodingTypes());
		// Encoding, delimiter, qualifier and end-of-line lists are set again on every render of
		// either page.
		request.setAttribute("fieldDelimiterTypes", CubeManagementUIService.getFieldDelimiterTypes());
		request.setAttribute("textQualifierTypes", CubeManagementUIService.getTextQualifierTypes());
		request.setAttribute("endOfLineCharTypes", CubeManagementUIService.getEndOfLineCharTypes());
	}
	
	
	
	/**
 	* Gets field list.
	* @param cubeConfiguration
	* @param fileName
	* @return A List of field entities
	*/
	private List<FixedWidthDimensionField> getFieldList(CubeConfiguration cubeConfiguration, String fileName) {
		 
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		// The layout is read from the .fmt file under the feed directory's Format folder, at the
		// same path createFixedWidthFormatFile writes.
		File currentDimension = getFixedWidthDimensionFormatFile(cubeConfiguration, fileName);

		List<FixedWidthDimensionField> fieldList = new ArrayList<FixedWidthDimensionField> ();
		FixedWidthDimensionField fixedWidthDimensionField = null;
		if(currentDimension != null) {
			try	{
				fileReader = new FileReader(currentDimension);
				bufferedReader = new BufferedReader(fileReader);
				String content =  "";
				// Each line holds a name, a start and an end separated by |, and start and end
				// must parse as integers. For example, VENDOR|1|20 gives a field VENDOR from 1 to
				// 20.
				while ((content = bufferedReader.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(content, "|");
					fixedWidthDimensionField = new FixedWidthDimensionField();
					fixedWidthDimensionField.setFieldName(st.nextToken());
					fixedWidthDimensionField.setStartIndex(Integer.valueOf(st.nextToken()));
					fixedWidthDimensionField.setEndIndex(Integer.valueOf(st.nextToken()));
					fieldList.add(fixedWidthDimensionField);
				}
				fileReader.close();
				bufferedReader.close();
				
			}catch (IOException ioe) {      // catch IOException and log message
				// A missing file surfaces as a FileNotFoundException from the FileReader; it is
				// logged and leaves the list empty.
				logger.info("Unable to close Reader");
			} finally {           // finally close open streams
	            try {
	            	if ( fileReader != null ) {          // make sure file is open
		               fileReader.close();        // close file
		               fileReader = null;
	            	}
					if ( bufferedReader != null ) {          // make sure BufferedReader is open
				       bufferedReader.close();        // close file
				       bufferedReader = null;
					}
	            }
	            catch ( IOException ioe ) {
	            	logger.info("Unable to close Reader");
	            }
			}
		}
		
		// An empty list gets one blank field, so the page always has a first row to fill in.
		if (fieldList.size() == 0) {
			fieldList.add(new FixedWidthDimensionField());
		}
		return fieldList;
	}

	
	/**
 	* Accounts for Fixed Width File
	* @param cubeConfiguration
	* @param fileName
	* @param form
	* @return file name
	*/
	private String createFixedWidthFormatFile(CubeConfiguration cubeConfiguration, String fileName, FileImportForm form) {
		 
		String fixedWidthFileName = fileName + ".fmt";
		String formatFileName = null;
		
		CubeMeta cubeMeta = new CubeMeta();
		File fixedWidthFormatDir = new File(cubeMeta.getFeedDirectory(cubeConfiguration.getFeedDirectory())
				+ File.separator + "Format");
		
		// mkdir creates only the last directory, so the feed directory itself must already exist.
		if(!fixedWidthFormatDir.exists()){
			fixedWidthFormatDir.mkdir();
		}
		
		File fixedWidthFile = new File(cubeMeta.getFeedDirectory(cubeConfiguration.getFeedDirectory())
				+ File.separator + "Format" + File.separator + fixedWidthFileName);
		
		formatFileName = fixedWidthFile.getAbsolutePath();
		List<FixedWidthDimensionField> fixedWidthFileds = form.getFixedWidthDimensionFields();
		
		// Rows with a blank or null name are removed from the form's list in place. count steps
		// back after each removal, so the element that shifts into the freed slot is still
		// checked. For example, with rows A, blank, B, the blank at 1 is removed, count goes back
		// to 0 and then to 1, where B now sits.
		for (int count = 0; count < fixedWidthFileds.size(); count ++ ) {
			String fieldName = fixedWidthFileds.get(count).getFieldName();
			if (fieldName ==null || ("".equalsIgnoreCase(fieldName))) {
				fixedWidthFileds.remove(count);
				count--;
			}
		}

		BufferedWriter bufferedWriter = null;
		FileWriter fileWriter = null;
		try	{
			 // FileWriter replaces any existing layout. Each remaining row is written as
			 // name|start|end plus a newline, the format getFieldList reads back.
			 fileWriter = new FileWriter(fixedWidthFile);
			 bufferedWriter = new BufferedWriter(fileWriter);
			 fixedWidthFileds = form.getFixedWidthDimensionFields();
			 for (int index = 0; index < fixedWidthFileds.size(); index++){
				 FixedWidthDimensionField fixedWidthDimensionField = fixedWidthFileds.get(index);
				 String content = fixedWidthDimensionField.getFieldName() + "|" + 
				 fixedWidthDimensionField.getStartIndex() + "|" + 
				 fixedWidthDimensionField.getEndIndex() + "\n";
				 
				 bufferedWriter.write(content);
			 }
		}catch (IOException ioe) {      // catch IOException and display message
			System.out.println("IOException");
		} finally {           // finally close open streams
			try {                           // try to close open file streams
				if ( bufferedWriter != null ) {          // make sure BufferedWriter is open
				       bufferedWriter.close();        // close file
				       bufferedWriter = null;
				}
				if ( fileWriter != null ) {          // make sure FileWriter is open
				       fileWriter.close();        // close file
				       fileWriter = null;
				}
			}
			catch ( IOException ioe ) {
				System.out.println("Unable to close Stream Writer");
			}
			
		}
		// The absolute path is returned even when writing hit an IOException, which is only
		// printed.
		return formatFileName;
	}

	
	
	
	
	/**
 	* Gets Fixed Width Dimension Format File.
	* @param cubeConfiguration
	* @param fileName
	* @return file
	*/
	private File getFixedWidthDimensionFormatFile(CubeConfiguration cubeConfiguration, String fileName) {
		// Builds the path under the feed directory's Format folder. The File is returned whether
		// or not it exists, and the reader in getFieldList handles the missing case.
		String formaterFileName = fileName + ".fmt" ;
		
		CubeMeta cubeMeta = new CubeMeta();
		String formatDirName = cubeMeta.getFeedDirectory(cubeConfiguration.getFeedDirectory()) + File.separator + "Format";
		
		File formatFileObj = new File(formatDirName + File.separator + formaterFileName);
	    return formatFileObj;
	}


	/**
	 * Handles the custom wizard step; returns no forward.
	 */
	public ActionForward custom(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Returning null tells Struts that no forward follows, so nothing more is rendered by the
		// framework for this request.
		return null;
	}
}
