/*
 * Builds the report DAO for a report type and a cube. The type picks an implementation class name
 * from a fixed table, and the cube name picks a DataSource bean. The class is then loaded by name
 * and constructed reflectively with a fresh connection from that pool. One shared factory is
 * handed out through lazy, double-checked creation. Any reflection or SQL failure is logged with
 * the class name and rethrown as an AnalyticsBusinessException that wraps the cause.
 */
package com.melnenix.analytics.model.helpers;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.model.dao.AnalyticReportDAO;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.beanutils.ConstructorUtils;

public class AnalyticReportFactory {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(AnalyticReportFactory.class);

    private static AnalyticReportFactory instance = null;

    private static final String BASE_PACKAGE_PREFIX = "com.melnenix.analytics.model.dao.";

    /**
     * Maps each supported ReportType to a simple class name that is later prefixed with
     * BASE_PACKAGE_PREFIX; the static block fills the map once and it is only read afterwards.
     */
    private static final Map<ReportType, String> reportTypeMap = new HashMap<ReportType, String>();

    static {
        reportTypeMap.put(ReportType.TRANSACTION, "AnalyticTransactionReportDAOImpl");
        reportTypeMap.put(ReportType.DIMENSION, "AnalyticsDimensionReportDAOImpl");
        reportTypeMap.put(ReportType.TREND, "AnalyticsTrendReportDAOImpl");
        reportTypeMap.put(ReportType.TOPN, "AnalyticsTopnReportDAOImpl");
    }

    private AnalyticReportFactory() {
    }

    /**
     * Checks instance once without a lock for the common path and again inside the class lock, so
     * two threads racing on the first call still create a single factory.
     */
    public static AnalyticReportFactory getInstance() {
        if (instance == null) {
            synchronized (AnalyticReportFactory.class) {
                if (instance == null) {
                    instance = new AnalyticReportFactory();
                }
            }
        }
        return instance;
    }

    public AnalyticReportDAO getReportDAO(final ReportType reportType, final String cubeName)
            throws AnalyticsBusinessException {
        // A type with no entry here yields null, so className ends in "null", Class.forName throws
        // ClassNotFoundException and the caller receives an AnalyticsBusinessException.
        String type = reportTypeMap.get(reportType);
        String className = BASE_PACKAGE_PREFIX + type;
        try {
            // The bean name is "Analytics_" plus the cube name, the same prefix the datasource
            // initializer puts in front of the cube id when it builds its JNDI name.
            DataSource ds = ApplicationContextLocator.getBean("Analytics_" + cubeName, DataSource.class);
            // A new connection is taken on every call and handed to the DAO; nothing here closes
            // it once the DAO is built.
            Connection connection = ds.getConnection();
            // created becomes true only after the constructor returns, so the finally block closes
            // the connection on every path where no DAO received it, including runtime exceptions
            // from the reflective call.
            boolean created = false;
            try {
                // The class needs a public constructor that accepts a Connection; ConstructorUtils
                // matches it by the argument's type, and when nothing matches it throws the
                // NoSuchMethodException handled below.
                AnalyticReportDAO dao = (AnalyticReportDAO) ConstructorUtils.invokeConstructor(Class.forName(className), connection);
                created = true;
                return dao;
            }
            finally {
                if (!created) {
                    closeQuietly(connection);
                }
            }
        }
        catch (ClassNotFoundException e) {
            LOGGER.error("getReportDAO", "Failed to instantiate class " + className, e);
            throw new AnalyticsBusinessException("", e);
        }
        catch (NoSuchMethodException e) {
            LOGGER.error("getReportDAO", "Failed to instantiate class " + className +
                    " due to NoSuchMethodException", e);
            throw new AnalyticsBusinessException("", e);
        }
        catch (InstantiationException e) {
            LOGGER.error("getReportDAO", "Failed to instantiate class " + className +
                    " due to InstantiationException", e);
            throw new AnalyticsBusinessException("", e);
        }
        catch (IllegalAccessException e) {
            LOGGER.error("getReportDAO", "Failed to instantiate class " + className +
                    " due to IllegalAccessException", e);
            throw new AnalyticsBusinessException("", e);
        }
        catch (InvocationTargetException e) {
            LOGGER.error("getReportDAO",
                    "Failed to instantiate class " + className + " due to InvocationTargetException", e);
            throw new AnalyticsBusinessException("", e);
        }
        catch (SQLException e) {
            LOGGER.error("getReportDAO", "Failed to instantiate class " + className + " due to SQLException", e);
            throw new AnalyticsBusinessException("", e);
        }
    }

    /**
     * Closes a connection whose DAO was never built; a failure to close is only logged, so it does
     * not replace the exception already propagating.
     */
    private static void closeQuietly(final Connection connection) {
        try {
            connection.close();
        }
        catch (SQLException e) {
            LOGGER.error("getReportDAO", "Failed to close connection", e);
        }
    }

}
