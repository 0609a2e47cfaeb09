<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.io.PrintWriter, java.util.*, com.dorsavik.cubem.model.*, com.dorsavik.expensemap.dashboard.model.DashboardPanelContent, com.dorsavik.expensemap.model3.CrossTab, com.dorsavik.expensemap.view.BookMarkUtil, com.dorsavik.expensemap.view.CubeUtil, com.dorsavik.expensemap.view.MeasureInfo, com.dorsavik.expensemap.view2.ZSession, com.melnenix.viewer.controllers.util.UserSessionUtil, com.melnenix.viewer.core.ViewerTreeNode, com.melnenix.viewer.crosstab.data.*, com.melnenix.viewer.crosstab.renderer.*" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- one dashboard panel (DashboardPanelRendererAction, every forward): a crosstab's table (crosstabToView, written by
     the crosstab renderers with the HTML writer as the crosstab screen writes it), a bookmark's nodes (rootNode, each
     expanded through GetDimensionNodeAction), a report or external content, or the messages; links to its
     preferences and, for a bookmark panel, its Excel export (ExportDashboardToExcelAction) --%>
<html>
<head><title>Dashboard panel</title></head>
<body>
<h1><c:out value="${crosstabName}"/><c:out value="${bkName}"/></h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<%
    DashboardPanelContent content = (DashboardPanelContent) request.getAttribute("panelContents");
    CrossTab crosstab = (CrossTab) request.getAttribute("crosstabToView");
    ViewerTreeNode rootNode = (ViewerTreeNode) request.getAttribute("rootNode");
    if (crosstab != null) {
        ZSession zs = UserSessionUtil.getZSession(request);
        EMBookmark bk = content.getBookmark();
        ZSession bkZs = BookMarkUtil.genZSession(bk, zs);
        CubeUtil.updateRuntimeStuff(bkZs, false);
        EMChartState cs = bk.getEmChartState();
        List<String> cols = new ArrayList<String>();
        for (EMCrossTabDimensionDetails d : cs.getColumnDimensions()) cols.add(d.getDimensionMeta().getName());
        List<String> rows = new ArrayList<String>();
        for (EMCrossTabDimensionDetails d : cs.getRowDimensions()) rows.add(d.getDimensionMeta().getName());
        MeasureMeta[] measures = cs.getMeasures().toArray(new MeasureMeta[cs.getMeasures().size()]);
        int ctId = Integer.parseInt(crosstab.getCrossTabId());
        out.flush();
        PrintWriter pw = new PrintWriter(out);
        CrosstabWriter writer = new CrosstabHtmlWriter(pw, false);
        if (cols.isEmpty()) {
            new CrosstabRowByRowRenderer(new RowByRowCrosstabData(ctId, rows, cols, measures, bkZs), writer).renderCrosstab();
        } else {
            new CrosstabRowByColumnRenderer(new CrosstabData(ctId, rows, cols, measures, bkZs,
                    bkZs.getUser().getExportNumberFormat()), writer).renderCrosstab();
        }
        pw.flush();
    } else if (rootNode != null) {
        MeasureInfo[] measures = rootNode.getMeasurePrefs();
        pageContext.setAttribute("dimensionName", content.getDimensionMeta().getName());
%>
<table border="1">
<tr><th><%= rootNode.getName() %></th><% for (MeasureInfo m : measures) { %><th><%= m.getDisplayName() %></th><% } %></tr>
<% for (ViewerTreeNode child : rootNode.getChildren() == null ? new ViewerTreeNode[0] : rootNode.getChildren()) { %>
<tr><td><a href="<c:url value='/dashboards/GetDimensionNode.do'><c:param name='action' value='expandNode'/><c:param name='dashboardId' value='${param.dashboardId}'/><c:param name='dashboardPanelId' value='${param.dashboardPanelId}'/><c:param name='bkId' value='${param.bookMarkId}'/><c:param name='dimension' value='${dimensionName}'/></c:url>&amp;nodeId=<%= child.getId() %>"><%= child.getName() %></a></td>
<% for (MeasureInfo m : measures) { %><td><%= child.getMeasureValue(m.getName()) %></td><% } %></tr>
<% } %>
</table>
<% } %>
<c:if test="${not empty externalContentUrl}"><p><a href="<c:out value='${externalContentUrl}'/>"><c:out value="${externalContentUrl}"/></a></p></c:if>
<p><a href="<c:url value='/dashboards/dashboardCrosstabPanelPreference.do'><c:param name='dbId' value='${param.dashboardId}'/><c:param name='dbPanelId' value='${param.dashboardPanelId}'/></c:url>">Preferences</a>
<c:if test="${not empty dimensionName}">
   <a href="<c:url value='/dashboards/ExportDashboardPanel.do'><c:param name='dbId' value='${param.dashboardId}'/><c:param name='dbPanelId' value='${param.dashboardPanelId}'/><c:param name='dimensionName' value='${dimensionName}'/><c:param name='fileName' value='${dimensionName}'/><c:param name='numberFormat' value='${sessionScope.ZSession.user.numberFormat}'/><c:param name='drillDim' value='${param.drillDim}'/><c:param name='exportType' value='excel'/><c:param name='AuthCode' value='${sessionScope.hma_code_allActions}'/></c:url>">Export to Excel</a></c:if></p>
</body>
</html>
