<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- A crosstab's chart and table preferences (TabulationPreferencesAction, form tabulationPreferencesForm of the
     bookmark "bkid"), posted to SaveTabulationPreferencesAction (/crosstab/savePreferences.do) --%>
<c:set var="f" value="${tabulationPreferencesForm}"/>
<html>
<head><title>Crosstab preferences</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Crosstab preferences</h1>
<form method="post" action="<c:url value='/crosstab/savePreferences.do'/>">
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<input type="hidden" name="bkid" value="<c:out value='${param.bkid}'/>"/>
<input type="hidden" name="chartStateId" value="<c:out value='${f.chartStateId}'/>"/>
<input type="hidden" name="tabulationPreferencesId" value="<c:out value='${f.tabulationPreferencesId}'/>"/>
<p>View <select name="viewType">
<option value="TABLE" <c:if test="${f.viewType == 'TABLE'}">selected="selected"</c:if>>Table</option>
<option value="GRAPH" <c:if test="${f.viewType == 'GRAPH'}">selected="selected"</c:if>>Chart</option>
</select></p>
<p>Chart type <select name="chartType">
<c:forEach var="g" items="${f.graphTypes}"><option value="<c:out value='${g.value}'/>" <c:if test="${g.value == f.chartType}">selected="selected"</c:if>><c:out value="${g.label}"/></option></c:forEach>
</select></p>
<p>Legend <input type="checkbox" name="legendVisible" value="true" <c:if test="${f.legendVisible}">checked="checked"</c:if>/>
 position <select name="legendPosition">
<c:forEach var="p" items="TOP,RIGHT,BOTTOM,LEFT"><option value="${p}" <c:if test="${p == f.legendPosition}">selected="selected"</c:if>>${p}</option></c:forEach>
</select></p>
<p>Characters of a label <input type="text" name="numberOfCharacters" value="<c:out value='${f.numberOfCharacters}'/>"/>
 Data points <input type="checkbox" name="showDataPoints" value="true" <c:if test="${f.showDataPoints}">checked="checked"</c:if>/></p>
<p>Y scale from <input type="text" name="yScaleMinValue" value="<c:out value='${f.yScaleMinValue}'/>"/>
 to <input type="text" name="yScaleMaxValue" value="<c:out value='${f.yScaleMaxValue}'/>"/>
 X grid <input type="checkbox" name="xgrid" value="true" <c:if test="${f.xgrid}">checked="checked"</c:if>/>
 Y grid <input type="checkbox" name="ygrid" value="true" <c:if test="${f.ygrid}">checked="checked"</c:if>/></p>
<p>Header <input type="text" name="header" value="<c:out value='${f.header}'/>"/>
 Footer <input type="text" name="footer" value="<c:out value='${f.footer}'/>"/>
 X title <input type="text" name="xtitle" value="<c:out value='${f.xtitle}'/>"/>
 Y title <input type="text" name="ytitle" value="<c:out value='${f.ytitle}'/>"/></p>
<p>Font <input type="text" name="fontName" value="<c:out value='${f.fontName}'/>"/>
 size <input type="text" name="fontSize" value="<c:out value='${f.fontSize}'/>"/>
 style <input type="text" name="fontStyle" value="<c:out value='${f.fontStyle}'/>"/></p>
<p>3D: rotation <input type="text" name="rotation" value="<c:out value='${f.rotation}'/>"/>
 elevation <input type="text" name="elevation" value="<c:out value='${f.elevation}'/>"/>
 projection <input type="text" name="projection" value="<c:out value='${f.projection}'/>"/>
 depth <input type="text" name="depth" value="<c:out value='${f.depth}'/>"/>
 depth gap <input type="text" name="depthGap" value="<c:out value='${f.depthGap}'/>"/></p>
<p><input type="submit" value="Save"/></p>
</form>
</body>
</html>
