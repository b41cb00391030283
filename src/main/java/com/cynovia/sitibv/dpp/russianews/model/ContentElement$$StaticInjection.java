/*
 * Sets ContentElement's static ModelObjectCache field through Dagger. attach requests the cache
 * binding from the linker, and inject must run after it, because inject stores the provided
 * instance in the static field that the cache lookups read.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class ContentElement$$StaticInjection extends StaticInjection {
	private Binding<ModelObjectCache> _modelObjectCache;

	@Override
	public void attach(Linker linker) {
		this._modelObjectCache = (Binding<ModelObjectCache>) linker
				.requestBinding(
						"com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache",
						ContentElement.class, getClass().getClassLoader());
	}

	@Override
	public void inject() {
		ContentElement._modelObjectCache = this._modelObjectCache.get();
	}
}
