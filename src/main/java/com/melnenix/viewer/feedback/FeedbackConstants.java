package com.melnenix.viewer.feedback;

/**
 * 
 * This Class is the container of all the literal constants used in Updating Spend Classification Exposed as public 
 * static fields.
 * 
 * 
 */
public interface FeedbackConstants
{
    
    /**
     * Feedback type values; the types compared against these must match exactly, including case.
     */
    public static final  String TYPE_ADD="Add";
    public static final  String TYPE_RENAME="Rename";
    public static final  String  TYPE_MOVE="Move";
    public static final  String  TYPE_MAP="Map";
    /**
     * Stands for selecting every type rather than a type of its own.
     */
    public static final  String  TYPE_SELECT_ALL="All";
    public static final  String  STATUS_OPEN="Open";
    public static final  String  STATUS_ACCEPTED="Accepted";
    public static final  String STATUS_REJECTED="Rejected";
    public static final  String STATUS_SUBMITTED="Submitted";
    public static final  String STATUS_APPLIED="Applied";
    /**
     * Contains a space, so it cannot be used where a single token is expected.
     */
    public static final  String STATUS_NOT_APPLIED="Not Applied";
    public static final  String STATUS_DEACTIVATED="Deactivated";
    public static final  String EXPLORE_DIMTREE="dimTreeExplore";
    public static final  String OPERATION="operation";
    public static final  String DIMENSION="dimension";
    /**
     * Filter labels double as the compared values, so changing the text changes matching.
     */
    public static final  String FILTER_BEGINS="Begins With";
    public static final  String FILTER_CONTAINS="Contains";
    public static final  String FILTER_EQUALS="Equals To";
    /**
     * Request key naming the feedback type parameter.
     */
    public static final String FEEDBACK_TYPE="feedbackType";
	/**
	 * root Id of Dimension Tree, used in XSL
	 */
	public static final String FEEDBACK_DIM_ROOT_KEY = "dimroot";
	/**
	 * key for new nodes of Dimension Tree
	 */
	public static final String FEEDBACK_DIM_NEW_NODE_KEY = "dimNewNodesKey";
	/**
	 * Feedback Page sort order by destination
	 */
	public static final String FEEDBACK_SORT_BY_DEST = "Destination";
	/**
	 * Feedback Page sort order by source
	 */
	public static final String FEEDBACK_SORT_BY_SRC = "Source";
	
	/**
	 * Help Url for Rename Node Feedback Page in DashBoard
	 */
	public static final String FEEDBACK_RENAME_NODE_HELP = "hierarchyEditRename";
	/**
	 * Help Url for Move Node Feedback Page in DashBoard
	 */
	public static final String FEEDBACK_MOVE_NODE_HELP = "hierarchyEditMove";
	/**
	 * Help Url for Move Spend Feedback Page in DashBoard
	 */
	public static final String FEEDBACK_MOVE_SPEND_HELP = "hierarchyEditMap";
	/**
	 * Help Url for Add Feedback Page in DashBoard
	 */
	public static final String FEEDBACK_ADD_NODE_HELP = "hierarchyEditAdd";
	/**
	 * Help Url for List Feedback Page in DashBoard
	 */
	public static final String FEEDBACK_LIST_PAGE_HELP = "feedback";
    
	/**
	 * Help Url for Move Node (From Global Hierarchy Editor)
	 */
	public static final String GSK_FEEDBACK_MOVE_NODE_HELP = "help.url.gsk.move.node.feedback.page";
	/**
	 * Help Url for Move Spend (From Global Hierarchy Editor)
	 */
	public static final String GSK_FEEDBACK_MOVE_SPEND_HELP = "help.url.gsk.move.spend.feedback.page";
	/**
	 * Help Url for Add Feedback (From Global Hierarchy Editor)
	 */
	public static final String GSK_FEEDBACK_ADD_NODE_HELP = "help.url.gsk.add.feedback.page";
	/**
	 * Help Url for Rename Feedback (From Global Hierarchy Editor)
	 */
	public static final String GSK_FEEDBACK_RENAME_NODE_HELP = "help.url.gsk.rename.feedback.page";
	/**
	 * Help Url for List Feedback Page (From Global Hierarchy Editor)
	 */
	public static final String GSK_FEEDBACK_LIST_PAGE_HELP = "help.url.gsk.feedback.list.page";
}
