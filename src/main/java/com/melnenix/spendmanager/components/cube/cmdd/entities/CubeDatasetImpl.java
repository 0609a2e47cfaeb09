/*
 * Keeps a dataset's fields and answers lookups on them by name, id and role. It also reads the
 * dataset's data source from the links it inherits from LinkAwareAdapter. Non-system fields live
 * in one list, and getFields joins a copy of them with getSystemFields. getFields then throws if
 * any field has a null id. Every name, id and role lookup goes through getFields, so one id-less
 * field makes all of them fail. The data source is the first link flagged as one, and
 * findDataFile, findSourceDataset and the field-name mapping branch on its concrete link type.
 * setCmddModel must run before findDataFile or setFeedFile, which both use the model.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DataSourceLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromDatasetLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromFileLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.FieldSetDataSourceLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class CubeDatasetImpl extends LinkAwareAdapter implements CubeDataset
{
	/**
	 * Holds only non-system fields, in the order added; duplicates are not rejected, and name
	 * lookups return the first match.
	 */
	protected List<CubeDatasetField> dataFields = new ArrayList<CubeDatasetField>();
	private DatasetType datasetType;
	private CmddModel cmddModel;

	/**
	 * The type given here fixes isFact and isDimension; a null type makes both return false.
	 */
	CubeDatasetImpl(DatasetType datasetType)
	{
		this.datasetType = datasetType;
	}

	public void removeAllFields()
	{
		this.dataFields.clear();
	}

	/**
	 * Returns null and changes nothing when no field has this name.
	 */
	public CubeDatasetField removeFieldByName(String attributeName)
	{
		CubeDatasetField attribute = findFieldByName(attributeName);
		if (attribute != null)
		{
			this.dataFields.remove(attribute);
		}
		return attribute;
	}

	/**
	 * Attaches the field to this dataset; system fields are not kept in the data field list.
	 */
	public void addField(CubeDatasetField attribute)
	{
		// The back-reference is set even for system fields, although they are not added to
		// dataFields.
		attribute.setDataset(this);

		if (!attribute.isSystem())
		{
			dataFields.add(attribute);
		}
	}

	public List<CubeDatasetField> getDataFields()
	{
		// A copy is returned, so callers that add to or remove from the result do not change this
		// dataset.
		List<CubeDatasetField> dataAttributes = new ArrayList<CubeDatasetField>(dataFields);
		return dataAttributes;
	}

	public List<CubeDatasetField> getSystemFields()
	{
		// Empty here; getFields uses whatever an overriding subclass returns.
		return Collections.emptyList();
	}

	public List<CubeDatasetField> getFields()
	{
		List<CubeDatasetField> allFields = new ArrayList<CubeDatasetField>();
		allFields.addAll(getDataFields());
		allFields.addAll(getSystemFields());

		for (CubeDatasetField field : allFields)
		{
		// Rejects the whole field set if any field, data or system, has a null id, naming the
		// offending field in the message.
		if(field.getId() == null){
			throw new IllegalStateException("Invalid cmdd. field Id is null. field name:" + field.getName());		
		}	
		}
		
		return allFields;
	}

	public CubeDatasetField setFieldRole(String name, String role, boolean isUniqueRole)
	{
		// With a unique role, the role is cleared from all fields first. If the name is then not
		// found, no field holds the role afterwards and null is returned.
		if (isUniqueRole == true)
		{
			clearRole(role);
		}
		CubeDatasetField attribute = null;
		attribute = findFieldByName(name);

		if (attribute != null)
		{
			attribute.setRole(role);
		}

		return attribute;
	}

	public void clearRole(String role)
	{
		List<CubeDatasetField> attributesWithRole = findFieldsByRole(role);
		for (CubeDatasetField attribute : attributesWithRole)
		{
			attribute.setRole(null);
		}
	}

	public CubeDatasetField findFieldByName(String attributeName)
	{
		CubeDatasetField foundAttribute = null;
		List<CubeDatasetField> allFields = getFields();

		for (CubeDatasetField attribute : allFields)
		{
			// Exact, case-sensitive match; fields with a null name never match, and a null
			// argument matches nothing.
			if (attribute.getName() != null && attribute.getName().equals(attributeName))
			{
				foundAttribute = attribute;
				break;
			}
		}

		return foundAttribute;
	}

	public CubeDatasetField findFieldByRole(String attributeRole)
	{
		CubeDatasetField foundAttribute = null;
		List<CubeDatasetField> allFields = getFields();

		for (CubeDatasetField attribute : allFields)
		{
			// A null argument never matches, because fields with a null role are skipped.
			if (attribute.getRole() != null && attribute.getRole().equals(attributeRole))
			{
				foundAttribute = attribute;
				break;
			}
		}

		return foundAttribute;
	}

	public List<CubeDatasetField> findFieldsByRole(String attributeRole)
	{
		List<CubeDatasetField> foundAttributes = new ArrayList<CubeDatasetField>();
		List<CubeDatasetField> allFields = getFields();

		for (CubeDatasetField attribute : allFields)
		{
			if (attribute.getRole() != null && attribute.getRole().equals(attributeRole))
			{
				foundAttributes.add(attribute);
			}
		}

		return foundAttributes;
	}

	public DataSourceLink getDataSourceLink()
	{
		Link dataSourceLink = null;

		// Returns the first link flagged as a data source, or null when there is none; the cast
		// below requires such a link to be a DataSourceLink.
		for (Link link : this.getLinks())
		{
			if (link.isDataSourceLink() == true)
			{
				dataSourceLink = link;
				break;
			}
		}

		return (DataSourceLink) dataSourceLink;
	}

	public DataSourceLink removeDataSourceLink()
	{
		DataSourceLink link = getDataSourceLink();
		if (link != null)
		{
			removeLink(link);
		}
		return link;
	}

	public String getDataSourceType()
	{
		DataSourceLink link = getDataSourceLink();
		String type = null;
		if (link != null)
		{
			type = link.getDataSourceType();
		}
		return type;
	}

	public boolean isFact()
	{
		return DatasetType.FACT.equals(this.datasetType);
	}

	public boolean isDimension()
	{
		return DatasetType.DIMENSION.equals(this.datasetType);
	}

	public DataFile findDataFile()
	{
		DataFile file = null;
		DataSourceLink dsLink = getDataSourceLink();
		// Any other link type, or no link at all, gives a null result.
		if (dsLink instanceof DerivedFromFileLink)
		{
			DerivedFromFileLink fileLink = (DerivedFromFileLink) dsLink;
			String fileId = fileLink.getFileId();
			file = this.getCmddModel().findDataFileById(fileId);
		}

		return file;
	}

	public CubeDataset findSourceDataset()
	{
		CubeDataset sourceDataset = null;
		DataSourceLink link = getDataSourceLink();
		// The link target is cast to CubeDataset; any other link type gives null.
		if (link instanceof DerivedFromDatasetLink)
		{
			DerivedFromDatasetLink dLink = (DerivedFromDatasetLink) link;
			return (CubeDataset) dLink.getLinkTarget();
		}
		return sourceDataset;
	}

	/**
	 * @return the cmddModel
	 */
	public CmddModel getCmddModel()
	{
		return cmddModel;
	}

	/**
	 * @param cmddModel the cmddModel to set
	 */
	public void setCmddModel(CmddModel cmddModel)
	{
		this.cmddModel = cmddModel;
	}

	/**
	 * Registers the data file with the model if needed and links this dataset to it.
	 *
	 * @param dataFile
	 */
	public void setFeedFile(DataFile dataFile)
	{
		// The file is registered with the model only when no file with its id is there, so a
		// repeat call reuses the stored entry; the link is added on every call.
		DataFile existingDataFile = this.cmddModel.findDataFileById(dataFile.getFileId());
		if (existingDataFile == null)
		{
			cmddModel.addDataFile(dataFile);
		}

		cmddModel.addDerivedFromFileLink(this, dataFile);
	}

	public String findFieldIdByName(String fieldName)
	{
		String fieldId = null;
		// A null name returns null at once, before getFields can run its id check.
		if (fieldName == null)
		{
			return null;
		}
		List<CubeDatasetField> allFields = getFields();
		for (CubeDatasetField f : allFields)
		{
			if (fieldName.equals(f.getName()))
			{
				fieldId = f.getId();
				break;
			}
		}
		return fieldId;
	}

	public String findFieldNameById(String fieldId)
	{
		String fieldName = null;
		if (fieldId == null)
		{
			return null;
		}
		List<CubeDatasetField> allFields = getFields();
		for (CubeDatasetField f : allFields)
		{
			if (fieldId.equals(f.getId()))
			{
				fieldName = f.getName();
				break;
			}
		}
		return fieldName;
	}

	public Map<String, String> getDatasetToDataSourceFieldNameMappping()
	{
		// The data source link must be a FieldSetDataSourceLink or absent, which gives null; any
		// other link type makes this cast throw ClassCastException.
		FieldSetDataSourceLink fsLink = (FieldSetDataSourceLink)getDataSourceLink();
		if (fsLink == null)
		{
			return null;
		}
		return fsLink.getOwnerToSourceFieldNameMappings();
	}

}
