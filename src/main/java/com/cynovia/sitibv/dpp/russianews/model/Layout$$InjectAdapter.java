/*
 * Builds Layout instances for Dagger and fills in their injected fields. attach looks up bindings
 * by key for the parser, the entity factory, the signal factory and the members binding of Entity.
 * getDependencies reports all four as members-injection dependencies. get constructs a Layout with
 * its no-argument constructor and passes it to injectMembers, which sets the three fields and then
 * hands the object to the Entity binding so that inherited fields are injected too. attach must
 * run before get or injectMembers, because every binding field is null until then.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<Layout>} implementation which satisfies
 * a Dagger dependency on that class.
 */
public final class Layout$$InjectAdapter extends Binding<Layout>
implements MembersInjector<Layout>, Provider<Layout> {
	private Binding<EntityFactory> _entityFactory;
	private Binding<EntityDeliveryServiceParser> _entityParser;
	private Binding<SignalFactory> _signalFactory;
	private Binding<Entity> supertype;

	public Layout$$InjectAdapter() {
		// The first key is the provider key and the second is the members-injection key; the false
		// flag marks the binding as not a singleton, so each get call builds a new Layout.
		super("com.cynovia.sitibv.dpp.russianews.model.Layout", "members/com.cynovia.sitibv.dpp.russianews.model.Layout", false, Layout.class);
	}

	@SuppressWarnings("unchecked")
  	@Override public void attach(Linker linker) {
		_entityParser = (Binding<EntityDeliveryServiceParser>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser", Layout.class, getClass().getClassLoader());
		_entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", Layout.class, getClass().getClassLoader());
		_signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", Layout.class, getClass().getClassLoader());
		// The supertype is requested by its members key, so only field injection of Entity is
		// bound, not its construction.
		supertype = (Binding<Entity>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.model.Entity", Layout.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(
			Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		// All four are added only to the members-injection set, since they are read only while
		// fields are being injected.
		injectMembersBindings.add(_entityParser);
		injectMembersBindings.add(_entityFactory);
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(supertype);
	}

	@Override
	public Layout get() {
		Layout result = new Layout();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(Layout object) {
		object._entityParser = _entityParser.get();
		object._entityFactory = _entityFactory.get();
		object._signalFactory = _signalFactory.get();
		// Runs after the Layout-level fields are set; the Entity part of the object is filled by
		// the supertype's own binding.
		supertype.injectMembers(object);
	}

}
