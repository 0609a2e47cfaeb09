package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import org.apache.log4j.Logger;
import org.springframework.batch.item.support.DelegatingItemReader;
import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.util.Assert;

/**
 * Decorating reader which applies 'transformer' objects to each element
 * read from it's input data reader.
 * 
 */
public class TransformingItemReader extends DelegatingItemReader {

    private static final Logger logger = Logger
            .getLogger(TransformingItemReader.class);

    private ItemTransformer transformer;

    /**
     * The delegate is checked first, so a missing delegate is reported before a missing
     * transformer.
     */
    @Override
	public void afterPropertiesSet() throws Exception {
        super.afterPropertiesSet();

        Assert.notNull(this.transformer, "Transformer must not be null.");
    }

    @Override
	public Object read() throws Exception {

        // NOTE: returned object MUST be different than one which is read
        // from a delegate
        // (a typical scenario: delegate reads records and transformer joins
        // them
        // into lists of records).
        Object input = null;
        Object output = null;
        try {
            input = super.read();
            if (input != null) {
                // The transformer is called only for non-null input; a null from the delegate
                // means end of input and is returned as is.
                output = this.transformer.transform(input);
            }
            return output;
        } catch (Exception e) {
            logger.error("Error while reading item: ", e);
            // Exceptions that are already DataLoadingException are rethrown unchanged; anything
            // else is wrapped together with the failing input item.
            if (e instanceof DataLoadingException) {
                throw e;
            } else {
                DataLoadingException wrapped = new DataLoadingException(e.getMessage(), input, e);
                throw wrapped;
            }
        }
    }

    public void setTransformer(ItemTransformer transformer) {
        this.transformer = transformer;
    }

    /**
     * Committing the transformer state before marking the delegate keeps both at the same point in
     * the input.
     */
    @Override
    public void mark() {

        // NOTE: the scenario when reader is marked before the first
        // chunk
        // of data is processed is benign - it doesn't break rollback).

        if (this.transformer instanceof StatefulTransformer) {
            ((StatefulTransformer) this.transformer).commit();
        }
        super.mark();
    }

    @Override
    public void reset() {
        // The transformer's state is rolled back together with the delegate, so the re-read items
        // are transformed again from the same state.
        if (this.transformer instanceof StatefulTransformer) {
            ((StatefulTransformer) this.transformer).rollback();
        }
        super.reset();
    }
}
