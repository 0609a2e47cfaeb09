/*
 * Caches time-dimension month ids keyed by the text of their date, loading them once in the
 * constructor through a row handler passed to the published-cube DAO. Lookups by Date format the
 * date as yyyyMM and then look up that text, so they hit only when the loaded keys use the same
 * form.
 */
package com.fendano.BusinessLogic.Helper.Publisher;

import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDaoProvider;
import com.melnenix.spendmanager.components.publishing.dao.TargetPublishedCubeDao;
import com.melnenix.spendmanager.dataloading.spi.utils.TimeDimensionQuery;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Provides an API to access the time dimension
 */
public class TimeDimensionCache implements TimeDimensionQuery  {
    private static final Logger logger = Logger.getLogger(TimeDimensionCache.class);
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMM");
    private Map<String, Integer> values ;

    public TimeDimensionCache(final DataSource dataSource ) {
        super();
        // The map is filled before the constructor returns, and later lookups never query the
        // database.
        this.values = new HashMap<String, Integer> (100);
        load(dataSource);
    }

    private void load(DataSource dataSource) {
        TargetPublishedCubeDao publishedCubeDao = CubePublishingDaoProvider.getTargetPublishedCubeDaoImpl();
        publishedCubeDao.init(dataSource);
        final TimeDimensionCache self = this;
        RowHandler rowHandler = new RowHandler(){
            // Each row must supply a date, turned into a key with toString, and an Integer id. A
            // later row with the same date text replaces the earlier id.
            public void handleRow(Object valueObject) {
                Map row = (Map) valueObject;
                String date = row.get("date").toString();
                Integer id = (Integer) row.get("id");
                self.values.put(date,id);
            }
        };

        // If the DAO fails, the error is logged and the cache keeps whatever rows arrived, so
        // lookups return null rather than throwing.
        try {
            publishedCubeDao.getTimeDimensionDateMapWithCustomHandler(rowHandler);
        }catch(DaoFailedException e){
            logger.error(e.getStackTrace());
        }
    }

    public Integer getMonthId(final Date date){
        String dateAsTextYYYYMM = dateFormatter.format(date);
        return getMonthId(dateAsTextYYYYMM);
    }

    /**
     * Returns null for any month that was not loaded.
     */
    public Integer getMonthId(final String dateAsTextYYYYMM){
        return values.get(dateAsTextYYYYMM) ;
    }
}
