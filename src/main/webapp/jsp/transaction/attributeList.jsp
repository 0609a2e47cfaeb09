<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The transaction report's columns (ManageTransactionPreferences, command TransactionPreferencesForm): the
     chosen and available columns come from /showTranAttributeList.jxhtm (JSON viewableAttributes, in their saved
     order, ticked, and availableAttributes by group, which leaves the chosen ones out); the ticked ones are posted
     as viewableFields with the CSRF token --%>
<html>
<head><title>Transaction report columns</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Transaction report columns</h1>
<form id="columns" method="post" action="<c:url value='/saveTransactionAttributeList.xhtm'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <div id="fields"></div>
  <p><button type="submit">Save</button></p>
</form>
<form method="post" action="<c:url value='/restoreDefaultAttributeList.xhtm'/>"><p><button type="submit">Restore defaults</button></p></form>
<p><a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
<script>
var xhr = new XMLHttpRequest();
xhr.open("POST", "<c:url value='/showTranAttributeList.jxhtm'/>");
xhr.onload = function () {
  var prefs = JSON.parse(xhr.responseText), chosen = {}, html = "<p>Chosen: ";
  (prefs.viewableAttributes.viewableAttributes || []).forEach(function (f) {
    chosen[f.value] = true;
    html += "<label><input type='checkbox' name='viewableFields' value='" + f.value + "' checked/>" + f.label + "</label> ";
  });
  html += "</p>";
  for (var group in prefs.availableAttributes) {
    html += "<p>" + group + ": ";
    prefs.availableAttributes[group].forEach(function (f) {
      html += "<label><input type='checkbox' name='viewableFields' value='" + f.value + "'" + (chosen[f.value] ? " checked" : "") + "/>" + f.label + "</label> ";
    });
    html += "</p>";
  }
  document.getElementById("fields").innerHTML = html;
};
xhr.send();
</script>
</body>
</html>
