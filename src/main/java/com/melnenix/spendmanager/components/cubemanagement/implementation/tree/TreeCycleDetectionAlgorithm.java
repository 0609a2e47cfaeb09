/*
 * Checks a child-to-parent map for parent chains that loop or that end at a parent which is not a
 * key anywhere. validate repeatedly takes the first remaining key, and getCorrectPath follows its
 * parents upward, removing each visited entry from the map. At each step evaluateNodeInPath
 * decides whether to keep climbing, stop, record an unreachable node or cut out a cycle. Finished
 * paths go into forrestOfCorrectTrees, where later walks stop; cycles and unreachable entries are
 * kept for the getters. A node mapped to itself ends a chain as a root, and validate can run only
 * once per instance.
 */
package com.melnenix.spendmanager.components.cubemanagement.implementation.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TreeCycleDetectionAlgorithm {
	
	/**
	 * Results of evaluateNodeInPath; only NOT_FINAL_NODE_IN_PATH makes getCorrectPath keep
	 * climbing.
	 */
	private static final int FINAL_NODE_IN_PATH = 1;
	private static final int UNREACHABLE_NODE = 2;
	private static final int NODE_IN_CYCLE = 3;
	
	private static final int NOT_FINAL_NODE_IN_PATH = 0;
	
	/**
	 * Maps child ID to parent ID; this is the caller's map itself, and validate removes entries
	 * from it as it goes.
	 */
	private HashMap tree;
	/**
	 * Every child-to-parent entry already settled; a walk that reaches one of its keys stops
	 * there.
	 */
	private HashMap forrestOfCorrectTrees;

	private HashMap unreachableNodes;
	private HashMap cyclesNodes;
	
	private ArrayList cycles;
	
	private boolean validationRun;
	private boolean isFailFast;
	private boolean validationResult;
	
	
	public TreeCycleDetectionAlgorithm( LinkedHashMap tree )
	{
		this( tree, false );
	}
	
	public TreeCycleDetectionAlgorithm( LinkedHashMap tree, boolean isFailFast )
	{
		
		this.forrestOfCorrectTrees = new HashMap();
		this.unreachableNodes = new HashMap();
		this.cyclesNodes = new HashMap();
		this.cycles = new ArrayList();
		
		this.validationRun = false;
		this.isFailFast = false;
		this.validationResult = true;
		
		if( tree == null || tree.isEmpty() )
			throw new IllegalArgumentException( "A tree cannot be empty" );
		
		this.tree = tree;
		this.isFailFast = isFailFast;
	}
	
	public synchronized boolean validate()
	{
		// A second run would find the map already consumed, so it is refused.
		if( validationRun )
			throw new RuntimeException( "The operation cannot be run after it has been run once" );
		
		validationRun = true;
		
		Iterator it = null;
		Object objectId = null;
		Object parentId = null;
		HashMap correctPath;
		
		// Consumes the tree node by node, following each node up through its parents
		while( !tree.isEmpty() )
		{
			// With a LinkedHashMap this is the earliest-inserted remaining key.
			it = tree.keySet().iterator();
			objectId = it.next();			
			parentId = tree.remove( objectId );

			correctPath = getCorrectPath( objectId, parentId );
			
			registerCorrectPath( correctPath );
				

			// With fail fast, this stops after the first path that produced a cycle or unreachable
			// node, and the rest of the map is left unvisited.
			if( isFailFast && !validationResult )
				return false;
		}
	
		return validationResult;
	}
	
	public List getIdentifiedCycles()
	{
		// Returns null rather than an empty list when no cycle was found; each element maps a node
		// to the next node in its loop.
		if( cycles.isEmpty() )
			return null;
		
		return Collections.unmodifiableList( cycles );
	}
	

	public Map getUnreachableNodes()
	{
		if( unreachableNodes.isEmpty() )
			return null;

		return Collections.unmodifiableMap( unreachableNodes );
	}
	
	public boolean getValidationResult()
	{
		if( !validationRun )
			throw new RuntimeException( "The validation has not been run yet" );
		
		return validationResult;
	}	

	
	// Walks from the given node towards the root, removing visited nodes from the tree,
	// until a known node, an unreachable parent or a cycle is found
	private HashMap getCorrectPath( Object objectId, Object parentId )
	{	
		if( objectId == null || parentId == null )
			throw new IllegalArgumentException( "Cannot get path for a node that contains a null value for object ID or parent ID" );
		
		HashMap path = new HashMap();;
		
		int nodeEvaluation;
				

		do
		{
			if( parentId != null )
				path.put( objectId, parentId );
			
			// Example: for {B:A, A:R, R:R}, B to A continues since A is still a key, A to R
			// continues, then R to R is final because R equals itself, giving the path {B:A, A:R,
			// R:R}.
			nodeEvaluation = evaluateNodeInPath( objectId, parentId, path ); 
			

			if( nodeEvaluation == FINAL_NODE_IN_PATH )
				return path;
			else
				if( nodeEvaluation == UNREACHABLE_NODE )
				{
					registerUnreachableNode( objectId, parentId );
					return path;
				}
				else
					if( nodeEvaluation == NODE_IN_CYCLE )
					{

						// parentId is already a key of this path, so the walk has looped back: it
						// is the first node of the cycle and objectId is the last.
						return extractCorrectPathFromPathWithCycle( parentId, objectId, path );
					}
			
			if( !tree.isEmpty() )
			{
				objectId = parentId;
				parentId = tree.remove( objectId );				
			}
		} while( nodeEvaluation == NOT_FINAL_NODE_IN_PATH );
		
		return null;
	}
	
	// Moves the nodes forming the cycle out of the path and records them as a cycle
	private HashMap extractCorrectPathFromPathWithCycle( Object firstNodeInCycle, Object lastNodeInCycle, 
														 HashMap path )
	{
		if( firstNodeInCycle == null || lastNodeInCycle == null || path == null )
			throw new IllegalArgumentException( "Cannot process a path with cycle that contains a null value for firstNodeInCycle or lastNodeInCycle" );
		
		validationResult = false;

		
		Object currentNodeInCycle = firstNodeInCycle;
		Object nextNodeInCycle = null;
		LinkedHashMap cycle = new LinkedHashMap();
		
		// Closes the loop with the edge that revealed it, then follows the path from the first
		// node, moving entries into the cycle until the last node is reached; the last node's own
		// entry stays in the returned path.
		cycle.put( lastNodeInCycle, firstNodeInCycle );
		
		do
		{
			nextNodeInCycle = path.remove( currentNodeInCycle);
			
			cycle.put( currentNodeInCycle, nextNodeInCycle );
			
			currentNodeInCycle = nextNodeInCycle;
		} while( currentNodeInCycle != lastNodeInCycle );	

		cycles.add( cycle );
		// Marks the cycle's nodes so later walks that reach them stop instead of reporting the
		// cycle again.
		cyclesNodes.putAll( cycle );
			
		return path;
	}
	
	private void registerUnreachableNode( Object objectId, Object parentId )
	{
		validationResult = false;

		unreachableNodes.put( objectId, parentId );
	}
	
	private void registerCorrectPath( HashMap path )
	{
		if( path == null )
			throw new IllegalArgumentException( "Cannot register a null path" );
		
		
		// The path is added even when it ended at an unreachable parent, so later walks reaching
		// its nodes stop there.
		forrestOfCorrectTrees.putAll( path );

		
	}

	// Classifies the parent of a node: still to be followed, already known (or the node itself),
	// part of the current path (cycle) or not present anywhere (unreachable)
	private int evaluateNodeInPath( Object objectId, Object parentId, HashMap path )
	{
		if( objectId == null || parentId == null || path == null )
			throw new IllegalArgumentException( "Cannot evaluate a node that contains a null value for object ID, parent ID or path" );
		

		// A parent still present as a key has not been visited yet, so the walk must climb to it;
		// this check relies on tree values never being null.
		if( tree.get( parentId ) != null )
				return NOT_FINAL_NODE_IN_PATH;
			
		if( objectId.equals( parentId ) ||
			forrestOfCorrectTrees.get( parentId ) != null ||
			cyclesNodes.get( parentId ) != null ||
			unreachableNodes.get( parentId ) != null )
				return FINAL_NODE_IN_PATH;

		// Example: {A:X} with X absent from every map gives UNREACHABLE_NODE, while reaching a
		// parent already in this walk's path gives NODE_IN_CYCLE.
		if( path.get( parentId ) != null )
			return NODE_IN_CYCLE;
		else
			return UNREACHABLE_NODE;
		
	}
	
}
