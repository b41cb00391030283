/*
 * Empty injectable singleton with a no-argument constructor and no state.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TimeUtils {
	
	@Inject
	public TimeUtils() {}
	
}
