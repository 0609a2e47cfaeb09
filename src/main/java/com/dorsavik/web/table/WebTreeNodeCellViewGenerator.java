package com.dorsavik.web.table;

/**
 * This Class renders a tree node cell for display in the web table. 
 * The Tree node cell consists of the following three parts :<BR> 
 * 
 * 1. Indentation 
 * 2. Graphic representation for expand/collapse status. This graphic is a button to expand/collapse tree node  
 * 3. Node content 
 * 
 */
public class WebTreeNodeCellViewGenerator extends DefaultWebTableCellViewGenerator implements WebTableCellViewGenerator 
{
	private boolean ivRenderExpandCollapse;




	 /**
	  * Default constructor
	  */
	public WebTreeNodeCellViewGenerator()
	{
		setWrap(false);
	}




	 /**
	  * Constructor with flag to switch ON and OFF expansion/collapse feature
	  * @param aRenderExpandCollapse - True - shows the expand/collapse buttons to 
	  * operate on tree structure. False - does not show 
	  */
	public WebTreeNodeCellViewGenerator(boolean aRenderExpandCollapse)
	{
		this();
		ivRenderExpandCollapse=aRenderExpandCollapse;
	}




	/**
	 * Generates the indentations for the node as per its level in the tree hierarchy.
	 *
	 * @param aLevel Current level in the tree hierarchy for this node
	 */
	public String genIndent(int aLevel)
	{
		String res = "";
		for(int index = 0; index<aLevel; index++)
	    {
	      // One dash per level, so level 3 gives "---".
	      res += "-";
	    }
	    return res;
	}




	/**
	 * Generates the indentation part of a tree node cell.
	 *
	 * @param cellEnv An environment object holding information specific to
	 * the cell which is being rendered. (<em>currentRow, currentCol</em> etc.)
	 */
	public void generateIndent(WebTableCellViewGeneratorEnv cellEnv)
	{
		WebTreeCell info = (WebTreeCell)cellEnv.getCell();
		WebTreeNodeModel node = info.getNode();
		int level = WebTreeUtil.getLevel(node);
		// Level is reduced by one so a node at level 1 gets no dashes; a level of 0 or less also
		// gives an empty string.
		String it = genIndent(level-1);
		cellEnv.getOut().print(it);
	}




	/**
	 * Generates the graphic representation of the nodes
	 * expansion/collapse status. The graphic representation is an   
	 * image input control named with the user command to 
	 * change the expand status of this particular node defined by its 
	 * current cell number.
	 *
	 * @param cellEnv An environment object holding information specific to
	 * the cell which is being rendered. (<em>currentRow, currentCol</em> etc.)
	 */
	public void generateExpandCollapse(WebTableCellViewGeneratorEnv cellEnv)
	{
		WebTreeCell info = (WebTreeCell)cellEnv.getCell();
		WebTreeNodeModel node = info.getNode();
		// format 3 is CSV output
		boolean csvRendering = cellEnv.getTableEnv().getFormat() == WebTableGeneratorEnv.FORMAT_CSV;
		
		// CSV output has no buttons, so no expand or collapse control is written at all.
		if( csvRendering )
			return;
			
		if(ivRenderExpandCollapse && node.getChildCount() > 0)
		{
			WebCommand cmd = new WebCommand(cellEnv.getTableEnv().getInstanceName(),
				WebTreeTableController.COMMNAD_TOGGLE_EXPAND,
				new String[]{"row","col" },
				new String[]{"" + cellEnv.getRow(),"" + cellEnv.getColumn()});
			String command = WebControllerUtil.genCommandString(cmd);
			
			String image=cellEnv.getTableEnv().getContextPath()+"/jsp/images/";
			// The image shows the action a click will take: collapse when the node is expanded,
			// expand when it is collapsed.
			if(info.getIsExpanded())
				image+="collapse_small.gif";
			else
				image+="expand_small.gif";
		  
			// The command string is carried in the input's name, which is how the clicked image
			// reports its command back with the form.
			String res = "<input type=\"image\" name=\"" + command + "\" " +
				" src=" + image + "> "; 
			cellEnv.getOut().print(res);
		}
	}
	 
 
   
    
	/**
	 * Generates the node content of a tree node cell.
	 * @param cellEnv An environment object holding information specific to
	 * the cell which is being rendered. (<em>currentRow, currentCol</em> etc.)
	 */
	public void generateNodeContent(WebTableCellViewGeneratorEnv cellEnv)
	{
		WebTreeCell info = (WebTreeCell)cellEnv.getCell();
		WebTreeNodeModel node = info.getNode();
		String caption = node.getCaption();		
		boolean csvRendering = cellEnv.getTableEnv().getFormat() == WebTableGeneratorEnv.FORMAT_CSV;

		// A CSV caption containing a comma is wrapped in double quotes, and quotes inside the
		// caption are doubled.
		if(csvRendering && caption != null  && caption.indexOf(',') != -1)
		{
			cellEnv.getOut().print( "\"" + caption.replace("\"", "\"\"") + '"');
		}
		else
			cellEnv.getOut().print(csvRendering ? caption : escapeHtml(caption));
	}




	/**
	 * Escapes the HTML special characters of a plain text value.
	 */
	private static String escapeHtml(String aText)
	{
		if(aText == null)
			return null;
		StringBuilder sb = new StringBuilder(aText.length());
		for(int i = 0; i < aText.length(); i++)
		{
			char c = aText.charAt(i);
			switch(c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}




	/**
	 * Generates the three components of a tree node cell.
	 * These three parts are :
	 * 
	 * 1. Indentation 
	 * 2. Graphic representation for expand/collapse status. This image is a button which is clickable
	 * 3. Node content
	 * 
	 * @param cellEnv An environment object holding information specific to
	 * the specified cell which is being rendered. (<em>currentRow, currentCol</em> etc.)
	 */
	@Override
	public void generateCellContent(WebTableCellViewGeneratorEnv cellEnv)
	{
		generateIndent(cellEnv);
		generateExpandCollapse(cellEnv);
		generateNodeContent(cellEnv);
	}
	
}
