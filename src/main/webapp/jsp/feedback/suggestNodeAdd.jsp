<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- Add feedback (SuggestNodeAddAction, feedbackCreateForm): the selected node of the dimension, under which the
     new node (newNodeName) goes, and the comment; submit posts them with the session's CSRF token (AuthCode) --%>
<html>
<head><title>Suggest a new node</title></head>
<body>
<h1>Suggest a new node: <c:out value="${feedbackCreateForm.sourceDimension}"/></h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<html:messages id="m"><p><c:out value="${m}"/></p></html:messages>
<c:if test="${not empty feedbackCreateForm.sourceNodes}">
<html:form action="/feedback/SuggestNodeAddAction">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <html:hidden property="feedbackType"/>
  <input type="hidden" name="dimension" value="<c:out value='${feedbackCreateForm.sourceDimension}'/>"/>
  <p>Parent: <c:out value="${feedbackCreateForm.sourceNodes[0].hierStr}"/></p>
  <p><label>New node <input type="text" name="newNodeName"/></label></p>
  <p><label>Comment <html:text property="comment"/></label></p>
  <p><button type="submit" name="operation" value="submit">Submit</button></p>
</html:form>
</c:if>
<p><a href="<c:url value='/getDimensionalView.do'/>">Back to the view</a></p>
</body>
</html>
