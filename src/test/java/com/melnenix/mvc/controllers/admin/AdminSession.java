package com.melnenix.mvc.controllers.admin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A browser's session on the web application that the build starts (see LoginIT): the container's log-in,
 * pages fetched and forms posted with the session's cookie, and the CSRF token (AuthCode) a page carries.
 */
public class AdminSession {

    private static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";

    private HttpURLConnection connection;

    /** A new browser, not logged in. */
    public AdminSession() {
        // The cookie handler is JVM-wide: each new session replaces it with an empty store, so
        // only the latest session's cookies are sent.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * No check of the outcome: a wrong password still gives a session, just not logged in.
     */
    public AdminSession(String user, String password) throws Exception {
        this();
        get("/");
        post("/j_security_check", "j_username", user, "j_password", password);
    }

    /**
     * The connection is kept so status() reports this last request's code.
     */
    public String get(String path) throws Exception {
        connection = (HttpURLConnection) new URL(ROOT + path).openConnection();
        return body();
    }

    /** Posts the form (name, value, name, value ...), values URL-encoded; redirects are followed. */
    public String post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs only: a trailing name without a value is dropped, so ("a", "1", "b") posts a=1.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(encode(fields[i])).append('=').append(encode(fields[i + 1]));
        }
        return postForm(path, form.toString());
    }

    /** Posts the form, already URL-encoded (name=value&amp;...); redirects are followed. */
    protected String postForm(String path, String form) throws Exception {
        connection = (HttpURLConnection) new URL(ROOT + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return body();
    }

    /** The CSRF token of the page, as its forms carry it. */
    public static String token(String page) {
        // Null when the page has no AuthCode field.
        return find(page, "name=\"AuthCode\" value=\"([^\"]*)\"");
    }

    /** The first group of the pattern in the page, or null. */
    public static String find(String page, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(page);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The fields of the page's forms as a browser posts them (name, value, name, value ...): the inputs, checked boxes
     * only, and the selected options of the selects; no buttons (add the one pressed).
     */
    public static List<String> fields(String page) {
        List<String> fields = new ArrayList<String>();
        // The attributes end at the first '>', so a '>' inside an attribute value cuts the tag
        // short.
        Matcher input = Pattern.compile("<INPUT([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(page);
        while (input.find()) {
            String attributes = input.group(1);
            // A missing attribute gives "", so an input without a type counts as a text field.
            String type = attribute(attributes, "type");
            if (!type.equalsIgnoreCase("submit") && !type.equalsIgnoreCase("image")
                    && (!type.equalsIgnoreCase("checkbox") || attributes.toUpperCase().contains(" CHECKED"))) {
                fields.add(attribute(attributes, "name"));
                fields.add(attribute(attributes, "value"));
            }
        }
        // Only selects whose name is their first attribute; the reluctant match stops at the
        // select's own closing tag.
        Matcher select = Pattern.compile("<SELECT\\s+name=\"([^\"]*)\"(.*?)</SELECT>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE)
                .matcher(page);
        while (select.find()) {
            // SELECTED must follow the value with only spaces between; each selected option adds
            // its own pair, so a multi-select posts its name once per option.
            Matcher option = Pattern.compile("<OPTION\\s+value=\"([^\"]*)\"\\s*SELECTED", Pattern.CASE_INSENSITIVE).matcher(select.group(2));
            while (option.find()) {
                fields.add(select.group(1));
                fields.add(unescape(option.group(1)));
            }
        }
        return fields;
    }

    /** Gives the field of that name in fields the value, or adds it. */
    public static void set(List<String> fields, String name, String value) {
        // Only the first pair of that name is changed.
        for (int i = 0; i + 1 < fields.size(); i += 2) {
            if (fields.get(i).equals(name)) {
                fields.set(i + 1, value);
                return;
            }
        }
        fields.add(name);
        fields.add(value);
    }

    /** The page's text with its HTML character references written out. */
    public static String unescape(String value) {
        // &amp; goes last, so "&amp;lt;" becomes "&lt;" and not "<".
        return value == null ? null : value.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#64;", "@")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    private static String attribute(String attributes, String name) {
        // \b keeps "name" from matching the tail of an attribute such as "username".
        String value = find(attributes, "(?i)\\b" + name + "=\"([^\"]*)\"");
        return value == null ? "" : unescape(value);
    }

    public int status() throws Exception {
        return connection.getResponseCode();
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    private String body() throws Exception {
        // At 400 and above the input stream throws, so the error page's body is read from the
        // error stream instead.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The error stream may be null when there is no body; the result is then "".
        for (int n; in != null && (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        // Always decoded as UTF-8, whatever charset the response names.
        return bytes.toString("UTF-8");
    }
}
