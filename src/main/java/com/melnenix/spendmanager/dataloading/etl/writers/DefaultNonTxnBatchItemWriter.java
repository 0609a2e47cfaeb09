package com.melnenix.spendmanager.dataloading.etl.writers;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.springframework.batch.item.ClearFailedException;
import org.springframework.batch.item.database.ItemPreparedStatementSetter;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.PreparedStatementCallback;

/**
 * Writes items with a JDBC update statement per item, or one JDBC batch per flush; which one is
 * chosen by the retry logic in NonTxnBatchItemWriter.
 */
public class DefaultNonTxnBatchItemWriter extends NonTxnBatchItemWriter
{

	/**
	 * The key includes this instance's hash code so that two writers of this class get different
	 * keys unless one is set explicitly.
	 */
	private String resourceKey = DefaultNonTxnBatchItemWriter.class.getName()
			+ "@" + this.hashCode() + ".ITEMS_PROCESSED";

	protected String getResourceKey()
	{
		return this.resourceKey;
	}

	public void setResourceKey(String resourceKey)
	{
		this.resourceKey = resourceKey;
	}

	private JdbcOperations jdbcTemplate;

	private ItemPreparedStatementSetter preparedStatementSetter;

	private String sql;

	private boolean assertUpdates = true;

	/**
	 * Set the flag to indicate that an assertion should be made that all items
	 * written actually resulted in rows being updated (or deleted).
	 * 
	 * @param assertUpdates
	 *            the assertUpdates to set
	 */
	public void setAssertUpdates(boolean assertUpdates)
	{
		this.assertUpdates = assertUpdates;
	}

	/**
	 * The SQL statement to execute for each item written.
	 * 
	 * @param sql
	 *            the SQL to set
	 */
	public void setSql(String sql)
	{
		this.sql = sql;
	}

	/**
	 * A callback for preparing statements. Sets the parameters in the
	 * prepared statement provided from the item being written.
	 * 
	 * @param preparedStatementSetter
	 *            the preparedStatementSetter to set
	 */
	public void setItemPreparedStatementSetter(
			ItemPreparedStatementSetter preparedStatementSetter)
	{
		this.preparedStatementSetter = preparedStatementSetter;
	}

	/**
	 * Public setter for the {@link JdbcOperations}.
	 * 
	 * @param jdbcTemplate
	 *            the jdbcTemplate to set
	 */
	public void setJdbcTemplate(JdbcOperations jdbcTemplate)
	{
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Writes a single item to the database with one update statement.
	 */
	protected void writeSingleItem(final Object item)
	{
		// The callback returns the update count boxed as an Integer; the cast relies on
		// executeUpdate's int being autoboxed.
		int value = ((Integer) jdbcTemplate.execute(this.sql, new PreparedStatementCallback()
				{

			public Object doInPreparedStatement(PreparedStatement ps)
			throws SQLException, DataAccessException
			{
				preparedStatementSetter.setValues(item, ps);
				return ps.executeUpdate();
			}
				})).intValue();
		if (assertUpdates)
		{
			// Zero rows affected counts as a failure only when assertUpdates is true; the
			// exception then marks the item as failed in the caller.
			if (value == 0)
			{
				throw new EmptyResultDataAccessException("Item did not update any rows: ["
						+ item + "]", 1);
			}
		}
	}

	/**
	 * Writes all items to the database using one batch of statements.
	 */
	protected void writeMultipleItems(final List items)
	{
		// All items share one PreparedStatement: parameters are set per item and added to the
		// batch, so the SQL must take exactly the parameters the setter fills.
		int[] values = (int[]) jdbcTemplate.execute(this.sql, new PreparedStatementCallback()
				{

			public Object doInPreparedStatement(PreparedStatement ps)
			throws SQLException, DataAccessException
			{
				Iterator iterator = items.iterator();
				while (iterator.hasNext())
				{
					Object item = iterator.next();
					preparedStatementSetter.setValues(item, ps);
					ps.addBatch();
				}
				return ps.executeBatch();
			}
				});
		if (assertUpdates)
		{
			// Entry i of the batch result matches items.get(i), because the items were added to
			// the batch in list order.
			for (int i = 0; i < values.length; i++)
			{
				int value = values[i];
				// Only an exact zero fails; negative counts such as Statement.SUCCESS_NO_INFO pass
				// the check.
				if (value == 0)
				{
					throw new EmptyResultDataAccessException("Item " + i + " of " + values.length
							+ " did not update any rows: [" + items.get(i) + "]", 1);
				}
			}
		}
	}

	/**
	 * Overrides the empty clear of the base class; nothing is done and no state is reset.
	 */
	public void clear() throws ClearFailedException
	{
	}
}
