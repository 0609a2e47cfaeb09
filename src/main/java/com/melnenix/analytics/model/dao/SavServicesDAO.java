package com.melnenix.analytics.model.dao;

import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.valueobjects.AttributeVO;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;
import java.util.Locale;

/**
 * Data Access Object interface.
 * 
 */
public interface SavServicesDAO {

	/**
	 * Loads all dimensions which is supported by cube.
	 * Total list of dimensions can be restricted via Cube Admin.
	 * 
	 * @param cubeId - id of cube
	 * @exception DataAccessException
	 * @return DimensionVO[]
	 */
	public DimensionVO[] getDimensions(String cubeId) throws DataAccessException;

	/**
	 * Loads all measures which is supported by cube.
	 * 
	 * @exception DataAccessException
	 * @return MeasureVO[]
	 */
	public MeasureVO[] getMeasures() throws DataAccessException;
	
	/**
	 * get all measures from master table
	 * 
	 * @return{@linkplain List<MeasureVO>}List of all measures in master table
	 * @exception DataAccessException
	 */
	public List<MeasureVO> getMeasuresList () throws DataAccessException;
	
	/**
	 * get all base measures for popup display
	 * @return{@linkplain List<MeasureVO>}List of all base measures 
	 * @exception DataAccessException
	 */
	public List<MeasureVO> getBaseMeasuresList () throws DataAccessException;

	/**
	 * Get attributes for a transaction defined in cube.xml
	 * 
	 * @param transactionId - The Id of transaction
	 * @exception DataAccessException
	 * @return AttributeVO[] - attributes
	 */
	public AttributeVO[] getTransactionAttributes(String transactionId) throws DataAccessException;

	
	/**
	 * gets the list of security filter defined for the current user and cube
	 * @param cubeName
	 * @return List<DimensionFilter> list of dimesion filter 
	 * @exception DataAccessException
	 */
	public List<DimensionFilter> getSecurityFilters(String cubeName) throws DataAccessException;
	
	
	/**
	 * Get preferences for user.<br>
	 * This is generally called while initializing the parameters for report.
	 * Additional columns per user requirement.
	 * @param transactionId - The Id of transaction
	 * @param locale - Current locale of the user.
	 * @return ColumnVO[] - preferred columns
	 * @exception DataAccessException
	 */
	public ColumnVO[] getTransactionPreferences(String transactionId, Locale locale)  throws DataAccessException;
	
	/**
	 * gets the list of session filter defined in cube.xml
	 * @param cubeName
	 * @return List<DimensionFilter> list of dimensionfilter 
	 * @exception DataAccessException
	 */
	public List<DimensionFilter> getSessionFilters(String cubeName) throws DataAccessException;
	
	/**
	 *  gets the list of context filter defined in session
	 * @param session
	 * @return List<DimensionFilter> list of dimesionfilter 
	 * @exception DataAccessException
	 */
	public List<DimensionFilter> getContextFilters(ZSession session) throws DataAccessException;
	
	
	/**
	 * Gets the default measures for the given cube and transaction.
	 * @param cubeName
	 * @param txnName
	 * @return List<MeasureMeta> list of default measures
	 * @throws DataAccessException
	 */
	public List<MeasureMeta> getDefaultMeasure(String cubeName, String txnName) throws DataAccessException;
	
}
