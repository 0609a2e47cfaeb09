/*
 * Parses a usage-log XML file, takes one event from it and inserts that event through the iBatis
 * SqlMapClient template. A second method hands a caller-built map straight to another mapped
 * statement.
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

/**
 * This class persists the single AppEvent passed to it.
 * 
 * 
 */
public class EventDAOImpl extends SqlMapClientDaoSupport implements EventDAO {

	public static final Logger LOGGER = Logger.getLogger(EventDAOImpl.class);

	@Override
	public void persistEvent(String fileName) {
		Document doc = AppEventsXmlParser.parseDocumentFromFile(fileName);
		AppEvent appEvent = AppEventsXmlParser.getEventElement(doc);
		persistAppEvent(appEvent);
	}

	/**
	 * A null event or one with an empty event type is skipped with no insert.
	 */
	private void persistAppEvent(final AppEvent appEvent) {
		// Persist it in the database
		if (appEvent == null || StringUtils.isEmpty(appEvent.getEventType())) {
			return;
		}
		// The map keys must match the parameter names used by the persistEvent mapped statement.
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("eventType", appEvent.getEventType());
		parameterMap.put("userId", appEvent.getUserName());
		// getTimeStamp returns the current time when the stored value is 0, so an event without a
		// time is stamped with the time of insert.
		parameterMap.put("eventDate", new Timestamp(appEvent
				.getTimeStamp()));
		// A missing session id is stored as an empty string.
		parameterMap.put("sessionId", appEvent.getSessionId() == null ? "" : appEvent.getSessionId());
		parameterMap.put("companyId", EncodeUtil.encodeInput(appEvent
				.getCompanyName()));
		parameterMap.put("datasetId", EncodeUtil.encodeInput(appEvent.getDatasetId()));
		parameterMap
				.put("datasetName", appEvent.getDatasetName());
		// The counts are primitive ints, so any count never set is stored as 0.
		parameterMap.put("addCount", appEvent.getAddCount());
		parameterMap.put("moveCount", appEvent.getMoveCount());
		parameterMap.put("mapCount", appEvent.getMapCount());
		parameterMap.put("renameCount", appEvent.getRenameCount());
		getSqlMapClientTemplate().insert("persistEvent", parameterMap);
	}

	@Override
	public void insertData(Map<String, Object> map) {
		// The caller's map is passed on unchanged, so its keys must match the parameters of the
		// updateAndArchive statement.
		getSqlMapClientTemplate().insert("updateAndArchive", map);
	}

}
