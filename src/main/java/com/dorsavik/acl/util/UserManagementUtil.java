/*
 * Builds and renders tree-table views for user management pages and applies user-role changes.
 * process lays out a navigation tree whose parent-child links come from tags on form actions, as
 * buildTree reads them, and renders it through a WebTreeTableController. processUserRoleTree
 * renders a grid with users as rows and roles as columns. Before that, it may run processChanges,
 * which compares current checkbox selections with the previous ones and calls processChange for
 * each difference to grant or revoke a role and notify observers. Saved expand/collapse and
 * viewport state, keyed by an instance name, is restored before request input is processed.
 */
package com.dorsavik.acl.util;

import com.melnenix.analytics.service.AnalyticsServiceFactory;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.web.AdminUserNodeForm;
import com.dorsavik.acl.web.UserRoleForm;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.view.ZSessionUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.Util;
import com.dorsavik.util.WebUtil;
import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.Form;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.ListItem;
import com.dorsavik.web.table.DefaultWebColor;
import com.dorsavik.web.table.DefaultWebTableGeneratorEnv;
import com.dorsavik.web.table.DefaultWebTableRectangle;
import com.dorsavik.web.table.DefaultWebTableView;
import com.dorsavik.web.table.DefaultWebTableViewGenerator;
import com.dorsavik.web.table.DefaultWebTreeModel;
import com.dorsavik.web.table.DefaultWebTreeNodeModel;
import com.dorsavik.web.table.DefaultWebTreeTableDataModel;
import com.dorsavik.web.table.WebScrollBarController;
import com.dorsavik.web.table.WebScrollBarModel;
import com.dorsavik.web.table.WebTableGeneratorEnv;
import com.dorsavik.web.table.WebTableScrollBarModel;
import com.dorsavik.web.table.WebTableView;
import com.dorsavik.web.table.WebTableViewGenerator;
import com.dorsavik.web.table.WebTreeModel;
import com.dorsavik.web.table.WebTreeNodeCellHyperLinkViewGenerator;
import com.dorsavik.web.table.WebTreeNodeCellViewGenerator;
import com.dorsavik.web.table.WebTreeNodeModel;
import com.dorsavik.web.table.WebTreeTableController;
import com.dorsavik.web.table.WebTreeTableDataModel;
import com.dorsavik.web.table.WebTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * 
 * Contains utility methods for building trees and tables for diplaying in web page.
 *
 */
public class UserManagementUtil {
	/**
	 * Logger instance to log messages to.
	 */
	private static final ClassLogger LOGGER = ClassLogger.getInstance(UserManagementUtil.class);
    /**
     * Builds the user management node tree of the given form and generates it in the UI.
     * @param pageContext
     * @param nodeForm
     * @throws Exception
     */
    public static void process(PageContext pageContext, AdminUserNodeForm nodeForm) throws Exception {
        DefaultWebTreeNodeModel userRoot     = null;
        DefaultWebTreeNodeModel colRoot	 = null;
        WebTreeModel		   userTree  	  = null;
        WebTreeModel		   colTree	      = null;
        DefaultWebTreeTableDataModel model = null;
        WebTableView           view 	   	  = null;
        int					   northHeader = 1;

        int                    westHeader  = 1;        
        WebTableViewGenerator            viewGen		  = null;
        WebTreeNodeCellHyperLinkViewGenerator cellNodeRender = null;
        WebTableGeneratorEnv	 env        = null;
        WebTreeTableController tableController = null;


        int preferedWidth=0;
        int preferedHeight=0;

        String instanceName = null;
        String selectedNode = null;
        selectedNode =  nodeForm.getSelectedNodeDisplayName();
        // With no selected node, the localized "Companies" label is used instead; this string
        // later becomes the instance name that keys the saved tree state.
        if(selectedNode == null)
        {
            Locale locale = WebUtil.getAppLocale(pageContext);
            EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
            selectedNode = bundle.getValue("ui.label.Companies");                     
        }
        userRoot = new DefaultWebTreeNodeModel("UserManagement");
        // Passing false skips the maintenance-mode permission check in buildTree, so every tagged
        // child is linked.
        buildTree(userRoot, nodeForm, pageContext,false);
        // The column tree is only an empty root, so the table's structure comes from the row tree
        // alone.
        colRoot = new DefaultWebTreeNodeModel("colRoot");  
        userTree = new DefaultWebTreeModel(userRoot);
        colTree  = new DefaultWebTreeModel(colRoot);

        model    = new DefaultWebTreeTableDataModel(userTree,WebTreeTableDataModel.TREE_MODE_LINEAR,colTree,WebTreeTableDataModel.TREE_MODE_LINEAR);

        // Nodes are expanded before the controller exists; saved expand/collapse state is restored
        // into the same model further down.
        WebTreeUtil.expandAll(userRoot,model,2);

        // The row count is capped at 50 or the model's data row count, whichever is smaller; a
        // model with 12 data rows gives 12.
        view 	 = new DefaultWebTableView(new DefaultWebTableRectangle(1,1,Math.min(10,0 - westHeader),Math.min(50,model.getDataRowCount() - 0)));
        ((DefaultWebTableView)view).setWestHeaderSize(westHeader);
        ((DefaultWebTableView)view).setNorthHeaderSize(northHeader);

        viewGen     = new DefaultWebTableViewGenerator();

        cellNodeRender = new WebTreeNodeCellHyperLinkViewGenerator(true,true);
        cellNodeRender.setBackgroundColor(new DefaultWebColor("#E9EEF2"));
        // Every cell whose type name is WebTreeNodeModel is drawn by this hyperlink renderer with
        // the light blue background.
        viewGen.addCellViewGenerator(WebTreeNodeModel.class.getName(),cellNodeRender);

        instanceName = "main";
        // The instance name is the selected node's display name, so each selected node has its own
        // saved state in the page context.
        instanceName = selectedNode;

        // environment
        String contextPath = ((HttpServletRequest)pageContext.getRequest()).getContextPath();
        env = new DefaultWebTableGeneratorEnv(WebTableGeneratorEnv.FORMAT_HTML,
                null ,
                null ,
                false ,
                instanceName ,
                contextPath ,
                0 ,
                "#E9EEF2",
                0,
                0) ;


        tableController = new WebTreeTableController(viewGen,env,model,view);
        // State is restored before processInput, so the input of this request is applied on top of
        // the restored expand/collapse and viewport state.
        WebTreeUtil.restoreExpandCollapseState(model,pageContext,instanceName);
        WebTreeUtil.restoreViewPort(view,pageContext,instanceName);
        tableController.processInput(pageContext);


        preferedWidth  = 10;
        preferedHeight = 10;
        // Sizing runs after input so the viewport is fitted to the model as this request left it;
        // output is generated last.
        WebTreeUtil.processViewportSizing(preferedWidth,preferedHeight,view,model);

        // production
        tableController.generateOutput(pageContext);
    }
    /**
     * This util method accepts a formproperty meta data, and a tag and returns the
     * actions with that tag.
     * @param f
     * @param tag
     * @return
     */
    private static String[] getActionsWithTag(FormPropertyMetadata f, String tag) {
        // Collects, in metadata order, the names of the actions whose tags include the given tag;
        // no match gives an empty array.
        List<String> res = new ArrayList<String>();
        for(int index = 0; index < f.getActionCount(); index++) {
            Action propMeta = f.getActionAt(index);
            if(Util.contains(propMeta.getTags(), tag)) {
                res.add(propMeta.getName());
            }
        }
        String[] resAr = new String[res.size()];
        res.toArray(resAr);
        return resAr;
    }
    /**
     * Builds the tree hierarchy for the adminUserForm
     * @param parent
     * @param userNodeForm
     * @param pageContext
     * @param isSystemManagementCall
     */
    public static void buildTree(DefaultWebTreeNodeModel parent, Form userNodeForm, PageContext pageContext,
    		boolean isSystemManagementCall) {
        // Maps each action name to its tree node; an action with a duplicate name replaces the
        // earlier node.
        HashMap nodes = new HashMap() ;
        Locale locale = WebUtil.getAppLocale(pageContext);
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
        FormPropertyMetadata propmeta = userNodeForm.getMetadata().getPropertyMeta("NodeSelected");
        for(int i =0 ; i  < propmeta.getActionCount() ; i++) {
            String dispName = "";
            // A display name is looked up as a bundle key; if the lookup throws, the raw display
            // name is used as the label.
            try { 
                 dispName = bundle.getValue(propmeta.getActionAt(i).getDisplayName());                        
            }catch(Exception e)
            {
                dispName = propmeta.getActionAt(i).getDisplayName();                        
            }
            DefaultWebTreeNodeModel treeNode = new DefaultWebTreeNodeModel(dispName);
            // The node's data is the action's encode name, not its display name.
            treeNode.setData(propmeta.getActionAt(i).getEncodeName());
            nodes.put(propmeta.getActionAt(i).getName(), treeNode) ;
        }
        // HashMap order is unspecified, so the order in which parents are visited can vary, while
        // each parent's children follow metadata order.
        Iterator iter = nodes.keySet().iterator() ;
        while(iter.hasNext()) {
            String key = (String)iter.next() ;              
            DefaultWebTreeNodeModel treeNode= (DefaultWebTreeNodeModel)nodes.get(key);
            // The children of an action are the actions tagged with its name; an action tagged
            // "root" goes under parent, and one tagged with that action's name goes under it.
            String[] node = getActionsWithTag(propmeta, key);
            for(int j=0;j<node.length;j++) {
            	// in a system management call, the maintenance mode node is only added
            	// if the user has the required permission
            	ZSession zs;
            	// The session is fetched only in a system management call for a child named
            	// "maintenanceMode", because && stops at the first false term.
            	if(isSystemManagementCall && node[j].equalsIgnoreCase("maintenanceMode")
            			&& !ExpensemapACLUtil.hasConfigureMaintenanceModePermission(
            					(zs=ZSessionUtil.getZSession(pageContext)).getUser())) {
            		continue;
            	}
            	
                treeNode.add( (DefaultWebTreeNodeModel)nodes.get(node[j]) );
            }
        }
        // Create the root  
        String[] root = getActionsWithTag(propmeta, "root");
        for(int i=0;i<root.length;i++) {
            parent.add( (DefaultWebTreeNodeModel)nodes.get(root[i]) );
        }
    }
	/**
	 * Processes a change in the selection. Raises the necessary events.
	 * @param key
	 * @param remove
	 * @throws Exception
	 */
	private static void processChange(String key, boolean remove) throws Exception {
		// The key has the form "userId-roleId"; a key without "-" leaves roleId null.
		String[] tokens = Util.parse(key,"-");
		String userId = tokens[0];
		String roleId = null;
		if(tokens.length > 1) {
			roleId = tokens[1];
		}
		// remove true revokes the role from the user, false assigns it.
		if(remove) {
			// revoke role
			ModelUtil.getACManagerSession().revokeRole(userId, roleId);
		} else {
			// grant role
			ModelUtil.getACManagerSession().assignRole(userId, roleId);
		}
		// update the crosstab
		EmObservable obsrvb = ListenerRegistry.getInstance().getObservable("crosstab.rolechange",true);
		EmObserver observer = ListenerRegistry.getInstance().getObserver("crosstab");
		obsrvb.addObserver(observer);
		HashMap map = new HashMap();
		map.put("userID", userId);
		obsrvb.notify(map);
		
		// delete all views of the user
        obsrvb = ListenerRegistry.getInstance().getObservable("delete.all.view.for.user",true);
        EmObserver dimensionViewObserver = ListenerRegistry.getInstance().getObserver("dimensionView");
        HashMap hm = new HashMap();
        obsrvb.addObserver(dimensionViewObserver);
        hm.put("userID",userId);
        obsrvb.notify(hm);
        // The user is looked up by id after the role change, and all of that user's analytics are
        // marked stale.
        AnalyticsServiceFactory.getAnalyticsService().markAllAnalyticsStale(
        		ModelUtil.getACManagerSession().getUserById(userId));
	}
	/**
	 * Processes the changes made to the fRoleUser Table.
	 * @param f
	 * @throws Exception 
	 */
	private static void processChanges(UserRoleForm f) throws Exception {
		CollectionPropertyValue userSelection = f.getObjectSelection();
		CollectionPropertyValue previousState = f.getPreviousSelection();
		// compare the userSelection to previousState
		for(int index = 0; index < previousState.size(); index++) {
			ListItem previousItem = previousState.get(index);
			ListItem userSelected = userSelection.get(previousItem.getName());
			//case 1 - if the states match, no change
			//case 2 - if the input is false, and the state is true, then the user unselected the role for the user.
			//Revoke the role.
			if(previousItem.getSelected()) {
				if(userSelected == null || (userSelected != null && !userSelected.getSelected())) {
					processChange(previousItem.getName(), true);
				}
			}
		}
		// Second pass: every item that is now selected and was missing or unselected before is
		// granted. For example, previous {u1-r1 on, u1-r2 off} and current {u1-r2 on} revoke
		// u1-r1, then grant u1-r2, so all revokes happen before any grant.
		for( int index = 0; index < userSelection.size(); index++) {
			ListItem userItem = userSelection.get(index);
			// case 3 - if the user selection is true, and previous value is false, then user selected the role for
			// the user. Assign the role
			// If previous tem is selected, no change.
			ListItem prevItem = previousState.get(userItem.getName());
			if(userItem.getSelected() && (prevItem == null || !prevItem.getSelected())) {
				// this handles cases 3.
				processChange(userItem.getName(), false);
			}
		}
	}
	
/**
 * processes user role tree data and generates the user role tree in the UI.
 * @param pageContext
 * @param f - the user role table formproperty.
 * @throws Exception
 */
public static void processUserRoleTree(PageContext pageContext, UserRoleForm f) throws Exception {
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
            WebUtil.getAppLocale(pageContext));        
	    // a triggered filter or refresh action turns the search on; refresh first saves the ticked assignments
	    if(((Object) f.getFilterAction()).equals(f.getTriggeredAction())) {
	    	f.setIsSearch(true);
	    }
	    else if(((Object) f.getRefreshAction()).equals(f.getTriggeredAction())) {
	    	// Refresh applies the ticked changes before the selections are cleared below; in the
	    	// other order nothing would be left to compare.
	    	processChanges(f);
	    	f.setIsSearch(true);
	    }
	    // clear the objectSelection and previous state
	    f.getObjectSelection().clear();
	    f.getPreviousSelection().clear();        
        // "first" keys the saved expand/collapse and viewport state of this grid.
        String instanceName = "first";
        DefaultWebTreeNodeModel  rowRoot = new DefaultWebTreeNodeModel("RowRoot");
        // Users and roles are loaded only when searching; otherwise both roots stay empty and no
        // grid is drawn.
        if(f.getIsSearchVal()) {
        	buildUserObjectTree(rowRoot,  f.getIsSearchVal(), f.getSearchByUser());
        }
        DefaultWebTreeNodeModel  columnRoot = new DefaultWebTreeNodeModel("ColRoot");  
        if(f.getIsSearchVal()) {
        	// Self roles are included only when the form value is exactly the string "true".
        	buildRoleObjectTree(columnRoot, (f.getDisplaySelfRoles().equals("true")?true:false), f.getIsSearchVal(), f.getSearchByRole());
        }
        JspWriter out = pageContext.getOut();
        // The grid is drawn only when there is at least one user and at least one role.
        if(rowRoot.getChildCount() > 0 && columnRoot.getChildCount() > 0) {        
	        WebTreeModel rowTree = new DefaultWebTreeModel(rowRoot);
	        WebTreeModel columnTree	 = new DefaultWebTreeModel(columnRoot);
	        // Rows are laid out linearly and columns in aggregate mode.
	        DefaultWebTreeTableDataModel model = new DefaultWebTreeTableDataModel(rowTree,WebTreeTableDataModel.TREE_MODE_LINEAR,columnTree,WebTreeTableDataModel.TREE_MODE_AGGREGATE);
	        // set the data provider for the non header cells
	        ACLUserTreeTableDataProvider dataProvider = new ACLUserTreeTableDataProvider(f);
	        // Non-header cells get their data from the form through the provider.
	        model.setNonHeaderDataProvider(dataProvider);
	        
	        int preferedWidth  = 1000;
	        int preferedHeight = 1000;
	        WebTableView           view	    = new DefaultWebTableView(null);
	        WebScrollBarModel	   rowScrollModel = new WebTableScrollBarModel(model,view,WebTableScrollBarModel.SCROLL_ROWS);
	        WebScrollBarModel	   colScrollModel = new WebTableScrollBarModel(model,view,WebTableScrollBarModel.SCROLL_COLUMNS);
	
	        DefaultWebTableViewGenerator            viewGen		   = new DefaultWebTableViewGenerator();

	        WebTreeNodeCellViewGenerator treeNodeRender = new WebTreeNodeCellViewGenerator(true);
	        treeNodeRender.setBackgroundColor(new DefaultWebColor("#E9EEF2"));
	        // Integer percentage split across the roles: 3 roles give 33 each, and more than 100
	        // roles give 0. The guard above rules out division by zero.
	        int width = 100/columnRoot.getChildCount();
	        treeNodeRender.setWidth(width);
	        treeNodeRender.setStyle("TREENODE");
	        String treeNodeType = WebTreeNodeModel.class.getName();
	        // Two renderers are registered for tree node cells under the position arguments 0,-1
	        // and -1,0; only the first one gets a background color.
	        viewGen.addCellViewGenerator(treeNodeType,0,-1 ,treeNodeRender);
	        treeNodeRender = new WebTreeNodeCellViewGenerator(true);
	        treeNodeRender.setWidth(width);
	        treeNodeRender.setStyle("TREENODE");
	        viewGen.addCellViewGenerator(treeNodeType,-1 ,0,treeNodeRender);
	        // set the rendered for the non header cells to the checkbox render.
	        CheckBoxRenderer checkBoxRendereder = new CheckBoxRenderer();
	        checkBoxRendereder.setHAlign("center");
	        // Cells holding a FormPropertyHolder are drawn as centered checkboxes.
	        viewGen.addCellViewGenerator(FormPropertyHolder.class.getName(), checkBoxRendereder);
	        viewGen.setEvenRowColor(new DefaultWebColor("#DEE3EF"));
	        viewGen.setOddRowColor(new DefaultWebColor("#FFFFFF"));
	       
	        // environment
	        String contextPath = ((HttpServletRequest)pageContext.getRequest()).getContextPath();
	        // The generator env uses "main" as its instance name, while the saved state uses
	        // "first".
	        WebTableGeneratorEnv	 env = new DefaultWebTableGeneratorEnv(WebTableGeneratorEnv.FORMAT_HTML,
	                null,
	                null,
	                false,
	                "main",
	                contextPath,
	                1,
	                "#E9EEF2", 
	                0,
	                0) ;
	       
	
	        WebTreeTableController tableController = new WebTreeTableController(viewGen,env,model,view);
	        WebScrollBarController rowScrollBarController = new WebScrollBarController(rowScrollModel,"rowscroll");
	        WebScrollBarController colScrollBarController = new WebScrollBarController(colScrollModel,"colscroll");      

	        // Restore runs before either scrollbar or the table takes input, so scrolling and
	        // clicks in this request apply to the restored state.
	        WebTreeUtil.restoreExpandCollapseState(model,pageContext,instanceName);
	        WebTreeUtil.restoreViewPort(view,pageContext,instanceName);
	       
	        rowScrollBarController.processInput(pageContext);   
	        colScrollBarController.processInput(pageContext);   
	        tableController.processInput(pageContext);
	       
	        // Sizing follows all input so the viewport fits the state that results from it.
	        WebTreeUtil.processViewportSizing(preferedWidth,preferedHeight,view ,model);
	       
	        
	        // production
	        out.println("<TABLE><TR><TD>");
	        colScrollBarController.generateOutput(pageContext);
	        out.println("</TD></TR><TR><TD valign=top>");
	        rowScrollBarController.generateOutput(pageContext);
	        out.println("</TD><TD>");
	        tableController.generateOutput(pageContext);
	       
	        out.println("</TD></TR></TABLE>");
	       
	        // Saving after output keeps the state of this request for the next one under the same
	        // instance name.
	        WebTreeUtil.saveExpandCollapseState(model,pageContext,instanceName);
	        WebTreeUtil.saveViewPort(view,pageContext,instanceName);
        } else if(f.getTriggeredAction() == null && 
        		(rowRoot.getChildCount() == 0 || columnRoot.getChildCount() == 0)) {
        	out.print("<span class=\"error\">");            
        	out.print(bundle.getValue("errorkey.Please.enter.your.search.criteria.or.enter.to.retrieve.all.records"));
        	out.println("</span>");
        }
        else if(((Object) f.getFilterAction()).equals(f.getTriggeredAction()) && 
        		(rowRoot.getChildCount() == 0 || columnRoot.getChildCount() == 0)) {
        	out.print("<span class=\"error\">");            
        	out.print(bundle.getValue("errorkey.No.records.match.that.filter.criteria.Please.revise.your.search.criteria.or.enter.to.retrieve.all.records"));
        	out.println("</span>");
        }
	}

	/**
	 * Updates the passed in tree with only User Nodes matching the search criteria.
	 * @param parent
	 * @param isSearch
	 * @param searchBy
	 */
	public static void buildUserObjectTree(DefaultWebTreeNodeModel parent, boolean isSearch, String searchBy) {
		Collection<ACUser> userColl;
		String searchName=null;
		// With no searchBy, searchName stays null and is passed to getACUsers as is.
		if(searchBy != null) {
			searchName = ACUtil.createSearchString(searchBy);
		}
		// search for user names matching the criteria
		userColl = ModelUtil.getACManagerSession().getACUsers(searchName);
		for (ACUser acUser : userColl) {
			LOGGER.info("Found user " + acUser.getName());
			// The display name and the login name are both encoded, giving text
			// such as "Ann (ann1)".
			StringBuffer sb = new StringBuffer(EncodeUtil.encodeInput(acUser.getDisplayName()));
			sb.append(" (");
			sb.append(EncodeUtil.encodeInput(acUser.getName()));
			sb.append(")");
			// Each user becomes a child node that carries the ACUser object and its id.
			parent.add(new DefaultWebTreeNodeModel(sb.toString(), acUser, acUser.getId()));
		}
	}

	/**
	 * Updates the passed in tree with only role nodes matching the search criteria.
	 * @param parent
	 * @param includeSelfRoles
	 * @param isSearch
	 * @param searchBy
	 */
	public static void buildRoleObjectTree(DefaultWebTreeNodeModel parent, boolean includeSelfRoles, boolean isSearch, String searchBy) 
	{
		Collection<ACRole> roleColl;

		String searchName=null;
		if(searchBy != null) {
			// The role search string is built the same way as the user search string; a null
			// searchBy leaves it null.
			searchName = ACUtil.createSearchString(searchBy);
		}
		// search for roles matching the criteria
		roleColl = ModelUtil.getACManagerSession().getACRoles(searchName, includeSelfRoles);

		for (ACRole acRole : roleColl) {
			LOGGER.info("Found role " + acRole.getName());
			// Role names are encoded before use as labels; each node also carries the ACRole
			// object and its id.
			parent.add(new DefaultWebTreeNodeModel(EncodeUtil.encodeInput(acRole.getName()), acRole, acRole.getId()));
		}

	}
}
