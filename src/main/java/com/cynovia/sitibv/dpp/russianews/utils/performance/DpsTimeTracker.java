/*
 * Measures the uptime between start() and end() and logs it as a verbose performance message once
 * it reaches a threshold in milliseconds. Both calls do nothing while the performance category is
 * disabled, and start() must come before end() for the duration to mean anything.
 */
package com.cynovia.sitibv.dpp.russianews.utils.performance;

import android.os.Looper;
import android.os.SystemClock;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

public class DpsTimeTracker
{
 private final String _description;
  private final boolean _uiThreadOnly;
  private final int _durThreshold;
  private long _startTime = 0;

  public DpsTimeTracker(String description, boolean uiThreadOnly, int durThreshold)
  {
    _description = description;
    _uiThreadOnly = uiThreadOnly;
    _durThreshold = durThreshold;
  }

  public void start()
  {
    if (DpsLogCategory.PERFORMANCE.isEnabled())
    {
      _startTime = SystemClock.uptimeMillis();
    }
  }
  public void end()
  {
    if (DpsLogCategory.PERFORMANCE.isEnabled())
    {
      boolean logIt = true;
      if (_uiThreadOnly)
      {
        // Only the UI thread's Looper equals the main Looper, so when _uiThreadOnly is set,
        // timings taken on any other thread are dropped.
        logIt = (Looper.getMainLooper() == Looper.myLooper());
      }
      if (logIt)
      {
        long dur = SystemClock.uptimeMillis() - _startTime;
        // For example, with a threshold of 17, a duration of 16 stays silent and a duration of 17
        // is logged.
        if (dur >= _durThreshold)
        {
          DpsLog.v(DpsLogCategory.PERFORMANCE, "DpsTimeTracker: %s = %d ms", _description, dur);
        }
      }
    }
  }
}
