<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- Map or Move feedback (ManageSuggestFeedbackAction, feedbackCreateForm): the selected nodes of the dimension
     with the visible measures, the node id of the destination (destinationNodeId) and the comment; map or move
     posts them with the session's CSRF token (AuthCode) --%>
<html>
<head><title>Suggest a <c:out value="${feedbackCreateForm.feedbackType}"/></title></head>
<body>
<h1>Suggest a <c:out value="${feedbackCreateForm.feedbackType}"/>: <c:out value="${feedbackCreateForm.sourceDimension}"/></h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<html:messages id="m"><p><c:out value="${m}"/></p></html:messages>
<c:if test="${not empty feedbackCreateForm.sourceNodes}">
<html:form action="/feedback/ManageSuggestFeedbackAction">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <html:hidden property="feedbackType"/>
  <input type="hidden" name="dimension" value="<c:out value='${feedbackCreateForm.sourceDimension}'/>"/>
  <table border="1">
    <tr><th>Node</th><c:forEach var="m" items="${feedbackCreateForm.measureDisplayNames}"><th><c:out value="${m}"/></th></c:forEach></tr>
    <c:forEach var="n" items="${feedbackCreateForm.sourceNodes}">
    <tr><td><c:out value="${n.hierStr}"/></td><c:forEach var="v" items="${n.measureValuesForDisplay}"><td><c:out value="${v}"/></td></c:forEach></tr>
    </c:forEach>
  </table>
  <p><label>Destination node id <input type="text" name="destinationNodeId"/></label></p>
  <p><label>Comment <html:text property="comment"/></label></p>
  <p><button type="submit" name="operation" value="<c:out value='${feedbackCreateForm.feedbackType == "Map" ? "map" : "move"}'/>">Submit</button></p>
</html:form>
</c:if>
<p><a href="<c:url value='/getDimensionalView.do'/>">Back to the view</a></p>
</body>
</html>
