<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- The file import step's preview (FactFileImportAction): the file's fields as the fact's fields (name, data type,
     size, pattern; dataTypes), the first rows (fileData), new file fields (newFileFieldNames); "save" (preview=true)
     validates and saves them into the cube's definition, "next" goes on --%>
<html>
<head><title>File import preview</title></head>
<body>
<h1>File import preview</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<c:if test="${not empty importWizardPreviewSaveFailed}"><html:messages id="m" name="importWizardPreviewSaveFailed"><p><c:out value="${m}"/></p></html:messages></c:if>
<c:if test="${not empty newFileFieldNames}"><p>New fields: <c:forEach var="n" items="${newFileFieldNames}"><c:out value="${n}"/> </c:forEach></p></c:if>
<form method="post" action="<c:url value='/datamanager/factFileImport.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <input type="hidden" name="preview" value="true"/>
  <input type="hidden" name="encodingFormat" value="<c:out value='${fileImportForm.encodingFormat}'/>"/>
  <input type="hidden" name="fieldDelimiter" value="<c:out value='${fileImportForm.fieldDelimiter}'/>"/>
  <input type="hidden" name="otherdelimiter" value="<c:out value='${fileImportForm.otherdelimiter}'/>"/>
  <input type="hidden" name="textQualifier" value="<c:out value='${fileImportForm.textQualifier}'/>"/>
  <input type="hidden" name="escapeCharacter" value="<c:out value='${fileImportForm.escapeCharacter}'/>"/>
  <input type="hidden" name="endOfLineChar" value="<c:out value='${fileImportForm.endOfLineChar}'/>"/>
  <input type="hidden" name="decimalSymbol" value="<c:out value='${fileImportForm.decimalSymbol}'/>"/>
  <table>
    <tr><th>File field</th><th>Name</th><th>Data type</th><th>Size</th><th>Pattern</th><th>Role</th></tr>
    <c:forEach var="f" items="${fileImportForm.fieldMetaDetails}" varStatus="s">
    <c:set var="p" value="fieldMetaDetail[${s.index}]."/>
    <tr><td><c:out value="${f.fileFieldName}"/>
          <input type="hidden" name="${p}fileFieldName" value="<c:out value='${f.fileFieldName}'/>"/>
          <input type="hidden" name="${p}fileFieldId" value="<c:out value='${f.fileFieldId}'/>"/>
          <input type="hidden" name="${p}cubeDatasetFieldId" value="<c:out value='${f.cubeDatasetFieldId}'/>"/>
          <input type="hidden" name="${p}newFileField" value="${f.newFileField}"/>
          <input type="hidden" name="${p}processedField" value="${f.processedField}"/>
          <input type="hidden" name="${p}modifiable" value="${f.modifiable}"/>
          <input type="hidden" name="${p}system" value="${f.system}"/>
          <input type="hidden" name="${p}olap" value="${f.olap}"/>
          <input type="hidden" name="${p}nullable" value="${f.nullable}"/>
          <input type="hidden" name="${p}defaultValue" value="<c:out value='${f.defaultValue}'/>"/>
          <input type="hidden" name="${p}dateOrder" value="<c:out value='${f.dateOrder}'/>"/>
          <input type="hidden" name="${p}dateDelimiter" value="<c:out value='${f.dateDelimiter}'/>"/></td>
        <td><input name="${p}name" value="<c:out value='${f.name}'/>"/></td>
        <td><select name="${p}dataType"><c:forEach var="t" items="${dataTypes}"><option value="<c:out value='${t.value}'/>" <c:if test="${t.value == f.dataType}">selected</c:if>><bean:message bundle="sdmMessages" key="${t.label}"/></option></c:forEach></select></td>
        <td><input name="${p}size" value="${f.size}" size="5"/></td>
        <td><input name="${p}pattern" value="<c:out value='${f.pattern}'/>" size="10"/></td>
        <td><input name="${p}role" value="<c:out value='${f.role}'/>" size="10"/></td></tr>
    </c:forEach>
  </table>
  <table>
    <c:forEach var="row" items="${fileData}"><tr><c:forEach var="v" items="${row}"><td><c:out value="${v}"/></td></c:forEach></tr></c:forEach>
  </table>
  <p><button type="submit" name="operation" value="save">Save</button>
     <button type="submit" name="operation" value="next">Next</button></p>
</form>
</body>
</html>
