/*
 * Posts only a row count of 100000 for the role form's row collection and checks that
 * updateFormFromRequest builds no more rows than the request has parameters.
 */
package com.dorsavik.web;

import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.dorsavik.acl.web.ACFormUtil;
import com.dorsavik.acl.web.MainRoleForm;

public class FormUtilTest {

   @Test
   public void makesNoMoreRowsThanThePostCarries() {
      FormUtil util = ACFormUtil.getUtil();
      Form form = util.getFormFactory().getForm(MainRoleForm.FORM_NAME, Locale.US);
      MockHttpServletRequest req = new MockHttpServletRequest("POST", "/jsp/acl/admin/main_role.jsp");
      // This is the request's only parameter, so the map's size is 1 and the collection may hold
      // at most one row.
      req.addParameter(form.getMetadata().getPropertyMeta("roleItems").getEncodeName(), "100000");
      util.updateFormFromRequest(form, req, Locale.US);
      assertTrue(((FormCollection) form.getPropertyValue("roleItems")).size() <= req.getParameterMap().size());
   }
}
