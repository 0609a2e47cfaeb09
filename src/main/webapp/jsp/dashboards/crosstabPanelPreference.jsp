<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- a crosstab panel's chart preferences (DashboardCrosstabPanelPreferenceAction shows them for dbId and dbPanelId,
     SaveCrosstabPanelPreferenceAction saves them for dbid and dbpanelid) --%>
<html>
<head><title>Panel preferences</title></head>
<body>
<h1>Panel preferences</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<html:form action="/dashboards/saveCrosstabPanelPreference">
  <input type="hidden" name="dbid" value="<c:out value='${empty param.dbId ? param.dbid : param.dbId}'/>"/>
  <input type="hidden" name="dbpanelid" value="<c:out value='${empty param.dbPanelId ? param.dbpanelid : param.dbPanelId}'/>"/>
  <p><label>Chart type <html:text property="chartType"/></label> <label>Title <html:text property="chartTitle"/></label>
     <label>Footer <html:text property="chartFooter"/></label></p>
  <p><label>X title <html:text property="xaxisTitle"/></label> <label>Y title <html:text property="yaxisTitle"/></label></p>
  <p><label>Characters <html:text property="maxNoOfChars"/></label> <label>Font size <html:text property="fontSize"/></label>
     <label>Font <html:text property="fontName"/></label> <label>Font style <html:text property="fontStyle"/></label></p>
  <p><label><html:checkbox property="showLegend"/> Legend</label> <label>Legend position <html:text property="legendPosition"/></label>
     <label><html:checkbox property="showMeasureValues"/> Values</label> <label><html:checkbox property="showXGrid"/> X grid</label>
     <label><html:checkbox property="showYGrid"/> Y grid</label></p>
  <p><label>Rotation <html:text property="rotation"/></label> <label>Elevation <html:text property="elevation"/></label>
     <label>Depth <html:text property="depth"/></label> <label>Depth gap <html:text property="depthGap"/></label>
     <label>Projection <html:text property="projection"/></label></p>
  <p><label>Y scale from <html:text property="yScaleMinValue"/></label> <label>to <html:text property="yScaleMaxValue"/></label></p>
  <p><input type="submit" value="Save"/></p>
</html:form>
</body>
</html>
