<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- DatasetController: a dataset's fields that /saveDataset.xhtm takes (name, displayName, description,
     historyNotes, the checkboxes feedbackEnabled and onlineFeedbackEnabled), posted with the CSRF token --%>
<html>
<head><title>Edit dataset</title></head>
<body>
<h1>Edit dataset <c:out value="${dataset.name}"/></h1>
<%@ include file="../messages.jspf" %>
<form method="post" action="<c:url value='/saveDataset.xhtm'/>">
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<input type="hidden" name="datasetId" value="<c:out value='${dataset.id}'/>"/>
<table>
  <tr><td>Name</td><td><input name="name" value="<c:out value='${dataset.name}'/>"/></td></tr>
  <tr><td>Display name</td><td><input name="displayName" value="<c:out value='${dataset.displayName}'/>"/></td></tr>
  <tr><td>Description</td><td><input name="description" value="<c:out value='${dataset.description}'/>"/></td></tr>
  <tr><td>History notes</td><td><textarea name="historyNotes"><c:out value="${dataset.historyNotes}"/></textarea></td></tr>
  <tr><td>Feedback</td><td><input type="checkbox" name="feedbackEnabled" value="true"<c:if test="${dataset.feedbackEnabled}"> checked="checked"</c:if>/></td></tr>
  <tr><td>Online feedback</td><td><input type="checkbox" name="onlineFeedbackEnabled" value="true"<c:if test="${dataset.onlineFeedbackEnabled}"> checked="checked"</c:if>/></td></tr>
</table>
<p><input type="submit" value="Save"/> <a href="<c:url value='/getDatasetList.xhtm'/>">Datasets</a></p>
</form>
</body>
</html>
