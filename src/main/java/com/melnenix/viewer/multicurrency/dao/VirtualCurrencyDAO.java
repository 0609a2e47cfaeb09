/*
 * Reads one currency row, with its conversion factor, abbreviation and symbol, from a per-dataset
 * currency table. The constructor finds the dataset by name and fetches the DataSource bean named
 * by its cube meta ID from the application context. Each getCurrency call then builds an iBATIS
 * template from that DataSource and the viewer SQL map file and runs the getCurrency statement.
 * Failures at each of these steps surface as CubeException.
 */
package com.melnenix.viewer.multicurrency.dao;

import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class VirtualCurrencyDAO {

    private static final Logger logger = Logger.getLogger(VirtualCurrencyDAO.class);

    private String datasetId;

    private DataSource dataSource;

    /**
     * Classpath SQL map configuration shared by every instance; it must define the getCurrency
     * statement.
     */
    private static Resource resource = new ClassPathResource("com/melnenix/viewer/sql/viewer-sql-map-config.xml");

    /**
     * Parameter map keys; the SQL map statement reads the table name and abbreviation under these
     * exact names.
     */
    private static final String CURRENCY_TABLE_NAME = "currency-table-name";
    private static final String ABBREVIATION = "abbreviation";
    public static final String MULTI_CURRENCY_CONVERSION_TABLE = "multi_currency_conversion";

    public VirtualCurrencyDAO(String datasetId) throws CubeException {
        this.datasetId = datasetId;
        this.dataSource = createDateSource();
    }

    private DataSource createDateSource() throws CubeException {
        DataSet ds;
        try {
            ds = Model3Util.getDataSetHome().findByName(datasetId);
        } catch (ObjectNotFoundException e) {
            logger.error("VirtualCurrencyDAO : Failed To Find DataSet for dataset name " + datasetId);
            // An unknown dataset name makes construction fail, so no instance exists without a
            // resolved dataset.
            throw new CubeException(e.getLocalizedMessage(), e);
        }
        String jndiName = ds.getCubeMeta().getId();

        // The cube meta ID serves as the Spring bean name of the DataSource.
        DataSource dataSource = ApplicationContextLocator.getBean(jndiName, DataSource.class);
        return dataSource;
    }

    public final VirtualCurrencyInfo getCurrency(String currencyTable,String abbr) throws CubeException {
        try {
            if (dataSource == null) {
                // Rebuilt only when the field is null; a rebuild can throw CubeException for the
                // same reasons as the constructor.
                dataSource = createDateSource();
            }
            // A new template is created on every call rather than kept on the instance.
            SqlMapClientTemplate sqlMapClientTemplate = createSqlMapClientTemplate(dataSource);
            Map<String, Object> parameterMap = new HashMap<String, Object>();
            parameterMap.put(CURRENCY_TABLE_NAME, currencyTable);
            parameterMap.put(ABBREVIATION, abbr);
            // The cast relies on the statement mapping its row to VirtualCurrencyInfo.
            VirtualCurrencyInfo result = (VirtualCurrencyInfo) sqlMapClientTemplate
                    .queryForObject("getCurrency", parameterMap);
            return result;
        } catch (DataAccessException sqlException) {
            String message = "Failed to find total records in table " + currencyTable;
            logger.error(message);
            // Database errors are wrapped with the table name, and the original exception stays
            // attached as the cause.
            throw new CubeException(message, sqlException);
        }
    }

    private SqlMapClientTemplate createSqlMapClientTemplate(DataSource dataSource) throws CubeException {
        try {
            return SqlMapConfigurer.createSqlMapClientTemplate(null, dataSource, resource);
        } catch (Exception e) {
            // Any failure while reading the SQL map or building the template, checked or not, is
            // converted to CubeException.
            throw new CubeException(e.getLocalizedMessage(), e);
        }
    }
}
