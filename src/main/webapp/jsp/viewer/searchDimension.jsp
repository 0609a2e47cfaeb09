<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The dimension search (SearchDimensionAction, searchDimensionForm): dimension, attribute, filter and keyword;
     searchResults lists the matching nodes (page pageInfo), whose boxes (node id "::" level) Apply (SaveAndApply)
     keeps in the view --%>
<html>
<head><title>Search</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Search</h1>
<html:messages id="m" property="emSrcMessages"><p><c:out value="${m}"/></p></html:messages>
<html:messages id="m"><p><c:out value="${m}"/></p></html:messages>
<html:form action="/SearchDimensionAction">
  <input type="hidden" name="newSearch" value="true"/>
  <input type="hidden" name="pageNo" value="1"/>
  <input type="hidden" name="currPageNo" value="<c:out value='${searchDimensionForm.pageNo}'/>"/>
  <p><label>Dimension <html:select property="searchDimensionSelected"><html:optionsCollection property="dimensionList"/></html:select></label>
     <label>Attribute <html:select property="attributeSelected"><html:optionsCollection property="attributesList"/></html:select></label>
     <label>Filter <html:select property="searchFilter"><html:optionsCollection property="searchFilterList"/></html:select></label>
     <html:hidden property="selectedSearchFilterType"/></p>
  <p><label>Keyword <html:text property="searchKeyword"/></label>
     <button type="submit" name="operation" value="searchResults">Search</button></p>
<c:if test="${not empty searchDimensionForm.searchResults}">
  <p><c:out value="${searchDimensionForm.totalSearch}"/> found</p>
  <table border="1">
    <tr><th></th><th>Name</th><c:forEach var="n" items="${searchDimensionForm.measureDisplayNames}"><th><c:out value="${n}"/></th></c:forEach></tr>
    <c:forEach var="r" items="${searchDimensionForm.searchResults}">
    <tr><td><input type="checkbox" name="selectedNodes" value="<c:out value='${r.nodeId}'/>::<c:out value='${r.level}'/>"/></td>
        <td><c:out value="${r.displayName}"/></td>
        <c:forEach var="v" items="${r.measureValues}"><td><c:out value="${v}"/></td></c:forEach></tr>
    </c:forEach>
  </table>
  <p><button type="submit" name="operation" value="SaveAndApply">Apply</button></p>
</c:if>
  <p><button type="submit" name="operation" value="Cancel">Back to the view</button></p>
</html:form>
</body>
</html>
