<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.melnenix.viewer.core.*, com.dorsavik.expensemap.view.MeasureInfo, com.dorsavik.expensemap.view2.ZSession, com.melnenix.viewer.controllers.util.UserSessionUtil" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The dimension view (DimensionalViewControllerAction): each dimension of the session's cube (ViewerCube) as a
     tree, top nodes first; "dim" and "node" expand a node, "begin" pages its children (on /getDimensionalView.do, as the
     page also answers other paths: /processSelectedCube.do, a search's apply, a suggestion's submit); links to the search, the
     exports (Export.do, CSRF token AuthCode), the preferences, the transaction report and the feedback suggestions --%>
<html>
<head><title>Dimension view</title></head>
<body>
<c:set var="displayBookmark" scope="request" value="${not empty bkid}"/>
<jsp:include page="/jsp/viewer/menu.jsp"><jsp:param name="dimensionViewPage" value="true"/></jsp:include>
<h1>Dimension view</h1>
<c:if test="${showError == 'true'}"><p>The current filter could not be removed.</p></c:if>
<p><a href="<c:url value='/SearchDimensionAction.do?newSearch=true'/>">Search</a>
 | <a href="<c:url value='/preferences/ManageCubePreferences.do?operation=list'/>">Cube preferences</a>
 | <a href="<c:url value='/manageDimensionDisplayOrder.shtm?cubeId=${cubeId}'/>">Dimension order</a>
 | <a href="<c:url value='/showFeedBackListform.xhtm'/>">Feedback</a></p>
<%
    ZSession zs = UserSessionUtil.getZSession(request);
    ViewerCube viewerCube = new ViewerCube(zs);
    String expandDim = request.getParameter("dim");
    String expandNode = request.getParameter("node");
    int begin = request.getParameter("begin") == null ? 1 : Integer.parseInt(request.getParameter("begin"));
    String auth = java.net.URLEncoder.encode(String.valueOf(session.getAttribute("hma_code_allActions")), "UTF-8");
    String numberFormat = java.net.URLEncoder.encode(zs.getUser().getNumberFormat(), "UTF-8");
    for (ViewerDimension dim : viewerCube.getDimensions()) {
        if (!dim.isVisible()) continue;
        String name = dim.getId();
        ViewerTreeNode top = dim.getId().equals(expandDim) && expandNode != null
                ? viewerCube.getNode(name, Integer.parseInt(expandNode), begin) : viewerCube.getRootNode(name);
        MeasureInfo[] measures = top.getMeasurePrefs();
%>
<h2><%= dim.getDisplayName() %></h2>
<p><a href="<%= request.getContextPath() %>/Export.do?operation=exportCSV&amp;dimension=<%= name %>&amp;level=-1&amp;noOfRowsToExport=1000&amp;numberFormat=<%= numberFormat %>&amp;fileName=<%= name %>&amp;AuthCode=<%= auth %>">CSV</a>
 | <a href="<%= request.getContextPath() %>/Export.do?operation=exportExcel&amp;dimension=<%= name %>&amp;level=-1&amp;noOfRowsToExport=1000&amp;numberFormat=<%= numberFormat %>&amp;fileName=<%= name %>&amp;AuthCode=<%= auth %>">Excel</a>
 | <a href="<%= request.getContextPath() %>/Export.do?operation=exportPrint&amp;dimension=<%= name %>&amp;level=-1&amp;noOfRowsToExport=1000&amp;numberFormat=<%= numberFormat %>&amp;fileName=<%= name %>&amp;AuthCode=<%= auth %>">Print</a>
 | <a href="<%= request.getContextPath() %>/preferences/ManageDimensionPreferences.do?operation=list&amp;dimension=<%= name %>">Preferences</a>
 | <a href="<%= request.getContextPath() %>/transaction/openTransactionReport.do?dimension=<%= name %>&amp;selectedNodeId=<%= top.getId() %>">Transactions</a>
 | Suggest (on the nodes kept by the search): <a href="<%= request.getContextPath() %>/feedback/ManageSuggestFeedbackAction.do?dimension=<%= name %>&amp;operation=suggest&amp;feedbackType=Map">Map</a>
 <a href="<%= request.getContextPath() %>/feedback/ManageSuggestFeedbackAction.do?dimension=<%= name %>&amp;operation=suggest&amp;feedbackType=Move">Move</a>
 <a href="<%= request.getContextPath() %>/feedback/SuggestNodeAddAction.do?dimension=<%= name %>&amp;operation=add&amp;feedbackType=Add">Add</a>
 <a href="<%= request.getContextPath() %>/feedback/SuggestNodeEditAction.do?dimension=<%= name %>&amp;operation=rename&amp;feedbackType=Rename">Rename</a></p>
<table border="1">
<tr><th><%= top.getName() %></th><% for (MeasureInfo m : measures) { %><th><%= m.getDisplayName() %></th><% } %></tr>
<% for (ViewerTreeNode child : top.getChildren()) { %>
<tr><td><a href="<%= request.getContextPath() %>/getDimensionalView.do?dim=<%= name %>&amp;node=<%= child.getId() %>"><%= child.getName() %></a></td>
<% for (MeasureInfo m : measures) { %><td><%= child.getMeasureValue(m.getName()) %></td><% } %></tr>
<% } %>
</table>
<% if (top.isPagingEnabled()) { %>
<p><% if (!top.isFirstPage()) { %><a href="<%= request.getContextPath() %>/getDimensionalView.do?dim=<%= name %>&amp;node=<%= top.getId() %>&amp;begin=<%= top.getPreviousPageIndex() %>">Previous</a><% } %>
<% if (!top.isLastPage()) { %><a href="<%= request.getContextPath() %>/getDimensionalView.do?dim=<%= name %>&amp;node=<%= top.getId() %>&amp;begin=<%= top.getNextPageIndex() %>">Next</a><% } %></p>
<% } } %>
<p><a href="<c:url value='/cubeSelectPage.do'/>">Datasets</a></p>
</body>
</html>
