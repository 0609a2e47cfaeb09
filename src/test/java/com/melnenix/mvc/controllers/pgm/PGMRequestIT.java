package com.melnenix.mvc.controllers.pgm;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

import com.melnenix.viewer.ViewerSession;

/**
 * Sending a PGM request form (PGMController) on the dataset "viewer": the form offers the users, and its
 * save answers with the request sent.
 */
public class PGMRequestIT extends ViewerSession {

    @Test
    public void sendsAPgmRequestForm() throws Exception {
        String form = get("/PGMRequestForm.shtm");
        // The user field must list admin among its options.
        assertTrue(form, form.contains("name=\"user\"") && form.contains(">admin<"));

        // nanoTime makes the description unique, so the confirmation matches this request.
        String description = "Spend by region " + System.nanoTime();
        // The form is one string, so the description is URL-encoded here.
        String page = post("/createPGMRequest.shtm", "AuthCode=" + authCode + "&action=save&description="
                + URLEncoder.encode(description, "UTF-8"));

        assertTrue(page, page.contains("PGM request submitted: " + description));
    }
}
