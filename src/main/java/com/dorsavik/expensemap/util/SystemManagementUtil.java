/*
 * Builds the system-management tree table for a JSP request and writes it to the page. process
 * takes the selected node from the form, or a localized default label when none is set, and has
 * UserManagementUtil fill a tree root. That tree becomes the rows of a tree-table data model whose
 * column tree is empty. A view, a hyperlink cell renderer and an HTML environment are passed to a
 * WebTreeTableController, which applies saved state, request input and sizing before generating
 * output.
 */
package com.dorsavik.expensemap.util;

import com.dorsavik.acl.util.UserManagementUtil;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.util.WebUtil;
import com.dorsavik.web.Form;
import com.dorsavik.web.table.DefaultWebColor;
import com.dorsavik.web.table.DefaultWebTableGeneratorEnv;
import com.dorsavik.web.table.DefaultWebTableRectangle;
import com.dorsavik.web.table.DefaultWebTableView;
import com.dorsavik.web.table.DefaultWebTableViewGenerator;
import com.dorsavik.web.table.DefaultWebTreeModel;
import com.dorsavik.web.table.DefaultWebTreeNodeModel;
import com.dorsavik.web.table.DefaultWebTreeTableDataModel;
import com.dorsavik.web.table.WebTableGeneratorEnv;
import com.dorsavik.web.table.WebTableView;
import com.dorsavik.web.table.WebTableViewGenerator;
import com.dorsavik.web.table.WebTreeModel;
import com.dorsavik.web.table.WebTreeNodeCellHyperLinkViewGenerator;
import com.dorsavik.web.table.WebTreeNodeModel;
import com.dorsavik.web.table.WebTreeTableController;
import com.dorsavik.web.table.WebTreeTableDataModel;
import com.dorsavik.web.table.WebTreeUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Composes the system management tree output.
 */
public class SystemManagementUtil {

    /** The Constant NORTH_HEADER. */
    private static final int NORTH_HEADER = 1;

    /** The Constant WEST_HEADER. */
    private static final int WEST_HEADER = 1;

    /** Width and Height scaling factor. */
    private static final int PREFERRED_WIDTH = 20;
    /** Width and Height scaling factor. */
    private static final int PREFERRED_HEIGHT = 30;

    /** System management tree entry point.
     *  @param pageContext The page context.
     *  @param nodeForm The node form.
     *  @param formType The form type.
     *  @throws Exception Exception */
    public static void process(PageContext pageContext, Form nodeForm, String formType) throws Exception {
        // The form property's value is cast to String; null means no node is selected yet and
        // triggers the default below.
        String selectedNode =
                (String) nodeForm.getProperty("SelectedNodeDisplayName").getValue();
        Locale locale = WebUtil.getAppLocale(pageContext);
        // Labels come from ExpensemapMessagesBundle for the application locale, so the fallback
        // node name is translated text, not a key.
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);

        if (selectedNode == null) {
            // formType must be non-null when nothing is selected; "System" picks the Datasets
            // label and any other value picks the Server Configuration label.
            if (formType.equals("System")) {
                selectedNode = bundle.getValue("ui.label.Datasets");
                          } else {
                selectedNode = bundle.getValue("ui.label.Server.Configuration");
            }
        }

        DefaultWebTreeNodeModel systemRoot = new DefaultWebTreeNodeModel("SystemManagement");

        UserManagementUtil.buildTree(systemRoot, nodeForm, pageContext, true);

        WebTreeModel systemTree = new DefaultWebTreeModel(systemRoot);
        // The column tree has only a root node, so only the row tree carries data.
        WebTreeModel colTree = new DefaultWebTreeModel(new DefaultWebTreeNodeModel("colRoot"));
        DefaultWebTreeTableDataModel model = new DefaultWebTreeTableDataModel(systemTree, WebTreeTableDataModel.TREE_MODE_LINEAR, colTree, WebTreeTableDataModel.TREE_MODE_LINEAR);
        WebTreeUtil.expandAll(systemRoot, model, 3);

        // Math.min(10, -1) always yields -1, and the last argument caps the rectangle at 50 rows:
        // 120 data rows give 50, and 30 rows give 30.
        WebTableView view = new DefaultWebTableView(new DefaultWebTableRectangle(2, 1,
                Math.min(10, -1), Math.min(50, model.getDataRowCount() - 0)));
        view.setWestHeaderSize(WEST_HEADER);
        view.setNorthHeaderSize(NORTH_HEADER);

        WebTableViewGenerator viewGen = new DefaultWebTableViewGenerator();

        WebTreeNodeCellHyperLinkViewGenerator cellNodeRender =
                new WebTreeNodeCellHyperLinkViewGenerator(true, true);
        cellNodeRender.setBackgroundColor(new DefaultWebColor("#E9EEF2"));
        // The renderer is registered under WebTreeNodeModel's class name, and its background
        // colour matches the one given to the environment below.
        viewGen.addCellViewGenerator(WebTreeNodeModel.class.getName(), cellNodeRender);

        String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();

        WebTableGeneratorEnv env = new DefaultWebTableGeneratorEnv(WebTableGeneratorEnv.FORMAT_HTML, null,
                null, false, selectedNode, contextPath, 0, "#E9EEF2", 0, 0);
        WebTreeTableController tableController = new WebTreeTableController(viewGen, env, model, view);
        // Saved expand/collapse state and viewport are restored before processInput, so this
        // request's input acts on the earlier layout rather than on the freshly expanded tree;
        // selectedNode is passed to both restore calls.
        WebTreeUtil.restoreExpandCollapseState(model, pageContext, selectedNode);
        WebTreeUtil.restoreViewPort(view, pageContext, selectedNode);

        tableController.processInput(pageContext);

        // Sizing runs after input is applied, so the view is fitted with the 20 and 30 factors to
        // the tree that generateOutput draws.
        WebTreeUtil.processViewportSizing(PREFERRED_WIDTH, PREFERRED_HEIGHT, view, model);
        tableController.generateOutput(pageContext);
    }
}
