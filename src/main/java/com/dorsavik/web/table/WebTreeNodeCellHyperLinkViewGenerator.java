package com.dorsavik.web.table;

/*
 * This Cell view generator renders a tree node cell for display in the web
 * table. Tree nodes represent one level of expandable/collapsable hierarchies
 * from a tree structured data model.
 */
public class WebTreeNodeCellHyperLinkViewGenerator extends DefaultWebTableCellViewGenerator implements WebTableCellViewGenerator
{
	private boolean ivRenderHyperLink;
	private boolean ivRenderExpandCollapse;




	/**
	 * Default construction 
	 */
	public WebTreeNodeCellHyperLinkViewGenerator()
	{
		setWrap(false);
	}




	/**
	 * Construction with flags set to render hyperlinks and expand-collapse buttons
	 */
	public WebTreeNodeCellHyperLinkViewGenerator(boolean aRenderHyperLink,boolean aRenderExpandCollapse)
	{
		this();
		ivRenderHyperLink = aRenderHyperLink;
		ivRenderExpandCollapse = aRenderExpandCollapse;
	}


	/**
	 * Generate indentations for the node as per its level in the tree hierarchy. <BR>
	 * The Indentation is rendered as line images, repeated once per level. 
	 */
	public String genIndent(int aLevel,WebTableCellViewGeneratorEnv aCellEnv)
	{
		// format 3 is CSV output
		boolean csvRendering = aCellEnv.getTableEnv().getFormat() == WebTableGeneratorEnv.FORMAT_CSV;
		
		// CSV output gets a single space instead of any indent markup, so the CSV column layout
		// does not depend on the node level.
		if(csvRendering)
			return " ";
		
		String result = null;
		String imageName = aCellEnv.getTableEnv().getContextPath() + "/acl/images/image01.gif";
		String horImageName = aCellEnv.getTableEnv().getContextPath() + "/images/h_Line.gif";
		String tabSpaces = "\t";
		result = "<p><img halign=\"top\" src=\"" + horImageName + "\" width=\"20\" height=\"15\" />" + "<br>";
		result += "<img valign=\"bottom\" src=\"" + imageName + "\" width=\"20\" height=\"15\" />";
		String imagePair = result;
		for(int index = 0; index<aLevel; index++)
	    {
			// Each pass appends one image pair to the string built so far, so the output grows by
			// one image pair per level; level 0 returns just the two images, level 1 a tab plus
			// one pair, level 2 a tab plus two pairs.
			tabSpaces += imagePair;
			result = tabSpaces;
	    } 
	    return result;                                                                 
	}




	/**
	 * Generates the table cells of a tree node row. These are :
	 * 
	 * 1. Leading cells with indentation and the node image 
	 * 2. Node content
	 * 3. A trailing blank cell
	 * 
	 * @param cellEnv An environment object holding information specific to
	 * the specified cell which is being rendered. (<em>currentRow, currentCol</em> etc.)
	 */
	@Override
	public void generate(WebTableCellViewGeneratorEnv cellEnv)
	{
		generateExtraCells(cellEnv);
		generateCellContent(cellEnv);
		generateBlankTD(cellEnv);
		// Last children are closed off after their content and blank cell, while first children
		// get their connector row earlier, from generateExtraCells.
		if(isLastChild(cellEnv))
			checkLevels(cellEnv);
	}




	/**
	 * Renders the connector images when the node is the first or the last child
	 * of its parent.
	 *
	 *@param cellEnv An environment object Cell view generator context
	 */
	public void checkLevels(WebTableCellViewGeneratorEnv cellEnv)
	{
		String resultHTML = null;	
		String droprgtImg = null;
		String dropleftImg = null;
		String contextPath = cellEnv.getTableEnv().getContextPath();
		int depth = getDepth(cellEnv);
		// format 3 is CSV output, which gets no connector rows
		if(cellEnv.getTableEnv().getFormat() == WebTableGeneratorEnv.FORMAT_CSV)
			return;
		
		// A node that is both first and last child, which is an only child, takes this branch, so
		// it never gets the closing connector row.
		if( isFirstChild(cellEnv) )
		{	
		        droprgtImg = "Image05.gif";  // short line on the top of node
			dropleftImg = "Image03.gif";
			resultHTML = "<TD WIDTH=\"13\">&nbsp;</TD>";
			// getDepth only ever returns 2 or 0, so this adds the extra indent cell for nodes at
			// least three levels below the root.
			if (depth == 2)    //tree depth is greater than equal to 2
			  resultHTML += "<TD WIDTH=\"13\">&nbsp;</TD>";	
			resultHTML += "<TD WIDTH=\"20\">";//openning td
			resultHTML += "<IMG SRC=\"" + contextPath + "/jsp/images/" + droprgtImg + "\" WIDTH=\"20\"></TD>";
			resultHTML += "<TD WIDTH=\"20\">";	
			resultHTML += "<IMG SRC=\"" + contextPath + "/jsp/images/" + dropleftImg +"\" WIDTH=\"20\"></TD>";
			resultHTML += "<TD WIDTH=\"46\" ></TD>";
			resultHTML += "<TD WIDTH=\"779\">&nbsp;</TD>";
			// The row is closed and a new one opened here, so the node cells that follow start on
			// a fresh table row after the connector row.
			resultHTML += "</TR>";
			resultHTML += "<TR>";
			cellEnv.getOut().print(resultHTML);
		}
	    else
	    {
	      if( isLastChild(cellEnv) )
	      {
	        droprgtImg = "Image06.gif";  // short line on the top of node
	        dropleftImg = "Image04_No_BG.gif";
	        // This closes the row holding the node's own cells and opens a connector row, which
	        // stays open for the caller to finish.
	        resultHTML =  "</TR>";
	        resultHTML += "<TR>";
	        resultHTML += "<TD WIDTH=\"13\" >&nbsp;</TD>";
	        if (depth == 2)    //tree depth is greater than equal to 2
			  resultHTML += "<TD WIDTH=\"13\">&nbsp;</TD>";	
			resultHTML += "<TD WIDTH=\"20\" >";//openning td
	        resultHTML += "<IMG SRC=\"" + contextPath + "/jsp/images/" + droprgtImg + "\" WIDTH=\"20\"></TD>";
			resultHTML += "<TD WIDTH=\"24\">";	
			resultHTML += "<IMG SRC=\"" + contextPath + "/jsp/images/" + dropleftImg +"\" WIDTH=\"20\"></TD>";
	        resultHTML += "<TD WIDTH=\"46\">&nbsp;</TD>";
	        resultHTML += "<TD WIDTH=\"779\">&nbsp;</TD>";
	        cellEnv.getOut().print(resultHTML);
	      }
	    }
	}




	/**
	 * Generates the leading cells of a tree node row: the indentation cells
	 * and the cell holding the node image.
	 * 
	 * @param cellEnv An environment object holding information specific to
	 * the specified cell which is being rendered. (<em>currentRow, currentCol</em> etc.)
	 */
	public void generateExtraCells(WebTableCellViewGeneratorEnv cellEnv)
	{
		String resultHTML = null;
		String contextPath = null;	
		String rectImage = null;
		boolean isSelectedNode = false;
		String bgColor = null;
		WebTreeCell treeCell = null;
		
		// format 3 is CSV output, which gets no extra cells
		if(cellEnv.getTableEnv().getFormat() == WebTableGeneratorEnv.FORMAT_CSV)
			return;
		
		contextPath = cellEnv.getTableEnv().getContextPath();
		rectImage = "Image01.gif";
		treeCell = (WebTreeCell)cellEnv.getCell(); 
		isSelectedNode = isSelectedNode(cellEnv);
			
		if( isSelectedNode )
		  rectImage = "Image02.gif";
		
		// The connector row for a first child must be printed before this node's cells, since it
		// ends with a new row that those cells fill.
		if(isFirstChild(cellEnv))
		    checkLevels(cellEnv);
		    
		if(isSelectedNode)
		  bgColor = "BGCOLOR=\"#A7C2D2\"";
		else
	      bgColor = "";
	      
	      resultHTML = "<TD width=\"13\" " + bgColor + ">";
	      resultHTML += "&nbsp;</TD>";	
          int depth = getDepth(cellEnv);	
        // Nodes whose parent is the root get one indent cell, deeper nodes get two, and nodes at
        // depth 2 or more get three.
        if(!isRootParentNode(cellEnv))
        {
           resultHTML += "<TD width=\"13\" " + bgColor + ">";   
           resultHTML += "&nbsp;</TD>";
            if (depth == 2)    //tree depth is greater than equal to 2
            {
			  resultHTML += "<TD width=\"13\" " + bgColor + ">";	
	     	  resultHTML += "&nbsp;</TD>";
            }
	           
		}
		resultHTML += "<TD WIDTH=\"20%\" NOWRAP "+ bgColor + ">";  
		
		//generating expand imagee if the node has children
		if(ivRenderExpandCollapse && treeCell.getNode().getChildCount() > 0)
		{
		  resultHTML += "<INPUT TYPE=\"image\" NAME=\"" + generateExpandCollapse(cellEnv) + "\" SRC=\"" + contextPath + "/jsp/images/" + rectImage + "\" width=\"20\">";   
	    }
	    else
	    {
	      // rectImage was already switched for selected nodes above, so this branch yields the
	      // same image as the expand branch.
	      if( isSelectedNode )
	        rectImage = "Image02.gif"; 
	   
	      resultHTML += "<IMG SRC=\"" + contextPath + "/jsp/images/" + rectImage + "\" width=\"20\">";
	    }
	    
	      if(!isRootParentNode(cellEnv))
	      {
	        // At depth 2 the image cell stays open, because generateCellContent then prints the
	        // caption without its own opening TD and closes this one.
	        if (depth == 2)    //tree depth is greater than equal to 2
			  resultHTML += ""; 		  
		     else  
	          resultHTML += "</TD>";      
	       }
	      else
	        resultHTML += "</TD>";    
		
	    cellEnv.getOut().print(resultHTML);	             
	}




	/**
	 * Generates the command string for expand collapse of a tree node.
	 *
	 * @param cellEnv An environment object holding information specific to
	 * the specified cell which is being rendered. (<em>currentRow, currentCol</em> etc.)
	 */
	public String generateExpandCollapse(WebTableCellViewGeneratorEnv cellEnv)
	{
		WebCommand cmd = new WebCommand(cellEnv.getTableEnv().getInstanceName(),
			WebTreeTableController.COMMNAD_TOGGLE_EXPAND,
			new String[]{"row","col" },
			new String[]{"" + cellEnv.getRow(),"" + cellEnv.getColumn()});
				
	    String command = WebControllerUtil.genCommandString(cmd);
	    return command;
	}




	/**
	 * Generates the node content of the cell
	 * @param cellEnv An environment object holding information specific to
	 * the specified cell which is being rendered. (<em>currentRow, currentCol</em> etc.)
	 */
	@Override
	public void generateCellContent(WebTableCellViewGeneratorEnv cellEnv)
    {		
		WebTreeCell info = null;		
		DefaultWebTreeNodeModel node = null;
		String resultHTML = null;
		String result = null;
		boolean isSelectedNode = false;
		String bgColor = null;
		info = (WebTreeCell)cellEnv.getCell();
		node = (DefaultWebTreeNodeModel)info.getNode();
		isSelectedNode = isSelectedNode(cellEnv);
		boolean csvRendering = cellEnv.getTableEnv().getFormat() == WebTableGeneratorEnv.FORMAT_CSV;
		
		if(isSelectedNode && !csvRendering)
		  bgColor = "BGCOLOR=\"#A7C2D2\"";
		else
		  bgColor = "";
		
		if(ivRenderHyperLink && !csvRendering)
		  result = "<A HREF=\"javascript:document.forms[0]['" + toJsStringContent(String.valueOf(node.getData())) + "'].click()\">" 
		              + escapeHtml(node.getCaption()) + "</A>";
		else
		  result = csvRendering ? csvQuote(node.getCaption()) : escapeHtml(node.getCaption());
		
		 int depth = getDepth(cellEnv);
      
		if(!isRootParentNode(cellEnv))
        {
          // This caption goes into the cell left open by generateExtraCells, so it must only close
          // that cell, not open a new one.
          if (depth == 2)    //tree depth is greater than equal to 2
		  {
			resultHTML = result;
		    resultHTML += ( csvRendering ? "," :  "</TD>");
          }		    
          else
          {
            resultHTML = (csvRendering ? "" : "<TD WIDTH=\"187\" NOWRAP " + bgColor + ">");
            resultHTML += result;
            resultHTML += ( csvRendering ? "," :  "</TD>");
          }	      
	    }
	    else
	    {
			if( ! csvRendering )
			{
				if(ivRenderExpandCollapse && info.getNode().getChildCount() > 0 )
				{
					resultHTML = "<TD WIDTH=\"187\" NOWRAP CLASS=\"tableData\" " 
							+ bgColor + " COLSPAN=\"2\">";
				}
				else
				{
					// Unlike the branch above, no space comes before COLSPAN here, so with an
					// empty bgColor NOWRAP and COLSPAN are printed directly next to each other.
					resultHTML = "<TD WIDTH=\"187\" NOWRAP " + bgColor + "COLSPAN=\"2\">";
				}
			}
			else
			{
				resultHTML = "";
			}
			
	    	resultHTML += result;
	    	resultHTML += ( csvRendering ? "," :  "</TD>");
	    }
	    
	    cellEnv.getOut().print(resultHTML);
	    
    }
    
    
    
    
    /**
     * Generates a blank table cell to fill up the end of the web table row.
     */
    public void generateBlankTD(WebTableCellViewGeneratorEnv cellEnv)
    {
    	String resultHTML = null;
		boolean isSelectedNode = false;
		String bgColor = null;
		boolean csvRendering = cellEnv.getTableEnv().getFormat() == WebTableGeneratorEnv.FORMAT_CSV;
		
		isSelectedNode = isSelectedNode(cellEnv);
				
		if(isSelectedNode)
		  bgColor = " BGCOLOR =\"#A7C2D2\"";
		else
		  bgColor="";
		  
		  
		  resultHTML = ( csvRendering ? " " : "<TD WIDTH=\"185\" " + bgColor + ">&nbsp;</TD>");
		  cellEnv.getOut().print(resultHTML);    
    }




	  /**
	   * Determines if the current node is the first child of its parent
	   *
	   * @param cellEnv An environment object holding information specific to
	   * the specified cell which is being rendered. (<em>currentRow, currentCol</em> etc.)
	   */
	public boolean isFirstChild(WebTableCellViewGeneratorEnv cellEnv)
	{
		if(getChildLevel(cellEnv).equals("FIRST"))
		  return true;
		else
		  return false;
	}




	/**
	   * Determines if the current node is the last child of its parent
	   *
	   * @param cellEnv An environment object holding information specific to
	   * the specified cell which is being rendered. (<em>currentRow, currentCol</em> etc.)
	   */
	public boolean isLastChild(WebTableCellViewGeneratorEnv cellEnv)
	{
	  if(getChildLevel(cellEnv).equals("LAST"))
	    return true;
	  else
	    return false;
	}




	/**
	 * Finds the position of the node among its siblings, matched by caption.
	 * Returns "FIRST", "LAST" or "NONE"; nodes whose parent is the root give "NONE".
	 *
	 *@param cellEnv An environment object Cell view generator context
	 */
	public String getChildLevel(WebTableCellViewGeneratorEnv cellEnv)
	{
		WebTreeCell treeCell = null;		
		int childLevel = -1;
		int childCount = 0;
		String caption = null;
		String isFirstLast = null;
		DefaultWebTreeNodeModel webTreeNode = null;
		DefaultWebTreeNodeModel tempTreeNode = null;
		DefaultWebTreeNodeModel parentTreeNode = null;
		
	    treeCell = (WebTreeCell)cellEnv.getCell();
		webTreeNode = (DefaultWebTreeNodeModel)treeCell.getNode();
		parentTreeNode = (DefaultWebTreeNodeModel)webTreeNode.getParent();
		isFirstLast = "NONE";
				
		// Children of the root always report NONE, so they never get first or last connector rows.
		if( parentTreeNode.getParent() != null )
		{
			childCount = parentTreeNode.getChildCount();
			caption = webTreeNode.getCaption();

			for(int index = 0; index<childCount; index++)
			{
					tempTreeNode = (DefaultWebTreeNodeModel)parentTreeNode.getChildAt(index);
					// Siblings are matched by caption ignoring case, so a node whose caption
					// repeats an earlier sibling's caption is reported at that sibling's position.
					if(tempTreeNode.getCaption().equalsIgnoreCase(caption))
					{
						childLevel = index;
						break;
					}
			}
			
			if( childLevel != -1 && childLevel == 0)
			{
			 isFirstLast = "FIRST";
		     return isFirstLast;
			}
			
			// With one child, index 0 has already returned FIRST, so LAST needs at least two
			// siblings.
			if(childLevel != -1 && childLevel == childCount-1)
			  isFirstLast = "LAST";   
					
		    return isFirstLast;
		}
		else
		  return isFirstLast;
	}




	/**
	 * Checks whether the parent of the tree node is the root of the tree.
	 *
	 *@param cellEnv An environment object Cell view generator context
	 */
	public boolean isRootParentNode(WebTableCellViewGeneratorEnv cellEnv)
	{
		DefaultWebTreeNodeModel webTreeNode = null;
		DefaultWebTreeNodeModel parentTreeNode = null;
			
			WebTreeCell treeCell = (WebTreeCell)cellEnv.getCell();
			webTreeNode = (DefaultWebTreeNodeModel)treeCell.getNode();
			parentTreeNode = (DefaultWebTreeNodeModel)webTreeNode.getParent();
			
			// The node must have a parent; a root node passed here would throw a
			// NullPointerException.
			if( parentTreeNode.getParent() == null )
			  return true;
			else
			  return false;
	}




	 /**
	  * returns if the caption of the current tree node matches the table instance name.
	  */
	 public boolean isSelectedNode(WebTableCellViewGeneratorEnv cellEnv)
	 {
	 	String selectedNode = null;
	 	boolean isSelectedNode = false;
		WebTreeCell treeCell = null;
		
		treeCell = (WebTreeCell)cellEnv.getCell();
		selectedNode = cellEnv.getTableEnv().getInstanceName();
		// The table instance name must not be null; a null caption simply gives false.
		isSelectedNode = selectedNode.equalsIgnoreCase(treeCell.getNode().getCaption());
		
		return isSelectedNode;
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
	 * Quotes a CSV value when it contains a separator, quote or line break.
	 */
	private static String csvQuote(String aText)
	{
		if(aText == null || (aText.indexOf(',') < 0 && aText.indexOf('"') < 0 && aText.indexOf('\n') < 0 && aText.indexOf('\r') < 0))
			return aText;
		return "\"" + aText.replace("\"", "\"\"") + "\"";
	}




	/**
	 * Encodes a value as the content of a javascript string literal,
	 * using unicode escapes for all characters other than letters, digits and '_'.
	 */
	private static String toJsStringContent(String aText)
	{
		StringBuilder sb = new StringBuilder(aText.length());
		for(int i = 0; i < aText.length(); i++)
		{
			char c = aText.charAt(i);
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int)c));
		}
		return sb.toString();
	}




	 /**
	  * returns the tree depth of this node.
	  *
	  * @param cellEnv An environment object holding information specific to
	  * the specified cell which is being rendered. (<em>currentRow, currentCol</em> etc.)
	  */
	public int getDepth(WebTableCellViewGeneratorEnv cellEnv)
	{
		WebTreeCell treeCell = null;
		DefaultWebTreeNodeModel webTreeNode = null;
		DefaultWebTreeNodeModel parentTreeNode = null;
		
		treeCell = (WebTreeCell)cellEnv.getCell();
		webTreeNode = (DefaultWebTreeNodeModel)treeCell.getNode();
		parentTreeNode = (DefaultWebTreeNodeModel)webTreeNode.getParent();
		
			// Returns 2 when the node has at least a grandparent below the root, meaning three or
			// more levels from it, and 0 otherwise; it never returns 1.
			if( (parentTreeNode.getParent() != null) && (parentTreeNode.getParent().getParent() != null))
			  return 2;
			else
			  return 0;
	}
}
