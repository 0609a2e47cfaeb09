package com.melnenix.zport.crosstab.service;

import com.melnenix.zport.crosstab.util.CrosstabPropertiesReader;

import java.io.File;
import java.io.FileFilter;
import java.io.IOError;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jdbm.RecordManager;
import jdbm.RecordManagerFactory;

import org.apache.log4j.Logger;

/**
 * This is for creating persistence data structures for crosstab calculation
 */

public class TabulationMapGenerator {

	private static final Logger loggerCrossTab = Logger.getLogger("com.expensemap.crosstab");

	private int counter = 0;
	private long cacheSize = 0;
	private RecordManager recman;
	private String fileName = ""; // file name for temp cache

	public TabulationMapGenerator(String fileName) {
		this.fileName = fileName;
	}

	private void initRecordManager() throws IOException {

		// Calculating the total memory and depending on that adjusting the cache size
		double memory = Runtime.getRuntime().totalMemory();
		// Heap size in gigabytes, so cacheSize grows with it: with 20000 as the base and a 4 GB
		// heap the cache holds 80000 records; below 1 GB the factor stays 1.
		memory = memory / (1024 * 1024 * 1024);
		cacheSize = CrosstabPropertiesReader.getInstance().getIntProperty("TABULATION_CACHE_PERSIST_SIZE", 20000).intValue();
		cacheSize = (long) (cacheSize * Math.max(1, memory));

		Properties prop = new Properties();
		prop.put("jdbm.disableTransactions", "true");
		prop.put("jdbm.cache.size", cacheSize);
		prop.put("jdbm.cache.type", "mru");

		String filePath = getTempFileDirectory();

		File tempDir = new File(filePath);
		if (!tempDir.isDirectory()) {
			tempDir.mkdir();
		}
		// remove all invalid character before creating file
		fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "__");
		fileName = fileName + "_" + System.currentTimeMillis();
		loggerCrossTab.info("Creating temp location path : " + filePath + fileName + "Cache Size is after calculation : " + cacheSize);
		recman = RecordManagerFactory.createRecordManager(filePath + fileName, prop);
	}

	/**
	 * Create and return a persistent implementation of Map
	 * 
	 * @return a Map instance
	 */
	@SuppressWarnings("unchecked")
	public <K extends Comparable<K>, V> Map<K, V> createTabulationTreeNodeMap(String name) {
		Map<K, V> mapa = null;
		// A missing property parses as false, so maps stay in memory unless persistence is enabled
		// explicitly.
		boolean cachePersist = Boolean.parseBoolean(CrosstabPropertiesReader.getInstance().getProperty("TABULATION_CACHE_PERSIST"));

		if (cachePersist) {
			try {
				/**
				 * Unable to use any other option Apart from this Single instance of record manager , as creating multiple instances somehow resulting in
				 * mulitple opening of same file but not able to write the data to file so end up with 0 bytes file
				 */
				if (recman == null) {
					// Only one record manager is created per generator, and every persistent map
					// made here shares its file.
					initRecordManager();
					mapa = new TabulationMap<K, V>(this, name);
					loggerCrossTab.info("Disc caching");
				} else {
					mapa = new TabulationMap<K, V>(this, name);
					loggerCrossTab.info("Disc caching");
				}
			} catch (IOException e) {
				loggerCrossTab.warn("Cannot use persistance caching as it cannot read/write from file, "
						+ "reporting server restart is recommended", e);
				// throw exception and stop processing
				throw new RuntimeException("IOException", e);
			} catch (IOError e) {
				loggerCrossTab.warn("Cannot use persistance caching as it cannot read/write from file, "
						+ "reporting server restart is recommended", e);
				// throw exception and stop processing
				throw new RuntimeException("IOException", e);
			}

		} else {
			mapa = new HashMap<K, V>();
			loggerCrossTab.info("Inmemory caching");
		}

		return mapa;
	}

	/**
	 * Returns the recordmanager since this class manages it
	 */
	public RecordManager getRecordManager() {
		return recman;
	}

	public void commitIfRequired() {
		if (isClosed()) {
			return;
		}
		counter++;
		// Commits once every cacheSize writes; the counter is then reset.
		if (counter == cacheSize) {
			commit();
			counter = 0;
		}
	}

	public void commit() {
		try {
			recman.commit();
		} catch (IOException e) {
			loggerCrossTab.error("Error while commiting changes to file, reporting server restart is recommended", e);
			throw new RuntimeException("IOException", e);
		}
	}

	/**
	 * All the temporary files are stored in a SpendTempCache directory under the working directory
	 * 
	 * @return file location
	 */
	private String getTempFileDirectory() {
		File f = new File(".");
		String path = f.getAbsolutePath();
		// The getAbsolutePath of "." ends in "." and no separator is added, so the folder name is
		// joined straight onto that dot.
		path = path + "SpendTempCache" + File.separator;
		return path;
	}

	public boolean isClosed() {
		return recman == null;
	}

	public void clearCache() {
		try {
			if (!isClosed()) {
				recman.clearCache();
			}
		} catch (IOException e) {
			loggerCrossTab.error("Error while cleaning the cache in RecordManager", e);
		}
	}

	public void defrag() {
		try {
			if (!isClosed()) {
				recman.defrag();
			}
		} catch (IOException e) {
			loggerCrossTab.error("Error while defrag the contents in RecordManager", e);
		}
	}

	public void close() {
		try {
			if (!isClosed()) {
				recman.close();
				deleteClosedFiles();
			}
		} catch (IOException e) {
			loggerCrossTab.error("Error while closing the RecordManager stream", e);
		} catch (Exception se) {
			loggerCrossTab.error("Error while closing the RecordManager stream", se);
		}
	}

	/**
	 * Deletes every file in the cache directory, including files that belong to other generators.
	 */
	public void deletePersistedCache() {
		String deleteFilePath = getTempFileDirectory();
		File tempDir = new File(deleteFilePath);
		System.out.println("Deleting cache files if any from path : " + deleteFilePath);
		File[] cacheFiles = tempDir.listFiles();
		if (cacheFiles == null) {
			return; // no temp directory available so nothing to delete
		}
		for (File file : cacheFiles) {
			file.delete();
		}
	}

	private void deleteClosedFiles() {
		String deleteFilePath = getTempFileDirectory();
		File tempDir = new File(deleteFilePath);
		if (!tempDir.isDirectory()) {
			return; // return as no temp directory available so nothing to delete
		}
		System.out.println("Deleting files from path : " + deleteFilePath);
		File[] toBeDeleted = tempDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Matches on the prefix of the generated file name, so it also removes the record
				// manager's extra files that start with that name.
				return pathname.getName().startsWith(fileName);
			}
		});
		for (File f : toBeDeleted) {
			f.delete();
		}
	}
}
