/*
 * Builds, for each admin JSP page, a page-specific WebParameters subclass, adds the caller's
 * values under fixed keys, and hands the page path and parameters to WebParametersUtil. For every
 * page there is one include method taking a PageContext and two redirect overloads, one taking a
 * PageContext and one a FormContext. Each page also has a getParamsFor method that casts the
 * result of WebParametersUtil.getParameters back to that page's Params class, and a
 * getViewPermissionsFor method that returns a new empty array. The class holds no state, so the
 * helpers can be called in any order. The two tree pages also keep the String their include
 * returns and offer a setter that forwards a value to WebParametersUtil.setReturnValue.
 */
package com.dorsavik.expensemap.web;

import com.dorsavik.web.FormContext;
import com.dorsavik.web.WebParameters;
import com.dorsavik.web.WebParametersUtil;

import javax.servlet.jsp.PageContext;

/** Contains functions for include and redirecting of every view
   * page in the system.  Will generate an include or redirect call using the
   * correct web parameters for the given action and page */
  public class WebPageUtil {

	  /**
	  * "jsp/admin/securityfilters_general.jsp" JSP page.
	  * Gives a listing of all outgoing security filter classes for the system
	  */
	  public  static void includeAllSecurityFilters( PageContext context, String cubeMetaID,
	    String ContainerACObjectID, String CreatePermissions )
	    throws java.io.IOException, javax.servlet.ServletException {
	      // Each call builds its own parameter object; nothing is cached in this class between
	      // calls.
	      WebParameters params = new ParamsAllSecurityFilters() ;
	      // The three values go in under keys spelled exactly like the argument names, capitals
	      // included, and both redirect overloads use the same spellings, so include and redirect
	      // send identical names.
	      params.add( "cubeMetaID", cubeMetaID) ;
	      params.add( "ContainerACObjectID", ContainerACObjectID) ;
	      params.add( "CreatePermissions", CreatePermissions) ;
  		// Every add must come before this call, because the object is handed over already filled.
  		// This is the only step here that declares ServletException as well as IOException.
  		WebParametersUtil.includePage( context, "jsp/admin/securityfilters_general.jsp", params ) ;
      }

	  /**
	  * "jsp/admin/securityfilters_general.jsp" JSP page.
	  * Gives a listing of all outgoing security filter classes for the system
	  */
	  public  static void redirectAllSecurityFilters( PageContext context, String cubeMetaID, String ContainerACObjectID, String CreatePermissions )
	    throws java.io.IOException {
	      // Builds the same parameters as includeAllSecurityFilters; only the last step differs,
	      // calling redirectPage instead of includePage.
	      WebParameters params = new ParamsAllSecurityFilters() ;
	      params.add( "cubeMetaID", cubeMetaID) ;
	      params.add( "ContainerACObjectID", ContainerACObjectID) ;
	      params.add( "CreatePermissions", CreatePermissions) ;
  		// Only IOException is declared, so this path cannot pass a checked ServletException up to
  		// the caller.
  		WebParametersUtil.redirectPage( context, "jsp/admin/securityfilters_general.jsp", params ) ;
    }

	  /**
	  * "jsp/admin/securityfilters_general.jsp" JSP page.
	  * Gives a listing of all outgoing security filter classes for the system
	  */
	  public  static void redirectAllSecurityFilters( FormContext context, String cubeMetaID, String ContainerACObjectID, String CreatePermissions )
	    throws java.io.IOException {
	      // Repeats the PageContext redirect step for step, for callers that hold a FormContext
	      // instead.
	      WebParameters params = new ParamsAllSecurityFilters() ;
	      params.add( "cubeMetaID", cubeMetaID) ;
	      params.add( "ContainerACObjectID", ContainerACObjectID) ;
	      params.add( "CreatePermissions", CreatePermissions) ;
  		// Java picks the redirectPage overload from the static type of context, here FormContext,
  		// which is why this method exists separately from the PageContext version.
  		WebParametersUtil.redirectPage( context, "jsp/admin/securityfilters_general.jsp", params ) ;
    }

	/** Re-creates the web parameters set as the initial settings for the page */
	public static ParamsAllSecurityFilters getParamsForAllSecurityFilters( PageContext context )  {
		// The cast relies on getParameters returning an instance of the class passed in. Any other
		// type throws ClassCastException here, while a null result passes the cast and reaches the
		// caller as null.
		return (ParamsAllSecurityFilters)WebParametersUtil.getParameters(
		context, ParamsAllSecurityFilters.class ) ;
	}

	  /**
	  * "jsp/admin/securityfilters_general.jsp" JSP page.
	  * Gives a listing of all outgoing security filter classes for the system
	  */
      public static String[] getViewPermissionsForAllSecurityFilters( ) {
           // Has length zero, and a new array is allocated on every call, so callers never share
           // one instance.
           return new String[] { } ;
      }


	  /**
	  * "jsp/admin/securityfilter_create.jsp" JSP page.
	  * Create a new outgoing security filter for the system
	  */
	  public  static void includeCreateSecurityFilter( PageContext context, String cubeMetaID )
	    throws java.io.IOException, javax.servlet.ServletException {
	      // Only cubeMetaID is sent to the create page; the listing page also takes the container
	      // id and permission values.
	      WebParameters params = new ParamsCreateSecurityFilter() ;
	      params.add( "cubeMetaID", cubeMetaID) ;
  		// Keys must be added before includePage runs, as in every other include here.
  		WebParametersUtil.includePage( context, "jsp/admin/securityfilter_create.jsp", params ) ;
      }

	  /**
	  * "jsp/admin/securityfilter_create.jsp" JSP page.
	  * Create a new outgoing security filter for the system
	  */
	  public  static void redirectCreateSecurityFilter( PageContext context, String cubeMetaID )
	    throws java.io.IOException {
	      WebParameters params = new ParamsCreateSecurityFilter() ;
	      params.add( "cubeMetaID", cubeMetaID) ;
  		// Same single key as the include, so both ways of reaching the create page carry the same
  		// parameter.
  		WebParametersUtil.redirectPage( context, "jsp/admin/securityfilter_create.jsp", params ) ;
    }

	  /**
	  * "jsp/admin/securityfilter_create.jsp" JSP page.
	  * Create a new outgoing security filter for the system
	  */
	  public  static void redirectCreateSecurityFilter( FormContext context, String cubeMetaID )
	    throws java.io.IOException {
	      WebParameters params = new ParamsCreateSecurityFilter() ;
	      params.add( "cubeMetaID", cubeMetaID) ;
  		// FormContext overload of the same redirect; the page path string is repeated in all three
  		// methods and must be changed in each.
  		WebParametersUtil.redirectPage( context, "jsp/admin/securityfilter_create.jsp", params ) ;
    }

	/** Re-creates the web parameters set as the initial settings for the page */
	public static ParamsCreateSecurityFilter getParamsForCreateSecurityFilter( PageContext context )  {
		// Same cast rule as the listing page: a wrong type throws, null passes through.
		return (ParamsCreateSecurityFilter)WebParametersUtil.getParameters(
		context, ParamsCreateSecurityFilter.class ) ;
	}

	  /**
	  * "jsp/admin/securityfilter_create.jsp" JSP page.
	  * Create a new outgoing security filter for the system
	  */
      public static String[] getViewPermissionsForCreateSecurityFilter( ) {
           // Empty, like every view-permission list in this class.
           return new String[] { } ;
      }


	  /**
	   * Unlike the parameterless includes further down, this one returns a value. The Object from
	   * includePage is cast to String, so a non-String result throws ClassCastException and null
	   * is returned as is.
	   */
	  public static String includeSystemAdminTree( PageContext context )
	    throws java.io.IOException, javax.servlet.ServletException {
	      // This method adds no values, so the page gets none from the caller beyond the context.
	      WebParameters params = new ParamsSystemAdminTree() ;
		String retVal =(String)WebParametersUtil.includePage( context, "jsp/admin/system_tree.jsp", params ) ;
		return retVal ;
      }

	/**
	 * Pairs by name with includeSystemAdminTree. It only forwards pageContext and retVal to
	 * WebParametersUtil.setReturnValue and adds no checks of its own.
	 */
	public static void setSystemAdminTreeReturnVal( PageContext pageContext, String retVal )  throws java.io.IOException {
		WebParametersUtil.setReturnValue( pageContext, retVal ) ;
	}
	  /**
	   * Redirect counterpart of the tree include; it discards nothing because redirectPage's
	   * result is not read.
	   */
	  public  static void redirectSystemAdminTree( PageContext context )
	    throws java.io.IOException {
	      WebParameters params = new ParamsSystemAdminTree() ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/system_tree.jsp", params ) ;
    }

	  /**
	   * FormContext overload, otherwise identical to the PageContext redirect above.
	   */
	  public  static void redirectSystemAdminTree( FormContext context )
	    throws java.io.IOException {
	      WebParameters params = new ParamsSystemAdminTree() ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/system_tree.jsp", params ) ;
    }

	/** Re-creates the web parameters set as the initial settings for the page */
	public static ParamsSystemAdminTree getParamsForSystemAdminTree( PageContext context )  {
		// The cast follows the same rule as the other getParamsFor methods.
		return (ParamsSystemAdminTree)WebParametersUtil.getParameters(
		context, ParamsSystemAdminTree.class ) ;
	}

      /**
       * Empty array, built fresh on each call.
       */
      public static String[] getViewPermissionsForSystemAdminTree( ) {
           return new String[] { } ;
      }


	  /**
	   * Same shape as includeSystemAdminTree, but for the server tree page; the String cast on the
	   * include result is the only step here that can fail locally.
	   */
	  public static String includeServerAdminTree( PageContext context )
	    throws java.io.IOException, javax.servlet.ServletException {
	      WebParameters params = new ParamsServerAdminTree() ;
		String retVal =(String)WebParametersUtil.includePage( context, "jsp/admin/server_tree.jsp", params ) ;
		return retVal ;
      }

	/**
	 * Forwards retVal unchanged to setReturnValue, exactly like the system tree setter.
	 */
	public static void setServerAdminTreeReturnVal( PageContext pageContext, String retVal )  throws java.io.IOException {
		WebParametersUtil.setReturnValue( pageContext, retVal ) ;
	}
	  /**
	   * No values are added, so only the context and the page path reach redirectPage.
	   */
	  public  static void redirectServerAdminTree( PageContext context )
	    throws java.io.IOException {
	      WebParameters params = new ParamsServerAdminTree() ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/server_tree.jsp", params ) ;
    }

	  /**
	   * FormContext version of the server tree redirect.
	   */
	  public  static void redirectServerAdminTree( FormContext context )
	    throws java.io.IOException {
	      WebParameters params = new ParamsServerAdminTree() ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/server_tree.jsp", params ) ;
    }

	/** Re-creates the web parameters set as the initial settings for the page */
	public static ParamsServerAdminTree getParamsForServerAdminTree( PageContext context )  {
		// A null from getParameters comes back as null; a wrong type throws ClassCastException.
		return (ParamsServerAdminTree)WebParametersUtil.getParameters(
		context, ParamsServerAdminTree.class ) ;
	}

      /**
       * Empty, fresh array.
       */
      public static String[] getViewPermissionsForServerAdminTree( ) {
           return new String[] { } ;
      }


	  /**
	   * Takes nothing but the context, and the value includePage returns is dropped, unlike the
	   * two tree pages.
	   */
	  public  static void includeSystemTest( PageContext context )
	    throws java.io.IOException, javax.servlet.ServletException {
	      WebParameters params = new ParamsSystemTest() ;
  		WebParametersUtil.includePage( context, "jsp/admin/systems_test.jsp", params ) ;
      }

	  public  static void redirectSystemTest( PageContext context )
	    throws java.io.IOException {
	      WebParameters params = new ParamsSystemTest() ;
  		// Redirect to the test page with an empty parameter set from this class's side.
  		WebParametersUtil.redirectPage( context, "jsp/admin/systems_test.jsp", params ) ;
    }

	  /**
	   * FormContext overload; the path string must match the one in the include above.
	   */
	  public  static void redirectSystemTest( FormContext context )
	    throws java.io.IOException {
	      WebParameters params = new ParamsSystemTest() ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/systems_test.jsp", params ) ;
    }

	/** Re-creates the web parameters set as the initial settings for the page */
	public static ParamsSystemTest getParamsForSystemTest( PageContext context )  {
		// Same cast rule as elsewhere.
		return (ParamsSystemTest)WebParametersUtil.getParameters(
		context, ParamsSystemTest.class ) ;
	}

      /**
       * Empty, fresh array.
       */
      public static String[] getViewPermissionsForSystemTest( ) {
           return new String[] { } ;
      }


	  /**
	   * Parameterless include; the result of includePage is not kept.
	   */
	  public  static void includeAdminUsers( PageContext context )
	    throws java.io.IOException, javax.servlet.ServletException {
	      WebParameters params = new ParamsAdminUsers() ;
  		WebParametersUtil.includePage( context, "jsp/admin/adminUsers.jsp", params ) ;
      }

	  public  static void redirectAdminUsers( PageContext context )
	    throws java.io.IOException {
	      WebParameters params = new ParamsAdminUsers() ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/adminUsers.jsp", params ) ;
    }

	  /**
	   * FormContext overload of the admin users redirect.
	   */
	  public  static void redirectAdminUsers( FormContext context )
	    throws java.io.IOException {
	      WebParameters params = new ParamsAdminUsers() ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/adminUsers.jsp", params ) ;
    }

	/** Re-creates the web parameters set as the initial settings for the page */
	public static ParamsAdminUsers getParamsForAdminUsers( PageContext context )  {
		// Same cast rule as elsewhere.
		return (ParamsAdminUsers)WebParametersUtil.getParameters(
		context, ParamsAdminUsers.class ) ;
	}

      public static String[] getViewPermissionsForAdminUsers( ) {
           return new String[] { } ;
      }


	  /**
	   * Parameterless include of the database status page.
	   */
	  public  static void includeDBConCheck( PageContext context )
	    throws java.io.IOException, javax.servlet.ServletException {
	      WebParameters params = new ParamsDBConCheck() ;
  		WebParametersUtil.includePage( context, "jsp/admin/check_db_status.jsp", params ) ;
      }

	  public  static void redirectDBConCheck( PageContext context )
	    throws java.io.IOException {
	      WebParameters params = new ParamsDBConCheck() ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/check_db_status.jsp", params ) ;
    }

	  /**
	   * FormContext overload; keeps the same page path as the include and the PageContext
	   * redirect.
	   */
	  public  static void redirectDBConCheck( FormContext context )
	    throws java.io.IOException {
	      WebParameters params = new ParamsDBConCheck() ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/check_db_status.jsp", params ) ;
    }

	/** Re-creates the web parameters set as the initial settings for the page */
	public static ParamsDBConCheck getParamsForDBConCheck( PageContext context )  {
		// Same cast rule as elsewhere.
		return (ParamsDBConCheck)WebParametersUtil.getParameters(
		context, ParamsDBConCheck.class ) ;
	}

      public static String[] getViewPermissionsForDBConCheck( ) {
           return new String[] { } ;
      }


	  /**
	   * Parameterless include of the properties page; ServletException may propagate from
	   * includePage.
	   */
	  public  static void includeSystemProperties( PageContext context )
	    throws java.io.IOException, javax.servlet.ServletException {
	      WebParameters params = new ParamsSystemProperties() ;
  		WebParametersUtil.includePage( context, "jsp/admin/properties.jsp", params ) ;
      }

	  public  static void redirectSystemProperties( PageContext context )
	    throws java.io.IOException {
	      WebParameters params = new ParamsSystemProperties() ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/properties.jsp", params ) ;
    }

	  /**
	   * FormContext overload of the properties redirect.
	   */
	  public  static void redirectSystemProperties( FormContext context )
	    throws java.io.IOException {
	      WebParameters params = new ParamsSystemProperties() ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/properties.jsp", params ) ;
    }

	/** Re-creates the web parameters set as the initial settings for the page */
	public static ParamsSystemProperties getParamsForSystemProperties( PageContext context )  {
		// Same cast rule as elsewhere.
		return (ParamsSystemProperties)WebParametersUtil.getParameters(
		context, ParamsSystemProperties.class ) ;
	}

      public static String[] getViewPermissionsForSystemProperties( ) {
           return new String[] { } ;
      }


	  /**
	   * HelpUtilClass is the only value added for the system admin frame. It is passed through
	   * unchanged, with no check here.
	   */
	  public  static void includeSystemAdminUI( PageContext context, String HelpUtilClass )
	    throws java.io.IOException, javax.servlet.ServletException {
	      WebParameters params = new ParamsSystemAdminUI() ;
	      // The key is spelled with a capital H, matching the argument name, and both redirect
	      // overloads use the same spelling.
	      params.add( "HelpUtilClass", HelpUtilClass) ;
  		WebParametersUtil.includePage( context, "jsp/admin/system_admin_frame.jsp", params ) ;
      }

	  /**
	   * Same single key as the include, so both routes to the frame carry HelpUtilClass.
	   */
	  public  static void redirectSystemAdminUI( PageContext context, String HelpUtilClass )
	    throws java.io.IOException {
	      WebParameters params = new ParamsSystemAdminUI() ;
	      params.add( "HelpUtilClass", HelpUtilClass) ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/system_admin_frame.jsp", params ) ;
    }

	  /**
	   * FormContext overload of the frame redirect.
	   */
	  public  static void redirectSystemAdminUI( FormContext context, String HelpUtilClass )
	    throws java.io.IOException {
	      WebParameters params = new ParamsSystemAdminUI() ;
	      params.add( "HelpUtilClass", HelpUtilClass) ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/system_admin_frame.jsp", params ) ;
    }

	/** Re-creates the web parameters set as the initial settings for the page */
	public static ParamsSystemAdminUI getParamsForSystemAdminUI( PageContext context )  {
		// Same cast rule as elsewhere.
		return (ParamsSystemAdminUI)WebParametersUtil.getParameters(
		context, ParamsSystemAdminUI.class ) ;
	}

      /**
       * Empty, fresh array.
       */
      public static String[] getViewPermissionsForSystemAdminUI( ) {
           return new String[] { } ;
      }


	  /**
	   * Mirrors includeSystemAdminUI but targets the server frame page, with the same
	   * HelpUtilClass key.
	   */
	  public  static void includeServerAdminUI( PageContext context, String HelpUtilClass )
	    throws java.io.IOException, javax.servlet.ServletException {
	      WebParameters params = new ParamsServerAdminUI() ;
	      params.add( "HelpUtilClass", HelpUtilClass) ;
  		WebParametersUtil.includePage( context, "jsp/admin/server_admin_frame.jsp", params ) ;
      }

	  /**
	   * PageContext redirect to the server frame; only the page path and the Params class differ
	   * from the system frame version.
	   */
	  public  static void redirectServerAdminUI( PageContext context, String HelpUtilClass )
	    throws java.io.IOException {
	      WebParameters params = new ParamsServerAdminUI() ;
	      params.add( "HelpUtilClass", HelpUtilClass) ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/server_admin_frame.jsp", params ) ;
    }

	  /**
	   * FormContext overload; the key string must stay identical to the other two server frame
	   * methods.
	   */
	  public  static void redirectServerAdminUI( FormContext context, String HelpUtilClass )
	    throws java.io.IOException {
	      WebParameters params = new ParamsServerAdminUI() ;
	      params.add( "HelpUtilClass", HelpUtilClass) ;
  		WebParametersUtil.redirectPage( context, "jsp/admin/server_admin_frame.jsp", params ) ;
    }

	/** Re-creates the web parameters set as the initial settings for the page */
	public static ParamsServerAdminUI getParamsForServerAdminUI( PageContext context )  {
		// Same cast rule as elsewhere.
		return (ParamsServerAdminUI)WebParametersUtil.getParameters(
		context, ParamsServerAdminUI.class ) ;
	}

      /**
       * Empty, fresh array, like every view-permission method here.
       */
      public static String[] getViewPermissionsForServerAdminUI( ) {
           return new String[] { } ;
      }

  }
