<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- Rename feedback (SuggestNodeEditAction, feedbackCreateForm): the selected nodes of the dimension with their
     attributes, a new value for each (newValue_<node id>_<attribute>) and the comment; submit posts them with the
     session's CSRF token (AuthCode) --%>
<html>
<head><title>Suggest a rename</title></head>
<body>
<h1>Suggest a rename: <c:out value="${feedbackCreateForm.sourceDimension}"/></h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<html:messages id="m"><p><c:out value="${m}"/></p></html:messages>
<c:if test="${not empty feedbackCreateForm.sourceNodes}">
<html:form action="/feedback/SuggestNodeEditAction">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <html:hidden property="feedbackType"/>
  <input type="hidden" name="dimension" value="<c:out value='${feedbackCreateForm.sourceDimension}'/>"/>
  <table border="1">
    <tr><th>Node</th><th>Attribute</th><th>Value</th><th>New value</th></tr>
    <c:forEach var="n" items="${feedbackCreateForm.sourceNodes}"><c:forEach var="a" items="${n.attributesVO}">
    <tr><td><c:out value="${n.hierStr}"/></td><td><c:out value="${a.attributeName}"/></td><td><c:out value="${a.attributeValue}"/></td>
        <td><input type="text" name="newValue_<c:out value='${n.nodeId}'/>_<c:out value='${a.attributeName}'/>" value="<c:out value='${a.attributeValue}'/>"/></td></tr>
    </c:forEach></c:forEach>
  </table>
  <p><label>Comment <html:text property="comment"/></label></p>
  <p><button type="submit" name="operation" value="submit">Submit</button></p>
</html:form>
</c:if>
<p><a href="<c:url value='/getDimensionalView.do'/>">Back to the view</a></p>
</body>
</html>
