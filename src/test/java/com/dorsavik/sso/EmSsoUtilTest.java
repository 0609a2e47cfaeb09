/*
 * A request whose context path is empty, the servlet form of the root context, must get a
 * slash-led URL back from convertEmUrl exactly as given.
 */
package com.dorsavik.sso;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class EmSsoUtilTest {

    @Test
    public void relativeUrlAtTheRootContextStaysOnThisHost() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setContextPath("");
        assertEquals("/jsp/home.jsp", EmSsoUtil.convertEmUrl(request, "/jsp/home.jsp"));
    }
}
