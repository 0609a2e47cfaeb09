package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.FactDataInterface;

import java.util.Map;

import org.drools.base.ClassObjectType;
import org.drools.spi.FieldExtractor;
import org.drools.spi.ObjectType;

/**
 * Fact field extractor for rules engine
 *
 */
public class FactFieldExtractor implements FieldExtractor {

    private static final ClassObjectType RETURN_TYPE =
        new ClassObjectType (Integer.class);
        
    private String fieldName;
    private Map fieldIndices;

    /**
     * Builds a new fact field extractor.
     * @param fieldName the name of the field to extract.
     * @param fieldIndices the field indices.
     */
    public FactFieldExtractor (String fieldName, Map fieldIndices) {
        this.fieldName = fieldName;
        this.fieldIndices = fieldIndices;
    }

    
    public int getIndex () {
        // This throws when fieldName has no entry in fieldIndices, so the map must hold every
        // extracted field.
        return ((Integer)fieldIndices.get (fieldName)).intValue ();

    }

    
    public String getFieldName () {

        return fieldName;
    }

    
    /**
     * The object must implement FactDataInterface, otherwise the cast fails, and the value is read
     * by field name rather than by index.
     */
    public Object getValue (Object object) {
        
        FactDataInterface fact = (FactDataInterface) object;
        return fact.getDimValue (getFieldName ());
    }

    
    public ObjectType getObjectType () {
        
        return RETURN_TYPE;
    }
    
    public String toString () {
        return "[FactFieldExtractor field=" + fieldName + "]";
    }

    
    /** 
        Gets fact field extractor HashCode
        @return fact field extractor hashcode 
    */
    public int hashCode () {
        // Two extractors with the same field name but different index maps would be equal with
        // different hash codes. The hash is consistent with equals only while they share one index
        // map.
        return getIndex ();
    }

  
    /** 
        Verifies whether a given object is a fact field extractor for the same field as this one
        @param object
        @return <code>true</code> if the given object is a fact field extractor for the same field.
        @return <code>false</code> other wise 
     *
     */    
   public boolean equals (Object object) {
        
        if (this == object) {
            return true;
        } else if (object == null || object.getClass () != FactFieldExtractor.class) {
            return false;
        }
                
        FactFieldExtractor other = (FactFieldExtractor) object;
        return fieldName.equals (other.getFieldName ());
        
    }
    
}
