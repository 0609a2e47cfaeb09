/*
 * Returns the online feedback rules service whose class name is read from configuration, falling
 * back to a test stub class, and builds it through the shared ServiceImplFactory.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.utility.ServiceImplFactory;

import org.apache.log4j.Logger;

public class PrepareOnlineFeedbackRulesServiceProvider
{
    private static final Logger logger = Logger.getLogger(PrepareOnlineFeedbackRulesServiceProvider.class);
    private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance();
    /**
     * Used when the configuration property is absent.
     */
    private static final String DEFAULT_SERVICE_IMPL_CLASSNAME =
        "com.melnenix.spendmanager.components.dataenrichment.services.preparefeedbackrules.PrepareOnlineFeedbackRulesServiceTestStub";

    public static PrepareOnlineFeedbackRulesService getService()
    {
        // The property is looked up on every call rather than cached here.
        String impl = discoverServiceImplClassname();
        return(PrepareOnlineFeedbackRulesService) implFactory.getServiceImpl(
            PrepareOnlineFeedbackRulesService.class,
            impl);
    }

    private static String discoverServiceImplClassname()
    {
        return EPASSConfig.getInstance().getProperty(
            "dataenrichment.prepare.online.feedback.rules.service",
            DEFAULT_SERVICE_IMPL_CLASSNAME);
    }
}
