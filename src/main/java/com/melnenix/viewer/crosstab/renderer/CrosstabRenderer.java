package com.melnenix.viewer.crosstab.renderer;

import com.ibm.icu.text.DecimalFormat;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.view.FormatUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class CrosstabRenderer {
	
	/**
	 * Map containing measure formatted DecimalFormat objects.
	 */
	private Map<String, DecimalFormat> decimalFormatMap;
	
	/**
	 * Creates internal objects and assigns default values.
	 *
	 */
	public CrosstabRenderer(){
		/**
		 * One decimal format object per measure and number format.
		 */
		
		decimalFormatMap = new HashMap<String, DecimalFormat>(2);
	}


	/**
	 * Returns DecimalFormat object contains measure specific formatting information.
	 * @param measureMeta
	 * @return
	 */
	private DecimalFormat getDecimalFormat(MeasureMeta measureMeta, String userNumberFormat) {
		
		// Create a key by adding measure name and user number format.
		String key = measureMeta.getName() + ":" + userNumberFormat;
		
		// The cache key is name + ":" + format, so each measure and user format pair builds its
		// format only once. A null format gives the key "name:null".
		if(!decimalFormatMap.containsKey(key)){
			DecimalFormat formNum = FormatUtil.getDecimalFormat(userNumberFormat);

			// Setting the minimum and maximum to the same value pins the decimal places; for 2
			// significant digits, 5 is shown as 5.00.
			formNum.setMaximumFractionDigits(measureMeta.getSignificantDigits());
			formNum.setMinimumFractionDigits(measureMeta.getSignificantDigits());
			decimalFormatMap.put(key, formNum);
		}

		return decimalFormatMap.get(key);
	}

	public abstract void renderCrosstab() throws IOException, ParserException;

	/**
	 * Returns string representation of measureData considering measure specific formatting.
	 * @param measureData
	 * @param measureMeta
	 * @return
	 */
	protected String formatMeasureValue(double measureData, MeasureMeta measureMeta, String userNumberFormat){
		
		// Infinite values show as N/A. NaN is not caught here and goes to the formatter.
		if(Double.isInfinite(measureData)) {
			return "N/A";
		}
		
		DecimalFormat format = getDecimalFormat(measureMeta, userNumberFormat);
		return format.format(measureData);
	}
	
}
