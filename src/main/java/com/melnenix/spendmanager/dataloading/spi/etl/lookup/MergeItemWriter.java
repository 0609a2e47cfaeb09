/*
 * Routes each Record by whether its natural key is found in the surrogate key lookup. Unknown keys
 * go to the new-items writer. Known keys have the found surrogate key copied into the record's
 * value field before going to the existing-items writer. Both writers and the lookup must be set
 * before afterPropertiesSet. clear and flush pass through to both writers in turn.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.lookup;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.springframework.batch.item.ClearFailedException;
import org.springframework.batch.item.FlushFailedException;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.validator.ValidationException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Merges the item containing natural key with an entry in the database.
 * The algorithm is:
 *  <verbatim>
 *  check if the natural key is known to the surrogate key lookup
 *  if exists
 *      database.update(record)
 *  else
 *    database.insert(record)
 *  </verbatim>
 */
public class MergeItemWriter
        implements ItemWriter, InitializingBean {

    /**
     * Supplies the natural key field name, the field that receives the surrogate key, and the key
     * mapping.
     */
    protected Lookup surrogateKeyLookup;

    /**
     * Item writer that inserts new items to database
     */
    private ItemWriter newItemsWriter;

    /**
     * Writes records whose natural key is already in the lookup.
     */
    private ItemWriter existingItemsWriter;

    public MergeItemWriter() {
        super();
    }

    public MergeItemWriter(ItemWriter newItemsWriter, ItemWriter existingItemsWriter) {
        this.newItemsWriter = newItemsWriter;
        this.existingItemsWriter = existingItemsWriter;
    }

    public ItemWriter getNewItemsWriter() {
        return newItemsWriter;
    }

    public void setNewItemsWriter(ItemWriter newItemsWriter) {
        this.newItemsWriter = newItemsWriter;
    }

    public ItemWriter getExistingItemsWriter() {
        return existingItemsWriter;
    }

    public void setExistingItemsWriter(ItemWriter existingItemsWriter) {
        this.existingItemsWriter = existingItemsWriter;
    }


    public Lookup getSurrogateKeyLookup() {
	return surrogateKeyLookup;
    }

    public void setSurrogateKeyLookup(Lookup surrogateKeyLookup) {
	this.surrogateKeyLookup = surrogateKeyLookup;
    }

    public void write(Object item)
            throws Exception {

		// A null item is passed first to the new-items writer and then to the existing-items
		// writer.
		if (item == null)
		{
		    try {
				newItemsWriter.write(item);
		    } catch (Throwable t) {
				throw t;
		    }
		    try {
				existingItemsWriter.write(item);
		    } catch (Throwable t) {
				throw t;
		    }
		}

		Assert
			.isInstanceOf(
				Record.class,
				item,
				"Data merge is applicable only to the data of Record type: the type used is " + item.getClass());
		Record record = (Record) item;	
		// The natural key is read from the field named by the lookup's key field name.
		Serializable keyValue = record.getFieldValue(surrogateKeyLookup.getKeyFieldName());
         
		
		 
		// Validation
		if (StringUtils.isBlank((String)keyValue))
		{
			throw new ValidationException("File source for dimension " + record.getSourceName() + " does not have a natural key.");
		}
		
		
		Object key = keyValue;
		if (key == null)
			throw new ValidationException("Record does not have a natural key");
		// The lookup checks committed entries first, then entries that were put but not yet
		// committed.
		Serializable reference = surrogateKeyLookup.getKeyValue(key);

		// For example, key "ACME" that is absent is written as new. Nothing here adds the key to
		// the lookup, so the lookup stays as it was.
		if (reference == null) {			
			newItemsWriter.write(item);
		} else {
			// existing entry: store its surrogate key in the record before updating
			record.setFieldValue(surrogateKeyLookup.getValueFieldName(),  reference);
			existingItemsWriter.write(item);
	    }
    }

    public void afterPropertiesSet() throws Exception {
        Assert.notNull(newItemsWriter);
        Assert.notNull(existingItemsWriter);
		Assert.notNull(surrogateKeyLookup, "Key lookup object must not be null.");
    }

	/**
	 * The finally block makes sure the existing-items writer is cleared even if the new-items
	 * writer's clear throws. If both throw, the second exception is the one that propagates.
	 */
	public void clear() throws ClearFailedException {
		try {
			newItemsWriter.clear();
		}
		finally {
			existingItemsWriter.clear();
		}

	}

	/**
	 * Both writers are flushed in the same order as clear, with the same guarantee.
	 */
	public void flush() throws FlushFailedException {
		try {
			newItemsWriter.flush();
		}
		finally {
			existingItemsWriter.flush();
		}
	}


}
