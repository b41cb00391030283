/*
 * Supplies Dagger with a binding that builds a Collection and fills its injectable fields. attach
 * must run first: it looks up one binding for each of Collection's seven injected fields, plus the
 * members binding of ContentElement. getDependencies reports these bindings to the graph. get
 * builds the object with the no-argument constructor and hands it to injectMembers. injectMembers
 * sets Collection's own fields and then lets the superclass binding inject the inherited members.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<Collection>} implementation which satisfies
 * JIT bindings to Collection.
 */
public final class Collection$$InjectAdapter extends Binding<Collection>
		implements Provider<Collection>, MembersInjector<Collection> {
	/**
	 * Each binding stays null until attach resolves it, so get or injectMembers called before
	 * linking would fail.
	 */
	private Binding<EntityDeliveryServiceParser> _entityParser;
	private Binding<ObjectGraph> _applicationGraph;
	private Binding<EntityFactory> _entityFactory;
	private Binding<FileUtils> _fileUtils;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<SignalFactory> _signalFactory;
	private Binding<EntitlementService> _entitlementService;
	/**
	 * Binding for the members of the superclass ContentElement only, not a provider of
	 * ContentElement instances.
	 */
	private Binding<ContentElement> supertype;
	
	public Collection$$InjectAdapter() 
	{
		// Gives the provide key, the members key, a singleton flag of false so each get returns a
		// new Collection, and Collection as the type that requires these bindings.
		super("com.cynovia.sitibv.dpp.russianews.model.Collection", 
			  "members/com.cynovia.sitibv.dpp.russianews.model.Collection",
			  false, 
			  Collection.class);
	}

	/**
	* Used internally to link bindings/providers together at run time
	* according to their dependency graph.
	*/
	@SuppressWarnings("unchecked")
	@Override 
	public void attach(Linker linker) 
	{
		// Each lookup is keyed by the full class name and names Collection as the requiring type,
		// so a missing binding is reported against Collection.
		_entityParser = (Binding<EntityDeliveryServiceParser>)linker
				.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser", 
								Collection.class, getClass().getClassLoader());
		
		_applicationGraph = (Binding<ObjectGraph>) linker
				.requestBinding("dagger.ObjectGraph", 
								Collection.class, getClass().getClassLoader());
		
		_entityFactory = (Binding<EntityFactory>) linker
				.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", 
								Collection.class, getClass().getClassLoader());
		
		_fileUtils = (Binding<FileUtils>)linker
				.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", 
								Collection.class, getClass().getClassLoader());
		
		_deviceUtils = (Binding<DeviceUtils>)linker
				.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", 
								Collection.class, getClass().getClassLoader());
		
		_signalFactory = (Binding<SignalFactory>) linker
				.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", 
								Collection.class, getClass().getClassLoader());

		_entitlementService = (Binding<EntitlementService>) linker
				.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", 
						Collection.class, getClass().getClassLoader());
		
		// The members key asks only for field injection into ContentElement; the two flags tell
		// the linker that the superclass need not have injectable members and may be a library
		// binding.
		supertype = (Binding<ContentElement>) linker
				.requestBinding("members/com.cynovia.sitibv.dpp.russianews.model.ContentElement", 
								Collection.class, getClass().getClassLoader(), false, true);
	}

	/**
	* Adds the bindings needed to inject Collection's members.
	*/
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) 
	{
		// Every binding goes into the members set and none into the get set, because the
		// no-argument constructor itself needs nothing injected.
		injectMembersBindings.add(_entityParser);
		injectMembersBindings.add(_applicationGraph);
		injectMembersBindings.add(_entityFactory);
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(supertype);
	}
	/**
	* Returns a fully injected instance of Collection.
	*/
	@Override public Collection get() 
	{
		// The plain constructor sets none of the descriptor state, so the result holds injected
		// services only.
		Collection result = new Collection();
		injectMembers(result);
		
		return result;
	}
	/**
	* Injects dependencies through Collection's
    * injectable fields, then through its superclass's members.
	*/
	@Override
	public void injectMembers(Collection object)
	{
		// Each get call may create or reuse an instance depending on how that dependency is scoped
		// in the graph.
		object._entityParser = _entityParser.get();
		object._applicationGraph = _applicationGraph.get();
		object._entityFactory = _entityFactory.get();
		object._fileUtils = _fileUtils.get();
		object._deviceUtils = _deviceUtils.get();
		object._signalFactory = _signalFactory.get();
		object._entitlementService = _entitlementService.get();
		// The superclass is injected last, after Collection's own fields are set.
		supertype.injectMembers(object);
	}

}
