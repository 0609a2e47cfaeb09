<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- The cube wizard's file import step (FactFileImportAction): how the fact's data file is read; "preview" reads
     its first rows with these settings (labels of the delimiters and qualifiers: sdmMessages keys) --%>
<html>
<head><title>File import</title></head>
<body>
<h1>File import</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<html:form action="/datamanager/factFileImport">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label>Encoding <html:select property="encodingFormat"><html:optionsCollection name="fileEncodingTypes"/></html:select></label></p>
  <c:if test="${!fileImportForm.fixedWidth}">
  <p><label>Field delimiter <html:select property="fieldDelimiter"><c:forEach var="t" items="${fieldDelimiterTypes}"><html:option value="${t.value}"><bean:message bundle="sdmMessages" key="${t.label}"/></html:option></c:forEach></html:select></label>
     <label>Other <html:text property="otherdelimiter" size="2"/></label></p>
  <p><label>Text qualifier <html:select property="textQualifier"><c:forEach var="t" items="${textQualifierTypes}"><html:option value="${t.value}"><bean:message bundle="sdmMessages" key="${t.label}"/></html:option></c:forEach></html:select></label></p>
  <p><label>Escape character <html:text property="escapeCharacter" size="2"/></label></p>
  </c:if>
  <p><label>End of line <html:select property="endOfLineChar"><html:optionsCollection name="endOfLineCharTypes"/></html:select></label></p>
  <p><label>Decimal symbol <html:text property="decimalSymbol" size="2"/></label></p>
  <p><button type="submit" name="operation" value="preview">Preview</button></p>
</html:form>
</body>
</html>
