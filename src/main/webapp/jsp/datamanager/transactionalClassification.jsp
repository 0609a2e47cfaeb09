<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The transactional classification (TransactionalClassificationAction): the dimension to enrich
     (availableDimensions), the fact field (availableFactField), the knowledge base (kbTypes, kbVersions), the
     association (foriegnKeys, associatedIds), the nodes' creation date; the submit starts job 48 --%>
<html>
<head><title>Transactional classification</title></head>
<body>
<h1>Transactional classification</h1>
<c:if test="${not empty dimnesionIsLocked}"><html:messages id="m" name="dimnesionIsLocked"><p><c:out value="${m}"/></p></html:messages></c:if>
<html:form action="/datamanager/transactionalClassification">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <input type="hidden" name="operation" value="submitTransactionalClassificationJob"/>
  <p><label>Job name <html:text property="jobName"/></label> <label>Description <html:text property="description"/></label></p>
  <p><label>Expires <html:text property="jobExpirationDate"/> <html:text property="jobExpirationDateHourMinute" size="5"/></label></p>
  <p><label>Dimension <html:select property="dimensionToEnrich"><html:optionsCollection name="availableDimensions"/></html:select></label>
     <label>Fact field <html:select property="enrichTransactionalField"><html:optionsCollection name="availableFactField"/></html:select></label>
     <label>Minimum score <html:text property="minScore" size="5"/></label></p>
  <p><label><html:checkbox property="applyAssociationRule"/> Association rules</label>
     <label>Foreign key <html:select property="foreignKey"><html:optionsCollection name="foriegnKeys"/></html:select></label>
     <label>Associated id <html:select property="associatedId"><html:optionsCollection name="associatedIds"/></html:select></label></p>
  <p><label><html:checkbox property="specifyKB"/> Knowledge base</label>
     <html:select property="kbType"><html:optionsCollection name="kbTypes"/></html:select>
     <html:select property="kbVersion"><html:optionsCollection name="kbVersions"/></html:select></p>
  <p><label>Nodes created after <html:text property="nodeCreationDate"/> <html:text property="nodeCreationDateHourMinute" size="5"/></label></p>
  <p><input type="submit" value="Submit"/></p>
</html:form>
</body>
</html>
