package com.melnenix.zport.analytics;

import com.melnenix.zport.analytics.request.AnalyticsRequest;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortErrorCodes;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

/**
 * Maps a request's report type to a report class by naming convention and builds it through
 * reflection.
 */
public class AnalyticsReportFactory {

    /** the Logger Object */
    private static Logger log = Logger.getLogger(AnalyticsReportFactory.class);
 // Constants
    private static final String CLASS_PREFIX = "com.melnenix.zport.analytics.";
    private static final String CLASS_SUFFIX = "Report";

    /** Arguments that must be supplied the the report constructor reflectively */
    private static final Class[] REPORT_CONSTRUCTOR_ARG_CLASSES = new Class[] { AnalyticsRequest.class };
  

    /**
     * The single instance that can be grabbed to run report factory methods. It
     * is private so that only getInstance() can get to it thereby guaranteeing
     * that only a single instance is created.
     */
    private static AnalyticsReportFactory instance = null;

    // Constructors
    // ****************************************************************************
    /**
     * private Constructor.
     */
    private AnalyticsReportFactory() {
    }

    /**
     * Provides a single instance of this class. This lazy initializes
     * the instance when called.
     * 
     * @return The singleton instance of the report factory
     */
    public static AnalyticsReportFactory getInstance() {
        // Double-checked lazy creation. The outer check skips the lock once the instance exists.
        if (instance == null) {
            synchronized (AnalyticsReportFactory.class) {
                if (instance == null) {
                    instance = new AnalyticsReportFactory();
                }
            }
        }
        return instance;
    } // getInstance

    public AnalyticsReportBase getReport(AnalyticsRequest request) throws ZPortException {

        String type = request.getReportType();
        
        // Example: the type "Crosstab" gives com.melnenix.zport.analytics.crosstab.CrosstabReport.
        // The first letter keeps its case, so "crosstab" looks up "crosstab.crosstabReport".
        String className = CLASS_PREFIX + type.toLowerCase() + "." + 
        		type.substring(0,1) + type.toLowerCase().substring(1) + CLASS_SUFFIX;

        try {
            Class reportClass = Class.forName(className);
            Constructor constructor = reportClass.getConstructor(REPORT_CONSTRUCTOR_ARG_CLASSES);
            return (AnalyticsReportBase) constructor.newInstance(new Object[] { request });
        } catch (ClassNotFoundException e) {
            log.error("Failed to instantiate class " + className);
            throw new ZPortException(ZPortErrorCodes.CLASS_NOT_FOUND_EXCEPTION, e);
        } catch (SecurityException e) {
            log.error("Failed to instantiate class " + className + " due to SecurityException");        	                
			throw new RuntimeException("Failed to instantiate class " + className + " : " + e);	
        } catch (NoSuchMethodException e) {
            log.error("Failed to instantiate class " + className + " due to NoSuchMethodException");	                
			throw new RuntimeException("Failed to instantiate class " + className + " : " + e);
        } catch (IllegalArgumentException e) {
            log.error("Failed to instantiate class " + className + " due to IllegalArgumentException");       
			throw new RuntimeException("Failed to instantiate class " + className + " : " + e);
        } catch (InstantiationException e) {
            log.error("Failed to instantiate class " + className + " due to InstantiationException");
			throw new RuntimeException("Failed to instantiate class " + className + " : " + e);
        } catch (IllegalAccessException e) {
            log.error("Failed to instantiate class " + className + " due to IllegalAccessException");	                
			throw new RuntimeException("Failed to instantiate class " + className + " : " + e);
        } catch (InvocationTargetException e) {
            // The cause is logged from the target exception because a report constructor failure,
            // such as a connection error, is wrapped here.
            log.error("Failed to instantiate class " + className + " due to InvocationTargetException", e.getTargetException());
			throw new RuntimeException("Failed to instantiate class " + className + " : " + e);
        }
                
    }
}
