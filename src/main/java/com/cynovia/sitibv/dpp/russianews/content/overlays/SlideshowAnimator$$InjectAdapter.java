package com.cynovia.sitibv.dpp.russianews.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class providing `Provider<T>` capabilities and injector functionality for the {SlideshowAnimator} class.
 */
public final class SlideshowAnimator$$InjectAdapter extends Binding<SlideshowAnimator>
	implements MembersInjector<SlideshowAnimator>
{

	/**
	 * Filled in attach(), and read in injectMembers(), which must run after it.
	 */
	private Binding<AnimatorSetFactory> _animatorSetFactory;

	public SlideshowAnimator$$InjectAdapter()
	{
		// A null provide key with a members key makes this binding inject fields only; it never
		// constructs instances. false marks it as not a singleton.
		super( null, "members/com.cynovia.sitibv.dpp.russianews.content.overlays.SlideshowAnimator", false,
			   SlideshowAnimator.class );
	}

	/**
	 * Establishes the linkage with Dagger.
	 */
	@Override
	public void attach( Linker linker )
	{
		// Looked up by fully qualified name, so this string must match the AnimatorSetFactory
		// class name.
		_animatorSetFactory =
			(Binding<AnimatorSetFactory>) linker.requestBinding( "com.cynovia.sitibv.dpp.russianews.content.overlays" +
																 ".AnimatorSetFactory", SlideshowAnimator.class,
																 getClass().getClassLoader()
			);
	}

	/**
	 * Retrieves the dependencies list for the enclosed dependencies.
	 */
	@Override
	public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
	{
		injectMembersBindings.add( _animatorSetFactory );
	}

	/**
	 * Performs dependency injection on the annotation's dependencies.
	 */
	@Override
	public void injectMembers( SlideshowAnimator object )
	{
		object._animatorSetFactory = _animatorSetFactory.get();
	}

}
