<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.io.PrintWriter, java.util.*, com.dorsavik.cubem.model.*, com.dorsavik.expensemap.crosstab.util.CrosstabService, com.dorsavik.expensemap.model3.CrossTab, com.dorsavik.expensemap.view.BookMarkUtil, com.dorsavik.expensemap.view.CubeUtil, com.dorsavik.expensemap.view2.ZSession, com.melnenix.viewer.bookmark.service.BookmarkServiceFactory, com.melnenix.viewer.controllers.util.UserSessionUtil, com.melnenix.viewer.crosstab.data.*, com.melnenix.viewer.crosstab.renderer.*" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- A calculated crosstab as a table (RenderCrosstabAction's renderRXCTable and renderRXRTable): the x_crosstab_*
     rows of the bookmark "bkid"'s crosstab, written by the crosstab renderers with the HTML writer, as the Excel
     export writes them; links to the exports (Export.do, CSRF token AuthCode), the chart, the edit panel and the
     bookmark --%>
<%
    ZSession zs = UserSessionUtil.getZSession(request);
    String bkid = String.valueOf(request.getAttribute("bkid"));
    EMBookmark bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bkid);
    CrossTab crosstab = CrosstabService.getInstance().findCrosstabFromBookmarkAndUser(bkid, zs.getUser());
    String ctId = crosstab.getCrossTabId();
    String auth = String.valueOf(session.getAttribute("hma_code_allActions"));
    pageContext.setAttribute("ctId", ctId);
    pageContext.setAttribute("auth", auth);
%>
<html>
<head><title>Crosstab</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1><c:out value="${crosstabName}"/></h1>
<p>Rows: <c:out value="${yDimensions}"/> Columns: <c:out value="${xDimensions}"/></p>
<p><c:url var="excel" value="/Export.do"><c:param name="operation" value="exportCrossTabExcel"/><c:param name="ctId" value="${ctId}"/><c:param name="userInputFileName" value="${crosstabName}"/><c:param name="AuthCode" value="${auth}"/></c:url>
<c:url var="csv" value="/Export.do"><c:param name="operation" value="exportCrossTabCSV"/><c:param name="ctId" value="${ctId}"/><c:param name="userInputFileName" value="${crosstabName}"/><c:param name="AuthCode" value="${auth}"/></c:url>
<c:url var="print" value="/Export.do"><c:param name="operation" value="exportCrossTabPrint"/><c:param name="ctId" value="${ctId}"/><c:param name="userInputFileName" value="${crosstabName}"/><c:param name="AuthCode" value="${auth}"/></c:url>
<a href="<c:out value='${excel}'/>">Excel</a> | <a href="<c:out value='${csv}'/>">CSV</a> | <a href="<c:out value='${print}'/>">Print</a>
 | <a href="<c:url value='/crosstab/renderCrosstab.do'><c:param name='bkid' value='${bkid}'/><c:param name='newDisplayType' value='GRAPH'/></c:url>">Chart</a>
 | <a href="<c:url value='/crosstab/preCreateCrosstab.do?edit=true&fromListpage=true'/>">Edit</a>
 | <a href="<c:url value='/showTabulationPage.xhtm'/>">Crosstab list</a></p>
<%
    ZSession bkZs = BookMarkUtil.genZSession(bk, zs);
    CubeUtil.updateRuntimeStuff(bkZs, false);
    EMChartState cs = bk.getEmChartState();
    List<String> cols = new ArrayList<String>();
    for (EMCrossTabDimensionDetails d : cs.getColumnDimensions()) cols.add(d.getDimensionMeta().getName());
    List<String> rows = new ArrayList<String>();
    for (EMCrossTabDimensionDetails d : cs.getRowDimensions()) rows.add(d.getDimensionMeta().getName());
    MeasureMeta[] measures = cs.getMeasures().toArray(new MeasureMeta[cs.getMeasures().size()]);
    out.flush();
    PrintWriter pw = new PrintWriter(out);
    CrosstabWriter writer = new CrosstabHtmlWriter(pw, false);
    if (cols.isEmpty()) {
        new CrosstabRowByRowRenderer(new RowByRowCrosstabData(Integer.parseInt(ctId), rows, cols, measures, bkZs), writer).renderCrosstab();
    } else {
        new CrosstabRowByColumnRenderer(new CrosstabData(Integer.parseInt(ctId), rows, cols, measures, bkZs,
                bkZs.getUser().getExportNumberFormat()), writer).renderCrosstab();
    }
    pw.flush();
%>
</body>
</html>
