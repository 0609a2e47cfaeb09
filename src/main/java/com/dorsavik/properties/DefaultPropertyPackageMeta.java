package com.dorsavik.properties;

import java.util.ArrayList;

/**
 * Resource metadata. Used to store information about what
 * property files are associated with each property package.
 */
public class DefaultPropertyPackageMeta implements PropertyPackageMeta {

    private String ivJavaPackageName;

    /**
     * Keeps the order in which file metas were added, which the index-based get follows.
     */
    private ArrayList ivFileMetas = new ArrayList();

    //------------------------------------------------------------------------------
    // Constructor
    // Creates an instance
    //------------------------------------------------------------------------------
    public DefaultPropertyPackageMeta(String javaPackageName) {
        // The name may be null when the Properties element has no package attribute.
        ivJavaPackageName = javaPackageName;
    }

    //------------------------------------------------------------------------------
    // getJavaPackageName
    // Get the java package of the property package represented by this meta
    // object.
    //------------------------------------------------------------------------------
    @Override
    public String getJavaPackageName() {
        return ivJavaPackageName;
    }

    //------------------------------------------------------------------------------
    // size
    // Get the number of PropertyFileMeta objects associated with this PropertyPackageMeta.
    //------------------------------------------------------------------------------
    @Override
    public int size() {
        return ivFileMetas.size();
    }

    //------------------------------------------------------------------------------
    // get
    // Get the specified PropertyFileMeta
    //------------------------------------------------------------------------------
    @Override
    public PropertyFileMeta get(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() minus 1.
        return (PropertyFileMeta) ivFileMetas.get(index);
    }

    //------------------------------------------------------------------------------
    // add
    // Add a PropertyFileMeta to this PropertyPackageMeta
    //------------------------------------------------------------------------------
    @Override
    public void add(PropertyFileMeta meta) {
        ivFileMetas.add(meta);
    }
};
