/*
 * Builds a tree of a root, a Company node and one User child under it, draws the extra cells of a
 * tree cell holding Company, and looks in the HTML for the toggle-expand command aimed at that
 * cell's row and column.
 */
package com.dorsavik.web.table;

import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * With expand/collapse on, a node that has children is drawn with its toggle command.
 */
public class WebTreeNodeCellHyperLinkViewGeneratorTest {

    @Test
    public void aNodeWithChildrenGetsItsToggleCommand() {
        DefaultWebTreeNodeModel root = new DefaultWebTreeNodeModel("root");
        DefaultWebTreeNodeModel company = new DefaultWebTreeNodeModel("Company", "c1");
        root.add(company);
        company.add(new DefaultWebTreeNodeModel("User", "u1"));
        WebTableGeneratorEnv tableEnv = new DefaultWebTableGeneratorEnv(WebTableGeneratorEnv.FORMAT_HTML,
                null, null, false, "main", "/expensemap");
        StringWriter html = new StringWriter();
        // The 3 and 0 given to the cell and to its env are the row and col values the expected
        // command carries, so the generator must take them from here.
        new WebTreeNodeCellHyperLinkViewGenerator(true, true).generateExtraCells(new WebTableCellViewGeneratorEnv(
                new PrintWriter(html, true), tableEnv, 3, 0, new WebTreeCell(1, 1, 3, 0, company, false, true), 1, 1));
        assertTrue(html.toString(), html.toString().contains(WebControllerUtil.genCommandString(new WebCommand("main",
                WebTreeTableController.COMMNAD_TOGGLE_EXPAND, new String[] {"row", "col"}, new String[] {"3", "0"}))));
    }
}
