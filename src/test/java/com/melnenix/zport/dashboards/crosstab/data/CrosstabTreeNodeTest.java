package com.melnenix.zport.dashboards.crosstab.data;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/**
 * A crosstab axis node linked into its tree along its parents' ids: node 9 on level 3 under 0, 5 and 7, which the
 * tree does not hold yet.
 */
public class CrosstabTreeNodeTest {

    private CrosstabTree tree = new CrosstabTree();

    private CrosstabTreeNode node = new CrosstabTreeNode(9, 3, null, 3);

    @Before
    public void constructTheParentsOfTheNode() {
        node.setParents(Arrays.asList(0, 5, 7));
        node.constructParents(tree);
    }

    @Test
    public void parentsCreatedForANodeAreNoLeaves() {
        assertEquals(Collections.singletonList(node), tree.getLeafNodes());
    }

    @Test
    public void parentsCreatedForANodeAreOnTheLevelsAboveIt() {
        assertEquals(Arrays.asList(tree.getNodeById(5)), tree.getNodesByLevel(1));
        assertEquals(Arrays.asList(tree.getNodeById(7)), tree.getNodesByLevel(2));
    }
}
