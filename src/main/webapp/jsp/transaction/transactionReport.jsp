<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The transaction report of a node (OpenTransactionReportAction: the node's hierarchy, its measures and
     transaction count; GetTransactionReportPageAction: one page, columnNames and transactionData as lists);
     the page, view and export links carry dimension, selectedNodeId, transactionCount and pageNo; their "fail"
     (no column chosen yet, or no permission on the columns) shows this page with the matching message --%>
<c:set var="node" value="dimension=${param.dimension}&selectedNodeId=${param.selectedNodeId}"/>
<c:set var="count" value="${empty transactionCount ? param.transactionCount : transactionCount}"/>
<html>
<head><title>Transactions</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Transactions</h1>
<c:if test="${preferenceTransactionColumnsNotExist}"><p>No transaction columns are chosen: choose them under Columns.</p></c:if>
<c:if test="${transactionColumnLevelPermissionNotExist}"><p>You have no permission to see the transaction columns.</p></c:if>
<p><c:out value="${dimensionDisplayName}"/>: <c:out value="${nodeFullHierName}"/></p>
<p><c:forEach var="m" items="${displayMeasures}" varStatus="s"><c:out value="${m.displayName}"/> <c:out value="${measureValues[s.index]}"/>; </c:forEach>
   <c:out value="${count}"/> transactions</p>
<c:if test="${not empty transactionData}">
<p><c:out value="${transactionPaginationText}"/></p>
<p>Columns: <c:out value="${columnNames}"/></p>
<p>Rows: <c:out value="${transactionData}"/></p>
</c:if>
<p><c:forEach begin="1" end="${pagination.totalNoOfPages}" var="p">
   <a href="<c:url value='/transaction/getTransactionReportPage.do?${node}&transactionCount=${count}&pageNo=${p}'/>">Page <c:out value="${p}"/></a> </c:forEach></p>
<p><a href="<c:url value='/transaction/exportTransactionReportAction.do?${node}&transactionCount=${count}&fileType=csv&fileName=transactions&noOfRowsToExport=1000&numberFormat=%23,%23%23%23.%23%23&pageNo=1&AuthCode=${sessionScope.hma_code_allActions}'/>">Export CSV</a>
 | <a href="<c:url value='/showTransAttributePage.xhtm'/>">Columns</a>
 | <a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
