<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The view of PGMController's save (/createPGMRequest.shtm, action=save): its view name is empty, which the
     dispatcher's JSP view resolver makes /jsp/.jsp; shows the request bound as "bookmarkBean" (PGMRequestBean) --%>
<html>
<head><title>PGM request</title></head>
<body>
<h1>PGM request</h1>
<p>PGM request submitted: <c:out value="${bookmarkBean.description}"/></p>
<p><a href="<c:url value='/PGMRequestForm.shtm'/>">PGM request form</a> | <a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
