/*
 * Wraps one state of a multi-state overlay as a view group that builds that state's child overlay
 * views on first use and scales their layout. The lifecycle delegate creates the children on the
 * first onInView, onNear, onFar or onOutside, then forwards every lifecycle call to them. Two
 * ContentReadyHandlers link the children's readiness to this view's ready state and to a
 * visibility blocker on each child. Measurement and layout multiply each child's unscaled bounds
 * by _scalingFactor, and scaling changes are pushed down to scalable children.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cynovia.sitibv.dpp.russianews.articlemodel.MultiStateOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.content.ContentReadyHandler;
import com.cynovia.sitibv.dpp.russianews.content.IContent;
import com.cynovia.sitibv.dpp.russianews.content.IPlayableContent;
import com.cynovia.sitibv.dpp.russianews.content.IScalableContent;
import com.cynovia.sitibv.dpp.russianews.content.LoadPriority;
import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegate;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.OverlayBindingActionService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a {@link MultiStateOverlay#states} element of a multi-state overlay and provides the children overlays of
 * that state
 *
 */
public class StateView
	extends ViewGroup
		implements IContent, IScalableContent
{
	/**
	 * Passed to onStateTransitionBegin: BECOME_INACTIVE pauses playable children, BECOME_ACTIVE
	 * focuses this state, and NONE unfocuses it.
	 */
	enum ActiveStateChange
	{
		BECOME_ACTIVE,
		BECOME_INACTIVE,
		NONE
	}

	final ArticleViewUtils _articleViewUtils;
	final OverlayFactory _overlayFactory;
	final ThreadUtils _threadUtils;
	private final Article _article;
	/**
	 * Filled only by initializeChildOverlays, in the order of the state's children, with null
	 * results skipped. Every element comes from contentForOverlay, which returns IOverlayView, so
	 * the casts in the binding and layer-type methods hold.
	 */
	private final List< IContent > _children;
	private final CollectionContext _context;
	private final ContentLifecycleDelegate _lifecycleDelegate;
	private final MultiStateOverlay.State _overlay;
	/**
	 * Both factors start at 1, so a layout before any scaling call uses the unscaled overlay
	 * bounds.
	 */
	private float _anchorScalingFactor = 1;
	private float _scalingFactor = 1;
	/**
	 * Stays null until setScalingFactor or setViewportWhenScaled supplies a rect; addView hands
	 * the current value to new children, so early children can receive null.
	 */
	private Rect _childViewport = null;

	/**
	 * Set once by initializeChildOverlays and never cleared, so children are built at most once
	 * per instance.
	 */
	private boolean _isLoaded = false;

	private ContentReadyHandler _partialReadyHandler = null;
	private ContentReadyHandler _fullReadyHandler = null;

	/**
	 * @param context        the current {@link CollectionContext}
	 * @param article        the owning article
	 * @param overlay        the state overlay
	 * @param overlayFactory a factory, which knows how to create overlay views for types
	 */
	StateView( final CollectionContext context, Article article, final MultiStateOverlay.State overlay,
			   final float anchorScale, final IOverlayDataStore store, final OverlayFactory overlayFactory,
			   final ArticleViewUtils folioViewUtils, final ThreadUtils threadUtils, SignalFactory signalFactory )
	{
		super( context.getActivity() );

		_context = context;
		_article = article;
		_overlay = overlay;
		_anchorScalingFactor = anchorScale;

		_overlayFactory = overlayFactory;
		_articleViewUtils = folioViewUtils;
		_threadUtils = threadUtils;

		_children = new ArrayList< IContent >();

		// Each override calls super first and then forwards to the children. onExitFar, onFocus
		// and onUnfocus do not build children, so before one of the four loading events they reach
		// no children.
		_lifecycleDelegate = new ContentLifecycleDelegate( this, LoadPriority.ContentType.OVERLAY, signalFactory )
		{
			@Override
			public void onInView()
			{
				super.onInView();
				DpsLog.v( DpsLogCategory.MSO, "StateView onInView() article:%s, state:%s", _article.getId(),
						  _overlay.id
				);

				initializeChildOverlays( store );

				for ( IContent kid : _children )
				{
					kid.getLifecycleDelegate().onInView();
				}
			}

			@Override
			public void onNear( int viewportShift, WindowLocation nearEdge )
			{
				super.onNear( viewportShift, nearEdge );
				DpsLog.v( DpsLogCategory.MSO, "StateView onNear(%d) article:%s, state:%s", viewportShift,
						  _article.getId(), _overlay.id
				);

				initializeChildOverlays( store );

				for ( IContent kid : _children )
				{
					kid.getLifecycleDelegate().onNear( viewportShift, nearEdge );
				}
			}

			@Override
			public void onFar( int viewportShift, WindowLocation farEdge )
			{
				super.onFar( viewportShift, farEdge );
				DpsLog.v( DpsLogCategory.MSO, "StateView onFar(%d) article:%s, state:%s", viewportShift,
						  _article.getId(), _overlay.id
				);

				initializeChildOverlays( store );

				for ( IContent kid : _children )
				{
					kid.getLifecycleDelegate().onFar( viewportShift, farEdge );
				}
			}

			@Override
			public void onOutside()
			{
				super.onOutside();
				DpsLog.v( DpsLogCategory.MSO, "StateView onOutside() article:%s, state:%s", _article.getId(),
						  _overlay.id
				);

				initializeChildOverlays( store );

				for ( IContent kid : _children )
				{
					kid.getLifecycleDelegate().onOutside();
				}
			}

			@Override
			public void onExitFar()
			{
				super.onExitFar();
				DpsLog.v( DpsLogCategory.MSO, "StateView onExitFar() article:%s, state:%s", _article.getId(),
						  _overlay.id
				);

				for ( IContent kid : _children )
				{
					kid.getLifecycleDelegate().onExitFar();
				}
			}

			@Override
			public void onFocus()
			{
				super.onFocus();
				DpsLog.v( DpsLogCategory.MSO, "StateView onFocus() article:%s, state:%s", _article.getId(),
						  _overlay.id
				);

				for ( IContent kid : _children )
				{
					kid.getLifecycleDelegate().onFocus();
				}
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				DpsLog.v( DpsLogCategory.MSO, "StateView onUnfocus() article:%s, state:%s", _article.getId(),
						  _overlay.id
				);

				for ( IContent kid : _children )
				{
					kid.getLifecycleDelegate().onUnfocus();
				}
			}

			@Override
			protected void setContentVisibility( Object visSender, int visibility )
			{
				// VISIBLE lifts this view's blocker from each child and INVISIBLE adds it; any
				// other value, such as GONE, throws. Children are updated before super records the
				// change.
				switch ( visibility )
				{
					case VISIBLE:
						for ( IContent kid : _children )
						{
							kid.getLifecycleDelegate().removeVisibilityBlocker( StateView.this );
						}

						break;
					case INVISIBLE:
						for ( IContent kid : _children )
						{
							kid.getLifecycleDelegate().addVisibilityBlocker( StateView.this );
						}

						break;
					default:
						throw new IllegalStateException( "Unhandled visibility type: " + visibility );
				}

				super.setContentVisibility( visSender, visibility );
			}
		};
	}

	/**
	 * @return the ID of the state
	 */
	public String getName()
	{
		return _overlay.id;
	}

	/**
	 * Synchronized, with _isLoaded set before any child is built, so concurrent or repeated
	 * lifecycle calls return at once. Layout params hold the unscaled overlay bounds as width,
	 * height and left/top margins; onMeasure and onLayout apply the scale.
	 */
	private synchronized void initializeChildOverlays( IOverlayDataStore store )
	{
		if ( _isLoaded )
		{
			return;
		}

		_isLoaded = true;

		// Add child overlays.
		if ( _overlay.children != null )
		{
			for ( Overlay overlay : _overlay.children )
			{
				IOverlayView content = _overlayFactory.contentForOverlay( _context, _article, overlay,
																		  _anchorScalingFactor, store
				);

				if ( content != null )
				{
					_children.add( content );

					View view = content.getView();

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( overlay.bounds.width(),
																						  overlay.bounds.height()
					);

					params.leftMargin = overlay.bounds.left;
					params.topMargin = overlay.bounds.top;

					addView( view, params );

				}
			}
		}

		// With no children nothing would ever fire a ready handler, so the state is marked FULL at
		// once.
		if ( _children.isEmpty() )
		{
			// If there aren't any children, go immediately to a full ready state.
			_lifecycleDelegate.setReadyState( IContentLifecycle.ReadyState.FULL );
		}
		else
		{
			// Since we will be making our content visibility dependent on the children, we must add a visibility
			// blocker on each of them (their self-visibility is managed elsewhere)
			for ( IContent kid : _children )
			{
				// The _children list itself is the blocker key, separate from the StateView.this
				// key used in setContentVisibility, so each key is added and removed on its own.
				kid.getLifecycleDelegate().addVisibilityBlocker( _children );
			}

			// Use a partial ready handler to set the state view's ready state.
			_partialReadyHandler =
				new ContentReadyHandler( this, _children,
										 new ContentReadyHandler.ContentReadyListener()
										 {
											 @Override
											 public void onShowContent( Object sender )
											 {
												 // When the partial ready handler fires, set the full ready
												 // state on the state view.
												 _lifecycleDelegate.setReadyState( IContentLifecycle.ReadyState.FULL );
											 }

											 @Override
											 public void onHideContent( Object sender )
											 {
												 // When the partial ready handler is unfired, set the state view
												 // to NONE.
												 _lifecycleDelegate.setReadyState( IContentLifecycle.ReadyState.NONE );

											 }
										 }, IContentLifecycle.ReadyState.PARTIAL, _threadUtils
				);

			// Once the children reach FULL readiness, the _children blocker comes off each child;
			// if they drop back, it is put on again.
			_fullReadyHandler =
				new ContentReadyHandler( this, _children,
										 new ContentReadyHandler.ContentReadyListener()
										 {
											 @Override
											 public void onShowContent( Object sender )
											 {
												 // When the full ready handler fires, remove us as a visibility blocker
												 // for the view.
												 for ( IContent kid : _children )
												 {
													 kid.getLifecycleDelegate()
															.removeVisibilityBlocker( _children );
												 }
											 }

											 @Override
											 public void onHideContent( Object sender )
											 {
												 // When the full ready handler is unfired, restore us as a visibility
												 // blocker for the view.
												 for ( IContent kid : _children )
												 {
													 kid.getLifecycleDelegate()
															.addVisibilityBlocker( _children );
												 }
											 }
										 }, IContentLifecycle.ReadyState.FULL, _threadUtils
				);
		}
	}

	/**
	 * Covers only children already built; before initializeChildOverlays runs the list is empty
	 * and nothing is registered.
	 */
	void registerChildrenForBinding( OverlayBindingActionService service )
	{
		for ( IOverlayView view : (List< IOverlayView >) (List<?>) _children )
		{
			service.registerOverlay( view.getArticle(), view.getData(), view.getView() );
		}
	}

	void unregisterChildrenForBinding( OverlayBindingActionService service )
	{
		for ( IOverlayView view : (List< IOverlayView >) (List<?>) _children )
		{
			service.unregisterOverlay( view.getArticle(), view.getData() );
		}
	}

	/**
	 * Called when a transition between states starts.
	 */
	void onStateTransitionBegin( final ActiveStateChange state )
	{
		switch ( state )
		{
			case BECOME_INACTIVE:
				// Pause playable content.
				for ( IContent child : _children )
				{
					if ( child instanceof IPlayableContent )
					{
						( (IPlayableContent) child ).getPlayDelegate().pause();
					}
				}

				break;
			case BECOME_ACTIVE:
				// Bring this state into focus.
				_lifecycleDelegate.onFocus();
				break;
			case NONE:
				// Take this state out of focus.
				_lifecycleDelegate.onUnfocus();
				break;
			default:
				// Nothing to do here.
		}
	}

	@Override
	public ContentLifecycleDelegate getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public View getView()
	{
		return this;
	}

	/**
	 * Forwards the layer type to each child and leaves this view's own layer alone. It returns
	 * true if any child accepted it, and false when there are no children. SlideshowAnimator calls
	 * it around its crossfade.
	 */
	@Override
	public boolean setLayerType( int layerType )
	{
		boolean responds = false;

		for ( IOverlayView view : (List< IOverlayView >) (List<?>) _children )
		{
			if ( view.setLayerType( layerType ) )
			{
				responds = true;
			}
		}

		return responds;
	}

	/**
	 * Sums the children's estimates, so it is 0 before the children are built.
	 */
	@Override
	public int getMemoryEstimate( IContentLifecycle.LifecycleState state )
	{
		int memory = 0;

		for ( IContent kid : _children )
		{
			memory += kid.getMemoryEstimate( state );
		}

		return memory;
	}

	/**
	 * Skips the update when the factor is unchanged and scaling is not ending. It propagates
	 * through getChildAt, so only attached child views that implement IScalableContent are
	 * reached.
	 */
	@Override
	public void setScalingFactor( float anchorScalingFactor, float currentScalingFactor, Rect newChildViewportRect,
								  boolean isScalingEnding )
	{
		// Update the parent scaling factor.
		if ( isScalingEnding || currentScalingFactor != _scalingFactor )
		{
			_anchorScalingFactor = anchorScalingFactor;
			_childViewport = newChildViewportRect;
			_scalingFactor = currentScalingFactor;

			int count = getChildCount();

			for ( int i = 0; i < count; i++ )
			{
				// Propagate the scaling to the children.
				View child = getChildAt( i );

				if ( child instanceof IScalableContent )
				{
					( (IScalableContent) child ).setScalingFactor( anchorScalingFactor, currentScalingFactor,
																   newChildViewportRect, isScalingEnding
					);
				}
			}
		}
	}

	/**
	 * Unlike setScalingFactor, this runs every time and always overwrites the stored viewport.
	 */
	@Override
	public void setViewportWhenScaled( Rect newViewportRect, boolean fromCancellation )
	{
		// Update the children rectangles.
		_childViewport = newViewportRect;

		int count = getChildCount();

		for ( int i = 0; i < count; i++ )
		{
			// Update viewport information.
			View child = getChildAt( i );

			if ( child instanceof IScalableContent )
			{
				( (IScalableContent) child ).setViewportWhenScaled( _childViewport, fromCancellation );
			}

		}
	}

	/**
	 * initializeChildOverlays' addView(view, params) reaches this overload through ViewGroup.
	 * Passing isScalingEnding as true forces a new child to take the current scale even when
	 * nothing has changed. For example, a child added while the view is zoomed to 1.5 starts at
	 * 1.5 rather than 1.
	 */
	@Override
	public void addView( View child, int index, ViewGroup.LayoutParams params )
	{
		// Update the child properties.
		if ( child instanceof IScalableContent )
		{
			// Force the child update.
			( (IScalableContent) child ).setScalingFactor( _anchorScalingFactor, _scalingFactor, _childViewport, true );
		}

		super.addView( child, index, params );
	}

	/**
	 * Each child is measured EXACTLY at its unscaled size times the scale: a width of 200 at scale
	 * 1.5 gives 300. This view's own size comes from the parent overlay's bounds times the scale,
	 * and the incoming measure specs are ignored.
	 */
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		for ( IContent childContent : _children )
		{
			View child = childContent.getView();

			ViewGroup.LayoutParams params = child.getLayoutParams();

			int w = Math.round( _scalingFactor * params.width );
			int h = Math.round( _scalingFactor * params.height );

			// Set the dimensions.
			child.measure( MeasureSpec.makeMeasureSpec( w, MeasureSpec.EXACTLY ),
						   MeasureSpec.makeMeasureSpec( h, MeasureSpec.EXACTLY )
			);
		}

		// Set the parent's dimensions.
		int w = Math.round( _overlay.parent.bounds.width() * _scalingFactor );
		int h = Math.round( _overlay.parent.bounds.height() * _scalingFactor );

		setMeasuredDimension( w, h );
	}

	/**
	 * Positions come from the unscaled margins and sizes times the scale, rounded. With leftMargin
	 * 40, width 200 and scale 1.5, l = 60 and r = round(240 * 1.5) = 360. Children that are GONE,
	 * or whose params are not RelativeLayout params, are not laid out.
	 */
	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		for ( IContent childContent : _children )
		{
			View child = childContent.getView();

			if ( child.getVisibility() != View.GONE )
			{
				ViewGroup.LayoutParams params = child.getLayoutParams();

				if ( params instanceof RelativeLayout.LayoutParams )
				{
					RelativeLayout.LayoutParams rlParams = ( (RelativeLayout.LayoutParams) params );

					int l = Math.round( rlParams.leftMargin * _scalingFactor );
					int t = Math.round( rlParams.topMargin * _scalingFactor );
					int r = Math.round( ( rlParams.leftMargin + rlParams.width ) * _scalingFactor );
					int b = Math.round( ( rlParams.topMargin + rlParams.height ) * _scalingFactor );

					child.layout( l, t, r, b );
				}
			}
		}
	}

	/**
	 * Restores only the alpha, for example after SlideshowAnimator has faded this view from 1 to
	 * 0. Layer types, visibility blockers and children are left as they are.
	 */
	void resetToInitialState()
	{
		setAlpha( 1f );
	}
}
