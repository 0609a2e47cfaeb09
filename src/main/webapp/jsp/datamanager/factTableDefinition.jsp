<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The cube wizard's fact step (FactTableDefinitionAction): the fact's data file (filesList) and its type (fileTypes),
     the description and the column length optimisation; "save" stays on the step, "next" saves a changed form and
     goes on to the file import step --%>
<html>
<head><title>Fact table</title></head>
<body>
<h1>Fact table</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<html:form action="/datamanager/factTableDefinition">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <input type="hidden" name="formChanged" value="true"/>
  <p><label>Data file <html:select property="fileName"><option value=""></option><html:optionsCollection name="filesList"/></html:select></label></p>
  <p><label>File type <html:select property="fileType"><html:optionsCollection name="fileTypes"/></html:select></label></p>
  <p><label>Description <html:text property="description"/></label></p>
  <p><label><html:checkbox property="optimizeFactColumnLength"/> Optimize the column lengths (fact_meta.csv)</label></p>
  <p><button type="submit" name="operation" value="save">Save</button>
     <button type="submit" name="operation" value="next">Next</button></p>
</html:form>
<p><a href="<c:url value='/jobcontroller/JobListAction.do?operation=loadJobList&isSysAdminRequest=true'/>">Jobs</a></p>
</body>
</html>
