<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.melnenix.viewer.core.*, com.dorsavik.expensemap.view.MeasureInfo, com.dorsavik.expensemap.view2.ZSession, com.melnenix.viewer.controllers.util.UserSessionUtil" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The dimension view (DimensionalViewControllerAction): each dimension of the session's cube (ViewerCube) as a
     table of its top nodes (on /getDimensionalView.do, as the page also answers other paths: /processSelectedCube.do, a
     search's apply, a suggestion's submit), which the script below draws again from the answers of the session's
     AjaxInterpreter (/dimensionViewRequest.jxhtm, one command a request, at least em.app.min.delay.in.seconds.between.
     consecutive.ajax.calls apart for the user's commands): node links expand and collapse, paging, sorting by a
     column's heading, swap to the main view, minimize and maximize, tick boxes with keep, remove filter, attribute
     values and the breadcrumbs; links to the search, the exports (Export.do, CSRF token AuthCode), the preferences,
     the transaction report and the feedback suggestions; the main view (the crosstab or feedback link, else the first
     dimension) and the other dimensions side by side, by the general preferences' shares and side (mainViewPercent,
     leftViewPercent, mainViewRight) --%>
<html>
<head><title>Dimension view</title></head>
<body>
<c:set var="displayBookmark" scope="request" value="${not empty bkid}"/>
<jsp:include page="/jsp/viewer/menu.jsp"><jsp:param name="dimensionViewPage" value="true"/></jsp:include>
<h1>Dimension view</h1>
<c:if test="${showError == 'true'}"><p>The current filter could not be removed.</p></c:if>
<p><a href="<c:url value='/SearchDimensionAction.do?newSearch=true'/>">Search</a>
 | <a href="<c:url value='/preferences/ManageCubePreferences.do?operation=list'/>">Cube preferences</a>
 | <a href="<c:url value='/manageDimensionDisplayOrder.shtm?cubeId=${cubeId}'/>">Dimension order</a>
 | <a href="<c:url value='/showFeedBackListform.xhtm'/>">Feedback</a></p>
<p id="status"></p>
<div id="breadcrumbs"></div>
<p><button type="button" onclick="keepTicked()">Keep ticked nodes</button></p>
<div id="attributes"></div>
<table width="100%"><tr>
<c:if test="${!mainViewRight}"><td width="${mainViewPercent}%"><div id="mainView"></div><div id="main"></div></td></c:if>
<td width="${leftViewPercent}%"><div id="dimensions">
<%
    ZSession zs = UserSessionUtil.getZSession(request);
    ViewerCube viewerCube = new ViewerCube(zs);
    String auth = java.net.URLEncoder.encode(String.valueOf(session.getAttribute("hma_code_allActions")), "UTF-8");
    String numberFormat = java.net.URLEncoder.encode(zs.getUser().getNumberFormat(), "UTF-8");
    for (ViewerDimension dim : viewerCube.getDimensions()) {
        if (!dim.isVisible()) continue;
        String name = dim.getId();
        ViewerTreeNode top = viewerCube.getRootNode(name);
        MeasureInfo[] measures = top.getMeasurePrefs();
%>
<div id="dim_<%= name %>">
<h2><%= dim.getDisplayName() %></h2>
<p><a href="<%= request.getContextPath() %>/Export.do?operation=exportCSV&amp;dimension=<%= name %>&amp;level=-1&amp;noOfRowsToExport=1000&amp;numberFormat=<%= numberFormat %>&amp;fileName=<%= name %>&amp;AuthCode=<%= auth %>">CSV</a>
 | <a href="<%= request.getContextPath() %>/Export.do?operation=exportExcel&amp;dimension=<%= name %>&amp;level=-1&amp;noOfRowsToExport=1000&amp;numberFormat=<%= numberFormat %>&amp;fileName=<%= name %>&amp;AuthCode=<%= auth %>">Excel</a>
 | <a href="<%= request.getContextPath() %>/Export.do?operation=exportPrint&amp;dimension=<%= name %>&amp;level=-1&amp;noOfRowsToExport=1000&amp;numberFormat=<%= numberFormat %>&amp;fileName=<%= name %>&amp;AuthCode=<%= auth %>">Print</a>
 | <a href="<%= request.getContextPath() %>/preferences/ManageDimensionPreferences.do?operation=list&amp;dimension=<%= name %>">Preferences</a>
 | <a href="<%= request.getContextPath() %>/transaction/openTransactionReport.do?dimension=<%= name %>&amp;selectedNodeId=<%= top.getId() %>">Transactions</a>
 | Suggest (on the nodes kept by the search): <a href="<%= request.getContextPath() %>/feedback/ManageSuggestFeedbackAction.do?dimension=<%= name %>&amp;operation=suggest&amp;feedbackType=Map">Map</a>
 <a href="<%= request.getContextPath() %>/feedback/ManageSuggestFeedbackAction.do?dimension=<%= name %>&amp;operation=suggest&amp;feedbackType=Move">Move</a>
 <a href="<%= request.getContextPath() %>/feedback/SuggestNodeAddAction.do?dimension=<%= name %>&amp;operation=add&amp;feedbackType=Add">Add</a>
 <a href="<%= request.getContextPath() %>/feedback/SuggestNodeEditAction.do?dimension=<%= name %>&amp;operation=rename&amp;feedbackType=Rename">Rename</a></p>
<p id="controls_<%= name %>"></p>
<div id="table_<%= name %>"><table border="1">
<tr><th><%= top.getName() %></th><% for (MeasureInfo m : measures) { %><th><%= m.getDisplayName() %></th><% } %></tr>
<% for (ViewerTreeNode child : top.getChildren()) { %>
<tr><td><%= child.getName() %></td>
<% for (MeasureInfo m : measures) { %><td><%= child.getMeasureValue(m.getName()) %></td><% } %></tr>
<% } %>
</table></div>
</div>
<% } %>
</div></td>
<c:if test="${mainViewRight}"><td width="${mainViewPercent}%"><div id="mainView"></div><div id="main"></div></td></c:if>
</tr></table>
<p><a href="<c:url value='/cubeSelectPage.do'/>">Datasets</a></p>
<script type="text/javascript">
// the dimension view's commands to the session's AjaxInterpreter; each answer is an array led by the command's name
// (the breadcrumbs' rows in single quotes, so it is read as a script literal)
var ajaxPath = '<c:url value="/dimensionViewRequest.jxhtm"/>';
var minDelay = Number('<c:out value="${minDelayInTwoSuccessiveAjaxRequests}"/>') * 1000;
var lastCommand = 0, pending = 0;
var views = {}, order = [];

function ask(query, done, always) {
  var x = new XMLHttpRequest();
  x.open('POST', ajaxPath, true);
  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  x.onreadystatechange = function () {
    if (x.readyState != 4) return;
    busy(-1);
    var a = x.responseText ? eval('(' + x.responseText + ')') : null;
    if (a && a.error) { location.href = a.error.timeOutUrl; return; }
    if (a && a[0] == 'Error') { document.getElementById('status').innerHTML = a[2] + ' (' + a[1] + ')'; if (!always) return; }
    if (done) done(a);
  };
  busy(1);
  x.send('query=' + encodeURIComponent(query));
}

function busy(n) {
  pending += n;
  document.getElementById('status').innerHTML = pending > 0 ? 'Loading ...' : '';
}

// a command of the user's controls, at least minDelay after the one before
function command(query, done) {
  var wait = lastCommand + minDelay - new Date().getTime();
  if (wait > 0) { busy(1); setTimeout(function () { busy(-1); command(query, done); }, wait); return; }
  lastCommand = new Date().getTime();
  ask(query, done);
}

// a node from index i: name, id, children (0 none, -1 shown, 1 not loaded), type, values (the columns', then the
// tick); shown children follow a 1 and the node's paging (first, page size, count), each child with 0, the last -1
function readNode(a, i) {
  var node = {name: a[i], id: a[i + 1], children: a[i + 2], type: a[i + 3], values: a[i + 4] || [], kids: []};
  i += 5;
  if (a[i] === 1) {
    node.paging = [a[i + 1], a[i + 2], a[i + 3]];
    for (i += 4; typeof a[i] == 'string'; i++) {
      var child = readNode(a, i);
      node.kids.push(child.node);
      i = child.next;
    }
  }
  return {node: node, next: i};
}

function findNode(node, id) {
  if (node.id == id) return node;
  for (var i = 0; i < node.kids.length; i++) {
    var found = findNode(node.kids[i], id);
    if (found) return found;
  }
  return null;
}

// GetDimensionRollup and MaximizeDimensionRequest: a whole dimension
function readDimension(a) {
  var v = {name: a[2], id: a[3]};
  if (a[5][0] == 1) { v.error = a[5][1]; return v; }
  v.snapshot = a[9]; v.header = a[10]; v.minimized = a[12] == 1; v.headings = a[14];
  v.root = readNode(a, 15).node;
  return v;
}

// the node answers (expand, paging, sort, expand a level, collapse all): dimension, node, ..., headings, the node
function replaceNode(a) {
  var v = views[a[1]];
  v.headings = a[8]; v.header = a[4];
  var node = readNode(a, 9).node;
  if (node.id == '0') v.root = node;
  else { var old = findNode(v.root, node.id); if (old) { old.children = node.children; old.values = node.values; old.paging = node.paging; old.kids = node.kids; } }
  draw(a[1]);
}

function loadDimensions() {
  ask('GetRootNodesRequest', function (a) {
    var i = 2;
    document.getElementById('mainView').innerHTML = a[1] == 0 ? '' : '<p><a href="' + a[2] + '">Main view</a></p>';
    if (a[1] != 0) i = 3;
    order = [];
    for (; i < a.length; i++) order.push(a[i][0]);
    var box = document.getElementById('dimensions'), main = document.getElementById('main');
    for (var j = 0; j < box.children.length; j++) box.children[j].style.display = 'none';
    for (j = 0; j < main.children.length; j++) main.children[j].style.display = 'none';
    for (j = 0; j < order.length; j++) {
      var section = document.getElementById('dim_' + order[j]);
      if (section) { (j == 0 && a[1] == 0 ? main : box).appendChild(section); section.style.display = ''; }
    }
    rollup(0);
  });
}

function rollup(j) {
  if (j == order.length) { breadcrumbs(); return; }
  ask('GetDimensionRollup,' + order[j], function (a) {
    var v = a[0] == 'Error' ? {id: order[j], error: a[2]} : readDimension(a);
    views[v.id] = v;
    draw(v.id);
    rollup(j + 1);
  }, true);
}

function breadcrumbs() {
  ask('RefreshBreadcrumbs', function (a) {
    var rows = '';
    for (var i = 2; i + 1 < a.length - 2; i += 2) rows += a[i + 1];
    document.getElementById('breadcrumbs').innerHTML = '<table border="1">' + rows + '</table>';
  });
}

function link(text, call) {
  return '<a href="javascript:void(0)" onclick="' + call + ';return false">' + text + '</a>';
}

function q(s) { return '\'' + s + '\''; }

function draw(dim) {
  var v = views[dim];
  var controls = document.getElementById('controls_' + dim), table = document.getElementById('table_' + dim);
  if (v.error) { controls.innerHTML = ''; table.innerHTML = '<p>' + v.error + '</p>'; return; }
  var c = [];
  if (v.minimized) c.push(link('Maximize', 'maximize(' + q(dim) + ')'));
  else {
    c.push(link('Minimize', 'minimize(' + q(dim) + ')'));
    c.push(link('Expand a level', 'nodeCommand(' + q('ExpandToNextLevelRequest,' + dim) + ')'));
    c.push(link('Collapse all', 'nodeCommand(' + q('CollapseToTopofDrillRequest,' + dim) + ')'));
  }
  if (order[0] != dim) c.push(link('Swap with the main view', 'filterCommand(' + q('SwapDimensionRequest,' + dim) + ')'));
  c.push(link('Remove filter', 'removeFilter(' + q(dim + '~0') + ')'));
  controls.innerHTML = c.join(' | ');
  if (v.minimized) { table.innerHTML = ''; return; }
  var h = '<table border="1"><tr><th></th>';
  for (var i = 0; i < v.headings.length; i++) {
    var hd = v.headings[i], sorted = hd[6] == '1' ? (hd[5] == '1' ? ' (ascending)' : ' (descending)')
        : (hd[5] == '1' ? ' (ascending)' : hd[5] == '0' ? ' (descending)' : '');
    var name = i == 0 ? v.root.name + v.header : hd[0];
    h += '<th>' + (hd[2] == '1' ? link(name, 'sort(' + q(dim) + ',' + q(hd[4]) + ',' + q(hd[3]) + ',' + q(hd[5]) + ')') : name) + sorted + '</th>';
  }
  h += '</tr>' + rows(dim, v, v.root, 0, true) + '</table>';
  table.innerHTML = h;
}

function rows(dim, v, node, depth, isRoot) {
  var h = '<tr><td>', indent = '';
  for (var d = 0; d < depth; d++) indent += '&nbsp;&nbsp;&nbsp;&nbsp;';
  var real = !isRoot && (node.type == 1 || node.type == 2);
  if (real) {
    h += '<input type="checkbox" value="' + node.id + '"' + (node.values[node.values.length - 1] ? ' checked' : '')
        + ' onclick="tick(this,' + q(dim) + ',' + q(node.id) + ')"/>';
    if (v.snapshot == 1) h += ' ' + link('Attributes', 'showAttributes(' + q(dim) + ',' + q(node.id) + ')');
  }
  h += '</td>';
  for (var i = 0; i < v.headings.length; i++) {
    var value = node.values[i] == null ? '' : node.values[i];
    if (i == 0) {
      var name = node.type == 5 ? 'Shown' : value;
      if (real && node.children == 1) name = '+ ' + link(name, 'nodeCommand(' + q('ExpandNodeRequest,' + dim + ',' + node.id) + ')');
      else if (real && node.children == -1) name = '- ' + link(name, 'collapse(' + q(dim) + ',' + q(node.id) + ')');
      h += '<td>' + indent + name + '</td>';
    } else h += '<td align="right">' + value + '</td>';
  }
  h += '</tr>';
  for (var k = 0; k < node.kids.length; k++) h += rows(dim, v, node.kids[k], depth + 1, false);
  var p = node.paging;
  if (p && p[2] > p[1]) {
    h += '<tr><td></td><td colspan="' + v.headings.length + '">' + indent + 'Nodes ' + p[0] + ' to ' + Math.min(p[0] + p[1] - 1, p[2]) + ' of ' + p[2];
    if (p[0] > 1) h += ' ' + link('Previous', 'nodeCommand(' + q(isRoot ? 'doPaging,' + dim + ',0,prev' : 'ScrollNodeRequest,' + dim + ',' + node.id + ',' + Math.max(1, p[0] - p[1])) + ')');
    if (p[0] + p[1] <= p[2]) h += ' ' + link('Next', 'nodeCommand(' + q(isRoot ? 'doPaging,' + dim + ',0,next' : 'ScrollNodeRequest,' + dim + ',' + node.id + ',' + (p[0] + p[1])) + ')');
    h += '</td></tr>';
  }
  return h;
}

function nodeCommand(query) { command(query, replaceNode); }

function collapse(dim, id) {
  command('CollapseNodeRequest,' + dim + ',' + id, function () {
    var node = findNode(views[dim].root, id);
    node.children = 1; node.kids = []; node.paging = null;
    draw(dim);
  });
}

function sort(dim, property, type, order) { nodeCommand('SortAsPerMeasure,' + dim + ',' + property + ',' + type + ',' + order); }

function minimize(dim) {
  command('MinimizeDimensionRequest,' + dim, function () { views[dim].minimized = true; draw(dim); });
}

function maximize(dim) {
  command('MaximizeDimensionRequest,' + dim, function (a) { views[dim] = readDimension(a); draw(dim); });
}

// keep, remove and swap change every dimension: all are drawn again (a hidden crosstab's bookmark: the page)
function filterCommand(query) {
  command(query, function (a) {
    if (a[a.length - 1] == 1) location.reload(); else loadDimensions();
  });
}

function tick(box, dim, id) { command((box.checked ? 'CheckNodeRequest,' : 'UncheckNodeRequest,') + dim + ',' + id); }

function keepTicked() { filterCommand('AddMultipleFilterNodesRequest'); }

// the breadcrumbs' links: "REGION~0" removes the dimension's filter, "REGION~1" keeps that node instead
function removeFilter(dimAndNode) {
  var s = dimAndNode.split('~');
  filterCommand('RemoveSingleFilterNodeRequest,' + s[0] + ',' + s[1]);
}

function showAttributes(dim, id) {
  command('ShowAttributeValuesRequest,' + dim + ',' + id, function (a) {
    var h = '<table border="1"><tr><th colspan="2">' + a[2] + '</th></tr>';
    for (var i = 3; i < 5; i++) for (var j = 0; j < a[i].length; j++) h += '<tr><td>' + a[i][j][0] + '</td><td>' + a[i][j][1] + '</td></tr>';
    document.getElementById('attributes').innerHTML = h + '</table>';
  });
}

loadDimensions();
</script>
</body>
</html>
