package com.dorsavik.web.table;

import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.util.WebUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * This is the generic class for controlling Tree Table's in web. 
 * MVC after separation for this controller live classes -
 * <UL>
 *  <LI><BR>
 * 	Model: 
 *         {@link WebTreeTableDataModel WebTreeTableDataModel} 
 * 	</LI>
 * 	<LI><BR>
 * 	View: 
 * 	       {@link WebTableView WebTableView} 
 * 	</LI>
 *  <LI><BR>
 * 	Controller: WebTreeTableController
 *  </LI>
 * </UL>
 * <P>
 * This is an extension to {@link WebTableController WebTableController}
 * of the Web Table and implements additional toggling funtionality by letting define events 
 * arrive for toggling the expand/collapse state of a row or column of tree structured data
 * represented in a tree table model.
 *
 */
public class WebTreeTableController extends WebTableController
{
	/**
	 * toggle expand command
	 */
	public static final String COMMNAD_TOGGLE_EXPAND = "toggleExpand";

	private static ClassLogger logger = ClassLogger.getInstance(WebTreeTableController.class);


	

	/**
	 * Constructor and initialization.
	 * Sets the tree table model, the view ,the view generator and controllers enviroment.
	 */
	public WebTreeTableController(WebTableViewGenerator aViewGen,
                                  WebTableGeneratorEnv aEnv,
                                  WebTreeTableDataModel aModel,
                                  WebTableView aView)
    {
		super(aViewGen,aEnv,aModel,aView);
	}




	/**
	 * @return the Tree Table controller's data model.
	 */
	public WebTreeTableDataModel getTreeTableModel()
	{
		return (WebTreeTableDataModel)getModel();
	}




	/**
	 * Process input and map it to events defined for the web table.
	 */
	@Override
	public void processInput(PageContext aContext)
	{
		HttpServletRequest request = (HttpServletRequest)aContext.getRequest();
        // The request is wrapped before the command is read, so WebControllerUtil sees the wrapped
        // request's parameters.
        request = WebUtil.wrapRequest(request);
        WebCommand cmd = WebControllerUtil.getCommand(request);
        if(cmd != null)
        {
			// check if this command is targed to us
        	String name = cmd.getName();
        	String instanceName = cmd.getAtrValue("i");
        	// Commands naming another table instance are ignored, so several tables can share one
        	// page and one request; a command without an "i" attribute would throw a
        	// NullPointerException here.
        	if(instanceName.equals(getEnv().getInstanceName()))
			{
				// ok, the command comes to us
				if(name.equals(WebTreeTableController.COMMNAD_TOGGLE_EXPAND))
				{
					// row and col come straight from the request; a value that is not a number
					// throws NumberFormatException out of processInput.
					int row = Integer.parseInt(cmd.getAtrValue("row"));
					int col = Integer.parseInt(cmd.getAtrValue("col"));
					WebTreeTableDataModel treeTableModel = getTreeTableModel();
					WebTableCell cell = treeTableModel.getData(row,col);
					if(cell instanceof WebTreeCell)
					{
						WebTreeNodeModel node = ((WebTreeCell)cell).getNode();
						// Each command flips the node's current state, so the same command sent
						// twice leaves the node as it was.
						treeTableModel.setIsExpanded(node,! treeTableModel.getIsExpanded(node));
					}
					else
					{
						// A position that does not hold a tree cell is logged and ignored, and the
						// expand state does not change.
						logger.error("WebTreeTableController.processInput()",
							"Processing command. Expected tree node but found:"
							 + cell + " at row:" + row +" col:" + col + " command:"+ name,
							 null);
					}
				}
			}
		}
	}
	
}
