<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The cube wizard's last step: process the session's cube (ProcessCubeJobAction), with the fact's integrity
     check (checkfactIntegrity); the dimensions' integrity rules (dataIntegrityJobRuleInfo[n].*) are not offered --%>
<html>
<head><title>Process the cube</title></head>
<body>
<h1>Process the cube</h1>
<form method="post" action="<c:url value='/datamanager/processCubeJob.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label><input type="checkbox" name="checkfactIntegrity" value="true"/> Check the fact's transaction ids</label></p>
  <p><button type="submit">Process</button></p>
</form>
</body>
</html>
