package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConditionInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.drools.base.FieldImpl;
import org.drools.rule.LiteralConstraint;
import org.drools.spi.FieldValue;
import org.drools.spi.Evaluator;

/**
 * Rule condition wrapper around drools LiteralConstraint.
 * 
 */
public class RulesCondition extends LiteralConstraint
implements RulesConditionInterface
{

    /**
     * Holds whether this condition is a leaf node; it is only set and read through its accessors.
     */
    private boolean isConditionLeafNode = false;

    /**
     * Constructs an instance of this class.
     * 
     * @param dimensionName The dimension name for the fact column field extractor
     * @param dimensionValues Object that is either a single string value for drools
     * LiteralConstraint = operator or a collection of string values for the drools
     * LiteralConstraint contains operator
     * @param currentSupportedFields All dimension columns that valid for this condition
     */
    public RulesCondition(
        String dimensionName,
        Object dimensionValues,
        Map currentSupportedFields)
    {

        // evaluator 70 is the contains operator
        super(
            getFieldValue(dimensionValues),
            new FactFieldExtractor(dimensionName, currentSupportedFields),
            (dimensionValues instanceof Collection) ?
                TreeEvaluatorFactory.getTreeEvaluator(
                    70)
                : TreeEvaluatorFactory.getTreeEvaluator(
                    Evaluator.EQUAL));
        // The checks run after the superclass has been built, so a null dimensionValues is
        // rejected only after getFieldValue has returned null.
        if ((dimensionName == null)
        || (dimensionValues == null)
        || (currentSupportedFields == null)
        || currentSupportedFields.isEmpty())
            throw new IllegalArgumentException("RulesCondition cannot have a null argument (or an empty map)");
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        
        // Only a collection with two or more distinct values stores a HashMap; a single distinct
        // value is stored plainly and prints with "=".
        if (this.getField().getValue() instanceof HashMap) {
            // use Drools = Contains operator
            HashMap index = (HashMap)this.getField().getValue();
            String ids = "";
            boolean isFirst = true;
            for (Iterator iterator = index.keySet().iterator(); iterator.hasNext();) {
                Object obj = iterator.next();
                
                if (isFirst) {
                    ids += obj;
                    isFirst = false;    
                } else {
                    ids += ", " + obj;                    
                }
            }
            // The order of the ids follows HashMap iteration and can differ from the input order.
            return (((FactFieldExtractor)this.getFieldExtractor()).getFieldName() + " in (" + ids + ")");
        } else {
            // use Drools = Equals operator
            return (((FactFieldExtractor)this.getFieldExtractor()).getFieldName() + " = " + this.getField().getValue());
        }
        
    }

    /**
     * Convert a string or a collection of strings to TreeNodeFieldImpl instance.
     * 
     * @param values
     *            the string or the collection of string value
     * @return the field value, or null if values is null
     */
    private static FieldValue getFieldValue(Object values)
    {

        if (values == null)
            return null;
        else if (values instanceof Collection)
            return convertCollectionToIndex((Collection)values);
        else
            return new TreeNodeFieldImpl(
                values,
                values);
    }

    /**
     * Convert a collection of node ids into a TreeNodeFieldImpl instance.
     * 
     * @param valuesCollection
     *            the node ids
     * @return a field holding the single value or an index of all values,
     *         or null if the collection is null or empty
     */
    private static FieldValue convertCollectionToIndex(Collection valuesCollection)
    {

        // An empty collection gives a null field while the contains evaluator is still chosen.
        if ((valuesCollection == null) || valuesCollection.isEmpty())
            return null;
        // The capacity equals the input size with load factor 1.0, so filling it never triggers a
        // resize.
        HashMap hashtable = new HashMap(valuesCollection.size(), 1.0F);
        Object value = null;
        Object rootNode = null;
        for (Iterator it = valuesCollection.iterator(); it.hasNext();)
        {
            value = it.next();
            if (rootNode == null)
            {
                // The first value the iterator returns becomes the root node, which fixes equality
                // and the hash code of the field.
                rootNode = value;
            }
            hashtable.put(value, value);
        }
        // Duplicates collapse into one key; if only one value is left, the field holds that value
        // alone instead of a map.
        if( hashtable.size() == 1 )
        {
            return new TreeNodeFieldImpl( rootNode, rootNode);
        } else
        {
            return new TreeNodeFieldImpl( rootNode, hashtable);
        }
    }

    /**
     * A wrapper for the FieldImpl class providing rootNode as part of equality
     * method.
     * 
     * 
     */
    private static class TreeNodeFieldImpl extends FieldImpl
    {

        /**
         * the rootNode as part of equality method
         */
        private Object rootNode;

        public TreeNodeFieldImpl(
            Object rootNode,
            Object value)
        {

            super(value);
            if (rootNode == null)
                throw new IllegalArgumentException("TreeNodeFieldImpl cannot have rootNode null");
            this.rootNode = rootNode;
        }

        /**
         * Equality method based on rootNode.
         * 
         * @param object
         *            the other object
         * @return true if the root nodes are equal, otherwise returns false
         */
        public boolean equals(Object object)
        {

            if (this == object)
            {
                return true;
            }
            if (object instanceof TreeNodeFieldImpl)
            {
                return rootNode.equals(((TreeNodeFieldImpl)object).rootNode);
               
            }
            else
            {
                return super.equals(object);
            }
        }

        /**
         * Hashing the root node alone keeps this consistent with equals for tree fields.
         */
        public int hashCode()
        {
            return rootNode.hashCode();
        }
    }
    public boolean isConditionLeafNode()
    {
        return isConditionLeafNode;
    }
    public void setConditionLeafNode(boolean isConditionLeafNode)
    {
        this.isConditionLeafNode = isConditionLeafNode;
    }
}
