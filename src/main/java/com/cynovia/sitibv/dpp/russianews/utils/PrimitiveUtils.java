/*
 * Static helpers that unbox wrapper values and substitute a fallback for null: false or a given
 * default for Boolean, and -1 for Integer and Float.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

public class PrimitiveUtils
{

	public static boolean safeAssign(Boolean value)
	{
		return value != null ? value.booleanValue() : false;
	}
	
	public static boolean safeAssign(Boolean value, boolean defaultValue)
	{
		return value != null ? value.booleanValue() : defaultValue;
	}
	
	public static int safeAssign(Integer value)
	{
		return value != null ? value.intValue() : -1;
	}
	
	public static float safeAssign(Float value)
	{
		return value != null ? value.floatValue() : -1;
	}
	
}
