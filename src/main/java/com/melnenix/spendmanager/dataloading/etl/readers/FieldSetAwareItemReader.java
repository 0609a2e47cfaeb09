/*
 * Declares one contract: a reader exposes its items' field names.
 */
package com.melnenix.spendmanager.dataloading.etl.readers;

public interface FieldSetAwareItemReader {

    public String[] getItemFieldNames();

}
