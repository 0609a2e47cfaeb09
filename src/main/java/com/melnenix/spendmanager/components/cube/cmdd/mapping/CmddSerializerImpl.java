/*
 * Passes both directions to one BetwixtXmlSerializer per instance: toText returns its XML output,
 * and fromText parses XML input.
 */
package com.melnenix.spendmanager.components.cube.cmdd.mapping;

import com.melnenix.spendmanager.components.cube.cmdd.mapping.betwixt.BetwixtXmlSerializer;

public class CmddSerializerImpl implements CmddSerializer {
    private BetwixtXmlSerializer serializer = new BetwixtXmlSerializer();
    public Object fromText(String in) {
        return serializer.fromXml(in);
    }

    public String toText(Object in) {
        return serializer.toXml(in);
    }
}
