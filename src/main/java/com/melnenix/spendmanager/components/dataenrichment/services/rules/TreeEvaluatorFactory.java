/*
 * Supplies Drools evaluators that compare tree node identifiers in rule conditions.
 * getTreeEvaluator maps an operator code to one of two shared evaluator instances and throws for
 * any other code. The equality evaluator compares two numeric ids by value. The subtree evaluator
 * takes either a Map used as an index of the subtree's nodes, where membership means the node has
 * a non-null entry, or a single value compared with equals.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import java.util.Map;

import org.drools.base.BaseEvaluator;
import org.drools.spi.Evaluator;

/**
 * This factory builds evaluators for tree-based comparisson operators
 *
 */
public class TreeEvaluatorFactory {

    /**
     * Returns the evaluator for the given operator: 1 is node equality,
     * 70 is membership in a subtree.
     */
    public static Evaluator getTreeEvaluator( int op ) {
        // Each case returns a shared stateless instance, so callers get the same object on every
        // call for a given code; an unknown code fails with a RuntimeException instead of
        // returning null.
        switch ( op ) {
            case Evaluator.EQUAL:
                return NodeEqualEvaluator.INSTANCE;
            case 70:
                return BelongsToTreeEvaluator.INSTANCE;
            default:
                throw new RuntimeException( "Operator '" + op + "' does not exist for TreeEvaluator" );

        }
    }
  
    
    /**
     * Equal evaluator for tree-based comparisson.
     * 
     *
     */
    static class NodeEqualEvaluator extends BaseEvaluator {
        public static final Evaluator INSTANCE = new NodeEqualEvaluator();

        private NodeEqualEvaluator(){
            // Registers with the base evaluator as integer-typed with the EQUAL operator, the same
            // code that selects this evaluator in getTreeEvaluator.
            super( Evaluator.INTEGER_TYPE,
                    Evaluator.EQUAL );
        }
        

        
        /**
         * Two nulls are equal and null against a non-null is not; otherwise the first value must
         * be a Number and Number.equals decides, so Integer 5 and Long 5 are not equal because
         * their types differ.
         */
        public boolean evaluate(Object object1,  Object object2) {
            if (object1 == null) {
            	return (object2 == null) ? true : false;
            } else {
                Number pnode1 = (Number)object1;
            	return pnode1.equals(object2) ;
            }
        }
        
        public String toString() {
            return "Node ID ==";
        }
    }
     
    
    
    /**
     * Belongs to Subtree evaluator for tree-based comparisson.
     * 
     *
     */
    static class BelongsToTreeEvaluator extends BaseEvaluator {
        public static final Evaluator INSTANCE = new BelongsToTreeEvaluator();

        private BelongsToTreeEvaluator(){
            // Registered under operator code 70, matching the case that selects it in
            // getTreeEvaluator.
            super( Evaluator.INTEGER_TYPE,
                   70 );
        }
        

        
        /**
         * A null node never belongs. When the second argument is a Map, the node belongs only if
         * the map holds a non-null value under it as key, e.g. node 12 against a map with a value
         * under 12 gives true; any other second argument falls back to equals, so a node belongs
         * to a subtree rooted at itself.
         */
        public boolean evaluate(Object pnode, Object rootNodeOfSubTree) {
            if (pnode == null) {
            	return false;
            } else {
            	boolean retVal = false;
            	if (rootNodeOfSubTree instanceof Map) {
            		Map index = (Map) rootNodeOfSubTree;
                    return (index != null && index.get(pnode) != null);
            	} else {
                    retVal = pnode.equals(rootNodeOfSubTree);
                    return retVal;
            	}
            }
        }
        
        public String toString() {
            return "Node with Id belongs to Subtree ";
        }
    }
    
}
