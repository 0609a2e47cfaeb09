/*
 * Brings up the web application on a mock servlet context from web.xml read as a DOM document,
 * keeping the listeners and servlets it started so stop can take them down. start binds the
 * control data source in JNDI before anything else and controlDataSource reads it back, so the
 * latter works only after start.
 */
package com.melnenix.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.servlet.Servlet;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the web application's start as src/main/webapp/WEB-INF/web.xml declares it (context parameters,
 * listeners in order, the servlets loaded at start in load-on-startup order) on a mock servlet context, with the
 * control database bound in JNDI as Jetty's jetty-env.xml binds it. Stops it in the reverse order.
 * The root context scans com.dorsavik and com.melnenix, test classes included: Spring 3.0's class reader fails on
 * lambdas, so test classes in those packages use none.
 */
public class WebXmlStart {

    /**
     * The resource base is a relative path, so the run's working directory must be the project
     * root; web.xml is read from there too.
     */
    private final MockServletContext context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
    private final List<ServletContextListener> listeners = new ArrayList<ServletContextListener>();
    private final List<Servlet> servlets = new ArrayList<Servlet>();

    public MockServletContext start() throws Exception {
        BasicDataSource jndiDataSource = new BasicDataSource();
        jndiDataSource.setDriverClassName("com.mysql.jdbc.Driver");
        jndiDataSource.setUrl("jdbc:mysql://127.0.0.1:3307/expensemap");
        jndiDataSource.setUsername("sdm");
        jndiDataSource.setPassword("sdm");
        // Bound before any listener runs, so listeners see it on their first lookup; the activated
        // builder serves every InitialContext created afterwards in this JVM, controlDataSource's
        // included.
        SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/expensemap", jndiDataSource);

        Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/webapp/WEB-INF/web.xml"));
        // Context parameters go in before listeners start, so the listeners can read them.
        for (Element param : elements(webXml.getDocumentElement(), "context-param")) {
            context.addInitParameter(text(param, "param-name"), text(param, "param-value"));
        }
        for (Element listener : elements(webXml.getDocumentElement(), "listener")) {
            Object l = Class.forName(text(listener, "listener-class")).newInstance();
            // Listener classes of other kinds are created but neither started nor kept, so stop
            // never calls them.
            if (l instanceof ServletContextListener) {
                ((ServletContextListener) l).contextInitialized(new ServletContextEvent(context));
                listeners.add((ServletContextListener) l);
            }
        }
        // Sorted by load-on-startup value, each key holding its servlets in document order: for
        // values 2, 1, 1 the two servlets with 1 load first, in the order written, then the one
        // with 2. Servlets without the element are not started.
        TreeMap<Integer, List<Element>> startup = new TreeMap<Integer, List<Element>>();
        for (Element servlet : elements(webXml.getDocumentElement(), "servlet")) {
            if (text(servlet, "load-on-startup") != null) {
                Integer order = Integer.valueOf(text(servlet, "load-on-startup"));
                if (!startup.containsKey(order)) {
                    startup.put(order, new ArrayList<Element>());
                }
                startup.get(order).add(servlet);
            }
        }
        for (List<Element> sameOrder : startup.values()) {
            for (Element servlet : sameOrder) {
                MockServletConfig config = new MockServletConfig(context, text(servlet, "servlet-name"));
                for (Element param : elements(servlet, "init-param")) {
                    config.addInitParameter(text(param, "param-name"), text(param, "param-value"));
                }
                Servlet s = (Servlet) Class.forName(text(servlet, "servlet-class")).newInstance();
                // Servlets are initialized one at a time and recorded only after init returns, so
                // one whose init throws is not destroyed by stop.
                s.init(config);
                servlets.add(s);
            }
        }
        return context;
    }

    public void stop() {
        // Reverses the lists in place, then destroys servlets before notifying listeners, the
        // reverse of start.
        Collections.reverse(servlets);
        for (Servlet s : servlets) {
            s.destroy();
        }
        Collections.reverse(listeners);
        for (ServletContextListener l : listeners) {
            l.contextDestroyed(new ServletContextEvent(context));
        }
    }

    public static DataSource controlDataSource() throws Exception {
        return (DataSource) new InitialContext().lookup("java:comp/env/jdbc/expensemap");
    }

    /**
     * getElementsByTagName matches descendants at any depth, in document order, not only direct
     * children.
     */
    private static List<Element> elements(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        // The first match's trimmed text, or null when the element is absent.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
