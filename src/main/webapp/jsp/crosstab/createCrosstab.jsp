<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The create crosstab panel (CreateCrosstabAction, form createCrosstabForm): name, column and row dimensions,
     measures, table or chart (of the one measure selectedMeasure); posted to SaveCrosstabAction with the CSRF token
     AuthCode; "edit" and "bkid" when a saved crosstab is edited. A new crosstab offers level 1, the level every
     dimension has (the host reads each level up to the one posted) --%>
<html>
<head><title>Create crosstab</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Create crosstab</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<form method="post" action="<c:url value='/crosstab/saveCrosstab.do'/>">
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<c:if test="${editcrosstab}"><input type="hidden" name="edit" value="true"/><input type="hidden" name="bkid" value="<c:out value='${bkid}'/>"/></c:if>
<input type="hidden" name="overridePreferences" value="<c:out value='${createCrosstabForm.overridePreferences}'/>"/>
<p>Name <input type="text" name="name" value="<c:out value='${createCrosstabForm.name}'/>"/></p>
<c:forEach var="col" items="${createCrosstabForm.selectedColumnDimension}" varStatus="s">
<p>Column dimension <select name="selectedColumnDimension"><option value="None">None</option>
<c:forEach var="d" items="${createCrosstabForm.dimensions}"><option value="<c:out value='${d.value}'/>" <c:if test="${d.value == col}">selected</c:if>><c:out value="${d.label}"/></option></c:forEach>
</select>
 levels <input type="text" name="selectedColumnDimensionLevel" value="<c:out value='${empty createCrosstabForm.selectedColumnDimensionLevel[s.index] ? 1 : createCrosstabForm.selectedColumnDimensionLevel[s.index]}'/>" size="3"/>
 nodes <input type="text" name="selectedColumnDimensionVal" value="<c:out value='${empty createCrosstabForm.selectedColumnDimensionVal[s.index] ? 10 : createCrosstabForm.selectedColumnDimensionVal[s.index]}'/>" size="3"/></p>
</c:forEach>
<c:forEach var="row" items="${createCrosstabForm.selectedRowDimension}" varStatus="s">
<p>Row dimension <select name="selectedRowDimension"><option value="None">None</option>
<c:forEach var="d" items="${createCrosstabForm.dimensions}"><option value="<c:out value='${d.value}'/>" <c:if test="${d.value == row}">selected</c:if>><c:out value="${d.label}"/></option></c:forEach>
</select>
 levels <input type="text" name="selectedRowDimensionLevel" value="<c:out value='${empty createCrosstabForm.selectedRowDimensionLevel[s.index] ? 1 : createCrosstabForm.selectedRowDimensionLevel[s.index]}'/>" size="3"/>
 nodes <input type="text" name="selectedRowDimensionVal" value="<c:out value='${empty createCrosstabForm.selectedRowDimensionVal[s.index] ? 10 : createCrosstabForm.selectedRowDimensionVal[s.index]}'/>" size="3"/></p>
</c:forEach>
<p>Measures
<c:forEach var="m" items="${createCrosstabForm.displayMeasures}">
<label><input type="checkbox" name="selectedMeasures" value="<c:out value='${m.value}'/>"
<c:forEach var="sel" items="${createCrosstabForm.selectedMeasures}"><c:if test="${sel == m.value}">checked</c:if></c:forEach>/><c:out value="${m.label}"/></label>
</c:forEach></p>
<p><label><input type="radio" name="displayChart" value="false" <c:if test="${!createCrosstabForm.displayChart}">checked</c:if>/>Table</label>
<label><input type="radio" name="displayChart" value="true" <c:if test="${createCrosstabForm.displayChart}">checked</c:if>/>Chart</label>
<select name="selectedMeasure"><c:forEach var="m" items="${createCrosstabForm.displayMeasures}"><option value="<c:out value='${m.value}'/>" <c:if test="${m.value == createCrosstabForm.selectedMeasure}">selected</c:if>><c:out value="${m.label}"/></option></c:forEach></select>
<select name="graphType"><c:forEach var="g" items="${createCrosstabForm.graphTypes}"><option value="<c:out value='${g.value}'/>" <c:if test="${g.value == createCrosstabForm.graphType}">selected</c:if>><c:out value="${g.label}"/></option></c:forEach></select></p>
<p><input type="submit" value="Create"/></p>
</form>
<p><a href="<c:url value='/showTabulationPage.xhtm'/>">Crosstab list</a> | <a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
