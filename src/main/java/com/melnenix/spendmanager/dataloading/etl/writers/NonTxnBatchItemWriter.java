package com.melnenix.spendmanager.dataloading.etl.writers;

import com.melnenix.spendmanager.dataloading.spi.etl.lookup.ItemExistsQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.batch.item.ClearFailedException;
import org.springframework.batch.item.FlushFailedException;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.repeat.support.RepeatSynchronizationManager;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Writes Records. This writer will be called with items one-by-one and
 * accumulates them into an internal list. On flush the accumulated items are
 * written as one batch.<br><br>
 * If writing a batch fails, its items are remembered as "failed". When a
 * failed item is written again (retry), the repeat is marked complete and the
 * accumulated items are written one by one. If {@link #itemExistsQuery} has
 * been specified, we query DB for the existence of each item; only those
 * items that don't exist are re-written.
 *<br><br>
 * Items are removed from the "failed" set as soon as they are written on retry
 * (either by skipping or by re-executing write statement).
 *
 */
public abstract class NonTxnBatchItemWriter implements ItemWriter
{
	/**
	 * Items written since the last flush; emptied after every flush, successful or not.
	 */
	private List ready = new ArrayList();

	/**
	 * Items that belonged to a flush that threw; depends on equals and hashCode of the items to
	 * find them again on retry.
	 */
	private Set failed = new HashSet();

	private ItemExistsQuery itemExistsQuery = null;

	/**
	 * Empty implementation.
	 */
	public void clear() throws ClearFailedException
	{
	}

	/**
	 * Writes the accumulated items as a regular batch.
	 */
	public void flush() throws FlushFailedException
	{
		flush(false);
	}

	/**
	 * Adds the item to the accumulated items; flushes them right away if the
	 * item failed before.
	 */
	public void write(Object item) throws Exception
	{
		// The item is queued before the failed check, so a retry flush writes it together with
		// anything else queued.
		ready.add(item);
		flushIfNecessary(item);
	}

	/**
	 * Flushes in retry mode if the given item is one that failed before.
	 */
	private void flushIfNecessary(Object output)
	{
		boolean flushWithRetry = failed.contains(output);
		if (flushWithRetry)
		{
			// Marks the current repeat as complete so that the chunk ends after this retry flush.
			RepeatSynchronizationManager.setCompleteOnly();
			flush(true);
		}
	}

	private void flush(boolean retry)
	{
		try
		{
			if (retry)
			{
				doFlush_forRetry();
			}
			else
			{
				doFlush_forRegularBatch();
			}
		}
		catch (RuntimeException e)
		{
			// Every queued item is marked failed, not just the one that broke, since a batch
			// failure cannot say which one caused it.
			failed.addAll(ready);
			throw e;
		}
		finally
		{
			// Runs even on failure, so failed items are not queued twice; they come back only
			// through write.
			ready.clear();
		}
	}

	private void doFlush_forRegularBatch() throws EmptyResultDataAccessException
	{
		// Copy of the queue; an empty queue issues no write at all.
		List processed = new ArrayList(ready);
		if (!processed.isEmpty())
		{
			writeMultipleItems(processed);
		}
	}

	private void doFlush_forRetry() throws EmptyResultDataAccessException
	{
		List processed = new ArrayList(ready);
		if (!processed.isEmpty())
		{
			Iterator iter = processed.iterator();
			while (iter.hasNext())
			{
				Object item = iter.next();

				if (this.itemExistsQuery != null)
				{
					// When an existence query is set, items already in the database are not
					// written again, so a partly applied batch can be retried.
					if (!itemExistsQuery.exists(item))
					{
						writeSingleItem(item);
					}
				}
				else
				{
					writeSingleItem(item);
				}
				
				// If there was exception we would not
				// get here. So this is here for both cases - record existed in
				// DW, or we successfully loaded it.
				failed.remove(item);
			}
		}
	}

	protected abstract void writeMultipleItems(List items);

	protected abstract void writeSingleItem(Object item);

	public void setItemExistsQuery(ItemExistsQuery itemExistsQuery)
	{
		this.itemExistsQuery = itemExistsQuery;
	}
}
