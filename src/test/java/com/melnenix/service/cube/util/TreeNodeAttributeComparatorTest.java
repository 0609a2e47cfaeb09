/*
 * Checks that an ascending sort of TreeNodes on an attribute puts the nodes lacking that attribute
 * after all the others.
 */
package com.melnenix.service.cube.util;

import static org.junit.Assert.assertEquals;

import com.melnenix.service.cube.data.SortAttribute;
import com.melnenix.service.cube.data.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class TreeNodeAttributeComparatorTest {

    /**
     * Every node gets a CODE attribute, but REGION only when region is non-null, so a null
     * argument models a missing attribute.
     */
    private static TreeNode node(int id, String region) {
        TreeNode node = new TreeNode();
        node.setId(id);
        node.addAttribute("CODE", "c" + id);
        if (region != null) {
            node.addAttribute("REGION", region);
        }
        return node;
    }

    @Test
    public void missingValueSortsAfterValues() {
        SortAttribute sort = new SortAttribute();
        sort.setSortColumnName("REGION");
        sort.setAscendingSort(true);
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        nodes.add(node(1, "B"));
        nodes.add(node(2, null));
        nodes.add(node(3, "A"));
        Collections.sort(nodes, new TreeNodeAttributeComparator(sort, Locale.US));
        // Ascending order gives A (id 3), then B (id 1), then the node without REGION (id 2).
        assertEquals(3, nodes.get(0).getId());
        assertEquals(1, nodes.get(1).getId());
        assertEquals(2, nodes.get(2).getId());
    }
}
