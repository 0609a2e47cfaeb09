package com.melnenix.spendmanager.components.knowledgebase.spi.classification.domainsemantics;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.SdmClassificationProvider;

import org.apache.log4j.Logger;

/**
 * The factory creating default domain semantics for the doc/concept comparison
 */

public class DomainSemanticsProvider {

    /**
     * Returns a new instance on every call, since it goes through createDefaultDomainSemantics;
     * callers that need one shared instance must keep it themselves.
     */
    public static DomainSemantics getDefaultDomainSemantics () {
        return DomainSemanticsProvider.createDefaultDomainSemantics();
    }

    /**
     * Currently identical to getDefaultDomainSemantics: it builds the same priority semantics
     * class.
     */
    public static DomainSemantics getGenericDomainSemantics () {
        return DomainSemanticsProvider.createDefaultDomainSemantics();
    }

    /**
     * No language-specific class is loaded here; this returns the same priority semantics as the
     * default.
     */
    public static DomainSemantics getGenericDomainSemanticsForGermanLanguage () {
        return DomainSemanticsProvider.createDefaultDomainSemantics();
    }
    
    /** Log4j logger used by this class. */
    private static final Logger log = Logger.getLogger(SdmClassificationProvider.class);

    /** Creates the default priority domain semantics. */
    public static DomainSemantics createDefaultDomainSemantics() {
        // The class is named only as a string, so it is resolved at run time and must be on the
        // classpath when this runs.
        String servicePath =
            "com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.domainsemantics.PrioritySemantics";
        return DomainSemanticsProvider.createDomainSemantics(servicePath);
    }

    /** Creates the default generic vendor semantics. */
    public static DomainSemantics createDefaultVendorSemantics() {
        String servicePath =
            "com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.domainsemantics.GenericVendorSemantics";
        return DomainSemanticsProvider.createDomainSemantics(servicePath);
    }

    
    /**
     * Create domain semantics agent based
     * on external semantics agent implementation 
     * 
     * @param servicePath -  class name of the domain semantics implementation
     * @return the created domain semantics
     * @throws RuntimeException in case of any error
     */
    public static DomainSemantics createDomainSemantics(String servicePath) {
        // Stays null only if creation fails, and that path throws, so a successful return is never
        // null.
        DomainSemantics domainSemantics = null;
        try {
            // Needs a public no-argument constructor; a class that does not implement
            // DomainSemantics fails the cast and is reported as a RuntimeException here too.
            domainSemantics = (DomainSemantics) Class
                    .forName(servicePath).newInstance();
        } catch (Exception ex) {
            // The same message is logged for every servicePath, including the vendor semantics.
            log.error("Cannot create default domain semantics", ex);
            throw new RuntimeException("Cannot get a cached classification service", ex);
        }
        return domainSemantics;
    }
}
