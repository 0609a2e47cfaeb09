<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%-- The crosstab list (CrosstabListAction, /showTabulationPage.xhtm): the rows come from /fetchTabulationList.jxhtm
     (JSON "crosstabList" of CrosstabViewBean, messages errorMsg_search and errorMsg_grid); a row opens its crosstab
     (RenderCrosstabAction, bookmark id), regenerates it or shares it; checked rows are saved as top reports of a
     category (/saveCrossTabAsTopReport.jxhtm, crossTabIds, category, privateReport, CSRF token AuthCode) or deleted
     (/deleteTabulation.jxhtm, crossTabIds, AuthCode; it answers the list again; with none checked, Delete posts nothing and
     says ui.delete.item.selectItem) --%>
<html>
<head><title>Crosstabs</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Crosstabs</h1>
<p><a href="<c:url value='/crosstab/preCreateCrosstab.do'/>">Create crosstab</a> | <a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
<form id="search">Name <input type="text" name="search.crosstabName"/> Created by <input type="text" name="search.createdBy"/>
<input type="submit" value="Search"/> <a href="#" id="all">Show all</a></form>
<p id="message"></p>
<p><select id="category"></select> <label><input type="checkbox" id="private"/>Private</label>
<button id="topReport">Save the checked crosstabs as top reports</button> <a href="<c:url value='/reports/ManageTopnReportAction.do'/>">Top reports</a></p>
<p><button id="delete">Delete the checked crosstabs</button></p>
<table border="1" id="list">
<tr><th></th><th>Name</th><th>Dimensions</th><th>Submitted by</th><th>Submitted</th><th>Status</th><th></th></tr>
</table>
<script>
var root = '<c:out value="${pageContext.request.contextPath}"/>';
function esc(s) { var d = document.createElement('div'); d.textContent = s == null ? '' : s; return d.innerHTML; }
function load(query, path) {
  var x = new XMLHttpRequest();
  if (path) {
    x.open('POST', root + path);
    x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  } else {
    x.open('GET', root + '/fetchTabulationList.jxhtm?' + query);
  }
  x.onload = function () {
    var r = JSON.parse(x.responseText), t = document.getElementById('list');
    while (t.rows.length > 1) t.deleteRow(1);
    document.getElementById('message').textContent = (r.errorMsg_search || '') + ' ' + (r.errorMsg_grid || '');
    var cat = document.getElementById('category');
    if (r.categorylabelvalue && !cat.options.length) r.categorylabelvalue.items.forEach(function (i) { cat.add(new Option(i.label, i.value)); });
    (r.crosstabList || []).forEach(function (c) {
      var row = t.insertRow(-1);
      row.innerHTML = '<td><input type="checkbox" name="crossTabIds" value="' + esc(c.id) + '"/></td><td><a href="' + root + '/crosstab/renderCrosstab.do?bkid=' + encodeURIComponent(c.bookMarkId) + '">' + esc(c.name) + '</a></td>'
        + '<td>' + esc(c.dimensions).replace(/&lt;BR&gt;/gi, '<br>') + '</td><td>' + esc(c.submittedBy) + '</td><td>' + esc(c.dateSubmittedStr) + '</td><td>' + esc(c.status) + '</td>'
        + '<td><a href="' + root + '/crosstab/regenerateCrosstab.do?bookmarkId=' + encodeURIComponent(c.bookMarkId) + '">Regenerate</a>'
        + (c.shareEnabled ? ' | <a href="' + root + '/shareObject.shtm?viewType=crosstab&id=' + encodeURIComponent(c.bookMarkId) + '">Share</a>' : '') + '</td>';
    });
  };
  x.send(path ? query : null);
}
document.getElementById('search').onsubmit = function () {
  var f = this; load('search.crosstabName=' + encodeURIComponent(f['search.crosstabName'].value) + '&search.createdBy=' + encodeURIComponent(f['search.createdBy'].value));
  return false;
};
document.getElementById('all').onclick = function () { load('theAction=showAll'); return false; };
document.getElementById('topReport').onclick = function () {
  var q = 'AuthCode=' + encodeURIComponent('<c:out value="${sessionScope.hma_code_allActions}"/>') + '&category=' + document.getElementById('category').value
    + '&privateReport=' + document.getElementById('private').checked;
  document.querySelectorAll('[name=crossTabIds]:checked').forEach(function (b) { q += '&crossTabIds=' + encodeURIComponent(b.value); });
  var x = new XMLHttpRequest();
  x.open('POST', root + '/saveCrossTabAsTopReport.jxhtm');
  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  x.onload = function () { load('theAction=showAll'); };
  x.send(q);
  return false;
};
document.getElementById('delete').onclick = function () {
  if (!document.querySelector('[name=crossTabIds]:checked')) {
    document.getElementById('message').textContent = '<spring:message code="ui.delete.item.selectItem" arguments="crosstab" javaScriptEscape="true"/>';
    return false;
  }
  var q = 'AuthCode=' + encodeURIComponent('<c:out value="${sessionScope.hma_code_allActions}"/>');
  document.querySelectorAll('[name=crossTabIds]:checked').forEach(function (b) { q += '&crossTabIds=' + encodeURIComponent(b.value); });
  load(q, '/deleteTabulation.jxhtm');
  return false;
};
load('theAction=showAll');
</script>
</body>
</html>
