package com.melnenix.spendmanager.components.knowledgebase.services;

import com.fendano.Utility.EPASSConfig;
import com.fendano.Utility.PerfStats;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.SdmClassification;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoProvider;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseIndexWriterDaoInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseIndexCreationFailedException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

public class KnowledgeBaseIndexWriter {
    DataSource dataSource;
    String kbTag;
    String versionCurrent;
    String KbType;
	String indexFilePath;
    KnowledgeBaseIndexWriterDaoInterface indexWriterDao;
    protected static long NUMBER_OF_RECORDS_PER_BLOCK = 10;
    private static final Logger log = Logger.getLogger( KnowledgeBaseIndexWriter.class );
    String loadKbType;

	public KnowledgeBaseIndexWriter( DataSource dataSource, String versionCurrent, String KbType, String kbTag, String indexFilePath) {
		this.dataSource = dataSource;
		this.KbType = KbType;
		this.versionCurrent = versionCurrent;
		this.kbTag = kbTag;
		this.indexFilePath = indexFilePath;
		indexWriterDao = KnowledgeBaseDaoProvider.getKnowledgeBaseIndexWriterDaoImpl();
		indexWriterDao.init(KbType,versionCurrent);
	}
    public void createIndexFilesBatchImplementation() throws KnowledgeBaseIndexCreationFailedException {
        // Dots in the version become underscores, e.g. "2.1" gives directory "_2_1".
        String versionDirName = "_" + versionCurrent.replace('.','_');
        String kbInstanceIndexFilePath = indexFilePath + "/"+kbTag+"/" + versionDirName;
        log.info( "writing kb indexes into: '" + kbInstanceIndexFilePath + "'" );
        IndexWriter indexWriter = null;
        try {
        	// The final true argument makes Lucene create the index, replacing any existing one in
        	// this version directory.
        	indexWriter = new IndexWriter(kbInstanceIndexFilePath, new StandardAnalyzer(), true);

        	// loadKbType is never assigned in this class, so null is passed here.
        	indexInstanceData( dataSource, loadKbType, indexWriter );
        } catch ( IOException e ) {
        	log.error("IO Error while accessing index files.", e);
        	throw new KnowledgeBaseIndexCreationFailedException("IO Error while accessing index files.", e);
        } catch ( DaoFailedException e ) {
        	log.error("DAO Error while accessing index files.", e);
        	throw new KnowledgeBaseIndexCreationFailedException("DAO Error while accessing index files.", e);
        } finally {
            if ( indexWriter != null ) {
                try {
                	indexWriter.optimize();
                } catch ( IOException e ) {
                	log.error( "Exception occured while optimizing the Vendor KB (Lucene) index:", e );
                }
                try {
                	indexWriter.close();
                } catch ( IOException e ) {
                	log.error ( "Exception occured while closing the Vendor KB (Lucene) index:", e );
                }
            }
        }
    }
    
    public void createIndexFiles() throws KnowledgeBaseIndexCreationFailedException 
    {
        String kbVersion = versionCurrent;
        String kbVersionStr = kbVersion.replace('.', '_' );
        String kbType = KbType;
        // Table names are built from the KB type and version, e.g. type "Supplier" and version
        // "2.1" give "Supplier_publish_concept_2_1".
        String conceptTableName = kbType + "_publish_concept_" + kbVersionStr;
        String instanceTableName = kbType + "_publish_instance_" + kbVersionStr;

        String dataQuery = "SELECT instance.id AS instance_id,"
			+ "instance.kb_name AS instance_name,"
			+ "concept.id AS concept_id,"
			+ "concept.kb_name AS concept_name,"
			+ "concept.kbpid AS concept_pid,"
			+ "concept.full_tree_path AS full_tree_path,"
			+ "concept.full_tree_path_ids AS full_tree_path_ids, "
			+ "instance.* " 
			+ "FROM " + instanceTableName + " instance "
			+ "INNER JOIN " + conceptTableName + " concept "
			+ "ON (instance.kbid = concept.id) " 
			+ "ORDER BY instance.kbid";
        IndexWriter indexWriter = null;
        try 
        {
            String versionDirName = "_" + versionCurrent.replace('.','_');
            String kbInstanceIndexFilePath = indexFilePath + "/"+kbTag.toLowerCase()+"/" + versionDirName;
            log.info( "writing kb indexes into: '" + kbInstanceIndexFilePath + "'" );

        	//Create Weka configuration with necessary parameters which required for building training model.
            EPASSConfig sdmConfig = EPASSConfig.getInstance();
            String rootKbTrainingDataFilesLocation=sdmConfig.getProperty("epass.sa.kb.training.data.files.location");
            
            ClassifierConfiguration config = SdmClassification.buildClassifierConfigurationForTraining(dataSource,dataQuery,kbInstanceIndexFilePath,rootKbTrainingDataFilesLocation);
            
            //In case of Vendor KB, to get training model we have to send some extra parameters like;
            //(1) To classify the KB we always need type of the classifier(Commodity or Supplier) weka needs to know this parameter and 
            // this parameter will differ the way model builds
            //(2) Set using the boosting value for the normalization.If it is false all the attributes normalization value will be 1 otherwise it will equal to weight value 
            //(3) List of Supplier KB attributes and there weight.Whenever we are going to creating weka model, we have to tell weka that KB has which all attributes 
            //so when we are classifying we can add attribute weight onto it.
           if("Supplier".equalsIgnoreCase(kbType))
           {
            	config.setClassifierType("vendor");
            	config.setUsingLexiconBasedBoosting(false);
            	config.setKnownAttributes(KnowledgeBaseIndexWriter.this.getKnownAttributes());
            	
           }
           else
           {	 config.setClassifierType("commodity");
           }
            // Generate the training file and generate the training model with the Configure variables
             SdmClassification.learnModel(config);

        }
        catch (Exception e) {
        	// Any failure, including a missing attribute file, is logged and rethrown as an index
        	// creation failure.
        	log.error(e.getMessage(),e);
			throw new KnowledgeBaseIndexCreationFailedException(e.getMessage(),e);
        }
        finally
        {
           
            // No Lucene writer is assigned on this path, so this block never runs.
            if ( indexWriter != null ) 
            {
                try {
                	indexWriter.optimize();
                } catch ( IOException e ) {
                	log.error( "Exception occured while optimizing the Vendor KB (Lucene) index:", e );
                }
                try {
                	indexWriter.close();
                } catch ( IOException e ) {
                	log.error ( "Exception occured while closing the Vendor KB (Lucene) index:", e );
                }
            }
        }
    }
    
    
    /**
     * This method selects data according to limit and pass it to indexInstanceData method to index data
     * @param dataSource
     * @param strLoadKbType
     * @param indexWriter
     * @throws IOException
     */
    private void indexInstanceData( DataSource dataSource,
    		                        String strLoadKbType,
                                    IndexWriter indexWriter ) throws IOException, DaoFailedException {
        long lowerboundary=0;
        long higherboundary=0;
        long size=0;
        //Obtain density information of instance table 
        List rows = indexWriterDao.getInstanceDensityInfo();
        
        if( rows != null && !rows.isEmpty() ) {
	        Map row =(Map)rows.get(0);	        
	        lowerboundary=((Long)row.get( "lower_boundary" )).longValue();
	        higherboundary=((Long)row.get( "higher_boundary" )).longValue();
	        size=((Long)row.get("size")).longValue();    
        } 
	    //call indexInstanceDataRecursively method 
        indexInstanceDataRecursively(dataSource,strLoadKbType,indexWriter,lowerboundary,higherboundary,size);
	    
    }
    
    
    /**
     * This method selects data according to limit using the  getPublishedKnowledgeBaseData method of KnowledgeBaseIndexWriterDao
     * and pass it to indexInstanceData method to index data.
     * @param dataSource
     * @param strLoadKbType
     * @param indexWriter
     * @param lowerboundary
     * @param higherboundary
     * @param size
     * @throws IOException
     */
    private void indexInstanceDataRecursively( DataSource dataSource,
			                                   String strLoadKbType,
			                                   IndexWriter indexWriter,
			                                   long lowerboundary,
			                                   long higherboundary, 
			                                   long size ) 
								throws IOException, DaoFailedException {

    	// Stops the recursion on an empty slice or an empty id range; with no density rows all
    	// three values stay 0 and nothing is indexed.
    	if ( (size < 1) || (lowerboundary >= higherboundary) ) {
    		return;
    	}

        // Density is the average id span per record; e.g. ids 0..1000 with 100 rows give 10.0, so
        // with 10 records per block each slice covers about 100 ids.
        double density = 1.0 * (higherboundary - lowerboundary) / size;
        // If the range is denser than one id per record, density times block size can truncate to
        // 0, and then startIndex never advances and the loop does not end.
        long idIncrement = (long) (density * NUMBER_OF_RECORDS_PER_BLOCK);
        for( long startIndex = lowerboundary ; startIndex < higherboundary ; startIndex += idIncrement) {

            // The last slice is clipped to higherboundary so no id outside the range is read.
            long endIndex = startIndex + idIncrement < higherboundary? startIndex + idIncrement :higherboundary;
            size = indexWriterDao.getInstanceCountForGivenRange(startIndex, endIndex);
            // A slice holding more than a block's worth of rows is split again with its own
            // density, so each DAO fetch stays near NUMBER_OF_RECORDS_PER_BLOCK rows.
            if ( size > NUMBER_OF_RECORDS_PER_BLOCK ) {
                indexInstanceDataRecursively(dataSource,strLoadKbType,indexWriter,startIndex,endIndex,size);
                continue;
            }
            
            HashMap supplierDataMap = indexWriterDao.getPublishedKnowledgeBaseData(startIndex, endIndex);
            List instanceList = (List)supplierDataMap.get("instance_list");
			// The known-attributes file is read again for every block that gets indexed.
			indexInstanceData(instanceList, indexWriter,getKnownAttributes());
        }
        
    }
    
    /**
     * To get known attributes and there values from property file(Supplier/Vendor KB)
     * @return
     * @throws IOException
     */
    private HashMap getKnownAttributes()
    	throws IOException 
    {
        PerfStats.EventDuration ev = new PerfStats.EventDuration("_PublishKBJobProcessor::getKnownAttributes");

        String attributeName = null;
        String strAttributeWeight = null;
    	
    	HashMap attributeAndWeights = new HashMap();
    	EPASSConfig config = EPASSConfig.getInstance();
		String fileLocation = config.getStringParameter("epass.sa.kb.supplier.known.attribute.list.location");
		String fileName = config.getStringParameter("epass.sa.kb.supplier.known.attribute.list.file");
		// The reader is opened before the try, so a missing file throws before any close is
		// needed; once opened it is closed in the finally block.
		BufferedReader buffer = new BufferedReader(new InputStreamReader(new FileInputStream(fileLocation+fileName)));
    	try {
    		String knownAttribute = buffer.readLine();

    		while(knownAttribute!=null)
    		{
    			// Blank lines, comment lines and lines without a comma hold no attribute and are skipped.
    			if(knownAttribute.trim().startsWith("#") || knownAttribute.indexOf(",")<0)
    			{
    				knownAttribute = buffer.readLine();
    				continue;
    			}
    			//Read in separately attribute name and weight
    			attributeName=knownAttribute.substring(knownAttribute.indexOf("=")+1,knownAttribute.indexOf(","));

    			strAttributeWeight=knownAttribute.substring(knownAttribute.indexOf(",")+1,knownAttribute.length());

    			attributeAndWeights.put(attributeName,strAttributeWeight);
    			knownAttribute = buffer.readLine();
    		}
    	} finally {
    		buffer.close();
    	}
        
        // The event is not ended if reading fails, because it sits outside the finally block.
        ev.endEvent();
    	
    	return attributeAndWeights;
    }
    
    /**
     * This method create document for given data and index that document in the given index writer.
     * This method also adds each known attribute into the index file
     * this method adds known attributes values along with associated weights with
     * each known attribute name into index file
     * @param indexWriter
     * @param known_attrib_map
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
	public void indexInstanceData(List dataList,IndexWriter indexWriter,Map known_attrib_map) 
	throws IOException {

		log.debug( "Entered...indexInstanceData");

		if ( dataList != null && dataList.size() > 0 ) {

			Iterator instanceItr = dataList.iterator();
			int count = 1;
			try {
				while( instanceItr.hasNext() ) {
					
					HashMap map = (HashMap) instanceItr.next();
					
					if ( map != null && map.size() > 0 ) {
						
						String instanceId = (String) map.get("instance_id");
						String instanceName = (String) map.get("instance_name");
						String conceptId = (String) map.get( "concept_id");
						String conceptName = (String) map.get( "concept_name");
						String conceptPid = (String) map.get( "concept_pid" );
						String fullTreePath = (String) map.get( "full_tree_path" );
						String fullTreePathId = (String) map.get( "full_tree_path_ids" );
						Map attribute_map = (Map) map.get("attribute_value");
						
						Document document = new Document();
                    
						// Identifier and path fields are stored for retrieval only and are not
						// searchable.
						document.add( new Field( "instance_id", instanceId, Field.Store.YES,Field.Index.NO ));
						Field field = new Field( "instance_name", instanceName, Field.Store.YES, Field.Index.TOKENIZED );
						// The instance name is the only tokenized stored field and gets a higher
						// boost than the known attributes, whose boost stays at most 2.
						field.setBoost( 2.5f );
						document.add(	field );
						
						document.add( new Field( "concept_id", conceptId, Field.Store.YES, Field.Index.NO));
						document.add( new Field( "concept_name", conceptName, Field.Store.YES,Field.Index.NO));
						document.add( new Field( "concept_pid", conceptPid, Field.Store.YES,Field.Index.NO));
						document.add( new Field( "full_tree_path", fullTreePath, Field.Store.YES,Field.Index.NO ));
						document.add( new Field( "full_tree_path_ids", fullTreePathId,Field.Store.YES, Field.Index.NO));

								// Adds known attributes as index data.
								if ( known_attrib_map != null ) {
									Set entrySet = known_attrib_map.entrySet();
									Iterator entryItr = entrySet.iterator();
									while( entryItr.hasNext() ) {

										Map.Entry entry = (Map.Entry) entryItr.next();
										
										float weight = 1.0f;
										try {
										    weight = Float.parseFloat( (String)entry.getValue() );
	                                        if ( weight <= 0f ) {
									            weight = 1.0f;
	                                        } else if ( weight > 1.0f ) {
									            // Weights above 1 are mapped into (1, 2): e.g. 4
									            // gives 1.25. Weights in (0, 1] give 1 + w, so 0.5
									            // gives 1.5. Zero or negative weights fall back to
									            // 1.
									            weight = 1.0f + (1.0f/weight);
	                                        } else {
									            weight = 1.0f + weight;
	                                        }
										}
										catch ( NumberFormatException nfX ) {
									        log.error( "Weight '" + entry.getValue() + "' is incorrect for attribute '" + entry.getKey() + "' in known attributes file : " + nfX.getMessage() );
										}

										String value = (String) ((attribute_map != null) && attribute_map.containsKey( entry.getKey()) ? attribute_map.get( entry.getKey() ) : "");
										// Missing or blank attribute values are indexed as the
										// literal token "null", so every document carries every
										// known attribute field.
										value = ( value == null || value.trim().equals("" ) ? "null" : value );

										// Since weka stop white space from
										// known attribute name, it is necessary
										// to store attribute names with no
										// spaces in between.
										String key = (String) entry.getKey();
										String attribNameNoSpaces = removeSpaces( key );

										field = new Field( attribNameNoSpaces, value, Field.Store.NO, Field.Index.TOKENIZED);

										// Holds the user defined weight
										field.setBoost( weight );

										// Stores attribute name and corresponding
										// value
										document.add(field);
									}
								}

								indexWriter.addDocument( document );
						}

						// Progress is logged every 100 rows; count includes null or empty rows
						// that were skipped.
						if ( (count%100) == 0 ) {
							log.debug( "Indexed " + count + " documents...");
						}
						count++;
				}

			} catch (IOException ioX) {
				log.error("Exception occured while indexing the suplier KB data :", ioX);
				throw ioX;
			}
		}

	}
   
    
    /**
     * This method removes all spaces in between text and return modified string.
     * @param text
     * @return
     */
    private String removeSpaces(String text) {
        if ( text == null || text.length() == 0 ) {
        	return text;
        }
       // Only the space character is removed; tabs and other whitespace stay, e.g. "Tax Id"
       // becomes "TaxId".
       StringTokenizer tokenizer = new StringTokenizer( text, " " );
       StringBuffer noSpaces = new StringBuffer();
       while ( tokenizer.hasMoreTokens() ) {
           noSpaces.append( tokenizer.nextToken());
        }
        return noSpaces.toString();
    }
    
}
