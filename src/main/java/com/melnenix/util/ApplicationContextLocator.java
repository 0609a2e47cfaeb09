package com.melnenix.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Looks up the web application's Spring beans by name for code that is not itself a bean
 * (form processors, tag helpers, servlets). Declared as a bean of the web application's Spring
 * context (the context files are not part of this code), it is handed that context through
 * setApplicationContext; until then a look-up throws IllegalStateException.
 */
public class ApplicationContextLocator implements ApplicationContextAware {

    /**
     * Static so that code which is not a bean can reach it. It is read and written only through
     * synchronized static methods.
     */
    private static ApplicationContext ivContext;

    /**
     * Spring calls this when the bean is created. A later call replaces the stored context, so the
     * last context set wins.
     */
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        setContext(context);
    }

    private static synchronized void setContext(ApplicationContext context) {
        ivContext = context;
    }

    public static synchronized ApplicationContext getApplicationContext() {
        if (ivContext == null) {
            throw new IllegalStateException("The application context has not been set");
        }
        return ivContext;
    }

    public static <T> T getBean(String name, Class<T> type) {
        // Spring's getBean throws when no bean has that name or the bean is not of that type.
        return getApplicationContext().getBean(name, type);
    }
}
