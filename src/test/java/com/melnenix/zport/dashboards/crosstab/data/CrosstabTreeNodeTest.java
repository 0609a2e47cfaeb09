package com.melnenix.zport.dashboards.crosstab.data;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * A crosstab axis node linked into its tree along its parents' ids.
 */
public class CrosstabTreeNodeTest {

    @Test
    public void parentsCreatedForANodeAreNoLeaves() {
        CrosstabTree tree = new CrosstabTree();
        CrosstabTreeNode node = new CrosstabTreeNode(9, 3, null, 3);
        node.setParents(Arrays.asList(0, 5, 7));

        node.constructParents(tree);

        assertEquals(Collections.singletonList(node), tree.getLeafNodes());
    }

    @Test
    public void parentsCreatedForANodeAreOnTheLevelsAboveIt() {
        CrosstabTree tree = new CrosstabTree();
        CrosstabTreeNode node = new CrosstabTreeNode(9, 3, null, 3);
        node.setParents(Arrays.asList(0, 5, 7));

        node.constructParents(tree);

        assertEquals(Arrays.asList(tree.getNodeById(5)), tree.getNodesByLevel(1));
        assertEquals(Arrays.asList(tree.getNodeById(7)), tree.getNodesByLevel(2));
    }
}
