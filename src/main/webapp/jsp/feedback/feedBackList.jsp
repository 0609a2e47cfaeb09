<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The feedback list (FeedbackListAction, feedbackListModel): the search form with its defaults (from the cube's
     last build to now, in the user's time zone); the list comes from /fetchFeedbackList.jxhtm as JSON
     (feedbackList, errorMsg_search, errorMsg_grid) --%>
<html>
<head><title>Feedback</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Feedback</h1>
<form method="post" action="<c:url value='/fetchFeedbackList.jxhtm'/>">
  <p><label>From <input type="text" name="search.startSearchDate" value="<c:out value='${defaultStartSearchDate}'/>"/></label>
     <input type="text" name="search.startSearchTime" value="<c:out value='${defaultStartSearchTime}'/>"/>
     <label>To <input type="text" name="search.endSearchDate" value="<c:out value='${defaultEndSearchDate}'/>"/></label>
     <input type="text" name="search.endSearchTime" value="<c:out value='${defaultEndSearchTime}'/>"/></p>
  <p><label>Status <select name="search.disposition">
       <option value="Open">Open</option><option value="Accepted">Accepted</option><option value="Rejected">Rejected</option>
       <option value="Submitted">Submitted</option><option value="Applied">Applied</option><option value="Not Applied">Not Applied</option>
       <option value="Deactivated">Deactivated</option></select></label>
     <label>User <input type="text" name="search.user"/></label>
     <label>Keyword <input type="text" name="search.searchKeyword"/></label></p>
  <p>Type <label><input type="checkbox" name="search.feedbackTypeSelected" value="Map" checked="checked"/>Map</label>
     <label><input type="checkbox" name="search.feedbackTypeSelected" value="Move" checked="checked"/>Move</label>
     <label><input type="checkbox" name="search.feedbackTypeSelected" value="Add" checked="checked"/>Add</label>
     <label><input type="checkbox" name="search.feedbackTypeSelected" value="Rename" checked="checked"/>Rename</label></p>
  <p>Measures: <c:forEach var="m" items="${measureNames}"><c:out value="${m}"/> </c:forEach></p>
  <p><button type="submit">Search</button></p>
</form>
<p><a href="<c:url value='/getDimensionalView.do'/>">Back to the view</a></p>
</body>
</html>
