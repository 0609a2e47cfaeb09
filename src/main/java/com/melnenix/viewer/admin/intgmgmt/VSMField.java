/*
 * Lists the three columns a VSM mapping import file may contain and builds the field definition
 * each contributes to the import record layout. Each constant overrides getDataFileField to
 * produce a string field whose id and name equal the constant's name, so file header names must
 * match them exactly.
 */
package com.melnenix.viewer.admin.intgmgmt;

import com.melnenix.spendmanager.components.cube.cmdd.entities.DataFileFieldImpl;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;

/**
 * Default VSM fields.
 *
 */
public enum VSMField {

    /**
     * Field to hold Supplier Dimension id.
     */
    SUPPLIER_ID {
        @Override
        public DataFileField getDataFileField() {
            DataFileField field = new DataFileFieldImpl();
            field.setId(getName());
            field.setName(getName());
            field.setDataType("string");
            field.setSize(50);
            return field;
        }
    },
    /**
     * Field to hold Category Dimension id.
     */
    CATEGORY_ID {
        @Override
        public DataFileField getDataFileField() {
            DataFileField field = new DataFileFieldImpl();
            field.setId(getName());
            field.setName(getName());
            field.setDataType("string");
            field.setSize(50);
            return field;
        }
    },
    /**
     * Field to hold the VSM id.
     */
    VSM_ID {
        @Override
        public DataFileField getDataFileField() {
            DataFileField field = new DataFileFieldImpl();
            field.setId(getName());
            field.setName(getName());
            field.setDataType("string");
            // The VSM id column is limited to 20 characters, while both dimension id columns allow
            // 50.
            field.setSize(20);
            return field;
        }
    };

    /**
     * @return corresponding import file field.
     */
    public DataFileField getDataFileField(){
        // Fallback body only; each of the three constants overrides this method, so it is never
        // reached for them.
        return null;
    }

    public String getName() {
        return name();
    }

}
