package com.dorsavik.expensemap.framework.util;

import java.util.ArrayList;
import java.util.List;

/**
 * <br><em><b>Summary : </b></em> This class is used to collect error messages
 *     during validation, so that they can be displayed in the UI for the user.
 */
public class ErrorCollector {
	
	/**
	 * Errors stay in the list until reset, and the same instance may be reused across validations.
	 */
	private List errors = new ArrayList();
	
	
	/**
	 *  If errors list size is more than 0 then there are errors in the list.
	 * @return boolean
	 */
	
	public boolean isErrorLogged(){
		// True once any error has been added since the last reset.
		return (errors.size() > 0);
	}

	/**
	 * <br><em><b>Summary : </b></em> Clears the collected errors so the collector can be reused.
	 *             
	 */
	public void resetErrorColllector() {
		// actually as memory area is same please make sure collector is clear before starting another set or
		// else error will be twice in ui one as user input and validation again as validation error
		errors.clear();
	}
	
	
	/**
	 * <br><em><b>Summary : </b></em> Adds an error to the collection
	 * @param error
	 */
	public void addError(String error){
		errors.add(error);
	}

}
