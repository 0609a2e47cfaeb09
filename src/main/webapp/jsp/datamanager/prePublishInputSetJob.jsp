<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- Publishing the cube (PrePublishInputSetJobAction): publish to the publishing server (spnedPublishDbName), to
     Oracle or DB2 with the form's connection, or publish and register as a dataset, after one of the cube family's
     datasets (compatibleDataSetList) where registration is allowed (allowedRegistration) --%>
<html>
<head><title>Publish the cube</title></head>
<body>
<h1>Publish the cube</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<html:form action="/datamanager/publishInputSetJob">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p>Publishing database: <c:out value="${spnedPublishDbName}"/></p>
  <p><button type="submit" name="operation" value="publishCube">Publish</button></p>
  <c:if test="${allowedRegistration}">
  <p><label>Register after <html:select property="cubeVersionInExternalForm"><html:optionsCollection name="compatibleDataSetList"/></html:select></label>
     <button type="submit" name="operation" value="publishCubeSARegistration">Publish and register</button></p>
  </c:if>
  <h2>Oracle</h2>
  <p><label>Host <html:text property="oracleHost"/></label> <label>Port <html:text property="oraclePort" size="5"/></label>
     <label>Service <html:text property="oracleServiceName"/></label></p>
  <p><label>User <html:text property="oracleUserName"/></label> <label>Password <html:password property="oraclePassword" redisplay="false"/></label>
     <button type="submit" name="operation" value="publishOracleCube">Publish to Oracle</button></p>
  <h2>DB2</h2>
  <p><label>Host <html:text property="db2Host"/></label> <label>Port <html:text property="db2Port" size="5"/></label>
     <label>Database <html:text property="db2DatabaseName"/></label></p>
  <p><label>User <html:text property="db2Username"/></label> <label>Password <html:password property="db2Password" redisplay="false"/></label>
     <button type="submit" name="operation" value="publishDB2Cube">Publish to DB2</button></p>
  <p><label><input type="checkbox" name="changePwd" value="true"/> Keep the changed password</label></p>
</html:form>
</body>
</html>
