<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The job search (JobListAction loadSerachPage): job and user name, submit and end dates (MM/dd/yyyy, hour and
     minute HH:mm) with their operators (logicalOperatorList) --%>
<html>
<head><title>Search jobs</title></head>
<body>
<h1>Search jobs</h1>
<html:form action="/jobcontroller/JobListAction">
  <input type="hidden" name="operation" value="applySerach"/>
  <p><label>Job name <html:text property="jobName"/></label></p>
  <p><label>User name <html:text property="userName"/></label></p>
  <p><label>Submitted <html:select property="jobSubmitionOperator"><option value="0"></option><html:optionsCollection name="logicalOperatorList"/></html:select></label>
     <html:text property="fromSubmitDate" size="10"/> <html:text property="fromSubmitDateHourMinute" size="5"/>
     and <html:text property="toSubmitDate" size="10"/> <html:text property="toSubmitDateHourMinute" size="5"/></p>
  <p><label>Ended <html:select property="jobCompletionOperator"><option value="0"></option><html:optionsCollection name="logicalOperatorList"/></html:select></label>
     <html:text property="fromEndDate" size="10"/> <html:text property="fromEndDateHourMinute" size="5"/>
     and <html:text property="toEndDate" size="10"/> <html:text property="toEndDateHourMinute" size="5"/></p>
  <p><input type="submit" value="Search"/></p>
</html:form>
</body>
</html>
