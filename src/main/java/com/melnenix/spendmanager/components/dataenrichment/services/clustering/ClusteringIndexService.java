/*
 * Builds a Lucene full-text index over one dimension's node names, read through ClusterDao, and
 * searches it for entries similar to a given entry. The constructor writes the index into a fresh
 * temporary folder, copies that folder into a RAMDirectory and opens an IndexSearcher on the copy.
 * findMatchesUsingIndex runs queries built by DomainSemantics, which also decides which hits count
 * as similar and when enough have been found. releaseResources closes the searcher and the RAM
 * copy and deletes the temporary folder.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.clustering;

import com.fendano.Utility.PerfStats;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.ClusterDao;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hit;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.RAMDirectory;
import org.springframework.dao.DataAccessException;

public class ClusteringIndexService 
{
	private static final Logger 		log 					= Logger.getLogger (ClusteringIndexService.class);
	
	/**
	 * Target number of records per block in the range-based indexing path;
	 * indexInstanceDataRecursively sizes id ranges to hold about this many and splits blocks that
	 * hold more.
	 */
	private static final double			NUMBER_OF_RECORDS_PER_BLOCK = 2000.0;
	                                    
	private static final boolean 		useStreaming 			= true;
	                                    
	/**
	 * In-memory copy of the on-disk index; searches run against it, not against the temporary
	 * folder.
	 */
	private RAMDirectory          		ramDirectory 			= null;
	private IndexSearcher         		indexSearcher 			= null;
	                                    
	/**
	 * Kept so releaseResources can delete the on-disk index files.
	 */
	private File 				  		temporaryDirectoryForIndices 	= null;
	                                    
	private String 						dimension 				= null;
	private String 						nameColumn  			= null;
	private final DomainSemantics  		domainSemantics;
	
	public ClusteringIndexService (String dimension, String nameColumn, DomainSemantics domainSemantics, DataSource dataSource) throws IOException 
	{
		if (dimension == null || nameColumn == null || dataSource == null || domainSemantics == null) 
		{
			throw new IllegalArgumentException ("ClusteringIndexService constructor " +
					"contains a null argument");
		}
		
		// These fields must be set before createIndex, which reads dimension and nameColumn from
		// them for the folder prefix and the node query.
		this.dimension  = dimension;
		this.nameColumn = nameColumn;
		
		this.domainSemantics = domainSemantics;

		temporaryDirectoryForIndices = createIndex (dataSource, domainSemantics);
		
		// RAMDirectory copies the folder's contents into memory when it is built, so createIndex
		// must have finished writing and closed the writer first.
		ramDirectory = new RAMDirectory (temporaryDirectoryForIndices);
		indexSearcher = new IndexSearcher (ramDirectory);
	}
	
	private File createIndex (DataSource dataSource, DomainSemantics domainSemantics) throws IOException
	{
		IndexWriter 		indexWriter              = null;
		File				indexFolder 			 = null;
		PerfStats.EventDuration event 				 = new PerfStats.EventDuration ("Clustering:create_index");
		
		try
		{
			indexFolder = createTemporaryFolder (dimension);
			// The true flag creates a new index in the folder; names are analyzed with the
			// domain's analyzer rather than the StandardAnalyzer used for parsing queries.
			indexWriter = new IndexWriter (indexFolder, domainSemantics.getAnalyzer (), true);
			
			indexInstanceDataUsingStreaming (dimension, nameColumn, dataSource, indexWriter);
			
			log.info ("Indexed the dimensional data successfully");
		}
		catch (DataAccessException e)
		{
			log.error ("SQL Exception while trying to fetch data for creating indexes for a dimension:" + dimension, e);
			throw e;
		}
		catch (IOException e)
		{
			log.error ("IO Exception trying to fetch data for creating indexes for a dimension", e);
			throw e;
		}
		finally
		{
			// Optimize and close run even after a failure. Their own errors are only logged, so
			// they do not replace the exception already being thrown.
			if (indexWriter != null)
			{
				try 
				{
					indexWriter.optimize ();
				}
				catch (IOException exc)
				{
					log.error ("Exception occured while optimizing the dimension index(Lucene):", exc);
				}
				
				try 
				{
					indexWriter.close ();
				}
				catch (IOException exc)
				{
					log.error ("Exception occured while closing the Vendor KB (Lucene) index:", exc);
				}
			}
			
			event.endEvent ();
		}
		
		return indexFolder;
	}
	
	public List<ClusterEntry> findMatchesUsingIndex (ClusterEntry entry, Integer parentId, double minScore) throws IOException, ParseException 
	{
		if (entry == null)
			return null;
		
		PerfStats.EventDuration 	  event = new PerfStats.EventDuration ("Clustering:find_matches_using_index");
		String 						  luceneQuery 		= null;
		QueryParser 		   		  luceneQueryParser = null;
		Query 						  query 			= null;
		Hits 				   		  topDocs 			= null;
		List<ClusterEntry> matchedEntryList  	= null;
		Hit 					   	  hit 	 			= null;
		ClusterEntry    similarEntry 	    = null;
		double                        currentScore      = 0;
		boolean						  isEquivalenceClassFormed = false;
		Iterator<Hit>				  it = null;
		
		// DomainSemantics turns the entry, its parent id and the score threshold into query text;
		// a null result means no search is made and null is returned.
		luceneQuery = domainSemantics.formClusterEquivalenceDescriptor (entry, parentId, minScore);
		
		if (luceneQuery == null)
			return null;
		
		log.debug ("Lucene Query For dimension '" + entry.getName() + "' : " + luceneQuery);
		
		// Query terms without a field name search the tokenized instance_name field.
		luceneQueryParser = new QueryParser ("instance_name", new StandardAnalyzer ());
		query = luceneQueryParser.parse (luceneQuery);
		
		// Hits come back ranked by descending score, and the tie handling below depends on that
		// order.
		topDocs = indexSearcher.search (query);
		matchedEntryList = new LinkedList<ClusterEntry> ();
		
		it = topDocs.iterator ();	
		
		while (it.hasNext () && !isEquivalenceClassFormed)
		{	
			hit = it.next ();	
			currentScore = hit.getScore ();
			
			// Each hit is rebuilt as a new ClusterEntry from the stored instance_id and
			// instance_name fields; instance_pid is passed separately to validateSimilarity.
			similarEntry = new ClusterEntry ();
			similarEntry.setId (new Integer (hit.getDocument ().get ("instance_id")));
			similarEntry.setName (hit.getDocument ().get ("instance_name"));

			if (domainSemantics.validateSimilarity (entry, parentId, similarEntry, 
					new Integer (hit.getDocument ().get ("instance_pid")), minScore, currentScore))
			{
				matchedEntryList.add (similarEntry);
			}

			// Checked after every hit, matched or not, using the number matched so far and the
			// total number of hits.
			isEquivalenceClassFormed = domainSemantics.isEquivalenceClassFormed (minScore, currentScore, 
					matchedEntryList.size (), topDocs.length ());

			if (isEquivalenceClassFormed)
			{
				// Insure all equivalence class elements are collected.

				double scoreOfLeftover = currentScore;

				// Keeps taking hits that tie with the score that completed the class and stops at
				// the first lower score. With scores 0.9, 0.8, 0.8 and 0.7, and the class formed
				// at the first 0.8, the second 0.8 is still validated and 0.7 ends the search. The
				// outer loop then exits because isEquivalenceClassFormed is true.
				while (it.hasNext ())
				{
					hit = it.next ();	
					scoreOfLeftover = hit.getScore ();
					
					similarEntry = new ClusterEntry ();
					similarEntry.setId (new Integer (hit.getDocument ().get ("instance_id")));
					similarEntry.setName (hit.getDocument ().get ("instance_name"));
					
					if (currentScore > scoreOfLeftover)
						break;
					
					if (domainSemantics.validateSimilarity (entry, parentId, similarEntry, 
							new Integer (hit.getDocument ().get ("instance_pid")), minScore, scoreOfLeftover))
					{
						matchedEntryList.add (similarEntry);
					}
				}
			}
		}	

		event.endEvent ();
		// An empty result is reported as null, the same as a null entry or a null query.
		return !matchedEntryList.isEmpty () ? matchedEntryList : null;
	}
	
	public void releaseResources ()
	{	
		if (indexSearcher != null)
		{
			// Each resource is closed in its own try, so a failure on one does not stop the others
			// from being released.
			try
			{
				indexSearcher.close ();
			}
			catch (Exception ignore)
			{
				
				log.error ("Got an exception while closing Lucene index", ignore);
			}
		}
		
		if (ramDirectory != null)
		{
			try
			{
				ramDirectory.close ();
			}
			catch (Exception ignore)
			{
				log.error ("Got an exception while closing Lucene RAM directory", ignore);
			}
		}
		
		if (temporaryDirectoryForIndices != null)
		{
			try
			{
				// Files are deleted first because File.delete removes only an empty directory.
				for (File file : temporaryDirectoryForIndices.listFiles ())
				{
					if (file != null)
						file.delete ();
				}
				
				temporaryDirectoryForIndices.delete ();
			}
			catch (Exception ignore)
			{
				log.error ("Got an exception while deleting Lucene indeces directory", ignore);
			}
		}
	}
	
	private void indexInstanceDataUsingStreaming (String dimension, String nameColumn, DataSource dataSource,
			IndexWriter indexWriter) throws IOException 
	{
		ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
		clusterDao.init(dataSource, dimension);
		
		// One IndexEntry is reused for every row. This works because indexInstance copies its
		// values into a new Document before the next row arrives. Rows are indexed as they stream
		// in rather than collected first.
		RowHandler rowHandler = new RowHandler ()
		{
			private IndexEntry entry = new IndexEntry ();
			
			public void handleRow (Object valueObject) 
			{
				Map row = (Map) valueObject;
				String name = null;
				try 
				{
					entry.setId (((Number)row.get("id")).intValue());
					entry.setParentId (((Number)row.get("parentId")).intValue());
					name = (String) row.get("nodeName");
					// A null name stays null, and indexInstance then skips the row.
					if (name != null) 
					{
						name = domainSemantics.filterForIndexing (name);
					}
					entry.setName (name);
					indexInstance (entry, indexWriter);
				}
				catch (IOException e) 
				{
					String message = "Got an issue while indexing an instance.";
					log.error (message, e);
					// handleRow cannot throw checked exceptions, so the IOException is wrapped.
					// The RuntimeException bypasses createIndex's IOException handler, but the
					// finally block still closes the writer.
					throw new RuntimeException (message, e);
				}
			}
		};
		try 
		{
			// Both range bounds are null here, whereas fetchEntriesForIndexing passes a block's
			// start and end ids.
			clusterDao.getNodesWithRowHandler (rowHandler, null, null, nameColumn);
		} 
		catch (DaoFailedException e) 
		{
			String message = "Got an issue while indexing an instance.";
			log.error (message, e);
			throw new RuntimeException (message, e);
		}
	}

	/**
	 * A range-based alternative to streaming: reads the minimum id, maximum id and row count of
	 * the dimension, then passes them to indexInstanceDataRecursively.
	 */
	private void indexInstanceData (String dimension, String nameColumn, DataSource dataSource,
			IndexWriter indexWriter) throws IOException 
	{	
		ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl ();
		clusterDao.init (dataSource, dimension);
		
		final Map map = new HashMap ();
		RowHandler rowHandler = new RowHandler ()
		{
			public void handleRow (Object valueObject) 
			{
				Map row = (Map) valueObject;
				long lowerBoundary = 0;
				long higherBoundary = 0;
				int size = 0;
				lowerBoundary = ((Number) row.get ("lowerBoundary")).longValue();
				// Adding 1 makes the upper bound exclusive, matching the half-open ranges used for
				// counting and fetching; ids 1 to 10000 become the range [1, 10001).
				higherBoundary = ((Number) row.get ("higherBoundary")).longValue() + 1;
				size = ((Number) row.get ("size")).intValue();
				map.put ("lower_boundary", new Long(lowerBoundary));
				map.put ("higher_boundary", new Long(higherBoundary));
				map.put ("size", new Long (size));
			}
		};
		try 
		{
			clusterDao.getDimensionDensityInformationWithRowHandler (rowHandler);
		} 
		catch (DaoFailedException e) 
		{
			throw new RuntimeException ("Failed to get dimension density information", e);
		}

		long lowerBoundary = 0;
		long higherBoundary = 0;
		long size = 0;
		// If the density query yields no row, the bounds and size stay 0 and the recursion returns
		// at once without indexing anything.
		if (map != null && !map.isEmpty()) 
		{
			lowerBoundary = (Long) map.get ("lower_boundary");
			higherBoundary = (Long) map.get ("higher_boundary");
			size = (Long) map.get ("size");
		}
		indexInstanceDataRecursively (dimension, nameColumn, dataSource, indexWriter, 
				lowerBoundary, higherBoundary, size);
	}
	
	private void indexInstanceDataRecursively (String dimension, String nameColumn, DataSource dataSource,
			IndexWriter indexWriter, long lowerBoundary, long higherBoundary, long size) throws IOException
	{
		if (size < 1 || lowerBoundary >= higherBoundary || dimension == null) 
		{
			return;
		}
		// density is the number of ids per record, and idIncrement is the id span expected to hold
		// about NUMBER_OF_RECORDS_PER_BLOCK records. For bounds [1, 10001) with 5000 rows, density
		// is 2.0 and idIncrement is 4000, giving blocks [1, 4001), [4001, 8001) and [8001, 10001).
		double density = (1.0 * (higherBoundary - lowerBoundary))/ size;
		long   idIncrement = (long) (density * NUMBER_OF_RECORDS_PER_BLOCK);	
		for (long startIndex = lowerBoundary; startIndex < higherBoundary; startIndex += idIncrement)
		{
			// The last block is clipped to higherBoundary.
			long endIndex = startIndex + idIncrement < higherBoundary ? 
						startIndex + idIncrement : higherBoundary;
			ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
			clusterDao.init(dataSource, dimension);
			
			try 
			{
				size = clusterDao.getNodeCountForGivenRange((startIndex + ""), (endIndex + "")).intValue();
			} 
			catch (DaoFailedException e) 
			{
				throw new RuntimeException ("Failed to get node count for indexing.", e);
			}
			
			// A block denser than expected is split again by recursing on its range with its
			// actual count, which gives a smaller id increment. Blocks within the limit are loaded
			// into memory and indexed.
			if (size > NUMBER_OF_RECORDS_PER_BLOCK) 
			{
				indexInstanceDataRecursively (dimension, nameColumn, dataSource, indexWriter,
						startIndex, endIndex, size);
			} 
			else 
			{
				List<IndexEntry> instances = fetchEntriesForIndexing (dimension, nameColumn,
						dataSource, startIndex, endIndex);
				indexInstanceData (instances, indexWriter);
			}
		}
	}
	
	private String getInstanceIdDensityQuery (String table) 
	{
		String idColumn = DataEnrichmentDaoHelper.getSystemIdColumnName(table);
		// Returns the table's minimum id, maximum id and row count in one row.
		return "select   min(" + idColumn + ") as lower_boundary, " + " max(" 
				+ idColumn + ") as higher_boundary, count(*) as size"
				+ " from " + table;
	}
	
	public static String getInstanceCountQuery (String table, long startIndex, long endIndex) 
	{
		String idColumn = DataEnrichmentDaoHelper.getSystemIdColumnName(table);
		// Counts ids in the half-open range [startIndex, endIndex), so adjacent blocks never count
		// a row twice.
		return	"SELECT count(*) "
				+ " FROM " + table
				+ " WHERE " + idColumn + " >= " + startIndex + " AND "
				+ idColumn + " < " + endIndex;
	}
	
	private List<IndexEntry> fetchEntriesForIndexing (String dimension, String nameColumn, 
			DataSource dataSource, long startIndex, long endIndex) 
	{
		log.debug ("******** fetched Instances from " + startIndex + " to " + endIndex);
		
		ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
		clusterDao.init(dataSource, dimension);
		
		final List instanceList = new ArrayList ();
		RowHandler rowHandler = new RowHandler ()
		{
			private IndexEntry entry = new IndexEntry ();
			public void handleRow (Object valueObject) 
			{
				Map row = (Map) valueObject;
				// A new IndexEntry per row is needed here because every entry is kept in the
				// returned list.
				IndexEntry entry = new IndexEntry ();
				entry.setId (((Number)row.get("id")).intValue());
				entry.setParentId (((Number)row.get("parentId")).intValue());
				String name = (String) row.get("nodeName");
				if (name != null) 
				{
					name = domainSemantics.filterForIndexing(name);
				}
				entry.setName (name);
				instanceList.add (entry);
			}
		};
		try 
		{
			clusterDao.getNodesWithRowHandler (rowHandler, (startIndex + ""), (endIndex + ""), nameColumn);
		} 
		catch (DaoFailedException e) {
			String message = "Got an issue while indexing an instance.";
			log.error (message, e);
			throw new RuntimeException (message, e);
		}
		// The whole block stays in memory until indexInstanceData writes it.
		return instanceList;
	}
	 
	private void indexInstanceData (List<IndexEntry> dataList, IndexWriter indexWriter) throws IOException
	{
		log.debug ("Entered...indexInstanceData");
		
		if (dataList != null && dataList.size () > 0)
		{
			int count = 1;
			try
			{	
				Iterator<IndexEntry> instanceItr = dataList.iterator ();
				while (instanceItr.hasNext ())
				{
					indexInstance (instanceItr.next (), indexWriter);
					
					// Logs progress every 100 documents; count starts at 1, so the first message
					// comes after the hundredth document.
					if ((count % 100) == 0)
						log.debug ("Indexed " + count + " documents...");
					
					count++;
				}
			}
			catch (IOException e)
			{
				log.error ("Exception occured while indexing the dimension :", e);
				throw e;
			}
		}
	}
	
	private void indexInstance (IndexEntry entry, IndexWriter indexWriter) throws IOException
	{
		// Rows without a name are not indexed, so they can never appear in search results.
		if (entry.getName () == null)
			return;
		
		String instanceId = "" + entry.getId ();
		String instanceName = entry.getName ();
		String instanceParentId = "" + entry.getParentId ();
		
		Document document = new Document ();
		// instance_id is stored but not indexed, so it can be read from a hit but not searched.
		// instance_pid is stored as one untokenized term for exact matching. instance_name is
		// tokenized by the writer's analyzer for full-text search.
		document.add (new Field ("instance_id", instanceId, Field.Store.YES, Field.Index.NO));
		document.add (new Field ("instance_pid", instanceParentId, Field.Store.YES, Field.Index.UN_TOKENIZED));
		document.add (new Field ("instance_name", instanceName, Field.Store.YES, Field.Index.TOKENIZED));
		
		indexWriter.addDocument (document);
	}
	
	public static String getQueryForLoadingInstances (String dimension, String nameColumn)
	{
		String instanceTableName = dimension;
		String instanceId 		 = dimension + "_sys_id";
		String instanceParentId  = dimension + "_parent_sys_id";
		String instanceName		 = nameColumn;	
		String rollups 			 = dimension + "_spend_rollups";
		
		// Selects rows whose rollup has no_of_children = 0, whose cluster_status is not 'true' and
		// whose name is not null. Id columns are derived from the dimension name, so dimension
		// item gives item_sys_id and item_parent_sys_id.
		return "SELECT instance." + instanceId + " AS instance_id,"
         	+ "instance." + instanceName + " AS instance_name,"
         	+ "instance." + instanceParentId  + " AS instance_pid "
         	+ "FROM " + instanceTableName + " instance, " + rollups + " rollups "
			+ "WHERE instance." + instanceId + " = rollups.dimension_sys_id "
			+ "  AND rollups.no_of_children = 0 "
           	+ "  AND instance.cluster_status <> 'true' and instance." 
           	+ instanceName + " is not null";
	}
	
	public static String getQueryForLoadingInstances (String dimension, String nameColumn, long startIndex, long endIndex)
	{
		String instanceTableName = dimension;
		String instanceId 		 = dimension + "_sys_id";
		String instanceParentId  = dimension + "_parent_sys_id";
		String instanceName		 = nameColumn;	
		
		// Unlike the overload above, this one skips the rollups join and the null-name filter and
		// restricts ids to [startIndex, endIndex).
		return "SELECT instance." + instanceId + " AS instance_id,"
         	+ "instance." + instanceName + " AS instance_name,"
         	+ "instance." + instanceParentId  + " AS instance_pid "
         	+ "FROM " + instanceTableName + " instance "
			+ "WHERE instance." + instanceId + " >= " + startIndex + "  AND instance." + instanceId 
			+ " <" + endIndex
           	+ "  AND instance.cluster_status <> 'true'";
	}
	
	private static File createTemporaryFolder (String prefix) throws IOException
    {
        return createTemporaryFolder (prefix, null);
    }
    
    private static File createTemporaryFolder (String prefix, File directory) throws IOException
    {
        // File.createTempFile rejects prefixes shorter than three characters, so a fallback prefix
        // is used.
        if (prefix == null || prefix.length () < 3)
            prefix = "Dimension";
        
        // Creating a temporary file, deleting it and making a directory at the same path yields a
        // new folder with a unique name; a null directory means the system's default temporary
        // location.
        File tempFile = File.createTempFile (prefix, "", directory);
        if (!tempFile.delete ()) {
                throw new RuntimeException ("Cannot remove the temporary file:"
                                + tempFile);
        }
        if (!tempFile.mkdir ()) {
                throw new RuntimeException ("Cannot create the temporary directory:"
                                + tempFile);
        }

        return tempFile;
    }
}
