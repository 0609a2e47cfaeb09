/*
 * Turns one XML event record into a database insert through the iBATIS SQL map template.
 * persistEvent parses the text into a DOM document, extracts an AppEvent, and persistAppEvent
 * builds the named parameters for the persistEvent statement. insertData sends a caller-built map
 * straight to the updateAndArchive statement.
 */
package com.melnenix.usage.dao;

import com.melnenix.usage.common.AppEventsXmlParser;
import com.melnenix.usage.data.AppEvent;
import com.dorsavik.util.EncodeUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;
import org.w3c.dom.Document;

public class EventDAOImpl extends SqlMapClientDaoSupport implements EventDAO {
    public static final Logger LOGGER = Logger.getLogger(EventDAOImpl.class);

    @Override
    /**
     * Parse the file contents to create objects and persist it
     */
    public void persistEvent(final String xmlLine) {
        //Parse the XML to create an XML document object
        Document doc = AppEventsXmlParser.parseDocumentFromFile(xmlLine);
        AppEvent appEvent = AppEventsXmlParser.getEventElement(doc);
        persistAppEvent(appEvent);
    }

    /**
     * Persist an application event
     * @param appEvent - Event to log
     */
    private void persistAppEvent(final AppEvent appEvent) {
        // Events with no type are dropped without error, because isEmpty treats both null and the
        // empty string as empty.
        if (appEvent != null && !StringUtils.isEmpty(appEvent.getEventType())) {
            Map<String, Object> parameterMap = new HashMap<>();
            parameterMap.put("eventType", appEvent.getEventType());
            parameterMap.put("userId", appEvent.getUserName());
            // Timestamp(long) reads the value as milliseconds since the epoch.
            parameterMap.put("eventDate", new Timestamp(appEvent.getTimeStamp()));
            // A null session id is stored as an empty string.
            parameterMap.put("sessionId", appEvent.getSessionId() == null ? "" : appEvent.getSessionId());
            parameterMap.put("companyId", EncodeUtil.encodeInput(appEvent.getCompanyName()));
            parameterMap.put("datasetId", EncodeUtil.encodeInput(appEvent.getDatasetId()));
            parameterMap.put("datasetName", appEvent.getDatasetName());
            parameterMap.put("addCount", appEvent.getAddCount());
            parameterMap.put("moveCount", appEvent.getMoveCount());
            parameterMap.put("mapCount", appEvent.getMapCount());
            parameterMap.put("renameCount", appEvent.getRenameCount());
            // The map keys must match the parameter names in the persistEvent mapped statement.
            getSqlMapClientTemplate().insert("persistEvent", parameterMap);
        }
    }

    @Override
    public void insertData(final Map<String, Object> parameterMap) {
        // The caller's map is passed unchanged, so its keys must match the parameters of
        // updateAndArchive.
        getSqlMapClientTemplate().insert("updateAndArchive", parameterMap);
    }
}
