/*
 * Copies values from one record into another by matching field names: each field in the source
 * record's metadata that also exists in the target's metadata is copied, and fields the target
 * lacks are skipped.
 */
package com.melnenix.spendmanager.components.cube.spi.io.data;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;

public class NameBasedAssignmentPolicy implements AssignmentPolicy {

	public void assignValues(Record assignee, Record assignment) {
		
		// Both metadata objects are required because matching is done on field names, not on
		// positions.
		if (assignment.getMetadata() == null || assignee.getMetadata() == null) {
			throw new IllegalArgumentException("Metadata may not be null for name-based assignment policy");
		}
		
		for (Field fieldDefinition: assignment.getMetadata().getFieldMetadata()) {
			String fieldName = fieldDefinition.getName();
			if (assignee.getMetadata().getFieldPosition(fieldName) != -1) {
				assignee.setFieldValue(fieldName, assignment.getFieldValue(fieldName));
			}
		}
	}
}
