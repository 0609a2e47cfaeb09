/*
 * Checks how DimensionNode formats a date-typed attribute with a pattern: null when no attribute
 * of that name was added, otherwise the stored value rewritten in the pattern.
 */
package com.melnenix.service.cube.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.impl.ColumnMetaImpl;

import org.junit.Test;

public class DimensionNodeTest {

    /**
     * The column name is the attribute key that the node looks up.
     */
    private static ColumnMeta dateColumn(String name) {
        ColumnMeta column = new ColumnMetaImpl();
        column.setName(name);
        column.setType(ColumnMeta.TYPE_DATE);
        return column;
    }

    @Test
    public void aDateColumnWithoutAValueGivesNull() {
        DimensionNode node = new DimensionNode(5, 1, 1, "Acme");
        assertNull(node.getAtributeValue(dateColumn("start_date"), "dd/MM/yyyy"));
    }

    @Test
    public void aDateColumnIsReformatted() {
        DimensionNode node = new DimensionNode(5, 1, 1, "Acme");
        node.addAttribute("start_date", "2020-03-05");
        // "2020-03-05" read as year-month-day is 5 March 2020, which dd/MM/yyyy prints as
        // 05/03/2020.
        assertEquals("05/03/2020", node.getAtributeValue(dateColumn("start_date"), "dd/MM/yyyy"));
    }
}
