/*
 * A rules-loading failure that carries a message only; handlers that catch
 * RulesLoadingFailedException also catch it.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions;

public class InvalidBaseRuleFileException extends RulesLoadingFailedException {
	
	public InvalidBaseRuleFileException(String msg){
		super(msg);
	}

}
