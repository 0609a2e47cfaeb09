<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.melnenix.web.ViewerMenuBuilder, org.owasp.esapi.ESAPI" %>
<%-- The viewer's menu bar, included by the viewer's pages with the jsp:params that ViewerMenuBuilder reads
     (dimensionViewPage, isDashboardCreatePage, isDashboardRenderPage, isdbowner, isDashboardListPage, helpUrl) and the
     request attributes viewType and displayBookmark: the builder's MenuBar drawn by YUI 2's MenuBar (npm package yui2,
     which the build unpacks under /yui); the items' click handlers are the functions of menu.js --%>
<%
    String ctx = request.getContextPath();
    String menuItems = new ViewerMenuBuilder().buildMenu(request, response);
%>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/yui/menu/assets/skins/sam/menu.css"/>
<script type="text/javascript" src="<%= ctx %>/yui/yahoo-dom-event/yahoo-dom-event.js"></script>
<script type="text/javascript" src="<%= ctx %>/yui/container/container_core-min.js"></script>
<script type="text/javascript" src="<%= ctx %>/yui/menu/menu-min.js"></script>
<script type="text/javascript">
var viewerMenuContext = '<%= ESAPI.encoder().encodeForJavaScript(ctx) %>';
var viewerMenuAuthCode = '<%= ESAPI.encoder().encodeForJavaScript(String.valueOf(session.getAttribute("hma_code_allActions"))) %>';
var viewerMenuDashboardId = '<%= ESAPI.encoder().encodeForJavaScript(String.valueOf(request.getParameter("dashBoardId"))) %>';
var viewerMenuHelpUrl = '<%= ESAPI.encoder().encodeForJavaScript(String.valueOf(request.getParameter("helpUrl"))) %>';
</script>
<script type="text/javascript" src="<%= ctx %>/jsp/viewer/menu.js"></script>
<div id="viewerMenu"></div>
<script type="text/javascript">
YAHOO.util.Dom.addClass(document.body, 'yui-skin-sam');
var viewerMenuBar = new YAHOO.widget.MenuBar('viewerMenuBar', { autosubmenudisplay: true, lazyload: true });
viewerMenuBar.addItems(<%= menuItems %>);
viewerMenuBar.render('viewerMenu');
// an item with neither handler nor URL (the logo: its url is written "null") is drawn as no link
viewerMenuBar.getItems().forEach(function (i) { if (i.cfg.getProperty('url') == 'null') i.element.firstChild.removeAttribute('href'); });
</script>
