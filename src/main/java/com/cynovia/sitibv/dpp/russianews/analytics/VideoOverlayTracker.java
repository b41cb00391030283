/*
 * Adds video playback analytics, sent through the tracker's media calls, to overlay tracking. An
 * atomic flag pairs overlay start and stop, so a start is sent once and a stop only after a start.
 * Video events drive a small state machine held under a lock: the first trackVideoStart builds the
 * media settings, and each event is sent only when it changes the state, with the play position
 * turned from milliseconds into whole seconds. Stop, pause and resume are ignored with a warning
 * until the media settings exist.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoOverlayTracker extends OverlayTracker
{
    /**
     * Sent with every media event; holds the video name, the media settings and the latest
     * progress in seconds. Concurrent because stop, pause and resume check for the settings before
     * taking the lock.
     */
    protected Map<String, Object> _mediaMetrics = new ConcurrentHashMap<>();
    /**
     * Guarded by _videoPlayStateLock; it leaves UNINITIALIZED on the first video start and never
     * returns to it, so the settings are built at most once.
     */
    private VideoPlayState _videoPlayState = VideoPlayState.UNINITIALIZED;
    private final Object _videoPlayStateLock = new Object();
    /**
     * True from a sent OverlayStart until the next sent OverlayStop.
     */
    private AtomicBoolean _isOverlayStarted = new AtomicBoolean(false);


    public VideoOverlayTracker(Overlay overlay, Article article, CollectionElement collectionElement)
    {
        super(overlay, article, collectionElement);

        MainApplication.getApplication().getApplicationGraph().inject(this);
    }


    /**
     * Tracks the overlay start only once until the overlay is stopped.
     */
    @Override
    public void trackStart(boolean isAutomatic)
    {
        //Ensure that we only track start once
        if (_isOverlayStarted.compareAndSet(false, true))
            super.trackStart(isAutomatic);
    }

    /**
     * compareAndSet(true, false) also clears the flag, so a later trackStart is sent again.
     */
    @Override
    public void trackStop()
    {
        //Ensure that we only track stop after we've tracked start
        if (_isOverlayStarted.compareAndSet(true, false))
            super.trackStop();
    }


    /**
     * Only PLAYING is skipped, so a paused or stopped video can be started again.
     */
    public void trackVideoStart(int totalDuration, int playPosition)
    {
        synchronized (_videoPlayStateLock)
        {
            if (_videoPlayState == VideoPlayState.UNINITIALIZED)
                initializeMediaSettings(totalDuration);

            //Don't double track starts
            if (_videoPlayState != VideoPlayState.PLAYING)
            {
                // Example: 12345 ms gives ceil(12.345) = 13 seconds; 0 ms gives 0.
                _mediaMetrics.put("progress", Math.ceil(playPosition / 1000.0));
                _tracker.trackMedia("VideoStart", _mediaMetrics);
                _videoPlayState = VideoPlayState.PLAYING;
            }
        }
    }


    public void trackVideoStop(int playPosition)
    {
        // Checked outside the lock; the settings only appear once trackVideoStart has run.
        if (!_mediaMetrics.containsKey("mediaSettings"))
        {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
            return;
        }

        synchronized (_videoPlayStateLock)
        {
            //Don't double track stops
            if (_videoPlayState != VideoPlayState.STOPPED)
            {
                _mediaMetrics.put("progress", Math.ceil(playPosition / 1000.0));
                _tracker.trackMedia("VideoStop", _mediaMetrics);
                _videoPlayState = VideoPlayState.STOPPED;
            }
        }
    }


    public void trackVideoPause(int playPosition)
    {
        if (!_mediaMetrics.containsKey("mediaSettings"))
        {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
            return;
        }

        synchronized (_videoPlayStateLock)
        {
            //Don't double track pauses
            if (_videoPlayState != VideoPlayState.PAUSED && _videoPlayState != VideoPlayState.STOPPED)
            {
                _mediaMetrics.put("progress", Math.ceil(playPosition / 1000.0));
                _tracker.trackMedia("VideoPause", _mediaMetrics);
                _videoPlayState = VideoPlayState.PAUSED;
            }
        }
    }


    public void trackVideoResume(int playPosition)
    {
        if (!_mediaMetrics.containsKey("mediaSettings"))
        {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
            return;
        }

        synchronized (_videoPlayStateLock)
        {
            //Don't double track resumes
            if (_videoPlayState != VideoPlayState.PLAYING)
            {
                _mediaMetrics.put("progress", Math.ceil(playPosition / 1000.0));
                _tracker.trackMedia("VideoResume", _mediaMetrics);
                _videoPlayState = VideoPlayState.PLAYING;
            }
        }
    }


    /**
     * Called only from trackVideoStart, with the lock held, while the state is UNINITIALIZED.
     */
    private void initializeMediaSettings(int totalDuration)
    {
        if (!_mediaMetrics.containsKey("mediaSettings"))
        {
            // The overlay metric "id" is cast to String, so a value of any other type throws
            // ClassCastException here.
            String videoName = (String)_overlayMetrics.getData("id");
            //Media length is passed in seconds
            MediaSettings mediaSettings = Media.settingsWith(videoName, Math.floor(totalDuration / 1000.0), "Android Native Player", "Android Native Player Id");
            // The length uses floor while progress uses ceil: a 90900 ms video has length 90
            // seconds, but a position of 90900 ms reports 91.
            mediaSettings.milestones = "25,50,75";
            mediaSettings.segmentByMilestones = true;
            mediaSettings.completeCloseOffsetThreshold = 2;

            // Save media settings to map
            _mediaMetrics.put("videoName", videoName);
            _mediaMetrics.put("mediaSettings", mediaSettings);
        }
        else
        {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has already been initialized. MediaSettings should only be initialized once");
        }
    }


    /**
     * UNINITIALIZED holds only before the first video start; the other states record the last
     * media event sent.
     */
    public enum VideoPlayState
    {
        UNINITIALIZED,
        PLAYING,
        PAUSED,
        STOPPED
    }
}
