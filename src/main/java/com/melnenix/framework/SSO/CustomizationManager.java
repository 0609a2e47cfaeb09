/*
 * Builds the pluggable steps of the SSO workflow for a context. Each public factory passes a
 * configured class name, the step's type and an optional default class to create. create loads the
 * class through the thread's class loader and calls its public (SsoContext) constructor. Every
 * loading, type or construction failure becomes an SsoException that names the step and the
 * context. The token processor and callback handler have no default, so a blank name for either
 * fails.
 */
package com.melnenix.framework.SSO;

import com.melnenix.framework.SSO.workflow.HomeUrlLocator;
import com.melnenix.framework.SSO.workflow.IdenticalPrincipalMapper;
import com.melnenix.framework.SSO.workflow.LoginPostProcessor;
import com.melnenix.framework.SSO.workflow.NoOpPostProcessor;
import com.melnenix.framework.SSO.workflow.NoOpUserUpdator;
import com.melnenix.framework.SSO.workflow.NullHomeUrlLocator;
import com.melnenix.framework.SSO.workflow.PrincipalMapper;
import com.melnenix.framework.SSO.workflow.UserUpdator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.security.auth.callback.CallbackHandler;

/**
 * Creates the customizable parts of the SSO workflow from the class names the context is
 * configured with. Each class has a public constructor that takes the SsoContext. Where a workflow
 * step has no class configured, its default is used: IdenticalPrincipalMapper, NoOpUserUpdator,
 * NoOpPostProcessor and NullHomeUrlLocator; a token processor and a callback handler must be
 * configured.
 */
public final class CustomizationManager {

    private CustomizationManager() {
    }

    /**
     * The processor has read its token when it is returned.
     */
    public static SsoTokenProcessor createSsoTokenProcessor(SsoContext ctx) throws SsoException {
        SsoTokenProcessor processor = create(ctx, "SSO token processor", ctx.getSsoTokenProcessorName(),
                SsoTokenProcessor.class, null);
        // initialize is called here so the processor has read its token before any caller sees it;
        // a runtime exception from initialize propagates unwrapped.
        processor.initialize();
        return processor;
    }

    public static CallbackHandler createCallbackHandler(SsoContext ctx) throws SsoException {
        return create(ctx, "callback handler", ctx.getCallbackHandlerName(), CallbackHandler.class, null);
    }

    public static PrincipalMapper createPrincipalMapper(SsoContext ctx) throws SsoException {
        return create(ctx, "principal mapper", ctx.getPrincipalMapperName(), PrincipalMapper.class,
                IdenticalPrincipalMapper.class);
    }

    public static UserUpdator createUserUpdator(SsoContext ctx) throws SsoException {
        return create(ctx, "user updator", ctx.getUserUpdatorName(), UserUpdator.class, NoOpUserUpdator.class);
    }

    public static LoginPostProcessor createLoginPostProcessor(SsoContext ctx) throws SsoException {
        return create(ctx, "login post processor", ctx.getLoginPostProcessorName(), LoginPostProcessor.class,
                NoOpPostProcessor.class);
    }

    public static HomeUrlLocator createHomeUrlLocator(SsoContext ctx) throws SsoException {
        return create(ctx, "home URL locator", ctx.getHomeUrlLocatorName(), HomeUrlLocator.class,
                NullHomeUrlLocator.class);
    }

    private static <T> T create(SsoContext ctx, String what, String className, Class<T> type,
            Class<? extends T> defaultClass) throws SsoException {
        Class<? extends T> cls = defaultClass;
        // A null, empty or all-whitespace name keeps the default class; other names are trimmed,
        // so " a.B " loads a.B.
        if (className != null && className.trim().length() > 0) {
            try {
                // Loading with initialization runs the class's static initializers now; asSubclass
                // rejects a class that loads but is not the step's type, which the
                // ClassCastException branch reports.
                cls = Class.forName(className.trim(), true, getClassLoader()).asSubclass(type);
            } catch (ClassNotFoundException e) {
                throw new SsoException("Cannot find the " + what + " class [" + className
                        + "] of SSO context [" + ctx.getContextName() + "].", e);
            } catch (ClassCastException e) {
                throw new SsoException("The " + what + " class [" + className + "] of SSO context ["
                        + ctx.getContextName() + "] is not a " + type.getName() + ".", e);
            }
        }
        // Reached only when no name was configured and the step has no default, as for the token
        // processor and callback handler.
        if (cls == null) {
            throw new SsoException("No " + what + " configured for SSO context [" + ctx.getContextName() + "].");
        }

        try {
            Constructor<? extends T> constructor = cls.getConstructor(SsoContext.class);
            return constructor.newInstance(ctx);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SsoException) {
                throw (SsoException) cause;
            }
            throw new SsoException("Cannot create the " + what + " [" + cls.getName() + "]: " + cause, cause);
        } catch (Exception e) {
            throw new SsoException("Cannot create the " + what + " [" + cls.getName() + "]: " + e, e);
        }
    }

    private static ClassLoader getClassLoader() {
        // The thread's context loader is tried first, so classes visible to the calling thread are
        // found; this class's own loader is the fallback when a thread has none.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = CustomizationManager.class.getClassLoader();
        }
        return cl;
    }
}
