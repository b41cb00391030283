/*
 * Declares one check deciding whether a ModificationKey is accepted.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

public interface KeyValidator
{
	public boolean validateKey(final ModificationKey key);
}
