package com.melnenix.zport.crosstab.service.olap;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/*** Comparator for sorting TreeNode by attribue name
 * this is case insensitive
 *
 */
public class TreeNodeAttributeComparator implements Comparator<TreeNode> {

    private Collator collator;
    private String sortAttribute;
    private boolean sortDesc;

    /**
     * @param sortDesc
     */
    public TreeNodeAttributeComparator(String sortAttribute, boolean sortDesc, Locale locale) {
        this.sortAttribute = sortAttribute;
        this.collator = (locale != null) ? Collator.getInstance(locale) : Collator.getInstance();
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
        // A missing value sorts after any set value and two missing values tie; otherwise the
        // value type of o1 picks the branch, and o2 values of another type fail the cast.
        if (o1.getAtributeValue(sortAttribute) == null || o2.getAtributeValue(sortAttribute) == null) {
            if (o1.getAtributeValue(sortAttribute) != o2.getAtributeValue(sortAttribute)) {
                order = o1.getAtributeValue(sortAttribute) == null ? 1 : -1;
            }
        } else if (o1.getAtributeValue(sortAttribute) instanceof String) {
            String att1 = (String) o1.getAtributeValue(sortAttribute);
            String att2 = (String) o2.getAtributeValue(sortAttribute);
            if (att1 != null && att2 != null) {
                // Both sides are upper cased before the locale collator compares them, so the
                // order ignores case.
                order = collator.compare(att1.toUpperCase(), att2.toUpperCase());
            }
        } else if (o1.getAtributeValue(sortAttribute) instanceof Integer) {
            Integer att1 = (Integer) o1.getAtributeValue(sortAttribute);
            Integer att2 = (Integer) o2.getAtributeValue(sortAttribute);
            if (att1 != null && att2 != null) {
                order = Double.compare(Double.parseDouble(att1.toString()), Double.parseDouble(att2.toString()));
            }
        } else if (o1.getAtributeValue(sortAttribute) instanceof Double) {
            Double att1 = (Double) o1.getAtributeValue(sortAttribute);
            Double att2 = (Double) o2.getAtributeValue(sortAttribute);
            if (att1 != null && att2 != null) {
                order = Double.compare(att1, att2);
            }
        }
        // Negating reverses the order; the id tie break below stays ascending in both directions.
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
