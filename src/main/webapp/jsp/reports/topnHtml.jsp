<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- A crosstab top-n report as HTML (ManageTopnReportAction, exportToHtml): the report (editTopnForm.exportChartMeta)
     and its category (exportCategoryMeta), then its crosstab's table --%>
<c:set var="bkid" scope="request" value="${editTopnForm.exportChartMeta.bookmarkId}"/>
<c:set var="crosstabName" scope="request" value="${editTopnForm.exportChartMeta.name}"/>
<p><c:out value="${editTopnForm.exportCategoryMeta.displayName}"/> | <a href="<c:url value='/reports/ManageTopnReportAction.do'/>">Top reports</a></p>
<jsp:include page="/jsp/crosstab/renderTable.jsp"/>
