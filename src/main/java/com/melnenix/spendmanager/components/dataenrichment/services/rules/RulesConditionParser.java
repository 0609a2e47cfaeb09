package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RulesConditionParser 
{    
    private RulesConditionParser()
    {
    }
    /**
     * Expands a list of OR groups into every combination that takes one element from each group;
     * three groups of three elements give 27 lists.
     */
    public static List[] transformOrConditionsIntoAndConditions(List[] orTypeConditions ){
        ArrayList andTypeConditions = useDistributiveBooleanAxiomToGetConditionsJoinedByAnd(orTypeConditions, 0);
        return (List[]) andTypeConditions.toArray(new List[andTypeConditions.size()]);
    }
    private static ArrayList useDistributiveBooleanAxiomToGetConditionsJoinedByAnd(List[] orTypeConditions, int currentIndex) {
        if(orTypeConditions == null || currentIndex < 0)
            throw new IllegalArgumentException("createAllPermutationsOfElementsInLists has a null 'or' type conditions parameter or an invalid index");
            
        // The base case returns an empty list, so zero groups give an empty result rather than one
        // empty combination.
        if(currentIndex == orTypeConditions.length)  // If the recursion reaches the end, an empty list is returned
            return new ArrayList(); 
            
        // A null or empty group throws, so callers must remove empty groups first; an empty group
        // means no combination can be formed.
        if(currentIndex >= orTypeConditions.length || orTypeConditions[currentIndex] == null || orTypeConditions[currentIndex].isEmpty() )
            throw new IllegalArgumentException("createAllPermutationsOfElementsInLists has a null or empty " + currentIndex + "-th element in 'or' type conditions parameter or recursion got beyond the index range"); 
      
        ArrayList andConditions = 
            useDistributiveBooleanAxiomToGetConditionsJoinedByAnd(orTypeConditions, 
                currentIndex + 1); //Feed in the recursion one element of the list of orTypeConditions at a time as we go deeper and deeper

        //Feed each OR element from the current element of the List[] orTypeConditions array
        //as we return from the recursive call (bottom - up); make new 
        //permutations of elements, add extended copies of the andConditions
        //and feed back to the bottom up recursion
        Object newElementInAndCondition = null;
        ArrayList extendedAndConditions = new ArrayList();
        for (Iterator orTypeConditionsIterator = orTypeConditions[currentIndex].iterator();
            orTypeConditionsIterator.hasNext();) {
            newElementInAndCondition = orTypeConditionsIterator.next();
            
            // This branch is taken only for the last group, where each element starts a
            // one-element combination.
            if (andConditions.isEmpty()) {
                //start a new condition with the current element
                //if andConditions is empty list
                ArrayList extendedCondition = new ArrayList();
                extendedCondition.add(newElementInAndCondition);
                extendedAndConditions.add(extendedCondition);
            } else {
              for (Iterator andConditionsIterator = andConditions.iterator();
                  andConditionsIterator.hasNext();) {
                  // Each combination is copied before it is extended, because every element of
                  // this group reuses the same lists from deeper levels.
                  ArrayList extendedCondition = new ArrayList((ArrayList)andConditionsIterator.next());
                  // Elements are appended while the recursion unwinds, so each combination lists
                  // its groups from last to first.
                  extendedCondition.add(newElementInAndCondition);
                  extendedAndConditions.add(extendedCondition);
              }
            }   
        }
        
        return extendedAndConditions;
    }
    public static void main(String[] args) {
        new RulesConditionParser();
        String[] array1 = {"a","b","c"};
        String[] array2 = {"d","e","f"};
        String[] array3 = {"g","h","i"};        
        List[] list = new List[] {Arrays.asList(array1),Arrays.asList(array2),Arrays.asList(array3)};
        RulesConditionParser.transformOrConditionsIntoAndConditions(list);
        int foo =0;
        
    }
}
