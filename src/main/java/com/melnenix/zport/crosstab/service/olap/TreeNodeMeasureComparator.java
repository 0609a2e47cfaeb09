package com.melnenix.zport.crosstab.service.olap;

import java.util.Comparator;

/*** Comparator for sorting TreeNode by measure value
 *
 */
public class TreeNodeMeasureComparator implements Comparator<TreeNode> {

    private String sortAttribute;
    private boolean sortDesc;

    /**
     * @param sortDesc
     */
    public TreeNodeMeasureComparator(String sortAttribute, boolean sortDesc) {
        this.sortAttribute = sortAttribute;
        this.sortDesc = sortDesc;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(TreeNode o1, TreeNode o2) {

        int order = 0;
        // 4 - vitual node - typically named as sum of .. place last
        if (o1.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) {
            return o2.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN ? 0 : 1;
        }
        if (o2.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) {
            return -1;
        }

        Number number1 = o1.getMeasureValue(sortAttribute);
        Number number2 = o2.getMeasureValue(sortAttribute);
        // Both nodes must have a value for the measure, or this throws NullPointerException.
        order = Double.compare(number1.doubleValue(), number2.doubleValue());
        if (sortDesc) {
            order = -order;
        }

        // resolve ties at the same level
        if (order == 0) {
            order = Double.compare(o1.getId(), o2.getId());
        }
        return order;
    }

}
