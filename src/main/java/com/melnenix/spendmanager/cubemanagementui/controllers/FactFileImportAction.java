package com.melnenix.spendmanager.cubemanagementui.controllers;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.cubemanagementui.bean.FieldMetaDetail;
import com.melnenix.spendmanager.cubemanagementui.util.CubeManagementUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * The import wizard's file import step for the cube's fact: the fact's data file, its fields and
 * their preview.
 */
public class FactFileImportAction extends FileImportAction {

	/**
	 * The fact is always the dataset this step edits, whatever the request holds.
	 */
	protected CubeDataset getCubeDataset(Cube cube, HttpServletRequest request) {
		return cube.getFact();
	}

	/**
	 * Fact fields with this role may be dropped from the file without a missing-field error.
	 */
	protected String getUndefinedRole() {
		return "UNDEFINED";
	}

	/**
	 * A fact field may not take the name of one of the cube's measures.
	 * 
	 * @return whether a field does (the message is on the request)
	 */
	protected boolean checkFactFieldWithMeasureName(Cube cube, HttpServletRequest request,
			List<FieldMetaDetail> fieldMetaDetailList) {
		// Matching ignores case, but the message lists the user's spelling; the set keeps each
		// name once even if it matches several measures.
		Set<String> usedMeasureNames = new HashSet<String>();
		for (FieldMetaDetail fieldMetaDetail : fieldMetaDetailList) {
			for (Measure measure : cube.getMeasures()) {
				if (measure.getMeasureName().equalsIgnoreCase(fieldMetaDetail.getName())) {
					usedMeasureNames.add(fieldMetaDetail.getName());
				}
			}
		}
		if (usedMeasureNames.isEmpty()) {
			return false;
		}
		// Added to the request's existing message queue and stored under the same attribute the
		// other field checks use.
		ActionMessages messages = getMessages(request);
		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
				"ui.fact.import.data.file.system.fields.measure.error.message", CubeManagementUtil.toString(usedMeasureNames)));
		request.setAttribute("importWizardPreviewSaveFailed", messages);
		return true;
	}

	/**
	 * @return the names of the fact's system fields
	 */
	protected Set<String> getSystemDefinedColumns(CmddModel cmddModel, HttpServletRequest request) {
		Set<String> names = new HashSet<String>();
		// Read from the model's own cube, not from a cube passed in, and independent of the
		// request.
		for (CubeDatasetField field : cmddModel.getCube().getFact().getSystemFields()) {
			names.add(field.getName());
		}
		return names;
	}
}
