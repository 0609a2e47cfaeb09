<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The dimension preferences (ManageDimensionPreferences, dimensionPreferencesForm): one row per dimension
     (dimensionPreferencesVO[i]; the form starts from the stored values but its check boxes unchecked, and save
     writes visible, nameFrozen and minimized too: the stored ones go back as hidden fields, as visibility belongs
     to the display order page), colours from colorList, sort columns from sortByColumnList<i>; save and
     restoreDefaults carry the CSRF token; each dimension links its attribute preferences --%>
<html>
<head><title>Dimension preferences</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Dimension preferences</h1>
<html:messages id="m"><p><c:out value="${m}"/></p></html:messages>
<form method="post" action="<c:url value='/preferences/ManageDimensionPreferences.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <table border="1">
    <tr><th>Dimension</th><th>Top N</th><th>Order</th><th>Colour</th><th>Height</th><th>Expand levels</th>
        <th>Sort by</th><th>Descending</th><th>Characters</th></tr>
    <c:forEach var="vo" items="${dimensionPreferencesForm.dimensionPreferencesVO}" varStatus="s">
    <c:set var="p" value="dimensionPreferencesVO[${s.index}]."/>
    <c:set var="sortList" value="sortByColumnList${s.index}"/>
    <c:set var="stored" value="${dimensionPreferencesForm.dimensionPreferences[s.index]}"/>
    <tr><td><c:out value="${stored.dimensionMeta.name}"/> <a href="<c:url value='/preferences/ManageDimensionPrefsAttribute.do'><c:param name='operation' value='list'/><c:param name='dimensionId' value='${stored.dimensionMeta.id}'/></c:url>">Attributes</a><input type="hidden" name="${p}visible" value="${stored.visible}"/><input type="hidden" name="${p}nameFrozen" value="${stored.nameFrozen}"/><input type="hidden" name="${p}minimized" value="${stored.minimized}"/></td>
        <td><input name="${p}topN" value="${vo.topN}" size="4"/></td>
        <td><input name="${p}displayOrder" value="${vo.displayOrder}" size="3"/></td>
        <td><select name="${p}color"><c:forEach var="o" items="${colorList}"><option value="${o.value}" ${o.value == vo.color ? 'selected' : ''}><c:out value="${o.label}"/></option></c:forEach></select></td>
        <td><input name="${p}viewHeight" value="${vo.viewHeight}" size="3"/></td>
        <td><input name="${p}expandLevels" value="${vo.expandLevels}" size="3"/></td>
        <td><select name="${p}sortByValue"><c:forEach var="o" items="${requestScope[sortList]}"><option value="${o.value}" ${o.value == vo.sortByValue ? 'selected' : ''}><c:out value="${o.label}"/></option></c:forEach></select></td>
        <td><select name="${p}sortDescending"><option value="true" ${vo.sortDescending ? 'selected' : ''}>yes</option><option value="false" ${vo.sortDescending ? '' : 'selected'}>no</option></select></td>
        <td><input name="${p}maxNoOfCharacters" value="${vo.maxNoOfCharacters}" size="3"/></td></tr>
    </c:forEach>
  </table>
  <p><button type="submit" name="operation" value="save">Save</button>
     <button type="submit" name="operation" value="restoreDefaults">Restore defaults</button></p>
</form>
<p><a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
