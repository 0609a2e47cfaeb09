package com.melnenix.spendmanager.cubemanagementui.meta;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddEntityFactory;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileType;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.EndOfLineCharacterTypes;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.FieldDataType;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromFileLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Cube structure helper of the import wizard: reads and changes the cmdd model of a cube (fact,
 * data files, dataset fields and their file links) and works out the feed directory and the date
 * patterns of fields.
 */
public class CubeMeta {

    private static final Logger logger = Logger.getLogger(CubeMeta.class);

    /**
     * Date pattern of a field that has none; the same default the data loading uses.
     */
    public static final String DEFAULT_FIELD_DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Prefix of the dimension ids in the cmdd ("dimension_" + dimension name).
     */
    public static final String DIMENSION_ID_PREFIX = "dimension_";

    /**
     * Date orders the wizard offers; each names the order of month, day and year.
     */
    public static final String DATE_ORDER_MDY = "mmddyy";
    public static final String DATE_ORDER_DMY = "ddmmyy";
    public static final String DATE_ORDER_YMD = "yymmdd";

    /**
     * File in the feed directory that holds the fact's column lengths; no data file.
     */
    private static final String FACT_META_FILE_NAME = "fact_meta.csv";

    private static final String CUBE_ROOT_DIRECTORY_PROPERTY = "epass.sa.ddl.cube.rootdirectory";

    private static final String FORMAT_DIRECTORY = "Format";

    public CubeMeta() {
    }

    /**
     * Full path of a cube's feed directory: the cube root directory joined with the cube's feed
     * directory (relative to it).
     * 
     * @param feedDirectory the cube's feed directory as held by its configuration
     * @return the feed directory path
     */
    public String getFeedDirectory(String feedDirectory) {
        String rootDirectory = EPASSConfig.getInstance().getProperty(CUBE_ROOT_DIRECTORY_PROPERTY);
        if (rootDirectory == null || rootDirectory.length() == 0) {
            return feedDirectory;
        }
        if (feedDirectory == null) {
            return rootDirectory;
        }
        return FilenameUtils.concat(rootDirectory, feedDirectory);
    }

    /**
     * Names of the files in the cube's feed directory that no data file of the cube uses yet,
     * sorted ignoring case.
     * 
     * @param configuration cube configuration
     * @return file names
     */
    public List<String> getAvaliableFilesList(CubeConfiguration configuration) {
        Set<String> usedFileNames = new HashSet<String>();
        if (configuration.getCmdd() != null) {
            CmddModel cmddModel = CubeCmddUtils.toModel(configuration.getCmdd());
            for (DataFile dataFile : cmddModel.getDataFiles()) {
                if (dataFile.getFileName() != null) {
                    usedFileNames.add(dataFile.getFileName().toLowerCase());
                }
            }
        }

        List<String> filesList = new ArrayList<String>();
        File feedDirectory = new File(getFeedDirectory(configuration.getFeedDirectory()));
        File[] files = feedDirectory.listFiles();
        if (files == null) {
            logger.info("Feed directory " + feedDirectory.getAbsolutePath() + " can't be read");
            return filesList;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (file.isFile() && !FACT_META_FILE_NAME.equalsIgnoreCase(fileName)
                    && !usedFileNames.contains(fileName.toLowerCase())) {
                filesList.add(fileName);
            }
        }
        Collections.sort(filesList, String.CASE_INSENSITIVE_ORDER);
        return filesList;
    }

    /**
     * Creates the fact of a cube together with its data file, which is added to the model and
     * linked to the fact. The fact is named after the cube; the caller sets it on the cube.
     * 
     * @param feedDirectory the cube's feed directory as held by its configuration
     * @param cmddModel the cube's model
     * @param description fact description
     * @param fileName name of the data file in the feed directory
     * @param fileType "Delimited" or "Fixed-Width"
     * @return the new fact
     */
    public Fact createFact(String feedDirectory, CmddModel cmddModel, String description, String fileName, String fileType) {
        CmddEntityFactory factory = cmddModel.getCmddEntityFactory();

        String factName = cmddModel.getCube().getName();
        Fact fact = factory.createFact();
        fact.setFactName(factName);
        fact.setFactId(fact.createFactId(factName));
        fact.setDescription(description);
        fact.setProcessAction("NEW");

        String feedPath = getFeedDirectory(feedDirectory);
        DataFile dataFile = factory.createDataFile();
        dataFile.setFileId("file_" + fileName);
        dataFile.setFileName(fileName);
        dataFile.setLocation(feedPath + File.separator + fileName);
        dataFile.setFileType(fileType);
        dataFile.setEolChar(EndOfLineCharacterTypes.CR_LF.getType());
        if (DataFileType.FIXED_WIDTH.equalsIgnoreCase(fileType)) {
            String fmtFileName = FilenameUtils.getBaseName(fileName) + ".fmt";
            dataFile.setFormatFile(feedPath + File.separator + FORMAT_DIRECTORY + File.separator + fmtFileName);
            dataFile.setFirstLineIsHeader(false);
        } else {
            dataFile.setFieldDelimiter(FieldDelimiterType.COMMA.getType());
            dataFile.setTextQualifier(TextQualifierTypes.DOUBLE_QUOTE.getValue());
            dataFile.setFirstLineIsHeader(true);
        }

        // adds the file to the model and links the fact to it
        fact.setFeedFile(dataFile);
        return fact;
    }

    /**
     * Creates a data file field.
     * 
     * @param cmddModel the cube's model
     * @param id field id (also its name)
     * @param dataType data type
     * @param defaultValue default value
     * @param nullable whether the field may be empty
     * @param pattern date pattern, or null
     * @param defaultSize size used when no size is given
     * @param size field size
     * @return the new field; the caller adds it to the data file
     */
    public DataFileField createField(CmddModel cmddModel, String id, String dataType, String defaultValue, boolean nullable,
            String pattern, int defaultSize, int size) {
        DataFileField field = cmddModel.getCmddEntityFactory().createDataFileField();
        field.setId(id);
        field.setName(id);
        field.setDataType(dataType);
        field.setDefaultValue(emptyToNullForTypedField(dataType, defaultValue));
        field.setNullable(nullable);
        field.setPattern(pattern);
        field.setSize(size > 0 ? size : defaultSize);
        return field;
    }

    /**
     * Creates a dataset field.
     * 
     * @param cmddModel the cube's model
     * @param cubeDataset dataset the field is meant for; the caller adds it
     * @param dataType data type
     * @param defaultValue default value
     * @param id field id
     * @param name field name
     * @param olap whether the field is an olap attribute
     * @param role role, or null
     * @param size field size
     * @param nullable whether the field may be empty
     * @param system whether the field is a system field
     * @return the new field
     */
    public CubeDatasetField createCubeDatasetField(CmddModel cmddModel, CubeDataset cubeDataset, String dataType, String defaultValue,
            String id, String name, boolean olap, String role, int size, boolean nullable, boolean system) {
        CubeDatasetField field = cmddModel.getCmddEntityFactory().createCubeDatasetField();
        field.setId(id);
        field.setName(name);
        field.setDataType(dataType);
        field.setDefaultValue(emptyToNullForTypedField(dataType, defaultValue));
        field.setOlap(olap);
        field.setRole(role);
        field.setSize(size);
        field.setScale(FieldDataType.NUMERIC.equalsIgnoreCase(dataType) ? 4 : 0);
        field.setNullable(nullable);
        field.setSystem(system);
        field.setDataset(cubeDataset);
        return field;
    }

    /**
     * Removes a field from its dataset, together with its mapping on the dataset's file link and
     * the data file field it was read from.
     * 
     * @param cmddModel the cube's model
     * @param cubeDataset the dataset
     * @param cubeDatasetField the field to remove
     */
    public void removeCubeDatasetField(CmddModel cmddModel, CubeDataset cubeDataset, CubeDatasetField cubeDatasetField) {
        DerivedFromFileLink fileLink = findDerivedFromFileLink(cubeDataset.getLinks());
        DataFile dataFile = cubeDataset.findDataFile();
        if (fileLink != null) {
            String sourceFieldId = fileLink.getSourceFieldId(cubeDatasetField.getId());

            Map<String, String> configuredMappings = fileLink.getOwnerToSourceFieldIdMappings(false);
            if (configuredMappings.remove(cubeDatasetField.getId()) != null) {
                // an empty map is stored as "", which the link can't read back: remove it instead
                if (configuredMappings.isEmpty()) {
                    fileLink.removeAllConfiguredMappings();
                } else {
                    fileLink.setOwnerToSourceFieldIdMappings(configuredMappings);
                }
            }

            if (dataFile != null && sourceFieldId != null) {
                DataFileField sourceField = findDataFileFieldById(dataFile, sourceFieldId);
                if (sourceField != null) {
                    dataFile.removeFieldByName(sourceField.getName());
                }
            }
        }
        cubeDataset.removeFieldByName(cubeDatasetField.getName());
    }

    /**
     * @return the first derived-from-file link of the list, or null
     */
    public DerivedFromFileLink findDerivedFromFileLink(List<Link> links) {
        if (links != null) {
            for (Link link : links) {
                if (link instanceof DerivedFromFileLink) {
                    return (DerivedFromFileLink) link;
                }
            }
        }
        return null;
    }

    /**
     * @return the field of the data file with the given id (ignoring case), or null
     */
    public DataFileField findDataFileFieldById(DataFile dataFile, String fieldId) {
        if (fieldId != null) {
            for (DataFileField field : dataFile.getFields()) {
                if (fieldId.equalsIgnoreCase(field.getId())) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Finds the dataset field a file field is read into: through the link's field mappings, or,
     * where the link allows default mapping (or there is no link), by the same name.
     * 
     * @param cubeDatasetFields fields of the dataset
     * @param fileLink the dataset's file link, or null
     * @param dataFileField the file field
     * @return the dataset field, or null for a new file field
     */
    public CubeDatasetField findCubeDatasetFieldForDataFileField(List<CubeDatasetField> cubeDatasetFields, DerivedFromFileLink fileLink,
            DataFileField dataFileField) {
        if (fileLink != null) {
            for (Map.Entry<String, String> mapping : fileLink.getOwnerToSourceFieldIdMappings().entrySet()) {
                if (dataFileField.getId().equalsIgnoreCase(mapping.getValue())) {
                    for (CubeDatasetField cubeDatasetField : cubeDatasetFields) {
                        if (cubeDatasetField.getId().equalsIgnoreCase(mapping.getKey())) {
                            return cubeDatasetField;
                        }
                    }
                }
            }
        }
        if (fileLink == null || fileLink.isAllowDefaultMapping()) {
            for (CubeDatasetField cubeDatasetField : cubeDatasetFields) {
                if (cubeDatasetField.getName().equalsIgnoreCase(dataFileField.getName())) {
                    return cubeDatasetField;
                }
            }
        }
        return null;
    }

    /**
     * Date order of a date pattern, e.g. "MM/dd/yyyy" gives "mmddyy".
     * 
     * @param pattern date pattern, or null for the default pattern
     * @return the date order
     */
    public String getDataFileFieldDateOrder(String pattern) {
        String datePattern = (pattern == null || pattern.length() == 0) ? DEFAULT_FIELD_DATE_PATTERN : pattern;
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < datePattern.length() && order.length() < 6; i++) {
            String part = getDatePart(datePattern.charAt(i));
            if (part != null && order.indexOf(part) < 0) {
                order.append(part);
            }
        }
        return order.toString();
    }

    /**
     * Delimiter between the parts of a date pattern, e.g. "MM/dd/yyyy" gives "/"; "" where the
     * parts follow each other directly.
     * 
     * @param pattern date pattern, or null for the default pattern
     * @return the date delimiter
     */
    public String getDataFileFieldDateDelimiter(String pattern) {
        String datePattern = (pattern == null || pattern.length() == 0) ? DEFAULT_FIELD_DATE_PATTERN : pattern;
        String firstPart = null;
        for (int i = 0; i < datePattern.length(); i++) {
            String part = getDatePart(datePattern.charAt(i));
            if (firstPart == null) {
                firstPart = part;
            } else if (part == null) {
                return String.valueOf(datePattern.charAt(i));
            } else if (!part.equals(firstPart)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Date pattern for a date order and delimiter, e.g. "ddmmyy" and "." give "dd.MM.yyyy".
     * 
     * @param dateOrder date order, or null for the default pattern's order
     * @param dateDelimiter delimiter between the parts, or null for none
     * @return the date pattern
     */
    public String getDataFileFieldPattern(String dateOrder, String dateDelimiter) {
        String order = (dateOrder == null || dateOrder.length() == 0) ? getDataFileFieldDateOrder(null) : dateOrder.toLowerCase();
        String delimiter = (dateDelimiter == null) ? "" : dateDelimiter;
        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i + 1 < order.length(); i += 2) {
            String part = order.substring(i, i + 2);
            if (pattern.length() > 0) {
                pattern.append(delimiter);
            }
            if ("mm".equals(part)) {
                pattern.append("MM");
            } else if ("dd".equals(part)) {
                pattern.append("dd");
            } else if ("yy".equals(part)) {
                pattern.append("yyyy");
            }
        }
        return pattern.toString();
    }

    /**
     * @return the date order part ("mm", "dd", "yy") of a pattern letter, or null for any other
     *         letter or character
     */
    private String getDatePart(char patternChar) {
        switch (patternChar) {
        case 'M':
            return "mm";
        case 'd':
            return "dd";
        case 'y':
            return "yy";
        default:
            return null;
        }
    }

    /**
     * An empty default is no valid value of a date or numeric field: it is kept as null.
     */
    private String emptyToNullForTypedField(String dataType, String defaultValue) {
        if ("".equals(defaultValue)
                && (DataTypes.DATETIME.getType().equalsIgnoreCase(dataType) || DataTypes.NUMERIC.getType().equalsIgnoreCase(dataType))) {
            return null;
        }
        return defaultValue;
    }
}
