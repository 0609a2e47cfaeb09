package com.melnenix.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Looks up the web application's Spring beans by name for code that is not itself a bean
 * (form processors, tag helpers, servlets). The context is the one the web application's start
 * builds: declared as a bean there, Spring hands the context in through setApplicationContext.
 */
public class ApplicationContextLocator implements ApplicationContextAware {

    private static ApplicationContext ivContext;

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

    public static Object getBean(String name) {
        return getApplicationContext().getBean(name);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(String name, Class<T> type) {
        return (T) getApplicationContext().getBean(name, type);
    }
}
