/*
 * Converts CMDD models to and from text through a CmddSerializerImpl created for each instance.
 */
package com.melnenix.spendmanager.components.cube.cmdd;

import com.melnenix.spendmanager.components.cube.cmdd.mapping.CmddSerializer;
import com.melnenix.spendmanager.components.cube.cmdd.mapping.CmddSerializerImpl;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddSerializer;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;

public class CubeCmddSerializerImpl implements CubeCmddSerializer {
	
	private CmddSerializer cmddSerializer;
	
	public CubeCmddSerializerImpl() {
		super();
		this.cmddSerializer = new CmddSerializerImpl();
	}

	@Override
	public CmddModel fromXML(String cmdd) {
		CmddModel cmddModel = (CmddModel) cmddSerializer.fromText(cmdd);
		// The model's post-load initialisation runs before the parsed model is handed out.
		cmddModel.initAfterLoad();
		return cmddModel;		
	}
	
	public String toXML(CmddModel cmddModel) {
		// Validation runs before the model is turned into text.
		cmddModel.validate();
		return cmddSerializer.toText(cmddModel);
	}
}
