/*
 * Fills the SignalFactory field of an AbstractContentViewModel through Dagger's linker. attach
 * resolves the SignalFactory binding, getDependencies reports it as a members-injection
 * dependency, and injectMembers copies its current value into the target. attach must therefore
 * run before any injection.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.model;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractContentViewModel$$InjectAdapter extends Binding<AbstractContentViewModel> implements MembersInjector<AbstractContentViewModel>
{
	private Binding<SignalFactory>	_signalFactory;

	public AbstractContentViewModel$$InjectAdapter()
	{
		// Passes no provides key, the members key for the class and false for singleton, so this
		// binding only injects fields into existing instances.
		super(null, "members/com.cynovia.sitibv.dpp.russianews.collectionview.model.AbstractContentViewModel", false, AbstractContentViewModel.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", AbstractContentViewModel.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_signalFactory);
	}

	@Override
	public void injectMembers(AbstractContentViewModel object)
	{
		object._signalFactory = _signalFactory.get();
	}

}
