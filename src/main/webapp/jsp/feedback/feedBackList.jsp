<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%-- The feedback list (FeedbackListAction, feedbackListModel): the search form with its defaults (from the cube's
     last build to now, in the user's time zone); the rows come from /fetchFeedbackList.jxhtm as JSON
     (feedbackList, feedbackListModel with its show...Button flags, errorMsg_search, errorMsg_grid). The checked rows
     (feedbackIds, with the search and dispositionComment) are opened, accepted, rejected, deleted or submitted
     (/openFeedback.jxhtm ... /submitFeedback.jxhtm, which answer the list again) or exported
     (/exportFeedbackAsXml.xhtm, /exportFeedbackAsExl.xhtm with feedbackIndexIds, the rows' numbers); with none checked,
     Open, Accept, Reject, Delete and the exports post nothing (Delete says ui.delete.item.selectItem) --%>
<html>
<head><title>Feedback</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Feedback</h1>
<form id="search" method="post" action="<c:url value='/fetchFeedbackList.jxhtm'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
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
  <p id="message"></p>
  <p><label>Comment <input type="text" name="dispositionComment"/></label>
     <button type="button" id="open" data-path="/openFeedback.jxhtm">Open</button>
     <button type="button" id="accept" data-path="/acceptFeedback.jxhtm">Accept</button>
     <button type="button" id="reject" data-path="/rejectFeedback.jxhtm">Reject</button>
     <button type="button" id="delete" data-path="/deleteFeedback.jxhtm">Delete</button>
     <button type="button" id="submitFeedback" data-path="/submitFeedback.jxhtm">Submit</button>
     <button type="button" id="exportXml" data-path="/exportFeedbackAsXml.xhtm">Export as XML</button>
     <button type="button" id="exportExcel" data-path="/exportFeedbackAsExl.xhtm">Export to Excel</button></p>
  <input type="hidden" name="feedbackIndexIds"/>
  <table border="1" id="list">
    <tr><th></th><th>ID</th><th>Name</th><th>Type</th><th>Source</th><th>Destination</th><th>Drill points</th><th>User</th>
        <th>Created</th><th>Comments</th><th>Status</th><th>By</th><th>On</th><th>Status comment</th><th>Measures</th></tr>
  </table>
</form>
<p><a href="<c:url value='/getDimensionalView.do'/>">Back to the view</a></p>
<script>
var root = '<c:out value="${pageContext.request.contextPath}"/>', form = document.getElementById('search');
var buttons = { open: 'showOpenButton', accept: 'showAcceptButton', reject: 'showRejectButton', delete: 'showDeleteButton',
  submitFeedback: 'showSubmitButton', exportXml: 'showExportButton', exportExcel: 'showExportButton' };
function esc(s) { var d = document.createElement('div'); d.textContent = s == null ? '' : s; return d.innerHTML.replace(/\n/g, '<br>'); }
function show(r) {
  var t = document.getElementById('list'), m = r.feedbackListModel || {};
  while (t.rows.length > 1) t.deleteRow(1);
  document.getElementById('message').textContent = (r.errorMsg_search || '') + ' ' + (r.errorMsg_grid || '');
  for (var b in buttons) document.getElementById(b).hidden = !m[buttons[b]];
  if (m.search && m.search.disposition) form['search.disposition'].value = m.search.disposition;
  (r.feedbackList || []).forEach(function (f) {
    var measures = [];
    for (var k in f.measureFormattedValues || {}) measures.push(k + ': ' + f.measureFormattedValues[k]);
    var row = t.insertRow(-1);
    row.innerHTML = '<td><input type="checkbox" name="feedbackIds" value="' + esc(f.id) + '"/></td><td>' + esc(f.displayId) + '</td><td>'
      + esc(f.name) + '</td><td>' + esc(f.feedBackType) + '</td><td>' + esc(f.source) + '</td><td>' + esc(f.destination) + '</td><td>'
      + esc(f.drillPoints) + '</td><td>' + esc(f.user) + '</td><td>' + esc(f.dateCreatedStr) + '</td><td>' + esc(f.comments) + '</td><td>'
      + esc(f.disposition) + '</td><td>' + esc(f.dispositionUser) + '</td><td>' + esc(f.dispositionDateStr) + '</td><td>'
      + esc(f.dispositionComments) + '</td><td>' + esc(measures.join('\n')) + '</td>';
  });
}
function send(path) {
  var x = new XMLHttpRequest();
  x.open('POST', root + path);
  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  x.onload = function () { show(JSON.parse(x.responseText)); };
  x.send(new URLSearchParams(new FormData(form)).toString());
}
form.onsubmit = function () { send('/fetchFeedbackList.jxhtm'); return false; };
['open', 'accept', 'reject', 'delete', 'submitFeedback'].forEach(function (b) {
  document.getElementById(b).onclick = function () {
    if (b != 'submitFeedback' && !form.querySelector('[name=feedbackIds]:checked')) {
      if (b == 'delete') document.getElementById('message').textContent = '<spring:message code="ui.delete.item.selectItem" arguments="feedback" javaScriptEscape="true"/>';
      return;
    }
    send(this.getAttribute('data-path'));
  };
});
['exportXml', 'exportExcel'].forEach(function (b) {
  document.getElementById(b).onclick = function () {
    var rows = [];
    document.querySelectorAll('[name=feedbackIds]').forEach(function (c, i) { if (c.checked) rows.push(i + 1); });
    if (!rows.length) return;
    form.feedbackIndexIds.value = rows.join(',');
    form.action = root + this.getAttribute('data-path');
    form.submit();
  };
});
for (var b in buttons) document.getElementById(b).hidden = true;
</script>
</body>
</html>
