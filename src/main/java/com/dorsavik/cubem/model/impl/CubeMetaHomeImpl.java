/*
 * Stores and creates CubeMeta entities under the cubeMetaHome bean name, joining a caller's
 * transaction when one exists and otherwise running without one.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubeMetaHome;
import com.dorsavik.dao.impl.AbstractGenericHomeImpl;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("cubeMetaHome")
@Transactional(propagation=Propagation.SUPPORTS)
public class CubeMetaHomeImpl extends AbstractGenericHomeImpl<CubeMeta> 
	implements CubeMetaHome {

	public CubeMetaHomeImpl() {
		super(CubeMetaImpl.class);
	}
	
	@Override
	public CubeMeta create(String cubeId) {
		CubeMeta cube = new CubeMetaImpl();
		// Only the SDM cube id is set; dates stay null and child collections start empty.
		cube.setSdmId(cubeId);
		save(cube);
		return cube;
	}
	
	@Override
	public void preRemove(CubeMeta cubeMeta){}
	
}
