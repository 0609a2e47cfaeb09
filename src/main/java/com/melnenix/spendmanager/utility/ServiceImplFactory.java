package com.melnenix.spendmanager.utility;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Creates service implementations from their class names, so a service provider names its
 * implementation without depending on it at compile time. Every call creates (or obtains) a new
 * object; nothing is cached here.
 */
public class ServiceImplFactory {

    private static final Logger logger = Logger.getLogger(ServiceImplFactory.class);

    private static final ServiceImplFactory instance = new ServiceImplFactory();

    public static ServiceImplFactory getInstance() {
        return instance;
    }

    /**
     * Private, so the instance from getInstance() is the only one.
     */
    private ServiceImplFactory() {
    }

    /**
     * Creates the implementation through its public no-argument constructor.
     *
     * @param serviceInterface the type the implementation must have
     * @param implClassName class name of the implementation
     * @return the new implementation
     */
    public Object getServiceImpl(Class<?> serviceInterface, String implClassName) {
        // Empty type and argument arrays select the public no-argument constructor.
        return getServiceImpl(serviceInterface, implClassName, new Class<?>[0], new Object[0]);
    }

    /**
     * Obtains the implementation from a public static method of the implementation class that
     * takes no arguments (e.g. "getInstance").
     *
     * @param serviceInterface the type the implementation must have
     * @param implClassName class name of the implementation
     * @param factoryMethodName name of the static method that returns the implementation
     * @return the implementation returned by the method
     */
    public Object getServiceImpl(Class<?> serviceInterface, String implClassName, String factoryMethodName) {
        Class<?> implClass = loadImplClass(implClassName);
        Object impl = null;
        try {
            // getMethod finds only public methods, inherited ones included. If the method is not
            // static, invoke(null) throws NullPointerException, which is reported through
            // failure().
            Method factoryMethod = implClass.getMethod(factoryMethodName);
            impl = factoryMethod.invoke(null);
        } catch (InvocationTargetException e) {
            throw failure(serviceInterface, implClassName, e.getCause());
        } catch (Exception e) {
            throw failure(serviceInterface, implClassName, e);
        }
        // A factory method that returns null fails here, since isInstance(null) is false.
        return checkType(serviceInterface, implClassName, impl);
    }

    /**
     * Creates the implementation through its public constructor that takes the given argument
     * types.
     *
     * @param serviceInterface the type the implementation must have
     * @param implClassName class name of the implementation
     * @param argTypes parameter types of the constructor
     * @param args arguments passed to the constructor
     * @return the new implementation
     */
    public Object getServiceImpl(Class<?> serviceInterface, String implClassName, Class<?>[] argTypes, Object[] args) {
        Class<?> implClass = loadImplClass(implClassName);
        Object impl = null;
        try {
            // getConstructor finds only public constructors and matches the parameter types
            // exactly. A wrong argTypes array ends in NoSuchMethodException, which is reported
            // through failure().
            Constructor<?> constructor = implClass.getConstructor(argTypes);
            impl = constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw failure(serviceInterface, implClassName, e.getCause());
        } catch (Exception e) {
            throw failure(serviceInterface, implClassName, e);
        }
        return checkType(serviceInterface, implClassName, impl);
    }

    private Class<?> loadImplClass(String implClassName) {
        try {
            // Class.forName uses the class loader of this class and runs the static initialisers
            // of the loaded class.
            return Class.forName(implClassName);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Service implementation class not found: " + implClassName, e);
        }
    }

    private Object checkType(Class<?> serviceInterface, String implClassName, Object impl) {
        if (!serviceInterface.isInstance(impl)) {
            throw new RuntimeException("Service implementation " + implClassName + " gave " + impl
                    + ", which is not a " + serviceInterface.getName());
        }
        return impl;
    }

    /**
     * Logs the failure and returns the exception rather than throwing it, so callers write "throw
     * failure(...)" and the compiler sees the branch end.
     */
    private RuntimeException failure(Class<?> serviceInterface, String implClassName, Throwable cause) {
        String msg = "Failed to create implementation " + implClassName + " of service " + serviceInterface.getName();
        logger.error(msg, cause);
        return new RuntimeException(msg, cause);
    }
}
