package com.melnenix.spendmanager.framework.notification;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.utility.ServiceImplFactory;

/**
 * Hands out the notification service that the setting epass.notification.service names (a class
 * implementing {@link NotificationService} with a public no-argument constructor);
 * NotificationServiceStub, which only logs, by default.
 */
public class NotificationServiceProvider {

    public static final String SERVICE_PARAMETER = "epass.notification.service";

    private static final String DEFAULT_SERVICE_IMPL_CLASSNAME =
        "com.melnenix.spendmanager.framework.notification.NotificationServiceStub";

    /**
     * The factory is captured once, when the class loads.
     */
    private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance();

    /**
     * The setting is read on every call, so a change takes effect on the next lookup. Whether an
     * instance is reused depends on the factory.
     */
    public static NotificationService getService() {
        String impl = EPASSConfig.getInstance().getStringParameter(SERVICE_PARAMETER, DEFAULT_SERVICE_IMPL_CLASSNAME);
        return (NotificationService) implFactory.getServiceImpl(NotificationService.class, impl);
    }
}
