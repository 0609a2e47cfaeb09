<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- A rule's condition or target in full (ManageRulesAction.showDetials: ruleColumn, ruleCondition) --%>
<html>
<head><title>Rule</title></head>
<body>
<h1><c:out value="${ruleColumn}"/></h1>
<p><c:out value="${ruleCondition}"/></p>
</body>
</html>
