/*
 * Supplies FontUtils to the Dagger graph; get builds a fresh instance whose font map stays empty
 * until its first non-null lookup.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Adapter class generated for dagger injection.
 * 
 */
public final class FontUtils$$InjectAdapter extends Binding<FontUtils>implements Provider<FontUtils>
{

	public FontUtils$$InjectAdapter()
	{
		super("com.cynovia.sitibv.dpp.russianews.utils.FontUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.FontUtils", true, FontUtils.class);
	}

	@Override
	public FontUtils get()
	{
		final FontUtils result = new FontUtils();
		return result;
	}
}
