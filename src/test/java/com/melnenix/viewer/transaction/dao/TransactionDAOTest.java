/*
 * Builds TransactionAttributes from a spend-fact key column and two chosen columns from two
 * different custom-field tables. It asks TransactionDAO for its query and checks that the fact key
 * is equated to each table's TRANSACTION_ID through that table's alias.
 */
package com.melnenix.viewer.transaction.dao;

import static org.junit.Assert.assertTrue;

import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.viewer.transaction.data.TransactionAttributes;

import org.junit.Test;

public class TransactionDAOTest {

	private static DetailColumn column(String table, String alias, String name) {
		DetailColumn c = new DetailColumn();
		c.setTableName(table);
		c.setTableAlias(alias);
		c.setName(name);
		return c;
	}

	/** Each custom-field fact table is joined to the spend fact, not only the first one. */
	@Test
	public void everyCustomFieldTableIsJoined() {
		TransactionAttributes ta = new TransactionAttributes();
		ta.setFactSpendTransKeyColumn(column("FACT_SPEND_TRANSACTION", "F", "TRANSACTION_ID"));
		ta.getFactColsChosen().add(column("FACT_SPEND_TRANSACTION_CF_A", "CA", "A1"));
		ta.getFactColsChosen().add(column("FACT_SPEND_TRANSACTION_CF_B", "CB", "B1"));
		ta.setSelectClause("CA.A1, CB.B1");
		String query = new TransactionDAO("spend").buildQuery(ta);
		// The expected form is F.TRANSACTION_ID = alias.TRANSACTION_ID, with the fact alias on the
		// left and one such condition for each alias.
		assertTrue(query, query.contains("F.TRANSACTION_ID = CA.TRANSACTION_ID"));
		assertTrue(query, query.contains("F.TRANSACTION_ID = CB.TRANSACTION_ID"));
	}
}
