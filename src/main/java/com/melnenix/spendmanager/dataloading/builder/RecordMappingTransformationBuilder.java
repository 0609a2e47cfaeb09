/*
 * Builds a RecordMappingTransformation that maps source records onto a target cube dataset.
 * setTargetDataset and setRecordMetadata must be called before buildTransformer, or createMapping
 * fails on the null target. The mapping takes field names from the dataset's own mapping, and a
 * default value is filled in for each target field that has no source.
 */
package com.melnenix.spendmanager.dataloading.builder;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;
import com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.RecordMapping;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.RecordMappingTransformation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordMappingTransformationBuilder extends
		AbstractItemTransformationBuilder
{
	/**
	 * This map is handed to the RecordMapping by reference and is filled in during the build, so
	 * caller-supplied defaults survive and generated ones are added alongside them.
	 */
	private Map<String, Serializable> defaultValues = new HashMap<String, Serializable>();

	private CubeDataset target;

	private RecordMetadata recordMeta;

	public RecordMappingTransformationBuilder() {

	}

	public void setTargetDataset(CubeDataset ds) {
		this.target = ds;
	}

	public void setRecordMetadata(RecordMetadata recordMeta) {
		this.recordMeta = recordMeta;
	}

	@Override
	public void buildTransformer() {
		RecordMappingTransformation recordMappingTransformation = new RecordMappingTransformation();
		RecordMapping recordMapping = createMapping();
		recordMappingTransformation.setRecordMapping(recordMapping);
		itemTransformer = recordMappingTransformation;
	}

	private RecordMapping createMapping() {
		Map<String, String> nameBasedFieldMapping = target
				.getDatasetToDataSourceFieldNameMappping();
		RecordMapping recordMapping = new RecordMapping();
		List<? extends Field> targetFields = target.getFields();

		recordMapping.setRecordMetadata(recordMeta);
		recordMapping.setFieldMapping(nameBasedFieldMapping);
		// The defaults are computed after the field mapping is set, from the same map, so only the
		// target fields missing from it get defaults.
		addDefaultValuesForUnmappedFields(nameBasedFieldMapping, targetFields);
		recordMapping.setDefaultValues(defaultValues);
		return recordMapping;
	}

	private void addDefaultValuesForUnmappedFields(
			Map<String, String> targetToSourceFieldNameMapping,
			List<? extends Field> targetFields) {
		for (Field targetField : targetFields) {
			Object fieldLocatorInSource = targetToSourceFieldNameMapping
					.get(targetField.getName());
			// Example: target fields A and B with only A mapped; B gets a value from
			// RecordMetadata.createDefaultFieldValue unless defaultValues already holds one for B.
			if (fieldLocatorInSource == null) {
				Serializable fieldValue = defaultValues.get(targetField
						.getName());
				if (fieldValue == null) {
					fieldValue = RecordMetadata
							.createDefaultFieldValue(targetField);
					defaultValues.put(targetField.getName(), fieldValue);
				}
			}
		}
	}

	public Map<String, Serializable> getDefaultValues() {
		return this.defaultValues;
	}

	public void setDefaultValues(Map<String, Serializable> defaultValues) {
		// Replacing the map after buildTransformer does not affect a mapping already built, which
		// keeps the old map.
		this.defaultValues = defaultValues;
	}
}
