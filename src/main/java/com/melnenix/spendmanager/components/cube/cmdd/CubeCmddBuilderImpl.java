/*
 * Produces CMDD models for a cube. It parses either the current or the last processed CMDD text
 * from the cube configuration, using the serializer obtained at construction. It can also build a
 * new model that holds a freshly created cube.
 */
package com.melnenix.spendmanager.components.cube.cmdd;

import com.melnenix.spendmanager.components.cube.cmdd.entities.CmddModelImpl;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddSerializer;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddSerializerProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

public class CubeCmddBuilderImpl implements CubeCmddBuilder {
	
	private CubeCmddSerializer cmddSerializer;
	
	public CubeCmddBuilderImpl() {
		super();
		// The serializer is fetched once here and shared by both parsing methods.
		this.cmddSerializer = CubeCmddSerializerProvider.getCubeCmddSerializer();
	}

	@Override
	public CmddModel getCurrentCmddModel(CubeConfiguration cubeConfig) {
		String cmdd = cubeConfig.getCmdd();		
		return cmddSerializer.fromXML(cmdd);
	}
	
	public CmddModel getLastProcessedCmddModel(CubeConfiguration cubeConfig) {
		String cmdd = cubeConfig.getLastProcessedCmdd();
		return cmddSerializer.fromXML(cmdd);
	}	
	
	public CmddModel createNewCmddModel() {
		CmddModel model = new CmddModelImpl();
		
		// The cube comes from the model's own entity factory and is set on the model before the
		// model is returned.
		Cube cube = model.getCmddEntityFactory().createCube();
		model.setCube(cube);
		
		return model;
	}
}
