/*
 * Spring repository for chart states, built on the generic home with EMChartStateImpl as its
 * entity class, whose removal hook calls the bookmark service.
 */
package com.dorsavik.cubem.model.impl;

import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMChartStateHome;
import com.dorsavik.dao.impl.AbstractGenericHomeImpl;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("chartStateHome")
@Transactional( propagation = Propagation.SUPPORTS )
public class EMChartStateHomeImpl extends AbstractGenericHomeImpl<EMChartState> implements EMChartStateHome{
	
	public EMChartStateHomeImpl() {
		super( EMChartStateImpl.class );
	}
	
	/**
	 * Before a chart state is removed, this asks the factory-provided bookmark service for the
	 * bookmarks referencing its id.
	 */
	@Override
	public void preRemove( EMChartState emChartState ){
		BookmarkServiceFactory.getBookmarkService().findByEMChartStateID( emChartState.getId() );
	}
}
