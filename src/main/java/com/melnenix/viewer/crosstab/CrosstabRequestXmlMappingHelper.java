package com.melnenix.viewer.crosstab;

import com.melnenix.viewer.crosstab.request.Constraints;
import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.viewer.crosstab.request.Dimension;
import com.melnenix.viewer.crosstab.request.DimensionRollupPreference;
import com.melnenix.viewer.crosstab.request.Filter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * A helper class to map the request parameters to an xml format and vice versa
 *@exclude
 */
public class CrosstabRequestXmlMappingHelper
{
  //The XStream Object for xml-to-object mapping
  private XStream xStream = null;

  //Cache a singleton to avoid creating multiple instances of the XStream everytime the request mappings need to be initialized
  private static final CrosstabRequestXmlMappingHelper INSTANCE = new CrosstabRequestXmlMappingHelper();


  /**
   * Construct the instance of the Crosstab Request class
   */
  private CrosstabRequestXmlMappingHelper()
  {
    // The XStream instance is built once for the singleton and shared by every caller, so any
    // change to aliases or permissions here affects all request mappings.
    xStream = new XStream();
    // Starts by denying every type; only the types allowed in the following lines can be created
    // from incoming XML.
    xStream.addPermission(NoTypePermission.NONE);
    xStream.addPermission(NullPermission.NULL);
    xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
    // Locale and String are allowed explicitly because the request carries a locale and many
    // string fields.
    xStream.allowTypes(new Class[] { String.class, Locale.class });
    // Collection and Map hierarchies are allowed so the request lists and the rollup sets and maps
    // can be rebuilt.
    xStream.allowTypeHierarchy(Collection.class);
    xStream.allowTypeHierarchy(Map.class);
    // The ".**" wildcard allows every class in the request package and its subpackages, which
    // covers CrosstabRequest, Dimension, MeasureVO and the rest.
    xStream.allowTypesByWildcard(new String[] { CrosstabRequest.class.getPackage().getName() + ".**" });
    // Processing annotations here makes the XStreamOmitField markers on CrosstabRequest take
    // effect.
    xStream.processAnnotations(CrosstabRequest.class);
    // These aliases fix the element names in the XML, so renaming one breaks reading XML written
    // earlier.
    xStream.alias("CrosstabRequest", CrosstabRequest.class);
    xStream.alias("Dimension", Dimension.class);
    xStream.alias("DimensionRollupPreference", DimensionRollupPreference.class);
    xStream.alias("Constraints", Constraints.class);
    xStream.alias("Filter", Filter.class);
  }

  /**
   * Returns the unique instance of the helper class
   * @return the unique instance
   */
  public static CrosstabRequestXmlMappingHelper getInstance()
  {
    return INSTANCE;
  }


  /**
   * Method to convert an object to an xml representation
   * @param obj xml object
   * @return the xml representation of the xml object instance
   */
  public String toXML(Object obj)
  { 
    return xStream.toXML(obj);
  }

  /**
   * Method to generate an java object representation of the given xml object.
   * @param type the class of the expected object
   * @param xml the xml object
   * @return Request object created from the input xml representation
   */
  public <T> T fromXML(Class<T> type, String xml)
  {
    // The type argument is not checked; the cast is unchecked, so a mismatch surfaces only where
    // the result is used.
    return(T)xStream.fromXML(xml);
  }


  /**
   * Method to generate an java object representation of the given xml object.
   * @param xml the xml object
   * @return Request object created from the input xml representation
   */
  public Object fromXML(String xml)
  {
    return xStream.fromXML(xml);
  }
}
