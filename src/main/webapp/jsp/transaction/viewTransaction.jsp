<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The transactions of one member (ViewTransactionAction, viewTransactionForm: theAction seeTransactions, dimension,
     member, pageNo, txnCount): the member's hierarchy, the column names and the rows of the page --%>
<c:set var="f" value="${viewTransactionForm}"/>
<html>
<head><title>Transaction</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Transaction</h1>
<p><c:out value="${f.dimensionDisplayName}"/>: <c:out value="${f.hierchyString}"/> (<c:out value="${f.txnCount}"/>)</p>
<p>Columns: <c:out value="${f.columnNamesWithKeyPrefix}"/></p>
<p>Rows: <c:out value="${f.transNodeValues}"/></p>
<p><a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
