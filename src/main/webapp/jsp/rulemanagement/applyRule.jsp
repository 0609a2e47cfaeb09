<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The rule application (ApplyRuleAction): the rule types the cube has rules of (isAddEnabled, isRenameEnabled,
     isMoveEnabled, isMapEnabled), the map rules' options and the dimensions to reset (dimensionList); the submit
     starts job 41 --%>
<html>
<head><title>Apply rules</title></head>
<body>
<h1>Apply rules</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<html:form action="/rulemanagement/applyRule">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <input type="hidden" name="operation" value="submitApplyRuleJob"/>
  <p><c:if test="${isAddEnabled}"><label><html:checkbox property="addEnable"/> Add</label></c:if>
     <c:if test="${isRenameEnabled}"><label><html:checkbox property="renameEnable"/> Rename</label></c:if>
     <c:if test="${isMoveEnabled}"><label><html:checkbox property="moveEnable"/> Move</label></c:if>
     <c:if test="${isMapEnabled}"><label><html:checkbox property="mapEnable"/> Map</label></c:if></p>
  <p><label>Facts created after <html:text property="factCreatedDate"/></label></p>
  <c:if test="${isMapEnabled}">
  <p><label><html:checkbox property="applysequentialMapRules"/> Sequential</label>
     <label><html:checkbox property="weightSelected"/> Weight <html:text property="weight" size="5"/></label>
     <label><html:checkbox property="specificitySelected"/> Specificity <html:text property="specificityCondition" size="3"/> <html:text property="specificity" size="5"/></label>
     <label><html:checkbox property="timeSelected"/> Time <html:text property="timeCondition" size="3"/> <html:text property="time" size="10"/></label>
     <label><html:checkbox property="addNodeDepthSelected"/> Node depth <html:text property="addNodeDepthCondition" size="3"/> <html:text property="addNodeDepth" size="3"/></label></p>
  <p><label><html:checkbox property="resetSlected"/> Reset</label>
     <html:select property="dimensionToReset" multiple="true"><html:optionsCollection name="dimensionList"/></html:select></p>
  </c:if>
  <p><input type="submit" value="Apply"/></p>
</html:form>
</body>
</html>
