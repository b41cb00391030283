package com.cynovia.sitibv.dpp.russianews.collectionview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewController;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewUtils;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAt;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ViewControllerFactory;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.CollectionView;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import javax.inject.Inject;

/**
 * Fragment for displaying an individual collection in an issue. 
 */
public class CollectionFragment extends Fragment
{	
	/*
	 * Controller used to manage the fragment contents
	 */
	private CollectionViewController _collectionController = null;
	
	/*
	 * View object representing the fragment contents
	 */
	private CollectionView _contentView = null;
	
	/*
	 * Reference to the view transition overlay
	 */
	private View _transitionView = null;
	
	/*
	 * Reference to the transition name in shared elements container
	 */
	private String _transitionName = null;
	
	/**
	 * Reference to the controller factory
	 */
	@Inject
	ViewControllerFactory _controllerFactory;
		
	/**
	 * Reference to the collection view utilities object
	 */
	@Inject
	CollectionViewUtils _collectionViewUtils;
	
	/**
	 * Reference to the signal factory
	 */
	@Inject
	SignalFactory _signalFactory;
	
	/**
	 * Signal dispatched when the fragment is started
	 */
	private final SignalFactory.SignalImpl<Void> _fragmentStartedSignal;
	
	/**
	 * Signal dispatched when the fragment is resumed
	 */
	private final SignalFactory.SignalImpl<Void> _fragmentResumedSignal;
	
	/**
	 * Signal dispatched when the fragment is paused
	 */
	private final SignalFactory.SignalImpl<Void> _fragmentPausedSignal;
	
	/**
	 * Signal dispatched when the fragment is stopped
	 */
	private final SignalFactory.SignalImpl<Void> _fragmentStoppedSignal;
	
	/**
	 * Signal dispatched when the fragment is destroyed
	 */
	private final SignalFactory.SignalImpl<Void> _fragmentDestroyedSignal;
	
	/**
	 * Constructor.
	 */
	public CollectionFragment()
	{
		// Injection has to run before the signals are created, because _signalFactory is an
		// injected field and is null until then.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_fragmentStartedSignal = _signalFactory.createSignal(); 
		_fragmentResumedSignal = _signalFactory.createSignal();
		_fragmentPausedSignal = _signalFactory.createSignal();
		_fragmentStoppedSignal = _signalFactory.createSignal();
		_fragmentDestroyedSignal = _signalFactory.createSignal();
	}

	/**
	 * Create the view for the given fragment.
	 * @return content view associated with the fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		DpsLog.d(DpsLogCategory.FRAGMENT, "%s@%s - onCreateView()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
		
		// get a reference to the hosting activity
		CollectionActivity mainActivity = (CollectionActivity)this.getActivity();
		
		// The view is kept across view recreation. An Android view can have only one parent, so it
		// is detached from the old container before being returned again.
		if (_contentView != null)
		{
			if (_contentView.getParent() instanceof ViewGroup)
			{
				((ViewGroup)_contentView.getParent()).removeView(_contentView);
			}
			
			// sync the HUD elements to the saved state of the FOCUS element
			CollectionContext context = _collectionController.getCollectionContext();
			
			// When a context exists, the HUD is pointed back at it and shows the element that had
			// focus.
			if (context != null)
			{
				mainActivity.getHudViewController().setCollectionContext(context);
				CollectionElement ce = context.getCollectionElementInFocus();
				mainActivity.getHudViewController().setFocusContent(ce, ce.getContentElement());
			}
			
			return _contentView;
		}

		// A load_at argument means the fragment was opened inside the activity and may animate in.
		// Loading from the activity intent means no transition is expected.
		LoadAt loadAt;
		
		// used to determine if a view transition was involved in the loading of this fragment
		boolean hasTransition = true;
		
		// check the arguments bundle for a loadAt parameter
		Bundle args = this.getArguments();

		// check arguments for this fragment instance
		if (args != null && args.containsKey("load_at"))
		{
			// retrieve the loadAt object from the arguments
			loadAt = (LoadAt)args.getSerializable("load_at");
		}
		else
		{
			// retrieve the load information from the intent
			loadAt = _collectionViewUtils.getLoadAtFromIntent(this.getActivity().getIntent());
			hasTransition = false;
		}
		
		// instantiate collection controller with top level collection element
		_collectionController = _controllerFactory.createCollectionViewController(mainActivity, mainActivity.getHudViewController(), this, loadAt);
		
		// cast to a collection view
		_contentView = _collectionController.getView();

		// get the collection 
		CollectionElement collectionItem = _collectionController.getCollectionElement();
		
		// get a reference to the transition overlay
		_transitionView = _contentView.findViewById(R.id.shared_view_placeholder);
		
		// if device supports transitions, and a transition is expected 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.getSharedElementEnterTransition() != null)
		{
			// set the transition overlay name
			_transitionView.setTransitionName(_transitionName);
		}
		else
		{
			// no transitions
			hasTransition = false;
		}
		
		// if there is no collection element provided or if this is a sideloaded magazine
		if (collectionItem == null || collectionItem.getContentElement().isSideloaded() || !hasTransition)
		{
			// set the activity transition as completed and don't wait for the animation to end
			_collectionController.setActivityTransitionCompleted();
			
			// immediately hide the transition overlay
			hideTransitionView();
		}
		
		return _contentView;
	}
	
	/**
	 * Sets the transition overlay to hidden
	 */
	@SuppressLint("NewApi")
	public void hideTransitionView()
	{
		// set the activity transition as completed and no longer necessary
		_collectionController.setActivityTransitionCompleted();
		
		// create animation to hide the transition overlay
		ObjectAnimator dismissAnimator = ObjectAnimator.ofFloat(_transitionView, View.ALPHA, 1.0f, 0.0f);
		// Fades from fully opaque to transparent over 1000 ms. When it ends, the view is set
		// INVISIBLE so it stops being drawn and no longer takes touches.
		dismissAnimator.setDuration(1000);
		dismissAnimator.addListener(new Animator.AnimatorListener()
		{
			
			@Override
			public void onAnimationStart(Animator animation)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// set transition overlay visibility to INVISIBLE when animation is complete
				_transitionView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
				
			}
		});
		dismissAnimator.start();
	}
	
	/**
	 * Start the collection fragment.
	 */
	@Override
	public void onStart()
	{
		DpsLog.d(DpsLogCategory.FRAGMENT, "%s@%s - onStart()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
		
		// dispatch the fragment started signal
		super.onStart();
		_fragmentStartedSignal.dispatch(null);
	}
	
	/**
	 * Resume the collection fragment.
	 */
	@Override
	public void onResume()
	{
		DpsLog.d(DpsLogCategory.FRAGMENT, "%s@%s - onResume()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
		
		// dispatch the fragment resumed signal
		super.onResume();
		
		// The controller is null if onCreateView never ran, so lifecycle calls must tolerate its
		// absence.
		if (_collectionController != null)
		{
			_collectionController.onResume();
		}
		
		// The controller is resumed before listeners are signalled, so listeners see an already
		// resumed controller.
		_fragmentResumedSignal.dispatch(null);
	}
	
	/**
	 * Pause the collection fragment.
	 */
	@Override
	public void onPause()
	{
		DpsLog.d(DpsLogCategory.FRAGMENT, "%s@%s - onPause()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
		
		// dispatch the fragment paused signal
		super.onPause();
		
		if (_collectionController != null)
		{
			_collectionController.onPause();
		}
		
		// The controller is paused before the paused signal goes out.
		_fragmentPausedSignal.dispatch(null);
	}
	
	/**
	 * Stop the collection fragment.
	 */
	@Override
	public void onStop()
	{
		DpsLog.d(DpsLogCategory.FRAGMENT, "%s@%s - onStop()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
		
		// dispatch the fragment stopped signal
		super.onStop();
		_fragmentStoppedSignal.dispatch(null);
	}
	
	/**
	 * Destroy the collection fragment.
	 */
	@Override
	public void onDestroy()
	{
		DpsLog.d(DpsLogCategory.FRAGMENT, "%s@%s - onDestroy()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
		
		// The controller is torn down first, then the destroyed signal is sent, and the superclass
		// is called last.
		if (_collectionController != null)
		{			
			// destroy the collection controller and clean up its resources
			_collectionController.onDestroy();
		}
		
		// dispatch the fragment destroyed signal
		_fragmentDestroyedSignal.dispatch(null);
		
		// call the superclass method
		super.onDestroy();
	}
	
	/**
	 * Get the collection fragment context
	 * @return collection fragment context, may return null
	 */
	public CollectionContext getCollectionContext()
	{
		// This may only be called after onCreateView, because _collectionController is null before
		// then. The returned context may itself be null.
		return _collectionController.getCollectionContext();
	}
	
	/**
	 * Get the transition view associated with the fragment
	 * @return transition view
	 */
	public View getTransitionView()
	{
		return _transitionView;
	}
	
	/**
	 * Set the name of the transitionView
	 * @param name the name to set for the transitionView
	 */
	public void setTransitionName(String name)
	{
		_transitionName = name;
	}
	
	/**
	 * Get signal dispatched when the fragment is resumed
	 * @return fragment resumed signal
	 */
	public Signal<Void> getResumedSignal()
	{
		return _fragmentResumedSignal;
	}
	
	/**
	 * Get signal dispatched when the fragment is paused
	 * @return fragment paused signal
	 */
	public Signal<Void> getPausedSignal()
	{
		return _fragmentPausedSignal;
	}
	
	/**
	 * Get signal dispatched when the fragment is destroyed
	 * @return fragment destroyed signal
	 */
	public Signal<Void> getDestroyedSignal()
	{
		return _fragmentDestroyedSignal;
	}
}
