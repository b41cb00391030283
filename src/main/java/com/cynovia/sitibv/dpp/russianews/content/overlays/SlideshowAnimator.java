package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

/**
 * Crossfades one state view in and another out at the same time, and listens to its own animator
 * set for the end. Either view may be null, but not both.
 */
public class SlideshowAnimator
	implements Animator.AnimatorListener
{

	@Inject
	AnimatorSetFactory _animatorSetFactory;

	private Signal.Handler< StateView > _handler;
	private boolean _isCanceled = false;
	private boolean _isTerminated = false;
	private final AnimatorSet _animatorSet;
	private final StateView _fadeInView;
	private final StateView _fadeOutView;
	private final boolean _needsSoftwareRendering;
	private final MultiStateOverlayView _msoView;
	private final Object _synchronizer;

	/**
	 * Injection must run first, because the factory it fills is used below to build the animator
	 * set.
	 */
	public SlideshowAnimator( MultiStateOverlayView msoView, StateView fadeInView, StateView fadeOutView, int fadeDuration,
							  SignalFactory signalFactory, Object synchronizer )
	{
		// Inject dependencies.
		MainApplication.getApplication().getApplicationGraph().inject( this );

		// Sanity.
		if ( fadeInView == null && fadeOutView == null )
		{
			throw new InvalidParameterException( "Cannot create a crossfade animation without at least one view object." );
		}

		_msoView = msoView;
		_fadeInView = fadeInView;
		_fadeOutView = fadeOutView;
		_synchronizer = synchronizer;

		_animatorSet = _animatorSetFactory.createAnimatorSet();

		// Create the animators for the views.
		Collection<Animator> animators = new ArrayList<Animator>();

		if ( fadeInView != null )
		{
			ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat( _fadeInView, "alpha", 0f, 1f );
			fadeInAnimation.setDuration( fadeDuration );
			animators.add( fadeInAnimation );
		}

		if ( fadeOutView != null )
		{
			ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat( _fadeOutView, "alpha", 1f, 0f );
			fadeOutAnimation.setDuration( fadeDuration );
			animators.add( fadeOutAnimation );
		}

		_animatorSet.addListener( this );
		_animatorSet.playTogether( animators );

		// True only on API level 15. There, both views use software layers while animating.
		_needsSoftwareRendering = Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	/**
	 * Sets the handler invoked with the fade-in view when the animations complete and the views are in their end
	 * states.
	 *
	 * @param handler the completion handler
	 */
	public void setAnimationsCompleteHandler( Signal.Handler< StateView > handler )
	{
		_handler = handler;
	}

	/**
	 * Starts the fade out/ in animation sequence and transitions the views to their end states.
	 * Note: May be cancelled after transitions have begun.
	 */
	public void start()
	{
		// The lock object can be shared by several animators, so start and terminate exclude each
		// other across all of them.
		synchronized ( _synchronizer )
		{
			// Prevent from starting should the animator have been terminated while waiting for the other animator to
			// reach this critical region.
			if ( !_isTerminated )
			{
				if ( _fadeInView != null )
				{
					if ( _needsSoftwareRendering )
					{
						_fadeInView.setLayerType( View.LAYER_TYPE_SOFTWARE );
					}

					// Lifts the overlay view's visibility blocker before the fade starts, so the
					// fade-in view can show as its alpha rises from 0.
					_fadeInView.getLifecycleDelegate().removeVisibilityBlocker( _msoView );
				}

				if ( _fadeOutView != null && _needsSoftwareRendering )
				{
					_fadeOutView.setLayerType( View.LAYER_TYPE_SOFTWARE );
				}

				_animatorSet.start();
			}
		}
	}

	/**
	 * Halts the animation transitions and blocks the visibility of the fade-out view. Does nothing if already
	 * cancelled.
	 */
	public void cancel()
	{
		terminate( false );
	}

	/**
	 * @return Whether the animation has been cancelled.
	 */
	public boolean isCanceled()
	{
		return _isCanceled;
	}

	/**
	 * hasEnded is true when called from onAnimationEnd and false when called from cancel(). Once
	 * cancelled, later calls do nothing. After either path, _isTerminated keeps start() from
	 * running the set.
	 */
	private void terminate( boolean hasEnded )
	{
		synchronized ( _synchronizer )
		{
			if ( !_isCanceled )
			{
				_isTerminated = true;

				if ( !hasEnded )
				{
					// Mark as cancelled before ending the animation so that the onAnimationEnd() callback triggered
					// by end() does nothing, then restore the layer type when using software rendering.
					_isCanceled = true;

					if ( _animatorSet.isRunning() )
					{
						_animatorSet.end();
					}

					if ( _fadeInView != null && _needsSoftwareRendering )
					{
						_fadeInView.setLayerType( View.LAYER_TYPE_HARDWARE );
					}

					if ( _fadeOutView != null && _needsSoftwareRendering )
					{
						_fadeOutView.setLayerType( View.LAYER_TYPE_HARDWARE );
					}
				}

				if ( _fadeOutView != null )
				{
					// In both paths, the fade-out view gets the overlay view as a visibility
					// blocker, so it stays hidden after fading or being cut off.
					_fadeOutView.getLifecycleDelegate().addVisibilityBlocker( _msoView );
				}

				// Only a natural end reports to the handler. Cancelling never dispatches.
				if ( hasEnded && _handler != null )
				{
					_handler.onDispatch( _fadeInView );
				}
			}
		}
	}

	@Override
	public void onAnimationStart( Animator animation )
	{
		// Nothing to do here.
	}

	@Override
	public void onAnimationEnd( Animator animation )
	{
		terminate( true );
	}

	@Override
	public void onAnimationCancel( Animator animation )
	{
		// Nothing to do here.
	}

	@Override
	public void onAnimationRepeat( Animator animation )
	{
		// Nothing to do here.
	}

}
