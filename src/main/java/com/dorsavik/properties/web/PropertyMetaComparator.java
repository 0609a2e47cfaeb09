/*
 * Orders property keys for a sorted map by the localized display name of the PropertyMeta each key
 * maps to in sourceMap. A meta's name stands in for its display name when it has no display-name
 * key, when the bundle returns null, or when the lookup throws MissingResourceException. When the
 * two display names are equal, the two meta names are compared instead, and the final comparison
 * ignores case.
 */
package com.dorsavik.properties.web;

import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.properties.PropertyMeta;

import java.util.Comparator;
import java.util.Map;
import java.util.MissingResourceException;

class PropertyMetaComparator
    implements Comparator<String>
{
    /**
     * Every key passed to compare must be in this map, since its meta is used without a null
     * check.
     */
    private Map<String, PropertyMeta> sourceMap;
    
    EmResourceBundle bundle = null;

    public PropertyMetaComparator(Map<String, PropertyMeta> sourceMap)
    {
        super();
        this.sourceMap = sourceMap;
        // Loaded once with a null locale, apart from the request locale the processor uses for the
        // displayed names.
        bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", null);
    }

    public int compare(String key1, String key2)
    {
        PropertyMeta propertyMeta1 = sourceMap.get(key1);
        PropertyMeta propertyMeta2 = sourceMap.get(key2);
        
        String firstDisplayName = "" ;
        String anotherObjectDisplayName = "" ;
        
        if (propertyMeta1.getDisplayName() != null)
        {
            try
            {
                firstDisplayName = bundle.getValue(propertyMeta1.getDisplayName()) != null ? bundle.getValue(propertyMeta1.getDisplayName())
                        : propertyMeta1.getName();
            }
            catch (MissingResourceException exception)
            {
                firstDisplayName = propertyMeta1.getName(); 
            }
        }
        else
        {
            firstDisplayName = propertyMeta1.getName();
        }
        if (propertyMeta2.getDisplayName() != null)
        {
            try
            {
                anotherObjectDisplayName = bundle.getValue(propertyMeta2.getDisplayName()) != null ? bundle.getValue(propertyMeta2.getDisplayName())
                        : propertyMeta2.getName();
            }
            catch (MissingResourceException exception)
            {
                anotherObjectDisplayName = propertyMeta2.getName();
            }
        }
        else
        {
            anotherObjectDisplayName = propertyMeta2.getName();
        }

        // Equality here is case-sensitive: two keys whose display names both resolve to "Timeout"
        // are then ordered by their own names, such as "a.timeout" before "b.timeout".
        if (firstDisplayName.compareTo(anotherObjectDisplayName) == 0)
        {
            firstDisplayName = propertyMeta1.getName();
            anotherObjectDisplayName = propertyMeta2.getName();
        }
        return firstDisplayName.compareToIgnoreCase(anotherObjectDisplayName);
    }
}
