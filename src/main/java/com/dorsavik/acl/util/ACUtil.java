/*
 * Static helpers over the access-control session returned by ModelUtil.getACManagerSession(). They
 * cover startup setup (the root role and the permission metadata for each secured class), checks
 * of the login mode, creating users, and granting, removing and querying permissions on an
 * ACObject. They also turn an ACObjectTreeNode tree into a compact XML string and back, and a role
 * array into a comma-separated id list and back. Each helper fetches the session again on every
 * call, so none of them holds state between calls beyond the logger and the constants.
 */
package com.dorsavik.acl.util;

import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACPermissionACRoleRef;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.model.SecuredObject;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.HashVector;
import com.dorsavik.util.Util;
import com.dorsavik.util.XMLUtil;
import com.dorsavik.web.ApplicationSession;
import com.dorsavik.web.FormContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ACUtil
{
	private static ClassLogger LOGGER = ClassLogger.getInstance(ACUtil.class);

	public static final String GLOBAL_CLASSNAME = "GLOBAL";
	public static final String GLOBAL_OBJECT_NAME = "GLOBAL";

	public static final String LOGIN_TYPE_LOCAL = "local";
	public static final String LOGIN_TYPE_NETEGRITY = "netegrity";
	public static final String LOGIN_TYPE_COOKIE = "cookie";
	public static final String LOGIN_TYPE_LOKIE = "lokie";
	public static final String LOGIN_TYPE_MELNENIX_SSO = "melnenix_sso";

	/**
	 * Fixed list of accepted login types; getValidLoginMode matches the configured value against
	 * these entries exactly.
	 */
	public static String[] LOGIN_TYPES = { LOGIN_TYPE_LOCAL, LOGIN_TYPE_NETEGRITY, LOGIN_TYPE_COOKIE, LOGIN_TYPE_LOKIE, LOGIN_TYPE_MELNENIX_SSO };

	private ACUtil()
	{
	}

	/**
	 * Returns the role with this name and creates it only when the lookup finds none, so calling
	 * it again does not make duplicates.
	 */
	private static ACRole ensureRole(String name, String description)
	{
		ACManagerSession acManagerSession = ModelUtil.getACManagerSession();
		ACRole role = acManagerSession.getRoleByName(name);
		if (role == null)
			role = acManagerSession.createRole(name, description);
		return role;
	}

	/**
	 * When the user is new, the display name is set to the login name and the password is set and
	 * encrypted. When the user already exists, the password is left unchanged.
	 */
	private static ACUser ensureUser(String name, String password)
	{
		ACManagerSession acManagerSession = ModelUtil.getACManagerSession();
		ACUser user = acManagerSession.getUserByName(name);
		if (user == null)
		{
			user = acManagerSession.ensureUser(name, name, null);
			user.setPasswordAndEncrypt(password);
		}
		return user;
	}

	public static ACObject getGlobalObject()
	{
		ACManagerSession acManagerSession = ModelUtil.getACManagerSession();
		return acManagerSession.getApplicationObject();
	}

	/**
	 * Runs at startup and fails fast if even the root role cannot be found or created.
	 */
	public static void ensureDefaultRole()throws Exception
	{
		//first check if the database has the default Roles.
		ACRole rootRole = ensureRole("root", "Default root account that provides initial access");
		 if (rootRole == null)
			throw new RuntimeException("Root role is null");
	}

	/**
	 * Registers the permission names for the GLOBAL pseudo-class and for the ACUser, ACCompany and
	 * ACRole classes, which are keyed by their fully qualified class names.
	 */
	public static void ensureACLMeta()throws Exception
	{
		ACManagerSession acManagerSession = ModelUtil.getACManagerSession();

		//create all the global permissions
		acManagerSession.ensureACLMeta(GLOBAL_CLASSNAME, GlobalPermissions.getAllPermissionsAsArray());
		//create ACUser permission
		acManagerSession.ensureACLMeta(ACUser.class.getName(), ACUser.ALL_PERMS);
		//create ACCompany permission
		acManagerSession.ensureACLMeta(ACCompany.class.getName(), ACCompany.ALL_PERMS);
		//create ACRole permission
		acManagerSession.ensureACLMeta(ACRole.class.getName(), ACRole.ALL_PERMS);

	}

	/**
	 * The comparison ignores case, unlike getValidLoginMode. For example, a configured "Local"
	 * matches "local" here but is rejected there.
	 */
	public static boolean isLoginMode(String mode)
	{
		String loginMode = ZACLProperties.getLoginType();
		return mode.equalsIgnoreCase(loginMode);
	}
		/**
		 * Returns the current login type
		 * @return the login mode.
		 * @throws RuntimeException (if the Login System variable is not recognized).
		 */
		public static String getValidLoginMode()
		{
			String loginMode = ZACLProperties.getLoginType();

			// validate the mode
			boolean notValid = true;
			for (int index = 0; index < LOGIN_TYPES.length; index++)
			{
				if (loginMode.equals(LOGIN_TYPES[index]))
				{
					notValid = false;
					break;
				}
			}
			// throw exception
			if (notValid)
				throw new RuntimeException("Login system variable not recognized: "+" value:" + loginMode + " expected " + Util.toString(ACUtil.LOGIN_TYPES));
			return loginMode;
	}


	/**
	 * The checks run in order: the name must not be empty, the company must exist, and the user
	 * name must be free. Each failure throws a localized message, and nothing is created until all
	 * three pass.
	 */
	public static ACUser createACUser(String name, String displayName, String companyName, String catalogName, String roleName, String email) throws Exception
	{
	    EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",null);
		if (name == null || name.length() == 0)
			throw new Exception(bundle.getValue("ui.label.Please.enter.a.user.name.to.create.a.new.user"));

		ACManagerSession acManagerSession = ModelUtil.getACManagerSession();

		//first find the company.
		ACCompany company = acManagerSession.getCompanyByName(companyName);
		//should always find the company, else throw a new exception

		if (company == null)
		{
			throw new Exception(bundle.getValue("error.company.does.not.exist"));
		}
		else
		{
			if (acManagerSession.getUserByName(name) != null)
			{
				throw new Exception(bundle.getValue("ui.label.That.user.name.already.exists"));
			}
		}
		ACUser user = acManagerSession.ensureUser(name, displayName, null);
		user.setEmail(email);
		user.setDisabled(false);
		user.setCompany(company);
		user.setCatalogName(catalogName);
		// The new user's time zone is the JVM default zone ID, not anything taken from the caller.
		user.setDsfTimeZone(TimeZone.getDefault().getID());
		// A null roleName skips role assignment. An unknown role is only logged, so the user is
		// still created and returned without a role.
		if (roleName != null)
		{
			ACRole role = acManagerSession.getRoleByName(roleName);
			if (role != null)
			{
				role.addUser(user);
			}
			else
			{
				LOGGER.info("createACUser: User "+name+" cannot be assigned to role "+roleName+" as the role doesn't exist.");
			}
		}

		return user;

	}

	public static void setHasAllPermissions(FormContext context, SecuredObject obj)
	{
		ACUser user = getUser(context);
		setHasAllPermissions(user, obj);
	}

	/**
	 * Grants go to the user's own self role, not to any shared role the user belongs to.
	 */
	public static void setHasAllPermissions(ACUser user, SecuredObject obj)
	{
		ACObject acObj = obj.getACObject();

		//when a role creates a object it should have ALL permissions on this object.
		//FIXME this might not be always true
		setHasAllPermissions(user.getSelfRole(), acObj, true);

	}

	public static void setHasAllPermissions(ACUser user, ACObject acObject)
	{
		setHasAllPermissions(user.getSelfRole(), acObject, true);
	}

	/**
	 * Sets either 'ALL' permission or 'remove all' permissions for an object
	 * @param acRole
	 * @param acObject
	 * @param grant - true if granting all
	 */
	public static void setHasAllPermissions(ACRole acRole, ACObject acObject, boolean grant)
	{
		ModelUtil.getACManagerSession().setHasAllPermissions(acRole, acObject, grant);
	}

	/**
	 * The LinkedHashSet keeps the order of getRolesAllowed() and drops a role that appears in more
	 * than one ref. A role is kept if it holds at least one permission ID or the all-permissions
	 * flag.
	 */
	public static Set<ACRole> getRolesWithPermissions(ACObject obj)
	{
		Set<ACRole> roles = new LinkedHashSet<ACRole>();

		for (ACPermissionACRoleRef ref : obj.getRolesAllowed())
		{
			String[] ids = ref.getAllPermissionIDs();
			//the contract is that ref will always exist with either ALL perm flag.
			if (ids.length > 0 || ref.isAllPermissions())
				roles.add(ref.getRole());
		}
		return roles;
	}

	/**
	 *
	 * @param obj The object to check for.
	 * @param permissions - get a list of roles that have these permissions for this role.
	 */
	public static Set<ACRole> getRolesWithPermissions(ACObject obj, String[] permissions)
	{
		Set<ACRole> roles = new LinkedHashSet<ACRole>();

		for (ACPermissionACRoleRef ref : obj.getRolesAllowed())
		{
			String[] ids = ref.getAllPermissionIDs();
			//the contract is that ref will always exist with either ALL perm flag.
			if (ref.isAllPermissions() || checkPermissions(permissions, ids))
				roles.add(ref.getRole());
		}
		return roles;

	}

	/**
	 * The results are added to the caller's map, with each role as both key and value. A search
	 * with a blank term or "*" lists every role through an empty pattern. Any other non-null term
	 * goes through createSearchString first. A null term with isSearch false adds nothing.
	 */
	public static void getRolesWithPermissions(HashVector<ACRole,ACRole> roles, boolean self, String searchBy, boolean isSearch)
	{
	    Collection<ACRole> allRoles = Collections.emptyList();
	    if (isSearch && (StringUtils.isBlank(searchBy) || searchBy.trim().equals("*")))
	    {
	    	allRoles = ModelUtil.getACManagerSession().getACRoles("",self);
	    }
	    else if (searchBy != null)
        {
			String searchName = ACUtil.createSearchString(searchBy);
	    	allRoles = ModelUtil.getACManagerSession().getACRoles(searchName,self);
        }
		for (ACRole acRole : allRoles)
		{
			roles.put(acRole,acRole);
		}
	}

	/**
	 * Turns user input into a SQL-LIKE style pattern. The input is trimmed and HTML-decoded, and
	 * then a leading or trailing "*" becomes "%". For example, " *adm* " becomes "%adm%", while
	 * "a*b" keeps its inner "*". A lone "*" becomes "%%".
	 */
	public static String createSearchString(String inString) {
		String searchStr = inString.trim();
		searchStr = EncodeUtil.htmlDecode(searchStr);
		if(searchStr.equals("*")) {
			return "%%";
		} else {
			StringBuffer outStringBuf = new StringBuffer(searchStr);
			if(searchStr.startsWith("*"))
				outStringBuf.replace(0,1,"%");
			if(searchStr.endsWith("*"))
				outStringBuf.replace(searchStr.length()-1,searchStr.length(),"%");
			return (outStringBuf.toString());

		}
	}

	private static boolean checkPermissions(String[] permissions, String[] ids)
	{
		// Returns true on the first shared ID, so the check is any-of, not all-of.
		for (int ix = 0; ix < permissions.length; ix++)
		{
			for (int jx = 0; jx < ids.length; jx++)
			{
				if (permissions[ix].equals(ids[jx]))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The check goes through ACManager.getManager(), not the session that addPermission and
	 * removePermission write through.
	 */
	public static boolean hasPermission(ACObject obj, String roleID, String permID)
	{
		return ACManager.getManager().hasPermission(obj, roleID, permID);
	}

	public static void removePermission(ACObject obj, ACRole role, ACPermission perm)
	{
		removePermission(obj, role.getId(), perm.getId());
	}

	public static void removePermission(ACObject obj, String roleId, String permId)
	{
		ModelUtil.getACManagerSession().removePermission(obj, roleId, permId);
	}

	public static void addPermission(ACObject obj, String roleID, String[] permIDs)
	{
		for (int index = 0; index < permIDs.length; index++)
		{
			addPermission(obj, roleID, permIDs[index]);
		}
	}

	public static void addPermission(ACObject obj, ACRole role, ACPermission perm)
	{
		addPermission(obj, role.getId(), perm.getId());
	}

	public static void addPermission(ACObject obj, String roleId, String permId)
	{
		// Existing grants are skipped, so adding the same permission twice is a no-op.
		if (hasPermission(obj, roleId, permId))
		{
			return;
		}
		ModelUtil.getACManagerSession().addPermission(obj, roleId, permId);
	}

	/**
	 * Writes each child as an element named "ID" followed by its object id. A leaf is written
	 * self-closing, and children are written recursively. The item of the node passed in is not
	 * written.
	 */
	private static void aCObjectTreeNodetoString(ACObjectTreeNode it, PrintWriter out)
	{
		for (int index = 0; index < it.size(); index++)
		{
			ACObjectTreeNode child = it.get(index);
			if (child.size() == 0)
			{
				String val = child.getItem().getId();
				out.print("<ID"+val+"/>");
			}
			else
			{
				String val = child.getItem().getId();
				out.print("<ID"+val+">");
				aCObjectTreeNodetoString(child, out);
				out.print("</ID"+val+">");
			}
		}
	}

	/**
	 * For example, a root whose child 5 has child 7 gives "<T><ID5><ID7/></ID5></T>". The bytes
	 * are decoded with the platform default charset.
	 */
	public static String aCObjectTreeNodetoString(ACObjectTreeNode root)
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintWriter pout = new PrintWriter(bout);
		pout.print("<T>");
		aCObjectTreeNodetoString(root, pout);
		pout.print("</T>");
		pout.flush();
		return bout.toString();
	}

	/**
	 * Treats every child node as an ID element and strips the first two characters to get the id.
	 * It therefore expects the compact form that aCObjectTreeNodetoString writes, with no text
	 * between the elements.
	 */
	private static void toACObjectTreeNode(Node parentNode, ACObjectTreeNode parentObj) throws Exception
	{
		Node nd = parentNode.getFirstChild();
		while (nd != null)
		{
			String id = nd.getNodeName().substring(2);
			ACObject obj = ModelUtil.getACManagerSession().getAcObjectById(id);
			ACObjectTreeNode treeNode = new ACObjectTreeNode(obj);
			parentObj.add(treeNode);
			toACObjectTreeNode(nd, treeNode);
			nd = nd.getNextSibling();
		}
	}

	public static ACObjectTreeNode stringToACObjectTreeNode(String xml)throws Exception
	{
		Document doc = XMLUtil.parseDocument(xml);
		// The rebuilt root has a null item, which matches the serializer, since that never writes
		// the root's own item.
		ACObjectTreeNode  rootObj = new ACObjectTreeNode(null);
		Node rootNode = XMLUtil.getFirstNode(doc,"T");
		toACObjectTreeNode(rootNode, rootObj);
		return rootObj;
	}

	/**
	 * Joins role ids with commas and no spaces. An empty array gives "".
	 */
	public static String rolesToString(ACRole[] roles)
	{
		String res = "";
		for (int index = 0;index < roles.length;index++)
		{
			ACRole role = roles[index];
			if (res.length() > 0)
			{
				res += ",";
			}
			res += role.getId();
		}
		return res;
	}

	/**
	 * The inverse of rolesToString. The result has one slot per parsed id, in the same order, each
	 * filled by an id lookup.
	 */
	public static ACRole[] stringToRoles(String str)
	{
		String[] ids = Util.parse(str, ",");
		ACManagerSession acManagerSession = ModelUtil.getACManagerSession();
		ACRole[] resAr = new ACRole[ids.length];
		for (int index = 0;index < ids.length;index++)
		{
			resAr[index] = acManagerSession.getRoleById(ids[index]);
		}
		return resAr;
	}

	/**
	 * Returns null when the application session has no ACSession, so callers must handle a missing
	 * login.
	 */
	public static ACUser getUser(FormContext context)
	{
		ApplicationSession appSession = context.getAppSession();
		ACSession session = ACSessionUtil.getFromSession(appSession);
		if (session != null)
		{
			return session.getUser();
		}
		return null;
	}

	public static ACUser getUser(PageContext context)throws Exception
	{
		ACSession session = ACSessionUtil.getFromSession(context);
		if (session != null)
		{
			return session.getUser();
		}
		return null;
	}
}
