/*
 * Keeps the playback state of one video overlay: seek position, playing flag and a
 * finished-playing seek position, plus a tracker built from the overlay, article and collection
 * element. Seek time and the playing flag are read and written under the base class's read-write
 * lock. Their setters can then announce the change through a dedicated signal, passing the video
 * view or sender to listeners. reset clears both locked values without dispatching either signal.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.model;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.analytics.OverlayTracker;
import com.cynovia.sitibv.dpp.russianews.analytics.VideoOverlayTracker;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VideoOverlay;
import com.cynovia.sitibv.dpp.russianews.content.overlays.CustomVideoView;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

public class VideoOverlayViewModel extends AbstractContentViewModel<VideoOverlay>
{
	private int								_seekTime							= 0;
	private boolean							_isPlaying							= false;
	/**
	 * Starts at -1 and changes only through setFinishedSeekTime; reset leaves it as is.
	 */
	private int								_finishedPlayingSeekTime			= -1;

	/**
	 * Field initializers run after the superclass constructor, whose injection has already set
	 * _signalFactory, so createSignal can be called here.
	 */
	private final SignalFactory.SignalImpl<CustomVideoView>	_seekTimeChangedSignal				= this._signalFactory.createSignal();
	private final SignalFactory.SignalImpl<Object>		_isPlayingChangedSignal				= this._signalFactory.createSignal();

	private VideoOverlayTracker				_tracker;

	public VideoOverlayViewModel(VideoOverlay overlay, Article article, CollectionElement element)
	{
		super(overlay, article);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_tracker = new VideoOverlayTracker(overlay, article, element);
	}

	public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal()
	{
		return _seekTimeChangedSignal;
	}

	public void setSeekTime(int seekTime, CustomVideoView videoView, DispatchChange dispatch)
	{
		this._writeLock.lock();
		try
		{
			this._seekTime = seekTime;
		}
		finally
		{
			this._writeLock.unlock();
		}

		// The signal fires after the write lock is released, so listeners run without holding it
		// and see the new value; with NO only the stored value changes.
		if(dispatch == DispatchChange.YES)
			this._seekTimeChangedSignal.dispatch(videoView);
	}

	public int getSeekTime()
	{
		this._readLock.lock();
		try
		{
			return this._seekTime;
		}
		finally
		{
			this._readLock.unlock();
		}
	}

	public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal()
	{
		return this._isPlayingChangedSignal;
	}

	public void setPlaying(boolean playing, Object sender, DispatchChange dispatch)
	{
		this._writeLock.lock();
		try
		{
			this._isPlaying = playing;
		}
		finally
		{
			this._writeLock.unlock();
		}

		if(dispatch == DispatchChange.YES)
			_isPlayingChangedSignal.dispatch(sender);
	}

	public boolean isPlaying()
	{
		this._readLock.lock();
		try
		{
			return _isPlaying;
		}
		finally
		{
			this._readLock.unlock();
		}
	}

	public void setFinishedSeekTime(int seekTime)
	{
		_finishedPlayingSeekTime = seekTime;
	}

	public int getFinishedSeekTime()
	{
		return _finishedPlayingSeekTime;
	}

	public void reset()
	{
		_writeLock.lock();
		try
		{
			_isPlaying = false;
			_seekTime = 0;
		}
		finally
		{
			_writeLock.unlock();
		}
		
	}
	
	public OverlayTracker getTracker()
	{
		return _tracker;
	}
}
