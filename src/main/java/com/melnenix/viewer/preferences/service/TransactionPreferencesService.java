/*
 * Declares storage operations for transaction preference masters keyed by user and cube: lookup by
 * id, user name or preference name, a name-clash check, saving with an ordered column list, saving
 * as default, and bulk delete.
 */
package com.melnenix.viewer.preferences.service;

import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.EMTransactionPreferencesMaster;

import java.util.List;

public interface TransactionPreferencesService {
	
	public EMTransactionPreferencesMaster getTransactionPreferenceById (String id);
	/**
	 * An empty or null id means a new record is being named.
	 */
	public boolean  transactionPreferencesExistsWithName(String id, String name, String user, String cube);
	public List<EMTransactionPreferencesMaster> getAllTransactionPreferencesByUser(String user,String cubeId);
	public EMTransactionPreferencesMaster saveEMTransactionPreferencesMaster(EMTransactionPreferencesMaster tpm,List<ColumnMeta> columnMetas);
	
	public EMTransactionPreferencesMaster findByACUserName(String name, String cubeId);
	public List<EMTransactionPreferencesMaster>  findByTransactionPreferenceName(String name, String cubeId);
	public EMTransactionPreferencesMaster setDefaultEMTransactionPreferencesMaster(EMTransactionPreferencesMaster tpm);
	public void deleteTransactionPreferencesMaster(List<String> deleteTransactionPreferencesMaster);
}
