/*
 * Supplies FileUtils to the Dagger graph under its class name, with no members to inject; get
 * itself returns a new instance on each call.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Adapter class generated for dagger injection.
 * 
 */
public final class FileUtils$$InjectAdapter extends Binding<FileUtils>implements Provider<FileUtils>
{

	public FileUtils$$InjectAdapter()
	{
		super("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.FileUtils", true, FileUtils.class);
	}

	@Override
	public FileUtils get()
	{
		final FileUtils result = new FileUtils();

		return result;
	}
}
