package com.melnenix.spendmanager.components.cube.spi.cmdd.defaultbuilders;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddEntityFactory;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.FieldDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Common utility methods for managing {@link DataFileField} instances.
 */
public class DataFileFieldUtils {

    /**
     * Private so the class is used only through its static methods and never instantiated.
     */
    private DataFileFieldUtils() {

    }

    /**
     * Given field names, create corresponding {@link DataFileField} instances having default set of properties. These
     * fields are then associated with the passed {@link DataFile}
     *
     * @param dataFile must be non-null
     * @param fieldNames of the fields to be added to the specified file. {@code null} is ok and it results in creation
     * of an empty list of fields
     * @return the created fields
     */
    public static List<DataFileField> addDefaultFields(final DataFile dataFile, final String[] fieldNames) {
        // A fresh list is returned on every call, so callers may modify it without affecting the
        // file's own field list.
        final List<DataFileField> createdFields = new ArrayList<DataFileField>();

        // A null array yields an empty list rather than an exception; null elements inside the
        // array are still passed on as field names.
        if (fieldNames != null) {
            // Fields are created and added to the file in array order, so duplicate names produce
            // duplicate fields, each with the same id.
            for (final String fieldName : fieldNames) {
                final DataFileField f = DataFileFieldUtils.addDefaultFileField(dataFile, fieldName);
                createdFields.add(f);
            }
        }
        return createdFields;
    }


    /**
     * Create a {@link DataFileField} instance having default values for its properties and associate it with the passed
     * {@link DataFile}
     *
     * @param file must not be {@code null}
     * @param name is the field name
     * @return the created field
     */
    public static DataFileField addDefaultFileField(final DataFile file, final String name) {
        // Defaults are string type with size 255, well below the 4000 maximum for strings.
        return addFileField(file, name, FieldDataType.STRING, FieldDataType.STRING_DEFAULT_SIZE);
    }

    /**
     * Create a nullable {@link DataFileField} instance of the given type and size and associate it with the passed
     * {@link DataFile}
     *
     * @param file must not be {@code null}
     * @param name is the field name
     * @param type is the field type
     * @param size is the field size
     * @return the created field
     */
    private static DataFileField addFileField(final DataFile file, final String name, final String type, final int size) {
        // The file must already be attached to a model, because the entity factory is reached
        // through it.
        final CmddModel model = file.getCmddModel();
        final CmddEntityFactory factory = model.getCmddEntityFactory();
        final DataFileField field = factory.createDataFileField();
        // Id and name are both set to the given name, so lookups by id and by name match the same
        // value.
        field.setId(name);
        field.setName(name);
        field.setDataType(type);
        field.setSize(size);
        // Default fields are always nullable, so missing values in the source data do not reject a
        // row.
        field.setNullable(true);

        // The field is attached to the file before it is returned; the caller does not need to add
        // it again.
        file.addField(field);

        return field;
    }

}
