<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- A crosstab that cannot be shown (CreateCrosstabAction, RenderCrosstabAction): the action's messages; "status" 6
     when the report host failed the calculation --%>
<html>
<head><title>Crosstab</title></head>
<body>
<h1>The crosstab cannot be shown</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<c:if test="${status == 6}"><p>The calculation of the crosstab failed.</p></c:if>
<p><a href="<c:url value='/crosstab/preCreateCrosstab.do'/>">Create crosstab</a> | <a href="<c:url value='/showTabulationPage.xhtm'/>">Crosstab list</a></p>
</body>
</html>
