package com.cynovia.sitibv.dpp.russianews.transition;

import android.transition.Transition;

/**
 * A transition listener whose callbacks all do nothing, so a subclass overrides only the ones it
 * needs (CollectionActivity overrides onTransitionEnd alone).
 */
public class SimpleTransitionListener implements Transition.TransitionListener
{
	@Override
	public void onTransitionStart(Transition transition)
	{
	}

	@Override
	public void onTransitionEnd(Transition transition)
	{
	}

	@Override
	public void onTransitionCancel(Transition transition)
	{
	}

	@Override
	public void onTransitionPause(Transition transition)
	{
	}

	@Override
	public void onTransitionResume(Transition transition)
	{
	}
}
