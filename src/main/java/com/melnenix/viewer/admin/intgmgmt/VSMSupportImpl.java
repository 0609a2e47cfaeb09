/*
 * Implements VSM mapping import and execution as a transactional Spring repository bean.
 * importVSMMapping creates or updates the mapping header through the VSM service. It then streams
 * the uploaded comma-separated file through a Spring Batch reader and a record-mapping
 * transformer, turns each row into mapping data saved in batches of 1000, and finally has the
 * service delete duplicate data. executeVSMMappingData later turns stored mapping data into
 * dimension records and records success or failure. getAttributeList separately supplies the
 * sorted, localized attribute labels a user may view for a dimension.
 */
package com.melnenix.viewer.admin.intgmgmt;

import com.melnenix.cubem.exception.DuplicateDeleteFailureException;
import com.melnenix.cubem.exception.ImportFileParsingException;
import com.melnenix.cubem.exception.InsufficientNumberOfFieldsException;
import com.melnenix.cubem.exception.VSMDataExcutionFailureException;
import com.melnenix.cubem.service.DimensionMetaService;
import com.melnenix.cubem.service.VSMService;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;
import com.melnenix.spendmanager.components.cube.spi.io.data.Record;
import com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata;
import com.melnenix.spendmanager.dataloading.etl.readers.DelimitedFileItemReader;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.FieldSetHolder;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.RecordMapping;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.RecordMappingTransformation;
import com.melnenix.viewer.controllers.LabelPropertyVO;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.VSMMapping;
import com.dorsavik.cubem.model.VSMMappingData;
import com.dorsavik.cubem.model.impl.VSMMappingDataImpl;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.cubem.util.VSMStatus;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.collection.GenericComparator;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.support.AbstractBufferedItemReaderItemStream;
import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * VSM operations.
 *
 */

@Repository("vsmSupport")
@Transactional(propagation= Propagation.REQUIRED)
public class VSMSupportImpl implements VSMSupport {

    /**
     * Logger.
     */
    private static final ClassLogger LOGGER = ClassLogger.getInstance(VSMSupportImpl.class);

    /**
     * Injected dimension meta service.
     */
    @Autowired
    private DimensionMetaService dimensionMetaService;

    /**
     * Injected VSM service.
     */
    @Autowired
    private VSMService vsmService;

    /*
     * (non-Javadoc)
     * @see com.melnenix.viewer.admin.intgmgmt.VSMSupport#getAttributeList()
     */
    @Transactional(propagation= Propagation.REQUIRED)
	public List<LabelPropertyVO> getAttributeList(final ZSession zs, final String dimensionId){
		// Returns an empty list when the dimension is unknown or yields no viewable attribute
		// collection; otherwise each viewable attribute becomes a label bean keyed by its column
		// id.
		DimensionMeta dimensionMeta = dimensionMetaService.getDimensionMetaById(dimensionId);
		Collection<ColumnMeta> filterColumns = null;
		if(dimensionMeta != null){
			filterColumns = CubemUtil.getViewableAttributes(zs.getUser(), dimensionMeta.getAdditionalColumns());
		}
		if(filterColumns == null){
			return new ArrayList<LabelPropertyVO>();
		}
		List<LabelPropertyVO> attribList = new ArrayList<LabelPropertyVO>(filterColumns.size());
		final MetadataNameResolver nameResolver =CustomLocalizationFactory.getInstance(zs.getUser().getLocale());
		for(ColumnMeta colMeta : filterColumns){
			LabelPropertyVO bean;
			// For category and supplier dimensions the NODE_ID column is labelled with the
			// integration type name plus "_ID" instead of its localized display name, e.g. a type
			// named X gives X_ID.
			if("NODE_ID".equals(colMeta.getName()) && (dimensionMeta.isCategoryDimension() || dimensionMeta.isSupplierDimension())){
				bean = new LabelPropertyVO(colMeta.getId(),null,TableViewUtil.decode(dimensionMeta.getIntegrationType().name()+"_ID"));
			}else{
				bean = new LabelPropertyVO(colMeta.getId(),null,TableViewUtil.decode(nameResolver.getAttributeDisplayName(colMeta)));
			}
            try {
                // Each bean is inserted at its sorted position by label, so the list ends up
                // ordered with no final sort; if the label getter cannot be found reflectively,
                // the bean is appended unsorted instead.
                CollectionOperations.addInSortedOrder(attribList, bean, new GenericComparator<LabelPropertyVO>(LabelPropertyVO.class, "getLabel"));
            } catch (NoSuchMethodException e) {
                LOGGER.error("getAttributeList","Exception while getting sorted attributes for dimension "+dimensionId,e);
               attribList.add(bean);
            }
		}
		return attribList;
	}

    /**
     * Reads the given file and imports the mapping data into the VSM table
     *
     * @param dataSetId
     * @param dimensionMetaId
     * @param inputStream
     * @param fileName
     * @param description
     * @throws ImportFileParsingException
     * @throws DuplicateDeleteFailureException
     */
    @Transactional(propagation= Propagation.REQUIRED)
    public void importVSMMapping(final String dataSetId, final String dimensionMetaId,
    		final InputStream inputStream, final String fileName, final String description) throws ImportFileParsingException,
            DuplicateDeleteFailureException {
        // Order matters: the mapping header must exist before rows refer to it, and duplicate
        // removal runs only after all rows are stored. All three steps share one REQUIRED
        // transaction.
        final VSMMapping mapping = vsmService.update(dataSetId, dimensionMetaId, fileName, description);
        LOGGER.info("importVSMMapping maping id "+mapping.getId());
        updateMappingData(dataSetId, inputStream, fileName, mapping);
        LOGGER.info("updateMappingData done ");
        vsmService.duplicateDeleteVSMMappingData(mapping);
        LOGGER.info("duplicatedeleteVSMMappingData done");
    }

    /**
     * Reads the given file and imports the mapping data into the VSMMappingData table
     *
     * @param dataSetId
     * @param mapping
     * @throws ImportFileParsingException
     */
    private void updateMappingData(final String dataSetId, final InputStream inputStream,
    		final String fileName, final VSMMapping mapping) throws ImportFileParsingException {
        // The reader is driven through the buffered stream API and must be opened with an
        // execution context before the first read.
        final AbstractBufferedItemReaderItemStream itemReader = (AbstractBufferedItemReaderItemStream)
			(Object)createInputStreamItemReaderForDelimitedFormat(fileName, inputStream);
        final ExecutionContext batchExecutionCtx = new ExecutionContext();
        itemReader.open(batchExecutionCtx);
        ItemTransformer itemTransformer = null;
        Object object = null;
        FieldSetHolder fieldSetHolder = null;
        final int batchSize = 1000;
        final List<VSMMappingData> mappingDatas = new ArrayList<VSMMappingData>(batchSize);
        try {
            // Each read returns one data row as a field set holder, with field names taken from
            // the header line; the loop ends when read returns null.
            while ((object = itemReader.read()) != null) {
                fieldSetHolder = (FieldSetHolder) object;
                // The transformer is built once, from the first row's field names, and reused for
                // every later row of the file.
                if(itemTransformer == null){
                    itemTransformer = getItemTransformer(fieldSetHolder);
                }
                final Record record = (Record)itemTransformer.transform(fieldSetHolder);
                final String[] fieldNames =fieldSetHolder.getFieldSet().getNames();
                final VSMMappingData mappingData = new VSMMappingDataImpl();
                for (final String fieldName : fieldNames) {
					String data = (String)record.getFieldValue(fieldName);
					if(VSMField.SUPPLIER_ID.name().equalsIgnoreCase(fieldName) || VSMField.CATEGORY_ID.name().equalsIgnoreCase(fieldName)){
						// Dimension id values must start with the dataset id and an underscore,
						// and the rest is parsed as an integer, e.g. dataset "42" with value
						// "42_117" gives dimension id 117. A missing prefix or a non-numeric rest
						// aborts the whole import. If both dimension columns are present, the
						// later one in header order sets the id.
						if (!StringUtils.startsWith(data, dataSetId + "_")) {
							throw new RuntimeException("Invalid dataset id information in import file. Dataset id: "
									+ dataSetId + " not found in: " + data);
						}
						Integer dimensionId = Integer.parseInt(data.substring(dataSetId.length()+1));
						LOGGER.info("Data " + data + " dimensionId :"+dimensionId);
						mappingData.setDimensionId(dimensionId);
					}else if(VSMField.VSM_ID.name().equalsIgnoreCase(fieldName)){
						mappingData.setVsmId(data);
						LOGGER.info("Data " + data);
					}
				}
                mappingDatas.add(mappingData);
                // Rows go to the service every 1000 entries and the list is then cleared and
                // reused, bounding memory for large files.
                if(mappingDatas.size() == batchSize){
                	vsmService.updateVSMMappingData(mapping, mappingDatas);
                	mappingDatas.clear();
                }
            }
            // Sends the final partial batch, which is empty when the row count is a multiple of
            // 1000 or the file has no data rows.
            vsmService.updateVSMMappingData(mapping, mappingDatas);
        } catch (Exception e) {
            // Any failure, including the prefix check, number parsing and unknown columns, is
            // rethrown as a RuntimeException carrying the original message.
            throw new RuntimeException("Failed to read the import data. Error: "+e.getMessage());
		}finally{
            // The reader is closed whether the import succeeds or fails.
            itemReader.close(batchExecutionCtx);
		}
    }

    /**
     * Create item reader
     * @param fileName
     * @param inputStream
     * @return
     */
    private ItemReader createInputStreamItemReaderForDelimitedFormat(final String fileName, final InputStream inputStream) {
        DelimitedFileItemReader itemReader = new DelimitedFileItemReader();
        itemReader.setName("ItemReader-" + fileName);
        // The input stream is wrapped in a resource that reports the uploaded file name.
        itemReader.setResource(new InputStreamResource(inputStream) {
			public String getFilename() throws IllegalStateException {
				return fileName;
			}
		});
        // Files are read as UTF-8 and split on commas, with double quotes enclosing values and the
        // first line taken as the header of field names.
        itemReader.setEncoding("UTF-8");
        itemReader.setFieldDelimiter(',');
        itemReader.setFieldQualifier('"');
        itemReader.setFirstLineIsHeader(true);
        return itemReader;
    }

    /**
     * Create the import file fields. If we have any custom field names added then it should be added here
     * @param fieldSetHolder
     * @return
     * @throws Exception
     */
    private ItemTransformer getItemTransformer(final FieldSetHolder fieldSetHolder) throws Exception{
        String[] fieldNames = fieldSetHolder.getFieldSet().getNames();
        // At least two columns are required; a file with fewer stops the import before any row is
        // converted.
        if(fieldNames.length < 2) {
        	throw new InsufficientNumberOfFieldsException("Provided fileds are more than expected.",null);
        }
        return createItemTransformer(createFields(fieldNames));
    }

    /**
     * Create available import file fields.
     * @param fieldNames
     * @return
     * @throws Exception
     */
    private List<DataFileField> createFields(final String[] fieldNames) throws Exception {
        List<DataFileField> createdFields = new ArrayList<DataFileField>(fieldNames.length);
        for (int i = 0; i < fieldNames.length; i++) {
            // valueOf matches header names case-sensitively and throws for any name other than
            // SUPPLIER_ID, CATEGORY_ID or VSM_ID, so an unrecognised column fails the import.
            final VSMField field = VSMField.valueOf(fieldNames[i]);
            if(field != null)
                createdFields.add(field.getDataFileField());
        }
        return createdFields;
    }

    /**
     * Create the item transformer
     * @param recordFields
     * @return
     * @throws Exception
     */
    private ItemTransformer createItemTransformer(List<DataFileField> recordFields) throws Exception {
        RecordMetadata recordMetaData = new RecordMetadata(recordFields);

         // Each field maps to itself by name, so record values are read back under the same names
         // as the file header.
         Map<String,Object> fieldMapping = new HashMap<String,Object>();
		for(Field f:recordFields){
        	fieldMapping.put(f.getName(),f.getName());
        }

        RecordMapping recordMapping = new RecordMapping();
        recordMapping.setFieldMapping(fieldMapping);
        recordMapping.setRecordMetadata(recordMetaData);

        RecordMappingTransformation recordMappingTransformation = new RecordMappingTransformation();
        recordMappingTransformation.setRecordMapping(recordMapping);

        return recordMappingTransformation;
    }

    /**
     * Map the input vsm mapping data into cube dimensions records. When it is
     * done, the status will be changed to success.
     *
     * @param vsmMappingId id of the vsm mapping to be executed.
     * @throws VSMDataExcutionFailureException
     */
    @Transactional(propagation= Propagation.REQUIRED)
    public void executeVSMMappingData(final Long vsmMappingId) throws VSMDataExcutionFailureException{

    	// mark as started
    	vsmService.updateMappingStarted(vsmMappingId);
        // The started mark is set before the try, so a failure there propagates as-is and no
        // failed status is recorded.
        VSMMapping mapping = null;
        try {
            mapping = vsmService.findByPrimaryKey(vsmMappingId);
            vsmService.executeVSMMappingData(mapping);
            // The synch time and SUCCESS status are saved only after the service has executed the
            // mapping data.
            mapping.setSynchDate(new Date());
            mapping.setStatus(VSMStatus.SUCCESS);
            vsmService.save(mapping);
        } catch (Exception e) {
        	String errorMessage = "";
        	// A null mapping means the lookup failed, so there is no record to mark; otherwise the
        	// mapping is marked failed, and in both cases the exception is raised with the
        	// original cause.
        	if(mapping == null){
        		errorMessage = "Failed to retrieve mapping instance for "+vsmMappingId;
        	}else{
        		errorMessage = "Failed to update mapping for "+vsmMappingId;
        		vsmService.updateMappingFailed(vsmMappingId);
        	}
            throw new VSMDataExcutionFailureException(errorMessage,e );
        }
    }
}
