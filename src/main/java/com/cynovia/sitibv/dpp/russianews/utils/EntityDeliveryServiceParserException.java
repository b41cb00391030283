package com.cynovia.sitibv.dpp.russianews.utils;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

/**
 * Exception that is thrown when an error occurs during parsing an Entities Delivery Service.
 */
//CHECKSTYLE:OFF
public class EntityDeliveryServiceParserException extends Exception {
	
	//CHECKSTYLE:ON
	/**
	 * Default serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new parser exception with the specified message.
	 * 
	 * @param string
	 *            the detail message
	 */
	public EntityDeliveryServiceParserException(String string) {
		super(string);
		// Every construction logs under PARSING, even if the exception is never thrown or is
		// caught silently.
		DpsLog.e(DpsLogCategory.PARSING, string);
	}

	/**
	 * Constructs a new parser exception .
	 * 
	 * @param throwable
	 *            the original exception
	 */
	public EntityDeliveryServiceParserException(Throwable throwable) {
		super(throwable);
		// The cause is logged at creation time, so a rethrown wrapper can log the same failure
		// again.
		DpsLog.e(DpsLogCategory.PARSING, throwable);
	}
}
