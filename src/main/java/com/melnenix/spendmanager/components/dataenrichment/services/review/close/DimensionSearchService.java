package com.melnenix.spendmanager.components.dataenrichment.services.review.close;

import com.fendano.Utility.PerfStats;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hit;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.RAMDirectory;
import org.springframework.dao.DataAccessException;

/**
 * Builds a Lucene index of the nodes of a given dimension, loaded from the
 * database, and searches and updates that index.
 */
public class DimensionSearchService {
	/**
	 * The logger for this class.
	 */
	private static final Logger log = Logger
			.getLogger(DimensionSearchService.class);
	/**
	 * Settings copied from the meta information when the object is built; later changes to that
	 * object do not reach this service.
	 */
	private String dimentionName;
	private String targetSearchCloumnName;
	/**
	 * Searches run against an in-memory copy of the on-disk index in temporaryDirectoryForIndices,
	 * so file changes are seen only after refreshIndexSearcher.
	 */
	private RAMDirectory ramDirectory = null;
	private IndexSearcher indexSearcher = null;
	private File temporaryDirectoryForIndices = null;
	Analyzer standardAnalyzer = new StandardAnalyzer(); // Lucene analyzer
	/**
	 * Used only between openIndexWriter and closeIndexWriter; addInstance fails unless the writer
	 * is open.
	 */
	IndexWriter indexWriter;
	private String legacyIdColumnName;	
	
	public DimensionSearchService(DimensionMetaInformationVO metaInfo,DimensionAuxDaoInterface matchDao)
			throws IOException, DaoFailedException {
		if (metaInfo == null) {
			throw new IllegalArgumentException(
					"DimensionSearchService constructor contains a null argument");
		}
		dimentionName = metaInfo.getDimensionName();
		targetSearchCloumnName = metaInfo.getNameColumnName();
		legacyIdColumnName = metaInfo.getLegacyIdColumnName();
		// The disk index must be complete and its writer closed before the RAM copy is loaded from
		// it.
		temporaryDirectoryForIndices = createIndex(matchDao);
		ramDirectory = new RAMDirectory(temporaryDirectoryForIndices);
		indexSearcher = new IndexSearcher(ramDirectory);
	}

	/**
	 * Creates the index in a new temporary folder.
	 * 
	 * @return the folder holding the index
	 * @throws IOException
	 * @throws DaoFailedException
	 */
	private File createIndex(DimensionAuxDaoInterface matchDao)
			throws IOException, DaoFailedException {
		IndexWriter indexWriter = null;
		File indexFolder = null;
		PerfStats.EventDuration event = new PerfStats.EventDuration(
				"DimentionIndex:create_index");
		try {
			// Creates only a temporary folder in the default tmp directory;
			// it is deleted in releaseResources.
			indexFolder = createTemporaryFolder(dimentionName);
			// The true flag creates a new, empty index in the folder.
			indexWriter = new IndexWriter(indexFolder, standardAnalyzer, true);
			// Streams the dimension nodes from the database; each row is
			// passed to "indexInstance" as it is read.
			indexInstanceDataUsingStreaming(dimentionName,
					targetSearchCloumnName, matchDao, indexWriter);
			log.info("Indexed the dimensional data successfully");
		} catch (DataAccessException e) {
			log
					.error(
							"SQL Exception while trying to fetch data for creating indexes for a dimension:"
									+ dimentionName, e);
			// The exception is logged and rethrown, so a failed build leaves the temporary folder
			// in place, and releaseResources cannot delete it because the field was never set.
			throw e;
		} catch (IOException e) {
			log
					.error(
							"IO Exception trying to fetch data for creating indexes for a dimension",
							e);
			throw e;
		} finally {
			// Optimize and close still run after a failure so that the writer lock is released;
			// errors in these steps are only logged.
			if (indexWriter != null) {
				try {
					indexWriter.optimize();
				} catch (IOException e) {
					log.error(
							"Exception occured while optimizing the dimension index(Lucene):",
							e);
				}
				try {
					indexWriter.close();
				} catch (IOException e) {
					log
							.error(
									"Exception occured while closing the Vendor KB (Lucene) index:",
									e);
				}
			}
			event.endEvent();
		}
		return indexFolder;
	}

	/**
	 * Streams the dimension nodes having no matches from the database and adds
	 * each of them to the index.
	 * 
	 * @param matchDao
	 *            The DAO providing the nodes.
	 * @param indexWriter
	 *            The index writer to which the documents will be added; must
	 *            not be <code>null</code>.
	 * @throws DaoFailedException
	 *             If the nodes cannot be fetched.
	 */
	private void indexInstanceDataUsingStreaming(final String dimension,
			final String nameColumn, DimensionAuxDaoInterface matchDao,
			final IndexWriter indexWriter) throws DaoFailedException {
		// A checked IOException cannot leave handleRow, so it is wrapped in a RuntimeException,
		// which stops the streaming.
		RowHandler rowHandler = new RowHandler() {
			public void handleRow(Object valueObject) {
				DimensionNode entry = null;
				try {
					entry = (DimensionNode) valueObject;
					indexInstance(entry, indexWriter);
				} catch (IOException e) {
					String message = "Got an issue while indexing an instance with name: "
							+ entry.getName();
					log.error(message, e);
					throw new RuntimeException(message, e);
				}
			}
		};
		matchDao.indexDimensionTreeNodesHavingNoMatches(rowHandler);
	}

	/**
	 * Add a dimension node to the index.
	 * 
	 * @param entry
	 *            The node to be indexed.
	 * @param indexWriter
	 *            The index writer to add to the index; must not be
	 *            <code>null</code>.
	 * @throws IOException
	 *             If the document cannot be indexed.
	 */
	private void indexInstance(DimensionNode entry, IndexWriter indexWriter)
			throws IOException {
		String instanceId = entry.getId() + "";
		String instanceName = entry.getName();
		String instanceParentId = entry.getParentId() + "";
		String isNewCategory = entry.isNewCategory() ? "Y" : "";

		// Create a new Lucene document
		final Document document = new Document();

		// The name is stored prefixed with the parent id so that a child can
		// be looked up by parent and name with a single term.
		document.add(new Field("instance_id", instanceId, Field.Store.YES,
				Field.Index.UN_TOKENIZED));
		document.add(new Field("instance_pid", instanceParentId,
				Field.Store.YES, Field.Index.UN_TOKENIZED));
		// Only "Y" is stored, or an empty string for any other value; the field is kept but not
		// indexed.
		document.add(new Field("is_new_category", isNewCategory,
				Field.Store.YES, Field.Index.NO));
		// A child is found by one exact term, "parentId:name", for example "12:Office Supplies".
		// Because the field is not tokenized, the match is exact and case-sensitive.
		document.add(new Field("instance_name", instanceParentId + ":"
				+ instanceName, Field.Store.YES, Field.Index.UN_TOKENIZED));
		if (legacyIdColumnName != null && legacyIdColumnName.length() > 0) {
			String legacyId = entry.getLegacyId();
			if (legacyId != null) {
				document
						.add(new Field("legacy_id", legacyId, Field.Store.YES,
								Field.Index.NO));
			}
		}
		indexWriter.addDocument(document);
		return;
	}

	/**
	 * @param prefix
	 *            The prefix of the folder name; may be <code>null</code>.
	 * @return the created folder
	 * @throws IOException
	 */
	private File createTemporaryFolder(String prefix) throws IOException {
		return createTemporaryFolder(prefix, null);
	}

	/**
	 * Every step runs even if an earlier one fails, and failures are only logged.
	 */
	public void releaseResources() {		
		if (indexSearcher != null) {
			try {
				indexSearcher.close();
			} catch (Exception ignore) {
				log.error("Got an exception while closing Lucene index", ignore);
			}
		}
		if (ramDirectory != null) {
			try {
				ramDirectory.close();
			} catch (Exception ignore) {
				log.error(
						"Got an exception while closing Lucene RAM directory",
						ignore);
			}
		}
		if (temporaryDirectoryForIndices != null) {
			try {
				// Lucene index folders hold only files, so deleting each file leaves the folder
				// empty enough to delete.
				for (File file : temporaryDirectoryForIndices.listFiles()) {
					if (file != null) {
						file.delete();
					}
				}
				temporaryDirectoryForIndices.delete();
			} catch (Exception ignore) {
				log
						.error(
								"Got an exception while deleting Lucene indeces directory",
								ignore);
			}
		}
	}

	/**
	 * @param prefix
	 *            The prefix of the folder name; may be <code>null</code> .
	 * @param directory
	 *            The parent directory of the folder; may be
	 *            <code>null</code>.
	 * @return the created folder
	 * @throws IOException
	 */
	private File createTemporaryFolder(String prefix, File directory)
			throws IOException {
		// File.createTempFile rejects a prefix shorter than three characters.
		if (prefix == null || prefix.length() < 3) {
			prefix = "Dimension";
		}
		// createTempFile reserves a unique name; that file is then replaced by a directory of the
		// same name.
		File tempFile = File.createTempFile(prefix, "", directory);
		if (!tempFile.delete()) {
			throw new RuntimeException("Cannot remove the temporary file:"
					+ tempFile);
		}
		if (!tempFile.mkdir()) {
			throw new RuntimeException(
					"Cannot create the temporary directory:" + tempFile);
		}
		return tempFile;
	}
	
	/**
	 * 
	 * @param name
	 * @param parentId
	 * @return the child of the given parent with the given name, or
	 *         <code>null</code> if there is none
	 * @throws IOException
	 */
	public DimensionNode searchForChild(String name, int parentId) throws IOException {
		Integer childId = null;
		String legacyId = null;
		DimensionNode node = null;
		// At most one hit is read. If two children of a parent share a name, which one is returned
		// is not defined.
		TopDocs topDocs = indexSearcher.search(new TermQuery(new Term(
				"instance_name", parentId + ":" + name)), null, 1);
		if (topDocs.scoreDocs.length > 0) {
			Document doc = indexSearcher.doc(topDocs.scoreDocs[0].doc);		
			node = new DimensionNode();
			childId = Integer.parseInt(doc.get("instance_id"));			
			node.setId(childId);
			if (legacyIdColumnName != null && legacyIdColumnName.length() > 0) {
				legacyId = doc.get("legacy_id");
				node.setLegacyId(legacyId);
			}
			node.setName(name);
			node.setParentId(parentId);
			if("Y".equals(doc.get("is_new_category"))) {
				node.setNewCategory(true);
			}	
			// The parent flag means this node has children in the index.
			node.setParent(doesInstanceHasChildren(childId));
		}
		return node;
	}
	
	/**
	 * 
	 * @param parentId
	 * @return the children of the given parent
	 * @throws IOException
	 */
	public List getChildren(int parentId) throws IOException {
		Document doc = null;
		Integer id = null;		
		List list = new ArrayList();
		String legacyId = null;
		DimensionNode childFound = null;
		Hits hits = indexSearcher.search(new TermQuery(new Term("instance_pid",
				parentId + "")));	
		Hit hit;
		for (Iterator itr = hits.iterator(); itr.hasNext();) {
			hit = (Hit) itr.next();					
			doc = hit.getDocument();			
			id = Integer.parseInt(doc.get("instance_id"));			
			String nameWithParentIdAppended = doc.get("instance_name");
			// The name is everything after the first colon, which is the one the parent id adds,
			// so colons within the name survive.
			String name = nameWithParentIdAppended.substring(nameWithParentIdAppended.indexOf(':') + 1);
			childFound = new DimensionNode();
			childFound.setId(id);
			if (legacyIdColumnName != null && legacyIdColumnName.length() > 0) {
				legacyId = doc.get("legacy_id");
				childFound.setLegacyId(legacyId);
			}
			childFound.setName(name);
			list.add(childFound);			
		}
		return list;
	}
	
	/**
	 * Counts only nodes in the index, which holds only nodes without matches.
	 */
	public boolean doesInstanceHasChildren(int instanceId) throws IOException {
		boolean hasChildren = false;
		TopDocs topDocs = indexSearcher.search(new TermQuery(new Term("instance_pid",instanceId+"")), null, 1);
		if (topDocs.scoreDocs.length > 0) {
			hasChildren = true;
		}
		return hasChildren;
	}
	
	public void openIndexWriter() throws IOException {
		// The false flag appends to the existing index instead of replacing it.
		indexWriter = new IndexWriter(
				temporaryDirectoryForIndices, standardAnalyzer, false);
	}
	
	public void addInstance(DimensionNode entry) throws IOException {
		indexInstance(entry, indexWriter);
	}
	
	/**
	 * Deletes from and then adds to the disk index; the change becomes visible only after
	 * refreshIndexSearcher reloads that disk index.
	 */
	public void updateInstance(DimensionNode entry) throws IOException {
		IndexReader reader = IndexReader.open(temporaryDirectoryForIndices);
		try {
			reader.deleteDocuments(new Term("instance_id",entry.getId()+""));
		} finally {
			reader.close();
		}
		openIndexWriter();
		addInstance(entry);
		closeIndexWriter();
		refreshIndexSearcher();
	}
	
	public void closeIndexWriter() throws IOException {
		indexWriter.close();
	}
	 
	public void refreshIndexSearcher() throws IOException {
		// Reloads the whole index from disk, so each update costs a full copy of the index into
		// memory.
		indexSearcher.close();
		ramDirectory = new RAMDirectory(temporaryDirectoryForIndices);
		indexSearcher = new IndexSearcher(ramDirectory);
	}
}
