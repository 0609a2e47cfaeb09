package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import java.util.Iterator;
import java.util.List;

import org.springframework.batch.item.transform.ItemTransformer;

/**
 * Performs composite transformation on a shard containing elementary fields.
 * Uses the list of cell transformation - started from the first in the list.
 * For the Record items sets all exceptions show the problem item (which was preprocessed already by the previous item transformers)
 */
public class CompositeItemTransformer implements StatefulTransformer, ItemTransformer {

	/** Transformers are applied in list order, each one receiving the result of the previous one. */
	private List<ItemTransformer> itemTransformers;

	/** {@inheritDoc} */
    @Override
    public Object transform(Object item) throws Exception {
        Object result = item;
        try {
			// itemTransformers must be set before the first call; an empty list returns the item
			// unchanged.
			Iterator<ItemTransformer> iter = itemTransformers.listIterator();
            while (iter.hasNext()) {
                ItemTransformer t = iter.next();
                // Each transformer receives the previous one's output, so list order matters; a
                // transformer returning null passes null to the next one.
                result = t.transform(result);
            }
            return result;
        } catch (Exception e) {
            // Only Record items get wrapped, so the message carries the original input record (not
            // the partly transformed result); a DataLoadingException already carries its record
            // and is rethrown unchanged, which avoids wrapping it twice.
            if (item instanceof Record && !(e instanceof DataLoadingException)) {
                DataLoadingException tE = new DataLoadingException(e.getMessage(), (Record)item, e);
                throw(tE);
            }
            throw(e);
        }
    }

	public void setItemTransformers(List<ItemTransformer> itemTransformers) {
		this.itemTransformers = itemTransformers;
	}

	public List<ItemTransformer> getItemTransformers() {
		return itemTransformers;
	}

	/** {@inheritDoc} */
	@Override
	public void commit() {
		// Only transformers implementing StatefulTransformer take part in commit; the others keep
		// no state to commit.
		for (ItemTransformer t : itemTransformers)
			if (t instanceof StatefulTransformer)
				((StatefulTransformer)t).commit();
	}

	/** {@inheritDoc} */
	@Override
	public void rollback() {
		// Rollback visits the same transformers in the same order as commit.
		for (ItemTransformer t : itemTransformers)
			if (t instanceof StatefulTransformer)
				((StatefulTransformer)t).rollback();
	}
}
