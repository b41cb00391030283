/*
 * Supplies CollectionFragment objects to a Dagger object graph. attach looks up three bindings by
 * their type-name keys. getDependencies reports them as field dependencies. injectMembers copies
 * each binding's value into the matching fragment field, and get builds a fragment and then runs
 * injectMembers on it. attach must run before get or injectMembers, because until then the binding
 * fields are null.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewUtils;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ViewControllerFactory;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency-injection adapter for the collection fragment objects
 */
public final class CollectionFragment$$InjectAdapter extends Binding<CollectionFragment> implements Provider<CollectionFragment>, MembersInjector<CollectionFragment> 
{
	private Binding<ViewControllerFactory> _controllerFactory;
	private Binding<CollectionViewUtils> _collectionViewUtils;
	private Binding<SignalFactory> _signalFactory;

	public CollectionFragment$$InjectAdapter() 
	{
        // The first key is for providing the type and the second is for members injection; false
        // makes the binding non-singleton, so each get builds a new fragment.
        super("com.cynovia.sitibv.dpp.russianews.collectionview.CollectionFragment", "members/com.cynovia.sitibv.dpp.russianews.collectionview.CollectionFragment", false, CollectionFragment.class);
    }

	/**
	 * Links into the binding graph to resolve dependencies
	 */
    @SuppressWarnings("unchecked")
    @Override
	public void attach(Linker linker) 
    {
    	// CollectionFragment.class is passed as the requesting type, so the linker can name which
    	// type needed a binding it cannot resolve.
    	_controllerFactory = (Binding<ViewControllerFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.ViewControllerFactory", CollectionFragment.class, getClass().getClassLoader());
		_collectionViewUtils = (Binding<CollectionViewUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewUtils", CollectionFragment.class, getClass().getClassLoader());
		_signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", CollectionFragment.class, getClass().getClassLoader());
    }
    
    /**
     * Adds the bindings needed for members injection to the given binding set
     */
    @Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) 
    {
    	// All three go into the members set and none into the constructor set, because the
    	// fragment is built with its no-argument constructor and only its fields are injected.
    	injectMembersBindings.add(_controllerFactory);
    	injectMembersBindings.add(_collectionViewUtils);
    	injectMembersBindings.add(_signalFactory);
	}
    
    /**
     * Provide the binding with an instantiated object with its members injected
     */
    @Override
    public CollectionFragment get() 
    {
    	CollectionFragment result = new CollectionFragment(); 
        injectMembers(result);
        return result;
    }
    
    /**
     * Injects the given object with dependencies
     */
    @Override
    public void injectMembers(CollectionFragment object) 
    {
    	// The fragment fields are package-private, which lets this adapter in the same package
    	// assign them directly.
    	object._controllerFactory = _controllerFactory.get();
    	object._collectionViewUtils = _collectionViewUtils.get();
    	object._signalFactory = _signalFactory.get();
    }
}
