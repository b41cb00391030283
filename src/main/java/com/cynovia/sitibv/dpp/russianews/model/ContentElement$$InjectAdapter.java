/*
 * Lets Dagger build ContentElement objects and fill in their injected fields. attach asks the
 * linker for the EntitlementService binding and for the members binding of the Entity superclass,
 * and getDependencies reports both. get creates an instance with the no-argument constructor and
 * then calls injectMembers. attach must run before get or injectMembers, because both read the
 * bindings it sets.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ContentElement$$InjectAdapter extends Binding<ContentElement> implements MembersInjector<ContentElement>, Provider<ContentElement> {
	private Binding<EntitlementService> _entitlementService;
	private Binding<Entity> supertype;

	public ContentElement$$InjectAdapter() {
		// The first key names the provided type and the second its members-injection key; false
		// means the binding is not a singleton.
		super("com.cynovia.sitibv.dpp.russianews.model.ContentElement<T>",
				"members/com.cynovia.sitibv.dpp.russianews.model.ContentElement",
				false, ContentElement.class);
	}

	@Override
	public void attach(Linker linker) {
		this._entitlementService = (Binding<EntitlementService>) linker
				.requestBinding(
						"com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService",
						ContentElement.class, getClass().getClassLoader());
		this.supertype = (Binding<Entity>) linker.requestBinding(
				"members/com.cynovia.sitibv.dpp.russianews.model.Entity",
				ContentElement.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(this._entitlementService);
		injectMembersBindings.add(this.supertype);
	}

	@Override
	public ContentElement get() {
		ContentElement result = new ContentElement();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ContentElement object) {
		object._entitlementService = this._entitlementService.get();
		// The subclass field is set first, then the Entity binding fills in the inherited injected
		// fields of the same object.
		this.supertype.injectMembers(object);
	}
}
